/*
 * Draws a row of vertical bars, one every 5 pixels, that rise and fall at random as a
 * spectrum-style animation. The caller feeds in playback seconds through setTime and switches
 * drawing on or off with startAnimation and stopAnimation. A background LoopThread posts an
 * invalidate to the view's Handler every 250 ms while the animation flag is set. Each onDraw then
 * picks, for every bar, a random top edge from a height range. That range depends on the current
 * second relative to endTime and allTime and on which tenth of the width the bar lies in.
 */
package com.norvazo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class SpecView extends View {
	/**
	 * Its stroke width, anti-aliasing and gradient shader are applied once, by initPaint on the
	 * first draw.
	 */
	private Paint mPaint = new Paint();

	private float mPaintstroke;
	private Shader mShader;

	/**
	 * Flat array for Canvas.drawLines holding four floats per bar: x0, y0, x1 and y1.
	 */
	private float[] mPoints;
	private final int start_X = 5;

	/**
	 * Read by LoopThread on its own thread, so it is volatile to let a write from
	 * onDetachedFromWindow end the loop.
	 */
	private volatile boolean runFlag = true;
	/**
	 * Static, so starting or stopping the animation on any SpecView affects the loops and drawing
	 * of every instance.
	 */
	private static boolean indicate = false;
	/**
	 * All three start at -1, and autoSelectByTime treats a negative curSecond as the short-bar
	 * case.
	 */
	private int curSecond = -1;
	private int allTime = -1;
	/**
	 * A positive value selects the fall driven by specAnimDownByEndtime, and 0 selects the fall
	 * over the last 10 seconds of allTime.
	 */
	private int endTime = -1; // 截至时间

	/**
	 * Created in init, so its posts run on the looper of the thread that constructed the view.
	 */
	private Handler handler = null;
	private FlushSpecRunnable flushSpecRunnable = null;

	public int getCurSecond() {
		return curSecond;
	}

	/**
	 * Leaves endTime unchanged, so on a fresh view it stays -1 and autoSelectByTime takes neither
	 * the steady nor the falling branches.
	 */
	public void setTime(int curSecond, int allTime) {
		this.curSecond = curSecond;
		this.allTime = allTime;
	}

	public void setTime(int curSecond, int endTime, int allTime) {
		this.curSecond = curSecond;
		this.endTime = endTime;
		this.allTime = allTime;
	}

	/**
	 * Posts the change through handler, so it may be called from any thread; the actual setEnabled
	 * runs on the handler's thread.
	 */
	public void show() {
		if (handler != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					setEnabled(true);
				}
			});
	}

	public void hide() {
		if (handler != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					setEnabled(false);
				}
			});
	}

	public boolean isStartAnimation() {
		return indicate;
	}

	/**
	 * Clearing the flag makes the loop stop posting redraws and makes the next onDraw collapse
	 * every bar.
	 */
	public void stopAnimation() {
		indicate = false;
		hide();
	}

	public void startAnimation() {
		indicate = true;
		show();
	}

	// Requests a redraw every 250 ms while the animation is running
	class LoopThread extends Thread {
		/**
		 * Polls rather than waits, so even while the animation is off the thread wakes four times
		 * a second until runFlag is cleared.
		 */
		public void run() {
			while (runFlag) {
				if (indicate)
					handler.post(flushSpecRunnable);
				try {
					// The 250 ms pause sets the frame rate at four redraws per second.
					Thread.currentThread().sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * One instance is reused for every post, because invalidate has to run on the view's own
	 * thread.
	 */
	class FlushSpecRunnable implements Runnable {
		public void run() {
			invalidate();
		}
	}

	public SpecView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintstroke = 2;
		init();
	}

	/**
	 * Runs from the constructor, so the first loop thread starts before the view is attached, and
	 * runFlag is already true at that point.
	 */
	public void init() {
		handler = new Handler();
		flushSpecRunnable = new FlushSpecRunnable();
		new LoopThread().start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view attached again after a detach needs a new loop; the first attach keeps init's.
		if (!runFlag) {
			runFlag = true;
			new LoopThread().start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the loop, which would otherwise keep running and hold this view and its context.
		runFlag = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initPaint();
		// Bar count is getWidth() / 5 in integer arithmetic; for example, a width of 103 gives 20
		// bars and an 80-float array.
		if (mPoints == null || mPoints.length <= getWidth() / mPaint.getStrokeWidth() * 4)
			mPoints = new float[(getWidth() / 5) * 4];

		// Each bar runs from the random top y down to the bottom edge, so a larger returned value
		// means a shorter bar.
		if (indicate) {
			for (int i = 0; i < getWidth() / 5; i++) {
				mPoints[i * 4] = i * 5;
				mPoints[i * 4 + 1] = autoSelectHeight(i);
				mPoints[i * 4 + 2] = i * 5;
				mPoints[i * 4 + 3] = getHeight();
			}
		} else {
			// Zeroing every coordinate turns each line into a point at the origin rather than
			// leaving the previous heights.
			for (int i = 0; i < getWidth() / 5; i++) {
				mPoints[i * 4] = 0;
				mPoints[i * 4 + 1] = 0;
				mPoints[i * 4 + 2] = 0;
				mPoints[i * 4 + 3] = 0;
			}
		}

		// drawLines consumes the floats four at a time, one segment per bar.
		canvas.drawLines(mPoints, mPaint);

	}

	public float autoSelectHeight(int i) {
		return autoSelectByTime(i);
	}

	/**
	 * Branch order matters because the ranges overlap. For example, with allTime 60 and endTime 0,
	 * second 5 goes to specAnimUp, second 30 takes the steady ranges and second 55 takes
	 * specAnimDownByAlltime. With endTime 40 instead, second 45 goes to specAnimDownByEndtime. A
	 * negative second, or one above 10000, falls through to the last, short-bar ranges.
	 */
	public float autoSelectByTime(int i) {
		if (curSecond >= 0 && curSecond <= 10)
			return specAnimUp(i);
		else if ((curSecond > 10 && curSecond <= endTime)
				|| (curSecond > 10 && endTime == 0 && curSecond < allTime - 10))
			return autoSelectByPostion(i, 0.9f, 0.5f, 0.8f, 0.0f, 0.9f, 0.0f,
					0.9f, 0.3f, 0.9f, 0.3f, 1.0f, 0.0f, 1.0f, 0.3f, 0.5f, 0.0f,
					0.9f, 0.25f, 1.0f, 0.5f);
		else if (curSecond > 0 && allTime > 0 && endTime > 0
				&& (curSecond >= endTime && curSecond <= allTime))
			return specAnimDownByEndtime(i);
		else if (curSecond > 0 && allTime > 0 && endTime == 0
				&& (curSecond >= allTime - 10 && curSecond <= allTime))
			return specAnimDownByAlltime(i);
		else if (curSecond <= 10000 && curSecond >= 0)
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.3f, 0.9f, 0.3f,
					0.9f, 0.5f, 0.9f, 0.6f, 1.0f, 0.3f, 1.0f, 0.6f, 0.8f, 0.3f,
					0.9f, 0.5f, 1.0f, 0.8f);
		else
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.7f, 0.9f, 0.8f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.7f, 1.0f, 0.9f, 0.8f, 0.7f,
					0.9f, 0.8f, 1f, 0.9f);

	}

	/**
	 * Over seconds 0 to 10 the lower bounds of the ranges fall from about 0.7 to 0.1 of the
	 * height, so bars grow. At second 9 with a height of 200, a bar in the first tenth gets a top
	 * edge between 120 and 180, so it is 20 to 80 pixels tall.
	 */
	public float specAnimUp(int i) {

		if (curSecond >= 0 && curSecond <= 1)
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.7f, 0.9f, 0.8f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.7f, 1.0f, 0.9f, 0.8f, 0.7f,
					0.9f, 0.8f, 1f, 0.9f);
		else if (curSecond > 1 && curSecond <= 2)
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.7f, 0.9f, 0.7f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.7f, 1.0f, 0.9f, 0.8f, 0.7f,
					0.9f, 0.8f, 1.0f, 0.9f);
		else if (curSecond > 2 && curSecond <= 3)
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.6f, 0.9f, 0.6f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.6f, 1.0f, 0.9f, 0.8f, 0.7f,
					0.9f, 0.8f, 1.0f, 0.9f);
		else if (curSecond > 3 && curSecond <= 4)
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.5f, 0.9f, 0.5f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.5f, 1.0f, 0.8f, 0.8f, 0.7f,
					0.9f, 0.7f, 1f, 0.9f);
		else if (curSecond > 4 && curSecond <= 5)
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.4f, 0.9f, 0.4f,
					0.9f, 0.6f, 0.9f, 0.7f, 1.0f, 0.4f, 1.0f, 0.7f, 0.8f, 0.4f,
					0.9f, 0.6f, 1f, 0.9f);
		else if (curSecond > 5 && curSecond <= 6)
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.3f, 0.9f, 0.3f,
					0.9f, 0.5f, 0.9f, 0.6f, 1.0f, 0.3f, 1.0f, 0.6f, 0.8f, 0.3f,
					0.9f, 0.5f, 1f, 0.8f);
		else if (curSecond > 6 && curSecond <= 7)
			return autoSelectByPostion(i, 0.9f, 0.7f, 0.8f, 0.2f, 0.9f, 0.2f,
					0.9f, 0.5f, 0.9f, 0.5f, 1f, 0.2f, 1.0f, 0.5f, 0.8f, 0.2f,
					0.9f, 0.4f, 1.0f, 0.7f);
		else if (curSecond > 8 && curSecond <= 10)
			return autoSelectByPostion(i, 0.9f, 0.6f, 0.8f, 0.1f, 0.9f, 0.1f,
					0.9f, 0.4f, 0.9f, 0.4f, 1.0f, 0.1f, 1.0f, 0.4f, 0.8f, 0.1f,
					0.9f, 0.3f, 1.0f, 0.6f);
		else
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.5f, 0.9f, 0.5f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.5f, 1.0f, 0.8f, 0.8f, 0.7f,
					0.9f, 0.7f, 1f, 0.9f);
	}

	/**
	 * From endTime onward the lower bounds step up once per second, from 0.1 back to 0.7 or 0.8,
	 * so the bars shrink over about eight seconds and stay short until allTime.
	 */
	public float specAnimDownByEndtime(int i) {
		if (curSecond >= endTime && curSecond <= endTime + 1) {
			return autoSelectByPostion(i, 0.9f, 0.6f, 0.8f, 0.1f, 0.9f, 0.1f,
					0.9f, 0.4f, 0.9f, 0.4f, 1.0f, 0.1f, 1.0f, 0.4f, 0.8f, 0.1f,
					0.9f, 0.3f, 1.0f, 0.6f);
		} else if (curSecond > endTime + 1 & curSecond <= endTime + 2) {
			return autoSelectByPostion(i, 0.9f, 0.6f, 0.8f, 0.1f, 0.9f, 0.1f,
					0.9f, 0.4f, 0.9f, 0.4f, 1.0f, 0.1f, 1.0f, 0.4f, 0.8f, 0.1f,
					0.9f, 0.3f, 1.0f, 0.6f);
		} else if (curSecond > endTime + 2 && curSecond <= endTime + 3) {
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.3f, 0.9f, 0.3f,
					0.9f, 0.5f, 0.9f, 0.6f, 1.0f, 0.3f, 1.0f, 0.6f, 0.8f, 0.3f,
					0.9f, 0.5f, 1f, 0.8f);
		} else if (curSecond > endTime + 3 && curSecond <= endTime + 4) {
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.4f, 0.9f, 0.4f,
					0.9f, 0.6f, 0.9f, 0.7f, 1.0f, 0.4f, 1.0f, 0.7f, 0.8f, 0.4f,
					0.9f, 0.6f, 1f, 0.9f);
		} else if (curSecond > endTime + 4 && curSecond <= endTime + 5) {
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.5f, 0.9f, 0.5f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.5f, 1.0f, 0.8f, 0.8f, 0.7f,
					0.9f, 0.7f, 1f, 0.9f);
		} else if (curSecond > endTime + 5 && curSecond <= endTime + 6) {
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.6f, 0.9f, 0.6f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.6f, 1.0f, 0.9f, 0.8f, 0.7f,
					0.9f, 0.8f, 1f, 0.9f);
		} else if (curSecond > endTime + 6 && curSecond <= endTime + 7) {
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.7f, 0.9f, 0.7f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.7f, 1.0f, 0.9f, 0.8f, 0.7f,
					0.9f, 0.8f, 1.0f, 0.9f);
		} else if (curSecond > endTime + 7 && curSecond <= allTime) {
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.7f, 0.9f, 0.8f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.8f, 1.0f, 0.9f, 0.8f, 0.7f,
					0.9f, 0.8f, 1.0f, 0.9f);
		} else
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.5f, 0.9f, 0.5f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.5f, 1.0f, 0.8f, 0.8f, 0.7f,
					0.9f, 0.7f, 1f, 0.9f);
	}

	/**
	 * Mirrors specAnimDownByEndtime but counts from allTime - 10, so the bars shrink during the
	 * final ten seconds.
	 */
	public float specAnimDownByAlltime(int i) {
		// Prints once per bar on every redraw while this branch is active.
		System.out.println("****specAnimDown**调用它了");
		if (curSecond >= allTime - 10 && curSecond <= allTime - 9) {
			return autoSelectByPostion(i, 0.9f, 0.6f, 0.8f, 0.1f, 0.9f, 0.1f,
					0.9f, 0.4f, 0.9f, 0.4f, 1.0f, 0.1f, 1.0f, 0.4f, 0.8f, 0.1f,
					0.9f, 0.3f, 1.0f, 0.6f);
		} else if (curSecond > allTime - 9 & curSecond <= allTime - 8) {
			return autoSelectByPostion(i, 0.9f, 0.6f, 0.8f, 0.1f, 0.9f, 0.1f,
					0.9f, 0.4f, 0.9f, 0.4f, 1.0f, 0.1f, 1.0f, 0.4f, 0.8f, 0.1f,
					0.9f, 0.3f, 1.0f, 0.6f);
		} else if (curSecond > allTime - 8 && curSecond <= allTime - 7) {
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.3f, 0.9f, 0.3f,
					0.9f, 0.5f, 0.9f, 0.6f, 1.0f, 0.3f, 1.0f, 0.6f, 0.8f, 0.3f,
					0.9f, 0.5f, 1f, 0.8f);
		} else if (curSecond > allTime - 7 && curSecond <= allTime - 6) {
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.4f, 0.9f, 0.4f,
					0.9f, 0.6f, 0.9f, 0.7f, 1.0f, 0.4f, 1.0f, 0.7f, 0.8f, 0.4f,
					0.9f, 0.6f, 1f, 0.9f);
		} else if (curSecond > allTime - 6 && curSecond <= allTime - 5) {
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.5f, 0.9f, 0.5f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.5f, 1.0f, 0.8f, 0.8f, 0.7f,
					0.9f, 0.7f, 1f, 0.9f);
		} else if (curSecond > allTime - 5 && curSecond <= allTime - 4) {
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.6f, 0.9f, 0.6f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.6f, 1.0f, 0.9f, 0.8f, 0.7f,
					0.9f, 0.8f, 1f, 0.9f);
		} else if (curSecond > allTime - 4 && curSecond <= allTime - 3) {
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.7f, 0.9f, 0.7f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.7f, 1.0f, 0.9f, 0.8f, 0.7f,
					0.9f, 0.8f, 1.0f, 0.9f);
		} else if (curSecond > allTime - 2 && curSecond <= allTime) {
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.7f, 0.9f, 0.8f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.8f, 1.0f, 0.9f, 0.8f, 0.7f,
					0.9f, 0.8f, 1.0f, 0.9f);
		} else
			return autoSelectByPostion(i, 0.9f, 0.8f, 0.8f, 0.5f, 0.9f, 0.5f,
					0.9f, 0.8f, 0.9f, 0.8f, 1.0f, 0.5f, 1.0f, 0.8f, 0.8f, 0.7f,
					0.9f, 0.7f, 1f, 0.9f);

	}

	// Picks a random bar height from the range of the tenth of the width
	// that bar i falls into
	public float autoSelectByPostion(int i, float end0, float start0,
			float end1, float start1, float end2, float start2, float end3,
			float start3, float end4, float start4, float end5, float start5,
			float end6, float start6, float end7, float start7, float end8,
			float start8, float end9, float start9) {
		// Repeats the bar count from onDraw, so each index i can be placed in one of ten equal
		// bands of the bar row.
		float length = getWidth() / 5;
		float rect;
		// With 100 bars, indices 0 to 10 take the first range, 11 to 20 the second, and indices
		// above 90 the tenth.
		if (i <= length * 0.1)
			rect = getRandom(getHeight() * end0, getHeight() * start0);
		else if (i > length * 0.1 && i <= length * 0.2)
			rect = getRandom(getHeight() * end1, getHeight() * start1);
		else if (i > length * 0.2 && i <= length * 0.3)
			rect = getRandom(getHeight() * end2, getHeight() * start2);
		else if (i > length * 0.3 && i <= length * 0.4)
			rect = getRandom(getHeight() * end3, getHeight() * start3);
		else if (i > length * 0.4 && i <= length * 0.5)
			rect = getRandom(getHeight() * end4, getHeight() * start4);
		else if (i > length * 0.5 && i <= length * 0.6)
			rect = getRandom(getHeight() * end5, getHeight() * start5);
		else if (i > length * 0.6 && i <= length * 0.7)
			rect = getRandom(getHeight() * end6, getHeight() * start6);
		else if (i > length * 0.7 && i <= length * 0.8)
			rect = getRandom(getHeight() * end7, getHeight() * start7);
		else if (i > length * 0.8 && i <= length * 0.9)
			rect = getRandom(getHeight() * end8, getHeight() * start8);
		else if (i > length * 0.9)
			rect = getRandom(getHeight() * end9, getHeight() * start9);
		else
			rect = getRandom(getHeight() * 1f, getHeight() * 0f);
		return rect;
	}

	// 生成随机数
	public float getRandom(float end, double start) {
		// Returns -1 for a negative bound or an inverted range; otherwise it returns a value
		// uniform in [start, end). For example, end 180 and start 160 yields a value from 160 up
		// to, but not including, 180.
		if (end < 0 || start > end || start < 0)
			return -1;
		return (float) (start + Math.random() * (end - start));
	}

	public void initPaint() {
		if (mPaint != null && mShader == null) {
			// Built from the height at the first draw and never rebuilt, so a later resize keeps
			// the old gradient. With null positions the four colours are spread evenly along the
			// vertical axis, and MIRROR repeats the gradient beyond it.
			mShader = new LinearGradient(0, 0, 2, getHeight(), new int[] {
					Color.parseColor("#EE3B3B"), Color.parseColor("#CDAD00"),
					Color.parseColor("#3091FF"), Color.parseColor("#3091FF") },
					null, Shader.TileMode.MIRROR);

			mPaint.setStrokeWidth(mPaintstroke);
			mPaint.setAntiAlias(true);
			mPaint.setShader(mShader);
		}
	}
}
