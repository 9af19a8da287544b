/*
 * Login screen whose two text fields take no system input method: text is built through public
 * View-taking methods (inputkey, delete, space, switchCaps, confirm) that edit whichever field
 * inputType selects. Pressing center or enter on a field makes it the target and moves focus to
 * the on-screen keyboard. findViewsById binds the views that initView and setListener use, so it
 * has to run before them. login checks the fields, then a worker thread logs in, sends broadcasts
 * and statistics, and posts back through handler to open main and finish; a failure shows the
 * exception message as a toast.
 */
package com.daldarex.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.share.MyToast;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.statistic.WrongCodeEnum;
import com.norvazo.android.util.NetworkDetection;
import com.norvazo.android.widget.CustomMenuView;
import com.daldarex.android.R;
import com.daldarex.android.filter.FilterFactory;
import com.daldarex.android.main;

public class LoginActivity extends AbstractActivity {
	public static final String TAG = "LoginActivity";

	/** 输入框标识符 */
    public static final int INPUT_USERNAME = 0x01;
    public static final int INPUT_PASSWORD = 0x02;
	
	private Button btn_cancel;
	
	private Button btn_login;
	private EditText edit_userName;
	
	private EditText edit_password;
	
	private CheckBox ckb_save;
	
	private Dialog dialog;
	
	private Handler handler = new Handler();
	
	/**
	 * Created on first use by whichever of onCreateOptionsMenu or onPrepareOptionsMenu runs first.
	 */
	private CustomMenuView customMenu;
	/** 记录输入状态，用于控制字符在哪个编辑框出现 */
	private int inputType = INPUT_USERNAME;

	private boolean isFocusInKeyBoards = true;
	
	/**
	 * Stays null when the layout has no home_net_icon, which is why onDestroy checks it before
	 * unregistering.
	 */
	private NetWorkBroadcastReceiver mReceiver;
	@Override
	protected void setContent() {
		setContentView(R.layout.login);
	}

	@Override
	protected void findViewsById() {
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_login = (Button) findViewById(R.id.btn_login);
		edit_userName = (EditText) findViewById(R.id.edit_userName);
		// TYPE_NULL sets up no soft input method for the fields; their text is set from code by
		// inputkey, delete and space.
		edit_userName.setInputType(InputType.TYPE_NULL);
		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_password.setInputType(InputType.TYPE_NULL);

		ImageView home_net_icon = (ImageView)findViewById(R.id.home_net_icon);
		if(home_net_icon != null){
			// Wifi picks the icon family and the player monitor's internet flag picks connected or
			// not; for example, wired with no internet shows top_wired_conn_not.
			boolean isUseWifi = NetworkDetection.isCheckWifiConnect(this);
			boolean isNetConnect = MusicPlayMonitor.getInstance().getInternetFlag();
			if(isNetConnect){
				home_net_icon.setImageResource(isUseWifi?R.drawable.top_wifi:R.drawable.top_wired_conn);
			}else{
				home_net_icon.setImageResource(isUseWifi?R.drawable.top_wifi_not:R.drawable.top_wired_conn_not);
			}
			// Registered only when the icon exists and handed that icon; onDestroy releases it.
			mReceiver = new NetWorkBroadcastReceiver(this,home_net_icon);
			registerReceiver(mReceiver, FilterFactory.getFilter(FilterFactory.EnumFilter.NetworkFilter));
		}
	}

	@Override
	protected void initView() throws Exception {
		// Matches inputType, which starts on the username field.
		edit_userName.setBackgroundResource(R.drawable.textfield_selected);
		showUser();
		// Focus starts on the first key of the on-screen keyboard, so the first keys pressed go
		// into the username.
		findViewById(R.id.keyboard_1).requestFocus();
	}

