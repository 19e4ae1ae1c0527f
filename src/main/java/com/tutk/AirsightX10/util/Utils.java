package com.tutk.AirsightX10.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	private static final String PREFS_NAME = "cam_settings";
	// Unread event counts: one key per camera, plus the total over all cameras
	private static final String KEY_EVENT_NUM = "event_num_";
	private static final String KEY_EVENT_TOTAL = "event_num_total";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static Bitmap getBitmapFromByteArray(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** JPEG bytes of the bitmap, null for null. */
	public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Drops the quotes Android puts round an SSID. */
	public static String getSSID(String ssid) {
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
			return ssid.substring(1, ssid.length() - 1);
		return ssid;
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void RecursionDeleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children)
					RecursionDeleteFile(child);
			}
		}
		file.delete();
	}

	/** The folder name of today's snapshots. */
	public static String setFileName() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static String getFileNameWithTime(String prefix, String suffix) {
		return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + suffix;
	}

	/** Type 2: the name of a recording (Motion JPEG, ".mjpg"); other types: a snapshot's. */
	public static String getFileNameWithTime(int type) {
		if (type == 2)
			return getFileNameWithTime("VID_", ".mjpg");
		return getFileNameWithTime("IMG_", ".jpg");
	}

	/** Registers a video file with the media store. */
	public static void refreshVideoOnDB(Context context, String path) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(path);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (mime == null)
			mime = "mjpg".equals(ext) ? "video/x-motion-jpeg" : "video/*";
		// The scan enters the file into the media store, as the snapshots are.
		MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { mime }, null);
	}

	public static String getSysTemTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** "0:1:2" to {0, 1, 2}. */
	public static int[] StringArrayToIntArray(String list) {
		String[] parts = list.split(":");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			result[i] = Integer.parseInt(parts[i].trim());
		return result;
	}

	/**
	 * Unread event counts. Type 5 returns the camera's count, 3 stores value as the camera's count
	 * and returns it, 4 takes value off the total and returns the new total.
	 */
	public static int writeAndGetInShared(String uid, Context context, int type, long value) {
		SharedPreferences spf = getSharedPreferences(context);
		switch (type) {
		case 3:
			spf.edit().putInt(KEY_EVENT_NUM + uid, (int) value).commit();
			return (int) value;
		case 4: {
			int total = spf.getInt(KEY_EVENT_TOTAL, 0) - (int) value;
			spf.edit().putInt(KEY_EVENT_TOTAL, total).commit();
			return total;
		}
		case 5:
			return spf.getInt(KEY_EVENT_NUM + uid, 0);
		default:
			return -1;
		}
	}

	/** Length of the text in a NUL-padded byte array: up to the first NUL. */
	public static int EffectivePwdLen(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0)
				return i;
		}
		return data.length;
	}
}
