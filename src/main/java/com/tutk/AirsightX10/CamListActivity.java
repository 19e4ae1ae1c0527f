/*
 * Shows up to eight cameras from the application's shared cameraList in a fixed grid of eight
 * cells, and offers adding, opening, configuring and deleting them. loadDataToCell is the one
 * place that derives each cell's look from cameraList and isEditMode, and the camera callbacks,
 * the add broadcast, deletion and onResume all end by calling it. Cell taps and the per-cell set
 * and delete buttons turn the view tag into an index into cameraList and store that camera in
 * app.selectedCamera before opening another screen or the delete prompt. The activity registers as
 * IOTC listener on every camera it shows and removes itself again in onDestroy.
 */
package com.tutk.AirsightX10;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevel.camera.setting.CameraSetting;
import com.tutk.AirsightX10.camera.MyCamera;
import com.tutk.AirsightX10.db.DatabaseManager;
import com.tutk.AirsightX10.util.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.File;

@SuppressLint("NewApi")
public class CamListActivity extends Activity implements View.OnClickListener, IRegisterIOTCListener
{
    /**
     * Holds cameraList and selectedCamera; selectedCamera is the only way this activity hands a
     * camera to LiveViewActivity and CameraSetting, since their intents carry no extras.
     */
    private CamApplication app;
    /**
     * Preferences holding the eight layout slot values; the editor is created once in onCreate and
     * reused, and each setLayoutItemValue call commits it.
     */
    private SharedPreferences spf;
    private SharedPreferences.Editor editor;

    private TextView title;
    private TextView addTV;
    private TextView editTV;
    private TextView left_Bt;
    private ImageButton rightBt;

    private LinearLayout Layout_addCamOne;
    private LinearLayout Layout_addCamTwo;
    private LinearLayout Layout_addCamThree;
    private LinearLayout Layout_addCamFour;
    private LinearLayout Layout_addCamFive;
    private LinearLayout Layout_addCamSix;
    private LinearLayout Layout_addCamSeven;
    private LinearLayout Layout_addCamEight;
    /**
     * Toggled by editDevice; when true every occupied cell shows name, UID and its set and delete
     * buttons instead of the snapshot.
     */
    private boolean isEditMode = false;
    /**
     * Tracks whether homekeyReceiver is registered right now, because it unregisters itself on
     * receipt; onStart and onDestroy check it so the receiver is never registered or unregistered
     * twice.
     */
    private boolean homekeyRegistered = false;

    /**
     * Each group has eight views, and the view ending in n belongs to cell n; loadDataToCell puts
     * them into arrays so index i addresses cell i+1.
     */
    private ImageView img_Icon1, img_Icon2, img_Icon3, img_Icon4, img_Icon5, img_Icon6, img_Icon7, img_Icon8;
    private ImageView img_addBtn1, img_addBtn2, img_addBtn3, img_addBtn4, img_addBtn5, img_addBtn6, img_addBtn7, img_addBtn8;
    private TextView tx_uid1, tx_uid2, tx_uid3, tx_uid4, tx_uid5, tx_uid6, tx_uid7, tx_uid8;
    private TextView tx_state1, tx_state2, tx_state3, tx_state4, tx_state5, tx_state6, tx_state7, tx_state8;
    private TextView st1, st2, st3, st4, st5, st6, st7, st8;

    private Button del_1, del_2, del_3, del_4, del_5, del_6, del_7, del_8;
    private Button set_1, set_2, set_3, set_4, set_5, set_6, set_7, set_8;

    /**
     * Slot values read from the preference keys oneViewItem to eightViewItem; layoutValues mirrors
     * them in order, so index k pairs with key number k+1.
     */
    private int oneViewItem, twoViewItem, threeViewItem, fourViewItem, fiveViewItem;
    private int sixViewItem, sevenViewItem, eightViewItem;
    private int[] layoutValues = new int[8];

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView and the findViewById calls below, or they would
        // return null.
        setContentView(R.layout.cam_gridview);

        initView();

