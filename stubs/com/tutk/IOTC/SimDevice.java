/*
 * Stand-in helper: the simulated cameras behind the camera SDK stand-in. They are read once per
 * JVM from the properties file named by system property "iotc.cameras" (see
 * stubs/cameras.properties), keep what the app sets for the life of the JVM, answer IOCtrl
 * requests and draw the video frames. Every request is logged under the tag "IOTCSim".
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the simulated cameras in a map keyed by upper-cased UID. loadIfNeeded builds the map
 * lazily under the class lock on the first find, searchLan or smartConnect call, and leaves it
 * empty when the system property is unset or the file cannot be read; each camera's settings sit
 * under that camera's own lock. handle turns one request type and its bytes into a Reply of
 * another type, reading and writing settings at fixed byte offsets, or returns null for requests
 * that get no reply. PTZ motion is not advanced by a timer: move adds the time since the last
 * command times the speed to pan, tilt or zoom, so it runs before a speed change, a preset store
 * and each frame render to settle the motion already under way. renderFrame draws from the current
 * settings, and the SD methods list the configured folder again on every request.
 */
public final class SimDevice {

	static final String TAG = "IOTCSim";
	static final int FRAME_WIDTH = 320, FRAME_HEIGHT = 240;

	private static Map<String, SimDevice> devices;

	/** A reply to a request: its type and bytes. */
	static final class Reply {
		final int type;
		final byte[] data;

		Reply(int type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	private static final class Wifi {
		final String ssid;
		final byte enctype, signal;

		Wifi(String ssid, byte enctype, byte signal) {
			this.ssid = ssid;
			this.enctype = enctype;
			this.signal = signal;
		}
	}

	final String uid;
	final String password;
	private final String model;
	private final byte[] version;
	private final List<Wifi> wifis = new ArrayList<Wifi>();
	private final int sdSizeMb;
	private final File sdFolder;
	private final int lanPort;

	// What the app sets (guarded by this)
	private boolean joined;
	private String joinedSsid, wifiPassword;
	private int brightness, brMin, brMax, contrast, coMin, coMax, hue = 50, saturation = 50;
	private int ptzSpeed = 5, quality = 3, videoMode = 0, sensitivity = 50;
	private final byte[] alarmActions = new byte[6];
	private final byte[] external = new byte[12];
	private final byte[] smtp = new byte[404];
	private String pushServer;
	private int sessions;
	// PTZ: pan and tilt 0..100, zoom 1..3; a moving command keeps moving until command 0
	private double pan = 50, tilt = 50, zoom = 1;
	private int moving;
	private long movingSince;
	private final Map<Integer, double[]> presets = new HashMap<Integer, double[]>();

	private SimDevice(Properties p, String id, File baseDir, int index) {
		String k = "camera." + id + ".";
		uid = p.getProperty(k + "uid", "").trim().toUpperCase(Locale.ROOT);
		password = p.getProperty(k + "password", "").trim();
		model = p.getProperty(k + "model", "IPCAM-SIM").trim();
		version = new byte[3];
		String[] v = p.getProperty(k + "version", "1.2.3").trim().split("\\.");
		for (int i = 0; i < 3 && i < v.length; i++)
			version[i] = (byte) Integer.parseInt(v[i].trim());
		joined = Boolean.parseBoolean(p.getProperty(k + "joined", "true").trim());
		for (int n = 1; p.getProperty(k + "wifi." + n) != null; n++) {
			// SSID,enctype,signal; the SSID may itself hold commas
			String s = p.getProperty(k + "wifi." + n).trim();
			int c2 = s.lastIndexOf(','), c1 = s.lastIndexOf(',', c2 - 1);
			wifis.add(new Wifi(s.substring(0, c1).trim(),
					(byte) Integer.parseInt(s.substring(c1 + 1, c2).trim()),
					(byte) Integer.parseInt(s.substring(c2 + 1).trim())));
		}
		joinedSsid = joined ? p.getProperty(k + "wifi.joined") : null;
		sdSizeMb = Integer.parseInt(p.getProperty(k + "sd.size", "0").trim());
		String folder = p.getProperty(k + "sd.folder");
		File f = folder == null ? null : new File(folder.trim());
		sdFolder = f != null && !f.isAbsolute() ? new File(baseDir, f.getPath()) : f;
		brightness = intProp(p, k + "brightness", 50);
		brMin = intProp(p, k + "brightness.min", 0);
		brMax = intProp(p, k + "brightness.max", 100);
		contrast = intProp(p, k + "contrast", 50);
		coMin = intProp(p, k + "contrast.min", 0);
		coMax = intProp(p, k + "contrast.max", 100);
		lanPort = 20000 + index;
	}

	private static int intProp(Properties p, String key, int def) {
		String s = p.getProperty(key);
		return s == null ? def : Integer.parseInt(s.trim());
	}

	static synchronized void loadIfNeeded() {
		if (devices != null)
			return;
		devices = new LinkedHashMap<String, SimDevice>();
		String path = System.getProperty("iotc.cameras");
		if (path == null) {
			Log.w(TAG, "system property iotc.cameras not set: no simulated cameras");
			return;
		}
		File file = new File(path).getAbsoluteFile();
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + file + ": no simulated cameras", e);
			return;
		}
		int index = 0;
		for (String id : p.getProperty("cameras", "").split(",")) {
			if (id.trim().isEmpty())
				continue;
			SimDevice d = new SimDevice(p, id.trim(), file.getParentFile(), index++);
			devices.put(d.uid, d);
			Log.i(TAG, "camera " + d.uid + " loaded (joined " + d.joined + ", SD " + d.sdSizeMb + " MB)");
		}
	}

