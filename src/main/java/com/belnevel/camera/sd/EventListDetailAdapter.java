/*
 * Shows a list of EventInfo records, one row each. A record with a file name shows that name and
 * its time, both decoded from NUL-padded byte arrays, plus its size formatted by Formatter. A
 * record without one shows blank name and size and prints the numeric EventTime. The list is the
 * caller's and is read on each getCount and getView.
 */
package com.belnevel.camera.sd;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevel.camera.sd.EventListDetailActivity.EventInfo;
import com.tutk.AirsightX10.R;
import com.tutk.AirsightX10.util.Utils;

import java.util.List;

/**
 * A row per SD-card file: its name, size and time. An event record (no file name) shows its event
 * time instead.
 */
public class EventListDetailAdapter extends BaseAdapter {
	private Context context;
	private List<EventInfo> list;

	public EventListDetailAdapter(Context context, List<EventInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so both branches below set all three views and no text is left over
		// from an earlier row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.event_detail_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.event_file_name);
		TextView size = (TextView) convertView.findViewById(R.id.event_file_size);
		TextView time = (TextView) convertView.findViewById(R.id.event_file_time);
		EventInfo info = list.get(position);
		if (info.fileName != null) {
			name.setText(text(info.fileName));
			// formatFileSize turns the byte count into a readable size with units for the device's
			// locale.
			size.setText(Formatter.formatFileSize(context, info.fileSize));
			time.setText(text(info.time));
		} else {
			// an event record (793): only its time
			name.setText("");
			size.setText("");
			time.setText(String.valueOf(info.EventTime));
		}
		return convertView;
	}

	/**
	 * Decodes only the bytes before the first NUL, using the platform's default charset. For
	 * example, {'a','b',0,0} gives "ab", and an array with no NUL is decoded whole.
	 */
	private static String text(byte[] padded) {
		return new String(padded, 0, Utils.EffectivePwdLen(padded));
	}
}
