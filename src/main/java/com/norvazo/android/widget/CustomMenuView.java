/*
 * Builds and shows a bottom popup menu whose items depend on the host activity, the selected tree
 * item, the focused list type and the playback state. onCustomCreateOptionsMenu inflates the
 * container and creates the PopupWindow once; onCustomPrepareOptionsMenu must run after it. That
 * second call picks the items, rebuilds the item views only when the selection changed, and
 * toggles the popup. Each item view's id is its string resource id, and the click listener
 * switches on that id to dismiss the popup and open a screen or dialog. The key listener closes
 * the popup on every second key event when the key is Menu or Back.
 */
package com.norvazo.android.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Type_LeafEnum;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.share.MenuItem;
import com.norvazo.android.share.MusicPlayMonitor;
import com.daldarex.android.R;
import com.daldarex.android.activity.LoginActivity;
import com.daldarex.android.activity.Mymusic;
import com.daldarex.android.activity.Player;
import com.daldarex.android.activity.RadioPlayer;
import com.daldarex.android.activity.RecentRadio;
import com.daldarex.android.activity.SearchActivity;
import com.daldarex.android.activity.SearchResultList;
import com.daldarex.android.activity.UserinfoActivity;
import com.daldarex.android.dialog.Dialog_About;
import com.daldarex.android.dialog.Dialog_AccountHelp;
import com.daldarex.android.dialog.Dialog_Help;
import com.daldarex.android.dialog.Dialog_MyMusicHelp;
import com.daldarex.android.dialog.Dialog_PlayerHelp;
import com.daldarex.android.dialog.Dialog_Radio;
import com.daldarex.android.dialog.Dialog_RadioPlayerHelp;
import com.daldarex.android.main;

import java.util.ArrayList;

/**
 * 自定义弹出菜单
 */
public class CustomMenuView {
	/**
	 * The host activity: the inflater context, the starting point for launched activities, and the
	 * source of the class name that decides which items and which help dialog appear.
	 */
	private Activity curActvity;
	private PopupWindow popWin;
	private LinearLayout menuView;
	private LinearLayout menuItem;
	/**
	 * Cleared and refilled by every selectShowItem call, then compared with beforeShowMenu.
	 */
	private ArrayList<MenuItem> currentMenu;
	private AbsTree selectedItem;
	/**
	 * When this is DuomiRadio, the radio type item is placed first in the menu.
	 */
	private Type_TreeEnum selectFocusMenu;

	private MenuItem menu_radiotype = new MenuItem(R.string.menu_radiotype,
			R.drawable.style1_menu_radiotype);
	private MenuItem menu_rmRadio = new MenuItem(R.string.menu_rmradio,
			R.drawable.style1_menu_del);
	private MenuItem menu_player = new MenuItem(R.string.menu_player,
			R.drawable.style1_menu_music);
	private MenuItem menu_search = new MenuItem(R.string.menu_search,
			R.drawable.style1_menu_search);
	private MenuItem menu_login = new MenuItem(R.string.menu_login,
			R.drawable.style1_menu_login);
	private MenuItem menu_help = new MenuItem(R.string.menu_help,
			R.drawable.style1_menu_help);
	private MenuItem menu_about = new MenuItem(R.string.menu_about,
			R.drawable.style1_menu_imm);

	/**
	 * Starts at -1 so the first key event makes it 0, giving returnCount() 0; the second makes it
	 * 1, and only then can Menu or Back close the popup.
	 */
	private int clickCount = -1;
	/**
	 * null means the item views have never been built. Otherwise it holds the items of the last
	 * build.
	 */
	private ArrayList<MenuItem> beforeShowMenu;

	private OnMenuItemClickListener menuItemClickListener;
	private onMenuKeyListener keyListener;

	private boolean isSearchActivity = false;

	public CustomMenuView(Activity context) {
		this.curActvity = context;
	}

