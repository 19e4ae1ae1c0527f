/*
 * Mirrors seven alarm switches of the selected camera: three toggle buttons and four check boxes,
 * each backed by a boolean field. onResume sends a read request; handler decodes replies of type
 * 61472 byte by byte into the fields and widgets. Any switch change goes through occl, which
 * stores the new state and calls saveSet to send all seven flags in one request. Replies of type
 * 61474 are only logged. Camera callbacks are passed from receiveIOCtrlData to handler so the
 * widgets are updated on the thread that built the activity.
 */
package com.belnevel.camera.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tutk.AirsightX10.CamApplication;
import com.tutk.AirsightX10.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class WarnSetActivity extends Activity implements IRegisterIOTCListener {
	
	private ToggleButton waibu_btn;
	private ToggleButton shuru_btn;
	private ToggleButton richeng_btn;
	private ImageButton left_btn;
	private TextView title_text;
	private CheckBox shuchu; 
	private CheckBox sendEmail; 
	private CheckBox sdVedio;
	private CheckBox sendFTP;
	
	
	//开关值
	private boolean iswaibu;
	private boolean isshuru;
	private boolean isricheng;
	private boolean isShuchu;
	private boolean isSendEmail;
	private boolean isSdVedio;
	private boolean isSendFTP;

    private CamApplication	app;   
    /**
     * One listener serves all seven widgets and picks the field by view id, so each change sends
     * the full set of flags, not just the one that changed.
     */
    CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.warn_waidu_btn:
					iswaibu = isChecked;
					break;
				case R.id.warn_shuru_btn:
					isshuru = isChecked;
					break;
				case R.id.warn_richeng_btn:
					isricheng = isChecked;
					break;
				case R.id.warn_shuchu_btn:
					isShuchu = isChecked;
					break;
				case R.id.warn_sendEmail_btn:
					isSendEmail = isChecked;
					break;
				case R.id.warn_sdVedio_btn:
					isSdVedio = isChecked;
					break;
				case R.id.warn_sendFTP_btn:
					isSendFTP = isChecked;
					break;
			}
			saveSet(null);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warn_set_layout);
		app = (CamApplication) getApplication();	
		app.selectedCamera.registerIOTCListener(this);
		init();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.selectedCamera.unregisterIOTCListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("mb", "onResume");
		// Numeric request type with an empty request body; it is sent on every resume, so the
		// switches are read again each time the screen returns.
		app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61465
				, AVIOCTRLDEFs.SMsgAVIoctrlExternalGetReq.parseContent());
	}
	
	/**
	 * Encodes a flag as 1 for true and 0 for false.
	 */
	private byte getValue(boolean isValue){
		return isValue? (byte)1:0;
	}
	/**
	 * Only the exact byte 1 counts as on; 0, 2 or -1 all read as off.
	 */
	public boolean getBoo( byte value){
		return value == 1;
	}
	
	/**
	 * Can be called with a null view, as occl does. Nothing is sent unless a camera is selected.
	 * The arguments follow the byte positions read in handler: positions 0 to 5, then a constant
	 * false where byte 6 would be, isSdVedio at position 7, then a trailing 0.
	 */
	public void saveSet( View view ) {
		if (app.selectedCamera != null){

			app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 61473
				,AVIOCTRLDEFs.SMsgAVIoctrlExternalSetReq.parseContent(getValue(iswaibu), getValue(isshuru), getValue(isSendFTP),
						getValue(isShuchu), getValue(isSendEmail), getValue(isricheng), getValue(false), getValue(isSdVedio), 0));
			Log.i("mb", "iswaibu = "+getValue(iswaibu));
			Log.i("mb", "isshuru = "+getValue(isshuru));
			Log.i("mb", "isSendFTP = "+getValue(isSendFTP));
			Log.i("mb", "isShuchu = "+getValue(isShuchu));
			Log.i("mb", "isSendEmail = "+getValue(isSendEmail));
			Log.i("mb", "isricheng = "+getValue(isricheng));
			Log.i("mb", "time = ");
			Log.i("mb", "isSdVedio = "+getValue(isSdVedio));			
		}
	}
	
	private void init() {
		left_btn = (ImageButton) findViewById(R.id.left_bt);
		title_text = (TextView)findViewById(R.id.title);
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WarnSetActivity.this.onBackPressed();
			}
		});
        title_text.setVisibility(View.VISIBLE);
        title_text.setText(getResources().getString(R.string.text_setting_warn));
		waibu_btn = (ToggleButton)findViewById(R.id.warn_waidu_btn);
		shuru_btn = (ToggleButton) findViewById(R.id.warn_shuru_btn);
		richeng_btn = (ToggleButton) findViewById(R.id.warn_richeng_btn);
		waibu_btn.setOnCheckedChangeListener(occl);
		shuru_btn.setOnCheckedChangeListener(occl);
		richeng_btn.setOnCheckedChangeListener(occl);
		shuchu = (CheckBox) findViewById(R.id.warn_shuchu_btn);
		 sendEmail = (CheckBox) findViewById(R.id.warn_sendEmail_btn);
		 sdVedio = (CheckBox)findViewById(R.id.warn_sdVedio_btn);
		 sendFTP = (CheckBox)findViewById(R.id.warn_sendFTP_btn);
		 shuchu.setOnCheckedChangeListener(occl);
		 sendEmail.setOnCheckedChangeListener(occl);
		 sdVedio.setOnCheckedChangeListener(occl);
		 sendFTP.setOnCheckedChangeListener(occl);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			case 61472:
				// Reads indexes up to 7, so the payload must hold at least eight bytes.
				Log.i("mb","data.length="+data.length);
				for(int i=0;i<data.length;i++){
					Log.i("mb", "data"+i+" = "+data[i]);
				}
				//按字节位置读取各报警开关
				iswaibu = getBoo(data[0]);
				isshuru = getBoo(data[1]);
				isricheng = getBoo(data[5]);
				isShuchu = getBoo(data[3]);
				isSendEmail = getBoo(data[4]);
				isSdVedio = getBoo(data[7]);
				isSendFTP = getBoo(data[2]);
				
				shuchu.setChecked(isShuchu);
				sendEmail.setChecked(isSendEmail);
				sdVedio.setChecked(isSdVedio);
				sendFTP.setChecked(isSendFTP);
				waibu_btn.setChecked(iswaibu);
				shuru_btn.setChecked(isshuru);
				richeng_btn.setChecked(isricheng);
				break;
			case 61474:
				Log.i("mb","设置成功");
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
		// Drops callbacks from any camera other than the selected one and hands the payload to
		// handler under the key "data".
		if (app.selectedCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
	}
	
}
