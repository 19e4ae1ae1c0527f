/*
 * Shows LAN search results, one row per result with its UID and IP. A row also shows the
 * "search_added" marker when a camera in the known list has the same UID, ignoring case. setList
 * replaces both lists at once and refreshes; until it is called the known list is empty, so no row
 * is marked.
 */
package com.tutk.AirsightX10.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tutk.AirsightX10.R;
import com.tutk.AirsightX10.SearchCamActivity.SearchResult;
import com.tutk.AirsightX10.camera.MyCamera;

import java.util.ArrayList;
import java.util.List;

/** Rows of a LAN search: UID and IP, marked when the UID is already in the camera list. */
public class SearchCamAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<SearchResult> results;
	/**
	 * Starts as an empty list rather than null, so isListed works before setList has been called.
	 */
	private List<MyCamera> cameraList = new ArrayList<MyCamera>();

	public SearchCamAdapter(Context context, List<SearchResult> results) {
		inflater = LayoutInflater.from(context);
		this.results = results;
	}

	/**
	 * Both lists are kept by reference; later changes to them show after the next
	 * notifyDataSetChanged.
	 */
	public void setList(List<SearchResult> results, List<MyCamera> cameraList) {
		this.results = results;
		this.cameraList = cameraList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.search_cam_item, parent, false);
		SearchResult result = results.get(position);
		((TextView) convertView.findViewById(R.id.search_uid)).setText(result.UID);
		((TextView) convertView.findViewById(R.id.search_ip)).setText(result.IP);
		convertView.findViewById(R.id.search_added).setVisibility(isListed(result.UID) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * A linear scan, so each row costs one pass over the camera list. For example, "abc123"
	 * matches a camera UID "ABC123". A camera whose UID is null never matches, but a null result
	 * UID throws.
	 */
	private boolean isListed(String uid) {
		for (MyCamera camera : cameraList) {
			if (uid.equalsIgnoreCase(camera.getUID()))
				return true;
		}
		return false;
	}
}
