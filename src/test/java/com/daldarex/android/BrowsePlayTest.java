package com.daldarex.android;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static android.view.KeyEvent.KEYCODE_MEDIA_NEXT;
import static android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
import static android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarex.android.activity.AddDefault;
import com.daldarex.android.activity.Board;
import com.daldarex.android.activity.Player;
import com.daldarex.android.activity.Recommend;
import com.daldarex.android.activity.Taoge;
import com.daldarex.android.dialog.Dialog_Playlist2;
import com.norvazo.android.basic.HycsPreferences;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.widget.LyricView;

import net.zentador.PlayControl.EnumPlayType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tab screens and the Player, run with the remote (OK is DPAD_CENTER; the navigator takes ENTER). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowsePlayTest {

	private final List<Activity> players = new ArrayList<>();

	@After
	public void endPlayers() {
		DaldaRexConfig.isVIP = true;
		// a Player left in front keeps its service callbacks; Android would end it with the process
		for (Activity p : players) {
			p.finish();
		}
		TvHost.pump(300);
	}

	// ---- the remote and the screen ----

	private static void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			TvHost.press(key);
		}
	}

	private static main home() {
		main home = TvHost.launch();
		assertTrue(TvHost.pumpUntil(() -> cells(home).size() == 7, 30000));
		return home;
	}

	private static List<String> cells(main home) {
		return StartTest.grid(home) == null ? List.of() : StartTest.texts(StartTest.grid(home), R.id.row_textview);
	}

	/** The focused tab's name, as shown (without the spacing). */
	private static String tabName(main home) {
		View f = home.getWindow().getDecorView().findFocus();
		return f != null && f.getId() == R.id.nav_bag ? ((TextView) f.findViewById(R.id.nav_name)).getText().toString()
				.replace(" ", "") : null;
	}

	/** RIGHT along the navigator until the screen of that class is shown (the navigator waits 900 ms). */
	private static void tab(main home, int rights, Class<?> screen) {
		press(KEYCODE_DPAD_RIGHT, rights);
		assertTrue(TvHost.pumpUntil(() -> screen.isInstance(StartTest.tab(home)) && !cells(home).isEmpty(), 20000));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String focusedText(View root) {
		View f = root.findFocus();
		return f instanceof TextView ? ((TextView) f).getText().toString() : null;
	}

	private static IMusicService service() {
		return DaldaRexApplication.getService();
	}

	private static List<String> queue() {
		List<String> out = new ArrayList<>();
		for (Song s : service().getSongs()) {
			out.add(s.getName());
		}
		return out;
	}

	/** The user's list 1 (favourites) as the server holds it. */
	private static List<Integer> favourites() {
		List<Integer> out = new ArrayList<>();
		for (Song s : MusicApi.getCustomList(HycsUser.getCurHycsUser(RuntimeEnvironment.getApplication()), 1, 0, 100)
				.getSongs()) {
			out.add(s.getId());
		}
		return out;
	}

	/**
	 * The user's favourites back to what a new user starts with (101, 115, 121), through the app's client:
	 * the stand-in keeps users for the whole class and a start may log in the user of an earlier test.
	 */
	private static HycsUser newFavourites() {
		HycsUser u = HycsUser.getCurHycsUser(RuntimeEnvironment.getApplication());
		assertTrue(TvHost.pumpUntil(u::isLogin, 20000));
		List<Integer> now = favourites();
		if (!now.isEmpty()) {
			MusicApi.delSong(u, 1, now.stream().mapToInt(Integer::intValue).toArray());
		}
		MusicApi.addSong(u, 1, 0, 101, 115, 121);
		assertEquals(Arrays.asList(101, 115, 121), favourites());
		return u;
	}

	/** The songs of the user's play trace on the server. */
	private static List<Integer> traced(HycsUser user) {
		List<Integer> out = new ArrayList<>();
		List<Song> songs = MusicApi.getSongTrace(user, 0, 10).getSongs();
		for (Song s : songs == null ? List.<Song>of() : songs) {
			out.add(s.getId());
		}
		return out;
	}

	/**
	 * Host helper: lets the media clock run on by this long (MediaPlayer's progress and completion are
	 * scheduled on the main looper), then real time for the Player's 1.5 s loop to see it.
	 */
	private static void playFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		TvHost.pump(3500);
	}

	/** OK on the grid cell at this index of the shown tab: the Player it starts, once it plays. */
	private Player play(main home, int rights) {
		TvHost.press(KEYCODE_DPAD_DOWN);
		press(KEYCODE_DPAD_RIGHT, rights);
		TvHost.press(KEYCODE_DPAD_CENTER);
		Player p = TvHost.follow();
		players.add(p);
		assertTrue(TvHost.pumpUntil(() -> p.findViewById(R.id.progressBar).getVisibility() == View.GONE
				&& service().getCurSecond() > 0, 30000));
		return p;
	}

	private static String song(Player p) {
		return text(p, R.id.play_txt_song);
	}

	private static boolean shows(Player p, String title) {
		return TvHost.pumpUntil(() -> title.equals(song(p)) && title.equals(service().getCurSong().getName()), 20000);
	}

	/** Focus along the Player's button row (LEFT/RIGHT) onto this button. */
	private static void focus(Player p, int id) {
		for (int i = 0; i < 8 && !p.findViewById(id).isFocused(); i++) {
			int[] a = new int[2], b = new int[2];
			p.getWindow().getDecorView().findFocus().getLocationOnScreen(a);
			p.findViewById(id).getLocationOnScreen(b);
			TvHost.press(b[0] > a[0] ? KEYCODE_DPAD_RIGHT : KEYCODE_DPAD_LEFT);
		}
		assertTrue(p.findViewById(id).isFocused());
	}

	// ---- jobs ----

	@Test
	public void navigatorOpensEachTabScreenAndDownOrOkEntersTheGrid() {
		main home = home();
		ImageView highlight = home.findViewById(R.id.img_buttonbackground);
		assertEquals("推荐", tabName(home));
		assertEquals(-176, highlight.getScrollX());
		tab(home, 3, Taoge.class);
		assertEquals("淘歌", tabName(home));
		assertEquals(Arrays.asList("风格", "心情", "华语经典", "雨天"), cells(home));
		assertEquals(-(150 * 3 + 176), highlight.getScrollX());
		assertEquals(View.VISIBLE, highlight.getVisibility());
		tab(home, 1, Board.class);
		assertEquals("排行榜", tabName(home));
		assertEquals(-(150 * 4 + 176), highlight.getScrollX());
		tab(home, 1, AddDefault.class);
		assertEquals(Arrays.asList("本地音乐", "播放记录", "K歌金曲", "快乐时光"), cells(home));
		// past the last tab: back to the first
		tab(home, 1, Recommend.class);
		assertEquals("推荐", tabName(home));
		assertEquals(-176, highlight.getScrollX());

		// DOWN enters the grid on its first cell; UP on the first row gives the tab its focus back; so does OK
		TvHost.press(KEYCODE_DPAD_DOWN);
		assertTrue(TvHost.pumpUntil(() -> StartTest.grid(home).isFocused(), 5000));
		assertEquals(0, StartTest.grid(home).getSelectedItemPosition());
		TvHost.press(KEYCODE_DPAD_UP);
		assertTrue(TvHost.pumpUntil(() -> "推荐".equals(tabName(home)), 5000));
		TvHost.press(KEYCODE_ENTER);
		assertTrue(TvHost.pumpUntil(() -> StartTest.grid(home).isFocused(), 5000));
	}

	@Test
	public void gridPagesDrillsInBacksOutAndTheVipLeafAsksToPay() throws Exception {
		main home = home();
		// the cells have their names and their icons from the server
		View first = StartTest.grid(home).getChildAt(0);
		assertTrue(TvHost.pumpUntil(() -> ((BitmapDrawable) ((ImageView) first.findViewById(R.id.row_imageview))
				.getDrawable()).getBitmap().getWidth() == 125, 20000));

		// the VIP leaf (发烧天碟): the pay reminder when not VIP, the Player when VIP
		TvHost.press(KEYCODE_DPAD_DOWN);
		press(KEYCODE_DPAD_RIGHT, 4);
		DaldaRexConfig.isVIP = false;
		TvHost.press(KEYCODE_DPAD_CENTER);
		View remind = TvHost.topWindow();
		assertEquals("这首歌曲是VIP会员专享歌曲", ((TextView) remind.findViewById(R.id.dialog_remind_content_f)).getText());
		assertNull(TvHost.follow());
		TvHost.press(KEYCODE_DPAD_CENTER);
		assertTrue(TvHost.topWindow() == home.getWindow().getDecorView());
		DaldaRexConfig.isVIP = true;
		TvHost.press(KEYCODE_DPAD_CENTER);
		Player vip = TvHost.follow();
		players.add(vip);
		assertEquals(105, ((com.norvazo.android.business.tree.AbsTree) vip.getIntent().getSerializableExtra("tree"))
				.getMTree().getId());
		TvHost.press(KEYCODE_BACK);
		assertTrue(TvHost.pumpUntil(vip::isDestroyed, 5000));
		TvHost.press(KEYCODE_DPAD_UP);

		// Board: 22 toplists, 18 a page; DOWN past the last row pages on, UP on the first row pages back
		tab(home, 4, Board.class);
		assertEquals("1/2", text(home, R.id.page_info));
		press(KEYCODE_DPAD_DOWN, 4);
		assertTrue(TvHost.pumpUntil(() -> cells(home).equals(Arrays.asList("原创榜", "飙升榜", "发烧天碟", "编辑精选")), 5000));
		assertEquals("2/2", text(home, R.id.page_info));
		TvHost.press(KEYCODE_DPAD_UP);
		assertEquals("热歌榜", cells(home).get(0));
		assertEquals("1/2", text(home, R.id.page_info));

		// Taoge: a tree cell opens its level, BACK returns to the cell, BACK at the root goes to the tab
		press(KEYCODE_DPAD_UP, 1);
		press(KEYCODE_DPAD_LEFT, 1);
		assertTrue(TvHost.pumpUntil(() -> StartTest.tab(home) instanceof Taoge && !cells(home).isEmpty(), 20000));
		TvHost.press(KEYCODE_DPAD_DOWN);
		TvHost.press(KEYCODE_DPAD_RIGHT);
		TvHost.press(KEYCODE_DPAD_CENTER);
		assertTrue(TvHost.pumpUntil(() -> cells(home).equals(Arrays.asList("伤感", "快乐", "安静")), 10000));
		TvHost.pump(1500);
		assertTrue(StartTest.grid(home).isFocused());
		TvHost.screenshot(home, "browse-taoge-level2");
		TvHost.press(KEYCODE_BACK);
		assertTrue(TvHost.pumpUntil(() -> cells(home).equals(Arrays.asList("风格", "心情", "华语经典", "雨天")), 10000));
		TvHost.pump(1500);
		assertEquals(1, StartTest.grid(home).getSelectedItemPosition());
		assertTrue(StartTest.grid(home).isFocused());
		TvHost.press(KEYCODE_BACK);
		TvHost.pump(1500);
		assertEquals("淘歌", tabName(home));
		assertTrue(StartTest.tab(home) instanceof Taoge);
	}

	@Test
	public void playerPlaysTheLeafAndTheRemoteControlsIt() throws Exception {
		main home = home();
		// past the Application's first refresh cycle, which would otherwise fetch the whole list itself
		TvHost.afterFirstRefreshCycles();
		int from = TvHost.server().requests().size();
		Player p = play(home, 0);
		// the first 10 of 每日热歌's 30 songs, then the rest once it plays
		assertTrue(TvHost.pumpUntil(() -> TvHost.requests(from, "/music/playlist?ids=1001&").stream()
				.anyMatch(l -> l.endsWith("&startpos=10&count=90")), 20000));
		assertTrue(TvHost.requests(from, "/music/playlist?ids=1001&").get(0).endsWith("&startpos=0&count=10"));
		assertTrue(TvHost.pumpUntil(() -> service().getSongs().size() == 30, 20000));
		assertEquals("雨后初晴", song(p));
		assertEquals("林晓雨", text(p, R.id.play_txt_singer));
		assertEquals("雨后初晴", text(p, R.id.play_txt_album));
		assertEquals("下一首：听雨", text(p, R.id.play_text_nextInfo));
		assertEquals("3:35", text(p, R.id.txt_endtime));
		// the cover is the album picture (the placeholder is another colour)
		assertTrue(TvHost.pumpUntil(() -> !TvHost.requests(from, "/img/album/201.jpg").isEmpty(), 10000));
		TvHost.pump(1000);
		Bitmap cover = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.play_img_singer)).getDrawable()).getBitmap();
		Bitmap none = ReflectionHelpers.callInstanceMethod(p, "rotateDefaultImg");
		assertTrue(cover.getPixel(110, 100) != none.getPixel(110, 100));
		// the lyric line and the progress follow the time: line 1 is at 0:48, line 2 at 1:28
		LyricView lyric = p.findViewById(R.id.play_lrc);
		assertEquals(0, lyric.curPosition);
		playFor(50);
		assertEquals(1, lyric.curPosition);
		String[] shown = text(p, R.id.txt_starttime).split(":");
		int at = Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]);
		assertTrue(at + "s", at >= 50 && Math.abs(at - service().getCurSecond()) <= 2);
		playFor(40);
		assertEquals(2, lyric.curPosition);
		TvHost.screenshot(p, "player");

		// pause and resume on the one button
		focus(p, R.id.img_radio_pause);
		TvHost.press(KEYCODE_DPAD_CENTER);
		assertTrue(TvHost.pumpUntil(() -> service().isPaused(), 10000));
		assertEquals(View.VISIBLE, p.findViewById(R.id.img_radio_resume).getVisibility());
		focus(p, R.id.img_radio_resume);
		TvHost.press(KEYCODE_DPAD_CENTER);
		assertTrue(TvHost.pumpUntil(() -> !service().isPaused(), 10000));
		assertEquals(View.VISIBLE, p.findViewById(R.id.img_radio_pause).getVisibility());
		// next and previous
		focus(p, R.id.img_radio_next);
		TvHost.press(KEYCODE_DPAD_CENTER);
		assertTrue(shows(p, "听雨"));
		assertEquals("下一首：雨中漫步", text(p, R.id.play_text_nextInfo));
		focus(p, R.id.img_radio_pre);
		TvHost.press(KEYCODE_DPAD_CENTER);
		assertTrue(shows(p, "雨后初晴"));
		// the media keys
		TvHost.press(KEYCODE_MEDIA_NEXT);
		assertTrue(shows(p, "听雨"));
		TvHost.press(KEYCODE_MEDIA_PREVIOUS);
		assertTrue(shows(p, "雨后初晴"));
		TvHost.press(KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(TvHost.pumpUntil(() -> service().isPaused(), 10000));
		TvHost.press(KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(TvHost.pumpUntil(() -> !service().isPaused(), 10000));

		// the play-mode button goes round the modes and keeps the choice in "playtype"
		focus(p, R.id.img_play_type);
		String[][] modes = { { "随机播放", "1" }, { "单曲播放", "2" }, { "循环播放", "3" }, { "顺序播放", "0" },
				{ "随机播放", "1" }, { "单曲播放", "2" }, { "循环播放", "3" } };
		for (String[] m : modes) {
			TvHost.press(KEYCODE_DPAD_CENTER);
			assertEquals(m[0], text(p, R.id.txt_play_type));
			assertEquals(m[1], HycsPreferences.getString_DefaultPreference(p, "playtype"));
		}
		assertEquals(EnumPlayType.ORDERLOOP, service().getPlayType());
		// BACK leaves the Player (its spectrum's redraw loop ends with it); the next one starts in the kept mode
		TvHost.press(KEYCODE_BACK);
		assertTrue(TvHost.pumpUntil(p::isDestroyed, 5000));
		View spec = p.findViewById(R.id.play_info_spec);
		assertTrue(TvHost.pumpUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("SpecView$LoopThread")
						&& ReflectionHelpers.getField(t, "this$0") == spec), 2000));
		TvHost.press(KEYCODE_DPAD_CENTER);
		Player again = TvHost.follow();
		players.add(again);
		assertTrue(TvHost.pumpUntil(() -> "循环播放".equals(text(again, R.id.txt_play_type)), 20000));
		assertEquals(EnumPlayType.ORDERLOOP, service().getPlayType());

		// on to the song's end: its last line (3:31) comes up, and no tick fails looking it up
		assertTrue(TvHost.pumpUntil(() -> again.findViewById(R.id.progressBar).getVisibility() == View.GONE
				&& service().getCurSecond() > 0, 30000));
		assertEquals("雨后初晴", song(again));
		LyricView last = again.findViewById(R.id.play_lrc);
		while (last.curPosition < 4) {
			playFor(40);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Math.max(0, 211 - service().getCurSecond())));
		int logged = ShadowLog.getLogsForTag("Player").size();
		assertTrue(TvHost.pumpUntil(() -> last.curPosition == 5, 10000));
		assertTrue(TvHost.pumpUntil(() -> !"雨后初晴".equals(song(again)), 20000));
		assertFalse(ShadowLog.getLogsForTag("Player").subList(logged, ShadowLog.getLogsForTag("Player").size())
				.stream().anyMatch(l -> l.msg.equals("update fail")));
	}

	@Test
	public void playQueuePagesPlaysFavouritesAndDropsMarkedFavourites() throws Exception {
		main home = home();
		newFavourites();
		Player p = play(home, 0);
		assertTrue(TvHost.pumpUntil(() -> service().getSongs().size() == 30, 20000));
		focus(p, R.id.img_radio_list);
		TvHost.press(KEYCODE_DPAD_CENTER);
		View dialog = TvHost.topWindow();
		assertTrue(TvHost.pumpUntil(() -> "1. 雨后初晴".equals(focusedText(dialog)), 10000));
		assertEquals("共有30首歌", ((TextView) dialog.findViewById(R.id.playlist_num)).getText().toString());
		List<String> rows = StartTest.texts(dialog, R.id.row_playlist_textview);
		assertEquals(Arrays.asList("1. 雨后初晴", "2. 听雨"), rows.subList(0, 2));
		assertEquals(10, rows.size());
		// DOWN past row 10: the next page of 10
		press(KEYCODE_DPAD_DOWN, 10);
		assertTrue(TvHost.pumpUntil(() -> "11. 燃烧吧少年".equals(focusedText(dialog)), 10000));
		assertEquals("20. 深夜来信", StartTest.texts(dialog, R.id.row_playlist_textview).get(9));
		// OK on a row plays it
		press(KEYCODE_DPAD_DOWN, 3);
		assertEquals("14. 相爱那年", focusedText(dialog));
		TvHost.press(KEYCODE_DPAD_CENTER);
		assertTrue(shows(p, "相爱那年"));
		// the heart: into the favourites on the server
		TvHost.press(KEYCODE_DPAD_RIGHT);
		assertEquals(R.id.row_playlist_fav, dialog.findFocus().getId());
		TvHost.press(KEYCODE_DPAD_CENTER);
		assertTrue(TvHost.pumpUntil(() -> "收藏成功".equals(TvHost.toast()), 10000));
		assertEquals(Arrays.asList(114, 101, 115, 121), favourites());
		TvHost.press(KEYCODE_BACK);
		// given another start page than the playing song's, the dialog shows that song's page, numbered so;
		// the same dialog object builds it again
		Dialog_Playlist2 other = new Dialog_Playlist2(p, 0, null);
		for (int i = 0; i < 2; i++) {
			other.BulidDialog().show();
			View again = TvHost.topWindow();
			assertTrue(TvHost.pumpUntil(() -> StartTest.texts(again, R.id.row_playlist_textview).contains("14. 相爱那年"),
					10000));
			assertEquals("11. 燃烧吧少年", StartTest.texts(again, R.id.row_playlist_textview).get(0));
			TvHost.press(KEYCODE_BACK);
		}
		TvHost.press(KEYCODE_BACK);
		assertTrue(TvHost.pumpUntil(p::isDestroyed, 5000));

		// while the favourites play (我的音乐 → 我的收藏), the rows can be marked for deletion
		TvHost.press(KEYCODE_DPAD_UP);
		press(KEYCODE_DPAD_RIGHT, 2);
		assertTrue(TvHost.pumpUntil(() -> cells(home).contains("我的收藏"), 20000));
		Player fav = play(home, 0);
		assertEquals(Arrays.asList("相爱那年", "雨后初晴", "风吹过的地方", "晚安电台"), queue());
		focus(fav, R.id.img_radio_list);
		TvHost.press(KEYCODE_DPAD_CENTER);
		View list = TvHost.topWindow();
		assertTrue(TvHost.pumpUntil(() -> "1. 相爱那年".equals(focusedText(list)), 10000));
		// not the song that plays
		TvHost.press(KEYCODE_DPAD_RIGHT);
		assertEquals(R.id.row_playlist_del, list.findFocus().getId());
		TvHost.press(KEYCODE_DPAD_CENTER);
		assertEquals("当前播放歌曲不能删除", TvHost.toast());
		TvHost.press(KEYCODE_DPAD_DOWN);
		TvHost.press(KEYCODE_DPAD_CENTER);
		assertEquals("删除成功", TvHost.toast());
		press(KEYCODE_DPAD_DOWN, 2);
		TvHost.press(KEYCODE_DPAD_CENTER);
		// closing the dialog takes them out of the queue and out of the server's list
		TvHost.press(KEYCODE_BACK);
		assertTrue(TvHost.pumpUntil(() -> queue().size() == 2, 10000));
		assertEquals(Arrays.asList("相爱那年", "风吹过的地方"), queue());
		assertEquals(Arrays.asList(114, 115), favourites());
		assertTrue(TvHost.pumpUntil(() -> "下一首：风吹过的地方".equals(text(fav, R.id.play_text_nextInfo)), 5000));
	}

	@Test
	public void favouriteFromThePlayerAndTheReminderWhenNotVip() throws Exception {
		main home = home();
		newFavourites();
		Player p = play(home, 0);
		TvHost.press(KEYCODE_MEDIA_NEXT);
		assertTrue(shows(p, "听雨"));
		focus(p, R.id.img_radio_favorite);
		DaldaRexConfig.isVIP = false;
		int from = TvHost.server().requests().size();
		TvHost.press(KEYCODE_DPAD_CENTER);
		assertEquals("收藏云同步是VIP会员专享功能", TvHost.toast());
		TvHost.pump(1000);
		assertTrue(TvHost.requests(from, "/list/addsong").isEmpty());
		assertTrue(p.findViewById(R.id.img_radio_favorite).isClickable());
		DaldaRexConfig.isVIP = true;
		TvHost.press(KEYCODE_DPAD_CENTER);
		assertTrue(TvHost.pumpUntil(() -> "收藏成功".equals(TvHost.toast()), 10000));
		assertEquals(Arrays.asList(102, 101, 115, 121), favourites());
		assertFalse(p.findViewById(R.id.img_radio_favorite).isClickable());
	}

	@Test
	public void finishedSongSendsThePlayTraceAndTheRefreshReplacesTheQueue() throws Exception {
		main home = home();
		HycsUser user = newFavourites();
		tab(home, 2, com.daldarex.android.activity.Mymusic.class);
		Player p = play(home, 0);
		assertEquals(Arrays.asList("雨后初晴", "风吹过的地方", "晚安电台"), queue());
		int from = TvHost.server().requests().size();
		// 雨后初晴 is 3:35: let it run out
		playFor(220);
		assertTrue(shows(p, "风吹过的地方"));
		assertTrue(TvHost.pumpUntil(() -> !TvHost.requests(from, "/playtrace/puttrace1?").isEmpty(), 10000));
		assertTrue(TvHost.requests(from, "/playtrace/puttrace1?").get(0).contains("&songid=101&"));
		assertEquals(101, (int) traced(user).get(0));

		// a song favourited elsewhere meanwhile; the 20-minute tick fetches the same leaf again
		MusicApi.addSong(user, 1, 0, 150);
		// host helper: one tick of the Application's 20-minute loop (its sleeps really sleep here)
		ReflectionHelpers.callInstanceMethod(p.getApplication(), "updateList");
		assertTrue(TvHost.pumpUntil(() -> service().getSongs().size() == 4, 20000));
		assertEquals(Arrays.asList("心跳", "雨后初晴", "风吹过的地方", "晚安电台"), queue());
	}

	@Test
	public void voiceSearchIntentPlaysTheGivenSongs() {
		Intent voice = new Intent(Intent.ACTION_MAIN).putExtra("songid", "105,110").putExtra("playPos", 1);
		TvHost.start(main.class, voice);
		Player p = TvHost.follow();
		players.add(p);
		assertTrue(shows(p, "爱的回声"));
		assertEquals(Arrays.asList("爱在雨季", "爱的回声"), queue());
		assertEquals("苏念", text(p, R.id.play_txt_singer));
	}
}
