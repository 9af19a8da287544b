/*
 * A TextView that always reports itself focused, so focus-dependent TextView behaviour such as
 * marquee scrolling runs without real focus.
 */
package com.norvazo.android.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class Custom_TextView extends TextView {

	public Custom_TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	 @Override
	    public boolean isFocused() {
		 return true;
	}
}
