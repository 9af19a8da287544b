/*
 * Shows one level of the ranking tree as a paged grid driven by remote keys, built the same way as
 * the taoge screen. The node comes from the "tree" extra, and setAdapter pops main.stack to
 * restore the page and selection into the static adapter. Clicks and the back key broadcast the
 * board action with the next node to change level. RefreshReceiver handles the focus and
 * scroll-bar broadcasts between initView and onDestroy, and the icon thread runs between onResume
 * and onPause.
 */
package com.daldarex.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvazo.android.HycsConst;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.statistic.WrongCodeEnum;
import com.daldarex.android.DaldaRexConfig;
import com.daldarex.android.R;
import com.daldarex.android.filter.FilterFactory;
import com.daldarex.android.listadapter.BoardGridviewAdapter;
import com.daldarex.android.listadapter.GridviewAbsAdapter;
import com.daldarex.android.main;

import java.io.Serializable;
import java.util.ArrayList;

public class Board extends AbstractActivity {
	private static final String TAG = Board.class.getSimpleName();
	// 显示的数据适配器
	private static BoardGridviewAdapter adapter;
	private LinearLayout scrollview_focus;
	private RelativeLayout scrollview_bg;
	private GridView  board_GridView;
	/**
	 * Static list shared with every adapter built here; it is cleared before each level change.
	 */
	public static  ArrayList<AbsTree> data_list = new ArrayList<AbsTree>();
	/**
	 * Set from the page count; gates the scroll bar on BOARDCAST_SCROLL_DOWN.
	 */
	public static boolean isScrollView = true;
	/**
	 * Reused for the scroll-bar thumb; rewritten on each page change.
	 */
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
	protected RefreshReceiver mReceiver = new RefreshReceiver();
	/**
	 * Set to true by the adapter callback when loading data fails.
	 */
	protected boolean flagForInitFail = false;
	private AbsTree absTree;
	
	@Override
	protected void setContent() {
		setContentView(R.layout.recommend);
	}

	/**
	 * 清除所有的position为key的键值对的imageview
	 */
	public static void clearBitmap() {
		// Works on the static adapter, so setAdapter must have run first.
		adapter.clearAllView("排行榜");
	}

	@Override
	protected void findViewsById() {
		board_GridView = (GridView) findViewById(R.id.board_griview);
		scrollview_bg = (RelativeLayout) findViewById(R.id.scrollview_bg);
		scrollview_focus = (LinearLayout) findViewById(R.id.scrollview_focus);
	}

