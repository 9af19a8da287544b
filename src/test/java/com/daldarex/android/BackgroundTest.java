package com.daldarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;

import com.norvazo.android.HycsConst;
import com.norvazo.android.basic.HycsPreferences;
import com.norvazo.android.basic.UpdateService;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.HycsTreeDao;
import com.norvazo.android.business.tree.MTree;
import com.norvazo.android.business.tree.Type_TreeEnum;
import com.norvazo.android.exception.HycsUncaughtExceptionHandler;
import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.util.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.MusicServer;

/** Background work: tree refresh, carousel pictures, statistics, update service, crash handler. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The names the app's own tree code reads for the children of a node (what a tab shows on its next start). */
	static List<String> names(int parent) {
		List<String> out = new ArrayList<>();
		for (MTree t : HycsTreeDao.getInstance(app()).getSubTreesByTreeId(parent, 0, 100)) {
			out.add(t.getName());
		}
		return out;
	}

	static List<String> requests(int from, String part) {
		List<String> all = TvHost.server().requests(), out = new ArrayList<>();
		for (String r : all.subList(from, all.size())) {
			if (r.contains(part)) {
				out.add(r.replaceAll("&attrs=[^&]*", ""));
			}
		}
		return out;
	}

	static List<MusicServer.Stat> stats(int from, String event) {
		List<MusicServer.Stat> all = TvHost.server().statistics(), out = new ArrayList<>();
		for (MusicServer.Stat s : all.subList(from, all.size())) {
			if (s.event().equals(event)) {
				out.add(s);
			}
		}
		return out;
	}

	// ---- jobs ----

	/**
	 * The provider renames the 推荐 tab and one of its cells; the refresh (AbsTree.UpdateTree, the loop's own call,
	 * made here after the loop's first cycle rather than an hour later) replaces that tab's subtree through the
	 * backup database, and nothing else.
	 */
	@Test
	public void treeRefreshReplacesChangedNodes() {
		TvHost.launch();
		TvHost.afterFirstRefreshCycles();
		TvHost.server().renameNode(1, "推荐歌单");
		TvHost.server().renameNode(101, "今日热歌");
		try {
			int mark = TvHost.server().requests().size();
			AbsTree.UpdateTree(app());
			assertEquals("推荐歌单", HycsTreeDao.getInstance(app()).getMTreeByTreeId(1).getName());
			List<String> cells = new ArrayList<>();
			for (AbsTree t : AbsTree.createAbsTreeByType(app(), Type_TreeEnum.Recommend).GetDataByPage(app(), 0, 100)) {
				cells.add(t.getMTree().getName());
			}
			assertEquals(List.of("今日热歌", "新歌速递", "华语经典", "雨天的歌", "发烧天碟", "安静时光", "编辑精选"), cells);
			assertEquals(List.of("GET http://tv.music.example/opertree/versiontree?versionId=20&id=1&floor=10&startpos=1&count=1000"),
					requests(mark, "floor=10"));
			assertTrue(app().getDatabasePath("hycsdb_tree_Backup").length() > 10000);
		} finally {
			TvHost.server().renameNode(1, "推荐");
			TvHost.server().renameNode(101, "每日热歌");
		}
	}

	/** main's start fetches the carousel pictures, composites each on the frame picture and saves it. */
	@Test
	public void carouselPicturesRefreshedCompositedSaved() {
		TvHost.launch();
		SharedPreferences saved = app().getSharedPreferences("homeimagepath", Context.MODE_PRIVATE);
		assertTrue(TvHost.pumpUntil(() -> saved.getAll().size() == 5, 30000));
		Bitmap frame = BitmapFactory.decodeResource(app().getResources(), R.drawable.p_bg);
		for (Map.Entry<String, ?> e : saved.getAll().entrySet()) {
			assertTrue(e.getKey().startsWith("http://img.music.example/img/album/"));
			File f = new File((String) e.getValue());
			assertEquals(new File(ImageUtil.HOMEIMAGEDIRS), f.getParentFile());
			assertTrue(ImageUtil.HOMEIMAGEDIRS.endsWith("/files/home"));
			Bitmap b = BitmapFactory.decodeFile(f.getPath());
			assertEquals(frame.getWidth(), b.getWidth());
			assertEquals(frame.getPixel(0, 0), b.getPixel(0, 0));
			assertNotEquals(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2),
					b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
		}
		// the next start with two saved pictures gone: each is replaced by the default picture on the frame
		List<Object> paths = new ArrayList<>(saved.getAll().values());
		new File((String) paths.get(0)).delete();
		new File((String) paths.get(1)).delete();
		List<Bitmap> shown = ImageUtil.getImages();
		assertEquals(5, shown.size());
		for (Bitmap b : shown) {
			assertEquals(frame.getWidth(), b.getWidth());
			assertEquals(frame.getPixel(0, 0), b.getPixel(0, 0));
		}
	}

	/** What a user does reaches the statistics server: device open, status, song play, favourite, menu time. */
	@Test
	public void statisticsReachTheServer() {
		int mark = TvHost.server().statistics().size();
		main home = TvHost.launch();
		assertTrue(TvHost.pumpUntil(() -> StartTest.grid(home) != null && StartTest.grid(home).getChildCount() > 0,
				30000));
		assertTrue(TvHost.pumpUntil(() -> !stats(mark, "cwtv_statusopen").isEmpty(), 10000));

		TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN);
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		Activity player = TvHost.follow();
		assertTrue(TvHost.pumpUntil(() -> MusicPlayMonitor.getInstance().getPlayFlag() == 0, 30000));
		TvHost.pump(2000);
		// the process's very first song starts before the play callback is registered, so the
		// second one is the one followed: next, then next again once the callbacks' own thread has begun its record
		TvHost.press(KeyEvent.KEYCODE_MEDIA_NEXT);
		TvHost.pump(2000);
		assertTrue(TvHost.pumpUntil(() -> Cwtv_StatisticUtil.getSongPlayParam("sid") != null, 10000));
		TvHost.press(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertTrue(TvHost.pumpUntil(() -> stats(mark, "cwtv_songplay").stream()
				.anyMatch(st -> st.fields().get("sid") != null), 10000));
		Map<String, String> play = stats(mark, "cwtv_songplay").stream()
				.filter(st -> st.fields().get("sid") != null).findFirst().get().fields();
		assertEquals("Y", play.get("iscut"));
		assertEquals("1001", play.get("road_ids"));
		assertEquals("听雨", play.get("song_name"));
		TvHost.ok(player.findViewById(R.id.img_radio_favorite));
		assertTrue(TvHost.pumpUntil(() -> !stats(mark, "cwtv_songcol").isEmpty(), 10000));
		assertEquals("1", stats(mark, "cwtv_songcol").get(0).fields().get("operate_type"));

		// back home the music goes on: a song that starts there (its start time never measured) and plays out
		TvHost.press(KeyEvent.KEYCODE_BACK);
		assertTrue(TvHost.pumpUntil(player::isDestroyed, 5000));
		IMusicService service = DaldaRexApplication.getService();
		String left = service.getCurSong().getName();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(service.getDuration()));
		assertTrue(TvHost.pumpUntil(() -> !left.equals(service.getCurSong().getName()) && service.getCurSecond() > 0,
				20000));
		String atHome = service.getCurSong().getName();
		// as above, its play record is begun on the callbacks' own thread, which may come after the song is under way
		assertTrue(TvHost.pumpUntil(() -> atHome.equals(Cwtv_StatisticUtil.getSongPlayParam("song_name")), 10000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(service.getDuration()));
		// its end and the next song's start are told on separate threads, so the record sent may already
		// carry the next song's name: what counts is a played-out record whose start time was never measured
		assertTrue(TvHost.pumpUntil(() -> stats(mark, "cwtv_songplay").stream()
				.anyMatch(st -> "".equals(st.fields().get("startup_time")) && "Y".equals(st.fields().get("isend"))), 10000));

		assertTrue(TvHost.pumpUntil(() -> !stats(mark, "cwtv_deviceopen").isEmpty(), 90000));
		TvHost.press(KeyEvent.KEYCODE_BACK);
		for (int i = 0; i < 3 && MenuBackgroundTest.dialog() == null; i++) {
			TvHost.press(KeyEvent.KEYCODE_BACK);
		}
		MenuBackgroundTest.ends(() -> TvHost.ok(TvHost.topWindow().findViewById(R.id.exit_confirm)));
		assertTrue(TvHost.pumpUntil(() -> !stats(mark, "cwtv_quitstat").isEmpty(), 10000));
		Map<String, String> quit = stats(mark, "cwtv_quitstat").get(0).fields();
		assertTrue(quit.get("menu_pv"), quit.get("menu_pv").matches(".*playp=1.*") && quit.get("menu_pv").contains("rdsng="));
		assertTrue(Long.parseLong(quit.get("menu_time").replaceAll(".*playp=(\\d+).*", "$1")) >= 2000);
	}

	/**
	 * The Application installs the crash handler and starts UpdateService; Android creates it from the started
	 * intent; it asks for an update, downloads the offered build to /sdcard/hycs/update/ and broadcasts it.
	 */
	@Test
	public void updateServiceDownloadsAndBroadcastsOfferedBuild() throws Exception {
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("worker failed");
		});
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof HycsUncaughtExceptionHandler);
		worker.start();
		worker.join();
		assertTrue(ShadowLog.getLogsForTag("HycsUncaughtExceptionHandler").get(0).msg.contains("worker failed"));

		File dir = new File("/sdcard/hycs/update");
		File sdcard = new File("/sdcard");
		boolean made = !sdcard.exists();
		TvHost.server().offeredVersion = "1.0.2.0101.1600";
		try {
			Intent started;
			do {
				started = shadowOf(app()).getNextStartedService();
			} while (!started.getComponent().getClassName().equals(UpdateService.class.getName()));
			Robolectric.buildService(UpdateService.class, started).create();
			assertTrue(TvHost.pumpUntil(() -> shadowOf(app()).getBroadcastIntents().stream()
					.anyMatch(i -> HycsConst.ACTION_UPDATE.equals(i.getAction())), 20000));
			Intent update = shadowOf(app()).getBroadcastIntents().stream()
					.filter(i -> HycsConst.ACTION_UPDATE.equals(i.getAction())).findFirst().get();
			File apk = new File(dir, "hycs_1.0.2.0101.1600.apk");
			assertEquals(apk.getPath(), update.getStringExtra(UpdateService.EXTRA_FILEPATH));
			assertEquals("0", update.getStringExtra(UpdateService.EXTRA_ISUPDATE));
			assertTrue(update.getBooleanExtra(UpdateService.EXTRA_NEWVERSIONUPDATE, false));
			assertEquals(200000, apk.length());
			assertEquals("1.0.2.0101.1600", HycsPreferences.getUpdateVersion(app()));
		} finally {
			TvHost.server().offeredVersion = null;
			new File(dir, "hycs_1.0.2.0101.1600.apk").delete();
			if (made) {
				dir.delete();
				dir.getParentFile().delete();
				sdcard.delete();
			}
		}
	}

	// ---- rules ----

	/**
	 * An unchanged tree is only compared (no deep fetch, no backup); a local tree older by a tab (fewer first-level
	 * nodes, root counting fewer children) is rebuilt from the root.
	 */
	@Test
	public void treeDiffAndReplaceRules() {
		int mark = TvHost.server().requests().size();
		TvHost.launch();
		TvHost.afterFirstRefreshCycles();
		assertTrue(requests(mark, "opertree").size() >= 2);
		assertEquals(List.of(), requests(mark, "floor=10"));
		assertFalse(app().getDatabasePath("hycsdb_tree_Backup").exists());

		HycsTreeDao live = HycsTreeDao.getInstance(app());
		live.deleteTreeRecursion(6);
		MTree root = live.getMTreeByTreeId(0);
		root.setChildnumber(7);
		live.insert(root);
		assertFalse(names(0).contains("精选"));
		int mark2 = TvHost.server().requests().size();
		AbsTree.UpdateTree(app());
		assertEquals(List.of("推荐", "电台", "我的音乐", "淘歌", "排行榜", "精选", "搜索", "设置"), names(0));
		assertEquals(List.of("本地音乐", "播放记录", "K歌金曲", "快乐时光"), names(6));
		assertEquals(List.of("GET http://tv.music.example/opertree/versiontree?versionId=20&id=0&floor=10&startpos=1&count=1000"),
				requests(mark2, "floor=10"));
	}

	/** A report's wire format: event path, upper-case segment, base fields first, values encoded and decoded whole. */
	@Test
	public void statisticMessageFormat() {
		main home = TvHost.launch();
		int mark = TvHost.server().statistics().size();
		Cwtv_StatisticUtil.cwtv_searchstat("周 杰|伦:&=%", "song", "120", "N", "Y", "Y");
		Cwtv_StatisticUtil.cwtv_settingstat("userchg", "甲", "乙");
		assertTrue(TvHost.pumpUntil(() -> !stats(mark, "cwtv_settingstat").isEmpty(), 10000));
		MusicServer.Stat search = stats(mark, "cwtv_searchstat").get(0);
		assertEquals("CWTV_SEARCHSTAT", search.segment());
		assertEquals(List.of("starttime", "productid", "serino", "version", "channel", "device_id", "device_type",
				"machine_type", "uid", "nowtime", "search_word", "search_type", "search_time", "is_recommended", "ishot",
				"is_result"), new ArrayList<>(search.fields().keySet()));
		assertEquals("周 杰|伦:&=%", search.fields().get("search_word"));
		assertEquals("CWTV_2974_1.1", search.fields().get("version"));
		assertEquals(String.valueOf(com.norvazo.android.business.User.HycsUser.getCurHycsUser(home).getUser().getUid()),
				search.fields().get("uid"));
		Map<String, String> setting = stats(mark, "cwtv_settingstat").get(0).fields();
		assertEquals("乙", setting.get("newvalue"));
	}
}
