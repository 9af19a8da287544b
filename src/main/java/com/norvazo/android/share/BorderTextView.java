/*
 * Text view that draws a rectangular outline over its text after normal drawing: white and 2px
 * wide when focused, gray and 1px otherwise.
 */
package com.norvazo.android.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带细边框的文字，获得焦点时边框加亮
 */
public class BorderTextView extends TextView {
	private final Paint paint = new Paint();

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean focused = isFocused();
		float half = focused ? 1f : 0.5f;// 线宽的一半，使边框完整落在控件内
		paint.setColor(focused ? Color.WHITE : Color.GRAY);
		paint.setStrokeWidth(half * 2);
		// The canvas is shifted by the scroll position, so adding it keeps the frame on the
		// visible edges; e.g. focused with width 100, the rect runs from 1 to 99 and the stroke
		// covers 0 to 100.
		float x = getScrollX();
		float y = getScrollY();
		canvas.drawRect(x + half, y + half, x + getWidth() - half, y + getHeight() - half, paint);
	}
}
