package com.tutk.AirsightX10;

import android.app.Activity;
import android.os.Bundle;

/**
 * Runs only the base onCreate and sets no layout, so it opens with an empty window.
 */
public class VideoPictureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
