/*
 * Shows a paged grid of tree nodes for the node passed in the "tree" extra, letting a user open
 * sub-categories or play leaf items, and keeps a vertical page bar in step with the grid. Moving
 * between levels goes through broadcasts of the taoge action carrying the target node, after the
 * shared data_list is cleared. main.stack holds "page,position" and "0" entries that setAdapter
 * pops to restore the place in the grid. A RefreshReceiver registered in initView and unregistered
 * in onDestroy reacts to menu-focus and scroll broadcasts. The adapter and data_list are static,
 * so clearBitmap and the key handlers act on whichever adapter setAdapter last built.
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
import com.norvazo.android.business.tree.HycsTreeBll;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.statistic.WrongCodeEnum;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.DaldaRexConfig;
import com.daldarex.android.R;
import com.daldarex.android.filter.FilterFactory;
import com.daldarex.android.listadapter.BoardGridviewAdapter;
import com.daldarex.android.listadapter.GridviewAbsAdapter;
import com.daldarex.android.main;

import java.io.Serializable;
import java.util.ArrayList;

public class Taoge extends AbstractActivity {

	private GridView board_GridView;
	/**
	 * Static and reassigned by every setAdapter call, so clearBitmap needs setAdapter to have run
	 * at least once before it is called.
	 */
	private static BoardGridviewAdapter adapter;

	private final static String TAG = Taoge.class.getSimpleName();
	/**
	 * Static list handed to each new adapter; it is cleared before each broadcast that switches to
	 * another node, so the next adapter starts from an empty list.
	 */
	public static ArrayList<AbsTree> data_list = new ArrayList<AbsTree>();
	private AbsTree absTree;
	
	private RelativeLayout scrollview_bg;
	private LinearLayout scrollview_focus;
	
	/**
	 * One params object reused for the page-bar block; its height and topMargin are rewritten on
	 * each page change.
	 */
	private RelativeLayout.LayoutParams 	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Read by RefreshReceiver on BOARDCAST_SCROLL_DOWN to decide whether the page bar may appear.
	 */
	public static boolean isScrollView = true;
	
	@Override
	protected void setContent() {
		this.setContentView(R.layout.recommend);
		
	}
	
	public static void clearBitmap() {
		adapter.clearAllView("淘歌");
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
			// The node whose children fill the grid; setAdapter passes it on to the adapter.
			absTree = i.getParcelableExtra("tree");
			Log.d(TAG, " initView id " + absTree.getMTree().getId() + " "
					+ absTree.getMTree().getResourceid());
		}
		// The adapter is built before the receiver is registered, so any handled broadcast finds
		// the grid already filled.
		setAdapter();

		this.registerReceiver(mReceiver,
				FilterFactory.getFilter(FilterFactory.EnumFilter.RefreshFilter));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause stops the icon thread, so these calls restart image loading after returning, for
		// example from Player.
		this.adapter.setReloadImageViewVector();
		this.adapter.RunIconTread();
		if(this.absTree != null) {
			int parentId = this.absTree.getMTree().getId();
			// Only nodes whose id is a value in main.rootIdMap restore the side menu, and only
			// while main.hasMenuGray is set.
			if (main.rootIdMap.containsValue(parentId)) {
				if(main.hasMenuGray) {
					Intent i = new Intent(FilterFactory.BOARDCAST_MENU_RESUME);
					this.context.sendBroadcast(i);
					Log.e(TAG, "menu resume");
				}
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

	protected RefreshReceiver mReceiver = new RefreshReceiver();
	protected boolean flagForInitFail = false; // 接口请求数据失败的标志

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "销毁 ondestory " + this.toString());
		if(this.mReceiver != null) unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While the indicator is displayed, every key is swallowed.
		if (indicatorDisplay)
			return true;

		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
			if (absTree != null) {
				int parentid = absTree.getMTree().getParentid();
				Log.d(TAG,
						"dddddd keydown " + parentid + " "
								+ absTree.getMTree().getId());
				int resourceId = absTree.getMTree().getId();

				// At a root node, Back hands focus to the menu instead of leaving the level.
				if (main.rootIdMap.containsValue(resourceId)) {
					context.sendBroadcast(new Intent(
							FilterFactory.BOARDCAST_MENU_FOCUS));
					board_GridView.clearFocus();
					return true; // 消费键盘事件，return true
				}

				HycsTreeBll treeBll = new HycsTreeBll(
						DaldaRexApplication.myContext, HycsConst.versionid);
				try {
					// The broadcast below carries this parent node with FLAG_ACTIVITY_CLEAR_TOP,
					// so Back climbs exactly one level.
					AbsTree grandTree = absTree.getParentTree(context);
					if (grandTree != null) {
						Log.d(TAG, "grandtree is not null menu");
						// Going back up to a root restores the side menu.
						if (main.rootIdMap.containsValue(parentid)) {
							Log.d(TAG, "ddddddddddresume menu");
							Intent in = new Intent(
									FilterFactory.BOARDCAST_MENU_RESUME);
							context.sendBroadcast(in);
						}
					}
					Intent i = new Intent();
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.setAction(main.enumActivity.taoge.getAction());
					i.putExtra("tree", (Serializable) grandTree);
					data_list.clear();
					context.sendBroadcast(i);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, e.getMessage());
				}
				// Runs even when the try block fails, so Back is consumed whenever absTree is set.
				adapter.clearAllView("taoge");
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (adapter.getCurrentPage() != 0) { // adapter中获取页码 方法
				adapter.showPrePage();
				return true;
			}else {
				// On the first page of a root node, focus is passed upward by broadcast and the
				// key then falls through to super.
				if(absTree != null){
					int parentid = absTree.getMTree().getId() ;
					if (main.rootIdMap.containsValue(parentid)) {
						context.sendBroadcast(new Intent(
								FilterFactory.BOARDCAST_KEY_UP));
					}
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Down is consumed on every page; paging limits are left to the adapter.
			adapter.showNextPage();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			int x = board_GridView.getSelectedItemPosition();
			// Wraps around: with 8 items, position 7 moves to 0, and no selection (-1) also moves
			// to 0.
			board_GridView.setSelection(x < adapter.getCount() - 1 ? x + 1 : 0);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			int x = board_GridView.getSelectedItemPosition();
			// Wraps the other way: with 8 items, position 0 moves to 7, and no selection (-1) also
			// moves to 7.
			board_GridView.setSelection(x > 0 ? x - 1 : adapter.getCount() - 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setListener() {
		board_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AbsTree hycsCategory = (AbsTree) adapter.getItem(position);
				if (hycsCategory != null) {
					try {
						// For a sub-category, "page,position" is pushed and then "0". The next
						// setAdapter pops "0" and opens at page 0, leaving "page,position"
						// underneath to restore the spot on the way back.
						if (hycsCategory.IsTree()) {
							Intent i = new Intent();
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							data_list.clear();
							main.stack.push(adapter.getCurrentPage() + ","
									+ position); // 记录当前页码与位置
							main.stack.push("0");
							i.setAction(main.enumActivity.taoge.getAction());
							i.putExtra("tree", (Serializable) hycsCategory);
							context.sendBroadcast(i);
							adapter.clearAllView("taoge");
							Intent gray = new Intent(
									FilterFactory.BOARDCAST_MENU_GRAY);
							context.sendBroadcast(gray);
						} else {
							// Items marked VIP open the pay dialog for non-VIP users; every other
							// leaf starts Player with the node.
							if (HycsConst.VIP_DESC.equalsIgnoreCase(hycsCategory
									.getMTree().getDesc()) && !DaldaRexConfig.isVIP) {
								uiDo.showPayToplayDialog();
							} else {
								Intent i = new Intent(Taoge.this,
										Player.class);
								i.putExtra("tree", (Serializable) hycsCategory);
								startActivity(i);
							}
						}
					} catch (Exception e) {
						// Failures are reported together with the menu id rather than thrown.
						Cwtv_StatisticUtil.cwtv_wrongmsg(
								WrongCodeEnum.taoge_onItemClick,
								e.getMessage(), getMenuId());
					}
				}
			}
		});

		board_GridView
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Selecting beyond index 5 asks for the page bar, unless a scroll is
						// already active or the view is busy.
						if(position > 5 ) {
							if(!main.getIsScroll() && !main.isViewBusyFlag()) {
								context.sendBroadcast(new Intent(FilterFactory.BOARDCAST_SCROLL_DOWN));
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						Log.d(TAG, "nothiing selected");
					}
				});
	}

	@Override
	protected void setAdapter() {

		GridviewAbsAdapter.GridViewCallback back = new GridviewAbsAdapter.GridViewCallback() {
			@Override
			public void excuteFocusLocation(int pos) {
				board_GridView.requestFocus();
				board_GridView.setSelection(pos);
			}

			@Override
			public void excuteChangeScrollView(int countPage, int currentPage) {
				// The page number is sent 1-based: currentPage 0 of 3 pages is sent as 1 and 3.
				Intent i = new Intent(FilterFactory.BROADCAST_PAGE_INFO);
				i.putExtra(main.CUR_PAGE, currentPage + 1);
				i.putExtra(main.COUNT_PAGE, countPage);
				context.sendBroadcast(i);
				// Prevents division by zero in the bar geometry when there are no pages.
				if(countPage == 0) countPage = 1;
				// Fewer than two pages turns off the bar that a scroll-down broadcast would show;
				// two or more turn it back on.
				if(countPage < 2){
					isScrollView = false;
				}else{
					isScrollView = true;
				}
				// With a background 300 high and 3 pages, the block is 100 high, and page 2
				// (0-based) gets topMargin 300*2/3 = 200. Multiplying before dividing keeps the
				// margin exact.
				int bg_height = scrollview_bg.getLayoutParams().height;
				params.height = bg_height/countPage;
				params.topMargin = (bg_height*currentPage/countPage);
				scrollview_focus.setLayoutParams(params);
				// The bar shows only when there is more than one page and main reports scrolling.
				if(countPage>1 && main.getIsScroll()){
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

		// An entry with a comma restores both page and selected position; a bare number restores
		// only the page; an empty stack starts at the adapter default. Non-numeric entries make
		// new Integer throw.
		if (!main.stack.isEmpty()) {
			String x = main.stack.pop();
			String[] ss = x.split(",");
			if (ss.length > 1) {
				Log.d(TAG, "ddd" + ss[0] + " " + ss[1]);
				board_GridView.setAdapter(adapter = new BoardGridviewAdapter(
						context, absTree, new Integer(ss[0]), new Integer(ss[1]),
						back, data_list));
			} else {
				board_GridView.setAdapter(adapter = new BoardGridviewAdapter(
						context, absTree, new Integer(x), back, data_list));
			}
		} else {
			board_GridView.setAdapter(adapter = new BoardGridviewAdapter(
					context, absTree, back, data_list));
		}
	}

	@Override
	public String getMenuId() {
		String id = null;
		// Returns null unless the node is of TaoGe type; in that case the id is the nodetypesub of
		// a newly created TaoGe node.
		if (Type_TreeEnum.TaoGe == absTree.getTreeType()) {
			System.out.println("-----------------taoge");
			id = AbsTree.createAbsTreeByType(context, Type_TreeEnum.TaoGe)
					.getMTree().getNodetypesub();
		}
		return id;
	}

	class RefreshReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			try {
				// Menu down moves focus into the grid and selects the first cell.
				if (intent.getAction().equals(FilterFactory.BOARDCAST_MENU_DOWN)) {
					Log.d(TAG, "menu down");
					board_GridView.requestFocus(); // 设置选中
					board_GridView.setSelection(0); // 设置选中 点
				} else if (intent.getAction().equals(FilterFactory.BOARDCAST_KEY_UP)) {
					board_GridView.clearFocus();
					Log.d(TAG, "key up clear focus");
				} else if (intent.getAction().equals(FilterFactory.BOARDCAST_SCROLL_DOWN)) {
					// The scroll-down request is ignored when there are fewer than two pages.
					if(isScrollView){
						scrollview_bg.setVisibility(View.VISIBLE);		
						scrollview_focus.setVisibility(View.VISIBLE);
					}
				} else if (intent.getAction().equals(FilterFactory.BOARDCAST_SCROLL_UP)) {
					scrollview_bg.setVisibility(View.INVISIBLE);		
					scrollview_focus.setVisibility(View.INVISIBLE);
				} else if(intent.getAction().equals(FilterFactory.BOARDCAST_MENU_FOCUS)) {
					board_GridView.clearFocus();
				}
			} catch (Exception e) {
				// Any failure while handling a broadcast is reported with the menu id, and the
				// receiver keeps running.
				Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.taoge_receive,
						e.getMessage(), getMenuId());
			}
		}
	}

}
