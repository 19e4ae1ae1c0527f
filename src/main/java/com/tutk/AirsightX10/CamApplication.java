/*
 * Holds the process-wide camera list and selected camera, and ties camera connections to whether
 * any activity is started. A counter of started activities triggers the work. When the count rises
 * from 0, it loads every saved camera from the camdevice table and connects it. When the count
 * falls back to 0, it disconnects and clears them all. Activities read cameraList and
 * selectedCamera directly.
 */
package com.tutk.AirsightX10;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.tutk.AirsightX10.camera.MyCamera;
import com.tutk.AirsightX10.db.DatabaseManager;
import com.tutk.AirsightX10.util.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

import java.util.ArrayList;
import java.util.List;

public class CamApplication extends Application{

    public List<MyCamera> cameraList;
    public MyCamera selectedCamera = null;

    public boolean isFirst = true;


    @Override
    public void onCreate() {
        super.onCreate();
        cameraList = new ArrayList<MyCamera>();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Android starts the next activity before stopping the previous one, so a move from A
            // to B runs the count 1, 2, 1 and never reaches 0; only leaving the app, for example
            // with Home, brings it to 0.
            private int activityCount = 0;  //The amount of started activities
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // First started activity: the app comes to the foreground
                if(activityCount==0)  MyCamera.init();

                // MyCamera.init runs before any camera is created, and the load fills cameraList,
                // which starts empty or was emptied by the last unload.
                if(activityCount==0)  allCameras_load();

                activityCount++;
                Log.d("mark0410", "activity count add to "+String.valueOf(activityCount));
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                Log.d("mark0410", "activity count del to "+String.valueOf(activityCount));
                if(activityCount==0) allCameras_unload();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void allCameras_unload()
    {
        Log.d("mark0410", "allCamera_unload");
        // Every camera is disconnected before the list is cleared, so the next load builds fresh
        // instances.
        for (MyCamera cam : cameraList)
        {
            cam.disconnect();
        }
        cameraList.clear();
    }

    private void allCameras_load()
    {
        Log.d("mark0410", "allCamera_load");
        DatabaseManager databaseManager = new DatabaseManager(CamApplication.this);
        SQLiteDatabase db = databaseManager.getReadableDatabase();

        Cursor cursor = db.query(
                "camdevice",
                new String[] {
                        "_id",
                        "dev_nickname",
                        "dev_uid",
                        "dev_name",
                        "dev_pwd",
                        "view_acc",
                        "view_pwd",
                        "event_notification",
                        "camera_channel",
                        "snapshot",
                        "function",
                        "function_list"
                },
                null,
                null, null, null, null);

        // Columns are read by their position in the projection above, so reordering that array
        // changes which value lands where; some selected columns are not read.
        while (cursor.moveToNext())
        {
            long _id = cursor.getLong(0);
            String dev_nickname = cursor.getString(1);
            String dev_uid = cursor.getString(2);
            String view_acc = cursor.getString(5);
            String view_pwd = cursor.getString(6);
            int event_notification = cursor.getInt(7);

            byte[] bytsSnapshot = cursor.getBlob(9);
            long function = cursor.getLong(10);
            String function_string = cursor.getString(11);
            Bitmap snapshot = null;
            // A null or empty snapshot blob leaves the camera without a stored image.
            if (bytsSnapshot != null && bytsSnapshot.length > 0)
            {
                snapshot = Utils.getBitmapFromByteArray(bytsSnapshot);
            }
            MyCamera cam = new MyCamera(dev_nickname, dev_uid, view_acc, view_pwd, getApplicationContext());
            cam.snapshot = snapshot;
            cameraList.add(cam);
            Log.d("mark0410", "load "+dev_uid);
            // For each camera the order is: connect by UID, start the default channel with the
            // stored view credentials, then send request 61621 with a fixed server address
            // payload.
            cam.connect(dev_uid);

            cam.start(Camera.DEFAULT_AV_CHANNEL, view_acc, view_pwd);
            cam.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61621, AVIOCTRLDEFs.SMsgAVIoctrSendPushServerAddressReq.parseContent("push-server.example/uk".getBytes()));
            cam.LastAudioMode = 1;

        }
        Log.d("mark0410", "cam size "+String.valueOf(cameraList.size()));
        cursor.close();
        db.close();
    }
}
