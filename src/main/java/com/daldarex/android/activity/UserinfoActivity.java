/*
 * Shows the signed-in user's profile and a row of saved accounts, and lets the user sign in as a
 * saved account or delete one, mainly by D-pad. initView fills the profile fields, loads the
 * portrait on a worker thread, then builds one item view per saved account through getUserView.
 * Each item shares the activity-wide isDelete flag with three listeners: the key listener toggles
 * it with up and down, the focus listener paints the login and delete buttons from it, and the
 * click listener reads it to choose between deleting and logging in. A network receiver registered
 * in findViewsById keeps the connection icon current and is unregistered in onDestroy.
 */
package com.daldarex.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.User.MUserProfile;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.share.ImageParam;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.share.MyToast;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.statistic.WrongCodeEnum;
import com.norvazo.android.util.DefaultUserUtil;
import com.norvazo.android.util.NetworkDetection;
import com.norvazo.android.util.ShadeUtil;
import com.norvazo.android.widget.CustomMenuView;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.DaldaRexConfig;
import com.daldarex.android.R;
import com.daldarex.android.dialog.Dialog_About;
import com.daldarex.android.dialog.Dialog_AccountHelp;
import com.daldarex.android.filter.FilterFactory;
import com.daldarex.android.main;

import java.util.List;

public class UserinfoActivity extends AbstractActivity {
	private static final String TAG = "Dialog_userinfo";
	private Context context;
	/**
	 * Position of an item in the saved-user row, given by initView and used by UserviewKeyListener
	 * to wrap focus from one end of the row to the other.
	 */
	private static final int FLAG_FIRST = 0;
	private static final int FLAG_CENTER = 1;
	private static final int FLAG_LAST = 2;
	private TextView txt_userName, txt_nickName, txt_area, txt_birthday,
	txt_email;
	private ImageView img_portrait, img_vip_mark;

	private LayoutInflater inflater;

	private Button btn_changeUser, btn_cancel;

	private LinearLayout layout_savedUser;

	/**
	 * True while the focused item's delete button is highlighted instead of its login button; one
	 * flag for the whole activity, so moving focus to another item keeps the current mode.
	 */
	private boolean isDelete;

	/**
	 * Created on the thread that builds the activity and used to post worker-thread results, such
	 * as the portrait bitmap and toasts, back to that thread.
	 */
	private Handler handler = new Handler();
	private Dialog dialog;
	private View layout;

	private NetWorkBroadcastReceiver mReceiver;

	@Override
	protected void setContent() {
		// Heap size is converted from bytes to megabytes, e.g. 3,145,728 bytes / 1024 / 1024 logs
		// as 3.0M.
		Log.d(TAG, "开始启动UserInfo：" + Debug.getNativeHeapAllocatedSize()
				/ 1024.0 / 1024.0 + "M");
		setContentView(R.layout.userinfo);
	}

	@Override
	protected void findViewsById() {
		btn_changeUser = (Button) findViewById(R.id.dialog_changeuser);
		btn_cancel = (Button) findViewById(R.id.dialog_cancel);
		txt_userName = (TextView) findViewById(R.id.txt_userName);
		txt_nickName = (TextView) findViewById(R.id.txt_nickName);
		txt_area = (TextView) findViewById(R.id.txt_area);
		txt_birthday = (TextView) findViewById(R.id.txt_birthday);
		txt_email = (TextView) findViewById(R.id.txt_email);
		img_portrait = (ImageView) findViewById(R.id.img_portrait);
		img_vip_mark = (ImageView) findViewById(R.id.userinfo_vip_mark);

		layout_savedUser = (LinearLayout) findViewById(R.id.layout_savedUser);

		ImageView home_net_icon = (ImageView) findViewById(R.id.home_net_icon);
		if (home_net_icon != null) {
			// Wi-Fi versus wired picks the icon family and the internet flag picks connected
			// versus not, giving four possible icons.
			boolean isUseWifi = NetworkDetection.isCheckWifiConnect(this);
			boolean isNetConnect = MusicPlayMonitor.getInstance()
			.getInternetFlag();
			if (isNetConnect) {
				home_net_icon
				.setImageResource(isUseWifi ? R.drawable.top_wifi
						: R.drawable.top_wired_conn);
			} else {
				home_net_icon
				.setImageResource(isUseWifi ? R.drawable.top_wifi_not
						: R.drawable.top_wired_conn_not);
			}

			// The receiver is only created when the layout has the icon; otherwise mReceiver stays
			// null and onDestroy skips unregistering.
			mReceiver = new NetWorkBroadcastReceiver(this, home_net_icon);
			this.registerReceiver(mReceiver,
					FilterFactory.getFilter(FilterFactory.EnumFilter.NetworkFilter));

		}
	}

