/*
 * Stand-in for the camera SDK's low-level session calls: blocking connects by UID to the
 * simulated cameras (SimDevice), as the one-key setup uses them.
 */
package com.tutk.IOTC;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class IOTCAPIs {

	private static final int ER_UNKNOWN_DEVICE = -1, ER_UNREACHABLE = -2;

	private static final AtomicInteger nextSid = new AtomicInteger();
	private static final Map<Integer, SimDevice> sessions = new ConcurrentHashMap<Integer, SimDevice>();

	public static int IOTC_Get_SessionID() {
		return nextSid.getAndIncrement();
	}

	/** sid when the camera is reachable, else a negative error. */
	public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
		SimDevice d = SimDevice.find(uid);
		if (d == null) {
			Log.i(SimDevice.TAG, uid + ": IOTC connect: unknown device");
			return ER_UNKNOWN_DEVICE;
		}
		if (!d.isJoined()) {
			Log.i(SimDevice.TAG, uid + ": IOTC connect: the camera is on no network, unreachable");
			return ER_UNREACHABLE;
		}
		sessions.put(sid, d);
		Log.i(SimDevice.TAG, uid + ": IOTC session " + sid + " connected");
		return sid;
	}

	public static void IOTC_Connect_Stop_BySID(int sid) {
		SimDevice d = sessions.remove(sid);
		if (d != null)
			Log.i(SimDevice.TAG, d.uid + ": IOTC session " + sid + " closed");
	}

	static SimDevice device(int sid) {
		return sessions.get(sid);
	}
}
