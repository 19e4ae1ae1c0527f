/*
 * Shows the selected camera's video quality level and lets the user change it. onResume asks the
 * camera for its stream setting, and setVideoQuality sends a new level after a dialog pick. Camera
 * replies reach receiveIOCtrlData and are passed to handler1, which updates the label and the
 * shared level fields on the thread that built the activity. current_quality is the level shown
 * and preselected, and current_quality_temp is the level last sent.
 */
package com.belnevel.camera.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.AirsightX10.CamApplication;
import com.tutk.AirsightX10.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class VideoQualityActivity extends Activity implements IRegisterIOTCListener{
	
	/**
	 * Quality labels: index i shows level i+1, so levels 1..5 use indices 0..4.
	 */
	private String video_quality[];
	private ImageButton left_Bt;
	private TextView title_text;
	private TextView current_quality_Text;
	private CamApplication app;
	/**
	 * 1-based level read from the camera or picked in the dialog; stays 0 until a valid reply
	 * arrives, so the dialog opens with index -1 and no row checked.
	 */
	private int  current_quality;
	/**
	 * Level put in the last set request; it is copied into current_quality only when the reply's
	 * result is 0.
	 */
	private int  current_quality_temp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_quality);
		app = (CamApplication) getApplication();	
		// Registered here and removed in onDestroy, so replies arrive for the whole life of the
		// activity.
		app.selectedCamera.registerIOTCListener(this);
		current_quality_Text = (TextView) findViewById(R.id.current_quality);
		video_quality = this.getResources().getStringArray(R.array.video_quality);
		
		title_text =(TextView) findViewById(R.id.title);
		title_text.setVisibility(View.VISIBLE);
		title_text.setText(getResources().getString(R.string.text_setting_video_quality));
		left_Bt = (ImageButton) findViewById(R.id.left_bt);
		left_Bt.setVisibility(View.VISIBLE);
		left_Bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		
	}
	
	/**
	 * Picking row which sets the level to which+1, shows that label, closes the dialog and sends
	 * it at once; for example, row 2 sends level 3. Cancel changes nothing and sends nothing.
	 */
	public void setVideoQuality(View view){
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.text_setting_video_quality))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(video_quality, current_quality-1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Set before the camera answers, so a failed request still leaves this row
					// preselected next time.
					current_quality = which + 1;
					switch (which) {
					case 0:
						current_quality_Text.setText(video_quality[0]);
						current_quality_temp = 1;
						break;
					case 1:
						current_quality_Text.setText(video_quality[1]);
						current_quality_temp = 2;
						break;
					case 2:
						current_quality_Text.setText(video_quality[2]);
						current_quality_temp = 3;
						break;
					case 3:
						current_quality_Text.setText(video_quality[3]);
						current_quality_temp = 4;
						break;
					case 4:
						current_quality_Text.setText(video_quality[4]);
						current_quality_temp = 5;
						break;
					default:
						break;
					}
					dialog.dismiss();
					//将数据传输到摄像头保存
					saveSet();					
				}
			}).setNegativeButton(getResources().getString(R.string.text_quxiao), null).show();
			
		
	}
	
	private void saveSet(){
		// current_quality_temp goes out as a single byte on channel 0; current_quality takes it
		// again once the camera reports success.
		app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.
				SMsgAVIoctrlSetStreamCtrlReq.parseContent(Camera.DEFAULT_AV_CHANNEL, (byte)current_quality_temp));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Runs on every resume, not just the first, so the label is read again each time the screen
	 * returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//获取摄像头图像质量配置
		app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.
				IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(Camera.DEFAULT_AV_CHANNEL));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.selectedCamera.unregisterIOTCListener(this);
	}

	/**
	 * Built as a field on the thread that creates the activity, so handleMessage runs there and
	 * can touch the views that receiveIOCtrlData must not touch directly.
	 */
	private Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP:
				 // The level is the byte at offset 4; for example, 3 shows video_quality[2].
				 // Values outside 1..5 are still stored but leave the label unchanged.
				 current_quality = data[4];
				 if(current_quality>=1&&current_quality<=5){
					current_quality_Text.setText(video_quality[current_quality-1]);
				 }
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP:
				// The result comes from the first four payload bytes read little-endian, and only
				// 0 commits the sent level and shows success.
				int result = Packet.byteArrayToInt_Little(data);
				if(result==0){
					current_quality = current_quality_temp;
					Toast.makeText(VideoQualityActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(VideoQualityActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}
	};

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		// The reference check drops replies from other cameras; the payload travels under the key
		// "data" that handler1 reads back.
		if (app.selectedCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler1.sendMessage(msg);
		}
		
	}
	
}
