/*
 * Runs the wait screen shown while a camera restarts: a percentage ticks up on screen while a
 * background thread waits for the camera to announce its UID over UDP, then logs in to it.
 * MyThread increments value about every 600 ms and posts a message; handler shows it as a percent,
 * and at 101 gives up and opens AddCamActivity. nextStep's thread receives one datagram, waits 10
 * s, then calls connectDevice, which either reports a known camera, shows a wrong-password dialog,
 * or saves the camera, broadcasts it and opens MainActivity. Lifecycle methods stop and restart
 * the ticker and close the socket.
 */
package com.tutk.AirsightX10;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevel.root.GifView;
import com.mediatek.elian.ElianNative;
import com.tutk.AirsightX10.camera.MyCamera;
import com.tutk.AirsightX10.db.DatabaseManager;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class WaitRebootActivity extends Activity implements IRegisterIOTCListener {
	private static final int UID_LENGTH = 26;
	private GifView cameraGV;
	private TextView processTv;
	/**
	 * Loop condition for MyThread; onStop clears it and onResume sets it again before restarting a
	 * dead ticker.
	 */
	private boolean isRunning = true;//和MyThread线程的对应
	/**
	 * Tick count, not a measured progress: one step per 600 ms, so 100% is reached after about a
	 * minute whether or not the camera answered.
	 */
	private int value;//定义一个变量，存放进度的值
	private MyThread updateUI;
	private String UID;
	/**
	 * Volatile because it is opened on the receive thread and closed from onDestroy on the UI
	 * thread.
	 */
	private volatile DatagramSocket ds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_reboot);

		// The wait can last over a minute, so the screen is kept awake.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		processTv = (TextView) findViewById(R.id.process);
		cameraGV = (GifView) findViewById(R.id.camera);
		cameraGV.setMovieResource(R.drawable.round);
		cameraGV.setPaused(false);

		updateUI = new MyThread();//创建线程
		updateUI.start();//开启进度刷新线程


		nextStep();
	}
	
	// 在UDP 8888端口等待摄像机广播的UID，然后连接设备
	public void nextStep(){
		new Thread(new Runnable(){
			public void run(){
				int port = 8888;

				byte[] buf = new byte[UID_LENGTH];
				StringBuffer sbuf = new StringBuffer();

				try {
					// Binding the fixed port fails with SocketException if it is already in use;
					// the catch only logs it, so no connection attempt follows and the countdown
					// decides.
					ds = new DatagramSocket(port);

					DatagramPacket dp = new DatagramPacket(buf, buf.length);
					// Blocks until one datagram arrives; bytes past UID_LENGTH are dropped and a
					// shorter packet leaves the rest of buf zero.
					ds.receive(dp);
					ds.close();

					for (int i = 0; i < UID_LENGTH; i++) {
						sbuf.append((char) buf[i]);
					}
					// Keeps chars 5 through 24: a 26-byte packet yields a 20-character UID,
					// skipping a 5-char prefix and the final byte.
					UID = new String(sbuf).substring(5, UID_LENGTH-1);
					Log.d("cam0409", "got broadcast resp " + UID);

					ElianNative.StopSmartConnection();

					try {
						// Gives the camera 10 s to come up before connecting.
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Skips the connection if the user left the screen during the wait.
					if (isFinishing()) return;

					connectDevice(UID);
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on the receive thread, so every IOTC/AV call here blocks that thread and UI work is
	 * posted with runOnUiThread.
	 */
	private void connectDevice(String uid){
		boolean isExist = false;
		int video_quality = 0, channel = 0;
		CamApplication app = (CamApplication) getApplication();
		// UIDs are compared case-insensitively against the cameras already loaded in the
		// application.
		for(MyCamera camera:app.cameraList)
		{
			if(uid.equalsIgnoreCase(camera.getUID()))
			{
				isExist = true;
				break;
			}
		}

		if(isExist){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(WaitRebootActivity.this, "Camera already exists", Toast.LENGTH_LONG).show();
				}
			});
			// This activity is not finished here; MainActivity is simply started on top.
			Intent intent = new Intent(WaitRebootActivity.this, MainActivity.class);
			startActivity(intent);
			WaitRebootActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else{
			int gid = IOTCAPIs.IOTC_Get_SessionID();
			// A negative sid means the session failed and nothing further happens here.
			int sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, gid);
			Log.d("cam0409", "try connect -> sid " + String.valueOf(sid));
			if(sid >= 0){
				String password = getIntent().getStringExtra("camera password");
				Log.d("cam0409", "set password");
				int res[] = {-1};
				int resend[] = {0};
				// Logs in as "admin" with the password passed in the "camera password" extra; a
				// negative cid is an error code.
				int cid = AVAPIs.avClientStart2(sid, "admin",
						password, 30, res, 0, resend);
				Log.d("cam0409", "try connect -> cid " + String.valueOf(cid));		
				if(cid < 0){
					IOTCAPIs.IOTC_Connect_Stop_BySID(sid);
					// Only the wrong-password error gets a dialog; other negative codes leave the
					// screen to the countdown.
					if(cid == AVAPIs.AV_ER_WRONG_VIEWACCorPWD){
						Log.d("cam0312", "error cam password");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(WaitRebootActivity.this);
								builder.setMessage(R.string.warn_connect_camera_wrong_password);
								builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										finish();
									}
								});
								builder.show();
							}
						});
					}
				}else{								
					// The login only checks the credentials, so the client and session are closed
					// at once before saving.
					AVAPIs.avClientStop(cid);
					IOTCAPIs.IOTC_Connect_Stop_BySID(sid);
					
					Log.d("cam0409", "try connect, end");

					String function_list = "0:1:2:3:4:5:6:7:8:9:10";

					DatabaseManager dbManager = new DatabaseManager(WaitRebootActivity.this);
					long db_id = dbManager.addDevice("IP CAM", UID, "IP CAM", "", "admin", password, 3, channel, 0, function_list);
					// A result of -1 skips the broadcast and navigation.
					if(db_id!=-1){
						Intent add_device_bc=new Intent();
						Bundle bundle=new Bundle();
						bundle.putLong("db_id", db_id);
						bundle.putString("dev_nickname", "IP CAM");
						bundle.putString("dev_uid", UID);
						bundle.putString("dev_name", "");
						bundle.putString("dev_pwd", "");
						bundle.putString("view_acc", "admin");
						bundle.putString("view_pwd", password);
						bundle.putInt("video_quality", video_quality);
						bundle.putInt("camera_channel", channel);
						bundle.putLong("function", 0);
						bundle.putString("function_list", function_list);

						add_device_bc.putExtras(bundle);
						add_device_bc.setAction("add_device_broadcast");
						// Limits the broadcast to receivers in this app's own package.
						add_device_bc.setPackage(getPackageName());
						sendBroadcast(add_device_bc);

						Intent intent = new Intent(WaitRebootActivity.this, MainActivity.class);
						startActivity(intent);
						WaitRebootActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		isRunning = true;
		// A thread that already ended cannot be restarted, so a new one is created; value keeps
		// its count.
		if (!updateUI.isAlive()) {
			updateUI = new MyThread();
			updateUI.start();
		}
	}

	@Override
	protected void onStop(){
		super.onStop();

		ElianNative.StopSmartConnection();
		isRunning = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the socket makes a pending receive throw, which ends the receive thread.
		if (ds != null) ds.close();
	}
	
	public class MyThread extends Thread {//实现进度刷新的线程类
		public void run() {
			while (isRunning) {
				try {
					Thread.sleep(600);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}catch (Exception e) { 
				}
				// Incremented after the message is posted, so the handler may read either the old
				// or the new count.
				value= value+1;
				//value就为此时的进度

			}
		}
		
	}
	
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (value<=100) {
					processTv.setText(value + "%");
				}else{
						// Only a tick that reads exactly 101 opens AddCamActivity; later values
						// are ignored.
						if(value==101){
							Intent intent=new Intent(WaitRebootActivity.this,AddCamActivity.class); 
							startActivity(intent);
							finish();
						}
					}
				
					break;
					
				default:
					break;
				}
			super.handleMessage(msg);
			}
		};

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {

	}
}
