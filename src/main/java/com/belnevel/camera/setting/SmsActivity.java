/*
 * Runs a camera's SMTP mail settings form. init sends a 61509 request, and handler fills the text
 * fields and switches from a 61510 message by fixed byte offsets. The switch listener mirrors
 * checkbox states into boolean flags. touchMode converts the flags and field contents into one
 * 61511 request. testEmail sends a 61754 request, and handler opens a success or failure dialog on
 * a 61755 message. The listener is registered in onCreate and onResume and removed in onPause.
 */
package com.belnevel.camera.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.AirsightX10.CamApplication;
import com.tutk.AirsightX10.R;
import com.tutk.AirsightX10.util.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;

public class SmsActivity extends Activity implements IRegisterIOTCListener {

	private SharedPreferences.Editor editor;
	private EditText editPort;
	private EditText editServer;
	private ImageButton left_btn;
	private CheckBox right_btn;
	private CheckBox checkSwich;
	private CheckBox sslSwich;
	private EditText editAdd1;
	private EditText editAdd2;
	private EditText editAdd3;
	private EditText editSendPeople;
	private EditText editSendBox;
	private EditText editSmtpUser;
	private EditText editSmtpPwd;
	private String add1;
	private String add2;
	private String add3;
	private String sendPeople;
	private String sendBox;
	private String serverAdd;
	private String smtpUser;
	private String smtpPwd;
	/**
	 * Mirrors the sms_Check switch; touchMode turns it into enableAuth.
	 */
	private boolean isCheck;
	private boolean isSmsSSL;
	/**
	 * Mirrors the title-bar CheckBox right_bt, which acts as the SMTP enable switch; touchMode
	 * turns it into smtpEnable.
	 */
	private boolean isSmsSmtp;
	/**
	 * These ints hold the 0/1 values and the port sent by touchMode, and each call recomputes them
	 * from the flags and the port field.
	 */
	private int smtpEnable = 0;
	private int smtpPort = 0;
	private int sslEnable = 0;
	private int enableAuth = 0;
	private SharedPreferences spf;
	private CamApplication app;
	private TextView title_text;

	/**
	 * Shared by the three switches and only updates flags. setChecked(true) in handler also calls
	 * it, so isSmsSmtp follows a 61510 message even though handler never sets it directly.
	 */
	@SuppressLint("NewApi")
	CompoundButton.OnCheckedChangeListener ocl = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.sms_Check:
				isCheck = isChecked;
				break;

			case R.id.right_bt:
				if (isChecked) {
					isSmsSmtp = true;
				} else {
					isSmsSmtp = false;
				}
				break;

