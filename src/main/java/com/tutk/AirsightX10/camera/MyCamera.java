package com.tutk.AirsightX10.camera;

import android.content.Context;
import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A stored camera: its name, UID and login, the connection status it hears from its own
 * session/channel results, and recording of channel frames to a Motion JPEG file.
 */
public class MyCamera extends Camera {

	public String mDevUID;
	public Bitmap snapshot = null;
	public int LastAudioMode = 0;

	private final String mName;
	private String mViewPassword;
	private final String mUUID = UUID.randomUUID().toString();

	// Status from the results heard; written on the SDK's thread, read on the UI thread
	private volatile boolean mSessionUp = false;
	private volatile boolean mChannelUp = false;
	private volatile boolean mPasswordWrong = false;
	private volatile String mOfflineReason = null;
	private volatile boolean mHasFrame = false;

	// Recording: every frame of mRecordChannel is appended as a JPEG while mRecordStream is open
	private final Object mRecordLock = new Object();
	private OutputStream mRecordStream = null;
	private int mRecordChannel = -1;

	public MyCamera(String name, String uid, String viewAccount, String viewPassword, Context context) {
		super();
		mName = name;
		mDevUID = uid;
		mViewPassword = viewPassword;
		// Registered first, so the status is current before the screens' listeners run
		registerIOTCListener(mStateListener);
	}

	public String getName() {
		return mName;
	}

	public String getUID() {
		return mDevUID;
	}

	public String getPassword() {
		return mViewPassword;
	}

	public void setPassword(String password) {
		mViewPassword = password;
	}

	public String getUUID() {
		return mUUID;
	}

	/**
	 * "online" when session and channel 0 are up, "password wrong" after result 5 (until the next
	 * connect), "offline: reason" after a disconnect or failure, else "connecting".
	 */
	public String exportStatus() {
		if (mPasswordWrong)
			return "password wrong";
		if (mSessionUp && mChannelUp)
			return "online";
		if (mOfflineReason != null)
			return "offline: " + mOfflineReason;
		return "connecting";
	}

	/** -1 while channel 0 has given no frame since the last connect, else 0. */
	public int canRecordVideo() {
		return mHasFrame ? 0 : -1;
	}

	public boolean isRecord() {
		synchronized (mRecordLock) {
			return mRecordStream != null;
		}
	}

	/** Opens path for the channel's frames; false when already recording or the file can't be made. */
	public boolean startRecord(int avChannel, String path, int type) {
		synchronized (mRecordLock) {
			if (mRecordStream != null)
				return false;
			try {
				mRecordStream = new FileOutputStream(path, false);
			} catch (IOException e) {
				return false;
			}
			mRecordChannel = avChannel;
			return true;
		}
	}

	/** Closes the record file; false when that channel was not recording. */
	public boolean stopRecord(int avChannel) {
		synchronized (mRecordLock) {
			if (mRecordStream == null || mRecordChannel != avChannel)
				return false;
			boolean ok = true;
			try {
				mRecordStream.close();
			} catch (IOException e) {
				ok = false;
			}
			mRecordStream = null;
			mRecordChannel = -1;
			return ok;
		}
	}

	private static String reason(int resultCode) {
		switch (resultCode) {
		case 3:
			return "disconnected";
		case 4:
			return "unknown device";
		default:
			return "connection failed";
		}
	}

	private static boolean isFailure(int resultCode) {
		return resultCode == 3 || resultCode == 4 || resultCode == 6 || resultCode == 8;
	}

	private final IRegisterIOTCListener mStateListener = new IRegisterIOTCListener() {

		@Override
		public void receiveSessionInfo(Camera camera, int resultCode) {
			if (resultCode == 1) {
				// A new connect: forget the last outcome
				mSessionUp = false;
				mChannelUp = false;
				mPasswordWrong = false;
				mOfflineReason = null;
				mHasFrame = false;
			} else if (resultCode == 2) {
				mSessionUp = true;
				mOfflineReason = null;
			} else if (resultCode == 5) {
				mPasswordWrong = true;
			} else if (isFailure(resultCode)) {
				mSessionUp = false;
				mChannelUp = false;
				mOfflineReason = reason(resultCode);
			}
		}

		@Override
		public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
			if (avChannel != DEFAULT_AV_CHANNEL)
				return;
			if (resultCode == 2) {
				mChannelUp = true;
				mPasswordWrong = false;
				mOfflineReason = null;
			} else if (resultCode == 5) {
				mChannelUp = false;
				mPasswordWrong = true;
			} else if (isFailure(resultCode)) {
				mChannelUp = false;
				mOfflineReason = reason(resultCode);
			}
		}

		@Override
		public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
			if (bmp == null)
				return;
			if (avChannel == DEFAULT_AV_CHANNEL)
				mHasFrame = true;
			synchronized (mRecordLock) {
				if (mRecordStream == null || avChannel != mRecordChannel)
					return;
				// Motion JPEG: the frames' JPEGs one after another
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, mRecordStream);
			}
		}

		@Override
		public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		}

		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		}
	};
}
