/*
 * Runs a camera's motion-alarm settings screen: a sensitivity level index and four alarm-action
 * checkboxes, plus two flags that have no checkbox. On resume it sends two query requests on the
 * default channel. Replies come in through receiveIOCtrlData, are wrapped into Messages, and are
 * applied by handler, which sets index_linming, the checkboxes and the boolean flags. The checkbox
 * listener keeps the flags in step with user clicks. saveSet(View) packs index_linming and all six
 * flags into one 61463 request, sent when a level is picked, from the back button and on back
 * navigation. The listener registered in onCreate is removed in onDestroy.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.AirsightX10.CamApplication;
import com.tutk.AirsightX10.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class SenseSetActivity extends Activity implements
		IRegisterIOTCListener {

	private TextView lingmin_text;
	private CheckBox shuchu, sendEmail, sendFTP, sdVedio;

	/**
	 * Selected sensitivity index into linming_datas. It starts at 0, is changed by the dialog or a
	 * 807 message, and is sent as the level byte by saveSet(View).
	 */
	private int index_linming;
	private String[] linming_datas;

	private boolean isShuchu;
	private boolean isSendEmail;
	private boolean isSendFTP;
	private boolean isSdVedio;
	/**
	 * isShed and isTime have no checkbox. They are only set from bytes 5 and 6 of a 61462 message,
	 * and saveSet(View) sends them back as they are.
	 */
	private boolean isShed;
	private boolean isTime;

	private TextView title_text;
	private ImageButton left_Bt;
	private CamApplication app;

	/**
	 * Shared by the four checkboxes; it only mirrors the checked state into the flags, and nothing
	 * is sent until saveSet(View). The setChecked calls in handler also pass through here.
	 */
	CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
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
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sense_set_layout);
		app = (CamApplication) getApplication();
		linming_datas = getResources().getStringArray(R.array.lingmingdus);

		// Registered before init and before onResume's requests, so their replies can reach this
		// activity; app.selectedCamera is dereferenced without a null check.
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
		// Asks the camera on every resume, so the screen refreshes after returning to it; both
		// requests carry the same payload built for the default channel.
		app.selectedCamera.sendIOCtrl(
				Camera.DEFAULT_AV_CHANNEL,
				806,
				AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(Camera.DEFAULT_AV_CHANNEL));
		app.selectedCamera.sendIOCtrl(
				Camera.DEFAULT_AV_CHANNEL,
				61461,
				AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(Camera.DEFAULT_AV_CHANNEL));
	}

	/**
	 * Maps a flag to the 1 or 0 byte passed to the set request.
	 */
	private byte getValue(boolean isValue) {
		if (isValue) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * The first byte is 1 for any non-zero level and 0 for index 0: index 3 sends (1, 3, ...),
	 * while index 0 sends (0, 0, ...). The flag bytes are listed as email, FTP, shuchu, isShed,
	 * isTime, sdVedio, the same order as bytes 2 to 7 are read in the 61462 handling. The View
	 * argument is not used and callers pass null.
	 */
	public void saveSet(View v) {
		if (index_linming != 0) {
			app.selectedCamera
					.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							61463,
							AVIOCTRLDEFs.SMsgAVIoctrlMotionSetReq
									.parseContent((byte) 1,
											(byte) index_linming,
											getValue(isSendEmail),
											getValue(isSendFTP),
											getValue(isShuchu), getValue(isShed),
											getValue(isTime),
											getValue(isSdVedio)));
		} else {
			app.selectedCamera
					.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							61463,
							AVIOCTRLDEFs.SMsgAVIoctrlMotionSetReq
									.parseContent((byte) 0,
											(byte) index_linming,
											getValue(isSendEmail),
											getValue(isSendFTP),
											getValue(isShuchu), getValue(isShed),
											getValue(isTime),
											getValue(isSdVedio)));
		}
	}

	/**
	 * Turns the index into a percentage in steps of 25 (index 2 gives 50) and sends it as a 804
	 * request; an index outside 0 to 4 leaves md at 0.
	 */
	public void saveSet() {
		if (app.selectedCamera != null) {
			int md = 0;
			if (index_linming == 0) {
				md = 0;
			} else if (index_linming == 1) {
				md = 25;
			} else if (index_linming == 2) {
				md = 50;
			} else if (index_linming == 3) {
				md = 75;
			} else if (index_linming == 4) {
				md = 100;
			}
			app.selectedCamera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					804,
					AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(
							Camera.DEFAULT_AV_CHANNEL, md, 1, 1));
		}
	}

	public void setSen(View view) {

		new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(R.string.text_warn_lingmin))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(linming_datas, index_linming,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// The index is stored before the save, so saveSet(null) below
								// sends the newly picked level right away.
								index_linming = which;
								switch (which) {
								case 0:
									lingmin_text.setText(linming_datas[0]);
									break;
								case 1:
									lingmin_text.setText(linming_datas[1]);
									break;
								case 2:
									lingmin_text.setText(linming_datas[2]);
									break;
								case 3:
									lingmin_text.setText(linming_datas[3]);
									break;
								case 4:
									lingmin_text.setText(linming_datas[4]);
									break;
								}
								dialog.dismiss();
								saveSet(null);
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.text_quxiao), null)
				.show();

	}

	/**
	 * Looks up views from sense_set_layout and attaches listeners, so it must run after
	 * setContentView.
	 */
	private void init() {
		title_text = (TextView) findViewById(R.id.title);
		title_text.setVisibility(View.VISIBLE);
		title_text.setText(getResources().getString(
				R.string.text_setting_yidong));

		lingmin_text = (TextView) findViewById(R.id.warn_linming_text);

		left_Bt = (ImageButton) findViewById(R.id.left_bt);
		left_Bt.setVisibility(View.VISIBLE);
		left_Bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saves before leaving; onBackPressed then runs its own saveSet(null) as well.
				saveSet(null);
				onBackPressed();
			}
		});

		shuchu = (CheckBox) findViewById(R.id.warn_shuchu_btn);
		sendEmail = (CheckBox) findViewById(R.id.warn_sendEmail_btn);
		sdVedio = (CheckBox) findViewById(R.id.warn_sdVedio_btn);
		sendFTP = (CheckBox) findViewById(R.id.warn_sendFTP_btn);
		shuchu.setOnCheckedChangeListener(occl);
		sendEmail.setOnCheckedChangeListener(occl);
		sdVedio.setOnCheckedChangeListener(occl);
		sendFTP.setOnCheckedChangeListener(occl);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		saveSet(null);
	}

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

	/**
	 * Only messages from the currently selected camera are forwarded. The payload is passed to
	 * handler, which was created on the thread that built the activity, so views are only touched
	 * there.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		if (app.selectedCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
			// A payload of at least 4 bytes whose little-endian int at offset 0 is 0 shows the
			// success toast; any other value shows the failure toast.
			case 805:

				if (data == null || data.length < 4) {
					break;
				}
				int result = Packet.byteArrayToInt_Little(data);
				if (result == 0) {
					Toast.makeText(SenseSetActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(SenseSetActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
				}

				break;
			case 807: { // motion detection sensitivity

				if (data == null || data.length < 8) {
					break;
				}
				// The level is the little-endian int at offset 4. For example, 75 gives index 3.
				// Values other than 0, 25, 50, 75 and 100 leave index_linming unchanged, so the
				// label shows the previous choice again.
				int md = Packet.byteArrayToInt_Little(data, 4);
				if (md == 0) {
					index_linming = 0;
				} else if (md == 25) {
					index_linming = 1;
				} else if (md == 50) {
					index_linming = 2;
				} else if (md == 75) {
					index_linming = 3;
				} else if (md == 100) {
					index_linming = 4;
				}
				lingmin_text.setText(linming_datas[index_linming]);
			}
				break;
			case 61462:// alarm action flags
				if (data == null || data.length < 8) {
					break;
				}
				// Each flag byte is matched against exactly 0x01 or 0x00, and any other value
				// leaves that checkbox and flag as they were. The offsets are 2 email, 3 FTP, 4
				// shuchu, 5 isShed, 6 isTime and 7 sdVedio.
				for (int i = 0; i < data.length; i++) {
					if (data[4] == (byte) 0x01) {
						shuchu.setChecked(true);
						isShuchu = true;
					} else if (data[4] == (byte) 0x00) {
						shuchu.setChecked(false);
						isShuchu = false;
					}
					if (data[2] == (byte) 0x01) {
						sendEmail.setChecked(true);
						isSendEmail = true;
					} else if (data[2] == (byte) 0x00) {
						sendEmail.setChecked(false);
						isSendEmail = false;
					}
					if (data[7] == (byte) 0x01) {
						sdVedio.setChecked(true);
						isSdVedio = true;
					} else if (data[7] == (byte) 0x00) {
						sdVedio.setChecked(false);
						isSdVedio = false;
					}
					if (data[3] == (byte) 0x01) {
						sendFTP.setChecked(true);
						isSendFTP = true;
					} else if (data[3] == (byte) 0x00) {
						sendFTP.setChecked(false);
						isSendFTP = false;
					}
					if (data[5] == (byte) 0x01) {
						isShed = true;
					} else if (data[5] == (byte) 0x00) {
						isShed = false;
					}
					if (data[6] == (byte) 0x01) {
						isTime = true;
					} else if (data[6] == (byte) 0x00) {
						isTime = false;
					}
				}
				break;

			}
			super.handleMessage(msg);
		};
	};
};
