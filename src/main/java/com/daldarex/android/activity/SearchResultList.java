/*
 * An Android screen that lists search results for a keyword passed in its launch Intent, using
 * HycsSearch_listAdapter for both rows and paging. Each row has three focus targets, picked by the
 * adapter's focus position: 0 is the favourite icon, 1 is the song area and 2 is the singer area.
 * The selection listener, the adapter callback and onKeyDown share rowposition to keep focus on
 * the right row and child. At the top and bottom rows, D-pad up and down turn the page instead of
 * moving, and a scroll thumb tracks the current page. A header icon shows network state and is
 * updated by a broadcast receiver while the screen lives.
 */
package com.daldarex.android.activity;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.util.NetworkDetection;
import com.norvazo.android.widget.CustomMenuView;
import com.daldarex.android.R;
import com.daldarex.android.dialog.Dialog_About;
import com.daldarex.android.dialog.Dialog_Help;
import com.daldarex.android.filter.FilterFactory;
import com.daldarex.android.listadapter.HycsSearch_listAdapter;

public class SearchResultList extends AbstractActivity {
	
	private static final String TAG = SearchResultList.class.getSimpleName();
	private ListView listview;//搜索结果列表
	/**
	 * One params object is reused on every scroll update; its width fills the parent, while its
	 * height and top margin are set per page.
	 */
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

	private LinearLayout scrollview_focus;
	private RelativeLayout scrollview_bg;
	private HycsSearch_listAdapter adapter;
	private boolean isHot = false;
	private NetWorkBroadcastReceiver mReceiver;
	/**
	 * Row last reported by onItemSelected; paging and the adapter's focus callback compare against
	 * it.
	 */
	private int rowposition;
	
	private EditText search_word;
	/**
	 * Defaults to 3 when the launch Intent has no such extra.
	 */
	private int searchpos;
	String keywords;
	
	@Override
	protected void setContent() {
		this.setContentView(R.layout.searchresult_list);
	}
	
	@Override
	protected void findViewsById() {
		listview = (ListView) this.findViewById(R.id.searchresult_listview);
		listview.setFocusable(false);
		
		search_word = (EditText) findViewById(R.id.search_word);
		
		scrollview_bg = (RelativeLayout) findViewById(R.id.scrollview_bg);
		scrollview_focus = (LinearLayout) findViewById(R.id.scrollview_focus);
		final ImageView home_net_icon = (ImageView) findViewById(R.id.home_net_icon);
		// The icon reflects two flags: connected over Wi-Fi shows top_wifi, while disconnected and
		// wired shows top_wired_conn_not. The receiver is registered only when the icon exists,
		// which is why onDestroy checks mReceiver for null.
		if (home_net_icon != null) {
			boolean isUseWifi = NetworkDetection.isCheckWifiConnect(this);//初始化wifi网络标志
			boolean isNetConnect = MusicPlayMonitor.getInstance().getInternetFlag();
			if (isNetConnect) {
				home_net_icon.setImageResource(isUseWifi ? R.drawable.top_wifi : R.drawable.top_wired_conn);
			} else {
				home_net_icon.setImageResource(isUseWifi ? R.drawable.top_wifi_not : R.drawable.top_wired_conn_not);
			}
			mReceiver = new NetWorkBroadcastReceiver(this, home_net_icon);
			registerReceiver(mReceiver, FilterFactory.getFilter(FilterFactory.EnumFilter.NetworkFilter));
		}
		
		super.findViewsById();
	}
	
	@Override
	protected void initView() throws Exception {
		LayoutInflater.from(this);
		
		/*获取传递过来的信息*/
		keywords = getIntent().getExtras().getString("keywords");
		searchpos = getIntent().getExtras().getInt("searchpos",3);
		getIntent().getExtras().getBoolean("isHot");
		
		// setAdapter must run after keywords and searchpos are read, because it passes both to the
		// adapter; it also needs listview from findViewsById.
		setAdapter();
		
		search_word.setText(keywords);//搜索词
	}