	/** The camera with this UID, or null. */
	static synchronized SimDevice find(String uid) {
		loadIfNeeded();
		return uid == null ? null : devices.get(uid.trim().toUpperCase(Locale.ROOT));
	}

	/** The cameras that have joined a network, as a LAN search finds them. */
	static synchronized st_LanSearchInfo[] searchLan() {
		loadIfNeeded();
		List<st_LanSearchInfo> found = new ArrayList<st_LanSearchInfo>();
		for (SimDevice d : devices.values()) {
			synchronized (d) {
				if (!d.joined)
					continue;
			}
			byte[] uid = new byte[21];
			Packet.putBytes(uid, 0, d.uid.getBytes(StandardCharsets.US_ASCII), 20);
			byte[] ip = new byte[16];
			Packet.putBytes(ip, 0, "127.0.0.1".getBytes(StandardCharsets.US_ASCII), 16);
			found.add(new st_LanSearchInfo(uid, ip, d.lanPort));
		}
		Log.i(TAG, "LAN search: " + found.size() + " camera(s)");
		return found.toArray(new st_LanSearchInfo[0]);
	}

	/**
	 * For the one-key Wi-Fi stand-in (com.mediatek.elian.ElianNative): the first camera that has
	 * joined no network yet joins this one. Returns its UID, or null when no camera is waiting.
	 */
	public static synchronized String smartConnect(String ssid, String password) {
		loadIfNeeded();
		for (SimDevice d : devices.values()) {
			synchronized (d) {
				if (d.joined)
					continue;
				d.joined = true;
				d.joinedSsid = ssid;
				d.wifiPassword = password;
				Log.i(TAG, d.uid + " <- one-key setup: joined \"" + ssid + "\"");
				return d.uid;
			}
		}
		Log.w(TAG, "one-key setup for \"" + ssid + "\": no camera is waiting for a network");
		return null;
	}

	synchronized boolean isJoined() {
		return joined;
	}

	synchronized void sessionOpened() {
		sessions++;
	}

	synchronized void sessionClosed() {
		sessions--;
	}

	synchronized int sessionCount() {
		return sessions;
	}

	private void log(int type, String effect) {
		Log.i(TAG, uid + " <- " + type + ": " + effect);
	}

