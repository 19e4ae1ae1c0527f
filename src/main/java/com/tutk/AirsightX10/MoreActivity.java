/*
 * Shows the app's label and versionName, read from PackageManager for this package. The back key
 * is taken over: onKeyDown consumes it and exitDialog asks whether to quit. A yes cancels
 * notifications 0 and 1, finishes the activity and kills the process.
 */
package com.tutk.AirsightX10;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The "more" tab: the app's name and version. Back asks to quit, as on the other tabs.
 */
public class MoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.tab_more);

		TextView appName = (TextView) findViewById(R.id.more_app_name);
		TextView version = (TextView) findViewById(R.id.more_version);
		PackageManager pm = getPackageManager();
		// If the package lookup fails, the stack trace is printed and both text views keep their
		// contents from the layout.
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			appName.setText(info.applicationInfo.loadLabel(pm));
			// getString formats the more_version string with versionName as its argument.
			version.setText(getString(R.string.more_version, info.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default back action, which would finish only
		// this activity, does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitDialog() {
		// Both buttons share this listener, but only the positive button acts; a tap on the
		// negative one just closes the dialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					stopOnGoingNotification();
					finish();
					// Killing the app's own process ends every activity and service running in it,
					// not only this tab.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.yes_noExit))
				.setPositiveButton(getResources().getString(R.string.dlgDeleteSnapshotYes), dialogClickListener)
				.setNegativeButton(getResources().getString(R.string.dlgDeleteSnapshotNo), dialogClickListener).show();
	}

	private void stopOnGoingNotification() {
		// Removes any untagged notifications posted with ids 0 and 1; an id with nothing posted is
		// ignored.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
		notificationManager.cancel(1);
	}
}
