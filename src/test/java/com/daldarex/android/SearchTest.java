package com.daldarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldarex.android.activity.Player;
import com.daldarex.android.activity.SearchActivity;
import com.daldarex.android.activity.SearchResultList;
import com.norvazo.android.basic.HycsPreferences;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.Artist;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.share.MusicPlayMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search: on-screen keyboard, hot singers, results with paging, play and favourite from results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	// ---- the remote ----

	private static void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			TvHost.press(key);
		}
	}

	/** MENU, then 搜索 in the popup. */
	private static SearchActivity openSearch() {
		TvHost.press(KeyEvent.KEYCODE_MENU);
		TvHost.ok(TvHost.topWindow().findViewById(R.string.menu_search));
		SearchActivity s = TvHost.follow();
		TvHost.pump(300);
		return s;
	}

	/** Types on the on-screen keyboard: letters, ^ caps, &lt; delete, space. */
	private static void type(Activity s, String keys) {
		for (char c : keys.toCharArray()) {
			TvHost.ok(s.findViewById(c == ' ' ? R.id.keyboard_space : c == '<' ? R.id.keyboard_del
					: c == '^' ? R.id.keyboard_shift : key(s, c)));
		}
	}

	private static int key(Activity s, char c) {
		return s.getResources().getIdentifier("keyboard_" + Character.toLowerCase(c), "id", s.getPackageName());
	}

	// ---- what the TV shows ----

	private static String word(Activity a) {
		return ((EditText) a.findViewById(R.id.search_word)).getText().toString();
	}

	/** The hot names of a row (line 1 drops its label). */
	private static List<String> hot(Activity s, int row) {
		List<String> t = StartTest.texts(s.findViewById(row), View.NO_ID);
		return row == R.id.hotsearchLayout_line1 ? t.subList(1, t.size()) : t;
	}

	private static ListView waitRows(SearchResultList r) {
		ListView lv = r.findViewById(R.id.searchresult_listview);
		assertTrue(TvHost.pumpUntil(() -> lv.getChildCount() > 0, 30000));
		TvHost.pump(300);
		return lv;
	}

	private static List<String> rows(SearchResultList r, int id) {
		return StartTest.texts(r.findViewById(R.id.searchresult_listview), id);
	}

	// ---- the stand-in's log ----

	private static int mark() {
		return TvHost.server().requests().size();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String pref(String key) {
		return HycsPreferences.getString_DefaultPreference(app(), key);
	}

	/** The stored hot-singer list as a refresh from the server leaves it, made now. */
	private static void storeHotSingers() {
		StringBuilder b = new StringBuilder();
		for (Artist a : MusicApi.getHotArtists(0, 23)) {
			b.append(a.getmArtist().name).append(',');
		}
		HycsPreferences.setString_DefaultPreference(app(), "hotsinger", b.toString());
		HycsPreferences.setString_DefaultPreference(app(), "updatetime", String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Host helper: one tick of the Application's 20-minute loop (updateHycsTreeDb → updateList), which
	 * the host cannot reach by waiting since SystemClock.sleep really sleeps.
	 */
	private static void twentyMinuteTick() {
		ReflectionHelpers.callInstanceMethod(app(), "updateList");
	}

	// ---- jobs ----

	@Test
	public void keyboardTypesKeywordInChosenModeAndConfirmOpensResults() {
		TvHost.launch();
		SearchActivity s = openSearch();
		// an empty keyword: the search runs and the result screen says it found nothing
		TvHost.ok(s.findViewById(R.id.keyboard_enter));
		SearchResultList none = TvHost.follow();
		assertTrue(TvHost.pumpUntil(() -> none.findViewById(R.id.nodatainfo).getVisibility() == View.VISIBLE, 30000));
		assertEquals("没有找到相关的歌曲", ((TextView) none.findViewById(R.id.nodatainfo)).getText().toString());
		assertEquals(0, ((ListView) none.findViewById(R.id.searchresult_listview)).getChildCount());
		TvHost.press(KeyEvent.KEYCODE_BACK);
		assertTrue(TvHost.pumpUntil(() -> TvHost.topWindow() == s.getWindow().getDecorView(), 5000));

		TvHost.ok(s.findViewById(R.id.radio_key_singer));
		assertEquals("歌手名，简拼搜索", ((EditText) s.findViewById(R.id.search_word)).getHint().toString());
		type(s, "^l^unax< ^p");
		assertEquals("Luna P", word(s));
		int from = mark();
		TvHost.ok(s.findViewById(R.id.keyboard_enter));
		SearchResultList r = TvHost.follow();
		waitRows(r);
		assertEquals("Luna P", word(r));
		assertEquals(Arrays.asList("Summer Rain", "Carousel"), rows(r, R.id.songname));
		assertEquals(Arrays.asList("Luna Park", "Luna Park"), rows(r, R.id.singername));
		String q = TvHost.requests(from, "/search/song?").get(0);
		assertTrue(q, q.contains("keyword=Luna+P&") && q.contains("searchPosition=1&"));
	}

	@Test
	public void hotSingersShowStoredNamesRefreshFromServerAndSearchTheChosenOne() {
		TvHost.launch();
		int from = mark();
		SearchActivity s = openSearch();
		// before the first refresh: the built-in names
		assertEquals("王菲", hot(s, R.id.hotsearchLayout_line1).get(0));
		assertEquals("杨丞琳", hot(s, R.id.hotsearchLayout_line2).get(11));
		// the list is missing: refreshed from the server's artist index
		assertTrue(TvHost.pumpUntil(() -> pref("updatetime") != null, 30000));
		assertTrue(TvHost.requests(from, "/music/artistindex?").get(0).contains("region=2410%2C2411%2C2412%2C2413%2C2414&count=23"));
		List<String> stored = Arrays.asList(pref("hotsinger").split(","));
		assertEquals(23, stored.size());
		TvHost.press(KeyEvent.KEYCODE_BACK);

		SearchActivity again = openSearch();
		assertEquals(stored.subList(0, 11), hot(again, R.id.hotsearchLayout_line1));
		assertEquals(stored.subList(11, 23), hot(again, R.id.hotsearchLayout_line2));
		assertEquals("林晓雨", stored.get(0));
		TvHost.ok(((ViewGroup) again.findViewById(R.id.hotsearchLayout_line1)).getChildAt(1));
		assertTrue(((RadioButton) again.findViewById(R.id.radio_key_singer)).isChecked());
		SearchResultList r = TvHost.follow();
		waitRows(r);
		assertEquals("林晓雨", word(r));
		assertEquals(Arrays.asList("林晓雨", "林晓雨", "林晓雨", "林晓雨", "林晓雨"), rows(r, R.id.singername));
	}

	@Test
	public void resultsPageFavouriteAndPlayFromTheChosenSong() throws Exception {
		main home = TvHost.launch();
		storeHotSingers();
		try {
			SearchActivity s = openSearch();
			TvHost.ok(((ViewGroup) s.findViewById(R.id.hotsearchLayout_line1)).getChildAt(1));
			SearchResultList r = TvHost.follow();
			waitRows(r);
			assertEquals(Arrays.asList("1.", "2.", "3.", "4.", "5."), rows(r, R.id.search_orderid));
			RelativeLayout.LayoutParams thumb = (RelativeLayout.LayoutParams) r.findViewById(R.id.scrollview_focus)
					.getLayoutParams();
			int track = r.findViewById(R.id.scrollview_bg).getLayoutParams().height;
			assertEquals(track / 2, thumb.height);
			assertEquals(0, thumb.topMargin);

			// DOWN on the last row: the next page
			press(KeyEvent.KEYCODE_DPAD_DOWN, 5);
			assertTrue(TvHost.pumpUntil(() -> rows(r, R.id.search_orderid).equals(Arrays.asList("6.")), 30000));
			assertEquals(Arrays.asList("彩虹的约定"), rows(r, R.id.songname));
			assertEquals(track / 2, ((RelativeLayout.LayoutParams) r.findViewById(R.id.scrollview_focus)
					.getLayoutParams()).topMargin);
			TvHost.screenshot(r, "search-results-page2");

			// the heart: the song goes into the favourites on the server
			press(KeyEvent.KEYCODE_DPAD_RIGHT, 2);
			assertEquals(R.id.search_fav, r.getWindow().getDecorView().findFocus().getId());
			TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
			assertTrue(TvHost.pumpUntil(() -> "收藏成功".equals(TvHost.toast()), 30000));
			List<Integer> fav = new ArrayList<>();
			for (Song song : MusicApi.getCustomList(HycsUser.getCurHycsUser(app()), 1, 0, 100).getSongs()) {
				fav.add(song.getId());
			}
			assertTrue(fav.toString(), fav.contains(106));

			// OK on the song: Player plays the results from it
			press(KeyEvent.KEYCODE_DPAD_LEFT, 2);
			TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
			Player p = TvHost.follow();
			TextView title = p.findViewById(R.id.play_txt_song);
			assertTrue(TvHost.pumpUntil(() -> "彩虹的约定".equals(title.getText().toString()), 30000));
			assertEquals(6, DaldaRexApplication.getService().getSongs().size());
			assertEquals("彩虹的约定", DaldaRexApplication.getService().getCurSong().getName());
			TvHost.screenshot(p, "search-player");

			// the 20-minute refresh repeats this search for as many songs
			int from = mark();
			twentyMinuteTick();
			assertTrue(TvHost.pumpUntil(() -> !TvHost.requests(from, "/search/song?").isEmpty(), 30000));
			String q = TvHost.requests(from, "/search/song?").get(0);
			assertTrue(q, q.contains("keyword=%E6%9E%97%E6%99%93%E9%9B%A8&") && q.contains("pagenum=0&")
					&& q.contains("numperpage=6&") && q.contains("searchPosition=1&"));
		} finally {
			DaldaRexApplication.getService().stop();
			MusicPlayMonitor.getInstance().setPlayFlag(-1);
		}
	}

	// ---- rules ----

	@Test
	public void keyboardEditingRules() {
		SearchActivity s = TvHost.start(SearchActivity.class, new Intent());
		// delete on an empty word does nothing
		s.findViewById(R.id.keyboard_del).performClick();
		assertEquals("", word(s));
		// caps relabels the letters and uppercases what is typed; digits stay
		s.findViewById(R.id.keyboard_shift).performClick();
		assertEquals("A", ((Button) s.findViewById(R.id.keyboard_a)).getText().toString());
		s.findViewById(R.id.keyboard_a).performClick();
		s.findViewById(R.id.keyboard_1).performClick();
		s.findViewById(R.id.keyboard_shift).performClick();
		assertEquals("z", ((Button) s.findViewById(R.id.keyboard_z)).getText().toString());
		s.findViewById(R.id.keyboard_a).performClick();
		s.findViewById(R.id.keyboard_space).performClick();
		assertEquals("A1a ", word(s));
		s.findViewById(R.id.keyboard_del).performClick();
		assertEquals("A1a", word(s));
		// the mode buttons decide what confirm searches
		s.findViewById(R.id.radio_key_singer).performClick();
		s.findViewById(R.id.keyboard_enter).performClick();
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals("A1a", i.getStringExtra("keywords"));
		assertEquals(1, i.getIntExtra("searchpos", 0));
		assertFalse(i.getBooleanExtra("isHot", true));
		s.findViewById(R.id.radio_key_song).performClick();
		assertEquals("歌曲名，简拼搜索", ((EditText) s.findViewById(R.id.search_word)).getHint().toString());
		s.findViewById(R.id.keyboard_enter).performClick();
		assertEquals(2, shadowOf(app()).getNextStartedActivity().getIntExtra("searchpos", 0));
	}

	@Test
	public void hotSingersRefreshOnlyWhenThreeDaysOld() {
		StringBuilder names = new StringBuilder();
		for (int i = 1; i <= 23; i++) {
			names.append("歌手").append(i).append(',');
		}
		HycsPreferences.setString_DefaultPreference(app(), "hotsinger", names.toString());
		// a little under three days: the stored names stay, nothing is asked
		String young = String.valueOf(System.currentTimeMillis() - 3 * DAY + 60000);
		HycsPreferences.setString_DefaultPreference(app(), "updatetime", young);
		int from = mark();
		SearchActivity s = TvHost.start(SearchActivity.class, new Intent());
		assertEquals("歌手1", hot(s, R.id.hotsearchLayout_line1).get(0));
		assertEquals("歌手23", hot(s, R.id.hotsearchLayout_line2).get(11));
		assertFalse(TvHost.pumpUntil(() -> !TvHost.requests(from, "/music/artistindex?").isEmpty(), 3000));
		assertEquals(young, pref("updatetime"));
		s.finish();

		// a provider with fewer hot singers left a shorter list: the screen shows those, and still refreshes below
		HycsPreferences.setString_DefaultPreference(app(), "hotsinger", "歌手1,歌手2,歌手3,");
		SearchActivity few = TvHost.start(SearchActivity.class, new Intent());
		assertEquals(Arrays.asList("歌手1", "歌手2", "歌手3", ""), hot(few, R.id.hotsearchLayout_line1).subList(0, 4));
		few.finish();

		// a little over three days: refreshed from the server
		String old = String.valueOf(System.currentTimeMillis() - 3 * DAY - 60000);
		HycsPreferences.setString_DefaultPreference(app(), "updatetime", old);
		TvHost.start(SearchActivity.class, new Intent());
		assertTrue(TvHost.pumpUntil(() -> !old.equals(pref("updatetime")), 30000));
		assertTrue(pref("hotsinger").startsWith("林晓雨,"));
		assertEquals(1, TvHost.requests(from, "/music/artistindex?").size());
	}

	@Test
	public void resultPagingRules() {
		Intent in = new Intent(app(), SearchResultList.class).putExtra("keywords", "雨").putExtra("searchpos", 2)
				.putExtra("isHot", false);
		SearchResultList r = TvHost.start(SearchResultList.class, in);
		waitRows(r);
		List<String> first = rows(r, R.id.songname);
		assertEquals(5, first.size());
		// UP on the first page's first row stays there
		int from = mark();
		TvHost.press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(first, rows(r, R.id.songname));
		// the second page comes from the server and is short: 8 hits in all
		press(KeyEvent.KEYCODE_DPAD_DOWN, 5);
		assertTrue(TvHost.pumpUntil(() -> rows(r, R.id.search_orderid).equals(Arrays.asList("6.", "7.", "8.")), 30000));
		List<String> second = rows(r, R.id.songname);
		assertEquals(1, TvHost.requests(from, "pagenum=1&").size());
		int seen = mark();
		// DOWN past the last page wraps to the first; pages seen are not asked again
		press(KeyEvent.KEYCODE_DPAD_DOWN, 3);
		assertEquals(first, rows(r, R.id.songname));
		for (int i = 0; i < 5 && rows(r, R.id.songname).equals(first); i++) {
			TvHost.press(KeyEvent.KEYCODE_DPAD_DOWN); // down the rows to the page's end
		}
		assertEquals(second, rows(r, R.id.songname));
		TvHost.press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(first, rows(r, R.id.songname));
		assertTrue(TvHost.requests(seen, "/search/song?").isEmpty());

		// the singer cell searches that singer
		String singer = rows(r, R.id.singername).get(0);
		TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(singer, next.getStringExtra("keywords"));
		assertEquals(1, next.getIntExtra("searchpos", 0));

		// the heart when not VIP: the reminder, and nothing reaches the server
		DaldaRexConfig.isVIP = false;
		try {
			int before = mark();
			TvHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
			TvHost.press(KeyEvent.KEYCODE_DPAD_CENTER);
			assertEquals(R.id.search_fav, r.getWindow().getDecorView().findFocus().getId());
			assertEquals("收藏云同步是VIP会员专享功能", TvHost.toast());
			assertTrue(TvHost.requests(before, "/list/addsong").isEmpty());
		} finally {
			DaldaRexConfig.isVIP = true;
		}
	}
}
