/*
 * Groups the app's broadcast action names and builds the Android IntentFilter sets that receivers
 * register with. Each EnumFilter constant assembles its own fixed list of actions, and the static
 * getFilter method only delegates to the chosen constant. Actions come from three sources: the
 * string fields declared here, constants in HycsConst, and the per-screen actions of
 * main.enumActivity. A fresh IntentFilter is built on every call, so callers never share one
 * filter instance.
 */
package com.daldarex.android.filter;

import android.content.IntentFilter;

import com.norvazo.android.HycsConst;
import com.daldarex.android.main;

public class FilterFactory {
	public static String NETWORK_STATE_CHANGED_ACTION = "android.net.ethernet.STATE_CHANGE";
	public static String BROADCAST_FAVORITERADIO = "favoriteRadio";
	public static String BROADCAST_LOGIN = "login";
	public static String BROADCAST_PAGE_INFO = "content_page_info";
	public static String BROADCAST_PlaySongs = "playSongs";
	public static String BROADCAST_GOTOPLAYACTIVITY = "gotoPlayActivity";
	public static String BOARDCAST_KEY_UP = "up";
	public static String BOARDCAST_SCROLL_DOWN = "onscroll_down";
	public static String BOARDCAST_SCROLL_UP = "onscroll_up";
	public static String BOARDCAST_MENU_DOWN = "menu_keydown";
	public static String BOARDCAST_MENU_FOCUS = "menu_requestfocus";
	public static String BOARDCAST_MENU_GRAY = "menu_bg_gray";
	public static String BOARDCAST_MENU_RESUME = "menu_bg_resume";
	public static String BOARDCAST_MENU_FOCUS_LAST = "menu_focus_last";
	public static String BOARDCAST_MENU_FOCUS_FIRST = "menu_focus_first";
	public static String BROADCAST_ReturnFromPlayActivity = "ACTION_ReturnFromPlayActivity";
	public static String BROADCAST_REFRESHLOCALMUSICK = "BROADCAST_REFRESHLOCALMUSICK";
	public static String BOARDCAST_MENU_TIP_VIEW = "BOARDCAST_MENU_TIP_VIEW";
	public static String BOARDCAST_MENU_TIP_GONE = "BOARDCAST_MENU_TIP_GONE";
	public static String BROADCAST_APPLICATION_EXIT = "APPLICATION_EXIT";
	/**
	 * These two app-defined actions are added to NetworkFilter alongside the system-style network
	 * actions from HycsConst, so one receiver hears both.
	 */
	public static String BOARDCAST_NET_NOT_CONNECT = "BOARDCAST_NET_NOT_CONNECT";
	public static String BOARDCAST_NET_CONNECTED = "BOARDCAST_NET_CONNECTED";
	public enum EnumFilter {
		/**
		 * Combines the four HycsConst network and wifi actions with the app's own connected and
		 * not-connected broadcasts.
		 */
		NetworkFilter {
			@Override
			public IntentFilter getFilter() {
				IntentFilter filter = new IntentFilter();
				filter.addAction(HycsConst.ETH_STATE_CHANGED_ACTION);
				filter.addAction(HycsConst.NETWORK_STATE_CHANGED_ACTION);
				filter.addAction(HycsConst.WIFI_STATE_CHANGED_ACTION);
				filter.addAction(HycsConst.WIFI_STATE_CHANGE_ACTION);
				filter.addAction(BOARDCAST_NET_NOT_CONNECT);
				filter.addAction(BOARDCAST_NET_CONNECTED);
				return filter;
			}
		},
		/**
		 * Covers the action of each listed main.enumActivity screen plus key, scroll, menu-state,
		 * tip, login, page-info and exit broadcasts.
		 */
		PlayFilter {
			@Override
			public IntentFilter getFilter() {
				IntentFilter filter = new IntentFilter();
				filter.addAction(main.enumActivity.radio.getAction());
				filter.addAction(main.enumActivity.taoge.getAction());
				filter.addAction(main.enumActivity.mymusic.getAction());
				filter.addAction(main.enumActivity.board.getAction());
				filter.addAction(main.enumActivity.recommend.getAction());
				filter.addAction(main.enumActivity.addDefault.getAction());
				filter.addAction(BOARDCAST_KEY_UP);
				filter.addAction(BOARDCAST_SCROLL_DOWN);
				filter.addAction(BOARDCAST_SCROLL_UP);
				filter.addAction(BOARDCAST_MENU_GRAY);
				filter.addAction(BOARDCAST_MENU_RESUME);
				filter.addAction(BOARDCAST_MENU_FOCUS);
				filter.addAction(BOARDCAST_MENU_FOCUS_LAST);
				filter.addAction(BOARDCAST_MENU_FOCUS_FIRST);
				filter.addAction(BROADCAST_LOGIN);
				filter.addAction(BOARDCAST_MENU_TIP_VIEW);
				filter.addAction(BOARDCAST_MENU_TIP_GONE);
				filter.addAction(BROADCAST_PAGE_INFO);
				filter.addAction(BROADCAST_APPLICATION_EXIT);
				return filter;
			}
		},
		/**
		 * Shares key, scroll, menu-focus and login actions with PlayFilter, but alone adds menu
		 * key-down and favorite-radio, and has no screen or exit actions.
		 */
		RefreshFilter{
			
			@Override
			public IntentFilter getFilter() {
				IntentFilter filter = new IntentFilter();
				filter.addAction(BOARDCAST_MENU_FOCUS);
				filter.addAction(BOARDCAST_MENU_DOWN);
				filter.addAction(BOARDCAST_KEY_UP);
				filter.addAction(BOARDCAST_SCROLL_DOWN);
				filter.addAction(BOARDCAST_SCROLL_UP);
				filter.addAction(BROADCAST_LOGIN);
				filter.addAction(BROADCAST_FAVORITERADIO);
				return filter;
			}
		};
		
		/**
		 * Package-private, so code outside this package reaches a filter only through the static
		 * FilterFactory.getFilter.
		 */
		abstract IntentFilter getFilter();
	}
	
	/**
	 * A null enumObj throws NullPointerException here.
	 */
	public static IntentFilter getFilter(EnumFilter enumObj) {
		return enumObj.getFilter();
	}

}
