package com.daldarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.musicapi.MusicList;
import com.norvazo.android.business.musicapi.MusicList.Enum_MusicListType;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.tree.HycsTreeBll;
import com.norvazo.android.business.tree.MTree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app's own client code (DAOs and parsers) against the stand-in provider. */
@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {

	/**
	 * The Application Robolectric created for this test; login and the tree client take it as
	 * their context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The song ids of a list in their order, so that two pages can be checked for overlap.
	 */
	private static List<Integer> ids(MusicList list) {
		List<Integer> ids = new ArrayList<>();
		for (Song s : list.getSongs()) {
			ids.add(s.getId());
		}
		return ids;
	}

	@Test
	public void songSearchByTitleAndBySingerInPages() {
		// With 8 title matches and 5 per page, page 0 holds 5 songs and page 1 the remaining 3,
		// and no id on page 1 may repeat one from page 0.
		MusicList first = MusicApi.songSearch("雨", 0, 5, 2, false);
		MusicList second = MusicApi.songSearch("雨", 1, 5, 2, false);
		assertEquals(8, first.getTotal());
		assertEquals(5, first.getSongs().size());
		assertEquals(3, second.getSongs().size());
		for (Song s : second.getSongs()) {
			assertTrue(s.getName().contains("雨"));
			assertFalse(ids(first).contains(s.getId()));
		}
		// The search by singer name: each of the 6 hits must carry exactly that artist name.
		MusicList bySinger = MusicApi.songSearch("林晓雨", 0, 10, 1, false);
		assertEquals(6, bySinger.getSongs().size());
		for (Song s : bySinger.getSongs()) {
			assertEquals("林晓雨", s.getArtistsName());
		}
	}

	@Test
	public void toplistSecondPageFollowsTheFirst() {
		// The first call takes 10 of the list's 30 songs. The second asks for up to 90 from offset
		// 10 and gets the remaining 20, whose first song must not be on the first page.
		MusicList first = MusicApi.getMusicListById(1001, Enum_MusicListType.TopList, 0, 10);
		MusicList rest = MusicApi.getMusicListById(1001, Enum_MusicListType.TopList, 10, 90);
		assertEquals(30, first.getTotal());
		assertEquals(10, first.getSongs().size());
		assertEquals(20, rest.getSongs().size());
		assertFalse(ids(first).contains(rest.getSongs().get(0).getId()));
		// The client must turn each song's media path into a full URL under the 128 kbps folder of
		// the media host.
		assertTrue(rest.getSongs().get(0).getMediaUrl().startsWith("http://media.music.example/mp3_128/"));
	}

	@Test
	public void loginThenProfile() {
		// The profile fetched after login must belong to the logged-in user: same name and same
		// uid.
		HycsUser user = HycsUser.Login(app, "client_user", "pw");
		assertTrue(user.isLogin());
		assertEquals("client_user", user.getUserProfile().getName());
		assertEquals(user.getUser().getUid(), user.getUserProfile().getUid());
	}

	@Test
	public void favouriteAddedListedAndDeleted() {
		HycsUser user = HycsUser.Login(app, "fav_user", "pw");
		// Counts the list first, because a new user may already have songs in it. After the add,
		// song 140 must be first and the total one higher; after the delete, it must be gone.
		int before = MusicApi.getCustomList(user, 1, 0, 100).getSongs().size();
		assertTrue(MusicApi.addSong(user, 1, 0, 140));
		MusicList fav = MusicApi.getCustomList(user, 1, 0, 100);
		assertEquals(140, fav.getSongs().get(0).getId());
		assertEquals(before + 1, fav.getTotal());
		assertTrue(MusicApi.delSong(user, 1, 140));
		assertFalse(ids(MusicApi.getCustomList(user, 1, 0, 100)).contains(140));
	}

	@Test
	public void radioGivesItsSongIds() {
		// A radio's answer carries song ids, so each Song the client builds must have a non-zero
		// id, and the radio must give more than one.
		MusicList radio = MusicApi.getMusicListById(301, Enum_MusicListType.Radio, 0, 200);
		assertTrue(radio.getSongs().size() > 1);
		for (Song s : radio.getSongs()) {
			assertNotEquals(0, s.getId());
		}
	}

	@Test
	public void operationsTreeFetchedWithItsLevels() {
		// The root (id 0) must come back with 8 children. Its second child is a radio node whose
		// reported childnumber equals the children actually parsed, and whose first grandchild is
		// an rl node.
		MTree root = new HycsTreeBll(app, 20).getMTreeFromNet(0, 10, 0, 1000);
		assertEquals(0, root.getId());
		assertEquals(8, root.getTrees().size());
		MTree radio = root.getTrees().get(1);
		assertEquals("radio", radio.getNodetypesub());
		assertEquals(radio.getChildnumber(), radio.getTrees().size());
		assertEquals("rl", radio.getTrees().get(0).getTrees().get(0).getNodetypesub());
		// Fetching that radio node on its own by id must give the same node with the same number
		// of children.
		MTree one = new HycsTreeBll(app, 20).getMTreeFromNet(radio.getId(), 1, 0, 1000);
		assertEquals(radio.getId(), one.getId());
		assertEquals(radio.getTrees().size(), one.getTrees().size());
	}
}
