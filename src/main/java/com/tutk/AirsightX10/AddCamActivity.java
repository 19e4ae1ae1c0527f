/*
 * Adds a camera by hand. onClick validates the typed UID, name and password. addCamera then skips
 * UIDs already in the application's camera list, inserts a row through DatabaseManager, broadcasts
 * the new device's fields within this app and opens MainActivity. A prefilled UID may arrive in
 * the uid intent extra.
 */
package com.tutk.AirsightX10;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tutk.AirsightX10.camera.MyCamera;
import com.tutk.AirsightX10.db.DatabaseManager;

public class AddCamActivity extends Activity implements View.OnClickListener{
	private EditText etUID;
	private EditText etName;
	private EditText etPassword;

	private Button btnAdd;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.input_add_cam);

		etUID = (EditText) findViewById(R.id.cam_uid);
		etName = (EditText) findViewById(R.id.cam_name);
		etPassword = (EditText) findViewById(R.id.password);

		btnAdd = (Button) findViewById(R.id.add_cam);

		String uid = getIntent().getStringExtra("uid");
		if (!TextUtils.isEmpty(uid)) {
			etUID.setText(uid);
		}


		//Add camera handling.
		btnAdd.setOnClickListener(AddCamActivity.this);
	}

	private void addCamera(String UID, String name, String passwd) {
		
		
		//add device to db.
		long db_id = 0;
		int video_quality = 0;
		int camera_channel = 0;
		
		// The duplicate check ignores case and covers only the cameras currently loaded in
		// CamApplication.cameraList.
		boolean bSameUID = false;
		CamApplication app = (CamApplication)getApplication();
		for (MyCamera camera : app.cameraList)
		{
			if (UID.equalsIgnoreCase(camera.getUID()))
			{
				bSameUID = true;
				break;
			}
		}

		if (bSameUID)
		{
			Toast.makeText(AddCamActivity.this, R.string.warn_exist_wont_add, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Every new device gets this fixed function_list, view account admin, an empty device
			// name and password, and channel 0; the broadcast repeats these values.
			String function_list = "0:1:2:3:4:5:6:7:8:9:10:11"; 
			
			DatabaseManager	databaseManager = new DatabaseManager(AddCamActivity.this);
			db_id = databaseManager.addDevice(name, UID, "", "", "admin",
					  passwd, 3, camera_channel, 0, function_list);
			
			// addDevice returns -1 when the insert fails. That case warns and stays on the form.
			if(db_id != -1){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putLong("db_id", db_id);
				bundle.putString("dev_nickname", name);
				bundle.putString("dev_uid", UID);
				bundle.putString("dev_name", "");
				bundle.putString("dev_pwd", "");
				bundle.putString("view_acc", "admin");
				bundle.putString("view_pwd", passwd);
				bundle.putInt("video_quality", video_quality);
				bundle.putInt("camera_channel", camera_channel);
				bundle.putLong("function", 0);
				bundle.putString("function_list", function_list);
				intent.putExtras(bundle);
				intent.setAction("add_device_broadcast");
				// setPackage limits delivery of add_device_broadcast to receivers in this app.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			} else {
				Toast.makeText(AddCamActivity.this, R.string.failed, Toast.LENGTH_LONG).show();
				return;
			}

			// MainActivity opens with a fade, and this activity is not finished, so it stays on
			// the back stack.
			Intent it = new Intent(AddCamActivity.this,MainActivity.class);
			startActivity(it);
			overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
			
			
		
		}
	}

	@Override
	public void onClick(View ui) {
		String UID = etUID.getText().toString().trim();
		String name = etName.getText().toString().trim();
		String pwd = etPassword.getText().toString().trim();
		Log.d("mark0408", "Manually Add("+UID+","+name+")");
		// Checks run on trimmed text in this order: empty UID, UID not exactly 20 characters,
		// empty name, empty password; the first failure shows a toast and stops.
		if (UID.length() == 0) {
			Toast.makeText(AddCamActivity.this, R.string.warn_empty_uid, Toast.LENGTH_LONG).show();
			return;
		}
		if (UID.length() != 20) {
			Toast.makeText(AddCamActivity.this, R.string.warn_illegal_uid, Toast.LENGTH_LONG).show();
			return;
		}
		if (name.length() == 0) {
			Toast.makeText(AddCamActivity.this, R.string.warn_empty_name, Toast.LENGTH_LONG).show();
			return;
		}
		if (pwd.length() == 0) {
			Toast.makeText(AddCamActivity.this, R.string.warn_empty_password, Toast.LENGTH_LONG).show();
			return;
		}
		// Only the UID field is rewritten, trimmed and upper-cased; name and password are read
		// again from their fields, so they reach addCamera untrimmed.
		etUID.setText(UID.toUpperCase());
		addCamera(etUID.getText().toString(),etName.getText().toString(),etPassword.getText().toString());
	}
}
