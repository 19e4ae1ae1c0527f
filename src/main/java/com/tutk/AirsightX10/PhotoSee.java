/*
 * Shows every file in the folder given by the "photo_path" extra: decoded bitmaps in a Gallery
 * strip, with the chosen one enlarged above it. setBitmapList fills photoList and fileList
 * together, so the same index names the same file in both lists. The adapter reports
 * Integer.MAX_VALUE items and maps each position back with modulo, so the strip scrolls round
 * endlessly. Long-pressing the large image deletes the selected file after confirmation and
 * reloads both lists. The screen closes once the folder is empty.
 */
package com.tutk.AirsightX10;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoSee extends Activity {
	private Gallery gallery;
	private ImageView show_img;
	private List<Bitmap> photoList = new ArrayList<Bitmap>();
	private List<String> fileList = new ArrayList<String>();
	private GalleryAdapter gdt;
	private String photo_path;
	/**
	 * Raw gallery position of the last tap, before any wrap. It stays 0 until a tap, so deleting
	 * before that removes the first file.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_see_layout);
		photo_path = getIntent().getStringExtra("photo_path");

		gdt = new GalleryAdapter(this);
		setBitmapList(photo_path);
		show_img = (ImageView) findViewById(R.id.see_show_img);
		gallery = (Gallery) findViewById(R.id.see_gallery);

		gallery.setAdapter(gdt);

		// The first file is shown before any tap, matching the starting index of 0.
		show_img.setImageBitmap(photoList.get(0));

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				index = position;
				// With 3 photos, for example, position 7 shows photoList.get(1).
				show_img.setImageBitmap(photoList.get(position
						% photoList.size()));
			}

		});
		show_img.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						PhotoSee.this);
				builder.setMessage(getResources().getString(
						R.string.text_delet_photo));
				builder.setTitle(getResources().getString(R.string.text_tishi));
				builder.setPositiveButton(
						getResources().getString(R.string.text_queding),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The gallery wraps around, so map the position back onto the list
								File file = new File(fileList.get(index
										% fileList.size()));
								file.delete();
								// Both lists are cleared first because setBitmapList appends to
								// them.
								fileList.clear();
								photoList.clear();
								setBitmapList(photo_path);
								// Finishing here also stops the modulo below from dividing by a
								// list size of zero.
								if (fileList.isEmpty()) {
									finish();
									return;
								}
								gdt.notifyDataSetChanged();
								show_img.setImageBitmap(photoList.get(index % photoList.size()));
							}
						});

				builder.setNegativeButton(
						getResources().getString(R.string.text_quxiao),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});

				builder.create().show();
				return true;
			}
		});
	}

	/**
	 * Appends one bitmap and one path for each file in the folder. A file that does not decode is
	 * added as null, so the two lists stay the same length.
	 */
	private void setBitmapList(String path) {
		File file = new File(path);

		File files[] = file.listFiles();

		for (int i = 0; i < files.length; i++) {
			photoList.add(BitmapFactory.decodeFile(files[i].getAbsolutePath()));
			fileList.add(files[i].getAbsolutePath());
		}

	}

	class GalleryAdapter extends BaseAdapter {

		private Context m_con;

		public GalleryAdapter(Context context) {
			m_con = context;
		}

		@Override
		public int getCount() {

			// This very large count is what lets the strip scroll round endlessly; getView wraps
			// each position onto photoList.
			return Integer.MAX_VALUE;

		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made on every call rather than reusing convertView.
			ImageView imgview = new ImageView(m_con);

			imgview.setImageBitmap(photoList.get(position % photoList.size()));
			imgview.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			imgview.setScaleType(ImageView.ScaleType.FIT_XY);
			return imgview;
		}

	}

}
