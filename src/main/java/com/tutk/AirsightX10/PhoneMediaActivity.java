package com.tutk.AirsightX10;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One camera's media on the phone: its photo day-folders, then its video files. A day-folder opens
 * PhotoSee; a video opens in the phone's player.
 */
public class PhoneMediaActivity extends Activity {
	/**
	 * Kept parallel to the adapter: entry i is the file shown in row i, so the two are always
	 * cleared and added to together.
	 */
	private List<File> files = new ArrayList<File>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_media_layout);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("info_UID"));
		ImageButton back = (ImageButton) findViewById(R.id.left_bt);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.phone_media_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes files directly, which holds only while files and the adapter
				// list the same entries in the same order.
				File file = files.get(position);
				if (file.isDirectory()) {
					Intent intent = new Intent(PhoneMediaActivity.this, PhotoSee.class);
					intent.putExtra("photo_path", file.getAbsolutePath());
					startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "video/*");
					startActivity(intent);
				}
			}
		});
	}

	/** Reloads on every return, since PhotoSee may have deleted photos. */
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing both lists first keeps them in step and stops entries from piling up on each
		// resume.
		files.clear();
		adapter.clear();
		File[] days = listOrEmpty(getIntent().getStringExtra("info_photo"));
		for (File day : days) {
			// PhotoSee needs at least one file in the folder
			if (day.isDirectory() && listOrEmpty(day.getAbsolutePath()).length > 0) {
				files.add(day);
				adapter.add(getString(R.string.text_photo) + " " + day.getName());
			}
		}
		// Only plain files are listed; subfolders in the video folder are skipped.
		for (File vedio : listOrEmpty(getIntent().getStringExtra("info_vedio"))) {
			if (vedio.isFile()) {
				files.add(vedio);
				adapter.add(getString(R.string.text_vedio) + " " + vedio.getName());
			}
		}
	}

	/**
	 * listFiles returns null for a missing extra, a path that doesn't exist, a path that isn't a
	 * folder or a folder that can't be read; each of these becomes an empty array here. Other
	 * results are sorted by path name, so day folders named in yyyy-MM-dd form come oldest first.
	 */
	private static File[] listOrEmpty(String path) {
		File[] list = path == null ? null : new File(path).listFiles();
		if (list == null) {
			return new File[0];
		}
		Arrays.sort(list);
		return list;
	}
}
