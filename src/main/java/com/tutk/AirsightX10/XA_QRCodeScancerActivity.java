/*
 * Runs the phone camera's preview on a SurfaceView and tries to decode each preview frame with
 * ZXing's QRCodeReader. The camera opens once the surface exists and the CAMERA permission is
 * held. On API 23 and later the permission is asked for, and the camera then opens from
 * onRequestPermissionsResult. The camera is released when the surface is destroyed, and the first
 * frame that decodes returns its text and finishes the activity.
 */
package com.tutk.AirsightX10;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the phone camera's preview and decodes its frames; the first QR code found is returned
 * as RESULT_OK with the extra "SCAN_RESULT".
 */
@SuppressWarnings("deprecation")
public class XA_QRCodeScancerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceView preview;
	/**
	 * Holds the live surface between surfaceCreated and surfaceDestroyed and is null otherwise, so
	 * a late permission grant opens the camera only while there is a surface to show the preview
	 * on.
	 */
	private SurfaceHolder surface;
	private final QRCodeReader reader = new QRCodeReader();
	/**
	 * Set by the first decoded frame. Frames can still arrive before finish takes effect, and this
	 * flag stops a second result.
	 */
	private boolean found = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_scanner);
		preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surface = holder;
		// Below API 23 the permission is granted at install time, so only 23 and later check and
		// ask at run time.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
			return;
		}
		openCamera(holder);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denial, or an empty result from a cancelled request, opens nothing, and the screen
		// stays without a preview.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && surface != null)
			openCamera(surface);
	}

	private void openCamera(SurfaceHolder holder) {
		try {
			// Camera.open() returns the first back-facing camera, or null when there is none. A
			// null makes the next line throw, and the catch turns that into the toast.
			camera = Camera.open();
			// Rotates only the on-screen preview; the frames passed to onPreviewFrame keep the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			releaseCamera();
			Toast.makeText(this, R.string.qrcode_no_camera, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surface = null;
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so no frame arrives for a camera that has
			// been released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Decodes the frame's luminance (the Y plane of NV21) as a QR code. */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (found || data == null)
			return;
		// The preview size is read for every frame. The first width*height bytes of the frame are
		// its Y plane, which the source below takes as the whole image, with no crop and no
		// mirroring.
		Camera.Size size = cam.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			// decode throws when a frame holds no readable code. Any exception is treated as no
			// code, and the scanner waits for the next frame.
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (Exception e) {
			// No QR code in this frame
			return;
		} finally {
			// Runs on both paths, including the early return, so the reader carries no state from
			// one frame to the next.
			reader.reset();
		}
		found = true;
		Intent intent = new Intent();
		intent.putExtra("SCAN_RESULT", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
