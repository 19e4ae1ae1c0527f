/*
 * Lists the phone's saved photos and videos for each camera known to the application, read from
 * the P2PCam folder on external storage. Each time the screen resumes, initData scans the
 * subfolders whose names contain "UID_". It counts the videos and the decodable photos in each
 * one, and keeps only the folders whose UID matches a camera in app.cameraList. MediaAdapter draws
 * these entries with the matching camera's snapshot. Tapping an entry opens PhoneMediaActivity
 * with that camera's folder paths. Long-pressing offers to delete the camera's whole folder and
 * then rescans.
 */
package com.tutk.AirsightX10;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevel.camera.sd.IUpdateSDInfo;
import com.tutk.AirsightX10.bean.MediaInfoBean;
import com.tutk.AirsightX10.camera.MyCamera;
import com.tutk.AirsightX10.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhoneMediaInfo extends Activity implements IUpdateSDInfo {
	private TextView text_title;
	private ListView mediaInfo;
	private MediaAdapter mediaAdapter;
	private List<MediaInfoBean> mediaData = new ArrayList<MediaInfoBean>();
	private CamApplication app;
	private ImageView media_icon;
	private TextView media_name;
	private TextView media_vedio;
	private TextView media_photo;
	private LayoutInflater layoutInflater;
	/**
	 * Position of the last long-pressed row. The delete dialog's button runs after onItemLongClick
	 * has returned, so it reads the position from here.
	 */
	private int index;
	/**
	 * Counters for the folder being scanned. initData resets both at the start of each loop pass,
	 * so no count carries over to the next folder.
	 */
	private int photoSize;
	private int vedioSize;
	/**
	 * The trailing slash matters because initData builds child paths by joining strings, as path +
	 * name + "/photo".
	 */
	private String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/P2PCam/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_media_info);
		app = (CamApplication) getApplicationContext();
		layoutInflater = LayoutInflater.from(app);
		mediaAdapter = new MediaAdapter();
		// Registers this activity with LiveViewActivity as its IUpdateSDInfo.
		LiveViewActivity.reIUpdateSDInfo(this);
	}

	/**
	 * Rebuilds mediaData from disk. Each entry stores the root, photo and video paths, the UID,
	 * and the ready-made label texts.
	 */
	private void initData() {
		mediaData.clear();
		File file = new File(path);
		if (file.exists()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				photoSize = 0;
				vedioSize = 0;
				File[] filephotoSize;
				File[] filephoto;
				File photo;
				if (files[i].isDirectory() && files[i].getName().contains("UID_")) {
					File photoFile = new File(path + files[i].getName()
							+ "/photo");
					File vedioFile = new File(path + files[i].getName()
							+ "/vedio");
					if (vedioFile.exists()) {
						// Videos are counted as the number of entries directly in the vedio
						// folder, with no decode check as there is for photos.
						vedioSize = vedioFile.listFiles().length;
					}
					if (photoFile.isDirectory() && photoFile.exists()) {
						filephotoSize = photoFile.listFiles();

						// The photo folder holds subfolders, and images sit one level down; a plain
						// file there is passed over. A file counts only if BitmapFactory can decode
						// it, since decodeFile returns null otherwise.
						for (int j = 0; j < filephotoSize.length; j++) {
							filephoto = filephotoSize[j].listFiles();
							if (filephoto == null) continue;
							for (int x = 0; x < filephoto.length; x++) {
								photo = filephoto[x];
								if (BitmapFactory.decodeFile(photo
										.getAbsolutePath()) != null) {
									photoSize++;
								}
							}
						}

					}

					// Folder names have the form "<name>UID_<uid>"
					String name = files[i].getName().substring(0,
							files[i].getName().lastIndexOf("UID_"));
					// Only subfolders containing "UID_" get here. For example, "HomeUID_ABC123"
					// gives name "Home" and UID "ABC123".
					String UID = files[i].getName().substring(
							files[i].getName().lastIndexOf("UID_") + 4,
							files[i].getName().length());
					Log.d("p2pcam", name + "UID:" + UID);
					MediaInfoBean infoBean = new MediaInfoBean();
					infoBean.setRootPath(files[i].getAbsolutePath());
					infoBean.setMediaName(getResources().getString(
							R.string.text_media_info_name)
							+ name);
					infoBean.setVedioUID(UID);
					// With three videos, for example, the text becomes the text_vedio string
					// followed by "(3)".
					infoBean.setVedioSize(getResources().getString(
							R.string.text_vedio)
							+ "(" + vedioSize + ")");
					infoBean.setPhotoSize(getResources().getString(
							R.string.text_photo)
							+ "(" + photoSize + ")");
					infoBean.setVedio_path(vedioFile.getAbsolutePath());
					infoBean.setPhoto_path(photoFile.getAbsolutePath());

					// An entry is added once for each camera in the list whose mDevUID equals the
					// folder's UID. Folders with no matching camera are left off the screen.
					for (MyCamera dev : app.cameraList) {
						if (dev.mDevUID.equals(UID)) {
							mediaData.add(infoBean);
						}
					}
				}

			}

		}

	}

	/**
	 * Called from onResume, so the title, adapter and listeners are set again on every resume.
	 */
	private void init() {
		text_title = (TextView) findViewById(R.id.title);
		text_title.setVisibility(View.VISIBLE);
		text_title.setText(getResources().getString(
				R.string.text_vedio_picture));
		mediaInfo = (ListView) findViewById(R.id.media_info_list);
		mediaInfo.setAdapter(mediaAdapter);
		mediaInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(PhoneMediaInfo.this,
						PhoneMediaActivity.class);
				// Hands over the tapped entry's video path, photo path and UID under the keys
				// info_vedio, info_photo and info_UID.
				intent.putExtra("info_vedio", mediaData.get(position)
						.getVedio_path());
				intent.putExtra("info_photo", mediaData.get(position)
						.getPhoto_path());
				intent.putExtra("info_UID", mediaData.get(position)
						.getVedioUID());

				startActivity(intent);
			}
		});
		mediaInfo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				index = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PhoneMediaInfo.this);
				builder.setMessage(getResources().getString(
						R.string.text_delet_vedio_file));
				builder.setTitle(getResources().getString(R.string.text_tishi));
				builder.setPositiveButton(
						getResources().getString(R.string.text_queding),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Deletes the camera's root folder, which removes its photos and
								// videos together.
								File file = new File(mediaData.get(index)
										.getRootPath());
								if (file.isDirectory()) {
									Utils.RecursionDeleteFile(file);
								} else {
									file.delete();
								}
								// Rescans the disk and then notifies the adapter, so the deleted
								// entry disappears and the counts are refreshed.
								mediaData.clear();
								initData();
								mediaAdapter.notifyDataSetChanged();
							}
						});

				builder.setNegativeButton(
						getResources().getString(R.string.text_quxiao),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.create().show();

				// Returning true consumes the long press, so the item-click listener does not also
				// open the media screen.
				return true;
			}
		});
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rescanning on every resume means changes made while another screen was showing appear
		// when the user returns. initData runs before init, so the adapter already sees the fresh
		// list.
		initData();
		init();
	}

	public void updateView() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and shows the exit dialog instead of closing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog();
			return true;
		}


		return super.onKeyDown(keyCode, event);
	}

	private void exitDialog() {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					// Ends the whole application process, not only this activity.
					System.exit(0);
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(
				PhoneMediaInfo.this);
		builder.setMessage(getResources().getString(R.string.yes_noExit))
				.setPositiveButton(
						getResources().getString(R.string.dlgDeleteSnapshotYes),
						dialogClickListener)
				.setNegativeButton(
						getResources().getString(R.string.dlgDeleteSnapshotNo),
						dialogClickListener).show();
	}

	/**
	 * Reads mediaData directly, so notifyDataSetChanged is needed after every change to that list.
	 */
	class MediaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mediaData.size();
		}

		@Override
		public Object getItem(int position) {
			return mediaData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates only when no recycled row is offered.
				convertView = layoutInflater.inflate(R.layout.media_info_item,
						null);
			}
			// The views are looked up again on each call and stored in activity fields shared by
			// all rows.
			media_icon = (ImageView) convertView
					.findViewById(R.id.media_info_icon);
			media_name = (TextView) convertView
					.findViewById(R.id.media_info_name);
			media_vedio = (TextView) convertView
					.findViewById(R.id.media_info_vedio);
			media_photo = (TextView) convertView
					.findViewById(R.id.media_info_photo);
			// The icon is the snapshot of the camera whose UID matches this entry.
			for (MyCamera dev : app.cameraList) {
				if (dev.mDevUID.equals(mediaData.get(position).getVedioUID())) {
					media_icon.setImageBitmap(dev.snapshot);
				}
			}

			media_name.setText(mediaData.get(position).getMediaName());
			media_vedio.setText(mediaData.get(position).getVedioSize());
			media_photo.setText(mediaData.get(position).getPhotoSize());
			return convertView;
		}

	}

}
