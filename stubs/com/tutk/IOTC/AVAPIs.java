/*
 * Stand-in for the camera SDK's low-level AV client calls: logging in on a session that
 * IOTCAPIs opened to a simulated camera.
 */
package com.tutk.IOTC;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AVAPIs {

	public static final int AV_ER_WRONG_VIEWACCorPWD = -20;
	private static final int AV_ER_INVALID_SID = -21;

	private static final AtomicInteger nextCid = new AtomicInteger();
	private static final Map<Integer, SimDevice> clients = new ConcurrentHashMap<Integer, SimDevice>();

	/** A client id, or a negative error; servType[0] and resend[0] are set to 0. */
	public static int avClientStart2(int sid, String account, String password, int timeoutSec,
			int[] servType, int channel, int[] resend) {
		SimDevice d = IOTCAPIs.device(sid);
		if (d == null) {
			Log.i(SimDevice.TAG, "AV client start on session " + sid + ": no such session");
			return AV_ER_INVALID_SID;
		}
		if (!"admin".equals(account) || !d.password.equals(password)) {
			Log.i(SimDevice.TAG, d.uid + ": AV client start: wrong account or password");
			return AV_ER_WRONG_VIEWACCorPWD;
		}
		if (servType != null && servType.length > 0)
			servType[0] = 0;
		if (resend != null && resend.length > 0)
			resend[0] = 0;
		int cid = nextCid.getAndIncrement();
		clients.put(cid, d);
		Log.i(SimDevice.TAG, d.uid + ": AV client " + cid + " started on channel " + channel);
		return cid;
	}

	public static void avClientStop(int cid) {
		SimDevice d = clients.remove(cid);
		if (d != null)
			Log.i(SimDevice.TAG, d.uid + ": AV client " + cid + " stopped");
	}
}
