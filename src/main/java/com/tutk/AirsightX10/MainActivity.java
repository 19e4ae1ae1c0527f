/*
 * Hosts four tabs: camera list, media, event records and more. Four radio buttons replace the tab
 * widget's own selection and act as one group. Checking a button switches to its tab, unchecks the
 * other three, tints the checked one blue and sets the rest to white.
 */
package com.tutk.AirsightX10;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.belnevel.camera.sd.EventListActivity;

public class MainActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	private TabHost tabHost;
	private RadioButton radioCamera, radioEvent, radioRecord, radioMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_group);

		tabHost = getTabHost();
		// Tabs are looked up by tag, so the tags camera, media, record and more must match those
		// used in onCheckedChanged.
		tabHost.addTab(tabHost
				.newTabSpec("camera")
				.setIndicator("Camera")
				.setContent(new Intent(this,
						CamListActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("media")
				.setIndicator("Media")
				.setContent(new Intent(this,
						PhoneMediaInfo.class)));
		tabHost.addTab(tabHost
				.newTabSpec("record")
				.setIndicator("Record")
				.setContent(new Intent(this,
						EventListActivity.class)));
		
		tabHost.addTab(tabHost
				.newTabSpec("more")
				.setIndicator("More")
				.setContent(new Intent(this,
						MoreActivity.class)));

		radioCamera = (RadioButton) findViewById(R.id.radio_camera);
		radioEvent = (RadioButton) findViewById(R.id.radio_event);
		radioRecord = (RadioButton) findViewById(R.id.radio_record);
		radioMore = (RadioButton) findViewById(R.id.radio_more);

		radioCamera.setOnCheckedChangeListener(this);
		radioEvent.setOnCheckedChangeListener(this);
		radioRecord.setOnCheckedChangeListener(this);
		radioMore.setOnCheckedChangeListener(this);

		// Checking the camera button after the listeners are set runs onCheckedChanged, which
		// selects the camera tab and colors all four buttons; the next line repeats the camera
		// color.
		radioCamera.setChecked(true);
		radioCamera.setTextColor(Color.rgb(22, 149, 230));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the other buttons calls back here with isChecked false; each case ignores
		// that, so the calls do not recurse.
		switch (buttonView.getId()) {
		case R.id.radio_camera:
			if (isChecked) {
				tabHost.setCurrentTabByTag("camera");
				radioEvent.setChecked(false);
				radioRecord.setChecked(false);
				radioMore.setChecked(false);
				radioCamera.setTextColor(Color.rgb(22, 149, 230));
				radioEvent.setTextColor(Color.WHITE);
				radioRecord.setTextColor(Color.WHITE);
				radioMore.setTextColor(Color.WHITE);
			}
			break;
		// The radio_event button opens the tab tagged media, not the record tab.
		case R.id.radio_event:
			if (isChecked) {
				tabHost.setCurrentTabByTag("media");
				radioCamera.setChecked(false);
				radioRecord.setChecked(false);
				radioMore.setChecked(false);
				radioCamera.setTextColor(Color.WHITE);
				radioEvent.setTextColor(Color.rgb(22, 149, 230));
				radioRecord.setTextColor(Color.WHITE);
				radioMore.setTextColor(Color.WHITE);
			}
			break;
		case R.id.radio_more:
			if (isChecked) {
				tabHost.setCurrentTabByTag("more");
				radioCamera.setChecked(false);
				radioRecord.setChecked(false);
				radioEvent.setChecked(false);
				radioCamera.setTextColor(Color.WHITE);
				radioEvent.setTextColor(Color.WHITE);
				radioRecord.setTextColor(Color.WHITE);
				radioMore.setTextColor(Color.rgb(22, 149, 230));
			}
			break;
		case R.id.radio_record:
			if (isChecked) {
				tabHost.setCurrentTabByTag("record");
				radioCamera.setChecked(false);
				radioEvent.setChecked(false);
				radioMore.setChecked(false);
				radioCamera.setTextColor(Color.WHITE);
				radioEvent.setTextColor(Color.WHITE);
				radioRecord.setTextColor(Color.rgb(22, 149, 230));
				radioMore.setTextColor(Color.WHITE);
			}
			break;
		}
	}
}
