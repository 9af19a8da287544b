package com.daldarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarex.android.activity.Mymusic;
import com.daldarex.android.activity.Radio;
import com.daldarex.android.activity.RadioPlayer;
import com.daldarex.android.activity.RecentRadio;
import com.daldarex.android.activity.UserinfoActivity;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.business.musicapi.dao.SongDao;

import net.zentador.AndLessSrv;
import net.zentador.PlayControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The Radio tab, the radio category dialog, RadioPlayer and the recent-radio screen, run with remote keys. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioTest {


	private static GridView grid(main home) {
		return StartTest.grid(home);
	}

	private static List<String> cells(View grid) {
		return StartTest.texts(grid, R.id.row_textview);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View focus(Activity a) {
		return a.getWindow().getDecorView().findFocus();
	}

	/** The cells whose VIP mark shows. */
	private static List<String> vipCells(GridView g) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if (c.findViewById(R.id.row_image_vip).getVisibility() == View.VISIBLE) {
				out.add(((TextView) c.findViewById(R.id.row_textview)).getText().toString());
			}
		}
		return out;
	}

	private static long requests(String part) {
		return TvHost.server().requests().stream().filter(r -> r.contains(part)).count();
	}

	private static HycsUser user() {
		return HycsUser.getCurHycsUser(RuntimeEnvironment.getApplication());
	}

	private static void saveCategory(int index) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("RadioCategory", index).commit();
	}

	private static int savedCategory() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getInt("RadioCategory", -1);
	}

	/** Launch, then RIGHT on the navigator: the Radio tab with its stations. */
	private static main radioTab() {
		main home = TvHost.launch();
		assertTrue(TvHost.pumpUntil(() -> grid(home) != null && grid(home).getChildCount() > 0, 30000));
		TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(TvHost.pumpUntil(() -> StartTest.tab(home) instanceof Radio && grid(home) != null
				&& grid(home).getChildCount() > 0, 30000));
		return home;
	}

	/** MENU, then OK on 电台分类 (the popup's first item): the dialog with its categories loaded. */
	private static View categoryDialog() {
		TvHost.press(KeyEvent.KEYCODE_MENU);
		View popup = TvHost.topWindow();
		assertEquals("电台分类", StartTest.texts(popup, R.id.menu_item_text).get(0));
		assertEquals(R.string.menu_radiotype, popup.findFocus().getId());
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		View dialog = TvHost.topWindow();
		assertTrue(TvHost.pumpUntil(() -> cells(dialog).size() > 0, 20000));
		assertEquals(List.of("心情", "风格", "场景", "怀旧"), cells(dialog));
		return dialog;
	}

	/** Moves the focus along the row with LEFT/RIGHT until the view with this id has it. */
	private static void select(Activity a, int id) {
		int[] target = new int[2];
		a.findViewById(id).getLocationOnScreen(target);
		for (int i = 0; i < 8 && focus(a).getId() != id; i++) {
			int[] at = new int[2];
			focus(a).getLocationOnScreen(at);
			TvHost.press(at[0] < target[0] ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
		}
		assertEquals(id, focus(a).getId());
	}

	/** OK on a control of the radio player; a new song, when one is awaited, has its title shown. */
	private static void ok(RadioPlayer rp, int id) {
		select(rp, id);
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		TvHost.pump(1500);
	}

	/** The activities the app asked for since the last look, by class name. */
	private static List<String> started() {
		List<String> out = new ArrayList<>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			out.add(i.getComponent().getClassName());
		}
		return out;
	}

	private static AndLessSrv service() {
		return (AndLessSrv) DaldaRexApplication.getService();
	}

	private static Set<Integer> ids(List<Song> songs) {
		Set<Integer> out = new HashSet<>();
		songs.forEach(s -> out.add(s.getId()));
		return out;
	}

	/** The player shows the title and singer of the song the service plays (a radio queue holds song ids). */
	private static void showsPlayingSong(RadioPlayer rp) {
		Map<Integer, Song> known = new HashMap<>();
		assertTrue(TvHost.pumpUntil(() -> {
			Song queued = service().getCurSong();
			Song s = queued == null ? null : known.computeIfAbsent(queued.getId(), SongDao::getRadioSongById);
			return s != null && s.getName().equals(text(rp, R.id.play_txt_song))
					&& s.getArtistsName().equals(text(rp, R.id.play_txt_singer));
		}, 30000));
	}

	/** The stations of the Radio tab's current page. */
	private static List<String> page(main home) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid(home).getAdapter().getCount(); i++) {
			out.add(((AbsTree) grid(home).getAdapter().getItem(i)).getMTree().getName());
		}
		return out;
	}

	// ---------------------------------------------------------------- jobs

	/** The saved category's stations, 18 a page, DOWN/UP page, BACK gives the navigator the focus. */
	@Test
	public void radioTabPagesTheSavedCategoryAndBackGoesToNavigator() throws Exception {
		saveCategory(3); // 怀旧: 19 stations
		main home = radioTab();
		TvHost.pump(500);
		List<String> page1 = page(home);
		assertEquals(18, page1.size());
		assertEquals(List.of("老歌回忆", "校园民谣", "经典金曲", "八十年代", "九十年代", "港台老歌"), cells(grid(home)).subList(0, 6));
		assertEquals("1/2", text(home, R.id.page_info));
		TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN); // into the grid
		assertTrue(grid(home).hasFocus());
		for (int i = 0; i < 5 && page(home).size() > 1; i++) {
			TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN); // rows, then the next page
		}
		assertEquals(List.of("往日情怀"), cells(grid(home)));
		assertEquals("2/2", text(home, R.id.page_info));
		TvHost.screenshot(home, "radio-page2");
		TvHost.press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(page1, page(home));
		assertEquals("1/2", text(home, R.id.page_info));
		TvHost.press(KeyEvent.KEYCODE_BACK);
		assertFalse(grid(home).hasFocus());
		assertEquals("电    台", ((TextView) focus(home).findViewById(R.id.nav_name)).getText().toString());
	}

	/** MENU → 电台分类 → another category: the tab shows its stations (VIP marked) and the choice is kept. */
	@Test
	public void categoryDialogSwitchesTheRadioTabAndKeepsTheChoice() throws Exception {
		main home = radioTab();
		assertEquals(List.of("清晨咖啡", "深夜电台", "雨天听歌"), cells(grid(home))); // nothing saved: the first
		categoryDialog();
		TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(TvHost.pumpUntil(() -> cells(grid(home)).contains("民谣小站"), 20000));
		assertEquals(List.of("民谣小站", "摇滚现场", "爵士时光"), cells(grid(home)));
		assertEquals(List.of("爵士时光"), vipCells(grid(home)));
		assertEquals(1, savedCategory());
		assertSame(home.getWindow().getDecorView(), TvHost.topWindow());
		TvHost.screenshot(home, "radio-category");
		// the VIP station, for a user who is not VIP: the pay reminder instead of the player
		DaldaRexConfig.isVIP = false;
		try {
			TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN);
			TvHost.press(KeyEvent.KEYCODE_DPAD_LEFT); // wraps to the last cell
			TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
			View remind = TvHost.topWindow();
			assertEquals(List.of("这首歌曲是VIP会员专享歌曲"), StartTest.texts(remind, R.id.dialog_remind_content_f));
			assertFalse(started().contains(RadioPlayer.class.getName()));
		} finally {
			DaldaRexConfig.isVIP = true;
		}
		// then a category of two pages: its second row shows the scroll bar again
		TvHost.press(KeyEvent.KEYCODE_BACK); // the reminder
		categoryDialog();
		TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(TvHost.pumpUntil(() -> "1/2".equals(text(home, R.id.page_info)), 20000));
		TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN);
		TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(View.VISIBLE, StartTest.tab(home).findViewById(R.id.scrollview_bg).getVisibility());
	}

	/**
	 * A station plays in the RadioPlayer: trace, songs, image, title; pause/resume, next; not VIP the
	 * favourite actions only remind; favourite radio, "my love" and dislike reach the server; My Music shows the radio.
	 */
	@Test
	public void stationPlaysWithPauseNextFavouritesAndDislike() throws Exception {
		main home = radioTab();
		TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN);
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER); // 清晨咖啡, radio 301
		RadioPlayer rp = TvHost.follow();
		assertNotNull(rp);
		showsPlayingSong(rp);
		assertEquals(301, MusicApi.getRadioTrace(user(), 0, 10).second.get(0).getmRadioTrace().id);
		assertEquals(Set.of(104, 109, 126, 129, 136, 139, 141), ids(service().getSongs()));
		assertEquals(PlayControl.EnumPlayType.RandomOrder, service().getPlayType());
		// the station's image (tree/2011.png, orange) replaces the grey default the player starts with
		int grey = rp.rotateDefaultImg().getPixel(120, 100);
		ImageView image = rp.findViewById(R.id.play_img_singer);
		assertTrue(TvHost.pumpUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(120, 100) != grey, 10000));
		TvHost.screenshot(rp, "radioplayer");

		ok(rp, R.id.img_radio_pause);
		assertTrue(service().isPaused());
		assertEquals(View.VISIBLE, rp.findViewById(R.id.img_radio_resume).getVisibility());
		// left while paused and opened again from the menu: still paused, so resume is what it offers
		TvHost.press(KeyEvent.KEYCODE_BACK);
		assertTrue(rp.isFinishing());
		MenuBackgroundTest.choose(R.string.menu_player);
		rp = TvHost.follow();
		TvHost.pump(1500);
		assertTrue(service().isPaused());
		assertEquals(View.VISIBLE, rp.findViewById(R.id.img_radio_resume).getVisibility());
		assertEquals(View.GONE, rp.findViewById(R.id.img_radio_pause).getVisibility());
		ok(rp, R.id.img_radio_resume);
		assertFalse(service().isPaused());
		assertEquals(View.VISIBLE, rp.findViewById(R.id.img_radio_pause).getVisibility());

		long plays = requests("media.music.example");
		ok(rp, R.id.img_radio_next);
		assertTrue(TvHost.pumpUntil(() -> requests("media.music.example") > plays, 20000));
		showsPlayingSong(rp);

		long favs = requests("up_collect_channel") + requests("list/addsong");
		DaldaRexConfig.isVIP = false;
		try {
			ok(rp, R.id.img_radio_favorite);
			assertEquals("收藏云同步是VIP会员专享功能", TvHost.toast());
			ShadowToast.reset();
			ok(rp, R.id.img_radio_my_love);
			assertEquals("收藏云同步是VIP会员专享功能", TvHost.toast());
			assertEquals(favs, requests("up_collect_channel") + requests("list/addsong"));
		} finally {
			DaldaRexConfig.isVIP = true;
		}

		ok(rp, R.id.img_radio_favorite);
		assertTrue(TvHost.pumpUntil(() -> "收藏成功".equals(TvHost.toast()), 10000));
		assertEquals(301, MusicApi.getFavoriteRadios(user(), 0, 100).get(0).getmRadioTrace().id);
		ShadowToast.reset();
		int loved = service().getCurSong().getId();
		ok(rp, R.id.img_radio_my_love);
		assertTrue(TvHost.pumpUntil(() -> "收藏成功".equals(TvHost.toast()), 10000));
		assertTrue(ids(MusicApi.getCustomList(user(), 1, 0, 100).getSongs()).contains(loved));

		int disliked = service().getCurSong().getId();
		long plays2 = requests("media.music.example");
		ok(rp, R.id.img_radio_del);
		assertTrue(TvHost.pumpUntil(() -> requests("media.music.example") > plays2, 20000));
		assertFalse(ids(service().getSongs()).contains(disliked));
		assertEquals(6, service().getSongs().size());
		assertEquals(1, requests("up_dislike_song?session=" + user().getSession() + "&ctx_userid="
				+ user().getUser().getUid() + "&songid=" + disliked + "&radioid=301"));

		TvHost.press(KeyEvent.KEYCODE_BACK);
		assertTrue(rp.isFinishing());
		TvHost.press(KeyEvent.KEYCODE_DPAD_UP); // grid → navigator
		TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT); // 我的音乐
		assertTrue(TvHost.pumpUntil(() -> StartTest.tab(home) instanceof Mymusic
				&& cells(grid(home)).contains("清晨咖啡"), 30000));
	}

	/** My Music → 最近收听 lists the user's radio traces; a cell opens RadioPlayer; logged out → account screen. */
	@Test
	public void recentRadioListsTracesAndOpensTheStation() throws Exception {
		main home = TvHost.launch();
		assertTrue(TvHost.pumpUntil(() -> grid(home) != null && grid(home).getChildCount() > 0, 30000));
		MusicApi.addRadioTrace(user(), 305);
		MusicApi.addRadioTrace(user(), 302);
		TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(TvHost.pumpUntil(() -> StartTest.tab(home) instanceof Mymusic
				&& cells(grid(home)).contains("最近收听"), 30000));
		TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN);
		TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		RecentRadio recent = TvHost.follow();
		GridView g = recent.findViewById(R.id.board_griview);
		assertTrue(TvHost.pumpUntil(() -> g.getChildCount() > 0, 20000));
		assertEquals(List.of("深夜电台", "摇滚现场"), cells(g).subList(0, 2)); // newest first
		TvHost.screenshot(recent, "recentradio");
		TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		RadioPlayer rp = TvHost.follow();
		showsPlayingSong(rp);
		assertEquals(Set.of(111, 112, 123, 124, 148), ids(service().getSongs())); // 摇滚现场
		TvHost.press(KeyEvent.KEYCODE_BACK);
		assertSame(recent.getWindow().getDecorView(), TvHost.topWindow());

		String session = user().getSession();
		user().setSession(""); // the session is gone
		try {
			TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals(List.of(UserinfoActivity.class.getName()), started());
			assertEquals("请先登录帐户", TvHost.toast());
		} finally {
			user().setSession(session);
		}
	}

	// ---------------------------------------------------------------- rules

	/** Category choice: the saved choice opens the tab and the dialog; choosing it again only closes the dialog. */
	@Test
	public void categoryChoiceIsReadFromThePreferenceAndSameChoiceChangesNothing() throws Exception {
		saveCategory(2); // 场景
		main home = radioTab();
		assertEquals(List.of("运动健身", "专注学习"), cells(grid(home)));
		Activity tab = StartTest.tab(home);
		TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN); // MENU from the grid: the hosted tab's menu is main's
		View dialog = categoryDialog();
		GridView list = dialog.findViewById(R.id.dialog_griview);
		assertEquals(2, list.getSelectedItemPosition()); // the dialog opens on 场景, the saved one
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertSame(home.getWindow().getDecorView(), TvHost.topWindow());
		TvHost.pump(1500);
		assertSame(tab, StartTest.tab(home));
		assertEquals(2, savedCategory());
		// up to the navigator, away to 推荐 and back: the saved category again
		TvHost.press(KeyEvent.KEYCODE_DPAD_UP);
		TvHost.press(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(TvHost.pumpUntil(() -> !(StartTest.tab(home) instanceof Radio), 10000));
		TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(TvHost.pumpUntil(() -> StartTest.tab(home) instanceof Radio && grid(home).getChildCount() > 0, 10000));
		assertEquals(List.of("运动健身", "专注学习"), cells(grid(home)));

		// the network down (nothing answers at the proxy): the dialog says it has nothing instead of loading on
		TvHost.press(KeyEvent.KEYCODE_MENU);
		String proxy = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
			View none = TvHost.topWindow();
			assertTrue(TvHost.pumpUntil(() -> none.findViewById(R.id.txt_default) != null, 10000));
			assertEquals(List.of("暂无内容"), StartTest.texts(none, R.id.txt_default));
		} finally {
			System.setProperty("http.proxyPort", proxy);
		}
		TvHost.press(KeyEvent.KEYCODE_BACK);
		assertSame(home.getWindow().getDecorView(), TvHost.topWindow());
	}

	/** Trace paging: the newest 18 of the user's traces from offset 0, the count is the server's total; none logged out. */
	@Test
	public void recentRadioTakesTheNewestPageOfTraces() {
		// the account the app's start registers and logs in
		assertTrue(TvHost.pumpUntil(() -> {
			String serino = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
					.getString("serino", "");
			return !serino.isEmpty() && user() != null && user().isLogin()
					&& user().getUser().getName().equals("CWTV" + serino);
		}, 30000));
		HycsUser u = user();
		for (int id = 308; id <= 327; id++) {
			MusicApi.addRadioTrace(u, id);
		}
		MusicApi.addRadioTrace(u, 310); // played again: newest
		AbsTree recent = AbsTree.createAbsTreeByType(RuntimeEnvironment.getApplication(), Type_TreeEnum.RecentRadio);
		assertEquals(20, (int) recent.getSubTreeCount(RuntimeEnvironment.getApplication()));
		List<AbsTree> page = recent.GetDataByPage(RuntimeEnvironment.getApplication(), 0, 18);
		assertEquals(18, page.size());
		List<Integer> newest = new ArrayList<>(List.of(310));
		for (int id = 327; id >= 311; id--) {
			newest.add(id);
		}
		List<Integer> got = new ArrayList<>();
		page.forEach(t -> got.add(t.getMTree().getResourceid()));
		assertEquals(newest, got);
		assertEquals("怀旧情歌", page.get(12).getMTree().getName()); // 316
		assertEquals("rl", page.get(0).getMTree().getNodetypesub());
		List<AbsTree> rest = recent.GetDataByPage(RuntimeEnvironment.getApplication(), 18, 18);
		assertEquals(List.of(309, 308), List.of(rest.get(0).getMTree().getResourceid(), rest.get(1).getMTree().getResourceid()));
		String session = u.getSession();
		// the trace requests are logged without the user's session
		List<ShadowLog.LogItem> logged = new ArrayList<>(ShadowLog.getLogsForTag("RadioTraceDao"));
		logged.addAll(ShadowLog.getLogsForTag("上传电台轨迹失败"));
		assertTrue(logged.size() > 2);
		logged.forEach(l -> assertFalse(l.msg, l.msg.contains(session)));
		long asked = requests("gettrace_fm");
		u.setSession("");
		try {
			assertNull(recent.GetDataByPage(RuntimeEnvironment.getApplication(), 0, 18));
			assertEquals(0, (int) recent.getSubTreeCount(RuntimeEnvironment.getApplication()));
			assertEquals(asked, requests("gettrace_fm"));
		} finally {
			u.setSession(session);
		}
	}

	/** Random order: every slot names one of the station's songs, a wrap draws a new order, a jump lands on its song. */
	@Test
	public void randomOrderStaysWithinTheStationsSongs() {
		PlayControl.HycsSongPosList order = new PlayControl.HycsSongPosList();
		order.initSongPosList(PlayControl.EnumPlayType.RandomOrder, 7);
		Set<Integer> seen = new HashSet<>();
		for (int round = 0; round < 30; round++) {
			List<Integer> slots = new ArrayList<>(order.getSongPosList());
			assertEquals(7, slots.size());
			slots.forEach(i -> assertTrue(i >= 0 && i < 7));
			seen.addAll(slots);
			for (int k = 0; k < 7; k++) {
				assertTrue(order.getCurPosValue() >= 0 && order.getCurPosValue() < 7);
				order.moveNext();
			}
		}
		assertEquals(7, seen.size()); // every song comes up
		order.setCurPosValue(order.getSongPosList().get(3));
		assertEquals(order.getSongPosList().get(3), (Integer) order.getCurPosValue());
		order.initSongPosList(PlayControl.EnumPlayType.RandomOrder, 0);
		assertEquals(-1, order.getCurPosValue());
	}
}
