/*
 * Shows a grid of recently played radio items under a top navigator bar of root categories, with a
 * network status icon in the corner. findViewsById binds the views and registers the network
 * receiver, and onDestroy unregisters it. initView reads the tree passed in the intent and places
 * the navigator highlight, then calls setAdapter. setAdapter fills the navigator and builds the
 * grid adapter, restoring a saved position popped from main.stack when one exists. Clicking a grid
 * item opens RadioPlayer for a logged-in user, otherwise the user info screen.
 */
package com.daldarex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.share.MyToast;
import com.norvazo.android.share.TVRootNavigatorLayout;
import com.norvazo.android.util.NetworkDetection;
import com.norvazo.android.widget.CustomMenuView;
import com.daldarex.android.R;
import com.daldarex.android.dialog.Dialog_About;
import com.daldarex.android.dialog.Dialog_Help;
import com.daldarex.android.filter.FilterFactory;
import com.daldarex.android.listadapter.GridviewAbsAdapter;
import com.daldarex.android.listadapter.MyMusicGridviewAdapter;
import com.daldarex.android.listadapter.NavigatorAdapter2;
import com.daldarex.android.listadapter.RecentRadioGridviewAdapter;
import com.daldarex.android.main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecentRadio extends AbstractActivity {

	private static final String TAG = RecentRadio.class.getSimpleName();
	private GridView board_GridView;
	private RelativeLayout scrollview_bg;
	private LinearLayout scrollview_focus;
	private RecentRadioGridviewAdapter adapter;
	/**
	 * One layout params object shared by every excuteChangeScrollView call; it is mutated and
	 * reapplied to scrollview_focus each time.
	 */
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	private int selectedPosition;
	private AbsTree selectedItem;
	/**
	 * Root categories shown in the navigator, holding every root node except Search and Setting
	 * entries.
	 */
	private ArrayList<AbsTree> rootTrees_Visiable = new ArrayList<AbsTree>();
	private NetWorkBroadcastReceiver mReceiver;
	private TVRootNavigatorLayout navigator;
	private CustomMenuView customMenu;
	private ImageView img_buttonbackground;
	private AbsTree absTree;

	@Override
	protected void setContent() {
		setContentView(R.layout.recentradio);
	}

	@Override
	protected void findViewsById() {
		board_GridView = (GridView) findViewById(R.id.board_griview);
		scrollview_bg = (RelativeLayout) findViewById(R.id.scrollview_bg);
		scrollview_focus = (LinearLayout) findViewById(R.id.scrollview_focus);
		// Both scroll indicators start hidden; the grid callback sets them GONE again on every
		// page change.
		scrollview_bg.setVisibility(View.GONE);
		scrollview_focus.setVisibility(View.GONE);
		// 导航栏
		navigator = (TVRootNavigatorLayout) findViewById(R.id.navigator);
		navigator.setFocusable(false);
		img_buttonbackground = (ImageView) findViewById(R.id.img_buttonbackground);
		TextView page_info = (TextView) findViewById(R.id.page_info);
		page_info.setVisibility(View.VISIBLE);
		page_info.setText("1/1");
		ImageView home_net_icon = (ImageView) findViewById(R.id.home_net_icon);
		// 绑定 home_net_icon 到 广播接收器
		if (home_net_icon != null) {
			// 判断wifi是否打开
			boolean isUseWifi = NetworkDetection.isCheckWifiConnect(this);
			boolean isNetConnect = (MusicPlayMonitor.getInstance()
					.getInternetFlag());
			// Icon chosen from two flags, e.g. connected over wifi gives top_wifi, while
			// disconnected without wifi gives top_wired_conn_not.
			if (isNetConnect) { // 连接
				home_net_icon
						.setImageResource(isUseWifi ? R.drawable.top_wifi
								: R.drawable.top_wired_conn);
			} else {
				home_net_icon
						.setImageResource(isUseWifi ? R.drawable.top_wifi_not
								: R.drawable.top_wired_conn_not);
			}
			// The receiver holds the icon view and is registered with the network filter from
			// FilterFactory.
			mReceiver = new NetWorkBroadcastReceiver(this, home_net_icon);
			registerReceiver(mReceiver,
					FilterFactory.getFilter(FilterFactory.EnumFilter.NetworkFilter));
		}
	}

	@Override
	protected void initView() throws Exception {
		Intent i = getIntent();
		if (i != null) {
			// absTree stays null when there is no intent; it is passed as is to the grid adapter.
			absTree = i.getParcelableExtra("tree");
		}
		int focuspos = main.getMainFocus();
		System.out.println("focuspos:" + focuspos);
		// A negative x scroll moves the background right; for focuspos 2 the offset is -176 - 300
		// = -476, placing the highlight under the third navigator entry.
		img_buttonbackground.scrollTo(-176 - focuspos * 150, 0);
		System.out.println("initview recentRadio");
		setAdapter();
		navigator.setGrayFeature();
		// Focus is removed from the first navigator entry after the grey style is applied.
		navigator.getChildAt(0).clearFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "resume thread ");

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the icon thread kept by MyMusicGridviewAdapter whenever this screen leaves the
		// foreground.
		MyMusicGridviewAdapter.StopIconThread();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While the indicator is shown, every key is consumed and nothing moves.
		if (indicatorDisplay) {
			return true;
		}
		switch (keyCode) {
		// Left wraps around: with 5 items, position 0 goes to 4; with nothing selected,
		// getSelectedItemPosition gives -1, which also jumps to the last item.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// This local shadows the selectedPosition field, which is left untouched.
			int selectedPosition = board_GridView.getSelectedItemPosition();
			board_GridView
					.setSelection(selectedPosition > 0 ? selectedPosition - 1
							: adapter.getCount() - 1);
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Right wraps around: position 4 of 5 goes to 0, and -1 (no selection) goes to 0 as
			// well.
			selectedPosition = board_GridView.getSelectedItemPosition();
			board_GridView
					.setSelection(selectedPosition < adapter.getCount() - 1 ? selectedPosition + 1
							: 0);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void setListener() {

		board_GridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "ddddddddddddddddddddddddd focus" + hasFocus);
				if (hasFocus) {
					// Each time the grid gains focus, a scroll-down broadcast is sent to the rest
					// of the app.
					context.sendBroadcast(new Intent(
							FilterFactory.BOARDCAST_SCROLL_DOWN));
				}
			}
		});
		board_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AbsTree hycsCategory = (AbsTree) adapter.getItem(position);
				// Null items are ignored so the getMTree calls below cannot be reached with null.
				if (hycsCategory == null) { // 当前元素出现为空,不处理
					return;
				}
				// 判断是否登录
				if (!HycsUser.getCurHycsUser(context).isLogin()) {
					Intent intent = new Intent(RecentRadio.this,
							UserinfoActivity.class);
					startActivity(intent);
					MyToast.makeMyToast(RecentRadio.this, R.string.need_login,
							Toast.LENGTH_LONG).show();
				} else {
					Intent i = new Intent();
					// CLEAR_TOP reuses an existing RadioPlayer in the task rather than stacking
					// another one.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.setClass(RecentRadio.this, RadioPlayer.class);
					i.putExtra("radioId",hycsCategory.getMTree().getResourceid());
					i.putExtra("imageUrl",hycsCategory.getIconUrl(context));
					i.putExtra("menuid",getMenuId());
					i.putExtra("tree",(Serializable) hycsCategory); //选中的元素
					// The static flag is set before startActivity so RadioPlayer can read the
					// favourite state when it starts.
					if(MusicPlayMonitor.getInstance().hasUserFavoriteRadio(hycsCategory.getMTree().getResourceid())){
						RadioPlayer.isFavRadio = true;
					}else{
						RadioPlayer.isFavRadio = false;
					}
					 
					startActivity(i);
				}
			}
		});
	}

	@Override
	protected void setAdapter() {
		// 顶部导航栏
		for (int i = 0; i < 3; i++) { 
			AbsTree rootTree;
			try {
				rootTree = AbsTree.createAbsTreeByType(this,
						Type_TreeEnum.Root);
				if(rootTree != null){
					// Called with 0 and 100; only this single call's result feeds the navigator.
					List<AbsTree> rootTrees = rootTree.GetDataByPage(this, 0,
							100);
					if (rootTrees != null && rootTrees.size() > 0) {
						for (AbsTree tree : rootTrees) {
							// 顶部导航栏不显示设置和搜索
							if (tree.getTreeType() != Type_TreeEnum.Search
									&& tree.getTreeType() != Type_TreeEnum.Setting) {
								rootTrees_Visiable.add(tree);
							}
						}
						navigator.setAdapter(new NavigatorAdapter2(this,
								rootTrees_Visiable, false));
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

		}

		GridviewAbsAdapter.GridViewCallback back = new GridviewAbsAdapter.GridViewCallback() {

			@Override
			public void excuteFocusLocation(int pos) {
				System.out.println("------------------------------");
				board_GridView.requestFocus();
				board_GridView.setSelection(0);
			}

			@Override
			public void exceuteSetFlagGetDataFail() {
			}

			@Override
			public void excuteChangeScrollView(int countPage, int currentPage) {
				// The thumb height and offset use integer division, e.g. a 300 px track with
				// countPage 3 and currentPage 1 gives height 100 and topMargin 100.
				if (countPage > 1 && main.getIsScroll()) {
					scrollview_bg.setVisibility(View.GONE);
					scrollview_focus.setVisibility(View.GONE);
					int bg_height = scrollview_bg.getLayoutParams().height;
					params.height = bg_height / countPage;
					params.topMargin = bg_height * currentPage / countPage;
					scrollview_focus.setLayoutParams(params);
				} else {
					scrollview_bg.setVisibility(View.GONE);
					scrollview_focus.setVisibility(View.GONE);
				}
			}
		};
		// main.stack holds saved grid state as strings. "2,5" passes 2 and 5 to the adapter, while
		// "2" uses the single-number constructor. Popping means the state is restored only once,
		// and a non-numeric part throws NumberFormatException.
		if (!main.stack.isEmpty()) {

			String x = main.stack.pop();
			// 上次保存的
			String[] ss = x.split(",");
			if (ss.length > 1) {
				board_GridView.setAdapter(adapter = new RecentRadioGridviewAdapter(context,absTree,
						new Integer(ss[0]), new Integer(ss[1]), back));
			} else {
				board_GridView.setAdapter(adapter = new RecentRadioGridviewAdapter(context,absTree,
						new Integer(x), back));
			}

		} else {
			// With no saved state, the adapter starts from 0.
			board_GridView.setAdapter(adapter = new RecentRadioGridviewAdapter(context,absTree,
					new Integer(0), back));
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The custom menu is created lazily by whichever of the two menu callbacks runs first, and
		// both then share it.
		if (customMenu == null) {
			customMenu = CustomMenuView.initCustomMenuView(this);
		}
		customMenu.onCustomPrepareOptionsMenu();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (customMenu == null) {
			customMenu = CustomMenuView.initCustomMenuView(this);
		}
		customMenu.onCustomCreateOptionsMenu();
		return super.onCreateOptionsMenu(menu);
	}

	// 菜单设置
	private void createMenu(Menu menu) {
		menu.clear();
		MenuItem item1 = menu.add(0, 1, 1, "播放器").setIcon(
				R.drawable.style1_menu_music);
		MenuItem item2 = menu.add(0, 2, 2, "搜索")
				.setIcon(R.drawable.style1_menu_search);
		MenuItem item3 = menu.add(0, 3, 3, "帐户管理").setIcon(
				R.drawable.style1_menu_login);
		MenuItem item4 = menu.add(0, 4, 4, "帮助").setIcon(
				R.drawable.style1_menu_help);
		MenuItem item5 = menu.add(0, 5, 5, "关于").setIcon(
				R.drawable.style1_menu_imm);
		item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Log.d(TAG, "menu selected item1");
				// Play flag 0 or 2 opens Player and 1 opens RadioPlayer; any other value opens
				// nothing but still reports the click as handled.
				if (MusicPlayMonitor.getInstance().getPlayFlag() == 0) {
					startActivity(new Intent(RecentRadio.this, Player.class));
				} else if (MusicPlayMonitor.getInstance().getPlayFlag() == 1) {
					startActivity(new Intent(RecentRadio.this, RadioPlayer.class));
				}else if(MusicPlayMonitor.getInstance().getPlayFlag() == 2){
					startActivity(new Intent(RecentRadio.this, Player.class));
				}

				return true;
			}
		});
		item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Log.d(TAG, "menu selected item2");
				startActivity(new Intent(RecentRadio.this, SearchActivity.class));
				return true;
			}
		});
		item3.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Log.d(TAG, "menu selected item3");
				startActivity(new Intent(RecentRadio.this, UserinfoActivity.class));
				return true;
			}
		});
		item4.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Log.d(TAG, "menu selected item1");
				new Dialog_Help(RecentRadio.this).BulidDialog().show();
				return true;
			}
		});
		item5.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				new Dialog_About(RecentRadio.this).BulidDialog().show();
				return true;
			}
		});
	}

	private void relayoutMenu() {

		// An inflater accepts only one factory; a second setFactory on the same inflater throws
		// IllegalStateException.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {

			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				// Only the internal icon menu item view is intercepted; every other name returns
				// null so default inflation handles it.
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						LayoutInflater f = getLayoutInflater();
						final View view = f.createView(name, null, attrs);
						// 换背景
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.setBackgroundResource(R.drawable.menu_selector);
							}
						});
						return view;
					} catch (InflateException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters only when findViewsById registered the receiver.
		if (mReceiver != null) {
			this.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public String getMenuId() {
		// Builds a new MyMUsic tree on each call and returns its node subtype as the menu id
		// passed to RadioPlayer.
		return AbsTree.createAbsTreeByType(context, Type_TreeEnum.MyMUsic).getMTree().getNodetypesub();
	}

}
