/*
 * Shows a paged grid of radio stations for one category and opens RadioPlayer for the chosen
 * station. initView picks the category from an intent extra or a saved preference and then calls
 * setAdapter. setAdapter builds the static adapter and can restore a page from main.stack. Paging,
 * scroll-bar sizing and focus moves with the surrounding menu all run through broadcasts: the
 * adapter callback posts page info, and RefreshReceiver reacts to menu and scroll actions. The
 * adapter and isScrollView are static, so onResume, clearBitmap and the receiver act on the values
 * the latest setAdapter left.
 */
package com.daldarex.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvazo.android.HycsConst;
import com.norvazo.android.basic.HycsPreferences;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.statistic.WrongCodeEnum;
import com.daldarex.android.DaldaRexConfig;
import com.daldarex.android.R;
import com.daldarex.android.dialog.Dialog_Radio;
import com.daldarex.android.filter.FilterFactory;
import com.daldarex.android.listadapter.GridviewAbsAdapter;
import com.daldarex.android.listadapter.RadioGridviewAdapter;
import com.daldarex.android.main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Radio extends AbstractActivity {

	private static final String TAG = Radio.class.getSimpleName();

	/**
	 * Static, so the same list is handed to every adapter built here; clearDataList empties it.
	 */
	public static ArrayList<AbsTree> data_list = new ArrayList<AbsTree>();

	public static AbsTree selectedAbsTree = null;

	private GridView board_GridView;
	private AbsTree absTree;
	private static RadioGridviewAdapter adapter;
	private RelativeLayout scrollview_bg;
	private LinearLayout scrollview_focus;
	public static boolean isScrollView = true;
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);

	protected RefreshReceiver mReceiver = new RefreshReceiver();

	/* 标记在页面init的时候，是否获取数据失败 */
	protected boolean flagForInitFail = false;

	@Override
	protected void setContent() {
		Log.d(TAG, "开始启动radio：" + Debug.getNativeHeapAllocatedSize() / 1024.0
				/ 1024.0 + "M");
		setContentView(R.layout.radio);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This needs setAdapter to have already assigned the static adapter; the icon thread
		// started here is stopped in onPause.
		adapter.RunIconTread();
	}

	public static void clearBitmap() {
		adapter.clearAllView("电台");
	}

	@Override
	protected void onPause() {
		super.onPause();
		RadioGridviewAdapter.StopIconThread();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "开始启动Radio：" + Debug.getNativeHeapAllocatedSize() / 1024.0
				/ 1024.0 + "M");

		// While the base class's indicator is on screen, every key is consumed and nothing else
		// happens.
		if (indicatorDisplay)
			return true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back with a category loaded does not leave the screen; it hands focus to the menu by
			// broadcast.
			if (absTree != null) {
				context.sendBroadcast(new Intent(
						FilterFactory.BOARDCAST_MENU_FOCUS));
				board_GridView.clearFocus();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// Up on a later page goes back one page; on the first page it broadcasts key-up and
			// still falls through to super.
			if (adapter.getCurrentPage() != 0) {
				adapter.showPrePage();
				return true;
			}
			if (absTree != null) {
				context.sendBroadcast(new Intent(
						FilterFactory.BOARDCAST_KEY_UP));
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Down is always consumed, even when there is no next page.
			adapter.showNextPage();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			int x = board_GridView.getSelectedItemPosition();
			int cnt = adapter.getCount();
			// Wraps around: with 8 items, position 7 moves to 0; with nothing selected (-1) it
			// moves to 0.
			x = x < cnt - 1 ? x + 1 : 0;
			board_GridView.setSelection(x);

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			int x = board_GridView.getSelectedItemPosition();
			int cnt = adapter.getCount();
			// With 8 items, position 0 wraps to 7.
			x = x > 0 ? x - 1 : cnt - 1;
			board_GridView.setSelection(x);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void findViewsById() {
		board_GridView = (GridView) findViewById(R.id.board_griview);
		scrollview_bg = (RelativeLayout) findViewById(R.id.scrollview_bg);
		scrollview_focus = (LinearLayout) findViewById(R.id.scrollview_focus);
	}

	@Override
	protected void initView() throws Exception {

		Log.d(TAG, TAG + " 对象地址：" + toString());
		Intent intent = this.getIntent();
		int cateId = -1;
		if (intent != null) {
			cateId = intent.getIntExtra(Dialog_Radio.EXTRA_RADIOCATE, -1);
			// An explicit extra wins; -1 falls back to the stored preference. With no intent,
			// cateId stays -1.
			if (cateId == -1) {
				cateId = HycsPreferences.getInt_DefaultPreference(context,
						"RadioCategory");
			}
		}
		List<AbsTree> trees = AbsTree.createAbsTreeByType(context,
				Type_TreeEnum.DuomiRadio).GetDataByPage(context, 0, 10);

		if (trees != null && trees.size() > 0) {
			// cateId is a list index: with 4 trees, cateId 2 picks the third and cateId 5 falls
			// back to the first. Only the first 10 trees are fetched.
			if (trees.size() > cateId)
				absTree = trees.get(cateId);
			else
				absTree = trees.get(0);
		}

		// absTree must be chosen before the adapter is built, and the receiver is registered only
		// after the adapter exists.
		setAdapter();
		registerReceiver(mReceiver,
				FilterFactory.getFilter(FilterFactory.EnumFilter.RefreshFilter));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		Log.d(TAG, "开始回收 " + toString());
	}

	@Override
	protected void setListener() {
		board_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AbsTree mTree = (AbsTree) adapter.getItem(position);

				if (mTree != null) {
					// Items whose description matches VIP_DESC need DaldaRexConfig.isVIP, or a pay
					// dialog is shown; otherwise both branches build the same player intent.
					if (HycsConst.VIP_DESC.equalsIgnoreCase(mTree.getMTree()
							.getDesc())) {
						// 是VIP用户才能播放
						if (!DaldaRexConfig.isVIP) {
							uiDo.showPayToplayDialog();
						} else {
							Intent i = new Intent();
							i.setClass(context, RadioPlayer.class);
							i.putExtra("radioId", mTree
									.getMTree().getResourceid());
							i.putExtra("imageUrl",
									mTree.getIconUrl(context));
							i.putExtra("menuid", getMenuId());
							i.putExtra("tree", (Serializable) mTree);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							// isFavRadio is static and is set before the start, so RadioPlayer can
							// read the favourite state on launch.
							if (MusicPlayMonitor.getInstance()
									.hasUserFavoriteRadio(
											mTree.getMTree().getResourceid()))
								RadioPlayer.isFavRadio = true;
							else
								RadioPlayer.isFavRadio = false;

							startActivity(i);
						}
					} else {
						Intent i = new Intent();
						i.setClass(context, RadioPlayer.class);
						i.putExtra("radioId", mTree.getMTree()
								.getResourceid());
						i.putExtra("imageUrl",
								mTree.getIconUrl(context));
						i.putExtra("menuid", getMenuId());
						i.putExtra("tree", (Serializable) mTree);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						if (MusicPlayMonitor.getInstance()
								.hasUserFavoriteRadio(
										mTree.getMTree().getResourceid()))
							RadioPlayer.isFavRadio = true;
						else
							RadioPlayer.isFavRadio = false;

						startActivity(i);
					}
				}

			}
		});

		board_GridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selecting past index 5 asks the main screen to scroll down, but only if it is
				// not already scrolled and not busy.
				if (position > 5 && !main.getIsScroll())
					if (!main.isViewBusyFlag()) {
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

			@Override
			public void excuteFocusLocation(int pos) {
				board_GridView.requestFocus();
				board_GridView.setSelection(pos);
			}

			@Override
			public void excuteChangeScrollView(int countPage, int currentPage) {

				Intent i = new Intent(FilterFactory.BROADCAST_PAGE_INFO);
				i.putExtra(main.CUR_PAGE, currentPage + 1);
				i.putExtra(main.COUNT_PAGE, countPage);
				context.sendBroadcast(i);

				// The page info is sent first with the raw count; the count is then forced to at
				// least 1 for the division below.
				countPage = countPage == 0 ? 1 : countPage;// 避免分页数为0时除零

				if (countPage < 2) {
					// isScrollView is static: a single-page list keeps later SCROLL_DOWN
					// broadcasts from showing the scroll bar, until a longer list turns it back on.
					isScrollView = false;
				} else {
					isScrollView = true;
				}

				int bg_height = scrollview_bg.getLayoutParams().height;
				// The focus bar is a slice of the track: a 300 px track with 3 pages on page 1
				// gives height 100 and topMargin 100.
				params.height = bg_height / countPage;
				params.topMargin = (bg_height * currentPage) / countPage;
				scrollview_focus.setLayoutParams(params);

				// The bar is shown only for more than one page while main reports scrolling.
				if (countPage > 1 && main.getIsScroll()) {
					scrollview_bg.setVisibility(LinearLayout.VISIBLE);
					scrollview_focus.setVisibility(LinearLayout.VISIBLE);
				} else {
					scrollview_bg.setVisibility(LinearLayout.INVISIBLE);
					scrollview_focus.setVisibility(LinearLayout.INVISIBLE);

				}
			}

			@Override
			public void exceuteSetFlagGetDataFail() {
				flagForInitFail = true;
			}
		};

		// A pushed entry is popped, so it is used once. "a,b" passes both integers to the adapter
		// and a single value passes one; non-numeric text throws NumberFormatException.
		if (!main.stack.isEmpty()) {
			String x = main.stack.pop();
			String[] ss = x.split(",");
			if (ss.length > 1) {
				board_GridView.setAdapter(adapter = new RadioGridviewAdapter(
						context, absTree, new Integer(ss[0]), new Integer(
								ss[1]), back, data_list));
			} else {
				board_GridView.setAdapter(adapter = new RadioGridviewAdapter(
						context, absTree, new Integer(x), back, data_list));
			}
		} else {
			board_GridView.setAdapter(adapter = new RadioGridviewAdapter(
					context, absTree, back, data_list));
		}
	}

	@Override
	public String getMenuId() {
		// Builds a new radio tree on each call just to read its node subtype.
		return AbsTree
				.createAbsTreeByType(context, Type_TreeEnum.DuomiRadio)
				.getMTree().getNodetypesub();

	}

	/**
	 * Resets the static selection state shared across instances.
	 */
	public static void clearDataList() {
		data_list.clear();
		selectedAbsTree = null;
	}

	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception while handling a broadcast is reported to statistics with the menu id
			// instead of being thrown.
			try {

				if (intent.getAction().equals(FilterFactory.BOARDCAST_MENU_DOWN)) {
					Log.d(TAG, "menu down");
					board_GridView.requestFocus();
					board_GridView.setSelection(0);
				} else if (intent.getAction().equals(
						FilterFactory.BOARDCAST_KEY_UP)) {

					board_GridView.clearFocus();
					Log.d(TAG, "key up clear focus");
				} else if (intent.getAction().equals(
						FilterFactory.BOARDCAST_SCROLL_DOWN)) {
					// The bar shows only when the last page count left isScrollView on.
					if (isScrollView) {
						scrollview_bg.setVisibility(LinearLayout.VISIBLE);
						scrollview_focus.setVisibility(LinearLayout.VISIBLE);
					}

				} else if (intent.getAction().equals(
						FilterFactory.BOARDCAST_SCROLL_UP)) {
					scrollview_bg.setVisibility(LinearLayout.INVISIBLE);
					scrollview_focus.setVisibility(LinearLayout.INVISIBLE);
				} else if (intent.getAction().equals(
						FilterFactory.BOARDCAST_MENU_FOCUS)) {
					board_GridView.clearFocus();
				}

			} catch (Exception e) {
				Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.radio_receive,
						e.getMessage(), getMenuId());
			}
		}
	}

}
