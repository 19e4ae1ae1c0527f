/*
 * Adapts a list of maps owned by the caller to grid cells. Each cell shows the drawable id stored
 * under "item_image" and the text stored under "item_text". updateItemBackground changes one map
 * in that same list and redraws the grid.
 */
package com.tutk.AirsightX10.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.AirsightX10.R;

import java.util.HashMap;
import java.util.List;

/** The live view's grid of functions: each item shows its "item_image" drawable and "item_text". */
public class DragAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Held by reference: the caller's maps are the data, and updateItemBackground writes into
	 * them.
	 */
	private final List<HashMap<String, Object>> list;

	public DragAdapter(Context context, List<HashMap<String, Object>> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/** Swaps the image of the item at position (e.g. a function's on/off state). */
	public void updateItemBackground(int position, int drawable) {
		// position must be inside the list, or get throws. The new id replaces the old one in the
		// caller's map as well.
		list.get(position).put("item_image", drawable);
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drag_grid_item, parent, false);
		}
		// "item_image" must hold an Integer resource id and "item_text" a String. A missing image
		// key makes the unboxing throw.
		HashMap<String, Object> item = list.get(position);
		((ImageView) convertView.findViewById(R.id.item_image))
				.setImageResource((Integer) item.get("item_image"));
		((TextView) convertView.findViewById(R.id.item_text))
				.setText((String) item.get("item_text"));
		return convertView;
	}
}
