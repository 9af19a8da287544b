/*
 * Horizontal strip of up to five image cells showing a rotating window onto a bitmap list. Call
 * addRec first, then Init to build and fill the cells, then startMove, which schedules a
 * main-thread task that shifts the window by one every four seconds until the view is detached. A
 * separate outside image view can be shown or hidden.
 */
package com.norvazo.android.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldarex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播：一排图片，每隔几秒整体左移一张，中间一张放大显示
 */
public class HomeAnimationLayout extends LinearLayout {
	private static final int MOVE_DELAY = 4000;// 轮播间隔(毫秒)
	private static final int[] IMG_IDS = { R.id.homeAnimationImg0, R.id.homeAnimationImg1,
			R.id.homeAnimationImg2, R.id.homeAnimationImg3, R.id.homeAnimationImg4 };

	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ImageView centerImage;
	private int offset = 0;// 第一格显示的图片序号

	private final Runnable moveTask = new Runnable() {
		@Override
		public void run() {
			if (bitmaps.isEmpty()) {
				return;
			}
			// Wraps round: with 3 bitmaps the first cell shows index 0, 1, 2, 0, … on successive
			// ticks.
			offset = (offset + 1) % bitmaps.size();
			showImages();
			handler.postDelayed(this, MOVE_DELAY);
		}
	};

	public HomeAnimationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void addRec(List<Bitmap> list) {
		bitmaps.clear();
		bitmaps.addAll(list);
	}

	/**
	 * 按图片数量(最多5格)建立图片格，中间一格最大
	 */
	public void Init() {
		removeAllViews();
		offset = 0;
		int count = Math.min(bitmaps.size(), IMG_IDS.length);
		for (int i = 0; i < count; i++) {
			ImageView img = new ImageView(getContext());
			img.setId(IMG_IDS[i]);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The middle cell comes from integer division: 5 cells give index 2, 4 cells give
			// index 2, and 1 cell gives index 0.
			boolean center = i == count / 2;
			img.setScaleX(center ? 1f : 0.8f);
			img.setScaleY(center ? 1f : 0.8f);
			img.setAlpha(center ? 1f : 0.6f);
			// Zero width with weight 1 splits the strip's width evenly among the cells.
			addView(img, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		showImages();
	}

	private void showImages() {
		// Cell i shows bitmap (offset + i) mod size; e.g. offset 2 with 3 bitmaps gives 2, 0, 1.
		// The list must not be empty while cells exist.
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageBitmap(bitmaps.get((offset + i) % bitmaps.size()));
		}
	}

	public void setCenterImage(ImageView centerImage) {
		this.centerImage = centerImage;
	}

	public void setIsShowCenterImage(boolean show) {
		if (centerImage != null) {
			centerImage.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void startMove() {
		// Removing first keeps a single chain of ticks when startMove is called again; one bitmap
		// or none gives no movement.
		handler.removeCallbacks(moveTask);
		if (bitmaps.size() > 1) {
			handler.postDelayed(moveTask, MOVE_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(moveTask);
		super.onDetachedFromWindow();
	}
}
