/*
 * Searches the local network for cameras and lists what it finds. Choosing a camera opens
 * AddCamActivity with that camera's UID in the "uid" extra and closes this screen. search runs
 * once at creation and again whenever the refresh button is pressed. It fills the static cameras
 * list from Camera.SearchLAN. When nothing was found it shows the result text; otherwise it passes
 * the list, together with app.cameraList, to SearchCamAdapter.
 */
package com.tutk.AirsightX10;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.AirsightX10.adapter.SearchCamAdapter;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchCamActivity extends Activity {
	private CamApplication app;
	/**
	 * onCreate assigns a new list, and the adapter and the click listener both hold that same
	 * list. So the clear and add calls in getSearchResult act on the data they use.
	 */
	private static	List<SearchResult> cameras;
	private SearchCamAdapter adapter;
	private ListView camList;
	private TextView title, result;
	private ImageButton imgbt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_cam);
		app = (CamApplication)getApplication();
		camList = (ListView) findViewById(R.id.caream_list);
		result = (TextView) findViewById(R.id.result);
		inittitle();
		cameras = new ArrayList<SearchResult>();
		adapter = new SearchCamAdapter(this, cameras);
		camList.setAdapter(adapter);
		camList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent();
				intent.putExtra("uid", cameras.get(position).UID);
				intent.setClass(SearchCamActivity.this , AddCamActivity.class);
				startActivity(intent);
				SearchCamActivity.this.finish();
			}
		});
		search();
	}

	private void inittitle() {
		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setTextSize(15);
		title.setText(R.string.search_cam_title);
		imgbt = (ImageButton) findViewById(R.id.right_bt);
		imgbt.setBackgroundResource(R.drawable.flush);
		imgbt.setVisibility(View.VISIBLE);
		imgbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();
				
			}
		});
	}

	/**
	 * Clears the list first, so a repeated search replaces the earlier results instead of adding
	 * to them.
	 */
	private synchronized void getSearchResult() {
		cameras.clear();
		st_LanSearchInfo[] arrResp = Camera.SearchLAN();

		if (arrResp != null && arrResp.length > 0) {
			for (st_LanSearchInfo resp : arrResp) {
				// Converts the raw UID and IP bytes to strings. trim drops any padding characters
				// at or below a space, including NUL.
				String UID = new String(resp.UID).trim();
				String ip = new String(resp.IP).trim();

				cameras.add(new SearchResult(UID, ip, resp.port));
			}
		}
	}

	public class SearchResult {
		public String UID;
		public String IP;

		public SearchResult(String uid, String ip) {
			UID = uid;
			IP = ip;
		}

		public SearchResult(String uid, String ip, int port) {
			UID = uid;
			IP = ip;
		}
	}

	private void search() {
		// The Handler is bound to the thread that calls search, here the main thread. So the
		// posted search and the view updates both run there, after the current event finishes.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				getSearchResult();
				// An empty result hides the list and shows the result text instead.
				if (cameras.size() == 0) {
					result.setVisibility(View.VISIBLE);
					camList.setVisibility(View.GONE);
				} else {
					result.setVisibility(View.GONE);
					camList.setVisibility(View.VISIBLE);
					adapter.setList(cameras,app.cameraList);
				}
			}
		});
	}

}