	@Override
	protected void initView() throws Exception {
		showUser();
		try {
			DaldaRexApplication application = (DaldaRexApplication) getApplicationContext();
			// Later calls use the application's static context instead of this activity, including
			// for toasts and broadcasts.
			context = DaldaRexApplication.myContext;

			inflater = LayoutInflater.from(this);

			// A logged-in user with no stored profile gets no profile fields; the saved-user list
			// below is built either way.
			if (HycsUser.getCurHycsUser(context).isLogin()
					&& HycsUser.getCurHycsUser(context).getUserProfile() != null) {
				final MUserProfile profile = HycsUser.getCurHycsUser(context)
				.getUserProfile();

				// Fetching the portrait may block, so it runs off the UI thread and only the
				// setImageBitmap call is posted back; a null bitmap leaves the current image.
				new Thread(new Runnable() {
					public void run() {
						final Bitmap bitmap = ShadeUtil.getImageAndSave(null, new ImageParam(
								profile.getImage(), 120, 120, 0.0f));
						handler.post(new Runnable() {
							public void run() {
								if (null != bitmap)
									img_portrait.setImageBitmap(bitmap);
							}
						});
					}
				}).start();

				if (DaldaRexConfig.isVIP) {
					img_vip_mark.setVisibility(View.VISIBLE);
				}

				if (txt_userName != null) {
					txt_userName.setText(profile.getName());
				}
				if (txt_nickName != null) {
					txt_nickName.setText(profile.getNick());
				}
				if (txt_area != null) {
					txt_area.setText(profile.getDistrict());
				}
				if (txt_birthday != null) {
					txt_birthday.setText(profile.getBirthday());
				}
				if (txt_email != null) {
					txt_email.setText(profile.getEmail());
				}

			}

			List<HycsUser> users = HycsUser.getAllUser(context);

			// Flags are assigned so that three users get FIRST, CENTER, LAST; with one user the
			// LAST check runs after the FIRST check and overrides it, so that single item is LAST.
			for (int i = 0; i < users.size(); i++) {
				int flag = FLAG_CENTER;
				HycsUser user = users.get(i);
				if (i == 0) {
					flag = FLAG_FIRST;
				}
				if (i == (users.size() - 1)) {
					flag = FLAG_LAST;
				}
				layout_savedUser.addView(getUserView(user, flag));
			}

			// Focus goes to the child at index 1 only when the row has at least two children; with
			// fewer, focus is left where the framework puts it.
			if (layout_savedUser.getChildAt(1) != null) {
				layout_savedUser.getChildAt(1).requestFocus();
			}

		} catch (Exception e) {
			// Any failure while building the screen is reported to statistics with the menu id
			// instead of being rethrown, so the activity stays open with whatever was filled in so
			// far.
			Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.userinfo_initView, 
					e.getMessage() , getMenuId());
		}

	}

	/**
	 * Posting through the handler lets worker threads call this; the toast always shows on the
	 * handler's thread.
	 */
	private void showMessage(final String message) {
		handler.post(new Runnable() {
			public void run() {
				MyToast.makeMyToast(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void setListener() {
		super.setListener();
		btn_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				UserinfoActivity.this.finish();
			}
		});

		// Change user opens the login screen and finishes this one, so going back does not return
		// here.
		if (btn_changeUser != null) {
			btn_changeUser.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					System.out.println("change user");
					Intent intent = new Intent(UserinfoActivity.this,
							LoginActivity.class);
					UserinfoActivity.this.startActivity(intent);
					UserinfoActivity.this.finish();
				}

			});
		}
	}

	/**
	 * Builds one row entry for a saved account: name, photo, a hidden login/delete button pair
	 * that appears on focus, and the key and click listeners that carry the item's position and
	 * account.
	 */
	public View getUserView(HycsUser user, int location_flag) {
		View userItem = inflater.inflate(R.layout.userinfoitem, null);
		final LinearLayout useroprLayout = (LinearLayout) userItem
		.findViewById(R.id.user_oper_layout);
		final Button loginbtn = (Button) userItem.findViewById(R.id.loginbtn);
		final Button delbtn = (Button) userItem.findViewById(R.id.delbtn);
		ImageView userphoto = (ImageView) userItem.findViewById(R.id.userphoto);
		TextView text_username = (TextView) userItem
		.findViewById(R.id.textview_username);
		text_username.setText(user.getUser().getName());
		try {
			// If getUserProfile() returns null the resulting exception is caught and reported, and
			// the photo keeps the layout's own image.
			String userProfile_url = user.getUserProfile().getImage();
			Bitmap userProtrait = ShadeUtil.getUserPhoto(userProfile_url);

			if(userProtrait != null){
				userphoto.setImageBitmap(userProtrait);
			}else{
				userphoto.setImageDrawable(context.getResources().getDrawable(R.drawable.style1_user_photo_big));
			}

		} catch (Exception e) {
			Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.userinfo_getUserView, 
					e.getMessage() , getMenuId());
		}

		// The button pair is only visible on the focused item; on focus the highlighted button
		// follows isDelete, so an item gaining focus in delete mode shows delete selected.
		userItem.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (isDelete) {
						loginbtn.setBackgroundResource(R.drawable.btn_login_nomal_9);
						delbtn.setBackgroundResource(R.drawable.btn_login_focus_9);
					} else {
						loginbtn.setBackgroundResource(R.drawable.btn_login_focus_9);
						delbtn.setBackgroundResource(R.drawable.btn_login_nomal_9);
					}
					useroprLayout.setVisibility(View.VISIBLE);
				} else {
					useroprLayout.setVisibility(View.GONE);
				}
			}
		});

		userItem.setOnKeyListener(new UserviewKeyListener(location_flag,
				loginbtn, delbtn));
		UserviewClickListener userviewClickListener = new UserviewClickListener(
				userItem, user);
		userItem.setOnClickListener(userviewClickListener);

		return userItem;
	}

	private CustomMenuView customMenu;

	/**
	 * Redraws the header from the current user after a deletion switched accounts: with no profile
	 * only the account name is set; with a profile all fields are set and the portrait is reset to
	 * the default drawable rather than reloaded.
	 */
	private void refresh() {
		MUserProfile profile = HycsUser.getCurHycsUser(context).getUserProfile();
		if (profile == null) {
			if (txt_userName != null) {
				txt_userName.setText(HycsUser.getCurHycsUser(context).getUser()
						.getName());
			}
		} else {
			if (txt_userName != null) {
				txt_userName.setText(profile.getName());
			}
			if (txt_nickName != null) {
				txt_nickName.setText(profile.getNick());
			}
			if (txt_area != null) {
				txt_area.setText(profile.getDistrict());
			}
			if (txt_birthday != null) {
				txt_birthday.setText(profile.getBirthday());
			}
			if (txt_email != null) {
				txt_email.setText(profile.getEmail());
			}
			if (img_portrait != null) {
				img_portrait.setImageResource(R.drawable.default_user_photo);
			}

		}
	}

	/**
	 * 弹出菜单
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The custom menu is created lazily by whichever of the two menu callbacks runs first and
		// then reused by both.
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

	/**
	 * Rebuilds the options menu from scratch with four items; menu.clear() keeps repeated calls
	 * from adding duplicates.
	 */
	private void createMenu(Menu menu) {

		menu.clear();

		MenuItem item1 = menu.add(Menu.NONE, Menu.FIRST + 0, 1, "播放器")
		.setIcon(R.drawable.style1_menu_music);
		MenuItem item2 = menu.add(Menu.NONE, Menu.FIRST + 1, 2, "搜索")
		.setIcon(R.drawable.style1_menu_search);
		MenuItem item3 = menu.add(Menu.NONE, Menu.FIRST + 2, 3, "帮助")
		.setIcon(R.drawable.style1_menu_help);
		MenuItem item4 = menu.add(Menu.NONE, Menu.FIRST + 3, 4, "关于")
		.setIcon(R.drawable.style1_menu_imm);

		item1.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Log.d(TAG, "menu selected item1");
				// Play flag 0 or 2 opens the music player and 1 opens the radio player; any other
				// value opens nothing but the click is still reported as handled.
				if (MusicPlayMonitor.getInstance().getPlayFlag() == 0) {
					UserinfoActivity.this.startActivity(new Intent(
							UserinfoActivity.this, Player.class));
				} else if (MusicPlayMonitor.getInstance().getPlayFlag() == 1) {
					UserinfoActivity.this.startActivity(new Intent(
							UserinfoActivity.this, RadioPlayer.class));
				} else if (MusicPlayMonitor.getInstance().getPlayFlag() == 2) {
					UserinfoActivity.this.startActivity(new Intent(
							UserinfoActivity.this, Player.class));
				}

				return true;
			}
		});
		item2.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Log.d(TAG, "menu selected item2");
				UserinfoActivity.this.startActivity(new Intent(
						UserinfoActivity.this, SearchActivity.class));
				return true;
			}
		});
		item3.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Log.d(TAG, "menu selected item3");
				Dialog_AccountHelp dialog_AccountHelp = new Dialog_AccountHelp(
						UserinfoActivity.this);
				dialog_AccountHelp.BulidDialog().show();
				return true;
			}
		});
		item4.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Dialog_About dialog_About = new Dialog_About(
						UserinfoActivity.this);
				dialog_About.BulidDialog().show();
				return true;
			}
		});
	}

	private void relayoutMenu() {
		// Intercepts inflation of the framework's icon menu item views so each gets the app's menu
		// background; returning null for every other name lets the inflater create those views
		// normally.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				if (name
						.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						final View view = getLayoutInflater().createView(name,
								null, attrs);
						Log.d(TAG, " oncreat view "
								+ System.currentTimeMillis());
						// The background is set in a posted runnable, so it is applied on a later
						// pass of the message loop after the view has been returned to the
						// inflater.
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			this.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public String getMenuId() {

		// Returns null when the settings tree cannot be built or read, since every exception is
		// swallowed here.
		String menuid = null;
		try {
			menuid = AbsTree.createAbsTreeByType(context, Type_TreeEnum.Setting)
			.getMTree().getNodetypesub();
		} catch (Exception e) {			
		}

		return menuid;
	}

	/**
	 * Handles a click on a saved-user item: in delete mode it confirms and deletes the account,
	 * otherwise it logs in as that account on a worker thread.
	 */
	private class UserviewClickListener implements OnClickListener {
		private View item;
		private HycsUser hycsUser;

		public UserviewClickListener(View item, HycsUser user) {
			this.item = item;
			hycsUser = user;
		}

		public void onClick(View v) {
			if (isDelete) {
				// An account whose name contains the device serial is treated as the default
				// account and cannot be deleted.
				if (hycsUser.getUser().getName()
						.indexOf(DaldaRexConfig.serino) >= 0) {
					showMessage("默认账户，不能删除！");
				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							UserinfoActivity.this);
					final Dialog dialog = new Dialog(UserinfoActivity.this,
							R.style.logindialog);
					dialog.setContentView(R.layout.dialog_del);
					TextView view = (TextView) dialog
					.findViewById(R.id.txt_del_info);
					Button btn_confirm = (Button) dialog
					.findViewById(R.id.btn_confirm);
					Button btn_cancel = (Button) dialog
					.findViewById(R.id.btn_cancel);
					btn_confirm.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Both uids are read before deleteUser runs, so the check below can
							// still tell whether the deleted account was the signed-in one.
							int uid = HycsUser.getCurHycsUser(context)
							.getUser().getUid();
							int deluid = hycsUser.getUser().getUid();
							hycsUser.deleteUser(hycsUser.getUser().getUid());
							dialog.dismiss();
							// The item is hidden, not removed, so the other children keep their
							// indices in layout_savedUser.
							item.setVisibility(View.GONE);
							MyToast.makeMyToast(context, "删除成功", Toast.LENGTH_SHORT)
							.show();

							// the current user was removed: fall back to the default account
							if (deluid == uid) {
								// The fallback account name is the default-user prefix plus the
								// device serial, matching the test that blocks deleting it; a
								// failed login is only printed, and the screen is still refreshed
								// and the login broadcast still sent.
								HycsUser defaultUser = HycsUser.getUserByName(
										context, DefaultUserUtil.Suffer + DaldaRexConfig.serino);
								try {
									defaultUser.Login();
									System.out.println("login success");
								} catch (Exception e) {
									e.printStackTrace();
								}
								Mymusic.isNeedReflesh = true;
								refresh();
								context.sendBroadcast(new Intent(
										FilterFactory.BROADCAST_LOGIN));
							}

						}
					});
					btn_cancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.show();

				}
			} else {
				try {
					AlertDialog.Builder builder2 = new AlertDialog.Builder(
							UserinfoActivity.this);
					final Dialog dialog = new Dialog(UserinfoActivity.this,
							R.style.logindialog);
					dialog.setContentView(R.layout.dialog_login);
					// This local handler shadows the activity's field; it is created here on the
					// UI thread, so runnables posted to it from the worker thread run on the UI
					// thread.
					final Handler handler = new Handler();
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {

								// Login runs off the UI thread with the stored name and password;
								// an exception from it takes the catch path below instead of the
								// success runnable.
								HycsUser.Login(context, hycsUser.getUser().getName(),
										hycsUser.getUser().getPassword());
								handler.post(new Runnable() {
									public void run() {
										dialog.dismiss();
										Mymusic.isNeedReflesh = true;
										context.sendBroadcast(new Intent(
												FilterFactory.BOARDCAST_MENU_FOCUS_FIRST));
										context.sendBroadcast(new Intent(
												FilterFactory.BROADCAST_LOGIN));
										Intent intent = new Intent(
												UserinfoActivity.this,
												main.class);
										UserinfoActivity.this
										.startActivity(intent);
										showMessage("登录成功");

										// A successful login proves there is a connection, so if
										// the monitor still says offline it is switched to online
										// and the connected broadcast is sent.
										if(!MusicPlayMonitor.getInstance().getInternetFlag()){
											context.sendBroadcast(new Intent(
													FilterFactory.BOARDCAST_NET_CONNECTED));
											MusicPlayMonitor.getInstance().setInternetFlag(true);
										}

										// The header text still holds the previous user's name at
										// this point, so the statistic records the switch from the
										// old name to the new one.
										Cwtv_StatisticUtil
										.cwtv_settingstat(
												"userchg",
												txt_userName
												.getText()
												.toString(),
												hycsUser.getUser().getName());
										UserinfoActivity.this
										.finish();
									}
								});
							} catch (Exception e) {
								showMessage(e.getMessage());
								// After a failed login a network test is started, and the loading
								// dialog is closed on the UI thread.
								DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_LOGIN);
								handler.post(new Runnable() {
									public void run() {
										dialog.dismiss();
									}
								});

							}

						}
					};
					thread.start();
					dialog.show();
				} catch (Exception e) {
					showMessage(e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles D-pad keys on a saved-user item, only on ACTION_DOWN; flag is the item's FLAG_
	 * position in the row.
	 */
	class UserviewKeyListener implements OnKeyListener {
		int flag;

		private Button loginbtn;
		private Button delbtn;

		public UserviewKeyListener(int flag, Button loginbtn, Button delbtn) {
			super();
			this.flag = flag;
			this.loginbtn = loginbtn;
			this.delbtn = delbtn;
		}

		public boolean onKey(View v, int keyCode, KeyEvent event) {

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// The first down press enters delete mode and consumes the key; a second press
				// moves focus to the change-user button and returns false, so the framework also
				// sees the key.
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					if (!isDelete) {
						isDelete = true;
						loginbtn.setBackgroundResource(R.drawable.btn_login_nomal_9);
						delbtn.setBackgroundResource(R.drawable.btn_login_focus_9);
						return true;
					} else {
						btn_changeUser.requestFocus();
					}
				}
				// Up leaves delete mode but is not consumed, so normal focus movement still
				// happens.
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					if (isDelete) {
						System.out.println("-------------");
						loginbtn.setBackgroundResource(R.drawable.btn_login_focus_9);
						delbtn.setBackgroundResource(R.drawable.btn_login_nomal_9);
						isDelete = false;
					}

				}
				// left on the first item and right on the last item wrap around
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					// Left on the first item jumps to the last child and right on the last item
					// jumps to child 0; on other items the key is not consumed and focus moves as
					// usual.
					if (FLAG_FIRST == flag) {
						layout_savedUser.getChildAt(
								layout_savedUser.getChildCount() - 1)
								.requestFocus();
						return true;
					}
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					System.out.println("flagRIGHT:"+flag);
					if (FLAG_LAST==flag) {
						layout_savedUser.getChildAt(0).requestFocus();
						return true;
					}

				}
			}
			return false;
		}
	}
}