	@Override
	protected void initView() throws Exception {
		Intent i = getIntent();
		if (i != null) {
			// Read before setAdapter, which passes absTree to the adapter.
			absTree = i.getParcelableExtra("tree");
			
		}
		setAdapter();
		// 注册广播接收者
		registerReceiver(mReceiver,
				FilterFactory.getFilter(FilterFactory.EnumFilter.RefreshFilter));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "resume thread ");
		// Restarts icon loading stopped by StopIconThread in onPause.
		adapter.RunIconTread();
		if(absTree!=null){
			int parentId = absTree.getMTree().getId();
			// For a root menu entry with the menu greyed out, ask the menu to resume.
			if (main.rootIdMap.containsValue(parentId)&&main.hasMenuGray) {
				Intent i = new Intent(FilterFactory.BOARDCAST_MENU_RESUME);
				context.sendBroadcast(i);
				Log.e(TAG, "menu resume");
			}
			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BoardGridviewAdapter.StopIconThread();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "销毁 ondestory " + toString());
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is swallowed while the indicator is shown.
		if (indicatorDisplay) {
			return true;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(absTree!=null){
				int parentid =  absTree.getMTree().getParentid();
				Log.d(TAG, "dddddd "+parentid);
				AbsTree parentTree = null;
			

				int treeId = absTree.getMTree().getId();				
				// On a root entry, back returns focus to the menu and stays on this screen.
				if (main.rootIdMap.containsValue(treeId)) {
					context.sendBroadcast(new Intent(FilterFactory.BOARDCAST_MENU_FOCUS));
					board_GridView.clearFocus();
					return true;
				}
				try {
					parentTree =  absTree.getParentTree(context);
					if(parentTree!=null){
						// If the parent is itself a root entry, the menu is told to resume before
						// going up.
						if (main.rootIdMap.containsValue(parentid)) {
							Intent in = new Intent(FilterFactory.BOARDCAST_MENU_RESUME);
							context.sendBroadcast(in);
						}
					}	
					Intent i = new Intent();
					data_list.clear();
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.setAction(main.enumActivity.board.getAction());
					i.putExtra("tree",(Serializable) parentTree);	
					context.sendBroadcast(i);	
					// Inside the try, unlike the taoge screen, so the views are kept when the
					// parent lookup throws; back is still consumed.
					adapter.clearAllView("board");
				} catch (Exception e) {
					e.printStackTrace();	
				}
				return true;		
			}
		break;
		case KeyEvent.KEYCODE_DPAD_UP:
			// Up pages back; on the first page of a root entry it broadcasts KEY_UP, then falls
			// through to super.onKeyDown.
			if (adapter.getCurrentPage() != 0) {
				adapter.showPrePage();
				return true;
			} else {
				if (absTree != null) {
					int parentid =  absTree.getMTree().getId();
					if (main.rootIdMap.containsValue(parentid)) {
						context.sendBroadcast(new Intent(
								FilterFactory.BOARDCAST_KEY_UP));
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Down is consumed even on the last page; the adapter decides whether a next page
			// exists.
			adapter.showNextPage();
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			// Wraps around: with 5 items, right at position 4 selects 0, and left at 0 selects 4.
			int x = board_GridView.getSelectedItemPosition();
			board_GridView.setSelection((x < (adapter.getCount()- 1)) ? x + 1 : 0);
			return true;
		}

		case KeyEvent.KEYCODE_DPAD_LEFT: {
			int x = board_GridView.getSelectedItemPosition();
			board_GridView.setSelection((x > 0) ? x - 1
					: (adapter.getCount()- 1));
			return true;
		}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setListener() {
		board_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A tree item reopens this screen one level down by broadcast; a leaf
						// starts Player. Unlike the taoge screen, views are not cleared and the
						// menu is not greyed.
						AbsTree hycsCategory = (AbsTree) adapter.getItem(position);
						if (hycsCategory != null) {
							try {
								if (hycsCategory.IsTree()) {
									Intent i = new Intent();
									data_list.clear();
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// "page,position" is pushed under "0", so the child starts at
									// page 0 and the saved entry stays for a later setAdapter.
									main.stack.push(adapter.getCurrentPage()
											+ "," + position);
									main.stack.push("0");
									i.setAction(main.enumActivity.board.getAction());
									i.putExtra("tree",
											(Serializable) hycsCategory);
									context.sendBroadcast(i);
								} else {
									// A VIP_DESC leaf needs DaldaRexConfig.isVIP; otherwise the
									// pay dialog is shown.
									if(HycsConst.VIP_DESC.equalsIgnoreCase(hycsCategory.getMTree().getDesc())&&!DaldaRexConfig.isVIP){
										uiDo.showPayToplayDialog();
									}else{
										Intent i = new Intent(Board.this,
												Player.class);
										i.putExtra("tree",
												(Serializable) hycsCategory);
										startActivity(i);
									}	
								}
							} catch (Exception e) {
								Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.board_ItemClick,
										e.getMessage(),getMenuId());
							}

						}
					}
				});
		board_GridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						// Position 6 or beyond, with main scrolling off and the view not busy,
						// asks for the scroll bar.
						if (position > 5
								&& !main.getIsScroll()
								&& !main.isViewBusyFlag()) {
							context.sendBroadcast(new Intent(
									FilterFactory.BOARDCAST_SCROLL_DOWN));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	@Override
	protected void setAdapter() {

		GridviewAbsAdapter.GridViewCallback back = new GridviewAbsAdapter.GridViewCallback() {
			// 获得焦点的默认位置
			@Override
			public void excuteFocusLocation(int pos) {
				board_GridView.requestFocus();
				board_GridView.setSelection(pos);
			}
			@Override
			public void excuteChangeScrollView(int sumPageCount, int page) {
				// Broadcast before the clamp, so an empty list reports page 1 of 0.
				Intent i = new Intent(FilterFactory.BROADCAST_PAGE_INFO);
				i.putExtra(main.CUR_PAGE, page + 1);
				i.putExtra(main.COUNT_PAGE, sumPageCount);
				context.sendBroadcast(i);
				if (sumPageCount == 0) {
					sumPageCount = 1;
				}
				if(sumPageCount<2){
					// A one-page list keeps scroll-down broadcasts from showing the scroll bar,
					// until a longer list turns it back on below.
					isScrollView = false;
				}else{
					isScrollView = true;
				}
				// Integer split of the track: with 200 pixels and 4 pages, the thumb is 50 high,
				// and page index 3 sits at 150.
				int bg_height = scrollview_bg.getLayoutParams().height;
				params.height = bg_height / sumPageCount;
				params.topMargin = page * bg_height
						/ sumPageCount;
				scrollview_focus.setLayoutParams(params);
				if (sumPageCount > 1 && main.getIsScroll()) {
					scrollview_bg.setVisibility(View.VISIBLE);
					scrollview_focus.setVisibility(View.VISIBLE);
				} else {
					scrollview_bg.setVisibility(View.INVISIBLE);
					scrollview_focus.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void exceuteSetFlagGetDataFail() {
				flagForInitFail = true;
			}
		};

		// Comma entries give page and position, a bare number a page, and an empty stack the
		// default start; the parts must be integers.
		if (!main.stack.isEmpty()) {
			String x = main.stack.pop();
			String[] ss = x.split(",");
			if (ss.length > 1) {
				board_GridView.setAdapter(adapter = new BoardGridviewAdapter(
						context, absTree, new Integer(ss[0]), new Integer(ss[1]),back,data_list));
			} else {
				board_GridView.setAdapter(adapter = new BoardGridviewAdapter(
						context, absTree, new Integer(x),back,data_list));
			}
		} else {
			board_GridView.setAdapter(adapter = new BoardGridviewAdapter(
					context, absTree,back,data_list));
		}

	}

	/**
	 * 此广播主要用于获得焦点和失去焦点
	 * 
	 */
	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// MENU_DOWN focuses the first cell; KEY_UP and MENU_FOCUS clear focus; SCROLL_DOWN
				// and SCROLL_UP show and hide the bar.
				if (intent.getAction().equals(FilterFactory.BOARDCAST_MENU_DOWN)) {
					Log.d(TAG, "menu down");
					board_GridView.requestFocus();					
					board_GridView.setSelection(0);
				} else if (intent.getAction().equals(FilterFactory.BOARDCAST_KEY_UP)) {
					board_GridView.clearFocus();
					Log.d(TAG, "key up clear focus");
				} else if (intent.getAction().equals(FilterFactory.BOARDCAST_SCROLL_DOWN)) {
					if (isScrollView) {
						scrollview_bg.setVisibility(View.VISIBLE);
						scrollview_focus.setVisibility(View.VISIBLE);
					}
				} else if (intent.getAction().equals(FilterFactory.BOARDCAST_SCROLL_UP)) {
					scrollview_bg.setVisibility(View.INVISIBLE);
					scrollview_focus.setVisibility(View.INVISIBLE);
				}else if(intent.getAction().equals(FilterFactory.BOARDCAST_MENU_FOCUS)){
					board_GridView.clearFocus();
				}
			} catch (Exception e) {
				Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.board_receive,
						e.getMessage(),getMenuId());
			}
		}
	}
	@Override
	public String getMenuId() {
		// Builds a new Ranking-type tree each call and returns its nodetypesub for error reports.
		return AbsTree.createAbsTreeByType(context, 
				 Type_TreeEnum.Ranking).getMTree().getNodetypesub();
	}
	
}
