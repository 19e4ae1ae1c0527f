/*
 * Collects the Wi-Fi name and password and starts an Elian smart-connection broadcast of them. It
 * then hands the camera password to WaitRebootActivity and closes itself. The network name field
 * is prefilled from the phone's current Wi-Fi connection.
 */
package com.tutk.AirsightX10;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mediatek.elian.ElianNative;
import com.tutk.AirsightX10.util.Utils;

public class AKeyActivity extends Activity{
	TextView title;
	WifiManager mWifiManager;
	WifiInfo mWifiInfo;
	EditText wifiname;
	EditText wifipsd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_akey);
		wifipsd = (EditText)findViewById(R.id.et_wifi_psd);
		wifiname = (EditText)findViewById(R.id.et_wifi_name);
		wifiname.setText(getWifiName());
	}
	public void nextStep(View view){
		boolean useful = ElianNative.LoadLib();//judge this phone can or not
		if(!useful)
		{
			Toast.makeText(this, "Can't use this feature on your phone", Toast.LENGTH_LONG).show();
			return;
		}
		// Smart connection starts before the camera password is checked, so with an empty password
		// the method returns with the broadcast already running and the screen left open.
		ElianNative.InitSmartConnection (null,0,1);
		ElianNative.StartSmartConnection (wifiname.getText().toString(),wifipsd.getText().toString(), "", (byte)0); //SSID name ,SSID password 

		EditText e = (EditText) findViewById(R.id.et_cam_password);
		String password = e.getText().toString().trim();
		if (password.length() == 0) return;
		Intent intent = new Intent(AKeyActivity.this, WaitRebootActivity.class);
		intent.putExtra("camera password", password);
		startActivity(intent);
		AKeyActivity.this.finish();
	}
	
	public String getWifiName(){
		String str = null; 
		CamApplication app = (CamApplication) getApplication();
		mWifiManager = (WifiManager)app.getSystemService(WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
		// Returns null when there is no connection info; otherwise the raw SSID passes through
		// Utils.getSSID before it is shown.
		if (mWifiInfo != null) { 
			str = mWifiInfo.getSSID();
			str = Utils.getSSID(str);
		} 
       return str;
	}
}