        title = (TextView) findViewById(R.id.title);
        editTV = (TextView) findViewById(R.id.edit);
        addTV = (TextView) findViewById(R.id.add);
        left_Bt = (TextView) findViewById(R.id.left_bt);
        rightBt = (ImageButton) findViewById(R.id.right_bt);

        app = (CamApplication) getApplication();
        spf = Utils.getSharedPreferences(this);
        editor = spf.edit();

        addTV.setVisibility(View.VISIBLE);
        editTV.setVisibility(View.VISIBLE);
        left_Bt.setVisibility(View.VISIBLE);
        rightBt.setVisibility(View.VISIBLE);
        left_Bt.setOnClickListener(this);
        rightBt.setOnClickListener(this);
        title.setText(R.string.main_camera);

        // Cameras already in the list are registered here so their channel changes redraw this
        // grid; cameras added later are registered in addDeviceReceiver.
        initCameraList();

        // 广播
        IntentFilter filter = new IntentFilter();
        // Both actions reach addDeviceReceiver, but it only handles add_device_broadcast; the
        // delete action falls to its logging branch.
        filter.addAction("add_device_broadcast");
        filter.addAction("action.delet_camera");
        // From Android 13 a receiver registered in code must state whether it is exported;
        // NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(addDeviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(addDeviceReceiver, filter);
    }

    private void initView()
    {
        img_Icon1 = (ImageView) findViewById(R.id.add_icon_1);
        img_Icon2 = (ImageView) findViewById(R.id.add_icon_2);
        img_Icon3 = (ImageView) findViewById(R.id.add_icon_3);
        img_Icon4 = (ImageView) findViewById(R.id.add_icon_4);
        img_Icon5 = (ImageView) findViewById(R.id.add_icon_5);
        img_Icon6 = (ImageView) findViewById(R.id.add_icon_6);
        img_Icon7 = (ImageView) findViewById(R.id.add_icon_7);
        img_Icon8 = (ImageView) findViewById(R.id.add_icon_8);

        del_1 = (Button) findViewById(R.id.delete1);
        del_2 = (Button) findViewById(R.id.delete2);
        del_3 = (Button) findViewById(R.id.delete3);
        del_4 = (Button) findViewById(R.id.delete4);
        del_5 = (Button) findViewById(R.id.delete5);
        del_6 = (Button) findViewById(R.id.delete6);
        del_7 = (Button) findViewById(R.id.delete7);
        del_8 = (Button) findViewById(R.id.delete8);

        set_1 = (Button) findViewById(R.id.set1);
        set_2 = (Button) findViewById(R.id.set2);
        set_3 = (Button) findViewById(R.id.set3);
        set_4 = (Button) findViewById(R.id.set4);
        set_5 = (Button) findViewById(R.id.set5);
        set_6 = (Button) findViewById(R.id.set6);
        set_7 = (Button) findViewById(R.id.set7);
        set_8 = (Button) findViewById(R.id.set8);

        st1 = (TextView) findViewById(R.id.st1);
        st2 = (TextView) findViewById(R.id.st2);
        st3 = (TextView) findViewById(R.id.st3);
        st4 = (TextView) findViewById(R.id.st4);
        st5 = (TextView) findViewById(R.id.st5);
        st6 = (TextView) findViewById(R.id.st6);
        st7 = (TextView) findViewById(R.id.st7);
        st8 = (TextView) findViewById(R.id.st8);

        Layout_addCamOne = (LinearLayout) findViewById(R.id.Layout_addCamOne);
        Layout_addCamTwo = (LinearLayout) findViewById(R.id.Layout_addCamTwo);
        Layout_addCamThree = (LinearLayout) findViewById(R.id.Layout_addCamThree);
        Layout_addCamFour = (LinearLayout) findViewById(R.id.Layout_addCamFour);
        Layout_addCamFive = (LinearLayout) findViewById(R.id.Layout_addCamFive);
        Layout_addCamSix = (LinearLayout) findViewById(R.id.Layout_addCamSix);
        Layout_addCamSeven = (LinearLayout) findViewById(R.id.Layout_addCamSeven);
        Layout_addCamEight = (LinearLayout) findViewById(R.id.Layout_addCamEight);

        img_addBtn1 = (ImageView) findViewById(R.id.add_btn_1);
        img_addBtn2 = (ImageView) findViewById(R.id.add_btn_2);
        img_addBtn3 = (ImageView) findViewById(R.id.add_btn_3);
        img_addBtn4 = (ImageView) findViewById(R.id.add_btn_4);
        img_addBtn5 = (ImageView) findViewById(R.id.add_btn_5);
        img_addBtn6 = (ImageView) findViewById(R.id.add_btn_6);
        img_addBtn7 = (ImageView) findViewById(R.id.add_btn_7);
        img_addBtn8 = (ImageView) findViewById(R.id.add_btn_8);

        tx_uid1 = (TextView) findViewById(R.id.uid_1);
        tx_uid2 = (TextView) findViewById(R.id.uid_2);
        tx_uid3 = (TextView) findViewById(R.id.uid_3);
        tx_uid4 = (TextView) findViewById(R.id.uid_4);
        tx_uid5 = (TextView) findViewById(R.id.uid_5);
        tx_uid6 = (TextView) findViewById(R.id.uid_6);
        tx_uid7 = (TextView) findViewById(R.id.uid_7);
        tx_uid8 = (TextView) findViewById(R.id.uid_8);

        tx_state1 = (TextView) findViewById(R.id.cam_status_1);
        tx_state2 = (TextView) findViewById(R.id.cam_status_2);
        tx_state3 = (TextView) findViewById(R.id.cam_status_3);
        tx_state4 = (TextView) findViewById(R.id.cam_status_4);
        tx_state5 = (TextView) findViewById(R.id.cam_status_5);
        tx_state6 = (TextView) findViewById(R.id.cam_status_6);
        tx_state7 = (TextView) findViewById(R.id.cam_status_7);
        tx_state8 = (TextView) findViewById(R.id.cam_status_8);

        // Shared by all eight cells. Each cell's tag is parsed as an index into cameraList; a
        // missing or non-numeric tag throws. A press on an empty cell returns false, so the long
        // press is not consumed.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v)
            {
                String tag = v.getTag().toString();
                Log.d("mark0411", "onLongClickListener " + tag);

                int index = Integer.valueOf(tag);
                if (index >= app.cameraList.size())
                    return false;


                // deleteCamera works on selectedCamera, so it must be set before the prompt is
                // shown.
                app.selectedCamera = app.cameraList.get(index);

                showDelPrompt();

                return true;
            }
        };

        Layout_addCamOne.setOnLongClickListener(onLongClickListener);
        Layout_addCamTwo.setOnLongClickListener(onLongClickListener);
        Layout_addCamThree.setOnLongClickListener(onLongClickListener);
        Layout_addCamFour.setOnLongClickListener(onLongClickListener);
        Layout_addCamFive.setOnLongClickListener(onLongClickListener);
        Layout_addCamSix.setOnLongClickListener(onLongClickListener);
        Layout_addCamSeven.setOnLongClickListener(onLongClickListener);
        Layout_addCamEight.setOnLongClickListener(onLongClickListener);
    }

    /**
     * Only the positive button runs deleteCamera; the negative button has no listener and just
     * dismisses. The yes and no labels reuse the snapshot-deletion strings.
     */
    private void showDelPrompt()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.tips_remove_camera_confirm));
        builder.setPositiveButton(getResources().getString(R.string.dlgDeleteSnapshotYes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                deleteCamera();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.dlgDeleteSnapshotNo), null);
        builder.show();
    }

    /**
     * Same flow as the long press: tag to index, ignore empty cells, store the camera, then ask
     * before deleting.
     */
    public void onDelClicked(View view)
    {
        String tag = view.getTag().toString();

        Log.d("mark0411", "del btn in cell, on clicked " + tag);

        int index = Integer.valueOf(tag);
        if (index >= app.cameraList.size())
            return;


        app.selectedCamera = app.cameraList.get(index);

        showDelPrompt();
    }

    /**
     * The tag index picks the camera, which reaches CameraSetting only through app.selectedCamera
     * because the intent has no extras.
     */
    public void onSetClicked(View view)
    {
        Log.d("mark0411", "set btn in cell, on clicked " + view.getTag().toString());

        int index = Integer.valueOf(view.getTag().toString());

        Intent intent = new Intent(this, CameraSetting.class);

        app.selectedCamera = app.cameraList.get(index);
        startActivity(intent);
    }

    /**
     * Rebuilds the look of all eight cells: occupied cells 0..camSize-1 first, then empty cells
     * from the end. Both loops together touch every cell, so no cell keeps a stale state from the
     * previous list.
     */
    private void loadDataToCell()
    {
        Log.d("mark0411", "loadDataToCell");

        int camSize = app.cameraList.size();

        LinearLayout cell[] = { Layout_addCamOne, Layout_addCamTwo, Layout_addCamThree, Layout_addCamFour, Layout_addCamFive, Layout_addCamSix, Layout_addCamSeven, Layout_addCamEight };
        ImageView logo[] = { img_Icon1, img_Icon2, img_Icon3, img_Icon4, img_Icon5, img_Icon6, img_Icon7, img_Icon8 };
        ImageView btnAdd[] = { img_addBtn1, img_addBtn2, img_addBtn3, img_addBtn4, img_addBtn5, img_addBtn6, img_addBtn7, img_addBtn8 };
        // tvCamName is built from the uid_ views and tvCamUID from the cam_status_ views; the
        // coloured status point is the st views.
        TextView tvCamName[] = { tx_uid1, tx_uid2, tx_uid3, tx_uid4, tx_uid5, tx_uid6, tx_uid7, tx_uid8 };
        TextView tvCamUID[] = { tx_state1, tx_state2, tx_state3, tx_state4, tx_state5, tx_state6, tx_state7, tx_state8 };
        TextView tvStatusPoint[] = { st1, st2, st3, st4, st5, st6, st7, st8 };
        Button btnSet[] = { set_1, set_2, set_3, set_4, set_5, set_6, set_7, set_8 };
        Button btnDel[] = { del_1, del_2, del_3, del_4, del_5, del_6, del_7, del_8 };


        // Only the first eight cameras are shown; without the clamp, index 8 would run past the
        // eight-entry view arrays.
        if (camSize > 8)
            camSize = 8;

        for (int i = 0; i < camSize; i++)
        {
            logo[i].setVisibility(View.GONE);
            btnAdd[i].setVisibility(View.GONE);


            // In edit mode the background is cleared so the text and buttons stay readable over
            // the cell, whatever snapshot the camera has.
            if (isEditMode)
            {
                cell[i].setBackground(null);
                tvCamName[i].setVisibility(View.VISIBLE);
                tvCamUID[i].setVisibility(View.VISIBLE);
                btnSet[i].setVisibility(View.VISIBLE);
                btnDel[i].setVisibility(View.VISIBLE);
            }
            else
            {
                btnSet[i].setVisibility(View.GONE);
                btnDel[i].setVisibility(View.GONE);

                // A snapshot, when present, fills the cell and hides the name and UID; with none
                // the text is shown on a blank cell.
                Bitmap snapshotBmp = app.cameraList.get(i).snapshot;


                if (snapshotBmp != null)
                {
                    cell[i].setBackground(new BitmapDrawable(null, snapshotBmp));
                    tvCamName[i].setVisibility(View.GONE);
                    tvCamUID[i].setVisibility(View.GONE);
                }
                else
                {
                    cell[i].setBackground(null);
                    tvCamName[i].setVisibility(View.VISIBLE);
                    tvCamUID[i].setVisibility(View.VISIBLE);
                }
            }

            MyCamera mCamera = app.cameraList.get(i);
            tvCamName[i].setText(mCamera.getName());
            tvCamUID[i].setText(mCamera.mDevUID);


            // The status text picks the point colour: exactly "online" is green, exactly "password
            // wrong" is yellow, anything starting with "offline" is red, and any other text is
            // black.
            String status = mCamera.exportStatus();

            if (status.equals("online"))
                tvStatusPoint[i].setTextColor(Color.GREEN);
            else if (status.equals("password wrong"))
                tvStatusPoint[i].setTextColor(Color.YELLOW);
            else if (status.startsWith("offline"))
                tvStatusPoint[i].setTextColor(Color.RED);
            else
                tvStatusPoint[i].setTextColor(Color.BLACK);
        }
        // Runs from cell 8 down to cell camSize+1, turning each into an add cell. With 3 cameras,
        // i goes 7,6,5,4,3, so cells 4 to 8 show the add icon; with 8 cameras it does not run;
        // with 0 all eight are reset.
        for (int i = 7; i > camSize - 1; i--)
        {
            logo[i].setVisibility(View.VISIBLE);
            btnAdd[i].setVisibility(View.VISIBLE);

            cell[i].setBackground(null);
            tvCamName[i].setVisibility(View.GONE);
            tvCamUID[i].setVisibility(View.GONE);
            btnSet[i].setVisibility(View.GONE);
            btnDel[i].setVisibility(View.GONE);
            tvStatusPoint[i].setTextColor(Color.BLACK);
        }

    }

    /**
     * Opens WayOfAddCamActivity with no extras; lockIndex is not used to build the intent.
     */
    private void addCameraData(int lockIndex)
    {
        Intent intent = new Intent(this, WayOfAddCamActivity.class);
        startActivity(intent);
    }

    /**
     * Uses the add button's visibility, set by loadDataToCell, to tell an empty cell from an
     * occupied one. The index must be 0 to 7, because btnAdd has eight entries.
     */
    public void onCellClicked(View view)
    {
        int index = Integer.valueOf(view.getTag().toString());

        Log.d("mark0411", "onCellClicked " + String.valueOf(index));

        ImageView btnAdd[] = { img_addBtn1, img_addBtn2, img_addBtn3, img_addBtn4, img_addBtn5, img_addBtn6, img_addBtn7, img_addBtn8 };
        // An empty cell starts the add-camera flow; an occupied one stores its camera and opens
        // the live view.
        if (btnAdd[index].getVisibility() == View.VISIBLE)
        {
            Intent intent = new Intent(this, WayOfAddCamActivity.class);
            startActivity(intent);
        }
        else
        {
            app.selectedCamera = app.cameraList.get(index);

            Intent intent = new Intent(this, LiveViewActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Steps run in order: stop callbacks and disconnect, delete the snapshot files on disk, delete
     * their rows, delete the device row, drop the camera from the list, then redraw. Nothing
     * happens when no camera is selected.
     */
    private void deleteCamera()
    {
        if (app.selectedCamera != null)
        {
            String UID = app.selectedCamera.mDevUID;

            // Removing the listener before disconnect means this activity gets no more channel
            // callbacks from the camera being removed.
            app.selectedCamera.unregisterIOTCListener(this);
            app.selectedCamera.disconnect();



            DatabaseManager dbManager = new DatabaseManager(this);

            // 1.删除抓图文件
            String selection = "dev_uid" + " = ?";
            SQLiteDatabase db = dbManager.getReadableDatabase();
            // The projection puts file_path at column index 2, which the loop reads.
            Cursor cr = db.query("snapshot", new String[] { "_id", "dev_uid", "file_path", "time" }, selection, new String[] { String.valueOf(UID) }, null, null, null);
            while (cr.moveToNext())
            {
                String file_path = cr.getString(2);

                File file = new File(file_path);
                // Files that no longer exist on disk are skipped, so rows left without a file do
                // not stop the loop.
                if (file.exists())
                    file.delete();

            }
            // The cursor and database are closed before the manager's remove calls run.
            cr.close();
            db.close();

            // 2.删除抓图列表

            dbManager.removeSnapshotByUID(app.selectedCamera.mDevUID);

            // 3.删除设备列表
            dbManager.removeDeviceByUID(app.selectedCamera.mDevUID);


            // 4.从列表移除设备
            app.cameraList.remove(app.selectedCamera);


            // 5.刷新界面
            runOnUiThread(new Runnable() {

                @Override
                public void run()
                {

                    loadDataToCell();
                }
            });
        }
    }

    // Shifts the stored layout slot values down after a removed slot
    private void updateViewItemValue(int deletValues)
    {
        getLayoutItemValue();

        // Example with deletValues 2: for i from 2 to 7, any slot holding i+1 (3 to 8) drops to i
        // and is saved. A value lowered to i is not matched again, because the next pass looks for
        // i+2. Slots holding -1 never change.
        for (int i = deletValues; i < 8; i++)
        {
            for (int k = 0; k < 8; k++)
            {
                if (layoutValues[k] == i + 1)
                {
                    layoutValues[k]--;
                    // setLayoutItemValue takes a 1-based slot number, so k+1 saves layoutValues[k]
                    // under its key.
                    setLayoutItemValue(k + 1);
                }
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d("mark0410", "CamListActivity->onStart");


        if (!homekeyRegistered)
        {
            // ACTION_CLOSE_SYSTEM_DIALOGS is the trigger. The receiver unregisters itself on the
            // first one, so the flag lets a later onStart register it again.
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homekeyReceiver, homeFilter);
            homekeyRegistered = true;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Redrawing on every resume shows changes made while other screens were in front, such as
        // new snapshots or changed names.
        loadDataToCell();
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();
        switch (v.getId())
        {

            case R.id.left_bt:
                // The left button toggles edit mode; the right button always opens the add-camera
                // flow.
                editDevice();
                break;
            case R.id.right_bt:
                intent.setClass(this, WayOfAddCamActivity.class);
                startActivity(intent);
                break;

        }
    }

    private void editDevice()
    {
        // The label shows the action the next tap performs: "Done" while editing, "Edit Cams"
        // otherwise.
        isEditMode = !isEditMode;


        if (isEditMode)
            editTV.setText("Done");
        else
            editTV.setText("Edit Cams");

        loadDataToCell();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d("mark0410", "CamListActivity->onStop");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("mark0410", "CamListActivity->onDestroy");

        // addDeviceReceiver is registered in every onCreate, so it is always unregistered;
        // homekeyReceiver only when the flag says it is still registered.
        unregisterReceiver(addDeviceReceiver);
        if (homekeyRegistered)
            unregisterReceiver(homekeyReceiver);
        // Every camera still in the list drops this activity as listener, so no callback reaches
        // it after it is destroyed.
        for (MyCamera camera : app.cameraList)
            camera.unregisterIOTCListener(this);
    }

    /**
     * Unregisters itself through the given context on its first broadcast and clears the flag, so
     * it fires once per registration.
     */
    private BroadcastReceiver homekeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d("mark0410", "HomeKeyReceiver onReceive");
            context.unregisterReceiver(this);
            homekeyRegistered = false;
        }
    };

    private BroadcastReceiver addDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Log.d("mark0410", "addDeviceReceiver onReceive " + action);

            // The extras dev_nickname, dev_uid, view_acc and view_pwd become the new camera's
            // name, UID, user and password.
            if (action.equals("add_device_broadcast"))
            {
                Bundle bundle = intent.getExtras();
                String camName = bundle.getString("dev_nickname");
                String camUID = bundle.getString("dev_uid");
                String camUser = bundle.getString("view_acc");
                String camPasswd = bundle.getString("view_pwd");

                // The camera is built with the application context, so it does not keep a
                // reference to this activity.
                MyCamera camera = new MyCamera(camName, camUID, camUser, camPasswd, getApplicationContext());
                app.cameraList.add(camera);
                // Registering before connect and start means channel changes during the first
                // connection already redraw the grid.
                camera.registerIOTCListener(CamListActivity.this);
                camera.connect(camUID);
                camera.start(Camera.DEFAULT_AV_CHANNEL, camUser, camPasswd);
                // After start, a device-info request and then a control message of type 61621 are
                // sent on the default channel; the second one's payload is built from a fixed
                // address string.
                camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61621, AVIOCTRLDEFs.SMsgAVIoctrSendPushServerAddressReq.parseContent("aws.apexisalarm.com/uk".getBytes()));
                camera.LastAudioMode = 0;

                // View changes are posted through runOnUiThread, because the grid may only be
                // changed on the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        loadDataToCell();
                    }
                });
            }
            else
            {

                Log.d("mark0411", "unchecked action type");

            }
        }
    };

    /**
     * Session results are ignored; only channel changes redraw the grid.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode)
    {

    }

    /**
     * The callback is not tied to the UI thread, so the redraw is posted through runOnUiThread;
     * loadDataToCell reads each camera's exportStatus again.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode)
    {
        //更新页面
        Log.d("mark0412", "CamListActivity need update status, channel status change");
        runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                loadDataToCell();
            }
        });
    }

    /**
     * IO control replies, frames and frame statistics are not used by this grid.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data)
    {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp)
    {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount)
    {
    }

    /**
     * Adds this activity as listener to each camera already in cameraList; onDestroy undoes this
     * for the cameras still in the list.
     */
    private void initCameraList()
    {
        for (MyCamera camera : app.cameraList)
            camera.registerIOTCListener(this);
    }

    /**
     * Keys that were never written read as -1, which updateViewItemValue leaves unchanged.
     */
    private void getLayoutItemValue()
    {

        oneViewItem = spf.getInt("oneViewItem", -1);
        twoViewItem = spf.getInt("twoViewItem", -1);
        threeViewItem = spf.getInt("threeViewItem", -1);
        fourViewItem = spf.getInt("fourViewItem", -1);
        fiveViewItem = spf.getInt("fiveViewItem", -1);
        sixViewItem = spf.getInt("sixViewItem", -1);
        sevenViewItem = spf.getInt("sevenViewItem", -1);
        eightViewItem = spf.getInt("eightViewItem", -1);

        layoutValues[0] = oneViewItem;
        layoutValues[1] = twoViewItem;
        layoutValues[2] = threeViewItem;
        layoutValues[3] = fourViewItem;
        layoutValues[4] = fiveViewItem;
        layoutValues[5] = sixViewItem;
        layoutValues[6] = sevenViewItem;
        layoutValues[7] = eightViewItem;
    }

    /**
     * Numbers 1 to 8 write layoutValues[num-1] under the matching key. Any other number writes
     * nothing, but the editor is still committed.
     */
    private void setLayoutItemValue(int num)
    {

        switch (num)
        {
            case 1:
                editor.putInt("oneViewItem", layoutValues[0]);
                break;
            case 2:
                editor.putInt("twoViewItem", layoutValues[1]);
                break;
            case 3:
                editor.putInt("threeViewItem", layoutValues[2]);
                break;
            case 4:
                editor.putInt("fourViewItem", layoutValues[3]);
                break;
            case 5:
                editor.putInt("fiveViewItem", layoutValues[4]);
                break;
            case 6:
                editor.putInt("sixViewItem", layoutValues[5]);
                break;
            case 7:
                editor.putInt("sevenViewItem", layoutValues[6]);
                break;
            case 8:
                editor.putInt("eightViewItem", layoutValues[7]);
                break;
            default:
                break;
        }

        // commit writes to storage at once, so each value is saved before the next slot is
        // handled.
        editor.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consuming the back key here shows the exit prompt instead of just leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitDialog()
    {
        // One listener serves both buttons; only the positive button acts, and any other button
        // falls to default and just closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                switch (arg1)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        stopOnGoingNotification();
                        finish();
                        // Killing the process ends the whole app, including the camera connections
                        // held by CamApplication, not just this activity.
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                        break;
                    default:
                        break;
                }

            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.yes_noExit))
                .setPositiveButton(getResources().getString(R.string.dlgDeleteSnapshotYes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.dlgDeleteSnapshotNo), dialogClickListener).show();
    }

    /**
     * Cancels the notifications with ids 0 and 1 before the process is killed.
     */
    private void stopOnGoingNotification()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
        notificationManager.cancel(1);
    }
}
