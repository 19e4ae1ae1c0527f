/*
 * Shows the settings menu and opens one settings screen per entry. onCreate makes this activity
 * the click listener of the back button and of the six entry views. onClick maps the clicked
 * view's id to a screen class and starts that screen with an Intent that carries no extras.
 */
package com.belnevel.camera.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tutk.AirsightX10.R;
import com.tutk.AirsightX10.X10_PTZ_SpeedSettingActivity;

/**
 * The settings menu of app.selectedCamera (set by the caller): one entry per settings screen.
 */
public class CameraSetting extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_setting);

		TextView title_text = (TextView) findViewById(R.id.title);
		title_text.setText(R.string.setting_title);
		ImageButton left_Bt = (ImageButton) findViewById(R.id.left_bt);
		// The title bar's left button is shown here and acts as back through onClick's default
		// branch.
		left_Bt.setVisibility(View.VISIBLE);
		left_Bt.setOnClickListener(this);

		findViewById(R.id.setting_sense).setOnClickListener(this);
		findViewById(R.id.setting_wifi).setOnClickListener(this);
		findViewById(R.id.setting_warn).setOnClickListener(this);
		findViewById(R.id.setting_video_quality).setOnClickListener(this);
		findViewById(R.id.setting_mail).setOnClickListener(this);
		findViewById(R.id.setting_ptz_speed).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every case that reaches startActivity assigns screen, and the default branch returns
		// first, so the variable is always set when it is used.
		Class<?> screen;
		switch (v.getId()) {
		case R.id.setting_sense:
			screen = SenseSetActivity.class;
			break;
		case R.id.setting_wifi:
			screen = WifiSetActivity.class;
			break;
		case R.id.setting_warn:
			screen = WarnSetActivity.class;
			break;
		case R.id.setting_video_quality:
			screen = VideoQualityActivity.class;
			break;
		case R.id.setting_mail:
			screen = SmsActivity.class;
			break;
		case R.id.setting_ptz_speed:
			screen = X10_PTZ_SpeedSettingActivity.class;
			break;
		// Any id not listed here acts as back, not only left_bt. A new menu entry needs its own
		// case, or tapping it closes the screen.
		default: // left_bt
			onBackPressed();
			return;
		}
		startActivity(new Intent(this, screen));
	}
}
