/*
 * A navigator bar that fills itself from an Adapter and manages focus and text colour of its
 * children. setAdapter rebuilds every child through resetView, which also links the first and last
 * children so left/right focus wraps around. The focus and colour helpers work on the nav_bag and
 * nav_name views inside each child.
 */
package com.norvazo.android.share;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldarex.android.R;

public class TVRootNavigatorLayout extends LinearLayout {
	
	private final static String TAG = TVRootNavigatorLayout.class.getSimpleName();
	
	public interface NavigatorCallBack{
		public void executeFocus(final boolean focus);
	}
	
	private Context mContext;
	private Adapter mAdapter;
	
	public TVRootNavigatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAdapter = null;
	}
	
	public TVRootNavigatorLayout(Context context) {
		super(context);
		mContext = context;
		mAdapter = null;
	}
	
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		resetView();
	}
	
	public void resetView() {
		// With no adapter the existing children are left as they are and only a redraw is
		// requested.
		if (mAdapter != null) {
			this.removeAllViews();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// Passing null as convertView makes the adapter build a fresh view for every
				// position on each reset.
				this.addView(mAdapter.getView(i, null, null));
			}
			
			// 首尾相连的左右焦点循环
			if (this.getChildCount() > 0) {
				View firstView = this.getChildAt(0);
				View lastView = this.getChildAt(this.getChildCount()-1);
				
				// The wrap links use view ids, so they work only if the adapter's views carry ids.
				// With children A, B, C, pressing left on A goes to C and pressing right on C goes
				// to A.
				firstView.setNextFocusLeftId(lastView.getId());
				lastView.setNextFocusRightId(firstView.getId());
			}
		}
		invalidate();
	}
	
	public void setChildFocus(int pos){
		View v = this.getChildAt(pos);
		if(v != null){
			// Focus goes to the nav_bag view inside the child, not the child itself; an
			// out-of-range pos gives null and does nothing.
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.nav_bag);
			if(layout != null){
				layout.requestFocus();
			}
		}
	}
	public void setChildLastFocus() {
		int count = this.getChildCount();
		// With no children this asks for index -1, which returns null, so nothing is focused.
		View v = this.getChildAt(count - 1);
		if (v != null) {
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.nav_bag);
			if (layout != null) {
				layout.requestFocus();
			}
		}
	}
	
	public void setGrayFeature(){
		int count = this.getChildCount();
		for(int i = 0;i < count;i++){
			View v = this.getChildAt(i);
			if(v != null){
				TextView nameView = (TextView) v.findViewById(R.id.nav_name);
				if(nameView != null){
					// Alpha 55 of 255 dims the label white to roughly 22% opacity;
					// setDefaultFeature restores full opacity.
					nameView.setTextColor(Color.argb(55, 255, 255, 255));
				}
			}
		}
	}
	public void setDefaultFeature(){
		int count = this.getChildCount();
		for(int i = 0;i < count;i++){
			View v = this.getChildAt(i);
			if(v != null){
				TextView nameView = (TextView) v.findViewById(R.id.nav_name);
				if(nameView != null){
					nameView.setTextColor(Color.argb(255, 255, 255, 255));
				}
			}
		}
	}
	
}