	public static CustomMenuView initCustomMenuView(Activity parContext) {
		return new CustomMenuView(parContext);
	}

	public PopupWindow getPopupWindow() {
		return popWin;
	}

	/**
	 * @Title: setSelectFocusMenu
	 * @Description: 设置主列表当前选择类型
	 * @param parSelectFocusMenu
	 *            当前选择类型 void
	 */
	public void setSelectFocusMenu(Type_TreeEnum parSelectFocusMenu) {
		this.selectFocusMenu = parSelectFocusMenu;
	}

	/**
	 * @Title: setSelectedItem
	 * @Description: 设置选择项
	 * @param item
	 *            void
	 */
	public void setSelectedItem(AbsTree item) {
		this.selectedItem = item;
	}

	/**
	 * @Title: onCustomCreateOptionsMenu
	 * @Description: OnCreateOptionsMenu 回调
	 * @return void
	 */
	public void onCustomCreateOptionsMenu() {

		// Inflated once and reused, because the popup below wraps this same container and rebuilds
		// fill it in place.
		if (menuView == null) {
			menuView = (LinearLayout) LayoutInflater.from(curActvity).inflate(
					R.layout.menu_pop, null);
		}

		if (popWin == null) {
			popWin = new PopupWindow(menuView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// 这里让popWin获取焦点
		popWin.setFocusable(true);
		// Applies the focusable change to the popup, which may already exist from an earlier call.
		popWin.update();
	}

	/**
	 * @Title: onCustomPrepareOptionsMenu
	 * @Description: OnPrepareOptionsMenu 回调
	 * @return void
	 */
	public void onCustomPrepareOptionsMenu() {
		// Both listeners are created once and shared by every item view that addMenuItemIntoMenu
		// builds.
		if (menuItemClickListener == null)
			menuItemClickListener = new OnMenuItemClickListener();
		if (keyListener == null)
			keyListener = new onMenuKeyListener();
		if (currentMenu == null)
			currentMenu = new ArrayList<MenuItem>();

		// 选择展示项
		selectShowItem();

		// Acts as a toggle: a second call while the popup is showing dismisses it instead of
		// showing it again.
		if (popWin != null) {
			if (popWin.isShowing()) {
				popWin.dismiss();
			} else {
				// 显示窗口
				// 默认情况下popWin。是不在任何的位置。我们需要指定它的位置。
				// 这里把它指定在R.id.backgroundloyout这个里面，并且位于Gravity.BOTTOM的底部位置
				// 其中0，0分别表示相对于上面提到的Gravity的x轴和y轴的偏移量。
				View parent = curActvity
						.findViewById(R.id.backgroundloyout);
				popWin.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	/**
	 * @Title: addMenuItemIntoMenu
	 * @Description: 动态加载字符串项目到列表
	 * @param parLinearLayout
	 *            字符串列表
	 * @param menu
	 *            项目列表 void
	 */
	private void addMenuItemIntoMenu(LinearLayout parLinearLayout,
			ArrayList<MenuItem> menu) {
		// Clears the old item views so a rebuild replaces them rather than appending to them.
		parLinearLayout.removeAllViews();
		MenuItem menutemp;
		for (int i = 0; i < menu.size(); i++) {
			menutemp = menu.get(i);

			// The menuItem field is overwritten on each pass, so after the loop it refers to the
			// last item built.
			menuItem = (LinearLayout) LayoutInflater.from(curActvity).inflate(
					R.layout.menu_item, null);

			TextView item_text = (TextView) menuItem
					.findViewById(R.id.menu_item_text);
			item_text.setCompoundDrawablesWithIntrinsicBounds(0,
					menutemp.getMenuIconId(), 0, 0);
			item_text.setText(menutemp.getMenuTextId());

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			menuItem.setLayoutParams(layoutParams);
			// The string resource id doubles as the view id; OnMenuItemClickListener relies on it
			// to tell items apart.
			menuItem.setId(menutemp.getMenuTextId());

			// Only the last item hides its vertical divider, so no separator trails the final
			// entry.
			if (i == menu.size() - 1) {
				menuItem.findViewById(R.id.menu_vline).setVisibility(
						View.GONE);
			}

			parLinearLayout.addView(menuItem);
			menuItem.setOnKeyListener(keyListener);
			menuItem.setOnClickListener(menuItemClickListener);
		}
		// Every item has weight 1 and the sum equals the item count, so the items share the row
		// equally. selectShowItem always adds help and about, so child 0 below exists.
		parLinearLayout.setWeightSum(menu.size());

		// 获得linearLayout的第一个控件，获得焦点
		parLinearLayout.getChildAt(0).requestFocus();

	}

	/**
	 * @ClassName: OnMenuItemClickListener
	 * @Description: 列表点击事件
	 */
	class OnMenuItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Each case dismisses the popup first, then opens the target screen or dialog.
			switch (view.getId()) {
			case R.string.menu_radiotype:
				if (popWin.isShowing()) {
					popWin.dismiss();
				}
				new Dialog_Radio(curActvity).BulidDialog().show();
				break;
			case R.string.menu_rmradio:
				if (popWin.isShowing()) {
					popWin.dismiss();
				}
				((Mymusic) curActvity).rmRadio();
				break;
			case R.string.menu_player:
				if (popWin.isShowing()) {
					popWin.dismiss();
				}
				// PLAY_MUSIC and PLAY_SEARCH open Player, PLAY_RADIO opens RadioPlayer, and any
				// other flag opens nothing.
				if (MusicPlayMonitor.getInstance().getPlayFlag() == MusicPlayMonitor.PLAY_MUSIC) {
					curActvity.startActivity(new Intent(curActvity,
							Player.class));
				} else if (MusicPlayMonitor.getInstance().getPlayFlag() == MusicPlayMonitor.PLAY_RADIO) {
					curActvity.startActivity(new Intent(curActvity,
							RadioPlayer.class));
				} else if (MusicPlayMonitor.getInstance().getPlayFlag() == MusicPlayMonitor.PLAY_SEARCH) {
					curActvity.startActivity(new Intent(curActvity,
							Player.class));
				}
				break;
			case R.string.menu_search:
				if (popWin.isShowing()) {
					popWin.dismiss();
				}
				curActvity.startActivity(new Intent(curActvity,
						SearchActivity.class));
				break;
			case R.string.menu_login:
				if (popWin.isShowing()) {
					popWin.dismiss();
				}
				curActvity.startActivity(new Intent(curActvity,
						UserinfoActivity.class));
				break;
			case R.string.menu_help:
				if (popWin.isShowing()) {
					popWin.dismiss();
				}
				// The help dialog is chosen from the host activity's class name.
				help_dialog_select(curActvity);
				break;
			case R.string.menu_about:
				if (popWin.isShowing()) {
					popWin.dismiss();
				}
				new Dialog_About(curActvity).BulidDialog().show();
				break;
			}
		}
	}

	/**
	 * @ClassName: onMenuKeyListener
	 * @Description: 按键
	 */
	class onMenuKeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Counts every key event delivered to an item view, whatever its key code or action.
			clickCount++;// 每点击一次都更新这个值
			Log.i("mainMenu",
					"com.norvazo.android.widget.MainCustomMenuView.onMenuKeyListener menu key count:"
							+ returnCount());

			// 菜单键(82)或返回键(4)
			if (returnCount() == 1 && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
				// Closes only on odd counts. A key press usually delivers both a down and an up
				// event, so this fires once per pair.
				closeMenu();
			}
			// Resets to 1 at Integer.MAX_VALUE, which is also odd, so the parity that returnCount
			// reads is kept across the wrap.
			if (clickCount == Integer.MAX_VALUE) {
				clickCount = 1;
			}
			return false;
		}
	}

	public void closeMenu() {
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
		}
	}

