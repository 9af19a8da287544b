/*
 * Shows a paged grid of music tree nodes and lets a TV remote browse them. initView reads the
 * current tree from the launching intent, builds a MyMusicGridviewAdapter over it and the shared
 * static data_list, and registers a receiver for focus and scroll-bar broadcasts. D-pad keys page
 * or wrap the grid, and Back asks for the parent tree to be shown through a broadcast. Clicks
 * check VIP and login state, then either broadcast a move into a subtree or start a player
 * activity for a leaf. The adapter is held in a static field, so onResume, onPause, the delete
 * dialogs and clearBitmap all act on the adapter built most recently.
 */
package com.daldarex.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Type_LeafEnum;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.share.ImageCatheContain;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.share.MyToast;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.statistic.WrongCodeEnum;
import com.norvazo.android.widget.CustomMenuView;
import com.daldarex.android.DaldaRexConfig;
import com.daldarex.android.R;
import com.daldarex.android.dialog.Dialog_About;
import com.daldarex.android.dialog.Dialog_MyMusicHelp;
import com.daldarex.android.filter.FilterFactory;
import com.daldarex.android.listadapter.MyMusicGridviewAbsAdapter;
import com.daldarex.android.listadapter.MyMusicGridviewAdapter;
import com.daldarex.android.main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Mymusic extends AbstractActivity {

	private static final String TAG = Mymusic.class.getSimpleName();
	protected RefreshReceiver mReceiver = new RefreshReceiver();
	/**
	 * Static, so every instance shares it and each setAdapter call replaces it with that
	 * instance's adapter.
	 */
	private static MyMusicGridviewAdapter adapter;
	private GridView board_GridView;
	private RelativeLayout scrollview_bg;
	private LinearLayout scrollview_focus;
	/**
	 * Reused for the scroll-bar thumb; excuteChangeScrollView recomputes its height and topMargin
	 * on each page change.
	 */
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Last item reported by onItemSelected or excuteFocusLocation; the custom menu and the delete
	 * dialogs act on it.
	 */
	private AbsTree selectedItem;
	private AbsTree absTree;
	private CustomMenuView customMenu;
	/**
	 * Position of the last selected item; the delete dialogs use it to choose the next selection
	 * and to remove the entry.
	 */
	private int selectedPosition;

	/**
	 * Read and cleared in onResume: when true the adapter reloads its data instead of only
	 * restarting icon loading.
	 */
	public static boolean isNeedReflesh = false;
	/**
	 * Static list handed to each new adapter, so all instances pass in the same list object.
	 */
	public static List<AbsTree> data_list = new ArrayList<AbsTree>();

	protected boolean flagForInitFail = false;

	@Override
	protected void setContent() {
		// Integer division gives whole megabytes, e.g. 25,165,824 bytes of native heap logs as 24.
		Log.i(TAG, Debug.getNativeHeapAllocatedSize() / (1024 * 1024) + "setContent before");
		setContentView(R.layout.recommend);
		Log.i(TAG, Debug.getNativeHeapAllocatedSize() / (1024 * 1024) + "setContent after");
	}

	@Override
	protected void findViewsById() {
		board_GridView = (GridView) findViewById(R.id.board_griview);
		// 滚动条容器
		scrollview_bg = (RelativeLayout) findViewById(R.id.scrollview_bg);
		// 滚动条
		scrollview_focus = (LinearLayout) findViewById(R.id.scrollview_focus);
		// The scroll bar starts hidden; only excuteChangeScrollView or a SCROLL_DOWN broadcast
		// shows it, and only when there is more than one page.
		scrollview_bg.setVisibility(View.INVISIBLE);
		scrollview_focus.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initView() throws Exception {
		// If there is no intent or no "tree" extra, absTree stays null; the adapter is then built
		// with a null tree and Back falls through to the default handling.
		Intent i = getIntent();
		if (i != null)
			absTree = i.getParcelableExtra("tree");

		// setAdapter uses board_GridView and the scroll-bar views, so the views must already be
		// found when this runs.
		setAdapter();
		// Paired with unregisterReceiver in onDestroy, once per instance.
		registerReceiver(mReceiver, FilterFactory
				.getFilter(FilterFactory.EnumFilter.RefreshFilter));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 通知顶部菜单
		Intent i = new Intent(FilterFactory.BOARDCAST_MENU_RESUME);
		context.sendBroadcast(i);
		
		System.out.println("adapter.getCount()" + adapter.getCount());
		// onPause stops the icon thread through a static call, so each resume either reloads
		// everything or restarts icon loading for the existing items.
		if (isNeedReflesh) {
			adapter.reload();
			isNeedReflesh = false;
		} else {
			adapter.RunIconTread();
		}
		Log.i(TAG, Debug.getNativeHeapAllocatedSize() / (1024 * 1024) + "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyMusicGridviewAdapter.StopIconThread();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销接收器
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when absTree has a parent; with no tree or no parent it goes to
		// super, which finishes the activity as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, " before finish activity"
					+ Runtime.getRuntime().freeMemory() / 1024.0 / 1024 + "M");
			if (absTree != null) {
				AbsTree parentTree = absTree.getParentTree(context);
				if (parentTree != null) {
					// A parent with id 0 is the root, so focus goes back to the top menu and this
					// page stays open.
					if (parentTree.getMTree().getId() == 0) {
						context.sendBroadcast(new Intent(
								FilterFactory.BOARDCAST_MENU_FOCUS));
						return true;
					}
					
					// Cached bitmaps for this page's icons are released before the parent level is
					// requested.
					ArrayList<String> imageUrlList = adapter.getImageUrlList();
					ImageCatheContain.getInstance().freeImageMemoryByUrl(imageUrlList);
					
					Intent i = new Intent();
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.setAction(main.enumActivity.mymusic.getAction());
					i.putExtra("tree", (Serializable) parentTree);
					context.sendBroadcast(i);
					return true;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// Up pages backwards; on the first page it broadcasts KEY_UP so the top menu can take
			// focus, and then falls through to super without consuming the key.
			if (adapter.getCurrentPage() != 0) {
				adapter.showPrePage();
				return true;
			} else {
				context.sendBroadcast(new Intent(
						FilterFactory.BOARDCAST_KEY_UP));
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Down is always consumed; what happens on the last page is left to showNextPage.
			adapter.showNextPage();
			return true;
		}  else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			int x = board_GridView.getSelectedItemPosition();
			// Right wraps around: with 8 items, position 7 goes to 0 and position 3 goes to 4;
			// with 0 items, x < -1 is false, so the selection is set to 0.
			board_GridView.setSelection(x < adapter.getCount() - 1 ? x + 1 : 0);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			int x = board_GridView.getSelectedItemPosition();
			// Left wraps the other way: with 8 items, position 0 goes to 7.
			board_GridView.setSelection(x > 0 ? x - 1
					: adapter.getCount() - 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setListener() {
		board_GridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "ddddddddddddddddddddddddd focus" + hasFocus);

			}
		});
		board_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Checks run in order: a null item is ignored, a non-VIP user gets the pay
						// dialog, and a user who is not logged in is sent to UserinfoActivity with
						// a toast; only then is the item opened.
						AbsTree hycsCategory = (AbsTree) adapter.getItem(position);
						if (hycsCategory != null) {
							if (!DaldaRexConfig.isVIP) {
								uiDo.showPayToplayDialog();
							} else {
								System.out.println("\thycsCategory.getTreeType();"
												+ hycsCategory.getTreeType());
								if (!HycsUser.getCurHycsUser(context).isLogin()) {
									Intent intent = new Intent(Mymusic.this,UserinfoActivity.class);
									startActivity(intent);
									MyToast.makeMyToast(Mymusic.this, R.string.need_login,Toast.LENGTH_LONG).show();
								} else {
									try {
										if (hycsCategory.IsTree()) {
											System.out.println("\thycsCategory.getTreeType();"
															+ hycsCategory.getTreeType());
											// Recent radio opens directly as its own activity;
											// every other subtree is shown by broadcasting the
											// mymusic action with the subtree and CLEAR_TOP.
											if (Type_TreeEnum.RecentRadio
													.equals(hycsCategory
															.getTreeType())) {
												Intent i = new Intent(
														Mymusic.this,
														RecentRadio.class);
												i.putExtra("tree",
														(Serializable) hycsCategory);
												startActivity(i);
											} else {
												Intent i = new Intent();
												i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												// Pushes "page,position" and then "0", e.g. a click
												// on position 4 of page 1 pushes "1,4" then "0".
												main.stack
														.push(adapter.getCurrentPage()	+ "," + position);
												main.stack.push("0");
												i.setAction(main.enumActivity.mymusic.getAction());
												i.putExtra("tree", (Serializable) hycsCategory);
												context.sendBroadcast(i);
											}
										} else {
											Intent i = new Intent();
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

											// MyFavorite and CustomList leaves both start Player
											// with the tree; a Radio leaf starts RadioPlayer; any
											// other leaf type does nothing. The CLEAR_TOP intent
											// built above is used only for the Radio case.
											if (Type_LeafEnum.MyFavorite
													.equals(hycsCategory
															.getLeaf()
															.getLeafype())) {
												Intent playerIntent = new Intent(
														Mymusic.this,Player.class);
												playerIntent.putExtra("tree",(Serializable) hycsCategory);
												startActivity(playerIntent);
											} else if (Type_LeafEnum.Radio
													.equals(hycsCategory.getLeaf().getLeafype())) {
												i.setClass(Mymusic.this,RadioPlayer.class);
												i.putExtra("radioId",hycsCategory.getMTree().getResourceid());
												i.putExtra("imageUrl", hycsCategory.getIconUrl(context));
												i.putExtra("menuid", getMenuId());
												i.putExtra("tree", (Serializable) hycsCategory);
												// The static flag is set before the start call, so
												// RadioPlayer can read it once it is created.
												RadioPlayer.isFavRadio = true;
												startActivity(i);
											} else if (Type_LeafEnum.CustomList
													.equals(hycsCategory
															.getLeaf()
															.getLeafype())) {
												Intent playerIntent = new Intent(
														Mymusic.this,Player.class);
												playerIntent.putExtra("tree",(Serializable) hycsCategory);
												startActivity(playerIntent);
												
											}
										}
									} catch (Exception e) {
										// Any exception while opening the item is reported to
										// statistics with the mymusic_itemclick code and the menu
										// id, and the click is otherwise dropped.
										Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.mymusic_itemclick, e.getMessage(), getMenuId());
									}
								}
							}
						}
					}

				});
		board_GridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the item and position for the custom menu and the delete dialogs.
				selectedItem = (AbsTree) adapter.getItem(position);
				selectedPosition = position;
				Log.d(TAG, "item selected" + position
						+ board_GridView.isFocused()
						+ board_GridView.hasFocus());

				// Only from the seventh item (index above 5), and only while main reports no
				// scroll in progress and no busy view, is the scroll-down broadcast sent.
				if (position > 5 && !main.getIsScroll() && !main.isViewBusyFlag()) {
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
		MyMusicGridviewAbsAdapter.MyMusicGridViewCallback back = new MyMusicGridviewAbsAdapter.MyMusicGridViewCallback() {

			@Override
			public void excuteFocusLocation(int pos) {
				// Called by the adapter to put focus and selection on a given position, and it
				// also updates selectedItem to match.
				board_GridView.requestFocus();
				selectedItem = (AbsTree) adapter.getItem(pos);
				board_GridView.setSelection(pos);
			}

			@Override
			public void exceuteSetFlagGetDataFail() {

			}

			@Override
			public void excuteChangeScrollView(int countPage, int currentPage) {
				// With no pages nothing changes; otherwise the page info is broadcast with a
				// 1-based current page.
				if (countPage >= 1) {
					// 如果设置了数据则显示分页
					Intent i = new Intent(FilterFactory.BROADCAST_PAGE_INFO);
					i.putExtra(main.CUR_PAGE, currentPage + 1);
					i.putExtra(main.COUNT_PAGE, countPage);
					context.sendBroadcast(i);

					// Thumb height is the track height divided by the page count, and its offset
					// is the page index times that share: a 300 px track, 3 pages and page 1 give
					// height 100 and topMargin 100.
					int bg_height = scrollview_bg.getLayoutParams().height;
					params.height = bg_height / countPage;
					params.topMargin = currentPage * bg_height / countPage;
					scrollview_focus.setLayoutParams(params);
					System.out.println("countPage:" + countPage);
					// The bar is shown only when there are at least two pages and main reports
					// scrolling; otherwise it is hidden again.
					if (countPage > 1 && main.getIsScroll()) {
						scrollview_bg.setVisibility(View.VISIBLE);
						scrollview_focus.setVisibility(View.VISIBLE);
					} else {
						scrollview_bg.setVisibility(View.INVISIBLE);
						scrollview_focus.setVisibility(View.INVISIBLE);
					}
				}
			}
		};

		// Stored in the static field, so later static calls act on this instance's adapter.
		adapter = new MyMusicGridviewAdapter(context, absTree, back, data_list);

		board_GridView.setAdapter(adapter);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		Log.d(TAG, "onprepareOptionsMenu");
		Log.d(TAG, " onPrepareOptionsMenu " + System.currentTimeMillis());
		// Created lazily by whichever menu callback runs first.
		if (customMenu == null)
			customMenu = CustomMenuView.initCustomMenuView(this);
		// Passes the current selection so custom menu actions apply to the highlighted item.
		customMenu.setSelectedItem(selectedItem);
		customMenu.onCustomPrepareOptionsMenu();

		// Returning false keeps the system options menu from being shown; the custom menu view is
		// prepared instead.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		Log.d(TAG, " onCreateOptionsMenu " + System.currentTimeMillis());
		Log.d(TAG, "create menu");
		if (customMenu == null)
			customMenu = CustomMenuView.initCustomMenuView(this);
		customMenu.onCustomCreateOptionsMenu();

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Confirmation dialog that deletes selectedItem's radio from the user's favorites, so an item
	 * must have been selected first.
	 */
	public void rmRadio() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Mymusic.this);

		final Dialog dialog = new Dialog(Mymusic.this, R.style.logindialog);
		dialog.setContentView(R.layout.dialog_del);

		TextView txt_del_info = (TextView) dialog
				.findViewById(R.id.txt_del_info);

		dialog.findViewById(R.id.delicon).setVisibility(View.GONE);

		txt_del_info.setText("是否删除该电台?");

		Button btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int radioId = selectedItem.getMTree().getResourceid();
				System.out.println("radioid: " + radioId);
				// A failure in the server delete keeps the grid entry and says the delete failed.
				try {
					MusicApi.DeleteFavoriteRadio(HycsUser.getCurHycsUser(context),radioId);
					MusicPlayMonitor.getInstance().removeUserFavRadio(radioId);
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
					MyToast.makeMyToast(context, "删除失败", Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.dismiss();
				// Selects the next item, or the first one when the deleted item was last: with 5
				// items, position 2 moves to 3 and position 4 moves to 0. The selection is set
				// before the entry is removed from the adapter.
				int nextPos = 0;
				if (selectedPosition + 1 < adapter.getCount())
					nextPos = selectedPosition + 1;
				board_GridView.setSelection(nextPos);
				adapter.delete(selectedPosition);

				// Records a statistics event with "rl", the radio id, the menu id and "2".
				Cwtv_StatisticUtil.cwtv_menucol("rl",String.valueOf(radioId),getMenuId(),"2");
				
				
				MyToast.makeMyToast(context, "删除成功", Toast.LENGTH_SHORT).show();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Clears the menu and adds six items with ids and order 0 to 5 (delete radio, player, search,
	 * account, help, about), each with its own click handler.
	 */
	private void createMenu(Menu menu) {
		menu.clear();
		MenuItem item1 = menu.add(0, 0, 0, "删除电台").setIcon(
				R.drawable.style1_menu_del);
		MenuItem item2 = menu.add(0, 1, 1, "播放器").setIcon(
				R.drawable.style1_menu_music);
		MenuItem item3 = menu.add(0, 2, 2, "搜索").setIcon(
				R.drawable.style1_menu_search);

		MenuItem item4 = menu.add(0, 3, 3, "帐户管理").setIcon(
				R.drawable.style1_menu_login);
		MenuItem item5 = menu.add(0, 4, 4, "帮助").setIcon(
				R.drawable.style1_menu_help);
		MenuItem item6 = menu.add(0, 5, 5, "关于").setIcon(
				R.drawable.style1_menu_imm);
		item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Mymusic.this);

				final Dialog dialog = new Dialog(Mymusic.this,
						R.style.logindialog);
				dialog.setContentView(R.layout.dialog_del);

				TextView txt_del_info = (TextView) dialog
						.findViewById(R.id.txt_del_info);

				dialog.findViewById(R.id.delicon).setVisibility(View.GONE);

				txt_del_info.setText("是否删除该电台?");

				Button btn_confirm = (Button) dialog
						.findViewById(R.id.btn_confirm);
				Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);

				btn_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int radioId = selectedItem.getMTree().getResourceid();
						System.out.println("radioid: " + radioId);
						try {
							MusicApi.DeleteFavoriteRadio(HycsUser.getCurHycsUser(context),radioId);
							MusicPlayMonitor.getInstance().removeUserFavRadio(radioId);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						int nextPos = 0;
						if (selectedPosition + 1 < adapter.getCount())
							nextPos = selectedPosition + 1;
						board_GridView.setSelection(nextPos);
						adapter.delete(selectedPosition);

						Cwtv_StatisticUtil.cwtv_menucol("rl",String.valueOf(radioId),getMenuId(),"2");
						
						
						MyToast.makeMyToast(context, "删除成功", Toast.LENGTH_SHORT).show();
					}
				});

				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				return true;
			}
		});
		item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Log.d(TAG, "menu selected item2");
				// Play flag 0 or 2 opens Player and 1 opens RadioPlayer; any other value opens
				// nothing, but the click is still consumed.
				if (MusicPlayMonitor.getInstance().getPlayFlag() == 0)

					startActivity(new Intent(Mymusic.this, Player.class));
				else if (MusicPlayMonitor.getInstance().getPlayFlag() == 1)

					startActivity(new Intent(Mymusic.this, RadioPlayer.class));
				else if (MusicPlayMonitor.getInstance().getPlayFlag() == 2)

					startActivity(new Intent(Mymusic.this, Player.class));
				return true;
			}
		});
		item3.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Log.d(TAG, "menu selected item3");
				startActivity(new Intent(Mymusic.this, SearchActivity.class));
				return true;
			}
		});

		item4.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Log.d(TAG, "menu selected item1");
				startActivity(new Intent(Mymusic.this, UserinfoActivity.class));
				return true;
			}
		});

		item5.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// 帮助
				new Dialog_MyMusicHelp(Mymusic.this).BulidDialog().show();
				return true;
			}
		});

		item6.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				new Dialog_About(Mymusic.this).BulidDialog().show();
				return true;
			}
		});
	}

	private void relayoutMenu() {
		// Installs an inflater factory that handles only the internal icon menu item view class;
		// for any other name it returns null, so the inflater creates the view itself.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {

			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						LayoutInflater f = getLayoutInflater();
						final View view = f.createView(name, null, attrs);
						Log.d(TAG, " oncreat view "+ System.currentTimeMillis());

						// The background is posted through a Handler so it is set after inflation
						// returns the view, rather than during creation.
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
	//清除缓存图片
	public static void clearBitmap() {
		// Acts on the static adapter, so at least one setAdapter call must have run; if the field
		// is still null this throws NullPointerException.
		adapter.clearAllView("mymusic");
	}

	/**
	 * Handles focus and scroll-bar broadcasts for the grid. Favorite-radio and login broadcasts
	 * are matched but ignored, and any exception, including one from a null action, is reported to
	 * statistics.
	 */
	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("mymusic receive broadcast");
			try {
				if (intent.getAction().equals(FilterFactory.BOARDCAST_MENU_DOWN)) {
					Log.d(TAG, "menu down");
					board_GridView.requestFocus();
					// When the top menu hands focus down, the grid takes focus on its first item.
					board_GridView.setSelection(0);
				}
				else if (intent.getAction().equals(FilterFactory.BOARDCAST_KEY_UP)) {
					board_GridView.clearFocus();
					Log.d(TAG, "key up clear focus");
				}

				// 显示滚动条
				else if (intent.getAction().equals( FilterFactory.BOARDCAST_SCROLL_DOWN)) {
					// The bar appears only when the adapter has more than one page.
					if (adapter.getPageCount() > 1) {

						scrollview_bg.setVisibility(View.VISIBLE);
						scrollview_focus.setVisibility(View.VISIBLE);
					}
				}
				// 隐藏滚动条
				else if (intent.getAction().equals(FilterFactory.BOARDCAST_SCROLL_UP)) {
					scrollview_bg.setVisibility(View.INVISIBLE);
					scrollview_focus.setVisibility(View.INVISIBLE);

				}
				// 收藏电台与登录广播不做处理
				else if (intent.getAction().equals(
						FilterFactory.BROADCAST_FAVORITERADIO)) {
				}
				else if (intent.getAction().equals(
						FilterFactory.BROADCAST_LOGIN)) {
				}

				else if (intent.getAction().equals(FilterFactory.BOARDCAST_MENU_FOCUS)) {
					board_GridView.clearFocus();
				}
			} catch (Exception e) {
				Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.mymusic_receive, e.getMessage(), getMenuId());
			}
		}
	}

	@Override
	public String getMenuId() {
		// The menu id is rebuilt on each call from the MyMUsic tree type's node subtype.
		return AbsTree.createAbsTreeByType(context,
				Type_TreeEnum.MyMUsic).getMTree().getNodetypesub();
	}
}
