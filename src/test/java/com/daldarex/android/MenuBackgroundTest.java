package com.daldarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.daldarex.android.activity.Mymusic;
import com.daldarex.android.activity.Player;
import com.daldarex.android.activity.Radio;
import com.daldarex.android.activity.Recommend;
import com.daldarex.android.activity.SearchActivity;
import com.daldarex.android.activity.UserinfoActivity;
import com.daldarex.android.dialog.Dialog_About;
import com.daldarex.android.dialog.Dialog_AccountHelp;
import com.daldarex.android.dialog.Dialog_Exit;
import com.daldarex.android.dialog.Dialog_Help;
import com.daldarex.android.dialog.Dialog_Mge;
import com.daldarex.android.dialog.Dialog_MyMusicHelp;
import com.daldarex.android.dialog.Dialog_PlayerHelp;
import com.daldarex.android.dialog.Dialog_Radio;
import com.daldarex.android.dialog.Dialog_RadioPlayerHelp;
import com.norvazo.android.HycsConst;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.share.MusicPlayMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.Supplier;

/** The MENU popup and its entries, dialogs and keys, network state. Background work: BackgroundTest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuBackgroundTest {

	/** The provider's connectivity probe answers again (an earlier test may have switched it off). */
	@Before
	public void probeAnswers() {
		TvHost.server().netTest = true;
	}

	// ---- the remote ----

	static main home() {
		main home = TvHost.launch();
		assertTrue(TvHost.pumpUntil(() -> StartTest.grid(home) != null && StartTest.grid(home).getChildCount() > 0,
				30000));
		return home;
	}

	/** MENU, then the entry with this text in the popup. */
	static void choose(int entry) {
		TvHost.press(KeyEvent.KEYCODE_MENU);
		TvHost.ok(TvHost.topWindow().findViewById(entry));
	}

	/** The tab screen to the right (or left) of the focused tab, once it has its cells. */
	static Activity tab(main home, int key, Class<?> screen) {
		TvHost.press(key);
		assertTrue(TvHost.pumpUntil(() -> screen.isInstance(StartTest.tab(home))
				&& StartTest.grid(home).getChildCount() > 0, 30000));
		return StartTest.tab(home);
	}

	/** OK on the first cell of the tab; the player it opens, once it plays. */
	static Activity playFirstCell() {
		TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN);
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		Activity player = TvHost.follow();
		assertNotNull(player);
		assertTrue(TvHost.pumpUntil(() -> MusicPlayMonitor.getInstance().getPlayFlag() >= 0 && running(), 30000));
		// the player takes keys once its first-load progress bar is gone
		View loading = player.findViewById(R.id.progressBar);
		assertTrue(TvHost.pumpUntil(() -> loading == null || loading.getVisibility() != View.VISIBLE, 10000));
		return player;
	}

	/** Runs what should end the app; true if the app's process was killed. */
	static boolean ends(Runnable r) {
		try {
			r.run();
			TvHost.pump(1000);
		} catch (ShadowKillProcess.ProcessEnded e) {
			return true;
		}
		return false;
	}

	// ---- what the TV shows ----

	/** The entries of the popup menu now in front. */
	static List<String> menu() {
		return StartTest.texts(TvHost.topWindow(), R.id.menu_item_text);
	}

	/** How many popup windows are open. */
	@SuppressWarnings("unchecked")
	static int popups() {
		int n = 0;
		for (ViewRootImpl r : (List<ViewRootImpl>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(),
				"mRoots")) {
			n += r.getView() != null && r.getView().getClass().getSimpleName().equals("PopupDecorView") ? 1 : 0;
		}
		return n;
	}

	/** The first text of the dialog showing now (its title), or null. */
	static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null : firstText(d.getWindow().getDecorView());
	}

	private static String firstText(View v) {
		if (v instanceof TextView && !(v instanceof Button)) {
			return ((TextView) v).getText().toString();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = firstText(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The network icon's picture, e.g. "top_wifi". */
	static String icon(Activity a) {
		ImageView v = a.findViewById(R.id.home_net_icon);
		return v.getDrawable() == null ? null
				: a.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
	}

	static IMusicService service() {
		return DaldaRexApplication.getService();
	}

	static boolean running() {
		try {
			return service().isRunning() && !service().isPaused();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Host helper: the system's network changes to up (of this type) or down, and it
	 * sends the state broadcast the TV's network service sends.
	 */
	static void network(boolean up, int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED) : null);
		app().sendBroadcast(new Intent(type == ConnectivityManager.TYPE_WIFI ? HycsConst.WIFI_STATE_CHANGE_ACTION
				: HycsConst.ETH_STATE_CHANGED_ACTION));
		TvHost.pump(300);
	}

	// ---- jobs ----

	/** MENU on the home screen: the popup, MENU/BACK close it, 关于, 帮助, 帐户管理, 搜索; HOME on the search screen ends the app. */
	@Test
	public void homeMenuEntriesDoTheirJobs() {
		main home = home();
		TvHost.press(KeyEvent.KEYCODE_MENU);
		assertEquals(List.of("搜索", "帐户管理", "帮助", "关于"), menu());
		TvHost.press(KeyEvent.KEYCODE_BACK);
		assertEquals(0, popups());
		TvHost.press(KeyEvent.KEYCODE_MENU);
		TvHost.press(KeyEvent.KEYCODE_MENU);
		assertEquals(0, popups());

		choose(R.string.menu_about);
		assertEquals("达乐音乐", dialog());
		TvHost.press(KeyEvent.KEYCODE_BACK);
		assertNull(dialog());
		choose(R.string.menu_help);
		assertEquals("操作帮助", dialog());
		TvHost.press(KeyEvent.KEYCODE_BACK);
		// a dialog object builds its dialog again: the second shows as the first did
		for (Supplier<Dialog> build : List.<Supplier<Dialog>>of(new Dialog_About(home)::BulidDialog,
				new Dialog_Help(home)::BulidDialog, new Dialog_PlayerHelp(home)::BulidDialog,
				new Dialog_RadioPlayerHelp(home)::BulidDialog, new Dialog_MyMusicHelp(home)::BulidDialog,
				new Dialog_AccountHelp(home)::BulidDialog, new Dialog_Exit(home)::BulidDialog,
				new Dialog_Mge(home, "网络连接失败")::BulidDialog, new Dialog_Radio(home)::BulidDialog)) {
			String[] titles = new String[2];
			for (int i = 0; i < 2; i++) {
				Dialog d = build.get();
				d.show();
				TvHost.pump(300);
				titles[i] = dialog();
				d.dismiss();
			}
			assertNotNull(titles[0]);
			assertEquals(titles[0], titles[1]);
		}
		choose(R.string.menu_login);
		assertTrue(TvHost.follow() instanceof UserinfoActivity);
		// its first key only moves the focus from the accounts row into it, as on a TV
		for (int i = 0; i < 3 && TvHost.topWindow() != home.getWindow().getDecorView(); i++) {
			TvHost.press(KeyEvent.KEYCODE_BACK);
		}
		assertEquals(home.getWindow().getDecorView(), TvHost.topWindow());
		choose(R.string.menu_search);
		assertTrue(TvHost.follow() instanceof SearchActivity);

		assertTrue(ends(() -> TvHost.press(HycsConst.HOME_KEY)));
	}

	/** 电台分类 on the radio tab, 播放器 back to what plays, 删除电台 on a favourite radio in My Music. */
	@Test
	public void tabAndPlayerMenuEntriesDoTheirJobs() throws Exception {
		main home = home();
		HycsUser user = HycsUser.getCurHycsUser(home);
		MusicApi.FavoriteRadio(user, 302);

		tab(home, KeyEvent.KEYCODE_DPAD_RIGHT, Radio.class);
		choose(R.string.menu_radiotype);
		assertEquals("电台分类", dialog());
		TvHost.press(KeyEvent.KEYCODE_BACK);

		tab(home, KeyEvent.KEYCODE_DPAD_RIGHT, Mymusic.class);
		TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN);
		while (!"深夜电台".equals(StartTest.texts(StartTest.grid(home).getSelectedView(), R.id.row_textview).get(0))) {
			TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		TvHost.press(KeyEvent.KEYCODE_MENU);
		assertEquals(1, popups());
		assertEquals("删除电台", menu().get(0));
		TvHost.ok(TvHost.topWindow().findViewById(R.string.menu_rmradio));
		assertEquals("是否删除该电台?", StartTest.texts(TvHost.topWindow(), R.id.txt_del_info).get(0));
		TvHost.ok(TvHost.topWindow().findViewById(R.id.btn_confirm));
		assertTrue(TvHost.pumpUntil(() -> !StartTest.texts(StartTest.grid(home), R.id.row_textview).contains("深夜电台"),
				5000));
		assertTrue(MusicApi.getFavoriteRadios(user, 0, 100) == null || MusicApi.getFavoriteRadios(user, 0, 100).isEmpty());

		TvHost.press(KeyEvent.KEYCODE_DPAD_UP);
		TvHost.press(KeyEvent.KEYCODE_DPAD_LEFT);
		tab(home, KeyEvent.KEYCODE_DPAD_LEFT, Recommend.class);
		Activity player = playFirstCell();
		TvHost.press(KeyEvent.KEYCODE_BACK);
		assertTrue(TvHost.pumpUntil(player::isDestroyed, 5000));
		choose(R.string.menu_player);
		assertEquals(player.getClass(), TvHost.follow().getClass());
	}

	/** BACK on the home screen asks; 取消 stays, 退出 sends the quit statistics, stops the music service, ends the app. */
	@Test
	public void backOnHomeAsksThenQuits() {
		main home = home();
		TvHost.press(KeyEvent.KEYCODE_BACK);
		assertEquals("确定要退出吗？", dialog());
		TvHost.ok(TvHost.topWindow().findViewById(R.id.exit_cancle));
		assertNull(dialog());
		assertFalse(home.isFinishing());

		TvHost.press(KeyEvent.KEYCODE_BACK);
		int n = TvHost.server().statistics().size();
		assertTrue(ends(() -> TvHost.ok(TvHost.topWindow().findViewById(R.id.exit_confirm))));
		assertTrue(TvHost.pumpUntil(() -> TvHost.server().statistics().subList(n, TvHost.server().statistics().size())
				.stream().anyMatch(st -> st.event().equals("cwtv_quitstat")
						&& st.fields().get("menu_pv").startsWith("rdsng=")), 10000));
		assertEquals(HycsConst.ACTION_MUSICSERVICE, shadowOf(app()).getNextStoppedService().getAction());
	}

	/** The start's failure dialog: BACK (or its button) ends the app. */
	@Test
	public void startFailureDialogEndsTheApp() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		TvHost.launch();
		assertTrue(TvHost.pumpUntil(() -> dialog() != null, 30000));
		assertTrue(ends(() -> TvHost.press(KeyEvent.KEYCODE_BACK)));
	}

	/** Media keys on the home screen and on a screen of the AbstractActivity kind; HOME on the home screen ends. */
	@Test
	public void mediaKeysOnHomeAndScreensThenHome() throws Exception {
		main home = home();
		Activity player = playFirstCell();
		TvHost.press(KeyEvent.KEYCODE_BACK);
		assertTrue(TvHost.pumpUntil(player::isDestroyed, 5000));
		TvHost.press(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(home.findViewById(R.id.navigator).hasFocus());
		for (Activity screen : new Activity[] {home, null}) {
			if (screen == null) {
				choose(R.string.menu_search);
				assertTrue(TvHost.follow() instanceof SearchActivity);
			}
			TvHost.press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
			assertTrue(service().isPaused());
			TvHost.press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
			assertTrue(running());
			TvHost.press(KeyEvent.KEYCODE_MEDIA_NEXT);
			assertTrue(TvHost.pumpUntil(() -> position() == 1 && running(), 10000));
			TvHost.press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
			assertTrue(TvHost.pumpUntil(() -> position() == 0 && running(), 10000));
		}
		TvHost.press(KeyEvent.KEYCODE_BACK);
		assertEquals(home.getWindow().getDecorView(), TvHost.topWindow());
		assertTrue(ends(() -> TvHost.press(HycsConst.HOME_KEY)));
	}

	/** Network: the icon follows the system's broadcasts, the probe reports, the Player stops and resumes. */
	@Test
	public void networkStateIconProbeAndPlayback() throws Exception {
		main home = home();
		network(false, ConnectivityManager.TYPE_WIFI);
		assertEquals("top_wifi_not", icon(home));
		network(true, ConnectivityManager.TYPE_WIFI);
		assertEquals("top_wifi", icon(home));
		network(true, ConnectivityManager.TYPE_ETHERNET);
		assertEquals("top_wired_conn", icon(home));

		TvHost.server().netTest = false;
		DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_DEFAULT);
		assertTrue(TvHost.pumpUntil(() -> "top_wired_conn_not".equals(icon(home)), 10000));
		assertFalse(MusicPlayMonitor.getInstance().getInternetFlag());
		TvHost.server().netTest = true;
		DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_DEFAULT);
		assertTrue(TvHost.pumpUntil(() -> "top_wired_conn".equals(icon(home)), 10000));
		assertTrue(MusicPlayMonitor.getInstance().getInternetFlag());

		Activity player = playFirstCell();
		TvHost.press(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertTrue(TvHost.pumpUntil(() -> position() == 1 && running(), 10000));
		network(false, ConnectivityManager.TYPE_ETHERNET);
		assertTrue(TvHost.pumpUntil(() -> !service().isRunning(), 5000));
		assertEquals("top_wifi_not", icon(player));
		network(true, ConnectivityManager.TYPE_WIFI);
		assertTrue(TvHost.pumpUntil(() -> running() && position() == 1, 10000));
		assertEquals("top_wifi", icon(player));
	}

	static int position() {
		try {
			return service().getCurPosition();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- rules ----

	/** The entries each screen's popup gives, and the help each picks. */
	@Test
	public void entriesAndHelpPerScreen() {
		main home = home();
		tab(home, KeyEvent.KEYCODE_DPAD_RIGHT, Radio.class);
		tab(home, KeyEvent.KEYCODE_DPAD_RIGHT, Mymusic.class);
		TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN);
		TvHost.press(KeyEvent.KEYCODE_MENU);
		assertEquals(List.of("搜索", "帐户管理", "帮助", "关于"), menu());
		TvHost.ok(TvHost.topWindow().findViewById(R.string.menu_help));
		assertEquals("我的音乐帮助", dialog());
		TvHost.press(KeyEvent.KEYCODE_BACK);

		TvHost.press(KeyEvent.KEYCODE_DPAD_UP);
		TvHost.press(KeyEvent.KEYCODE_DPAD_LEFT);
		tab(home, KeyEvent.KEYCODE_DPAD_LEFT, Recommend.class);
		playFirstCell();
		TvHost.press(KeyEvent.KEYCODE_MENU);
		assertEquals(List.of("搜索", "帐户管理", "帮助", "关于"), menu());
		TvHost.ok(TvHost.topWindow().findViewById(R.string.menu_help));
		assertEquals("播放器帮助", dialog());
		TvHost.press(KeyEvent.KEYCODE_BACK);

		choose(R.string.menu_search);
		assertTrue(TvHost.follow() instanceof SearchActivity);
		TvHost.press(KeyEvent.KEYCODE_MENU);
		assertEquals(List.of("播放器", "帐户管理", "帮助", "关于"), menu());
		TvHost.ok(TvHost.topWindow().findViewById(R.string.menu_help));
		assertEquals("操作帮助", dialog());
		TvHost.press(KeyEvent.KEYCODE_BACK);

		choose(R.string.menu_login);
		assertTrue(TvHost.follow() instanceof UserinfoActivity);
		for (int i = 0; i < 2 && popups() == 0; i++) {
			TvHost.press(KeyEvent.KEYCODE_MENU);
		}
		assertEquals(List.of("播放器", "搜索", "帮助", "关于"), menu());
		TvHost.ok(TvHost.topWindow().findViewById(R.string.menu_help));
		assertEquals("帐户帮助", dialog());
	}
}
