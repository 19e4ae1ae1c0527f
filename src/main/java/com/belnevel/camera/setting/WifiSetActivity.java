/*
 * Shows the Wi-Fi access points that the selected camera reports, and lets the user send the
 * camera new Wi-Fi credentials. On start, the activity registers as the camera's listener, sends a
 * list request and schedules a 10 s timeout. Responses reach receiveIOCtrlData, which parses them
 * into SWifiAp records and hands them to the UI thread, where handler messages 1 and 2 refresh
 * WifiAdapter. Tapping a row opens a popup with the network's details and a password field. OK
 * sends a set-Wi-Fi request and shows a 60 s countdown, and the camera's confirmation schedules a
 * fresh list request.
 */
package com.belnevel.camera.setting;

import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tutk.AirsightX10.CamApplication;
import com.tutk.AirsightX10.R;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class WifiSetActivity extends Activity implements IRegisterIOTCListener {
	private ListView wifi_List;
	private CamApplication app;
	private ImageButton left_Bt;
	private ImageButton right_bt;
	private TextView title_text;
	private TextView searching_wifi;
	private LayoutInflater layoutInflater;
	private PopupWindow pop;
	private TextView wifiSSID;
	private EditText wifiPwd;
	private TextView xinghao;
	private TextView anquan;
	private Button btn_ok;
	private Button btn_no;
	private CheckBox showPwd;
	private WifiAdapter wifiAdapter;
	/**
	 * Backing list for WifiAdapter, filled from parsed list responses. It is emptied before each
	 * manual or post-confirmation re-request, so results from one request are not mixed with the
	 * next.
	 */
	private List<SWifiAp> wifilist = new ArrayList<SWifiAp>();
	/**
	 * Gate for the refresh button. A tap clears it, so further taps do nothing until a result or
	 * the timeout arrives.
	 */
	boolean isflush = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_set_layout);
		
		searching_wifi = (TextView) findViewById(R.id.searching_wifi);
		app = (CamApplication) getApplication();
		layoutInflater = LayoutInflater.from(this);
		wifiAdapter = new WifiAdapter();
		init();
		// With no selected camera, nothing is requested and no timeout is scheduled, so the list
		// stays empty.
		if (app.selectedCamera != null) {
			app.selectedCamera.registerIOTCListener(this);
			app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, IOTYPE_USER_IPCAM_LISTWIFIAP_REQ,
					SMsgAVIoctrlListWifiApReq.parseContent());
			setTimeOver();
		}
	}
	/**
	 * Each call queues its own message 2, and earlier ones are not removed. A timeout from an
	 * older request can therefore fire during a newer search.
	 */
	private void setTimeOver() {
		handler.sendEmptyMessageDelayed(2, 10000);
	}
	/**
	 * Created on the main thread, so handleMessage and every post below run on the UI thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (searching_wifi != null) {
					searching_wifi.setVisibility(View.GONE);
				}
				wifiAdapter.notifyDataSetChanged();
				if(!isflush)
					isflush = true;
				break;
			case 2:
				// The timeout text appears only when no network has arrived. Either way,
				// refreshing is allowed again.
				if (searching_wifi != null && wifilist.size() == 0) {
					searching_wifi.setText(getResources().getString(R.string.search_timeout));
				}
				wifiAdapter.notifyDataSetChanged();
				isflush = true;
				break;
			default:
				break;
			}
		};
	};


	private void init() {

		title_text = (TextView) findViewById(R.id.title);
		title_text.setVisibility(View.VISIBLE);
		title_text.setText("WiFi");
		right_bt = (ImageButton) findViewById(R.id.right_bt);
		right_bt.setBackgroundResource(R.drawable.flush);
		right_bt.setVisibility(View.VISIBLE);
		right_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isflush becomes true again in message 1, sent when a list response with at least
				// one record arrives, or in message 2 when the search times out.
				if(isflush && app.selectedCamera != null){//防止频繁点击刷新
					isflush = false;
					wifilist.clear();
					wifiAdapter.notifyDataSetChanged();
					app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
							IOTYPE_USER_IPCAM_LISTWIFIAP_REQ,
							SMsgAVIoctrlListWifiApReq.parseContent());
					setTimeOver();
					searching_wifi.setText(getResources().getString(R.string.searching_wifi));
					searching_wifi.setVisibility(View.VISIBLE);
				}
				
			}
		});
		left_Bt = (ImageButton) findViewById(R.id.left_bt);
		left_Bt.setVisibility(View.VISIBLE);
		left_Bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		wifi_List = (ListView) findViewById(R.id.wifi_list);
		wifi_List.setAdapter(wifiAdapter);
		wifi_List.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showConnDialog(position);
			}
		});
	}
	public void popDismiss(View view) {
		pop.dismiss();
	}
	/**
	 * Builds a new popup for the tapped row. It fills in that network's name, signal percentage
	 * and encryption label, and wires the OK, cancel and show-password controls.
	 */
	private void showConnDialog(final int position) {
		View pwd_view = layoutInflater.inflate(R.layout.conn_wifi_layout,null);
		// Fixed 900 by 900 pixel popup. Making it focusable lets the password field receive
		// keyboard input.
		pop = new PopupWindow(pwd_view, 900, 900, false);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		if (pop.isShowing()) {  
		    pop.dismiss();  
		} else { 
			pop.showAtLocation(pwd_view, Gravity.CENTER, 0, 0);
		}  
		wifiPwd = (EditText) pwd_view.findViewById(R.id.wifi_pwd);
		xinghao = (TextView) pwd_view.findViewById(R.id.wifi_xinhao);
		anquan = (TextView) pwd_view.findViewById(R.id.wifi_anquan);
		wifiSSID = (TextView) pwd_view.findViewById(R.id.wifi_ssid);
		wifiSSID.setText(getString(wifilist.get(position).ssid));
		xinghao.setText(wifilist.get(position).signal + "%");
		// Maps encryption codes 0 to 6 to labels, e.g. 4 shows " WPA_AES". Any other code leaves
		// the label as laid out.
		switch (wifilist.get(position).enctype) {
		case 0:
			anquan.setText(" INVALID");
			break;
		case 1:
			anquan.setText(" NONE");
			break;
		case 2:
			anquan.setText(" WEP");
			break;
		case 3:
			anquan.setText(" WPA_TKIP");
			break;
		case 4:
			anquan.setText(" WPA_AES");
			break;
		case 5:
			anquan.setText(" WPA2_TKIP");
			break;
		case 6:
			anquan.setText(" WPA2_AES");
			break;
		default:
			break;
		}
		btn_ok = (Button) pwd_view.findViewById(R.id.btnOK);
		btn_no = (Button) pwd_view.findViewById(R.id.btnCancel);
		showPwd = (CheckBox) pwd_view.findViewById(R.id.wifi_isShowPwd);
		showPwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching between the visible-password and password variations unmasks or masks
				// the text already typed.
				if (isChecked) {
					wifiPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);  
				} else {
					wifiPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);  
				}
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				try {
					if (app.selectedCamera != null) {
						// The SSID bytes, mode and encryption type are read from wifilist at the
						// clicked position when OK is pressed. The password is trimmed and sent as
						// UTF-8 bytes.
						app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,IOTYPE_USER_IPCAM_SETWIFI_REQ,SMsgAVIoctrlSetWifiReq.parseContent(
								wifilist.get(position).ssid,
								wifiPwd.getText().toString().trim().getBytes("UTF-8"),
								wifilist.get(position).mode,
								wifilist.get(position).enctype));
					}
					// The countdown dialog is shown even when no camera is selected and no request
					// was sent.
					View view = View.inflate(WifiSetActivity.this, R.layout.setting_wifi_toast, null);
					final TextView tv_dialog = (TextView) view.findViewById(R.id.setting_wifi_toast);
					final Dialog dialog = new Builder(WifiSetActivity.this).setView(view).show();
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Counts down 60 s on a worker thread, or until the screen is gone. Each
							// label update is posted to the UI thread, and the dialog closes when the
							// count shows 1.
							for (int i = 60; i > 0 && !isDestroyed(); i--) {
								final int j = i;
								try {
									Thread.sleep(1000);
									tv_dialog.post(new Runnable() {
										
										@Override
										public void run() {
											tv_dialog.setText(j+"");
											// j runs from 60 down to 1, so the dialog closes on
											// the sixtieth tick, about 60 s after OK.
											if (j == 1) {
												dialog.dismiss();
											}
										}
									});
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						
					}).start();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		});
		btn_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops camera callbacks from reaching this activity once it is destroyed.
		if (app.selectedCamera != null) {
			app.selectedCamera.unregisterIOTCListener(this);
		}
	}
	class WifiAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return wifilist.size();
		}

		@Override
		public Object getItem(int position) {
			return wifilist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder myHolder;
			if (convertView == null) {
				myHolder = new MyHolder();
				convertView = layoutInflater.inflate(R.layout.wifi_list_item_layout, null);
				myHolder.wifiIcon = (ImageView) convertView.findViewById(R.id.wifiIcon);
				myHolder.wifiName = (TextView) convertView.findViewById(R.id.text_wifiName);
				myHolder.wifiMode = (TextView) convertView.findViewById(R.id.text_wifiMode);
				convertView.setTag(myHolder);
			} else {
				myHolder = (MyHolder) convertView.getTag();
			}
			myHolder.wifiName.setText(getString(wifilist.get(position).ssid));
			// Status 1 marks the row with the wifi_mode string; any other status clears that text.
			if(wifilist.get(position).status == 1){
				myHolder.wifiMode.setText(R.string.wifi_mode);
			}else{
				myHolder.wifiMode.setText("");
			}
			// Signal is a signed byte: 30 or below (including negative values) shows the low icon,
			// 31 to 79 the middle icon, and 80 to 100 the full icon. A value above 100 matches no
			// branch, so the image view keeps whatever it showed before.
			if (wifilist.get(position).signal <=30) {
				myHolder.wifiIcon.setImageResource(R.drawable.wifilow);
			}else if(30<wifilist.get(position).signal&&wifilist.get(position).signal<80){
				myHolder.wifiIcon.setImageResource(R.drawable.wifimid);
			}else if (wifilist.get(position).signal >=80&&wifilist.get(position).signal<=100) {
				myHolder.wifiIcon.setImageResource(R.drawable.wifimax);
			}
			return convertView;
		}
		class MyHolder{
			ImageView wifiIcon;
			TextView wifiName;
			TextView wifiMode;
		}
	}
	/**
	 * Frame, session and channel callbacks carry nothing this screen needs; only IO control data
	 * is handled.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		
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
		// Ignores callbacks from any camera other than the one currently selected.
		if(app.selectedCamera == camera){
			if(avIOCtrlMsgType == IOTYPE_USER_IPCAM_LISTWIFIAP_RESP){
				// The record count is a little-endian int in the first 4 bytes. A null or shorter
				// payload gives 0, so nothing is parsed.
				int cnt = (data != null && data.length >= 4) ? Packet.byteArrayToInt_Little(data, 0) : 0;
				int size = SWifiAp.getTotalSize();
				SWifiAp sWifi = null;
				final List<SWifiAp> received = new ArrayList<SWifiAp>();
				// Parsing needs a positive count and at least 40 bytes, which covers the 4-byte
				// count plus the 36 bytes read for one record.
				if(cnt > 0 && data.length >= 40){//数据长度不正确暂未处理
					byte[] ssid = null;
					byte mode ;
					byte enctype ;
					byte signal = 0;
					byte status;
					// Records start after the 4-byte count. Record i begins at 4 + i * size, and
					// its SSID is the first 32 bytes, followed by mode, enctype, signal and
					// status.
					int pos = 4;
					for (int i = 0; i < cnt; i++) {
						// Stops before reading past the payload; the long cast keeps i * size from
						// overflowing int for a large count. Example: cnt = 2 and length 40. For i
						// = 0, 0 + 4 + 36 = 40 is not over 40, so the record is parsed. For i = 1,
						// size + 40 exceeds 40, so the loop stops with one record.
						if ((long) i * size + pos + 36 > data.length) {
							break;
						}
						ssid = new byte[32];
						System.arraycopy(data, i * size + pos, ssid, 0, 32);
						mode = data[i * size + pos + 32];
						enctype = data[i * size + pos + 33];
						signal = data[i * size + pos + 34];
						status = data[i * size + pos + 35];
						sWifi = new SWifiAp(ssid, mode, enctype, signal, status);
						received.add(sWifi);
					}
					// The list is changed on the UI thread only, where the adapter reads it.
					handler.post(new Runnable() {
						@Override
						public void run() {
							wifilist.addAll(received);
						}
					});
					// Message 1 is queued 3 ms after the addAll post. The handler runs the post
					// first, so the adapter refresh sees the new records.
					handler.sendEmptyMessageDelayed(1, 3);
				}
		}else if(avIOCtrlMsgType == IOTYPE_USER_IPCAM_SETWIFI_RESP){
				// After the camera confirms the new Wi-Fi settings, the access point list is
				// emptied and requested again 30 s later.
				handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (app.selectedCamera != null) {
								wifilist.clear();
								wifiAdapter.notifyDataSetChanged();
								app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,IOTYPE_USER_IPCAM_LISTWIFIAP_REQ,SMsgAVIoctrlListWifiApReq.parseContent());
							}
						}
					}, 30000);
				}
		}
	}
	/**
	 * Decodes a fixed-size, zero-padded byte field as UTF-8 up to the first zero byte. Example:
	 * bytes 'a', 'b', 0, 'c' give "ab", and a field with no zero is decoded in full.
	 */
	private String getString(byte[] data){
		int len = 0;
		for (int i = 0; i < data.length; i++) {
			if(data[i] != 0){
				len++;
			}else{
				break;
			}
		}
		return new String(data, 0, len, Charset.forName("UTF-8"));
	}
}
