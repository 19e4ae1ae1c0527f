/*
 * Lists the given cameras, one row per camera, filling each row with the camera's name, the status
 * text from exportStatus, and its unread event count read from shared preferences through
 * Utils.writeAndGetInShared type 5. The list is held by reference, so the caller changes it and
 * calls notifyDataSetChanged to refresh the rows.
 */
package com.belnevel.camera.sd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tutk.AirsightX10.R;
import com.tutk.AirsightX10.camera.MyCamera;
import com.tutk.AirsightX10.util.Utils;

import java.util.List;

/**
 * A row per camera: its name, its status and its count of unread events.
 */
public class EventListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list itself: getCount and getView read it on every call, so the rows follow its
	 * current contents.
	 */
	private List<MyCamera> cameras;

	public EventListAdapter(Context context, List<MyCamera> cameras) {
		this.context = context;
		this.cameras = cameras;
	}

	@Override
	public int getCount() {
		return cameras.size();
	}

	@Override
	public Object getItem(int position) {
		return cameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null view is inflated; a recycled row still holds the previous camera's texts, so
		// all three texts below must be set every time.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.event_list_item, parent, false);
		}
		// Type 5 only reads: it returns the count stored under this camera's UID, or 0 when none
		// has been stored yet.
		MyCamera camera = cameras.get(position);
		((TextView) convertView.findViewById(R.id.event_cam_name)).setText(camera.getName());
		((TextView) convertView.findViewById(R.id.event_cam_status)).setText(camera.exportStatus());
		((TextView) convertView.findViewById(R.id.event_cam_num)).setText(
				String.valueOf(Utils.writeAndGetInShared(camera.mDevUID, context, 5, 0L)));
		return convertView;
	}
}
