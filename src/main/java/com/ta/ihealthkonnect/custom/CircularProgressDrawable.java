/*
 * Draws one arc whose start angle and length are recomputed from the elapsed time on every frame.
 * The colour moves to the next entry of the array each turn. start records the start time and
 * schedules run. run invalidates the drawable, which triggers draw, and reschedules itself every
 * 16 ms while running. stop clears the flag and removes the pending run. Instances come only from
 * Builder.
 */
package com.ta.ihealthkonnect.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * An indeterminate progress ring: an arc that turns and takes each of its colours in turn.
 */
public class CircularProgressDrawable extends Drawable implements Animatable, Runnable {

	private static final long FRAME_MILLIS = 16;
	private static final long TURN_MILLIS = 1200;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private final int[] mColors;
	/**
	 * Zero until start; drawing before start measures elapsed time from the uptime clock's zero.
	 */
	private long mStartTime;
	private boolean mRunning;

	private CircularProgressDrawable(int[] colors, float strokeWidth) {
		mColors = colors;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(strokeWidth);
	}

	public static class Builder {
		private final float mStrokeWidth;
		/**
		 * Must hold at least one colour, because draw takes the turn modulo its length and an
		 * empty array divides by zero.
		 */
		private int[] mColors = { 0xFF2373B0 };

		public Builder(Context context) {
			// A 4 dp stroke in pixels; for example, density 2.0 gives 8 px.
			mStrokeWidth = 4 * context.getResources().getDisplayMetrics().density;
		}

		public Builder colors(int[] colors) {
			mColors = colors;
			return this;
		}

		public CircularProgressDrawable build() {
			return new CircularProgressDrawable(mColors, mStrokeWidth);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		long elapsed = SystemClock.uptimeMillis() - mStartTime;
		// For example, 3000 ms elapsed gives turn 2 and progress 0.5; with three colours, the
		// third colour is used.
		int turn = (int) (elapsed / TURN_MILLIS);
		float progress = (elapsed % TURN_MILLIS) / (float) TURN_MILLIS;
		mPaint.setColor(mColors[turn % mColors.length]);
		// Insetting by half the stroke keeps the thick line inside the bounds instead of clipping
		// at the edges.
		float inset = mPaint.getStrokeWidth() / 2;
		mBounds.set(getBounds());
		mBounds.inset(inset, inset);
		// The minus 90 starts the arc at the top. At progress 0 it starts at -90 with a 60-degree
		// sweep; at 0.5 it starts at 90 with 180 degrees. Just before each turn ends the sweep
		// nears 300 degrees, then snaps back to 60.
		canvas.drawArc(mBounds, 360 * progress - 90, 60 + 240 * progress, false, mPaint);
	}

	@Override
	public void start() {
		// The guard stops a second start from resetting the clock or queueing a second run loop.
		if (!mRunning) {
			mRunning = true;
			mStartTime = SystemClock.uptimeMillis();
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
		}
	}

	@Override
	public void stop() {
		mRunning = false;
		unscheduleSelf(this);
	}

	@Override
	public boolean isRunning() {
		return mRunning;
	}

	@Override
	public void run() {
		invalidateSelf();
		// A run already queued when stop is called still invalidates once, but it does not
		// reschedule.
		if (mRunning)
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
