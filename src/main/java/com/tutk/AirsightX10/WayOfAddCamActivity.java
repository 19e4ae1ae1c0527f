/*
 * Offers the ways to add a camera: scanning a QR code, typing it in, or searching the local
 * network. Each route first checks that the camera list is not full, then starts its activity. The
 * QR route waits for a result: onActivityResult passes the scanned text as "uid" to AddCamActivity
 * and closes this screen.
 */
package com.tutk.AirsightX10;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class WayOfAddCamActivity extends Activity implements OnClickListener {
	private Button qrcodeBt,inputBt,seachBt;
	private ImageView back;
	private TextView title;
	private CamApplication app;
	/**
	 * Identifies the scanner's result in onActivityResult.
	 */
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.way_of_add_cam);
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.left_bt);
		qrcodeBt = (Button) findViewById(R.id.way_qrcode);
		inputBt = (Button) findViewById(R.id.way_input);
		seachBt = (Button) findViewById(R.id.way_local_network);
		app = (CamApplication) getApplication();
		title.setText(R.string.add);
		back.setVisibility(View.VISIBLE);
		
		qrcodeBt.setOnClickListener(this);
		inputBt.setOnClickListener(this);
		seachBt.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {	
		switch (v.getId()) {
		case R.id.way_qrcode:
			// Each add route is blocked, with a toast, when the list is full.
			if(!isOverMaxNumber()){
				Intent intent1 = new Intent();
	            intent1.setClass(WayOfAddCamActivity.this, XA_QRCodeScancerActivity.class);
	            startActivityForResult(intent1, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
			}
			break;
		case R.id.way_input:
			if(!isOverMaxNumber()){
				Intent intent2 = new Intent();
	            intent2.setClass(WayOfAddCamActivity.this, AddCamActivity.class);
	            startActivity(intent2);
			}
			break;
		case R.id.way_key_configuration:
			if(!isOverMaxNumber()){
				Intent intent3 = new Intent();
	            intent3.setClass(WayOfAddCamActivity.this, AKeyActivity.class);
	            startActivity(intent3);
			}
			break;
		case R.id.way_local_network:
			if(!isOverMaxNumber()){
				Intent intent = new Intent();
	            intent.setClass(WayOfAddCamActivity.this, SearchCamActivity.class);
	            startActivity(intent);
			}
			break;
		case R.id.left_bt:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	public boolean isOverMaxNumber(){
		boolean isOver=false;
		// Blocks only when the list holds exactly 8 cameras.
		if(app.cameraList.size()==8){
			isOver=true;
			Toast.makeText(WayOfAddCamActivity.this, R.string.maxNumber, Toast.LENGTH_LONG).show();
		}
		return isOver;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
        if(requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE)
        {
            // A cancelled scan leaves this screen open with nothing started.
            if(resultCode == RESULT_OK)
            {
                // The scanned text is handed over unchanged as the "uid" extra.
                String result = data.getStringExtra("SCAN_RESULT");
                Intent intent = new Intent();
                intent.putExtra("uid", result);
                intent.setClass(WayOfAddCamActivity.this, AddCamActivity.class);
                startActivity(intent);
                // Finishing here means Back from AddCamActivity skips this menu.
                finish();
            }
        }
    }

}