	/** Handles one IOCtrl request; returns the reply, or null for requests answered by none. */
	synchronized Reply handle(int type, byte[] d) {
		byte[] r;
		switch (type) {
		case 816: { // device info
			r = new byte[48];
			Packet.putBytes(r, 0, model.getBytes(StandardCharsets.UTF_8), 16);
			Packet.putBytes(r, 16, "SIM".getBytes(StandardCharsets.US_ASCII), 16);
			// version int at 32, highest byte (35) first digit
			r[33] = version[2];
			r[34] = version[1];
			r[35] = version[0];
			Packet.putInt(r, 40, sdSizeMb);
			Packet.putInt(r, 44, sdSizeMb > 0 ? sdSizeMb - sdUsedMb() : 0);
			log(type, "device info: " + model + ", SD " + sdSizeMb + " MB");
			return new Reply(817, r);
		}
		case 61475: // image settings get
			log(type, "image settings get");
			return new Reply(61476, imageSettings());
		case 61477: { // image settings set
			if (d.length < 20) {
				log(type, "image settings set: too short, ignored");
				return null;
			}
			move(moving);
			if (d[3] >= 1 && d[3] <= 10)
				ptzSpeed = d[3];
			brightness = clamp(d[7], brMin, brMax);
			contrast = clamp(d[11], coMin, coMax);
			hue = d[15];
			saturation = d[19];
			log(type, "image settings set: PTZ speed " + ptzSpeed + ", brightness " + brightness
					+ ", contrast " + contrast + ", hue " + hue + ", saturation " + saturation);
			return new Reply(61478, imageSettings());
		}
		case 880: { // video mode set
			r = new byte[8];
			int mode = d.length > 4 ? d[4] : -1;
			if (mode >= 0 && mode <= 3) {
				videoMode = mode;
				log(type, "video mode set to " + mode);
			} else {
				r[4] = 1;
				log(type, "video mode " + mode + " refused");
			}
			return new Reply(881, r);
		}
		case 882: // video mode get
			r = new byte[8];
			r[4] = (byte) videoMode;
			log(type, "video mode get: " + videoMode);
			return new Reply(883, r);
		case 800: { // stream quality set
			r = new byte[8];
			int q = d.length > 4 ? d[4] : -1;
			if (q >= 0 && q <= 5) {
				quality = q;
				log(type, "stream quality set to " + q);
			} else {
				Packet.putInt(r, 0, -1);
				log(type, "stream quality " + q + " refused");
			}
			return new Reply(801, r);
		}
		case 802: // stream quality get
			r = new byte[8];
			r[4] = (byte) quality;
			log(type, "stream quality get: " + quality);
			return new Reply(803, r);
		case 804: { // motion detection set
			r = new byte[4];
			int s = d.length >= 8 ? Packet.byteArrayToInt_Little(d, 4) : -1;
			if (s >= 0 && s <= 100) {
				sensitivity = s;
				log(type, "motion sensitivity set to " + s);
			} else {
				Packet.putInt(r, 0, -1);
				log(type, "motion sensitivity " + s + " refused");
			}
			return new Reply(805, r);
		}
		case 806: // motion detection get
			r = new byte[8];
			Packet.putInt(r, 4, sensitivity);
			log(type, "motion sensitivity get: " + sensitivity);
			return new Reply(807, r);
		case 61461: // alarm actions get
			log(type, "alarm actions get");
			return new Reply(61462, alarmActionBytes());
		case 61463: // alarm actions set, with the sensitivity index
			if (d.length < 8) {
				log(type, "alarm actions set: too short, ignored");
				return null;
			}
			sensitivity = clamp(d[1], 0, 4) * 25;
			System.arraycopy(d, 2, alarmActions, 0, 6);
			log(type, "alarm actions set to " + Arrays.toString(alarmActionBytes()) + ", sensitivity "
					+ sensitivity);
			return new Reply(61464, new byte[4]);
		case 61465: // external alarm get
			log(type, "external alarm get");
			return new Reply(61472, external.clone());
		case 61473: // external alarm set
			System.arraycopy(d, 0, external, 0, Math.min(d.length, external.length));
			log(type, "external alarm set to " + Arrays.toString(external));
			return new Reply(61474, new byte[4]);
		case 61509: // SMTP get
			log(type, "SMTP get");
			return new Reply(61510, smtp.clone());
		case 61511: // SMTP set
			Arrays.fill(smtp, (byte) 0);
			System.arraycopy(d, 0, smtp, 0, Math.min(d.length, smtp.length));
			log(type, "SMTP set: server " + Packet.text(smtp, 296, 32) + ":"
					+ Packet.byteArrayToInt_Little(smtp, 328) + ", first recipient "
					+ Packet.text(smtp, 104, 64));
			return new Reply(61512, new byte[4]);
		case 61754: { // test mail
			String server = Packet.text(smtp, 296, 32), to = Packet.text(smtp, 104, 64);
			int port = Packet.byteArrayToInt_Little(smtp, 328);
			boolean ok = !server.isEmpty() && port > 0 && !to.isEmpty();
			log(type, ok ? "test mail to " + to + " via " + server + ":" + port
					: "test mail: no server, port or recipient set");
			return new Reply(61755, Packet.intToByteArray_Little(ok ? 1 : 0));
		}
		case 832: { // Wi-Fi list
			r = new byte[4 + 36 * wifis.size()];
			Packet.putInt(r, 0, wifis.size());
			for (int i = 0; i < wifis.size(); i++) {
				Wifi w = wifis.get(i);
				int o = 4 + 36 * i;
				Packet.putBytes(r, o, w.ssid.getBytes(StandardCharsets.UTF_8), 32);
				r[o + 32] = 1; // infrastructure
				r[o + 33] = w.enctype;
				r[o + 34] = w.signal;
				r[o + 35] = (byte) (w.ssid.equals(joinedSsid) ? 1 : 0);
			}
			log(type, "Wi-Fi list: " + wifis.size() + " network(s), on \"" + joinedSsid + "\"");
			return new Reply(833, r);
		}
		case 834: { // Wi-Fi set
			r = new byte[4];
			String ssid = d.length >= 64 ? Packet.text(d, 0, 32) : "";
			boolean seen = false;
			for (Wifi w : wifis)
				seen |= w.ssid.equals(ssid);
			if (seen) {
				joinedSsid = ssid;
				wifiPassword = Packet.text(d, 32, 32);
				log(type, "Wi-Fi set: joined \"" + ssid + "\"");
			} else {
				Packet.putInt(r, 0, -1);
				log(type, "Wi-Fi set: \"" + ssid + "\" not in range, refused");
			}
			return new Reply(835, r);
		}
		case 61714: // PTZ speed get
			r = new byte[28];
			Packet.putInt(r, 24, ptzSpeed);
			log(type, "PTZ speed get: " + ptzSpeed);
			return new Reply(61715, r);
		case 61716: { // PTZ speed set
			r = new byte[4];
			int s = d.length >= 28 ? Packet.byteArrayToInt_Little(d, 24) : 0;
			if (s >= 1 && s <= 10) {
				move(moving);
				ptzSpeed = s;
				log(type, "PTZ speed set to " + s);
			} else {
				Packet.putInt(r, 0, -1);
				log(type, "PTZ speed " + s + " refused");
			}
			return new Reply(61717, r);
		}
		case 4097: // PTZ command
			ptz(d.length > 0 ? d[0] & 0xff : 0, d.length > 2 ? d[2] : 0);
			return null;
		case 61726: // SD file list
			return new Reply(61727, sdList());
		case 61728: { // SD file download
			File f = sdFile(d);
			log(type, f != null ? "download of " + f.getName() + " selected"
					: "download of \"" + Packet.text(d, 0, d.length) + "\": no such file");
			return new Reply(61729, Packet.intToByteArray_Little(f != null ? 0 : -1));
		}
		case 808: // supported streams: one, channel 0
			r = new byte[8];
			Packet.putInt(r, 0, 1);
			log(type, "supported streams get: 1");
			return new Reply(809, r);
		case 61621:
			pushServer = Packet.text(d, 0, d.length);
			log(type, "push server address set to " + pushServer);
			return null;
		case 20480:
			log(type, "time get: accepted");
			return null;
		case 61481:
			log(type, "night vision get: accepted");
			return null;
		case 810:
			log(type, "audio format get: accepted");
			return null;
		default:
			log(type, "unknown request, ignored");
			return null;
		}
	}

	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	/** The 20-byte form: each value in the last byte of a 4-byte slot, ranges beside them. */
	private byte[] imageSettings() {
		byte[] r = new byte[20];
		r[3] = (byte) ptzSpeed;
		r[4] = (byte) brMin;
		r[5] = (byte) brMax;
		r[7] = (byte) brightness;
		r[8] = (byte) coMin;
		r[9] = (byte) coMax;
		r[11] = (byte) contrast;
		r[15] = (byte) hue;
		r[19] = (byte) saturation;
		return r;
	}

