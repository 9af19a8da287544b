package com.daldarex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.norvazo.android.media.player.MusicService;

import stubs.MusicServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of Android, on the test side: what a TV does for the app that Robolectric does not.
 * The stand-in server plays the provider; the JVM's HTTP proxy leads the app's hosts to it.
 */
public final class TvHost {

	/** MP3 bit rate the stand-in's audio is made with; the "decoder" reads the length from it. */
	private static final int KBPS = 128;
	private static MusicServer server;

	private TvHost() {
	}

	/** Called before the Application's own onCreate. */
	static void prepare(Application app) {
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

	/** Starts the activity the app asked for last, as Android would; null when it asked for none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The launcher: main, its loading screen InitMain, and the result handed back. */
	public static main launch() {
		main home = Robolectric.buildActivity(main.class).setup().get();
		Intent init = shadowOf(home).peekNextStartedActivityForResult().intent;
		Activity loading = follow(home);
		pumpUntil(loading::isFinishing, 60000);
		shadowOf(home).receiveResult(init, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
		pump(200);
		return home;
	}

	/** One press of a remote key on the activity's window. */
	public static void press(Activity a, int keyCode) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		pump(100);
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