			case R.id.sms_SSL:
				isSmsSSL = isChecked;
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_layout);
		app = (CamApplication) getApplication();
		// Relies on app.selectedCamera being non-null; onResume registers the listener again.
		app.selectedCamera.registerIOTCListener(this);
		spf = Utils.getSharedPreferences(this);
		editor = spf.edit();
		init();
	}

	/**
	 * Sends the same SMTP get payload that init uses, but with type 61754. handler answers a 61755
	 * message with the test dialog.
	 */
	public void testEmail(View view) {
		app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
				61754,
				AVIOCTRLDEFs.SMsgAVIoctrlSMTPGetReq.parseContent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.selectedCamera.registerIOTCListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Registered again in onResume, so replies after a return are delivered here.
		app.selectedCamera.unregisterIOTCListener(this);
	}

	/**
	 * The flags become 0/1 ints and the port must parse. The fields are then trimmed and turned
	 * into bytes with String.getBytes(), which uses the default charset, whereas getDataByte
	 * decodes replies as UTF-8.
	 */
	public void touchMode(View view) {

		if (isSmsSmtp) {
			smtpEnable = 1;
		} else {
			smtpEnable = 0;
		}

		if (isSmsSSL) {
			sslEnable = 1;
		} else {
			sslEnable = 0;
		}
		if (isCheck) {
			enableAuth = 1;
		} else {
			enableAuth = 0;
		}
		// An empty or non-numeric port field is refused before any request is sent.
		try {
			smtpPort = Integer.parseInt(editPort.getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(this, "Please enter a valid port", Toast.LENGTH_SHORT).show();
			return;
		}
		add1 = editAdd1.getText().toString().trim();
		add2 = editAdd2.getText().toString().trim();
		add3 = editAdd3.getText().toString().trim();
		sendPeople = editSendPeople.getText().toString().trim();
		sendBox = editSendBox.getText().toString().trim();
		serverAdd = editServer.getText().toString().trim();
		smtpUser = editSmtpUser.getText().toString().trim();
		smtpPwd = editSmtpPwd.getText().toString().trim();


		// If no camera is selected nothing is sent, although the fields above have already been
		// updated.
		if (app.selectedCamera != null) {
			app.selectedCamera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					61511,
					AVIOCTRLDEFs.SMsgAVIoctrlSMTPSetReq.parseContent(Camera.DEFAULT_AV_CHANNEL,
							smtpEnable, sendPeople.getBytes(),
							sendBox.getBytes(), add1.getBytes(),
							add2.getBytes(), add3.getBytes(),
							serverAdd.getBytes(), smtpPort, enableAuth,
							smtpUser.getBytes(), smtpPwd.getBytes(), sslEnable));
		}

	}

	private void init() {
		left_btn = (ImageButton) findViewById(R.id.left_bt);
		right_btn = (CheckBox) findViewById(R.id.right_bt);

		title_text = (TextView) findViewById(R.id.title);

		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		right_btn.setOnCheckedChangeListener(ocl);
		sslSwich = (CheckBox) findViewById(R.id.sms_SSL);
		sslSwich.setOnCheckedChangeListener(ocl);
		checkSwich = (CheckBox) findViewById(R.id.sms_Check);
		checkSwich.setOnCheckedChangeListener(ocl);
		editPort = (EditText) findViewById(R.id.smsPort);
		editAdd1 = (EditText) findViewById(R.id.smsPeople_EditOne);
		editAdd2 = (EditText) findViewById(R.id.smsPeople_EditTwo);
		editAdd3 = (EditText) findViewById(R.id.smsPeople_EditThree);
		editSendPeople = (EditText) findViewById(R.id.edit_SendPeople);
		editSendBox = (EditText) findViewById(R.id.edit_SendBox);
		editSmtpUser = (EditText) findViewById(R.id.edit_SmtpUser);
		editSmtpPwd = (EditText) findViewById(R.id.edit_SmtpPassword);
		editServer = (EditText) findViewById(R.id.edit_server);

		// Requests the current settings once, at creation; handler fills the form when a 61510
		// message arrives.
		if (app.selectedCamera != null) {
			app.selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,61509,
					AVIOCTRLDEFs.SMsgAVIoctrlSMTPGetReq.parseContent());

		}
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
	 * Every message is forwarded whichever camera sent it; obtainMessage takes a Message from the
	 * handler's pool instead of allocating one.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			int newSmtpEnable = 0;
			int newSmtpPort = 0;
			int newSslEnable = 0;
			int newEnableAuth = 0;
			String newserverAdd, newadd1, newadd2, newadd3, newsendPeople, newsendBox, newsmtpUser, newsmtpPwd;
			switch (msg.what) {
			// Needs at least 404 bytes, because the last value read is the int at offset 400.
			// Layout as read: enable int at 4, sender 8+32, mailbox 40+64, recipients at 104, 168
			// and 232 with 64 each, server 296+32, port int at 328, auth int at 332, user 336+32,
			// password 368+32, SSL int at 400.
			case 61510: // SMTP settings
				if (data == null || data.length < 404) {
					break;
				}
				newSmtpEnable = Packet.byteArrayToInt_Little(data, 4);
				// The switches are only ever turned on here, so a 0 from the camera leaves
				// whatever state a switch already had.
				if (newSmtpEnable == 1) {
					right_btn.setChecked(true);
				}

				newsendPeople = getDataByte(data, 8, 32);
				if (newsendPeople != null) {
					editSendPeople.setText(newsendPeople);
				}

				newsendBox = getDataByte(data, 40, 64);
				if (newsendBox != null) {
					editSendBox.setText(newsendBox);
				}

				newadd1 = getDataByte(data, 104, 64);
				if (newadd1 != null) {
					editAdd1.setText(newadd1);
				}

				newadd2 = getDataByte(data, 168, 64);
				if (newadd2 != null) {
					editAdd2.setText(newadd2);
				}

				newadd3 = getDataByte(data, 232, 64);
				if (newadd3 != null) {
					editAdd3.setText(newadd3);
				}

				newserverAdd = getDataByte(data, 296, 32);
				if (newserverAdd != null) {
					editServer.setText(newserverAdd);
				}

				// The port is always written into the field, even when it is 0.
				newSmtpPort = Packet.byteArrayToInt_Little(data, 328);
				editPort.setText(newSmtpPort + "");

				newEnableAuth = Packet.byteArrayToInt_Little(data, 332);
				if (newEnableAuth == 1) {
					checkSwich.setChecked(true);
					isCheck = true;
				}

				newsmtpUser = getDataByte(data, 336, 32);
				if (newsmtpUser != null) {
					editSmtpUser.setText(newsmtpUser);
				}

				newsmtpPwd = getDataByte(data, 368, 32);
				if (newsmtpPwd != null) {
					editSmtpPwd.setText(newsmtpPwd);
				}

				newSslEnable = Packet.byteArrayToInt_Little(data, 400);
				if (newSslEnable == 1) {
					sslSwich.setChecked(true);
					isSmsSSL = true;
				}
				break;
			case 61512:
				Toast.makeText(SmsActivity.this, "Set success",
						Toast.LENGTH_SHORT).show();
				break;
			case 61755: // test email result
				if (data == null || data.length < 4) {
					break;
				}
				// Only 1 counts as success; every other value opens the failure dialog.
				int value = Packet.byteArrayToInt_Little(data, 0);
				if (value == 1) {
					showTestMailDialog(true);
				} else {
					showTestMailDialog(false);
				}
				break;
			}
		}
	};

	/**
	 * 取出接收的字节数组中的字符
	 * 
	 * @param data
	 * @param index
	 * @param size
	 * @return 字符
	 */
	private String getDataByte(byte[] data, int index, int size) {
		// Returns null when the slice index to index+size does not fit inside data. Writing the
		// test as index > length - size avoids overflow in index + size. Example: length 404,
		// index 368 and size 32 pass, since 368 ≤ 372.
		if (data == null || index < 0 || size < 0 || index > data.length - size) {
			return null;
		}
		byte[] bt1 = new byte[size];
		String str = null;
		System.arraycopy(data, index, bt1, 0, size);
		try {
			// Utils.EffectivePwdLen gives the used length of the slice, and the result is clamped
			// to 0..size so the String constructor stays in bounds. If decoding throws, null is
			// returned and the caller skips that field.
			int len = Math.max(0, Math.min(Utils.EffectivePwdLen(bt1), size));
			str = new String(bt1, 0, len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Builds the dialog with the HoloAlertDialog theme; its OK button only dismisses it.
	 */
	private void showTestMailDialog(boolean isSuccess) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(SmsActivity.this,
						R.style.HoloAlertDialog));
		if (isSuccess) {
			builder.setMessage("A test email was sent to the first reciptient listed");
			builder.setTitle("Success Test Email Sent");
		} else {
			builder.setMessage("Please confirm the information entered is correct and test again");
			builder.setTitle("Mail Settings Test Failed");
		}
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

}
