/*
 * Reads and changes the PTZ speed of the selected camera through IO control messages. onCreate
 * registers for camera callbacks and sends request type 61714; the reply of type 61715 arrives in
 * receiveIOCtrlData, which copies it, reads the speed and, if it lies in 1 to 10, fills in the
 * seek bar. Every later seek bar change writes the new speed into that copied reply and sends it
 * back as type 61716. onStop unregisters the listener.
 */
package com.tutk.AirsightX10;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class X10_PTZ_SpeedSettingActivity extends AppCompatActivity implements IRegisterIOTCListener {

    /**
     * Copy of the last speed reply; it serves as the template for set commands, so nothing is sent
     * until a reply has arrived.
     */
    private byte respSpeed[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x10_ptz_speed_setting);

        CamApplication app = (CamApplication)getApplication();
        // Must be registered before the request is sent so the reply reaches this activity.
        app.selectedCamera.registerIOTCListener(this);

        // 请求当前的PTZ速度
        app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61714, new byte[4]);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CamApplication app = (CamApplication)getApplication();
        app.selectedCamera.unregisterIOTCListener(this);
    }

    public void actionBack(View v){
        finish();
        Log.d("cam0508", "X10_PTZ->actionBack()");
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // PTZ速度响应
        if(avIOCtrlMsgType == 61715){
            respSpeed = new byte[data.length];
            System.arraycopy(data, 0, respSpeed, 0, data.length);
            // The speed is a little-endian int at byte offset 24 of the reply.
            final int ptzSpeed = Packet.byteArrayToInt_Little(data, 24);

            Log.d("cam0508", "get PTZ resp -> " + String.valueOf(ptzSpeed));

            // Other values leave the progress bar spinning and the seek bar without a listener.
            if(ptzSpeed >=1 && ptzSpeed <= 10){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressBar pb = (ProgressBar)findViewById(R.id.pb1805081636);
                        pb.setVisibility(View.INVISIBLE);

                        final TextView tv = (TextView)findViewById(R.id.tv1805081631);
                        tv.setText("Current Speed Value is " + String.valueOf(ptzSpeed));

                        SeekBar sb = (SeekBar)findViewById(R.id.sb1805081633);
                        // The seek bar is zero-based, so speed 1 to 10 maps to progress 0 to 9;
                        // speed 5 sets progress 4.
                        sb.setProgress(ptzSpeed - 1);
                        // The listener is attached after setProgress, so showing the current speed
                        // sends no command.
                        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                CamApplication app = (CamApplication)getApplication();
                                // Progress 7 gives speed 8, written as 4 little-endian bytes into
                                // offsets 24 to 27.
                                int value = progress + 1;
                                byte[] val = Packet.intToByteArray_Little(value);
                                System.arraycopy(val, 0, respSpeed, 24, 4);

                                // 设置新的PTZ速度
                                app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61716, respSpeed);
                                tv.setText("Current Speed Value is " + String.valueOf(value));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });
                    }
                });
            }
        }
    }
}
