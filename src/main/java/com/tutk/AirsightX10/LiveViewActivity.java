/*
 * Shows live video from the camera in app.selectedCamera and turns taps on a portrait grid of
 * function tiles, or on a landscape button bar, into camera commands sent with sendIOCtrl.
 * onCreate registers the activity as that camera's listener, picks the layout from the display
 * rotation and connects when no session is up. Each layout setup rebinds its views and moves the
 * Monitor onto the new layout. Camera callbacks store reported values in fields, such as
 * image-setting ranges, SD sizes and bitrate, which the sliders and the info panel read later, and
 * they hand view updates to the handler. onPause stops audio and video, onResume restarts them,
 * and quit saves a snapshot, records the audio mode and finishes.
 */
package com.tutk.AirsightX10;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevel.camera.sd.IUpdateSDInfo;
import com.belnevel.root.LiveViewRoot;
import com.tutk.AirsightX10.adapter.DragAdapter;
import com.tutk.AirsightX10.bean.DeviceInfo;
import com.tutk.AirsightX10.camera.MyCamera;
import com.tutk.AirsightX10.db.DatabaseManager;
import com.tutk.AirsightX10.util.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveViewActivity extends LiveViewRoot implements IRegisterIOTCListener {
	/**
	 * Only a result that comes back with this request code makes onActivityResult bind the monitor
	 * again.
	 */
	private final static int REQUEST_CODE_ALBUM = 99;
	private SharedPreferences spf;
	private SharedPreferences.Editor editor;
	/**
	 * Loaded from preference key "huazhi" in onCreate and written back in onStop; it is the
	 * checked row of the five-entry dialog in executeAction case 6 and is replaced by the row the
	 * user picks.
	 */
	private int huazhi_;
	/**
	 * Loaded from preference key "yeshi" in onCreate and saved back unchanged in onStop; nothing
	 * else in this class reads or writes it.
	 */
	private int yeshi_;
	/**
	 * The time of the current opening, stored under "oclicktime" so that the next opening can show
	 * it.
	 */
	private String oclicktime="";
	private String old_time;
	private ImageView operate_setting,operate_monito,operate_talkback,operate_shooting,
	operate_photograph,operate_qie,operate_left,operate_sight,operate_imgquality,operate_up;
	private CamApplication app;
	private LayoutInflater layoutInflater;
	private View seekbar_view;
	private View seekbar_to_view;
	private PopupWindow popupWindow;
	private TextView set_point,go_point;
	private Button onePointBtn, twoPointBtn, threePointBtn, fourPointBtn,
			fivePointBtn, sixPointBtn, sevenPointBtn, eightPointBtn;

	private TextView info_Name, info_State, info_Time, info_SDState,
			info_ConnectSpeed, info_Ipaddress;
	private String quxiao;
	private String picture_set;
	private String picture_max;
	private String picture_gao;
	private String picture_zhong;
	private String picture_di;
	private String picture_chai;
	private String sight_set;
	private String sight_zidong;
	private String sight_open;
	private String sight_close;
	/**
	 * Chosen before the preset popup opens: 1 in tile 7 and 2 in tile 8. setPointOrGotoPoint sends
	 * nothing for any other value, including the initial 0.
	 */
	private int type;

	/**
	 * Static, so one listener is shared by every instance of this activity; it is told to refresh
	 * after each snapshot taken from the grid or the landscape bar.
	 */
	private static IUpdateSDInfo iupdate;

	/**
	 * Read from the device-info response as little-endian ints at byte offsets 40 and 44, and
	 * shown as "allSize MB/nowSize MB" by handler message -1.
	 */
	private int allSize, nowSize;
	private List<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();
	private DragAdapter mDragAdapter;// 适配器
	/**
	 * Rebound from the current layout every time a layout is set up; the old one is detached first
	 * so that only the new view is attached to the camera.
	 */
	private Monitor monitor = null;
	/**
	 * Set only by changeAudio. onResume uses them to restart the active audio direction and quit
	 * turns them into LastAudioMode. The tile flags isListening and isSpeaking are kept separately
	 * by executeAction.
	 */
	private boolean mIsListening = false;
	private boolean mIsSpeaking = false;

	private String deviceModel = null;
	/**
	 * Latest bitrate from receiveFrameInfo; the info-panel loop posts message -3 every two seconds
	 * to show it.
	 */
	private long mVideoBPS;

	private RelativeLayout cameraInfo, cameraOperate;
	private ScrollView cameraInfo_Layout;
	private RelativeLayout cameraOperate_Layout;

	/**
	 * Toggle states for tiles and buttons. A true value means the next tap takes the first branch
	 * and passes true to the PTZ helper, and each tap flips the flag.
	 */
	private boolean isLeftRight = true, isUpDown = true, isListening = false,
			isSpeaking = false, isVideoUP = true, isVideoleft = true,
			isShowButton = true, isLandscape = false;

	private ImageButton left_bt;
	private HorizontalScrollView lan_button;
	private ImageButton video_all_duibidu, video_all_liangdu, video_all_up,
			video_all_left, video_all_photo, video_all_qie, video_all_video,
			video_all_zoomin, video_all_zoomout;
	private TextView textUp,textDown,textLeft,textRight,textInfo,textOperate;

	private TextView title, deviceName, deviceUid;
	/**
	 * Filled from image-settings responses 61476 and 61478 and left at 0 until one arrives. A max
	 * of 0 or less makes the contrast and brightness buttons show an unsupported toast instead of
	 * a slider.
	 */
	private int curPtzSpeed, curBright, br_min, br_max, curContrast, co_min, co_max, curHue,
			curSaturation;
	/**
	 * Keeps the info-panel polling loop running while true. While it is true, executeAction also
	 * ignores grid taps after its permission checks, so tiles do nothing while the info tab is
	 * selected.
	 */
	private boolean isVedioVBPS = false;
	private boolean isShoot = true;
	/**
	 * Set from byte 4 of the get-video-mode response 883, or copied from tempMode when the
	 * set-video-mode response 881 has 0 at byte 4.
	 */
	private int mode;
	private int tempMode;
	private int index;
	/**
	 * Read by the zoom response 61508: when exactly one of the two is true, it is cleared and one
	 * follow-up PTZ command is sent.
	 */
	private boolean isStartZoomInReq = false;
	private boolean isStartZoomOutReq = false;
	private AlertDialog.Builder builder = null;
	/**
	 * The first 16 bytes of the device-info response decoded as UTF-8. Any trailing zero bytes
	 * stay in the string, but startsWith("5350") still matches a prefix, and a match blocks tile
	 * 3.
	 */
	private String model = null;
	
	
	/**
	 * Runs view updates on the thread whose looper it was created with. Codes 1 to 8 come from
	 * receiveSessionInfo, which passes the session result code as msg.what; 0 and -1 come from the
	 * device-info response, and -3 comes from the info-panel polling loop. Each case checks its
	 * view for null, because messages can arrive before a layout has bound the info views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				if (info_SDState!= null) {
					info_SDState.setText("\t" + getResources().getString(R.string.text_sd_info_off));
				}
				break;
			case 1:

				// Shows "connecting" only when the camera is not yet connected on both session and
				// channel, so a late message does not overwrite a state that is already connected.
				if ((app.selectedCamera != null && !(app.selectedCamera
						.isSessionConnected() && app.selectedCamera
						.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)) && (info_State!=null))) {
					info_State.setText(R.string.connstus_connecting);

				}

				break;

			case 2:

				// Shows "connected" only when both the session and the default AV channel are up;
				// otherwise the message leaves the text as it is.
				if (app.selectedCamera != null
						&& app.selectedCamera.isSessionConnected()
						&& app.selectedCamera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)&& (info_State!=null)) {
					info_State.setText(R.string.connstus_connected);
				}

				break;
			case 3:
				if (info_State != null) {
					info_State.setText(R.string.connstus_disconnect);
				}
				break;
			case 4:
				if (info_State != null) {
					info_State.setText(R.string.connstus_unknown_device);
				}
				break;
			case 5:
				if (info_State != null) {
					info_State.setText(R.string.connstus_wrong_password);
				}
				break;
			case 6:

				if (info_State != null) {
					info_State.setText(R.string.connstus_connection_failed);
				}
				break;

			case 8:

				if (info_State != null) {
					info_State.setText(R.string.connstus_connection_failed);
				}
				break;

			case 9:
				// Showing the bar again is limited to landscape, because lan_button belongs to the
				// landscape layout; isShowButton records that the bar is visible again.
				if (lan_button != null && isLandscape) {
					lan_button.setVisibility(View.VISIBLE);
					isShowButton = true;
				}
				break;
				
			case -1:
				if (info_SDState!= null) {
					info_SDState.setText(allSize + " MB/" + nowSize + " MB");
				}
				break;
			case -3:
				if (info_ConnectSpeed != null) {
					info_ConnectSpeed.setText(mVideoBPS + " kb/s");
				}
				break;
			case 10:
				if (info_Ipaddress != null) {
					// getIp returns bytes, which are turned into text with the platform default
					// charset.
					info_Ipaddress.setText(new String(app.selectedCamera.getIp()));
				}
				break;
				
			default:
				break;
			}
		}

	};

	/**
	 * Replaces the shared listener for all instances; passing null turns the refresh off, because
	 * both callers check for null first.
	 */
	public static void reIUpdateSDInfo(IUpdateSDInfo iupdates) {
		iupdate = iupdates;

	}

	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This portrait layout is set at once and then replaced by whichever setup method the
		// rotation check below picks.
		setContentView(R.layout.live_view_portrait_layout);

		app = (CamApplication)getApplication();
		// The listener is registered before any connect call, so that session and IO-control
		// responses caused by the requests below reach this activity.
		if(app.selectedCamera != null ){
			app.selectedCamera.registerIOTCListener(this);
		}
		spf=Utils.getSharedPreferences(LiveViewActivity.this);
		editor=spf.edit();
		huazhi_=spf.getInt("huazhi", 0);
		yeshi_=spf.getInt("yeshi", 0);
		// Read before overwriting, so old_time holds the time of the previous opening. That is
		// what the info panel shows as the time.
		old_time=spf.getString("oclicktime", "");
		oclicktime = Utils.getSysTemTime();

		editor.putString("oclicktime", oclicktime);
		editor.commit();
		// Both slider views are inflated once and reused by every contrast or brightness popup, so
		// each opening replaces the listener on the same SeekBar.
		layoutInflater = LayoutInflater.from(LiveViewActivity.this);
		seekbar_view = layoutInflater.inflate(R.layout.seekbar_pop, null);
		seekbar_to_view = layoutInflater.inflate(R.layout.seekbar_to_pop, null);
		quxiao = getResources().getString(R.string.text_quxiao);
		picture_set = getResources().getString(R.string.text_picture_set);
		picture_max = getResources().getString(R.string.max);
		picture_gao = getResources().getString(R.string.text_gao);
		picture_zhong = getResources().getString(R.string.text_zhong);
		picture_di = getResources().getString(R.string.text_di);
		picture_chai = getResources().getString(R.string.text_chai);
		sight_set = getResources().getString(R.string.text_sight_set);
		sight_zidong = getResources().getString(R.string.text_zidong);
		sight_open = getResources().getString(R.string.text_open);
		sight_close = getResources().getString(R.string.text_close);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// getOrientation returns the display rotation: ROTATION_0 or ROTATION_180 counts as
		// portrait, and 90 or 270 builds the landscape layout.
		int ori = display.getOrientation();
		if (ori == Surface.ROTATION_0
				|| ori == Surface.ROTATION_180) {
			setupViewInPortraitLayout();

		} else {

			setupViewInLandscapeLayout();
		}
		
		// Only when no session is up: connect by UID, start the default channel as "admin" with
		// the stored password, then ask for device info and time. An existing session is left as
		// it is.
		if(app.selectedCamera != null && !app.selectedCamera.isSessionConnected() ){
			app.selectedCamera.connect(app.selectedCamera.mDevUID);
	        
	        app.selectedCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", app.selectedCamera.getPassword());
	        app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());

			// get time request
			app.selectedCamera
					.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							20480,
							AVIOCTRLDEFs.SMsgAVIoctrlGetTimeReq
									.parseContent());
		}
		
		// Only the exact status text "password wrong" opens the dialog for a new password; any
		// other status goes on without a prompt.
		if(app.selectedCamera.exportStatus().equals("password wrong")){
			   changePwdAndReconnect();
		   }
		
	}
	
	
	/**
	 * Builds a dialog that cannot be cancelled, in which the user types a new password. OK with
	 * text that differs from the stored password saves it to the database, sets it on the camera,
	 * reconnects, restarts the channel and video, and sends device-info and push-address requests.
	 * OK with the same text, or Cancel, closes the dialog with no other effect.
	 */
	private void changePwdAndReconnect(){
	    View pwd_view = layoutInflater.inflate(R.layout.password_wrong, null);
	    final EditText newPwd = (EditText)pwd_view.findViewById(R.id.input_pwd);
	    builder = new AlertDialog.Builder(this);
	    builder.setCancelable(false);
	    builder.setIcon(android.R.drawable.ic_dialog_info);
	    builder.setTitle("Wrong Password");
	    builder.setView(pwd_view);
	             builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int whichButton) {
	        
	               // The comparison uses the untrimmed text while the saved value is trimmed, so
	               // typing "abc " against a stored "abc" still reconnects, using "abc".
	               if(!newPwd.getText().toString().equals(app.selectedCamera.getPassword())){
	                     DatabaseManager manager = new DatabaseManager(LiveViewActivity.this);
	                     manager.updateDeviceInfoByDBID(0, app.selectedCamera.mDevUID,
	                     app.selectedCamera.getName(), "", "", "admin", newPwd.getText().toString().trim(),
	                     0, 0);
	         
	                     app.selectedCamera.setPassword(newPwd.getText().toString().trim());
	         
	                     // Disconnect comes before connect and start so that the new password is
	                     // used by a fresh session rather than the current one.
	                     app.selectedCamera.disconnect();
	                     app.selectedCamera.connect(app.selectedCamera.mDevUID);
	                     app.selectedCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", newPwd.getText()
	                       .toString().trim());
	                     app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
	                       AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
	                       AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
	                     // send push server address
	                     app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
	                       61621,
	                       AVIOCTRLDEFs.SMsgAVIoctrSendPushServerAddressReq.parseContent("203.0.113.10".getBytes()));
	                  
	     
	                     // Puts the monitor back on the camera after the reconnect, then starts
	                     // the video without the flag that setImageQuality passes as true.
	                     if (monitor != null) {
	                      monitor.attachCamera(app.selectedCamera, Camera.DEFAULT_AV_CHANNEL);
	                     }
	                     monitor.isBaby820 = true;
	         
	                     if (app.selectedCamera != null) {
	                     app.selectedCamera.startShow(Camera.DEFAULT_AV_CHANNEL,false);
	                     }
	               }
	              }
	             });
	             builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int whichButton) {

	              }
	             });
	     
	             builder.show();
	    }



	/**
	 * Binds the portrait info panel and the nudge buttons and fills them from the camera. Each
	 * portrait setup calls it, because setContentView has just replaced every view.
	 */
	private void initView() {
		// Cleared before the thread below starts, so that loop finds the flag false and ends
		// without posting. The info-tab listener sets the flag and starts the loop that actually
		// polls.
		isVedioVBPS = false;
		// Read from preference key "sightState"; nothing else in this class uses index.
		index = spf.getInt("sightState", 0);

		cameraInfo = (RelativeLayout) findViewById(R.id.cameraInfo);
		cameraOperate = (RelativeLayout) findViewById(R.id.cameraOperate);
		cameraInfo_Layout = (ScrollView) findViewById(R.id.cameraInfo_Layout);
		cameraOperate_Layout = (RelativeLayout) findViewById(R.id.cameraOperate_Layout);
		
		textInfo=(TextView) findViewById(R.id.text_camerInfo);
		textOperate=(TextView) findViewById(R.id.text_camerOperate);
		info_Name = (TextView) findViewById(R.id.camera_info_name);
		info_State = (TextView) findViewById(R.id.camera_info_state);
		info_Time = (TextView) findViewById(R.id.camera_info_time);
		info_SDState = (TextView) findViewById(R.id.camera_info_sdState);

		textUp=(TextView) findViewById(R.id.text_up);
		textUp.setOnClickListener(ocl);
		
		textDown=(TextView) findViewById(R.id.text_down);
		textDown.setOnClickListener(ocl);
		
		textLeft=(TextView) findViewById(R.id.text_left);
		textLeft.setOnClickListener(ocl);
		
		textRight=(TextView) findViewById(R.id.text_right);
		textRight.setOnClickListener(ocl);
		
		info_ConnectSpeed = (TextView) findViewById(R.id.camera_info_connectSpeed);
		info_Ipaddress = (TextView) findViewById(R.id.camera_info_ipaddress);
		// The IP text is shown only when the camera already reports an address; handler message 10
		// can fill it in later.
		if (app.selectedCamera.getIp() != null) {
			info_Ipaddress.setText(new String(app.selectedCamera.getIp()));
		}

		info_Name.setText(app.selectedCamera.getName().toString());

		if (app.selectedCamera != null) {
			info_State.setText(app.selectedCamera.exportStatus());
		}

		left_bt = (ImageButton) findViewById(R.id.left_bt);
		left_bt.setVisibility(View.VISIBLE);
		left_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit();

			}
		});
		// old_time is the opening time read in onCreate before the current time was stored, so
		// this shows when the live view was last opened before now.
		info_Time.setText(old_time);
		// Posts handler message -3 every two seconds while isVedioVBPS stays true; the loop checks
		// the flag only between sleeps, so it can post once more after the flag is cleared.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (isVedioVBPS) {
					try {
						Thread.sleep(2000);
						handler.sendEmptyMessage(-3);

					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
			}
		}).start();

		cameraInfo.setOnClickListener(ocl);
		cameraOperate.setOnClickListener(ocl);

	}

	/**
	 * Binds the landscape button bar to the shared ocl listener. Portrait-only fields such as
	 * mDragAdapter and the info views keep whatever a previous portrait setup bound to them.
	 */
	private void initLandscapeView() {
		lan_button = (HorizontalScrollView) findViewById(R.id.lan_button);
		video_all_duibidu = (ImageButton) findViewById(R.id.camear_video_all_duibidu);
		video_all_liangdu = (ImageButton) findViewById(R.id.camear_video_all_liangdu);
		video_all_up = (ImageButton) findViewById(R.id.camear_video_all_up);
		video_all_left = (ImageButton) findViewById(R.id.camear_video_all_left);
		video_all_photo = (ImageButton) findViewById(R.id.camear_video_all_photo);
		video_all_video = (ImageButton) findViewById(R.id.camear_video_all_video);
		video_all_zoomin = (ImageButton) findViewById(R.id.camear_video_all_zoomin);
		video_all_zoomout = (ImageButton) findViewById(R.id.camear_video_all_zoomout);
		video_all_qie = (ImageButton) findViewById(R.id.camear_video_all_qie);

		// 只有在横版的时候在启动
		isLandscape = true;

		video_all_duibidu.setOnClickListener(ocl);
		video_all_liangdu.setOnClickListener(ocl);
		video_all_up.setOnClickListener(ocl);
		video_all_left.setOnClickListener(ocl);
		video_all_photo.setOnClickListener(ocl);
		video_all_video.setOnClickListener(ocl);
		video_all_zoomin.setOnClickListener(ocl);
		video_all_zoomout.setOnClickListener(ocl);
		video_all_qie.setOnClickListener(ocl);

	}

	

	@Override
	protected void onPause() {

		// Audio and video stop while the activity is hidden, but mIsListening and mIsSpeaking are
		// kept so that onResume can restart the same audio direction.
		super.onPause();
		if (app.selectedCamera != null) {
			// stop Speaking
			app.selectedCamera.stopSpeaking(Camera.DEFAULT_AV_CHANNEL);
			// stop Listening
			app.selectedCamera.stopListening(Camera.DEFAULT_AV_CHANNEL);
			// stop Show
			app.selectedCamera.stopShow(Camera.DEFAULT_AV_CHANNEL);
		}
		if (monitor != null) {
			monitor.detachCamera();
		}
	}

	@Override
	protected void onResume() {
		// On first start this runs after onCreate, so the monitor is attached again and isBaby820
		// ends true even though portrait setup set it false.
		super.onResume();

		if (app.selectedCamera != null) {
			if (app.selectedCamera.getSupportedStream().length > 1 ) {
			
			}
		}

		if (monitor != null) {
			monitor.attachCamera(app.selectedCamera, Camera.DEFAULT_AV_CHANNEL);

		}
		monitor.isBaby820 = true;
		if (app.selectedCamera != null) {
			// Video restarts first, then the image settings and the video mode are asked for
			// again, so the slider ranges and mode are refreshed after each resume.
			app.selectedCamera.startShow(Camera.DEFAULT_AV_CHANNEL,false);

			// get image settings request
			app.selectedCamera
					.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							61475,
							AVIOCTRLDEFs.SMsgAVIoctrlImageGetReq.parseContent());

			// get video mode request
			app.selectedCamera
					.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							882,
							AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq
									.parseContent(Camera.DEFAULT_AV_CHANNEL));

			// Only one of the two flags can be true, because changeAudio clears the other one, so
			// at most one audio direction is restarted.
			if (mIsListening) {
				app.selectedCamera.startListening(Camera.DEFAULT_AV_CHANNEL);
			}
			if (mIsSpeaking) {
				app.selectedCamera.startSpeaking(Camera.DEFAULT_AV_CHANNEL);
			}
		}
	}

	/**
	 * Maps each of the eight popup buttons to preset number 1 to 8, sends it through
	 * setPointOrGotoPoint using the type chosen earlier, then closes the popup that
	 * showPopupWindowPoint opened.
	 */
	private Button.OnClickListener listenerPointBtn = new Button.OnClickListener() {
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.one:
				setPointOrGotoPoint(1);
				popupWindow.dismiss();
				break;
			case R.id.two:
				setPointOrGotoPoint(2);
				popupWindow.dismiss();
				break;
			case R.id.three:
				setPointOrGotoPoint(3);
				popupWindow.dismiss();
				break;
			case R.id.four:
				setPointOrGotoPoint(4);
				popupWindow.dismiss();
				break;
			case R.id.five:
				setPointOrGotoPoint(5);
				popupWindow.dismiss();
				break;
			case R.id.six:
				setPointOrGotoPoint(6);
				popupWindow.dismiss();
				break;
			case R.id.seven:
				setPointOrGotoPoint(7);
				popupWindow.dismiss();
				break;
			case R.id.eight:
				setPointOrGotoPoint(8);
				popupWindow.dismiss();
				break;

			default:

			}

		}
	};

	/**
	 * Rebuilds the portrait screen: keeps the screen on, goes full screen, sets the layout and
	 * rebinds all of its views. Because setContentView drops the previous view tree, the grid, the
	 * info panel and the monitor all have to be bound again here.
	 */
	private void setupViewInPortraitLayout() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		Log.d("p2pcam", "进入竖屏...............");
		setContentView(R.layout.live_view_portrait_layout);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.main_video);
		title.setVisibility(View.VISIBLE);
		deviceName = (TextView) findViewById(R.id.cameraName);
		deviceUid = (TextView) findViewById(R.id.cameraUid);
		deviceName.setText(app.selectedCamera.getName());
		deviceUid.setText(app.selectedCamera.getUID());

		GridView mDragGridView = (GridView) findViewById(R.id.dragGridView);

		// fixed order of the function items shown in the grid
		int[] temp = Utils.StringArrayToIntArray("0:1:2:3:4:5:6:7:8:9:10:11");

		dataSourceList.clear();
		for (int i = 0; i < temp.length; i++) {
			HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
			itemHashMap.put("item_image", DeviceInfo.image_name[temp[i]]);
			itemHashMap.put("item_text", getResources().getString(DeviceInfo.function_name[temp[i]]));
			// dataSourceList is a field, emptied and rebuilt on every portrait setup.
			dataSourceList.add(itemHashMap);
		}
		mDragAdapter = new DragAdapter(this, dataSourceList);
		mDragGridView.setAdapter(mDragAdapter);
		mDragGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 3 goes through actionRecordMP4, which checks whether recording
						// is possible; every other tile goes to executeAction.
						if (position==3){
							actionRecordMP4(position);
						}else{
						executeAction(position);
						}
					}
				});

		// get night vision request
		app.selectedCamera
				.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						61481,
						AVIOCTRLDEFs.SMsgAVIoctrlNigthVisionGetReq
								.parseContent());

		app.selectedCamera
				.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());

		initView();
		// The monitor of the layout just replaced is detached before the new layout's monitor is
		// looked up and attached to the same camera and channel.
		if (monitor != null) {
			monitor.detachCamera();
		}
		monitor = null;
		monitor = (Monitor) findViewById(R.id.monitor);
		monitor.setPadding(0, 0, 0, 0);
		monitor.setMaxZoom(3.f);
		monitor.attachCamera(app.selectedCamera, Camera.DEFAULT_AV_CHANNEL);
		monitor.isBaby820=false;
	
	}
	
	/**
	 * Toggles video recording from grid tile 3. Without storage permission it asks for it with
	 * request code 0 and does not record on this tap. With permission, canRecordVideo -1 or -2
	 * gives a toast; any other result calls recordvideo and flips isShoot and the tile images.
	 * This path reads neither isVedioVBPS nor model.
	 */
	private void actionRecordMP4(int position){


	    int code1 = getPackageManager().checkPermission(
	            Manifest.permission.WRITE_EXTERNAL_STORAGE,
	            "com.tutk.AirsightX10");
		Log.d("mark0402", "write permission check: " + Integer.toString(code1));
	    if (code1 != PackageManager.PERMISSION_GRANTED) {
	        ActivityCompat.requestPermissions(
	                LiveViewActivity.this,
	                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                0);
	    } else {
			Log.d("mark0402", "permission granted");
			// canRecordVideo is called once for each comparison, so a -2 result is tested on a
			// second call.
			if (app.selectedCamera.canRecordVideo() == -1) {
			    Toast.makeText(LiveViewActivity.this,
			            R.string.warn_camera_not_ready, Toast.LENGTH_LONG)
			            .show();
			} else if (app.selectedCamera.canRecordVideo() == -2) {
			    Toast.makeText(LiveViewActivity.this,
			            R.string.warn_camera_not_support, Toast.LENGTH_SHORT)
			            .show();
			} else {
				recordvideo(app,LiveViewActivity.this);
				// isShoot true means no recording was running, so after recordvideo it turns false
				// and shows the "on" images; the next tap turns it back.
				if (isShoot) {
				    isShoot = false;
				    mDragAdapter.updateItemBackground(position,
				            R.drawable.camera_operate_shooting_on);
				    if (video_all_video != null) {
				        video_all_video
				                .setBackgroundResource(R.drawable.camera_video_all_video_n);
				    }

				} else {
				    isShoot = true;
				    mDragAdapter.updateItemBackground(position,
				            R.drawable.camera_operate_shooting_off);
				    if (video_all_video != null) {
				        video_all_video
				                .setBackgroundResource(R.drawable.camera_video_all_video);
				    }

				}

			}
	    }
	}

	/**
	 * Runs the action of grid tile 0 to 11 after the needed permission is present. Tiles 0 and 1
	 * toggle PTZ helpers, 2 takes a snapshot, 3 records, 4 and 5 switch audio, 6 picks image
	 * quality, 7 and 8 open the preset popup, 9 and 10 send a timed PTZ pair, and 11 opens camera
	 * settings.
	 */
	private void executeAction(int position) {
		Log.d("mark0409", "action " + String.valueOf(position));
		// Positions 2 and 3 write to storage and position 5 uses the microphone. When the
		// permission is missing, the request is made and the tap does nothing further.
		if (position==2 || position==3) {
			Log.d("mark0409", "permission check snapshot() || videorecord()");
		    int code1 = getPackageManager().checkPermission(
		            Manifest.permission.WRITE_EXTERNAL_STORAGE,
		            "com.tutk.AirsightX10");
			Log.d("mark0402", "write permission check: " + Integer.toString(code1));
		    if (code1 != PackageManager.PERMISSION_GRANTED) {
		        ActivityCompat.requestPermissions(
		                LiveViewActivity.this,
		                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
		                0);
		        return;
		    }
		}
		if (position==5) {
			Log.d("mark0409", "permission check speak()");
		    int code3 = getPackageManager().checkPermission(
		            Manifest.permission.RECORD_AUDIO,
		            "com.tutk.AirsightX10");
			Log.d("mark0403", "write permission check: " + Integer.toString(code3));
		    if (code3 != PackageManager.PERMISSION_GRANTED) {
		        ActivityCompat.requestPermissions(
		                LiveViewActivity.this,
		                new String[]{Manifest.permission.RECORD_AUDIO},
		                0);
		        return;
		    }
		}
		Log.d("mark0402", "permission granted");
		// While the info tab is shown, isVedioVBPS is true and a tap ends here with no action.
		if (!isVedioVBPS) {

		    switch (position) {

		    case 0:
		        if (isLeftRight) {
		            mDragAdapter.updateItemBackground(position,
		                    R.drawable.camera_operate_leftright_on);
		            // The current flag is passed before it is flipped, so ptzLeftRight receives
		            // the state from before this tap.
		            ptzLeftRight(app,isLeftRight);
		            isLeftRight = false;

		        } else {
		            mDragAdapter.updateItemBackground(position,
		                    R.drawable.camera_operate_leftright_off);
		            ptzLeftRight(app,isLeftRight);
		            isLeftRight = true;
		        }

		        break;

		    case 1:
		        if (isUpDown) {

		            // Unlike tile 0, the tile image is changed after the helper call; ptzDownUp
		            // still receives the value from before this tap.
		            ptzDownUp(app,isUpDown);
		            isUpDown = false;

		            mDragAdapter.updateItemBackground(position,
		                    R.drawable.camera_operate_updown_on);
		        } else {
		            ptzDownUp(app,isUpDown);
		            isUpDown = true;
		            mDragAdapter.updateItemBackground(position,
		                    R.drawable.camera_operate_updown_off);
		        }
		        break;

		    case 2:
		        photograph(app,LiveViewActivity.this);
		        // The shared SD listener, if one is set, is told to refresh after the snapshot.
		        if (iupdate != null) {
		            iupdate.updateView();
		        }
		        break;

		    case 3:

		        // A model that starts with "5350" gets a toast and no recording. A null model,
		        // meaning no device-info response yet, is allowed to record.
		        if (model != null && model.startsWith("5350")) {
		            Toast.makeText(LiveViewActivity.this,
		                    "This camera not support the function", Toast.LENGTH_SHORT).show();
		            break;
		        } else {

		            recordvideo(app,LiveViewActivity.this);
		            if (isShoot) {
		                isShoot = false;
		                mDragAdapter.updateItemBackground(position,
		                        R.drawable.camera_operate_shooting_on);
		                if (video_all_video != null) {
		                    video_all_video
		                            .setBackgroundResource(R.drawable.camera_video_all_video_n);
		                }

		            } else {
		                isShoot = true;
		                mDragAdapter.updateItemBackground(position,
		                        R.drawable.camera_operate_shooting_off);
		                if (video_all_video != null) {
		                    video_all_video
		                            .setBackgroundResource(R.drawable.camera_video_all_video);
		                }

		            }

		        }
		        break;

		    case 4:

		       

		        // Listening and speaking exclude each other. For example, with speaking on, a tap
		        // here clears isSpeaking, sets tile 5 to off, turns listening on and calls
		        // changeAudio(1), which stops speaking before it starts listening. Tapping while
		        // listening calls changeAudio(0), which mutes both directions.
		        if (isListening) {
		            isListening = false;
		            mDragAdapter.updateItemBackground(4,
		                    R.drawable.camera_operate_monitor_off);
		            changeAudio(0);

		        } else {
		            isSpeaking = false;
		            mDragAdapter.updateItemBackground(5,
		                    R.drawable.camera_operate_talkback_off);
		            isListening = true;
		            mDragAdapter.updateItemBackground(4,
		                    R.drawable.camera_operate_monitor_on);
		            changeAudio(1);
		        }

		        break;

		    case 5:

		      

		        // The same rule as tile 4, mirrored: turning speaking on first turns the listening
		        // tile off, and changeAudio(2) stops listening before it starts speaking.
		        if (isSpeaking) {
		            isSpeaking = false;
		            mDragAdapter.updateItemBackground(5,
		                    R.drawable.camera_operate_talkback_off);
		            changeAudio(0);

		        } else {

		            isListening = false;
		            mDragAdapter.updateItemBackground(4,
		                    R.drawable.camera_operate_monitor_off);
		            isSpeaking = true;
		            mDragAdapter.updateItemBackground(5,
		                    R.drawable.camera_operate_talkback_on);
		            changeAudio(2);
		        }

		        break;

		    case 6:

		        // The five labels are listed in row order 0 to 4, and the checked row is huazhi_.
		        // Picking row n calls setImageQuality(n), which reconnects and sends n as the
		        // stream setting, then stores n so that onStop can save it.
		        new AlertDialog.Builder(this)
		                .setTitle(picture_set)
		                .setIcon(android.R.drawable.ic_dialog_info)
		                .setSingleChoiceItems(
		                        new String[] { picture_max, picture_gao,
		                                picture_zhong, picture_di, picture_chai },
		                        huazhi_, new DialogInterface.OnClickListener() {

		                            public void onClick(
		                                    DialogInterface dialog, int which) {

		                                switch (which) {

		                                case 0:
		                                    setImageQuality(0);
		                                    huazhi_=which;
		                                    break;
		                                case 1:
		                                    setImageQuality(1);
		                                    huazhi_=which;
		                                    break;
		                                case 2:
		                                    setImageQuality(2);
		                                    huazhi_=which;
		                                    break;
		                                case 3:
		                                    setImageQuality(3);
		                                    huazhi_=which;
		                                    break;
		                                case 4:
		                                    setImageQuality(4);
		                                    huazhi_=which;
		                                    break;

		                                default:

		                                }
		                                dialog.dismiss();
		                            }

		                        }).setNegativeButton(quxiao, null).show();

		        break;
		    case 7:

		        // type records whether the shared preset popup sets a point (1) or goes to one
		        // (2); the popup buttons then call setPointOrGotoPoint with that type.
		        Toast.makeText(LiveViewActivity.this, "Setpoint", Toast.LENGTH_SHORT)
		                .show();
		        type = 1;
		        showPopupWindowPoint();

		        break;

		    case 8:
		        Toast.makeText(LiveViewActivity.this, "gopoint", Toast.LENGTH_SHORT)
		                .show();
		        type = 2;
		        showPopupWindowPoint();
		        break;

		    case 9:
		        
		        // Sends a PTZ command with first byte 24 now and a second command with bytes 0 and
		        // 8 one second later. The Handler is created on this thread, so the delayed send
		        // runs on its looper, even if the activity has been left by then.
		        app.selectedCamera
		                .sendIOCtrl(
		                        Camera.DEFAULT_AV_CHANNEL,
		                        AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
		                        AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
		                                (byte) 24,
		                                (byte) 0, (byte) 0, (byte) 0,
		                                (byte) 0, (byte) 0));

		        // stop the lens after one second
		        new Handler().postDelayed(new Runnable() {
		            public void run() {
		                
		                app.selectedCamera
		                        .sendIOCtrl(
		                                Camera.DEFAULT_AV_CHANNEL,
		                                AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
		                                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
		                                        (byte) 0,
		                                        (byte) 8, (byte) 0, (byte) 0,
		                                        (byte) 0, (byte) 0));
		            }

		        }, 1000);

		        break;

		    case 10:
		        
		        // Same pattern as tile 9 with first byte 23: one command now, and the follow-up
		        // with bytes 0 and 8 after 1000 ms.
		        app.selectedCamera
		                .sendIOCtrl(
		                        Camera.DEFAULT_AV_CHANNEL,
		                        AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
		                        AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
		                                (byte) 23,
		                                (byte) 0, (byte) 0, (byte) 0,
		                                (byte) 0, (byte) 0));

		        new Handler().postDelayed(new Runnable() {
		            public void run() {

		                app.selectedCamera
		                        .sendIOCtrl(
		                                Camera.DEFAULT_AV_CHANNEL,
		                                AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
		                                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
		                                        (byte) 0,
		                                        (byte) 8, (byte) 0, (byte) 0,
		                                        (byte) 0, (byte) 0));
		            }

		        }, 1000);
		        break;

		    case 11:

		        // Opens the camera settings screen; onPause then stops audio and video until this
		        // activity resumes.
		        Intent intent = new Intent(LiveViewActivity.this,
		                com.belnevel.camera.setting.CameraSetting.class);
		        startActivity(intent);

		        break;
		    default:

		    }

		}
	}

	/**
	 * Rebuilds the landscape screen with the same window flags as portrait. Image settings are
	 * asked for again here so that the contrast and brightness sliders of the bar have ranges, and
	 * the new layout's monitor replaces the old one, with isBaby820 set true.
	 */
	private void setupViewInLandscapeLayout() {

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		

		setContentView(R.layout.live_view_landscape);

		// get image settings request
		app.selectedCamera
				.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						61475,
						AVIOCTRLDEFs.SMsgAVIoctrlImageGetReq.parseContent());

		initLandscapeView();
		if (monitor != null) {
			monitor.detachCamera();
		}
		monitor = null;
		monitor = (Monitor) findViewById(R.id.monitor);
		monitor.setMaxZoom(3.f);
		monitor.attachCamera(app.selectedCamera, Camera.DEFAULT_AV_CHANNEL);
		monitor.isBaby820=true;
	
			

	}

	/**
	 * Applies stream setting values (0 to 4 from the quality dialog) by reconnecting in full:
	 * disconnect, connect, start the channel, ask for device info, supported streams and audio
	 * format, start video, and send the stream-control request last. Every call here uses
	 * app.selectedCamera without a null check.
	 */
	private void setImageQuality(int values) {

		app.selectedCamera.disconnect();

		app.selectedCamera.connect(app.selectedCamera.mDevUID);
		app.selectedCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin",
				app.selectedCamera.getPassword());

		// Get Device Info
		app.selectedCamera
				.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		// Get Support Stream
		app.selectedCamera
				.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SUPPORT_STREAM_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
								.parseContent());
		// Get Audio Output Format
		app.selectedCamera
				.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						810,
						AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
								.parseContent());
		app.selectedCamera.startShow(Camera.DEFAULT_AV_CHANNEL,true);
		// Set stream quality
		app.selectedCamera
				.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(
								Camera.DEFAULT_AV_CHANNEL, (byte) values));

	}

	/**
	 * Sends the set-video-mode request for the default channel; the answer, type 881, updates mode
	 * only when byte 4 is 0.
	 */
	private void setVideoMode(byte mode) {
		// set video mode request
		app.selectedCamera
				.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						880,
						AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(
								Camera.DEFAULT_AV_CHANNEL, mode));

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Binds the monitor of the current layout to the camera again; other request codes only
		// reach super.
		if (requestCode == REQUEST_CODE_ALBUM) {
			monitor = (Monitor) findViewById(R.id.monitor);
			monitor.setMaxZoom(3.f);
			monitor.attachCamera(app.selectedCamera, Camera.DEFAULT_AV_CHANNEL);

		}

	}

	
		

	/**
	 * Builds the layout that fits the new orientation. Only landscape takes the landscape branch;
	 * every other value, including an undefined orientation, gets portrait.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setupViewInLandscapeLayout();
		} else {
			setupViewInPortraitLayout();

		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any recording on the default channel is stopped whenever the activity stops; isShoot and
		// the tile images keep their current state.
		app.selectedCamera.stopRecord(Camera.DEFAULT_AV_CHANNEL);
		// Clearing this flag ends the info-panel polling loop after its current two-second sleep.
		isVedioVBPS=false;
		editor.putInt("huazhi", huazhi_);
		editor.putInt("yeshi", yeshi_);
		editor.commit();
	

	}


	/**
	 * One listener serves the info and operate tabs, the four nudge labels and every landscape
	 * button, and dispatches on the view id.
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.text_up:
			
				// moveLittle gets 1, 2, 3 and 6 for up, down, left and right, as the calls below
				// show.
				moveLittle(app,1);
				
			    break;
			case R.id.text_down:
				moveLittle(app,2);
				break;
				
			case R.id.text_left:
			
				moveLittle(app,3);
				
				
				break;
			case R.id.text_right:
				moveLittle(app,6);
				
				break;
				
			case R.id.cameraInfo:
				// Selecting the info tab sets the flag that both starts the new polling loop below
				// and makes executeAction ignore grid taps until the operate tab is chosen.
				isVedioVBPS = true;
				cameraOperate.setBackgroundResource(R.drawable.camera_select_off_btn);
				cameraInfo.setBackgroundResource(R.drawable.camera_select_on_btn);
				cameraInfo_Layout.setVisibility(View.VISIBLE);
				cameraOperate_Layout.setVisibility(View.GONE);
				textInfo.setTextColor(Color.RED);
				textOperate.setTextColor(Color.WHITE);

				info_Name.setText(app.selectedCamera.getName().toString());
				if (app.selectedCamera != null) {
					info_State.setText(app.selectedCamera.exportStatus());
				}

				info_Time.setText(old_time);
				new Thread(new Runnable() {

					@Override
					public void run() {
						while (isVedioVBPS) {
							try {
								Thread.sleep(2000);
								handler.sendEmptyMessage(-3);

							} catch (InterruptedException e) {

								e.printStackTrace();
							}
						}
					}
				}).start();

				break;

			case R.id.cameraOperate:

				cameraOperate.setBackgroundResource(R.drawable.camera_select_on_btn);
				cameraInfo.setBackgroundResource(R.drawable.camera_select_off_btn);
				cameraInfo_Layout.setVisibility(View.GONE);
				cameraOperate_Layout.setVisibility(View.VISIBLE);
				textInfo.setTextColor(Color.WHITE);
				textOperate.setTextColor(Color.RED);
				// Clearing the flag stops the info loop after its sleep and lets grid taps run
				// again.
				isVedioVBPS = false;
				break;

			case R.id.camear_video_all_duibidu:

				// co_max stays 0 until an image-settings response arrives, so a camera that has
				// not answered, or that reports no contrast range, gets the toast.
				if (co_max <= 0) {
					Toast.makeText(LiveViewActivity.this, R.string.Unsupport,
							Toast.LENGTH_SHORT).show();
					break;
				}
				// A new popup is made on each tap around the shared seekbar_view, so every tap
				// shows it again and outside touches close it.
				PopupWindow pop = new PopupWindow(seekbar_view, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, false);
				pop.setBackgroundDrawable(new BitmapDrawable());
				pop.setOutsideTouchable(true);
				pop.setFocusable(true);
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAtLocation(seekbar_view, Gravity.CENTER, 0, 0);
				}

				SeekBar seekBar = (SeekBar) seekbar_view.findViewById(R.id.test_bar);

				// The slider runs from 0 to co_max - co_min, its thumb starts at curContrast - co_min,
				// and the sent contrast is co_min + progress, so co_min 2 with progress 3 sends 5.
				// Every other field is resent from the last reported image settings, so only
				// contrast changes.
				seekBar.setMax(co_max - co_min);

				seekBar.setProgress(curContrast - co_min);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar bar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar bar) {

					}

					@Override
					public void onProgressChanged(SeekBar bar, int progress,
							boolean fromUser) {

						// set image request
						app.selectedCamera
								.sendIOCtrl(
										Camera.DEFAULT_AV_CHANNEL,
										61477,
										AVIOCTRLDEFs.SMsgAVIoctrlImageSetReq.parseContent(
												(byte) curPtzSpeed,
												(byte) curBright,
												(byte) (co_min + progress),
												(byte) curHue,
												(byte) curSaturation));

					}
				});

				break;

			case R.id.camear_video_all_liangdu:

				if (br_max <= 0) {
					Toast.makeText(LiveViewActivity.this, R.string.unsupport,
							Toast.LENGTH_SHORT).show();
					break;
				}

				// Brightness works like contrast with its own popup view: for example br_min 1,
				// br_max 10 and curBright 4 give a slider of 0 to 9 starting at 3, and moving it
				// to 6 sends brightness 7 with the other fields unchanged.
				PopupWindow popBright = new PopupWindow(seekbar_to_view, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, false);
				popBright.setBackgroundDrawable(new BitmapDrawable());
				popBright.setOutsideTouchable(true);
				popBright.setFocusable(true);
				if (popBright.isShowing()) {
					popBright.dismiss();
				} else {
					popBright.showAtLocation(seekbar_view, Gravity.CENTER, 0, 0);
				}

				SeekBar seekBar2 = (SeekBar) seekbar_to_view.findViewById(R.id.test_bar);

				seekBar2.setMax(br_max - br_min);

				seekBar2.setProgress(curBright - br_min);
				seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar bar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar bar) {

					}

					@Override
					public void onProgressChanged(SeekBar bar, int progress,
							boolean fromUser) {

						// set image request
						app.selectedCamera
								.sendIOCtrl(
										Camera.DEFAULT_AV_CHANNEL,
										61477,
										AVIOCTRLDEFs.SMsgAVIoctrlImageSetReq.parseContent(
												(byte) curPtzSpeed,
												(byte) (br_min + progress),
												(byte) curContrast,
												(byte) curHue,
												(byte) curSaturation));

					}
				});

				break;

			case R.id.camear_video_all_up:
				
				// Each tap passes the current flag to backUpDown and then flips it, so taps
				// alternate between the true and the false call.
				if (isVideoUP) {
					
					backUpDown(isVideoUP,app);
					isVideoUP = false;

				} else {
				
				
					backUpDown(isVideoUP,app);
					isVideoUP = true;

				}

				break;

			case R.id.camear_video_all_left:

				
				// Same alternation as the up button, using backLeftRight and isVideoleft.
				if (isVideoleft) {
					
					backLeftRight(isVideoleft,app);
					isVideoleft = false;

				} else {
				
					backLeftRight(isVideoleft,app);
					isVideoleft = true;
				}

				break;

			case R.id.camear_video_all_photo:

				photograph(app,LiveViewActivity.this);
				if (iupdate != null) {
					iupdate.updateView();
				}
				break;

			case R.id.camear_video_all_video:
				
				// Unlike grid tile 3, this button calls recordvideo without a permission,
				// canRecordVideo or model check; isShoot is shared with the grid, so both controls
				// toggle the same state.
				recordvideo(app,LiveViewActivity.this);
				if (isShoot) {
					isShoot = false;
					if (operate_shooting != null) {
						operate_shooting
								.setBackgroundResource(R.drawable.camera_operate_shooting_on_btn);
					}
					if (video_all_video != null) {
						video_all_video
								.setBackgroundResource(R.drawable.video_all_vedio_n_btn);
					}
				} else {
					isShoot = true;
					if (operate_shooting != null) {
						operate_shooting
								.setBackgroundResource(R.drawable.camera_operate_shooting_btn);
					}
					if (video_all_video != null) {
						video_all_video
								.setBackgroundResource(R.drawable.video_all_vedio_btn);
					}

				}
				break;

			case R.id.camear_video_all_zoomin:

				// The same timed pair as grid tile 9: first byte 24 now, then bytes 0 and 8 after
				// one second.
				app.selectedCamera
						.sendIOCtrl(
								Camera.DEFAULT_AV_CHANNEL,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
								AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
										(byte) 24,
										(byte) 0, (byte) 0, (byte) 0,
										(byte) 0, (byte) 0));

				// stop the lens after one second
				new Handler().postDelayed(new Runnable() {
					public void run() {
						
						app.selectedCamera
								.sendIOCtrl(
										Camera.DEFAULT_AV_CHANNEL,
										AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
										AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
												(byte) 0,
												(byte) 8, (byte) 0, (byte) 0,
												(byte) 0, (byte) 0));
					}

				}, 1000);

				break;

			case R.id.camear_video_all_zoomout:
				
				// The same timed pair as grid tile 10, starting with first byte 23.
				app.selectedCamera
						.sendIOCtrl(
								Camera.DEFAULT_AV_CHANNEL,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
								AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
										(byte) 23,
										(byte) 0, (byte) 0, (byte) 0,
										(byte) 0, (byte) 0));
				new Handler().postDelayed(new Runnable() {
					public void run() {
						
						app.selectedCamera
								.sendIOCtrl(
										Camera.DEFAULT_AV_CHANNEL,
										AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
										AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
												(byte) 0,
												(byte) 8, (byte) 0, (byte) 0,
												(byte) 0, (byte) 0));
					}

				}, 1000);

				break;

			// Hides the landscape button bar. Handler message 9 shows it again, but only while
			// isLandscape is true.
			case R.id.camear_video_all_qie:
				lan_button.setVisibility(View.GONE);
				if (isShowButton) {
					isShowButton = false;
				}

				break;

			}

		}
	};
	

	/**
	 * Leaves the live view. It saves the current frame as the device snapshot both in the database
	 * and on the camera object, resets the stored channel to 0, records the audio mode for the
	 * next visit, detaches the monitor, removes this listener, stops audio and video and finishes.
	 */
	private void quit() {

		byte[] snapshot = Utils.getByteArrayFromBitmap(app.selectedCamera
				.Snapshot(Camera.DEFAULT_AV_CHANNEL));
		DatabaseManager manager = new DatabaseManager(this);

		manager.updateDeviceChannelByUID(app.selectedCamera.mDevUID, 0);
		// Snapshot may give no bitmap; then the byte array is null and the stored snapshot is left
		// as it was.
		if (snapshot != null) {
			app.selectedCamera.snapshot = Utils
					.getBitmapFromByteArray(snapshot);
			manager.updateDeviceSnapshotByUID(app.selectedCamera.mDevUID,
					snapshot);
		}

		if (monitor != null) {
			monitor.detachCamera();
		}

		if (app.selectedCamera != null) {
			// Listening wins if both flags were set: 1 listening, 2 speaking, 0 neither.
			// changeAudio keeps at most one of them true.
			if (mIsListening == true)
				app.selectedCamera.LastAudioMode = 1;
			else if (mIsSpeaking == true)
				app.selectedCamera.LastAudioMode = 2;
			else
				app.selectedCamera.LastAudioMode = 0;
			app.selectedCamera.unregisterIOTCListener(this);

			// stop Speaking
			app.selectedCamera.stopSpeaking(Camera.DEFAULT_AV_CHANNEL);
			// stop Listening
			app.selectedCamera.stopListening(Camera.DEFAULT_AV_CHANNEL);
			// stop Show
			app.selectedCamera.stopShow(Camera.DEFAULT_AV_CHANNEL);
		}
		finish();

	}


	/**
	 * position selects the audio state: 1 listen, 2 speak, 0 mute; any other value changes
	 * nothing. The opposite direction is stopped before one starts, and the m-flags are updated
	 * for onResume and quit.
	 */
	private void changeAudio(int position) {
		if (app.selectedCamera == null) {
			return;
		}

		if (position == 1) {
			// stop Speaking
			app.selectedCamera.stopSpeaking(Camera.DEFAULT_AV_CHANNEL);
			// start Listening
			app.selectedCamera.startListening(Camera.DEFAULT_AV_CHANNEL);
			mIsListening = true;
			mIsSpeaking = false;
			String msg = getText(R.string.txtListening).toString();
			Toast.makeText(LiveViewActivity.this, msg, Toast.LENGTH_SHORT).show();

		} else if (position == 2) {
			// stop Listening
			app.selectedCamera.stopListening(Camera.DEFAULT_AV_CHANNEL);
			// start Speaking
			app.selectedCamera.startSpeaking(Camera.DEFAULT_AV_CHANNEL);
			mIsListening = false;
			mIsSpeaking = true;
			String msg = getText(R.string.txtSpeaking).toString();
			Toast.makeText(LiveViewActivity.this, msg, Toast.LENGTH_SHORT).show();

		} else if (position == 0) {
			// stop Listening
			app.selectedCamera.stopListening(Camera.DEFAULT_AV_CHANNEL);
			// stop Speaking
			app.selectedCamera.stopSpeaking(Camera.DEFAULT_AV_CHANNEL);
			mIsSpeaking = false;
			mIsListening = false;
			String msg = getText(R.string.txtMute).toString();
			Toast.makeText(LiveViewActivity.this, msg, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// quit() already calls finish(); returning super.onKeyDown still runs the default back
			// handling for the event.
			quit();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a new preset popup on each call. Measuring with 0 (unspecified) gives the layout its
	 * natural height; the width is the full screen width, and the popup sits at the bottom of the
	 * portrait root, so it uses the portrait layout's view.
	 */
	private void showPopupWindowPoint() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		View view1 = LayoutInflater.from(this)
				.inflate(R.layout.point, null);
		view1.measure(0, 0);
		onePointBtn = (Button) view1.findViewById(R.id.one);
		twoPointBtn = (Button) view1.findViewById(R.id.two);
		threePointBtn = (Button) view1.findViewById(R.id.three);
		fourPointBtn = (Button) view1.findViewById(R.id.four);
		fivePointBtn = (Button) view1.findViewById(R.id.five);
		sixPointBtn = (Button) view1.findViewById(R.id.six);
		sevenPointBtn = (Button) view1.findViewById(R.id.seven);
		eightPointBtn = (Button) view1.findViewById(R.id.eight);

		popupWindow = new PopupWindow(view1, dm.widthPixels,
				view1.getMeasuredHeight());
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view1);
		popupWindow.showAtLocation((View) findViewById(R.id.live_view_portrait_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		// All eight buttons share listenerPointBtn, which tells them apart by id and closes
		// popupWindow after sending.
		onePointBtn.setOnClickListener(listenerPointBtn);
		twoPointBtn.setOnClickListener(listenerPointBtn);
		threePointBtn.setOnClickListener(listenerPointBtn);
		fourPointBtn.setOnClickListener(listenerPointBtn);
		fivePointBtn.setOnClickListener(listenerPointBtn);
		sixPointBtn.setOnClickListener(listenerPointBtn);
		sevenPointBtn.setOnClickListener(listenerPointBtn);
		eightPointBtn.setOnClickListener(listenerPointBtn);

	}

	/**
	 * Sends one PTZ command for preset value (1 to 8 from the popup) in the third byte: first byte
	 * 10 when type is 1, first byte 12 when type is 2. For example, tapping button 3 after tile 8
	 * sends bytes 12, 8, 3, 0, 0, 0.
	 */
	private void setPointOrGotoPoint(int value) {

		if (type == 1) {
			// set preset point
			app.selectedCamera
					.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
									(byte) 10,
									(byte) 8, (byte) value, (byte) 0,
									(byte) 0, (byte) 0));
		} else if (type == 2) {
			// go to preset point
			app.selectedCamera
					.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
									(byte) 12,
									(byte) 8, (byte) value, (byte) 0,
									(byte) 0, (byte) 0));
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNum, int frameCount,
			int incompleteFrameCount) {
		// Only the bitrate is kept; frame rate, viewer count and frame counts are ignored.
		mVideoBPS = bitRate;
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Results from other cameras are dropped. The cast means the selected camera must be a
		// MyCamera, and the UUID put in the bundle is not read by the handler.
		if(camera == app.selectedCamera){
			Bundle bundle = new Bundle();
			bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		// Only responses from the selected camera are handled, and each branch checks the length
		// it reads before indexing the data.
		if(camera == app.selectedCamera){
		
			switch (avIOCtrlMsgType) {
			
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
			{
				// A response shorter than 48 bytes is skipped as a whole, so the model, SD sizes
				// and version all keep their earlier values.
				if (data == null || data.length < 48) {
					break;
				}
				allSize = Packet.byteArrayToInt_Little(data, 40);
				nowSize = Packet.byteArrayToInt_Little(data, 44);
				// Sent even before the info views exist: the handler runs after they are bound.
				if (allSize <= 0) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(-1);
				}
				byte[] temp = new byte[16];
				System.arraycopy(data, 0, temp, 0, 16);
				try {
					model=new String(temp, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// The three bytes are joined as signed decimal numbers from offset 35 down to 33
				// with no separator; for example data[33]=1, data[34]=2 and data[35]=3 give
				// deviceModel "321".
				byte version3 = data[33];
				byte version2 = data[34];
				byte version1 = data[35];
				
				deviceModel = "" + version1 + version2 + version3;
				
				break;
			}

			case 881:// set video mode response
				// Byte 4 must exist; 0 there marks a set that succeeded, and only then does mode
				// take tempMode.
				if (data != null && data.length > 4 && data[4] == 0) {
					mode = tempMode;

				}

				break;

			case 883:// get video mode response
				if (data != null && data.length > 4) {
					mode = data[4];
				}
				break;

			case 61476:
			case 61478:// image settings responses

				// At least 20 bytes are needed, since the last current value is read at offset 19.
				// Current values sit at offsets 3, 7, 11, 15 and 19, the brightness range at 4 and
				// 5, and the contrast range at 8 and 9, all read as signed bytes.
				if (data == null || data.length < 20) {
					break;
				}
				curPtzSpeed = data[3];
				curBright = data[7];
				curContrast = data[11];
				curHue = data[15];
				curSaturation = data[19];
				br_max=data[5];
				br_min=data[4];
				co_max=data[9];
				co_min=data[8];
				
				
				break;

			case 61508:// zoom response
				
				if (data == null || data.length < 1) {
					break;
				}
				// Any first byte other than 1 shows the toast on the UI thread through
				// runOnUiThread, because this callback does not use the handler for it.
				if (data[0] != 1) {
					this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(LiveViewActivity.this,
									" no support zoom", Toast.LENGTH_LONG).show();
						}
					});
				} else {
					// When exactly one of the request flags is set, that flag is cleared and one
					// command goes out: first byte 23 for the zoom-in flag and 24 for the zoom-out
					// flag. If both flags or neither are set, nothing is sent.
					if (isStartZoomInReq && !isStartZoomOutReq) {
						isStartZoomInReq = false;
						
						app.selectedCamera
								.sendIOCtrl(
										Camera.DEFAULT_AV_CHANNEL,
										AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
										AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
												(byte) 23,
												(byte) 0, (byte) 0, (byte) 0,
												(byte) 0, (byte) 0));

					}
					if (!isStartZoomInReq && isStartZoomOutReq) {
						isStartZoomOutReq = false;
						
						app.selectedCamera
								.sendIOCtrl(
										Camera.DEFAULT_AV_CHANNEL,
										AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
										AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
												(byte) 24,
												(byte) 0, (byte) 0, (byte) 0,
												(byte) 0, (byte) 0));
					}

				}
	
				break;

			default:
			}
		}
	}

}
