/*
 * Stores cameras and snapshot records in the SQLite file camera.db through SQLiteOpenHelper, which
 * creates both tables on first open. deviceValues builds a device row, update writes only to
 * camdevice, and delete removes rows by dev_uid from either table. Each public method opens the
 * writable database, runs one statement and then closes it.
 */
package com.tutk.AirsightX10.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored cameras (table camdevice) and the snapshots taken of them (table snapshot).
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "camera.db";
	/**
	 * onUpgrade does nothing, so raising this number leaves the tables of an installed database
	 * unchanged.
	 */
	private static final int DB_VERSION = 1;

	public static final String TABLE_DEVICE = "camdevice";
	public static final String TABLE_SNAPSHOT = "snapshot";

	public DatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These column names must match the keys used in deviceValues and in the updates below; a
		// key with no matching column makes that write fail.
		db.execSQL("CREATE TABLE " + TABLE_DEVICE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "dev_nickname TEXT, dev_uid TEXT, dev_name TEXT, dev_pwd TEXT, "
				+ "view_acc TEXT, view_pwd TEXT, event_notification INTEGER, camera_channel INTEGER, "
				+ "snapshot BLOB, function INTEGER, function_list TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_SNAPSHOT + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "dev_uid TEXT, file_path TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Returns the new row id, -1 on failure. */
	public long addDevice(String nickname, String uid, String devName, String devPwd, String viewAcc,
			String viewPwd, int eventNotification, int cameraChannel, long function, String functionList) {
		// function and function_list are written only here on insert; the update methods leave
		// their stored values unchanged.
		ContentValues values = deviceValues(uid, nickname, devName, devPwd, viewAcc, viewPwd, eventNotification,
				cameraChannel);
		values.put("function", function);
		values.put("function_list", functionList);
		SQLiteDatabase db = getWritableDatabase();
		// insert catches SQL errors and returns -1 instead of throwing.
		long id = db.insert(TABLE_DEVICE, null, values);
		db.close();
		return id;
	}

	public void removeDeviceByUID(String uid) {
		delete(TABLE_DEVICE, uid);
	}

	public void removeSnapshotByUID(String uid) {
		delete(TABLE_SNAPSHOT, uid);
	}

	/** Updates the row of dbId; with dbId 0 (no id known) the row of the camera's UID. */
	public void updateDeviceInfoByDBID(long dbId, String uid, String nickname, String devName, String devPwd,
			String viewAcc, String viewPwd, int eventNotification, int cameraChannel) {
		ContentValues values = deviceValues(uid, nickname, devName, devPwd, viewAcc, viewPwd, eventNotification,
				cameraChannel);
		// AUTOINCREMENT ids start at 1, so an id of 0 or less cannot name a row and the update
		// falls back to the UID. That fallback updates every row with that UID.
		if (dbId > 0)
			update(values, "_id = ?", String.valueOf(dbId));
		else
			update(values, "dev_uid = ?", uid);
	}

	public void updateDeviceChannelByUID(String uid, int channel) {
		ContentValues values = new ContentValues();
		values.put("camera_channel", channel);
		update(values, "dev_uid = ?", uid);
	}

	public void updateDeviceSnapshotByUID(String uid, byte[] snapshot) {
		ContentValues values = new ContentValues();
		values.put("snapshot", snapshot);
		update(values, "dev_uid = ?", uid);
	}

	private static ContentValues deviceValues(String uid, String nickname, String devName, String devPwd,
			String viewAcc, String viewPwd, int eventNotification, int cameraChannel) {
		ContentValues values = new ContentValues();
		values.put("dev_uid", uid);
		values.put("dev_nickname", nickname);
		values.put("dev_name", devName);
		values.put("dev_pwd", devPwd);
		values.put("view_acc", viewAcc);
		values.put("view_pwd", viewPwd);
		values.put("event_notification", eventNotification);
		values.put("camera_channel", cameraChannel);
		return values;
	}

	/**
	 * Removes every row with this UID from the given table; when no row matches, nothing changes.
	 * The match is exact and case-sensitive under SQLite's default collation.
	 */
	private void delete(String table, String uid) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(table, "dev_uid = ?", new String[] { uid });
		db.close();
	}

	/**
	 * Always writes to camdevice; the where clause takes one placeholder, filled from arg.
	 */
	private void update(ContentValues values, String where, String arg) {
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_DEVICE, values, where, new String[] { arg });
		db.close();
	}
}
