/*
 * Lets each platform attach its own click listeners to a content view, given a navigator index.
 */
package com.norvazo.android.diffInterface;

import android.view.View;

/**
 * 这个是判断数据适配的接口
 */
public interface platformDiffInterface {	 
	 static final int navigatorAdapter_id = 1;
    /**
     * 设置界面上就按钮的点击事件
     */
	  public void setListener(View content_view,int navigator_i);
}
