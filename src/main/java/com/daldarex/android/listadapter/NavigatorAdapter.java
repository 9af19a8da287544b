/*
 * Drives a row of navigator menu items built from absTreeList, each showing its tree's name with
 * spaces added to two- and three-character names. When an item gains focus, it broadcasts a
 * tip-view intent. If main reports a different focused position, it also clears main.stack,
 * records the previous and new menu types, and sends a page-selection broadcast through a
 * debounce. The debounce works like this: queueUpdate posts updateTask on the UI Handler after 900
 * ms and drops any post still pending, and updateTask hands the broadcast to a single-thread
 * executor. Losing focus broadcasts tip-gone, and D-pad keys become menu broadcasts, wrapping left
 * and right at the row's ends.
 */
package com.daldarex.android.listadapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.daldarex.android.R;
import com.daldarex.android.filter.FilterFactory;
import com.daldarex.android.main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NavigatorAdapter extends BaseAdapter {

	private final static String TAG = NavigatorAdapter.class.getSimpleName();
	protected Context ctx;
	protected LayoutInflater inflater;
	protected TextView text;
	protected LinearLayout layout;
	protected final ArrayList<AbsTree> absTreeList;
	protected receiver mReceiver = new receiver();
	public boolean isFocus = true;
	/**
	 * A single thread sends the selection broadcasts one at a time, off the UI thread.
	 */
	private ExecutorService menuSelectedThread = Executors.newSingleThreadExecutor();
	private Handler handler = new Handler();
	/**
	 * Shared between threads: queueUpdate writes it on the UI thread, and setSelectMenu reads it
	 * on the executor thread when the task runs, so it always sends the most recently queued
	 * intent.
	 */
	private Intent selectIntent = null;
	private Future transPending;
	private Runnable setSelectMenu = new Runnable(){
		@Override
		public void run() {
			ctx.sendBroadcast(selectIntent);
		}
	};
	
	/**
	 * Cancelling with true interrupts a broadcast task that is still running; one that has already
	 * called sendBroadcast is not undone.
	 */
	private Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			if (transPending != null) {
				transPending.cancel(true);
			}
			transPending = menuSelectedThread.submit(setSelectMenu);
		}
	};

	public NavigatorAdapter(Context context, ArrayList<AbsTree> absTree) {
		ctx = context;
		inflater = LayoutInflater.from(context);
		this.absTreeList = absTree;
	}

	public NavigatorAdapter(Context context, ArrayList<AbsTree> absTree,
			boolean isFocus) {
		this.isFocus = isFocus;
		ctx = context;
		inflater = LayoutInflater.from(context);
		this.absTreeList = absTree;
	}

	/**
	 * Reposts updateTask without touching selectIntent, so the intent it sends is whichever one
	 * was queued last.
	 */
	private void queueUpdate(long delayMillis) {
		handler.removeCallbacks(updateTask);
		handler.postDelayed(updateTask, delayMillis);
	}
	
	/**
	 * Removing the pending post first turns this into a debounce. For example, if focus crosses
	 * three items within 900 ms, only the third item's intent is sent, 900 ms after that last
	 * focus change.
	 */
	private void queueUpdate(long delayMillis, Intent intent){
		handler.removeCallbacks(updateTask);
		selectIntent = intent;
		handler.postDelayed(updateTask, delayMillis);
	}

	@Override
	public int getCount() {
		// A null list reports zero items.
		if (absTreeList != null) {
			try {
				return absTreeList.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}
	
	class receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The layout is picked by isFocus only when a view is first inflated; a recycled view
		// keeps whichever layout it was built with.
		if (convertView == null) {
			if (isFocus) {
				convertView = inflater.inflate(R.layout.navigator, null);
			} else {
				convertView = inflater.inflate(R.layout.navigator2, null);
			}
		}
		// These fields are overwritten on every call, so afterwards they refer to the last item
		// built.
		text = (TextView) convertView.findViewById(R.id.nav_name);
		layout = (LinearLayout) convertView.findViewById(R.id.nav_bag);

		final AbsTree tree = absTreeList.get(position);
		String name = tree.getMTree().getName();
		text.setText(rewarptext(name));
		// Listeners are attached again on every call, so their closures capture this call's
		// position and tree even when the view is recycled.
		setNavigatorClickListener(convertView);

		layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 显示菜单左侧提示，可以左右按键操作菜单的提示
					ctx.sendBroadcast(new Intent(
							FilterFactory.BOARDCAST_MENU_TIP_VIEW));
					
					// The broadcast action is picked by tree type, and any type not listed gets
					// the addDefault action.
					Type_TreeEnum treeType = tree.getTreeType();
					final Intent intent = new Intent();
					intent.putExtra("SELECT_POSITION", position);
					// The tree extra comes from main.rootTrees_Visiable at the same position, not
					// from absTreeList. The Serializable cast throws ClassCastException if that
					// object does not implement it.
					AbsTree absTree = main.rootTrees_Visiable.get(position);
					
					if(treeType==Type_TreeEnum.Ranking){
						intent.setAction(main.enumActivity.board.getAction());
					}else if(treeType==Type_TreeEnum.Recommend){
						intent.setAction(main.enumActivity.recommend.getAction());
					}else if(treeType==Type_TreeEnum.TaoGe){
						intent.setAction(main.enumActivity.taoge.getAction());
					}else if(treeType==Type_TreeEnum.MyMUsic){
						intent.setAction(main.enumActivity.mymusic.getAction());
					}else if(treeType==Type_TreeEnum.DuomiRadio){
						intent.setAction(main.enumActivity.radio.getAction());
					}else{
						Log.d(TAG, "默认页面");
						intent.setAction(main.enumActivity.addDefault.getAction());
					}
					
		            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		            intent.putExtra("tree", (Serializable)absTree);
					
					// 焦点获取的时候发送更新侧边菜单的广播
					if(main.getMainFocus() != position){
						// 进入时候清除返回堆栈
						main.hide_img_buttonbackground();
						main.stack.clear();
						// The previous menu type must be read before setSelectFocusMenu replaces
						// it, so that LAST_TYPE names the menu being left; if the previous type is
						// none of these five, no LAST_TYPE extra is added.
						Type_TreeEnum last_type = main.getSelectFocusMenu();
						if(last_type == Type_TreeEnum.Ranking){
							intent.putExtra("LAST_TYPE", Type_TreeEnum.Ranking.name());
						} else if(last_type == Type_TreeEnum.DuomiRadio) {
							intent.putExtra("LAST_TYPE", Type_TreeEnum.DuomiRadio.name());
						} else if(last_type == Type_TreeEnum.Recommend) {
							intent.putExtra("LAST_TYPE", Type_TreeEnum.Recommend.name());
						} else if(last_type == Type_TreeEnum.MyMUsic) {
							intent.putExtra("LAST_TYPE", Type_TreeEnum.MyMUsic.name());
						} else if(last_type == Type_TreeEnum.TaoGe) {
							intent.putExtra("LAST_TYPE", Type_TreeEnum.TaoGe.name());
						}
						
						// The broadcast goes out no sooner than 900 ms later, while the new menu
						// type is recorded immediately.
						queueUpdate(900, intent);
						main.setSelectFocusMenu(treeType);
					}
					
				} else {
					// 隐藏菜单左侧提示，可以左右按键操作菜单的提示
					ctx.sendBroadcast(new Intent(
							FilterFactory.BOARDCAST_MENU_TIP_GONE));
				}
			}
		});

		layout.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of DOWN or ENTER is consumed; the matching key-up falls
				// through and returns false.
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
						|| keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						ctx.sendBroadcast(new Intent(
								FilterFactory.BOARDCAST_MENU_DOWN));
						return true;
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					// At the first item, LEFT is consumed and focus wraps to the last item by
					// broadcast; at other items it returns false, so normal focus movement
					// applies.
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& position == 0) {
						ctx.sendBroadcast(new Intent(
								FilterFactory.BOARDCAST_MENU_FOCUS_LAST));
						return true;
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					// RIGHT wraps only at the last item; with 5 items that is position 4.
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& position == getCount() - 1) {
						ctx.sendBroadcast(new Intent(
								FilterFactory.BOARDCAST_MENU_FOCUS_FIRST));
						return true;
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) 
					{
						// UP is consumed only while main reports scrolling and is not busy;
						// otherwise it returns false and the default handling runs.
						if (main.getIsScroll() && (!main.isViewBusyFlag())) {
							ctx.sendBroadcast(new Intent(
									FilterFactory.BOARDCAST_SCROLL_UP));
							return true;
						}
					}
				}
				else if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					// BACK is only logged and is not consumed.
					Log.d(TAG, "navigator back");
				}
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Clicks only request focus on the clicked view; a null view gets no listener.
	 */
	public void setNavigatorClickListener(View view) {
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.requestFocus();
				}
			});
		}
	}

	/**
	 * Pads short names for display. "ab" becomes "a    b" with four spaces, "abc" becomes "a b c",
	 * null or empty gives "", and any other length is returned unchanged.
	 */
	private String rewarptext(String name) {
		StringBuffer sb = new StringBuffer();
		if (name != null && name.length() > 0) {
			switch (name.length()) {
			case 2:
				sb.append(name.charAt(0));
				sb.append("    ");
				sb.append(name.charAt(1));
				break;
			case 3:
				sb.append(name.charAt(0));
				sb.append(" ");
				sb.append(name.charAt(1));
				sb.append(" ");
				sb.append(name.charAt(2));
				break;
			default:
				sb.append(name);
				break;
			}
		}
		return sb.toString();
	}
}
