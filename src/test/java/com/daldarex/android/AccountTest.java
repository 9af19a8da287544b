package com.daldarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarex.android.activity.LoginActivity;
import com.daldarex.android.activity.UserinfoActivity;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.User.HycsUserProfileDao;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.util.ShadeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** Accounts: the default account of the first run, re-login at start, the account screen, the login screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	private final Application app = RuntimeEnvironment.getApplication();

	// ---------------------------------------------------------------- jobs

	@Test
	public void firstRunRegistersDefaultAccountAndLaterStartSkipsIt() throws Exception {
		firstRun();
		String serino = prefs().getString("serino", null);
		String name = "CWTV" + serino;
		assertNotNull(serino);
		assertEquals("222222222222", prefs().getString("deviceid", null));
		assertEquals(name, HycsUser.getCurHycsUser(app).getUser().getName());
		assertEquals(name, HycsUser.getAllUser(app).get(0).getUser().getName());
		// the stand-in decrypts the RSA crypt for real: ecode 0 is what makes the app report success
		assertTrue(TvHost.server().statistics().stream().anyMatch(s -> s.event().equals("cwtv_register")
				&& name.equals(s.fields().get("uid")) && "Y".equals(s.fields().get("is_success"))));
		assertEquals(1, since(0, "/register\\?.*devseri=" + serino + "&").size());
		// a later start runs the same config step; with the serial stored it neither asks nor registers
		int later = requests().size();
		DaldaRexConfig.init();
		assertTrue(TvHost.pumpUntil(() -> !since(later, "/deviceconfig").isEmpty(), 20000));
		TvHost.pump(1500);
		assertEquals(List.of(), since(later, "/serinonew|/getPK|/register\\?"));
		assertEquals(serino, prefs().getString("serino", null));
	}

	@Test
	public void startLogsStoredAccountInAgainAndAsksForLoginWhenNobodyIs() throws Exception {
		main home = firstRun();
		String name = HycsUser.getCurHycsUser(app).getUser().getName();
		String session = HycsUser.getCurHycsUser(app).getSession();
		int n = restart(home);
		home = TvHost.launch();
		assertTrue(TvHost.pumpUntil(() -> HycsUser.getCurHycsUser(app) != null
				&& HycsUser.getCurHycsUser(app).isLogin(), 30000));
		assertEquals(name, HycsUser.getCurHycsUser(app).getUser().getName());
		assertNotEquals(session, HycsUser.getCurHycsUser(app).getSession());
		assertEquals(1, since(n, "/registration/login\\?.*user=" + name + "&").size());
		assertEquals(List.of(), since(n, "/serinonew|/register\\?"));

		// the next start: the provider does not answer while the TV logs in again, so nobody is logged in
		restart(home);
		network(false);
		main offline = TvHost.launch();
		assertTrue(TvHost.pumpUntil(() -> StartTest.grid(offline) != null, 30000));
		TvHost.pump(1000);
		assertFalse(HycsUser.getCurHycsUser(app).isLogin());
		// the app's network probe (what its failed requests run) finds the net gone, later back
		DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_DEFAULT);
		assertTrue(TvHost.pumpUntil(() -> !MusicPlayMonitor.getInstance().getInternetFlag(), 20000));
		network(true);
		shadowOf(app).clearNextStartedActivities();
		DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_DEFAULT);
		assertTrue(TvHost.pumpUntil(() -> MusicPlayMonitor.getInstance().getInternetFlag(), 20000));
		TvHost.pump(300);
		assertEquals("请先登录帐户", TvHost.toast());
		UserinfoActivity info = TvHost.follow();
		assertEquals(List.of(name), texts(info, R.id.textview_username));
		TvHost.screenshot(info, "need_login");
	}

	@Test
	public void accountScreenShowsProfileChoosesAndDeletesAccounts() throws Exception {
		main home = firstRun();
		String def = HycsUser.getCurHycsUser(app).getUser().getName();
		HycsUser.Login(app, "bob", "pw1"); // bob logged in on this TV before
		play(home);
		UserinfoActivity info = accounts();
		String image = HycsUser.getCurHycsUser(app).getUserProfile().getImage();
		assertTrue(TvHost.pumpUntil(() -> ShadeUtil.getUserPhoto(image) != null, 20000)); // portrait saved
		TvHost.pump(300);
		ImageView portrait = info.findViewById(R.id.img_portrait);
		assertEquals(120, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());
		assertEquals(List.of("bob", "鲍勃", "上海", "1990-05-20", "bob@music.example"), List.of(text(info, R.id.txt_userName),
				text(info, R.id.txt_nickName), text(info, R.id.txt_area), text(info, R.id.txt_birthday),
				text(info, R.id.txt_email)));
		assertEquals(View.VISIBLE, info.findViewById(R.id.userinfo_vip_mark).getVisibility());
		assertEquals(List.of("bob", def), texts(info, R.id.textview_username));
		TvHost.screenshot(info, "account");

		// choosing the default account logs in as it: home is asked for, playback stops
		TvHost.ok(saved(info, def));
		assertTrue(TvHost.pumpUntil(info::isFinishing, 20000));
		TvHost.pump(300);
		assertEquals("登录成功", TvHost.toast());
		assertEquals(def, HycsUser.getCurHycsUser(app).getUser().getName());
		assertEquals(main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(TvHost.pumpUntil(() -> !DaldaRexApplication.getService().isRunning(), 10000));
		assertEquals(-1, MusicPlayMonitor.getInstance().getPlayFlag());

		// DOWN on a saved account: delete mode; OK and the dialog's OK delete it
		info = accounts();
		assertEquals(List.of(def, "bob"), texts(info, R.id.textview_username));
		View bob = saved(info, "bob");
		TvHost.focus(bob);
		TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN);
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(List.of("确定要删除这个帐户吗？"), StartTest.texts(TvHost.topWindow(), R.id.txt_del_info));
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("删除成功", TvHost.toast());
		assertEquals(View.GONE, bob.getVisibility());
		assertEquals(List.of(def), names());
	}

	@Test
	public void loginScreenLogsInTypedAccount() throws Exception {
		firstRun();
		TvHost.ok(accounts().findViewById(R.id.dialog_changeuser));
		LoginActivity login = TvHost.follow();
		type(login, "bob");
		TvHost.ok(key(login, "确定")); // to the password field; OK on it hands the keys to it
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		type(login, "pw1");
		TvHost.ok(key(login, "确定")); // to the login button
		assertEquals("bob", text(login, R.id.edit_userName));
		assertEquals("pw1", text(login, R.id.edit_password));
		TvHost.screenshot(login, "login");
		int n = requests().size();
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(TvHost.pumpUntil(login::isFinishing, 20000));
		TvHost.pump(300);
		assertEquals("登录成功", TvHost.toast());
		assertEquals(1, since(n, "/registration/login\\?.*user=bob&").size());
		HycsUser bob = HycsUser.getCurHycsUser(app);
		assertEquals("bob", bob.getUser().getName());
		assertTrue(bob.isLogin());
		assertEquals("bob", names().get(0));
		assertEquals("鲍勃", bob.getUserProfile().getNick());
		assertEquals(main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void loginCryptAndSavedAccountOrder() throws Exception {
		assertTrue(TvHost.pumpUntil(() -> HycsUser.getCurHycsUser(app).isLogin(), 30000)); // the default account
		String def = HycsUser.getCurHycsUser(app).getUser().getName();
		int n = requests().size();
		HycsUser.Login(app, "carol", "pw9");
		HycsUser.Login(app, "dave", "x");
		HycsUser.Login(app, "carol", "pw9");
		// most recent login first, one row an account
		assertEquals(List.of("carol", "dave", def), names());
		// crypt = DES, key the first 8 hex digits of MD5(password), over "T=..&R=.." padded with NULs
		List<String> logins = since(n, "/registration/login\\?.*user=carol&");
		assertEquals(2, logins.size());
		String crypt = URLDecoder.decode(logins.get(0).replaceAll(".*[?&]crypt=([^&]*).*", "$1"), "UTF-8");
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("pw9".getBytes())));
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(md5.substring(0, 8).getBytes())));
		String plain = new String(des.doFinal(HexFormat.of().parseHex(crypt)), "UTF-8");
		assertTrue(plain, plain.matches("T=[0-9a-z]+&R=[0-9a-z]+\0+"));
		assertEquals(0, plain.length() % 8);
	}

	@Test
	public void savedAccountDeleteRules() throws Exception {
		assertTrue(TvHost.pumpUntil(() -> HycsUser.getCurHycsUser(app).isLogin(), 30000));
		String def = HycsUser.getCurHycsUser(app).getUser().getName();
		HycsUser.Login(app, "bob", "pw1");
		UserinfoActivity info = TvHost.start(UserinfoActivity.class, new Intent());
		TvHost.pump(500);
		// deleting the current account falls back to the default account
		TvHost.focus(saved(info, "bob"));
		TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN);
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(def, HycsUser.getCurHycsUser(app).getUser().getName());
		assertTrue(HycsUser.getCurHycsUser(app).isLogin());
		assertEquals(def, text(info, R.id.txt_userName));
		assertEquals(List.of(def), names());
		// the default account is refused
		TvHost.ok(saved(info, def));
		assertEquals("默认账户，不能删除！", TvHost.toast());
		assertEquals(info.getWindow().getDecorView(), TvHost.topWindow());
		assertEquals(List.of(def), names());
		// an account logged in with no profile stored: the screen still lists the saved accounts
		HycsUser.Login(app, "bob", "pw1");
		HycsUserProfileDao.getInstance(app).delete(HycsUser.getCurHycsUser(app).getUser().getUid());
		UserinfoActivity bare = TvHost.start(UserinfoActivity.class, new Intent());
		TvHost.pump(500);
		assertEquals(List.of("bob", def), texts(bare, R.id.textview_username));
	}

	@Test
	public void loginScreenRefusesEmptyFields() throws Exception {
		LoginActivity login = TvHost.start(LoginActivity.class, new Intent());
		int n = requests().size();
		TvHost.ok(login.findViewById(R.id.btn_login));
		assertEquals("请输入用户名", TvHost.toast());
		TvHost.ok(login.findViewById(R.id.edit_userName)); // OK on the field hands the keys to it
		type(login, "bob");
		TvHost.ok(login.findViewById(R.id.btn_login));
		assertEquals("请输入密码", TvHost.toast());
		assertFalse(login.isFinishing());
		assertEquals(List.of(), since(n, "user=bob"));
	}

	// ---------------------------------------------------------------- helpers

	/** The provider reachable again for the next test. */
	@After
	public void providerBack() throws Exception {
		network(true);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Launch on a fresh TV; the default account registered and logged in, the home grid shown. */
	private main firstRun() {
		main home = TvHost.launch();
		assertTrue(TvHost.pumpUntil(() -> prefs().contains("serino") && HycsUser.getCurHycsUser(app) != null
				&& HycsUser.getCurHycsUser(app).isLogin(), 30000));
		assertTrue(TvHost.pumpUntil(() -> StartTest.grid(home) != null && StartTest.grid(home).getChildCount() > 0,
				30000));
		return home;
	}

	/**
	 * Ends the program as main does (its onDestroy kills the process) and begins the next start: the
	 * process memory of who is logged in is gone, the Application's config step runs again (the data
	 * folder stays). Returns the request count before the start.
	 */
	private int restart(main home) {
		home.finish();
		try {
			TvHost.pump(300);
		} catch (ShadowKillProcess.ProcessEnded ended) {
			// main's onDestroy ended the process
		}
		TvHost.newProcess();
		int n = requests().size();
		DaldaRexConfig.init();
		assertTrue(TvHost.pumpUntil(() -> !since(n, "/deviceconfig").isEmpty(), 20000));
		return n;
	}

	/** Host helper: the provider reachable or not (the proxy pointed at the stand-in or at a closed port). */
	private static void network(boolean on) throws Exception {
		int port = TvHost.server().port();
		if (!on) {
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
		}
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Something playing, queued the way the player queues a toplist cell. */
	private static void play(main home) throws Exception {
		AbsTree cell = (AbsTree) StartTest.grid(home).getAdapter().getItem(0);
		List<Song> songs = cell.getLeaf().getMusicList(home, 0, 10).getSongs();
		DaldaRexApplication.getService().setSongs(songs);
		DaldaRexApplication.getService().play(0, 0);
		MusicPlayMonitor.getInstance().setPlayFlag(0);
		assertTrue(TvHost.pumpUntil(() -> DaldaRexApplication.getService().isRunning(), 20000));
	}

	/** MENU, the popup's 帐户管理, OK. */
	private static UserinfoActivity accounts() {
		TvHost.press(KeyEvent.KEYCODE_MENU);
		for (int i = 0; i < 6 && TvHost.topWindow().findFocus().getId() != R.string.menu_login; i++) {
			TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		UserinfoActivity info = TvHost.follow();
		TvHost.pump(500);
		return info;
	}

	/** Types with the on-screen keyboard. */
	private static void type(Activity a, String s) {
		for (char c : s.toCharArray()) {
			TvHost.ok(key(a, String.valueOf(c)));
		}
	}

	private static Button key(Activity a, String label) {
		Button b = find(a.getWindow().getDecorView(), label);
		assertNotNull("key " + label, b);
		return b;
	}

	private static Button find(View v, String label) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = find(((ViewGroup) v).getChildAt(i), label);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	private static View saved(Activity info, String name) {
		ViewGroup list = info.findViewById(R.id.layout_savedUser);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.textview_username).equals(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no saved account " + name);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<String> texts(Activity a, int id) {
		return StartTest.texts(a.getWindow().getDecorView(), id);
	}

	private List<String> names() {
		return HycsUser.getAllUser(app).stream().map(u -> u.getUser().getName()).collect(Collectors.toList());
	}

	private static List<String> requests() {
		return TvHost.server().requests();
	}

	/** The requests after the first n in which the pattern is found. */
	private static List<String> since(int n, String regex) {
		List<String> all = requests();
		Pattern p = Pattern.compile(regex);
		return all.subList(n, all.size()).stream().filter(r -> p.matcher(r).find()).collect(Collectors.toList());
	}
}
