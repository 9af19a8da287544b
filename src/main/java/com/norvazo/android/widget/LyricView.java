/*
 * Draws the current lyric line and the one after it on a TextView, reading texts from the Lyric
 * set by setLyric. The current line is drawn larger in the focus colour. Even-indexed lines are
 * drawn right-aligned on the upper row and odd-indexed lines left-aligned on the lower row.
 * setCurPosition does not invalidate, so the change shows on the next redraw; cleanLyric clears
 * the lyric and redraws nothing.
 */
package com.norvazo.android.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvazo.android.PropertyConst;

import java.util.ArrayList;

public class LyricView extends TextView {
	/**
	 * An index into the lyric text list, not a time.
	 */
	public int curPosition = 0;// 当前进度

	private String text;
	private Paint mPaint;
	private float stringWidth;
	private Lyric lyric;
	private ArrayList<String> lyricArray = null;// 歌词
	private int space_h = 0;
	private int size = PropertyConst.LYRIC_SIZE;
	private int focusColor = Color.parseColor("#3091FF");
	private int normalColor = Color.parseColor("#7686A0");
	private float marginLeftWidth = 0;
	private Canvas curCanvas = null;
	/**
	 * The drawn window runs from curPosition - lyricFrom to curPosition + lyricTo, which is two
	 * lines with these values.
	 */
	private int lyricFrom = 0;
	private int lyricTo = 1;

	public LyricView(Context context) {
		super(context);
		init();
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setLyric(Lyric lyric) {
		this.lyric = lyric;
	}

	public void setCurPosition(int curPosition) {
		this.curPosition = curPosition;
	}

	// 初始化
	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(size);
		mPaint.setColor(normalColor);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.SOLID));

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (lyric != null) {
			initData(canvas);
			for (int i = curPosition - lyricFrom; i <= curPosition + lyricTo; i++) {
				// Indexes past the end of the list, and -1, are drawn as empty text.
				if (i == -1 || i >= lyricArray.size()) {
					text = "";
				} else {
					text = lyricArray.get(i).trim();
				}
				// The focus style also applies to every line in the window once curPosition equals
				// the list size.
				if (curPosition == i || curPosition == lyricArray.size()) {
					// size also serves as the baseline y in drawLyricWithTwoLines. Once set to 37
					// it stays there, and normal lines only change the paint size.
					size = 37;
					mPaint.setTextSize(size);
					mPaint.setColor(focusColor);
				} else {
					mPaint.setTextSize(PropertyConst.LYRIC_SIZE);
					mPaint.setColor(normalColor);
				}

				drawLyric(canvas, lyricArray, i, curPosition);
			}
		}
	}

	/**
	 * Runs at the start of every draw so that edits to the Lyric's list are picked up.
	 */
	public void initData(Canvas canvas) {
		lyricArray = lyric.getLRCTexts();
		curCanvas = canvas;
		marginLeftWidth = 0;
		space_h = 0;
		stringWidth = 0;
	}

	/**
	 * Gives the x that centres the content: with width 480 and text width 200 it returns 140.
	 */
	public float getLyricMarginLeft(String content) {
		marginLeftWidth = mPaint.measureText(content);
		marginLeftWidth = (getWidth() - marginLeftWidth) / 2;
		return marginLeftWidth;
	}

	public void drawLyric(Canvas canvas, ArrayList<String> lyricArray, int i,
			int curPosition) {
		drawLyricWithTwoLines(canvas, lyricArray, i, curPosition);
	}
	public void drawLyricWithTwoLines(Canvas canvas, ArrayList<String> lyricArray,
			int i, int curPosition) {
		// Text wider than half the view is shifted by the excess. With width 480, drawText_x is
		// 240, and text 300 wide gives move_x 60.
		stringWidth = mPaint.measureText(text);
		float drawText_x = getWidth()/2;
		float move_x = 0;
		if (stringWidth != 0) {
			if(stringWidth > drawText_x){//移动的距离 因为canvas 会把超过的部分隐藏
				move_x = stringWidth - drawText_x;
			}
		}
		// Even indexes use the upper baseline y = size, anchored right of centre; odd indexes use
		// size + space_h, anchored left of centre.
		if (i % 2 == 0) {
			mPaint.setTextAlign(Paint.Align.RIGHT);
			float canvas_offset = PropertyConst.ALGIN_MOVE;//移动的距离

			// Texts of three characters or fewer get no offset and end exactly at the centre.
			if(text.length() <=3){// 不需要移动 居中显示
				canvas.drawText(text,drawText_x, size, mPaint);
			}else{
				canvas_offset += move_x;
				float x = drawText_x+canvas_offset;
				canvas.drawText(text, x, size, mPaint);
			}
			space_h = PropertyConst.SPACE_H;
		} else {
			// An odd line drawn without a preceding even line still gets the row gap.
			if (space_h == 0) {
				space_h = PropertyConst.SPACE_H;
			}

			mPaint.setTextAlign(Paint.Align.LEFT);

			float canvas_offset = PropertyConst.ALGIN_MOVE;
			canvas_offset += move_x;
			float x = drawText_x-canvas_offset;
			canvas.drawText(text, x, size + space_h, mPaint);
		}

	}

	/**
	 * Drawing is skipped while lyric is null, so the invalidate clears the view.
	 */
	public void cleanLyric() {
		lyric = null;
		invalidate();
	}
}
