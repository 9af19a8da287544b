package com.daldarex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarex.android.activity.AddDefault;
import com.daldarex.android.activity.Board;
import com.daldarex.android.activity.Mymusic;
import com.daldarex.android.activity.Player;
import com.daldarex.android.activity.Radio;
import com.daldarex.android.activity.RadioPlayer;
import com.daldarex.android.activity.Recommend;
import com.daldarex.android.activity.Taoge;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.tree.Tree_Usb;
import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.media.player.MusicService;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;

import stubs.MusicServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of Android, on the test side: what a TV does for the app that Robolectric does not.
 * The stand-in server plays the provider; the JVM's HTTP proxy leads the app's hosts to it.
 */
public final class TvHost {

	/** MP3 bit rate the stand-in's audio is made with; the "decoder" reads the length from it. */
	private static final int KBPS = 128;
	private static MusicServer server;
	/** When this test's Application was created. */
	private static long appStart;
	/** The activities the host started and has not ended yet, the front one last. */
	private static final List<Task> started = new ArrayList<>();

	/** A started activity, with the request code it was started for (-1: no result asked). */
	private record Task(ActivityController<?> controller, Intent intent, int requestCode) {
	}

	private TvHost() {
	}

	/** Called before the Application's own onCreate. */
	static void prepare(Application app) {
		appStart = System.currentTimeMillis();
		started.clear();
		newTv();
		if (System.getenv("TVHOST_LOG") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		server();
		try {
			// Android's data folder for this package is the app's data folder
			File link = new File(System.getenv("ANDROID_DATA"), "data/" + app.getPackageName());
			link.getParentFile().mkdirs();
			Files.deleteIfExists(link.toPath());
			Files.createSymbolicLink(link.toPath(), app.getDataDir().toPath());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				service.onBind(null));
		ShadowMediaPlayer.setMediaInfoProvider(TvHost::decode);
		// a TV has no touch screen: its windows are never in touch mode
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
	}

	/** Forgets who is logged in and the statistics' context, as a new process of the app would. */
	public static void newProcess() {
		ReflectionHelpers.setStaticField(HycsUser.class, "loginUser", null);
		Cwtv_StatisticUtil.context = null;
	}

	/**
	 * A test is a new TV: an earlier test's player is stopped and what the app keeps in statics (screen
	 * caches, the navigation stack, the play monitor, the menu-time counts, the service it bound) starts empty, as in a new process.
	 */
	private static void newTv() {
		IMusicService old = ReflectionHelpers.getStaticField(DaldaRexApplication.class, "hycsService");
		if (old != null) {
			try {
				old.stop();
			} catch (Exception e) {
				// the old player is gone with its process
			}
		}
		ReflectionHelpers.setStaticField(DaldaRexApplication.class, "hycsService", null);
		ReflectionHelpers.setStaticField(MusicPlayMonitor.class, "instance", null);
		Cwtv_StatisticUtil.menuMap.clear();
		newProcess();
		for (List<?> cache : List.of(Recommend.data_list, Mymusic.data_list, Taoge.data_list, Board.data_list,
				AddDefault.data_list, main.stack, Tree_Usb.usbTrees)) {
			cache.clear();
		}
		Radio.clearDataList();
		main.playTree = null;
		RadioPlayer.isFavRadio = false;
		Player.isMyFav_tree = false;
	}

	/** The stand-in server, started once for the JVM, with the proxy set to it. */
	public static synchronized MusicServer server() {
		if (server == null) {
			try {
				server = MusicServer.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	/** What the device's decoder tells of a stream: its length at the stand-in's bit rate. */
	private static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
		try {
			Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			String uri = (String) f.get(source);
			long bytes;
			if (uri.startsWith("http")) {
				URLConnection c = new URL(uri).openConnection();
				bytes = c.getContentLengthLong();
				c.getInputStream().close();
			} else {
				bytes = new File(uri).length();
			}
			return new ShadowMediaPlayer.MediaInfo((int) (bytes * 8 / KBPS), 50);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the main looper run with real time passing, for about ms milliseconds. */
	public static void pump(long ms) {
		pumpUntil(() -> false, ms);
	}

	/** Runs the main looper with real time passing until cond holds; false if it never did. */
	public static boolean pumpUntil(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			endFinished();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Android ends a finished activity: it pauses, the one below gets its result (if it asked for one)
	 * and comes back to the front, then the finished one stops and is destroyed, its window gone.
	 */
	private static void endFinished() {
		for (Task t : new ArrayList<>(started)) {
			if (!t.controller.get().isFinishing()) {
				continue;
			}
			int i = started.indexOf(t);
			started.remove(i);
			t.controller.pause();
			if (i == started.size() && i > 0) {
				ActivityController<?> below = started.get(i - 1).controller;
				if (t.requestCode >= 0) {
					shadowOf(below.get()).receiveResult(t.intent, shadowOf(t.controller.get()).getResultCode(),
							shadowOf(t.controller.get()).getResultIntent());
				}
				below.restart().resume();
			}
			t.controller.stop().destroy();
		}
	}

	/** Starts the activity the app asked for last, as Android would; null if it asked for none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow() {
		ShadowActivity.IntentForResult next = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivityForResult();
		if (next == null) {
			return null;
		}
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			return start((Class<T>) Class.forName(next.intent.getComponent().getClassName()), next.intent,
					next.requestCode);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts an activity of the app with this intent, as Android would. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return start(cls, intent, -1);
	}

	/** The one in front pauses, the new one comes up, then the one it covers stops. */
	private static <T extends Activity> T start(Class<T> cls, Intent intent, int requestCode) {
		ActivityController<?> below = started.isEmpty() ? null : started.get(started.size() - 1).controller;
		if (below != null) {
			below.pause();
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		if (below != null) {
			// above the launcher in its task: not the root, so BACK finishes it
			shadowOf(c.get()).setIsTaskRoot(false);
			below.stop();
		}
		started.add(new Task(c, intent, requestCode));
		return c.get();
	}

	/** The launcher: main, its loading screen InitMain, and its result handed back to main. */
	public static main launch() {
		main home = start(main.class, new Intent(Intent.ACTION_MAIN));
		Activity loading = follow();
		pumpUntil(loading::isDestroyed, 60000);
		pump(200);
		return home;
	}

	/**
	 * One press of a remote key, as the TV delivers it: to the top window that takes keys (a dialog,
	 * the popup menu, else the activity), and, when nothing there handles a D-pad key, the focus moves
	 * the way Android's view root moves it.
	 */
	public static void press(int keyCode) {
		View root = topWindow();
		if (!root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
			int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
					: keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
					: keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
					: keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
			View focused = root.findFocus();
			View next = direction == 0 ? null
					: focused == null ? root.focusSearch(direction) : focused.focusSearch(direction);
			if (next != null) {
				next.requestFocus(direction);
			}
		}
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		pump(300);
	}

	/** Walks the focus onto target with the D-pad, as a user would. */
	public static void focus(View target) {
		if (target.getRootView().findFocus() == null) {
			press(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		for (int i = 0; i < 40 && !target.isFocused(); i++) {
			Rect a = new Rect(), b = new Rect();
			target.getRootView().findFocus().getGlobalVisibleRect(a);
			target.getGlobalVisibleRect(b);
			press(b.top >= a.bottom ? KeyEvent.KEYCODE_DPAD_DOWN : b.bottom <= a.top ? KeyEvent.KEYCODE_DPAD_UP
					: b.centerX() > a.centerX() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
		}
		if (!target.isFocused()) {
			throw new AssertionError("focus does not reach " + target);
		}
	}

	/** Walks the focus onto target, then presses OK. */
	public static void ok(View target) {
		focus(target);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** The text of the app's latest toast (MyToast), or null. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.TextViewInfo)).getText().toString();
	}

	/** The requests the stand-in got after its first from, that contain part. */
	public static List<String> requests(int from, String part) {
		List<String> all = server().requests(), out = new ArrayList<>();
		for (String r : all.subList(from, all.size())) {
			if (r.contains(part)) {
				out.add(r);
			}
		}
		return out;
	}

	/**
	 * Waits until the Application's refresh loop has had its first cycle (10 s after start: the tree, then the
	 * play queue) and every loop left running by earlier tests in this JVM has too (their next cycles are 20
	 * minutes away), so that what the test does next is not raced by one.
	 */
	public static void afterFirstRefreshCycles() {
		pumpUntil(() -> System.currentTimeMillis() - appStart > 12000, 20000);
		int[] seen = {server().requests().size()};
		long[] quietSince = {System.currentTimeMillis()};
		if (!pumpUntil(() -> {
			if (!requests(seen[0], "opertree").isEmpty()) {
				quietSince[0] = System.currentTimeMillis();
			}
			seen[0] = server().requests().size();
			return System.currentTimeMillis() - quietSince[0] > 3000;
		}, 60000)) {
			throw new AssertionError("the refresh loops do not settle");
		}
	}

	/** The top window that takes keys. */
	public static View topWindow() {
		Object global = WindowManagerGlobal.getInstance();
		List<ViewRootImpl> roots = ReflectionHelpers.getField(global, "mRoots");
		List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(global, "mParams");
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).getView();
			if ((params.get(i).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 && v != null
					&& v.getVisibility() == View.VISIBLE) {
				return v;
			}
		}
		throw new IllegalStateException("no window takes keys");
	}

	/** What the TV shows of the activity's window, saved as target/NAME.png. */
	public static File screenshot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