	@Override
	protected void setListener() {
		listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Moves focus onto the child chosen by the adapter's focus position. Only the song
				// layout is null-checked; other positions leave focus where it is.
				int pos = adapter.getFocusPositon();
				rowposition = position;
				switch(pos){
				case 0:
					view.findViewById(R.id.search_fav).requestFocus();
					break;
				case 1:
					if (view.findViewById(R.id.search_song_layout) != null) {
						view.findViewById(R.id.search_song_layout).requestFocus();
					}
					break;
				case 2:
					view.findViewById(R.id.search_singer_layout).requestFocus();
					break;
				default:
					break;
					}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				System.out.println("onNothingSelected called");

			}
		});
	}

	@Override
	protected void setAdapter() {
		
		HycsSearch_listAdapter.ListViewCallback callBack = new HycsSearch_listAdapter.ListViewCallback() {

			@Override
			public void excuteChangeImageView(ImageView iv, boolean hasFocus) {
				
			}

			@Override
			public void excuteFocusPosition(int rowpos) {

				// If the callback's row is the one already selected, the chosen child is focused
				// again. Otherwise the list selection simply moves to that row.
				if(rowpos == rowposition){
					int pos = adapter.getFocusPositon();
					switch(pos){
					case 0:
						adapter.getView(rowpos, null, null).findViewById(R.id.search_fav).requestFocus();
						break;
					case 1:
						adapter.getView(rowpos, null, null).findViewById(R.id.search_song_layout).requestFocus();
						break;
					case 2:
						adapter.getView(rowpos, null, null).findViewById(R.id.search_singer_layout).requestFocus();
						break;
					default:
						break;
						}

				}else{
					listview.setSelection(rowpos);
				}
				
			}

			@Override
			public void excuteFocusPositionOnLine(int pos) {
				
			}

			@Override
			public void excuteChangeScrollView(int countPage, int currentPage) {
				// Thumb size and offset, e.g. background 300, countPage 3, currentPage 1: height
				// 100 and topMargin 100. The margin multiplies before dividing, so with 7 pages
				// and page 3 it is 900/7 = 128, not 3*(300/7) = 126. A page value of 0 puts the
				// thumb at the top.
				if (countPage > 1) {
					scrollview_bg.setVisibility(View.VISIBLE);//滚轮背景
					scrollview_focus.setVisibility(View.VISIBLE);//滚轮
					
					// The height is read from the layout params, not the measured size, so the
					// value declared in the layout is the one used.
					int bg_height = scrollview_bg.getLayoutParams().height;
					params.height = (bg_height / countPage);//滚轮长度
					params.topMargin = (currentPage * bg_height / countPage);//滚轮在背景中位置
					scrollview_focus.setLayoutParams(params);
				} else {
					// With one page or none, the scroll bar is hidden.
					scrollview_bg.setVisibility(View.GONE);
					scrollview_focus.setVisibility(View.GONE);
				}

			}
		};
		Dialog dialog = new Dialog(this,R.style.logindialog);
		dialog.setContentView(R.layout.dialog_indicator);
		adapter = new HycsSearch_listAdapter(this,R.layout.searchresult_list_adapter,inflater,keywords,searchpos,callBack,dialog);

		listview.setAdapter(adapter);
	}


	@Override
	protected void onResume() {

		showUser();

		super.onResume();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {


		// Back always goes to the superclass, even while the indicator is showing.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			
			return super.onKeyDown(keyCode, event);
			
		}
		
		// While indicatorDisplay is true, every key except Back is consumed with no effect.
		if(!indicatorDisplay){
		// Right on the singer area wraps focus to the favourite icon of the selected row. The
		// branch then falls through to return true, consuming the key.
		if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode&&adapter.getFocusPositon()==2) {

			ImageView imageview = (ImageView) adapter.getView(listview.getSelectedItemPosition(),null,null).findViewById(R.id.search_fav);
				imageview.requestFocus();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP&&rowposition==0) {
			adapter.showPrePage();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN&&rowposition==(adapter.getCount()-1)) {
			adapter.showNextPage();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
		}
		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}

	private CustomMenuView customMenu;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The custom menu is created lazily by whichever menu callback runs first, and is reused
		// after that.
		if (customMenu == null) {
			customMenu = CustomMenuView.initCustomMenuView(this);
		}
		customMenu.onCustomPrepareOptionsMenu();
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, " onCreateOptionsMenu " + System.currentTimeMillis());
		Log.d(TAG, "create menu");
		if (customMenu == null) {
			customMenu = CustomMenuView.initCustomMenuView(this);
		}
		customMenu.onCustomCreateOptionsMenu();
		return super.onCreateOptionsMenu(menu);
	}

	private void createMenu(Menu menu) {
		// Clearing first keeps repeated calls from stacking duplicate items; the four items get
		// ids and order 1 to 4.
		menu.clear();
		MenuItem item1 = menu.add(0, 1, 1, "播放器").setIcon(R.drawable.style1_menu_music);
		MenuItem item2 = menu.add(0, 2, 2, "帐户管理").setIcon(R.drawable.style1_menu_login);
		MenuItem item3 = menu.add(0, 3, 3, "帮助").setIcon(R.drawable.style1_menu_help);
		MenuItem item4 = menu.add(0, 4, 4, "关于").setIcon(R.drawable.style1_menu_imm);
		item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Log.d(TAG, "menu selected item1");
				// Play flags 0 and 2 open Player and 1 opens RadioPlayer. Any other value opens
				// nothing, but the click is still reported as handled.
				if(MusicPlayMonitor.getInstance().getPlayFlag() == 0){
					Intent intent=new Intent(SearchResultList.this,Player.class);
					startActivity(intent);
				}else if(MusicPlayMonitor.getInstance().getPlayFlag() == 1){
					Intent intent=new Intent(SearchResultList.this,RadioPlayer.class);
					startActivity(intent);
				}else if(MusicPlayMonitor.getInstance().getPlayFlag() == 2){
					Intent intent=new Intent(SearchResultList.this,Player.class);
					startActivity(intent);
				}
				return true;
			}

		});
		item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Log.d(TAG, "menu selected item2");
				Intent intent=new Intent(SearchResultList.this,UserinfoActivity.class);
				startActivity(intent);
				return true;
			}

		});
		item3.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Log.d(TAG, "menu selected item1");
				new Dialog_Help(SearchResultList.this).BulidDialog().show();
				return true;
			}

		});
		item4.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				new Dialog_About(SearchResultList.this).BulidDialog().show();
				return true;
			}
		});
	}


	/**
	 * 为菜单项视图设置 menu_selector 背景.
	 */
	private void relayoutMenu() {
		// Only icon menu item views are built here. Every other name, and any failed inflation,
		// returns null, which leaves the view to the inflater's default path.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {

			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						LayoutInflater f = getLayoutInflater();
						final View view = f.createView(name, null, attrs);
						Log.d(TAG, " oncreat view " + System.currentTimeMillis());
						// The background is set in a message posted to the current thread's
						// looper, so it is applied only after this method has returned the view.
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
	
	public void moveToNextItem(int position){
		System.out.println("moveToNextItem");
		// Selects the row after the given position.
		listview.setSelection(position+1);
	}

	@Override
	public String getMenuId() {
		// The menu id is the sub node type of the tree built for the Search type.
		return AbsTree.createAbsTreeByType(context, Type_TreeEnum.Search).getMTree().getNodetypesub();
	}

	@Override
	protected void onDestroy() {
		if (mReceiver !=null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	public boolean isHot(){
		// Reads the extra straight from the launch Intent on each call, and defaults to false when
		// it is absent.
		return getIntent().getBooleanExtra("isHot", false);
	}
}