	/**
	 * Gives 0 or 1 for the count's parity. The count only becomes negative at its starting value
	 * of -1, before any key event.
	 */
	public int returnCount() {
		return clickCount % 2;
	}

	/**
	 * @Title: selectShowItem
	 * @Description: 选择展示项
	 * @return void
	 */
	public void selectShowItem() {
		// Simple class names are compared so that items pointing to the current screen are left
		// out.
		String className = curActvity.getClass().getSimpleName();

		currentMenu.clear();

		// Items are added in a fixed order: radio type, remove radio, player, search, login, help,
		// about. Only help and about are always present.
		if (selectFocusMenu == Type_TreeEnum.DuomiRadio) {
			currentMenu.add(menu_radiotype);
		}
		// Any exception from reading the selected tree item is printed and leaves the remove radio
		// item out.
		try {
			if (selectedItem != null) {
				if (selectedItem.IsTree() == false) {
					if (Type_LeafEnum.Radio.equals(selectedItem.getLeaf()
							.getLeafype())) {
						currentMenu.add(menu_rmRadio);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Player appears only while something is playing and the host is neither Player nor
		// RadioPlayer.
		if (MusicPlayMonitor.getInstance().getPlayFlag() != MusicPlayMonitor.NOT_PLAY
				&& !className.equals(Player.class.getSimpleName())
				&& !className.equals(RadioPlayer.class.getSimpleName())) {
			currentMenu.add(menu_player);
		}
		if (!className.equals(SearchActivity.class.getSimpleName())
				&& !className.equals(SearchResultList.class.getSimpleName()))
			currentMenu.add(menu_search);
		if (!className.equals(UserinfoActivity.class.getSimpleName())) {
			currentMenu.add(menu_login);
		}
		currentMenu.add(menu_help);
		currentMenu.add(menu_about);

		// Views are rebuilt on the first call or when the items differ from the last build.
		if (!currentMenu.equals(beforeShowMenu)) {
			// menuView must already be inflated by onCustomCreateOptionsMenu, or the rebuild has
			// no container.
			addMenuItemIntoMenu(menuView, currentMenu);
		}

		// A copy is stored because the next call's currentMenu.clear() would otherwise empty this
		// snapshot too and force a rebuild.
		beforeShowMenu = new ArrayList<MenuItem>(currentMenu);
	}

	/**
	 * 帮助界面选择
	 */
	public void help_dialog_select(Activity curActivity) {
		// Maps the host class name to a help dialog. Several screens share Dialog_Help, the
		// account screens share Dialog_AccountHelp, and other hosts show no dialog.
		String className = curActivity.getClass().getSimpleName();
		
		if (className.equals(main.class.getSimpleName())) {
			new Dialog_Help(curActivity).BulidDialog().show();
		} else if (className.equals(Player.class.getSimpleName())) {
			new Dialog_PlayerHelp(curActivity).BulidDialog().show();
		} else if (className.equals(RadioPlayer.class.getSimpleName())) {
			new Dialog_RadioPlayerHelp(curActivity).BulidDialog().show();
		} else if (className.equals(Mymusic.class.getSimpleName())) {
			new Dialog_MyMusicHelp(curActivity).BulidDialog().show();
		} else if (className.equals(SearchActivity.class.getSimpleName())) {
			new Dialog_Help(curActivity).BulidDialog().show();
		} else if (className.equals(RecentRadio.class.getSimpleName())) {
			new Dialog_Help(curActivity).BulidDialog().show();
		} else if (className.equals(SearchResultList.class.getSimpleName())) {
			new Dialog_Help(curActivity).BulidDialog().show();
		} else if (className.equals(UserinfoActivity.class.getSimpleName())) {
			new Dialog_AccountHelp(curActivity).BulidDialog().show();
		} else if (className.equals(LoginActivity.class.getSimpleName())) {
			new Dialog_AccountHelp(curActivity).BulidDialog().show();
		}
	}
}
