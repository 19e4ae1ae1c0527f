/*
 * Stand-in for the camera SDK's video view: shows the newest frame of the attached Camera's
 * channel, scaled to the view, and zooms by pinch up to the set maximum.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class Monitor extends View {

	/** true: the frame fills the view; false: it keeps its aspect ratio, centred. */
	public boolean isBaby820;

	private Camera camera;
	int channel;
	private volatile Bitmap frame;
	private float maxZoom = 1f, zoom = 1f;
	private final ScaleGestureDetector scaler;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect dst = new Rect();

	public Monitor(Context context) {
		this(context, null);
	}

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				invalidate();
				return true;
			}
		});
	}

	public void attachCamera(Camera camera, int avChannel) {
		detachCamera();
		if (camera == null)
			return;
		this.camera = camera;
		channel = avChannel;
		camera.addMonitor(this);
	}

	public void detachCamera() {
		if (camera != null)
			camera.removeMonitor(this);
		camera = null;
		frame = null;
		postInvalidate();
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = Math.max(1f, maxZoom);
		zoom = Math.min(zoom, this.maxZoom);
	}

	/** Called by the attached Camera's worker thread for each frame of the channel. */
	void showFrame(Bitmap bmp) {
		frame = bmp;
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (maxZoom <= 1f)
			return super.onTouchEvent(event);
		scaler.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bmp = frame;
		if (bmp == null)
			return;
		int left = getPaddingLeft(), top = getPaddingTop();
		int w = getWidth() - left - getPaddingRight(), h = getHeight() - top - getPaddingBottom();
		if (w <= 0 || h <= 0)
			return;
		if (isBaby820) {
			dst.set(left, top, left + w, top + h);
		} else {
			float scale = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
			int dw = Math.round(bmp.getWidth() * scale), dh = Math.round(bmp.getHeight() * scale);
			dst.set(left + (w - dw) / 2, top + (h - dh) / 2, left + (w + dw) / 2, top + (h + dh) / 2);
		}
		canvas.save();
		canvas.scale(zoom, zoom, left + w / 2f, top + h / 2f);
		canvas.drawBitmap(bmp, null, dst, paint);
		canvas.restore();
	}
}