	@Override
	protected void setListener() {
		// These focus listeners only swap the highlight backgrounds; they never change inputType,
		// which moves only through confirm or LoginKeyListener.
		edit_userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
    			if (hasFocus) {
    				edit_userName.setBackgroundResource(R.drawable.textfield_selected);
            		edit_password.setBackgroundResource(R.drawable.textfield_default);
				}
			}
		});
		edit_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
    			if (hasFocus) {
    				edit_password.setBackgroundResource(R.drawable.textfield_selected);
            		edit_userName.setBackgroundResource(R.drawable.textfield_default);
				}
			}
		});
		btn_login.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
    			if (hasFocus) {
    				edit_password.setBackgroundResource(R.drawable.textfield_default);
            		edit_userName.setBackgroundResource(R.drawable.textfield_default);
				}
			}
		});
		// Each field gets its own listener so that center or enter on it selects that field as the
		// typing target.
		edit_userName.setOnKeyListener(new LoginKeyListener(INPUT_USERNAME));
		edit_password.setOnKeyListener(new LoginKeyListener(INPUT_PASSWORD));
		
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = edit_userName.getText().toString();
				String password = edit_password.getText().toString();
				login(userName, password);
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void login(final String username, final String password) {
		// Both checks run before the dialog and thread exist, so an empty field only shows a toast
		// and starts nothing.
		if (TextUtils.isEmpty(username)) {
			showMessage("请输入用户名");
			return ;
		}
		if (TextUtils.isEmpty(password)) {
			showMessage("请输入密码");
			return ;
		}
		// Shown while logging in. The worker dismisses it on failure; on success it is dismissed
		// as main opens and this activity finishes.
		final Dialog dialog = new Dialog(this,R.style.logindialog);
		dialog.setContentView(R.layout.dialog_login);

		// Runs the login off the UI thread; toasts and the move to main go through handler.
		new Thread(){
			public void run() {
				try{
					// The previous user's name is read before logging in so the statistic can
					// record old and new names; it stays empty when there is no current user.
					HycsUser olduser = HycsUser.getCurHycsUser(context);
					String oldusername = "";
					if(olduser != null && olduser.getUser() != null){
						oldusername = olduser.getUser().getName();
					}
					
					// A failed login is expected as an exception, whose message becomes both the
					// toast and the error statistic.
					HycsUser user = HycsUser.Login(context, username, password);
					
					//标记需要刷新
					Mymusic.isNeedReflesh = true;
					
					context.sendBroadcast(new Intent(FilterFactory.BOARDCAST_MENU_FOCUS_FIRST));
					context.sendBroadcast(new Intent(FilterFactory.BROADCAST_LOGIN));
					
					//上报统计信息
					Cwtv_StatisticUtil.cwtv_settingstat("userchg", oldusername,user.getUser().getName());
					
					showMessage("登录成功");
					
					// Starting main, closing the dialog and finishing this screen happen together
					// on the UI thread, only after a successful login.
					handler.post(new Runnable() {
						public void run() {
							Intent intent = new Intent(LoginActivity.this, main.class);
							startActivity(intent);
							dialog.dismiss();
							finish();
						}
					});
				}catch (Exception e) {
					dialog.dismiss();
					showMessage(e.getMessage());
					//上报统计信息
					Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.login_input, e.getMessage(),getMenuId());
				}
			}
		}.start();
		
		dialog.show();
	}
	/**
	 * Posts through handler, so the worker thread in login can call it.
	 */
	private void showMessage(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				MyToast.makeMyToast(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Shares the lazily created customMenu with onCreateOptionsMenu.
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
	 * Installs an inflater factory that builds only the icon menu item view itself and posts its
	 * background change to run later; for any other name, or when creation throws, it returns null
	 * so normal inflation proceeds.
	 */
	private void relayoutMenu() {
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						final View view = getLayoutInflater().createView(name, null, attrs);
						Log.d(TAG, " oncreat view " + System.currentTimeMillis());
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
			}});
	}
	
	private boolean isCaps;
    /**
     * Appends the pressed button's label to the current field, upper-cased while caps is on; for
     * example, with caps on and "ab" in the field, pressing c gives "abC".
     */
    public void inputkey(View view) {
    	final Button btn = (Button) view;
    	String info = getCurrentInputView().getText().toString();
    	String key = btn.getText().toString();
    	// 判断字母大小写
    	if (isCaps) {
    		key = key.toUpperCase();
    	}
    	getCurrentInputView().setText(info + key);
    }
    /**
     * Drops the last character, for example "abc" becomes "ab"; an empty field is left alone.
     */
    public void delete(View view) {
    	String info = getCurrentInputView().getText().toString();
    	if (info.length() >= 1) {
    		getCurrentInputView().setText(info.substring(0, info.length() - 1));
    	}
    }
    /**
     * Flips caps and relabels the letter keys a to z so the labels match what inputkey will
     * append.
     */
    public void switchCaps(View view) {
    	isCaps = !isCaps;
    	if (isCaps) {
    		((Button) findViewById(R.id.keyboard_a)).setText("A");
    		((Button) findViewById(R.id.keyboard_b)).setText("B");
    		((Button) findViewById(R.id.keyboard_c)).setText("C");
    		((Button) findViewById(R.id.keyboard_d)).setText("D");
    		((Button) findViewById(R.id.keyboard_e)).setText("E");
    		((Button) findViewById(R.id.keyboard_f)).setText("F");
    		((Button) findViewById(R.id.keyboard_g)).setText("G");
    		((Button) findViewById(R.id.keyboard_h)).setText("H");
    		((Button) findViewById(R.id.keyboard_i)).setText("I");
    		((Button) findViewById(R.id.keyboard_j)).setText("J");
    		((Button) findViewById(R.id.keyboard_k)).setText("K");
    		((Button) findViewById(R.id.keyboard_l)).setText("L");
    		((Button) findViewById(R.id.keyboard_m)).setText("M");
    		((Button) findViewById(R.id.keyboard_n)).setText("N");
    		((Button) findViewById(R.id.keyboard_o)).setText("O");
    		((Button) findViewById(R.id.keyboard_p)).setText("P");
    		((Button) findViewById(R.id.keyboard_q)).setText("Q");
    		((Button) findViewById(R.id.keyboard_r)).setText("R");
    		((Button) findViewById(R.id.keyboard_s)).setText("S");
    		((Button) findViewById(R.id.keyboard_t)).setText("T");
    		((Button) findViewById(R.id.keyboard_u)).setText("U");
    		((Button) findViewById(R.id.keyboard_v)).setText("V");
    		((Button) findViewById(R.id.keyboard_w)).setText("W");
    		((Button) findViewById(R.id.keyboard_x)).setText("X");
    		((Button) findViewById(R.id.keyboard_y)).setText("Y");
    		((Button) findViewById(R.id.keyboard_z)).setText("Z");
    	} else {
    		((Button) findViewById(R.id.keyboard_a)).setText("a");
    		((Button) findViewById(R.id.keyboard_b)).setText("b");
    		((Button) findViewById(R.id.keyboard_c)).setText("c");
    		((Button) findViewById(R.id.keyboard_d)).setText("d");
    		((Button) findViewById(R.id.keyboard_e)).setText("e");
    		((Button) findViewById(R.id.keyboard_f)).setText("f");
    		((Button) findViewById(R.id.keyboard_g)).setText("g");
    		((Button) findViewById(R.id.keyboard_h)).setText("h");
    		((Button) findViewById(R.id.keyboard_i)).setText("i");
    		((Button) findViewById(R.id.keyboard_j)).setText("j");
    		((Button) findViewById(R.id.keyboard_k)).setText("k");
    		((Button) findViewById(R.id.keyboard_l)).setText("l");
    		((Button) findViewById(R.id.keyboard_m)).setText("m");
    		((Button) findViewById(R.id.keyboard_n)).setText("n");
    		((Button) findViewById(R.id.keyboard_o)).setText("o");
    		((Button) findViewById(R.id.keyboard_p)).setText("p");
    		((Button) findViewById(R.id.keyboard_q)).setText("q");
    		((Button) findViewById(R.id.keyboard_r)).setText("r");
    		((Button) findViewById(R.id.keyboard_s)).setText("s");
    		((Button) findViewById(R.id.keyboard_t)).setText("t");
    		((Button) findViewById(R.id.keyboard_u)).setText("u");
    		((Button) findViewById(R.id.keyboard_v)).setText("v");
    		((Button) findViewById(R.id.keyboard_w)).setText("w");
    		((Button) findViewById(R.id.keyboard_x)).setText("x");
    		((Button) findViewById(R.id.keyboard_y)).setText("y");
    		((Button) findViewById(R.id.keyboard_z)).setText("z");
    	}
    }
    
    public void confirm(View view) {
    	// The first confirm on the username moves focus to the password and makes it the target;
    	// once the password is the target, confirm moves focus to the login button.
    	if (inputType == INPUT_USERNAME) {
    		edit_password.requestFocus();
    		edit_password.setHint("请按确认键开始输入密码");
    		inputType = INPUT_PASSWORD;
    	} else {
    		btn_login.requestFocus();
    	}
    }
    
    public void space(View view) {
    	// 空格
    	String info = getCurrentInputView().getText().toString();
    	// Appends one space to whichever field is the current target.
    	getCurrentInputView().setText(info + " ");
    }
    
    /**
     * 返回当前输入框
     */
    public EditText getCurrentInputView () {
    	// Any value other than INPUT_USERNAME maps to the password field.
    	switch (inputType) {
		case INPUT_USERNAME:
			return edit_userName;
		default:
			return edit_password;
		}
    }
    
    /**
     * Supplies the menu id for the login error statistic, taken from the Setting tree's
     * nodetypesub.
     */
    @Override
    public String getMenuId() {
    	//返回的菜单id
    	AbsTree tree = AbsTree.createAbsTreeByType(context, Type_TreeEnum.Setting);
    	return tree.getMTree().getNodetypesub();
    }
    
	@Override
	protected void onDestroy() {
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Per-field key listener: on key-up of center or enter it makes its field the target and sends
	 * focus to the first keyboard key.
	 */
	private class LoginKeyListener implements View.OnKeyListener{
		/**
		 * Names the field this listener selects; it shadows the activity's inputType, hence the
		 * explicit LoginActivity.this below.
		 */
		private int inputType;
		
		private LoginKeyListener(int inputType){
			this.inputType = inputType;
		}
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// 切换键盘
			boolean handled = false;
			if (KeyEvent.ACTION_UP == event.getAction()&&
				(KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode)) {
				LoginActivity.this.inputType = inputType;
				handled = true;
				findViewById(R.id.keyboard_1).requestFocus();
			}
			// Only key-up of center or enter is consumed; every other key falls through to the
			// default handling.
			return handled;
		}
		
	}
}
