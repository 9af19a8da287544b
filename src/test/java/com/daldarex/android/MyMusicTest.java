package com.daldarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.daldarex.android.activity.AddDefault;
import com.daldarex.android.activity.Mymusic;
import com.daldarex.android.activity.Player;
import com.daldarex.android.activity.RadioPlayer;
import com.daldarex.android.activity.RecentRadio;
import com.daldarex.android.activity.UserinfoActivity;
import com.norvazo.android.HycsConst;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.musicapi.RadioInfo;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Tree_Usb;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The My Music tab (favourites, custom lists, favourite radios, delete radio, recent radio) and local music. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMusicTest {

	/**
	 * The next test is another start of the app, but the JVM (and so the app's statics) lives on: what the app keeps
	 * in statics across screens is emptied, the player stopped, and the process forgets who is logged in.
	 */
	@After
	public void newProcess() throws Exception {
		DaldaRexConfig.isVIP = true;
		Mymusic.data_list.clear();
		Mymusic.isNeedReflesh = false;
		Tree_Usb.usbTrees = new ArrayList<>();
		main.stack.clear();
		RadioPlayer.isFavRadio = false;
		IMusicService s = ReflectionHelpers.getStaticField(DaldaRexApplication.class, "hycsService");
		if (s != null) {
			s.stop();
		}
		MusicPlayMonitor.getInstance().setPlayFlag(-1);
		ReflectionHelpers.setStaticField(HycsUser.class, "loginUser", null);
		Cwtv_StatisticUtil.context = null;
	}

	// ---- the TV and the stand-in

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static HycsUser user() {
		return HycsUser.getCurHycsUser(app());
	}

	/** The start has logged the TV's default account in (a second login of the start gets a second to come back). */
	private static HycsUser loggedIn() {
		assertTrue(TvHost.pumpUntil(() -> {
			String serino = PreferenceManager.getDefaultSharedPreferences(app()).getString("serino", null);
			return serino != null && user() != null && user().isLogin()
					&& user().getUser().getName().equals("CWTV" + serino);
		}, 30000));
		TvHost.pump(1000);
		return user();
	}

	private static List<String> cells(main home) {
		return StartTest.texts(StartTest.grid(home), R.id.row_textview);
	}

	/** From the first tab's grid: RIGHT on the navigator to tab n (0-based), its grid loaded; DOWN into it. */
	private static void tab(main home, int n, Class<?> screen, String firstCell) {
		for (int i = 0; i < n; i++) {
			TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		assertTrue(TvHost.pumpUntil(() -> screen.isInstance(StartTest.tab(home)) && StartTest.grid(home) != null
				&& cells(home).contains(firstCell), 30000));
		TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(StartTest.grid(home).isFocused());
	}

	/** RIGHT along the grid to the cell at index, then OK. */
	private static void ok(main home, int index) {
		GridView g = StartTest.grid(home);
		for (int i = 0; i < 20 && g.getSelectedItemPosition() != index; i++) {
			TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		assertEquals(index, g.getSelectedItemPosition());
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static List<Integer> ids(List<Song> songs) {
		List<Integer> out = new ArrayList<>();
		songs.forEach(s -> out.add(s.getId()));
		return out;
	}

	private static List<String> names(List<Song> songs) {
		List<String> out = new ArrayList<>();
		songs.forEach(s -> out.add(s.getName()));
		return out;
	}

	/** OK opened Player: it shows and plays these songs, the first one first. */
	private static Player plays(List<Song> expected) throws Exception {
		Player p = TvHost.follow();
		assertTrue(TvHost.pumpUntil(() -> expected.get(0).getName().equals(text(p.getWindow().getDecorView(), R.id.play_txt_song)), 30000));
		IMusicService s = DaldaRexApplication.getService();
		assertEquals(names(expected), names(s.getSongs()));
		assertEquals(expected.get(0).getMediaUrl(), s.getCurSong().getMediaUrl());
		return p;
	}

	/** A real MP3 of that many seconds: silent MPEG-1 Layer III frames, 128 kbps, 48 kHz mono, 24 ms each. */
	private static void mp3(File f, int seconds) throws Exception {
		f.getParentFile().mkdirs();
		byte[] frame = new byte[384];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x94;
		frame[3] = (byte) 0xC4;
		try (FileOutputStream o = new FileOutputStream(f)) {
			for (int i = 0; i < seconds * 1000 / 24; i++) {
				o.write(frame);
			}
		}
	}

	/** A fresh folder under target/ (what an earlier run left there goes). */
	private static File fresh(String name) throws Exception {
		File dir = new File("target", name).getAbsoluteFile();
		if (dir.exists()) {
			try (var all = Files.walk(dir.toPath())) {
				all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		return dir;
	}

	private static void file(File f) throws Exception {
		f.getParentFile().mkdirs();
		f.createNewFile();
	}

	/**
	 * Host helper: the TV's USB stick, which Android mounts under /mnt, the folder the 本地音乐 node
	 * (Tree_Usb) scans by a hard-coded path. This machine's /mnt is not the tests' to write, so the stick is a folder
	 * under target/ and the node's own scan (its setFilePath) is run there before the user opens the node; the app
	 * then pages from what that scan cached. Under a private mount namespace with an empty tmpfs on /mnt and
	 * TVHOST_MNT set, the stick goes to /mnt itself and the app scans /mnt as on the TV.
	 */
	private static File usbStick(String... music) throws Exception {
		File mnt = new File("/mnt");
		boolean real = System.getenv("TVHOST_MNT") != null && mnt.list() != null && mnt.list().length == 0;
		File root = real ? mnt : fresh("mnt");
		for (String m : music) {
			mp3(new File(root, m), 30);
		}
		if (!real) {
			Tree_Usb usb = (Tree_Usb) AbsTree.createAbsTreeByType(app(), Type_TreeEnum.Usb);
			usb.setFilePath(root.getPath());
			usb.getSubTreeCount(app());
		}
		return root;
	}

	// ---- jobs

	@Test
	public void notLoggedInCellsAskForLoginAndNonVipCellsShowThePayReminder() throws Exception {
		main home = TvHost.launch();
		loggedIn();
		// the user logs out; a login of the start that comes back late would undo it, so until none comes for 2 s
		for (int i = 0; i < 5 && (user().isLogin() || TvHost.pumpUntil(() -> user().isLogin(), 2000)); i++) {
			user().logOut();
		}
		assertFalse(user().isLogin());
		tab(home, 2, Mymusic.class, "我的收藏");
		assertEquals(List.of("我的收藏", "最近收听"), cells(home)); // nobody's lists or radios
		TvHost.screenshot(home, "mymusic-loggedout");

		DaldaRexConfig.isVIP = false;
		try {
			for (int i = 0; i < 2; i++) {
				ok(home, i);
				View remind = TvHost.topWindow();
				assertEquals("这首歌曲是VIP会员专享歌曲", text(remind, R.id.dialog_remind_content_f));
				assertNull(shadowOf(app()).getNextStartedActivity());
				TvHost.press(KeyEvent.KEYCODE_BACK);
				assertEquals(home.getWindow().getDecorView(), TvHost.topWindow());
			}
		} finally {
			DaldaRexConfig.isVIP = true;
		}

		ok(home, 0);
		UserinfoActivity account = TvHost.follow();
		assertEquals("请先登录帐户", TvHost.toast());
		TvHost.pump(500);
		TvHost.screenshot(account, "mymusic-needlogin");
	}

	@Test
	public void loggedInCellsPlayFavouritesAndListsAndOpenRadios() throws Exception {
		main home = TvHost.launch();
		HycsUser u = loggedIn();
		MusicApi.FavoriteRadio(u, 305); // a station the user keeps (RadioPlayer's 收藏电台)
		tab(home, 2, Mymusic.class, "我的收藏");
		assertTrue(TvHost.pumpUntil(() -> cells(home).size() == 5, 20000));
		assertEquals(List.of("我的收藏", "最近收听", "开车必听", "安静午后", "摇滚现场"), cells(home));
		TvHost.screenshot(home, "mymusic");

		ok(home, 0);
		plays(MusicApi.getCustomList(u, 1, 0, 100).getSongs());
		assertEquals(List.of(101, 115, 121), ids(DaldaRexApplication.getService().getSongs()));
		TvHost.press(KeyEvent.KEYCODE_BACK);

		ok(home, 1); // no station heard yet: the recent-radio screen says so
		RecentRadio recent = TvHost.follow();
		View none = recent.findViewById(R.id.nodatalayout);
		assertTrue(TvHost.pumpUntil(() -> none.getVisibility() == View.VISIBLE, 20000));
		assertEquals("还没有收听过电台", text(none, R.id.txt_default));
		TvHost.screenshot(recent, "mymusic-norecent");
		TvHost.press(KeyEvent.KEYCODE_BACK);

		for (int list = 2; list <= 3; list++) {
			ok(home, list);
			Player p = plays(MusicApi.getCustomList(u, list, 0, 100).getSongs());
			TvHost.screenshot(p, "mymusic-list" + list);
			TvHost.press(KeyEvent.KEYCODE_BACK);
		}

		ok(home, 4);
		RadioPlayer rp = TvHost.follow();
		assertTrue(TvHost.pumpUntil(() -> DaldaRexApplication.getService().getCurSong() != null
				&& rp.findViewById(R.id.play_txt_song) != null && !text(rp.getWindow().getDecorView(), R.id.play_txt_song).isEmpty(), 30000));
		assertEquals(Set.of(111, 112, 123, 124, 148), new TreeSet<>(ids(DaldaRexApplication.getService().getSongs())));
		assertEquals(1, MusicPlayMonitor.getInstance().getPlayFlag());
	}

	@Test
	public void menuDeletesTheSelectedFavouriteRadio() throws Exception {
		main home = TvHost.launch();
		HycsUser u = loggedIn();
		MusicApi.FavoriteRadio(u, 301);
		MusicApi.FavoriteRadio(u, 305);
		tab(home, 2, Mymusic.class, "我的收藏");
		assertTrue(TvHost.pumpUntil(() -> cells(home).size() == 6, 20000));
		assertEquals(List.of("摇滚现场", "清晨咖啡"), cells(home).subList(4, 6));

		// on a list cell the popup has no 删除电台
		TvHost.press(KeyEvent.KEYCODE_MENU);
		assertEquals(List.of("搜索", "帐户管理", "帮助", "关于"), StartTest.texts(TvHost.topWindow(), R.id.menu_item_text));
		TvHost.press(KeyEvent.KEYCODE_BACK);

		for (int i = 0; i < 4; i++) {
			TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		TvHost.press(KeyEvent.KEYCODE_MENU);
		View menu = TvHost.topWindow();
		assertEquals("删除电台", StartTest.texts(menu, R.id.menu_item_text).get(0));
		assertTrue(menu.findViewById(R.string.menu_rmradio).isFocused());
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		View dialog = TvHost.topWindow();
		assertEquals("是否删除该电台?", text(dialog, R.id.txt_del_info));
		assertTrue(dialog.findViewById(R.id.btn_confirm).isFocused());
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);

		assertEquals("删除成功", TvHost.toast());
		assertTrue(TvHost.pumpUntil(() -> cells(home).size() == 5, 10000));
		assertEquals(List.of("我的收藏", "最近收听", "开车必听", "安静午后", "清晨咖啡"), cells(home));
		List<RadioInfo> left = MusicApi.getFavoriteRadios(u, 0, 100);
		assertEquals(1, left.size());
		assertEquals(301, left.get(0).getmRadioTrace().id);
		TvHost.screenshot(home, "mymusic-radiodeleted");
	}

	/**
	 * 删除电台 recounts the pages and keeps the page shown while it has cells: 37 cells (18 a page) less one on
	 * the first page are 2 pages; less one on the second page, the second page stays.
	 */
	@Test
	public void deletingARadioRecountsThePagesAndKeepsThePage() throws Exception {
		main home = TvHost.launch();
		HycsUser u = loggedIn();
		for (int i = 1; i <= 6; i++) {
			MusicApi.createCustomList(u, null, "歌单" + i, "", "");
		}
		for (int id = 301; id <= 327; id++) {
			MusicApi.FavoriteRadio(u, id);
		}
		View root = home.getWindow().getDecorView();
		tab(home, 2, Mymusic.class, "我的收藏");
		assertTrue(TvHost.pumpUntil(() -> "1/3".equals(text(root, R.id.page_info)), 20000));
		// 2 cells, 8 lists, then the radios, the newest first
		GridView g = StartTest.grid(home);
		for (int i = 0; i < 12 && g.getSelectedItemPosition() != 10; i++) {
			TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		assertEquals("往日情怀", cells(home).get(10)); // 327
		deleteSelectedRadio();
		assertTrue(TvHost.pumpUntil(() -> !cells(home).contains("往日情怀"), 10000));
		assertEquals("1/2", text(root, R.id.page_info));

		// back to 37 cells (the screen refreshes when it comes back to the front), then the second page
		MusicApi.FavoriteRadio(u, 327);
		Mymusic.isNeedReflesh = true;
		ok(home, 0);
		TvHost.follow();
		TvHost.press(KeyEvent.KEYCODE_BACK);
		assertTrue(TvHost.pumpUntil(() -> "1/3".equals(text(root, R.id.page_info)), 20000));
		for (int i = 0; i < 6 && !"2/3".equals(text(root, R.id.page_info)); i++) {
			TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		List<String> page2 = cells(home);
		assertEquals(18, page2.size());
		deleteSelectedRadio(); // its first cell
		List<String> left = new ArrayList<>(page2.subList(1, 18));
		left.add("清晨咖啡"); // 301, the third page's only cell
		assertTrue(TvHost.pumpUntil(() -> left.equals(cells(home)), 10000));
		assertEquals("2/2", text(root, R.id.page_info));
	}

	/** MENU → 删除电台 → 确定, on the selected cell. */
	private static void deleteSelectedRadio() {
		TvHost.press(KeyEvent.KEYCODE_MENU);
		assertEquals("删除电台", StartTest.texts(TvHost.topWindow(), R.id.menu_item_text).get(0));
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("是否删除该电台?", text(TvHost.topWindow(), R.id.txt_del_info));
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("删除成功", TvHost.toast());
	}

	@Test
	public void localMusicListsMusicFoldersAndPlaysOneFromDisk() throws Exception {
		File stick = usbStick("usb/sda1/音乐/海边.mp3", "usb/sda1/音乐/夜曲.MP3", "usb/sda1/音乐/现场/live.mp3");
		file(new File(stick, "usb/sda1/照片/合影.jpg"));
		main home = TvHost.launch();
		tab(home, 5, AddDefault.class, "本地音乐");
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(TvHost.pumpUntil(() -> StartTest.grid(home) != null && cells(home).contains("音乐"), 20000));
		TvHost.pump(1500); // the tab stays on 本地音乐's folders
		assertEquals(List.of("音乐", "现场"), cells(home));
		TvHost.screenshot(home, "localmusic");

		ok(home, 0);
		File dir = new File(stick, "usb/sda1/音乐");
		Player p = plays(MusicApi.getLocalMusicList(dir, HycsConst.MEDIAFORMAT).getSongs());
		List<Song> queued = DaldaRexApplication.getService().getSongs();
		assertEquals(Set.of("海边.mp3", "夜曲.MP3"), Set.copyOf(names(queued)));
		assertEquals(new File(dir, queued.get(0).getName()).getPath(), queued.get(0).getMediaUrl());
		assertTrue(queued.get(0).getIsLocal());
		// the decoder measured the file on disk: 30 s at 128 kbps
		assertTrue(TvHost.pumpUntil(() -> "0:30".equals(text(p.getWindow().getDecorView(), R.id.txt_endtime)), 10000));
		TvHost.screenshot(p, "localmusic-player");
	}

	// ---- rules

	/** My Music's cells: list 1 (the favourites, its own cell) and a list named 播放列表 are hidden; a refresh asks again. */
	@Test
	public void customListCellsHideTheFavouritesListAndThePlayQueue() throws Exception {
		main home = TvHost.launch();
		HycsUser u = loggedIn();
		MusicApi.createCustomList(u, null, "播放列表", "", ""); // (the app never calls this; it makes the list)
		tab(home, 2, Mymusic.class, "我的收藏");
		assertTrue(TvHost.pumpUntil(() -> cells(home).size() == 4, 20000));
		assertEquals(List.of("我的收藏", "最近收听", "开车必听", "安静午后"), cells(home));
		List<String> lists = new ArrayList<>();
		MusicApi.getCustomLists(u).forEach(l -> lists.add(l.getName()));
		assertEquals(List.of("我的最爱", "开车必听", "安静午后", "播放列表"), lists);

		// a new list appears when the screen is told to refresh (as a login does) and comes back to the front
		MusicApi.createCustomList(u, null, "健身", "", "");
		Mymusic.isNeedReflesh = true;
		ok(home, 0);
		TvHost.follow();
		TvHost.press(KeyEvent.KEYCODE_BACK);
		assertTrue(TvHost.pumpUntil(() -> cells(home).contains("健身"), 20000));
		assertFalse(cells(home).contains("我的最爱"));
		assertFalse(Mymusic.isNeedReflesh);
	}

	/**
	 * The scan lists each folder holding a file of the music formats (any case), a folder before its sub-folders, and
	 * skips the excluded paths with all below them; a folder's list is its music files only, in reversed listing order;
	 * a flac with a cue sheet is split into its tracks.
	 */
	@Test
	public void localScanFiltersFoldersAndListsFilesInReversedOrder() throws Exception {
		File root = fresh("scan");
		mp3(new File(root, "a/一.mp3"), 1);
		mp3(new File(root, "a/二.Mp3"), 1);
		mp3(new File(root, "a/三.wma"), 1);
		file(new File(root, "a/封面.jpg"));
		file(new File(root, "a/歌词.txt"));
		mp3(new File(root, "a/b/四.OGG"), 1);
		file(new File(root, "c/说明.txt"));
		mp3(new File(root, "sdcard/mp3test/hycs1.mp3"), 1);
		mp3(new File(root, "sdcard/mp3test/x/五.mp3"), 1);
		mp3(new File(root, "sdcard/hycsmusic/六.mp3"), 1);
		String[] exclude = { root + "/SDCARD/MP3TEST", root + "/sdcard/hycsmusic" };

		List<String> dirs = new ArrayList<>();
		FileUtils.getMusicDirecty(root.getPath(), null, exclude, HycsConst.MEDIAFORMAT)
				.forEach(d -> dirs.add(root.toPath().relativize(d.toPath()).toString()));
		assertEquals(List.of("a", "a/b"), dirs);

		File a = new File(root, "a");
		List<String> listed = new ArrayList<>();
		for (String n : a.list()) {
			if (n.matches("(?i).*\\.(mp3|wma)")) {
				listed.add(n);
			}
		}
		Collections.reverse(listed);
		List<Song> songs = MusicApi.getLocalMusicList(a, HycsConst.MEDIAFORMAT).getSongs();
		assertEquals(listed, names(songs));
		assertEquals(3, listed.size());
		assertNull(MusicApi.getLocalMusicList(new File(root, "c"), HycsConst.MEDIAFORMAT));

		// a flac with its cue sheet: a song per track, a track with a pregap (INDEX 00) once, from its INDEX 01
		File cue = fresh("cue");
		file(new File(cue, "live.flac"));
		Files.writeString(new File(cue, "live.cue").toPath(), "PERFORMER \"Band\"\nTITLE \"Live\"\nFILE \"live.flac\" WAVE\n"
				+ "  TRACK 01 AUDIO\n    TITLE \"One\"\n    INDEX 01 00:00:00\n"
				+ "  TRACK 02 AUDIO\n    TITLE \"Two\"\n    INDEX 00 03:58:00\n    INDEX 01 04:00:00\n"
				+ "  TRACK 03 AUDIO\n    TITLE \"Three\"\n    INDEX 00 07:28:00\n    INDEX 01 07:30:00\n");
		List<String> ranges = new ArrayList<>();
		MusicApi.getLocalMusicList(cue, HycsConst.MEDIAFORMAT).getSongs().forEach(s -> ranges.add(s.getTag()));
		assertEquals(List.of("450,0", "240,450", "0,240"), ranges);
	}
}
