/*
 * Decodes a GIF resource into a Movie and draws the frame for the current time, scaled to fill the
 * view. The playback time is SystemClock.uptimeMillis minus movieStart, taken modulo the movie's
 * length, and onDraw keeps posting redraws while the view is not paused. The view starts paused,
 * so it shows frame time 0 until setPaused(false).
 */
package com.belnevel.root;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/** Plays a GIF resource in a loop with android.graphics.Movie. */
@SuppressWarnings("deprecation")
public class GifView extends View {

	private Movie movie;
	/**
	 * 0 means not started: the next unpaused draw sets it to the current uptime.
	 */
	private long movieStart = 0;
	/**
	 * The frame time last drawn, in milliseconds from the movie's start; it stays fixed while
	 * paused.
	 */
	private int currentTime = 0;
	private boolean paused = true;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws on a software canvas only
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int id) {
		InputStream in = getResources().openRawResource(id);
		movie = Movie.decodeStream(in);
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		// On resume, movieStart is moved back so play continues from the same frame. For example,
		// paused at 400 and resumed at uptime 10000 gives movieStart 9600, so a draw at 10050
		// shows time 450.
		if (this.paused && !paused)
			movieStart = SystemClock.uptimeMillis() - currentTime;
		this.paused = paused;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null)
			return;
		if (!paused) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0)
				movieStart = now;
			// A movie that reports no duration is treated as 1000 ms long, so the modulo never
			// divides by zero.
			int duration = movie.duration() > 0 ? movie.duration() : 1000;
			currentTime = (int) ((now - movieStart) % duration);
		}
		movie.setTime(currentTime);
		if (movie.width() > 0 && movie.height() > 0) {
			canvas.save();
			// Each axis is scaled separately, so the GIF is stretched whenever the view's
			// proportions differ from its own.
			canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
			movie.draw(canvas, 0, 0);
			canvas.restore();
		}
		if (!paused)
			postInvalidateOnAnimation();
	}
}
