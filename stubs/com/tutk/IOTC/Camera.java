/*
 * Stand-in for the camera SDK's Camera: one P2P session to a simulated camera (SimDevice) with its
 * AV channels, IOCtrl requests and replies, video frames and SD file download. Every request runs
 * on this Camera's single worker thread, which also makes all listener calls, so results and
 * replies arrive in the order of the requests, as from a network.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class Camera {

	public static final int DEFAULT_AV_CHANNEL = 0;

	private static final String TAG = SimDevice.TAG;
	private static final long FRAME_MS = 200;
	private static final int CHUNK = 1024;
	private static final ThreadFactory DAEMONS = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "IOTCSim-camera");
			t.setDaemon(true);
			return t;
		}
	};

	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private final List<Monitor> monitors = new CopyOnWriteArrayList<Monitor>();
	private final ScheduledThreadPoolExecutor worker;

	// Read from any thread
	private volatile boolean sessionUp;
	/** The last connect's failure (4 or 6), reported again to a channel started on it; 0 if none. */
	private int sessionFailure;
	private final Set<Integer> channels = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
	private final Map<Integer, Bitmap> newest = new ConcurrentHashMap<Integer, Bitmap>();

	// Worker thread only
	private String uid;
	private SimDevice device;
	private final Set<Integer> showing = new HashSet<Integer>();
	private final Set<Integer> listening = new HashSet<Integer>(), speaking = new HashSet<Integer>();
	private ScheduledFuture<?> frameTask;
	private long windowStart, windowBytes;
	private int windowFrames, frameCount;
	private File download;
	private Transfer transfer;

	public Camera() {
		worker = new ScheduledThreadPoolExecutor(1, DAEMONS);
		// The thread ends when idle, so forgotten Camera objects hold none
		worker.setKeepAliveTime(5, TimeUnit.SECONDS);
		worker.allowCoreThreadTimeOut(true);
		worker.setRemoveOnCancelPolicy(true);
	}

	public static void init() {
		SimDevice.loadIfNeeded();
	}

	public static st_LanSearchInfo[] SearchLAN() {
		return SimDevice.searchLan();
	}

	// ---- listeners and monitors ----

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		if (listeners.contains(listener))
			return false;
		return listeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return listeners.remove(listener);
	}

	void addMonitor(Monitor monitor) {
		monitors.add(monitor);
	}

	void removeMonitor(Monitor monitor) {
		monitors.remove(monitor);
	}

	/** Calls each listener in registration order, going on past a listener's exception. */
	private void each(Consumer<IRegisterIOTCListener> call) {
		for (IRegisterIOTCListener l : listeners) {
			try {
				call.accept(l);
			} catch (RuntimeException e) {
				reportUncaught(e);
			}
		}
	}

	/** The executor would keep a task's exception to itself: report it as uncaught on this thread. */
	private static void reportUncaught(RuntimeException e) {
		Thread t = Thread.currentThread();
		t.getUncaughtExceptionHandler().uncaughtException(t, e);
	}

	private void post(final Runnable task) {
		worker.execute(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				reportUncaught(e);
			}
		});
	}

	private void session(final int result) {
		each(l -> l.receiveSessionInfo(this, result));
	}

	private void channel(final int ch, final int result) {
		each(l -> l.receiveChannelInfo(this, ch, result));
	}

	private void ioctrl(final int ch, final int type, final byte[] data) {
		each(l -> l.receiveIOCtrlData(this, ch, type, data));
	}

	// ---- session and channels ----

	public void connect(final String uid) {
		post(() -> {
			if (sessionUp) {
				Log.i(TAG, uid + ": connect while connected, ignored");
				return;
			}
			this.uid = uid;
			session(1);
			SimDevice d = SimDevice.find(uid);
			if (d == null) {
				Log.i(TAG, uid + ": connect: unknown device");
				sessionFailure = 4;
				session(4);
			} else if (!d.isJoined()) {
				Log.i(TAG, uid + ": connect: the camera is on no network, unreachable");
				sessionFailure = 6;
				session(6);
			} else {
				device = d;
				sessionFailure = 0;
				sessionUp = true;
				d.sessionOpened();
				Log.i(TAG, uid + ": session connected");
				session(2);
			}
		});
	}

	public void start(final int avChannel, final String viewAccount, final String viewPassword) {
		post(() -> {
			if (!sessionUp) {
				Log.w(TAG, uid + ": start of channel " + avChannel + " without a session");
				if (sessionFailure != 0)
					channel(avChannel, sessionFailure);
			} else if (channels.contains(avChannel)) {
				Log.i(TAG, uid + ": channel " + avChannel + " already started");
			} else if ("admin".equals(viewAccount) && device.password.equals(viewPassword)) {
				channels.add(avChannel);
				Log.i(TAG, uid + ": channel " + avChannel + " connected");
				channel(avChannel, 2);
			} else {
				Log.i(TAG, uid + ": channel " + avChannel + ": wrong account or password");
				channel(avChannel, 5);
			}
		});
	}

	public void disconnect() {
		post(() -> {
			showing.clear();
			stopFrames();
			endTransfer();
			if (!sessionUp) {
				Log.i(TAG, uid + ": disconnect without a session");
				return;
			}
			List<Integer> had = new ArrayList<Integer>(channels);
			channels.clear();
			sessionUp = false;
			device.sessionClosed();
			device = null;
			Log.i(TAG, uid + ": disconnected");
			session(3);
			for (int ch : had)
				channel(ch, 3);
		});
	}

	public boolean isSessionConnected() {
		return sessionUp;
	}

	public boolean isChannelConnected(int avChannel) {
		return channels.contains(avChannel);
	}

	public byte[] getIp() {
		return "127.0.0.1".getBytes(StandardCharsets.US_ASCII);
	}

	/** The camera gives one stream, channel 0. */
	public int[] getSupportedStream() {
		return new int[] { DEFAULT_AV_CHANNEL };
	}

	// ---- IOCtrl ----

	public void sendIOCtrl(final int avChannel, final int type, byte[] data) {
		final byte[] req = data == null ? new byte[0] : data.clone();
		post(() -> {
			if (!channels.contains(avChannel)) {
				Log.w(TAG, uid + ": request " + type + " on channel " + avChannel + " not connected, dropped");
				return;
			}
			if (type == 61728)
				download = device.sdFile(req);
			SimDevice.Reply reply = device.handle(type, req);
			if (reply != null)
				ioctrl(avChannel, reply.type, reply.data);
		});
	}

	// ---- video and audio ----

	public void startShow(final int avChannel, boolean avNoClearBuf) {
		post(() -> {
			showing.add(avChannel);
			Log.i(TAG, uid + ": show channel " + avChannel);
			if (frameTask == null) {
				windowStart = System.nanoTime();
				windowBytes = 0;
				windowFrames = 0;
				frameTask = worker.scheduleAtFixedRate(new FrameTick(this), 0, FRAME_MS, TimeUnit.MILLISECONDS);
			}
		});
	}

	public void stopShow(final int avChannel) {
		post(() -> {
			if (showing.remove(avChannel))
				Log.i(TAG, uid + ": stop showing channel " + avChannel);
			if (showing.isEmpty())
				stopFrames();
		});
	}

	private void stopFrames() {
		if (frameTask != null) {
			frameTask.cancel(false);
			frameTask = null;
		}
	}

	/** Holds its Camera weakly, so a Camera the app has dropped stops sending frames. */
	private static final class FrameTick implements Runnable {
		private final WeakReference<Camera> camera;

		FrameTick(Camera camera) {
			this.camera = new WeakReference<Camera>(camera);
		}

		@Override
		public void run() {
			Camera c = camera.get();
			if (c == null)
				throw new IllegalStateException("camera dropped"); // ends the repetition
			try {
				c.sendFrames();
			} catch (RuntimeException e) {
				reportUncaught(e);
			}
		}
	}

	private void sendFrames() {
		for (final int ch : showing) {
			if (!channels.contains(ch))
				continue;
			final Bitmap bmp = device.renderFrame();
			newest.put(ch, bmp);
			each(l -> l.receiveFrameData(this, ch, bmp));
			for (Monitor m : monitors)
				if (m.channel == ch)
					m.showFrame(bmp);
			frameCount++;
			windowFrames++;
			windowBytes += bmp.getByteCount();
			final long elapsed = (System.nanoTime() - windowStart) / 1000000;
			if (elapsed >= 1000) {
				final long kbps = windowBytes * 8 / elapsed;
				final int fps = (int) (windowFrames * 1000 / elapsed);
				final int online = device.sessionCount();
				each(l -> l.receiveFrameInfo(this, ch, kbps, fps, online, frameCount, 0));
				windowStart = System.nanoTime();
				windowBytes = 0;
				windowFrames = 0;
			}
		}
	}

	/** A copy of the newest frame of the channel, null before the first. */
	public Bitmap Snapshot(int avChannel) {
		Bitmap bmp = newest.get(avChannel);
		return bmp == null ? null : bmp.copy(Bitmap.Config.ARGB_8888, false);
	}

	/**
	 * In this stub, only the channel is recorded and logged, and no audio is received or played.
	 * The SDK's Camera starts receiving and playing the camera's audio.
	 */
	public void startListening(final int avChannel) {
		post(() -> {
			if (listening.add(avChannel))
				Log.i(TAG, uid + ": listening on channel " + avChannel);
		});
	}

	public void stopListening(final int avChannel) {
		post(() -> {
			if (listening.remove(avChannel))
				Log.i(TAG, uid + ": stopped listening on channel " + avChannel);
		});
	}

	/**
	 * In this stub, only the channel is recorded and logged, and nothing is captured or sent. The
	 * SDK's Camera sends microphone audio to the camera.
	 */
	public void startSpeaking(final int avChannel) {
		post(() -> {
			if (speaking.add(avChannel))
				Log.i(TAG, uid + ": speaking on channel " + avChannel);
		});
	}

	public void stopSpeaking(final int avChannel) {
		post(() -> {
			if (speaking.remove(avChannel))
				Log.i(TAG, uid + ": stopped speaking on channel " + avChannel);
		});
	}

	// ---- SD file download ----

	/**
	 * Writes the SD file the last download request (61728) named to path, in chunks: each chunk is
	 * reported as IOCtrl type 11 (its byte count), and type 12 (bytes so far) comes about once a
	 * second until stopFileTransfer.
	 */
	public void startFileTransfer(final int avChannel, final String path, final int type) {
		post(() -> {
			endTransfer();
			if (!channels.contains(avChannel)) {
				Log.w(TAG, uid + ": file transfer on channel " + avChannel + " not connected, dropped");
				return;
			}
			transfer = new Transfer(avChannel, path, download);
		});
	}

	public void stopFileTransfer(final int avChannel, final int type) {
		post(() -> {
			if (transfer != null && transfer.ch == avChannel)
				endTransfer();
		});
	}

	private void endTransfer() {
		if (transfer != null) {
			transfer.end();
			transfer = null;
		}
	}

	private final class Transfer {
		final int ch;
		private final String path;
		private FileInputStream in;
		private FileOutputStream out;
		private int sent;
		private ScheduledFuture<?> chunks;
		private final ScheduledFuture<?> ticks;

		Transfer(int ch, String path, File source) {
			this.ch = ch;
			this.path = path;
			ticks = worker.scheduleAtFixedRate(() -> ioctrl(ch, 12, Packet.intToByteArray_Little(sent)),
					1000, 1000, TimeUnit.MILLISECONDS);
			if (source == null) {
				Log.w(TAG, uid + ": file transfer to " + path + ": no SD file selected");
				return;
			}
			try {
				in = new FileInputStream(source);
				out = new FileOutputStream(path, false);
			} catch (IOException e) {
				Log.e(TAG, uid + ": file transfer to " + path + " failed", e);
				close();
				return;
			}
			Log.i(TAG, uid + ": file transfer of " + source.getName() + " to " + path + " started");
			chunks = worker.scheduleWithFixedDelay(this::chunk, 50, 50, TimeUnit.MILLISECONDS);
		}

		private void chunk() {
			byte[] buf = new byte[CHUNK];
			try {
				int n = in.read(buf);
				if (n < 0) {
					Log.i(TAG, uid + ": file transfer to " + path + " complete, " + sent + " bytes");
					close();
					return;
				}
				out.write(buf, 0, n);
				sent += n;
				ioctrl(ch, 11, Packet.intToByteArray_Little(n));
			} catch (IOException e) {
				Log.e(TAG, uid + ": file transfer to " + path + " failed", e);
				close();
			}
		}

		private void close() {
			if (chunks != null)
				chunks.cancel(false);
			try {
				if (in != null)
					in.close();
			} catch (IOException ignored) {
				// only read
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				Log.e(TAG, uid + ": closing " + path + " failed", e);
			}
			in = null;
			out = null;
		}

		void end() {
			ticks.cancel(false);
			close();
			Log.i(TAG, uid + ": file transfer to " + path + " stopped");
		}
	}
}