	private byte[] alarmActionBytes() {
		byte[] r = new byte[8];
		r[0] = (byte) (sensitivity > 0 ? 1 : 0);
		r[1] = (byte) (sensitivity / 25);
		System.arraycopy(alarmActions, 0, r, 2, 6);
		return r;
	}

	// ---- PTZ ----

	/** Brings the position up to now under the running command, then runs the new one. */
	private void move(int command) {
		long now = System.nanoTime();
		double step = (now - movingSince) / 1e9 * ptzSpeed * 5; // units per second
		switch (moving) {
		case 1:
		case 0x24:
			tilt -= step;
			break;
		case 2:
		case 0x25:
			tilt += step;
			break;
		case 3:
		case 0x26:
			pan -= step;
			break;
		case 6:
		case 0x27:
			pan += step;
			break;
		case 23:
			zoom -= step / 50;
			break;
		case 24:
			zoom += step / 50;
			break;
		}
		pan = Math.max(0, Math.min(100, pan));
		tilt = Math.max(0, Math.min(100, tilt));
		zoom = Math.max(1, Math.min(3, zoom));
		moving = command;
		movingSince = now;
	}

	private void ptz(int control, int point) {
		switch (control) {
		case 0:
			move(0);
			log(4097, String.format(Locale.ROOT, "PTZ stop at pan %.1f tilt %.1f zoom %.2f", pan, tilt, zoom));
			break;
		case 10:
			move(moving);
			presets.put(point, new double[] { pan, tilt, zoom });
			log(4097, "PTZ position stored in preset " + point);
			break;
		case 12: {
			double[] p = presets.get(point);
			if (p == null) {
				log(4097, "PTZ preset " + point + " is empty, ignored");
				break;
			}
			move(0);
			pan = p[0];
			tilt = p[1];
			zoom = p[2];
			log(4097, "PTZ moved to preset " + point);
			break;
		}
		case 1: case 2: case 3: case 6: case 0x24: case 0x25: case 0x26: case 0x27: case 23: case 24:
			move(control);
			log(4097, "PTZ moving (command " + control + ")");
			break;
		default:
			log(4097, "PTZ command " + control + " unknown, ignored");
		}
	}

