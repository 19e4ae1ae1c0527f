/*
 * Stand-in for the one-key Wi-Fi sender: instead of broadcasting the network's name and password
 * to cameras in range, it hands them to the simulated camera that has joined no network yet
 * (com.tutk.IOTC.SimDevice), which joins it and then announces its UID as a camera would: 26 bytes
 * ("UID: ", the 20-character UID, NUL) to UDP port 8888 on 127.0.0.1 once a second, until
 * StopSmartConnection (or for 120 s at most).
 */
package com.mediatek.elian;

import android.util.Log;

import com.tutk.IOTC.SimDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class ElianNative {

	private static final String TAG = "IOTCSim";
	private static final int PORT = 8888;
	private static final long MAX_MS = 120000;

	private static Thread announcer;

	public static boolean LoadLib() {
		return true;
	}

	public static void InitSmartConnection(String target, int v1, int v2) {
		Log.i(TAG, "one-key setup initialised (" + target + ", " + v1 + ", " + v2 + ")");
	}

	public static synchronized void StartSmartConnection(String ssid, String password, String custom, byte auth) {
		StopSmartConnection();
		if (ssid == null || ssid.isEmpty()) {
			Log.w(TAG, "one-key setup: no network name, nothing sent");
			return;
		}
		final String uid = SimDevice.smartConnect(ssid, password);
		if (uid == null)
			return;
		announcer = new Thread(() -> announce(uid), "IOTCSim-announce");
		announcer.setDaemon(true);
		announcer.start();
	}

	public static synchronized void StopSmartConnection() {
		if (announcer != null) {
			announcer.interrupt();
			announcer = null;
			Log.i(TAG, "one-key setup stopped");
		}
	}

	private static void announce(String uid) {
		byte[] msg = new byte[26];
		System.arraycopy("UID: ".getBytes(StandardCharsets.US_ASCII), 0, msg, 0, 5);
		byte[] id = uid.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(id, 0, msg, 5, Math.min(20, id.length));
		InetAddress loopback = InetAddress.getLoopbackAddress();
		long end = System.currentTimeMillis() + MAX_MS;
		try (DatagramSocket socket = new DatagramSocket(0, loopback)) {
			while (System.currentTimeMillis() < end) {
				Thread.sleep(1000);
				socket.send(new DatagramPacket(msg, msg.length, loopback, PORT));
				Log.i(TAG, uid + ": announced on UDP port " + PORT);
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (IOException e) {
			Log.e(TAG, uid + ": announcing failed", e);
		}
	}
}