	// ---- frames ----

	/**
	 * A frame: a grey field whose shade follows the brightness, and a square marking the PTZ
	 * position (sized by the zoom, set off by the contrast), flipped and mirrored per the video
	 * mode (1 flip, 2 mirror, 3 both).
	 */
	synchronized Bitmap renderFrame() {
		move(moving);
		int shade = 255 * (brightness - brMin) / Math.max(1, brMax - brMin);
		int delta = 255 * (contrast - coMin) / Math.max(1, coMax - coMin);
		int mark = shade > 127 ? Math.max(0, shade - delta) : Math.min(255, shade + delta);
		float x = (float) (pan / 100 * FRAME_WIDTH), y = (float) (tilt / 100 * FRAME_HEIGHT);
		if ((videoMode & 2) != 0)
			x = FRAME_WIDTH - x;
		if ((videoMode & 1) != 0)
			y = FRAME_HEIGHT - y;
		float half = (float) (8 * zoom);
		Bitmap bmp = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(shade, shade, shade));
		Paint paint = new Paint();
		paint.setColor(Color.rgb(mark, mark, mark));
		new Canvas(bmp).drawRect(x - half, y - half, x + half, y + half, paint);
		return bmp;
	}

	// ---- SD card ----

	private File[] sdFiles() {
		File[] files = sdFolder == null ? null : sdFolder.listFiles();
		List<File> list = new ArrayList<File>();
		if (files != null)
			for (File f : files)
				if (f.isFile() && f.getName().getBytes(StandardCharsets.UTF_8).length < 24)
					list.add(f);
		File[] sorted = list.toArray(new File[0]);
		Arrays.sort(sorted);
		return sorted;
	}

	private int sdUsedMb() {
		long bytes = 0;
		for (File f : sdFiles())
			bytes += f.length();
		return (int) ((bytes + (1 << 20) - 1) >> 20);
	}

	/** Count at 0 and 4, then 84-byte records: 0, name (24), start (20), end (32), size. */
	private byte[] sdList() {
		if (sdSizeMb <= 0) {
			byte[] r = new byte[8];
			Packet.putInt(r, 0, -1);
			Packet.putInt(r, 4, -1);
			log(61726, "SD file list: no SD card");
			return r;
		}
		File[] files = sdFiles();
		byte[] r = new byte[8 + 84 * files.length];
		Packet.putInt(r, 0, files.length);
		Packet.putInt(r, 4, files.length);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
		for (int i = 0; i < files.length; i++) {
			int o = 8 + 84 * i;
			byte[] time = fmt.format(new Date(files[i].lastModified())).getBytes(StandardCharsets.US_ASCII);
			Packet.putBytes(r, o + 4, files[i].getName().getBytes(StandardCharsets.UTF_8), 24);
			Packet.putBytes(r, o + 28, time, 20);
			Packet.putBytes(r, o + 48, time, 32);
			Packet.putInt(r, o + 80, (int) files[i].length());
		}
		log(61726, "SD file list: " + files.length + " file(s)");
		return r;
	}

	/** The SD file a download request names, or null. */
	synchronized File sdFile(byte[] request) {
		if (sdSizeMb <= 0)
			return null;
		String name = Packet.text(request, 0, request.length);
		for (File f : sdFiles())
			if (f.getName().equals(name))
				return f;
		return null;
	}
}
