package com.daldarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.daldarex.android.listadapter.GridviewAbsAdapter;
import com.norvazo.android.HycsConst;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.musicapi.model.MSong;
import com.norvazo.android.media.player.CallbackExcute;
import com.norvazo.android.media.player.Enum_CallBack;
import com.norvazo.android.media.player.callback.AbsMusicCallBack;
import com.norvazo.android.widget.Lyric;

import net.zentador.AndLessSrv;
import net.zentador.PlayControl;
import net.zentador.PlayControl.EnumPlayType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rules the Player and the grids rest on: play modes, the music service's notifications and its answers with no
 * player, lyric parsing, grid paging, media URLs (no launch).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

	private static PlayControl control(EnumPlayType type, int songs) {
		PlayControl c = new PlayControl(null);
		c.setPlayType(type);
		List<Song> list = new ArrayList<>();
		for (int i = 0; i < songs; i++) {
			list.add(new Song());
		}
		c.setSongs(list);
		return c;
	}

	@Test
	public void playModesStepThroughTheQueue() {
		// order: stops after the last song and before the first
		PlayControl c = control(EnumPlayType.Order, 4);
		assertEquals(0, c.getCurPosition());
		c.moveNext();
		assertEquals(1, c.getCurPosition());
		c.setCurPosition(3);
		c.moveNext();
		assertEquals(-1, c.getCurPosition());
		c.setCurPosition(0);
		c.movePre();
		assertEquals(-1, c.getCurPosition());

		// list loop: round at both ends
		c = control(EnumPlayType.ORDERLOOP, 4);
		c.setCurPosition(3);
		c.moveNext();
		assertEquals(0, c.getCurPosition());
		c.movePre();
		assertEquals(3, c.getCurPosition());

		// single: a song that ends plays again; next still goes on
		c = control(EnumPlayType.SingleOrder, 4);
		c.setCurPosition(1);
		PlayControl.songPosList.moveNext();
		assertEquals(1, c.getCurPosition());
		c.moveNext();
		assertEquals(2, c.getCurPosition());
		// and next on the last song and back on the first go round
		c.setCurPosition(3);
		c.moveNext();
		assertEquals(0, c.getCurPosition());
		c.movePre();
		assertEquals(3, c.getCurPosition());

		// no-repeat random: switching keeps the song that plays; a round plays each song once
		c = control(EnumPlayType.Order, 5);
		c.setCurPosition(2);
		c.setPlayType(EnumPlayType.NoRepeatRandom);
		assertEquals(2, c.getCurPosition());
		TreeSet<Integer> played = new TreeSet<>();
		for (int i = 0; i < 5; i++) {
			played.add(c.getCurPosition());
			c.moveNext();
		}
		assertEquals(new TreeSet<>(Arrays.asList(0, 1, 2, 3, 4)), played);
		assertEquals(2, c.getCurPosition());
		// and back to order, still on the same song
		c.setPlayType(EnumPlayType.Order);
		assertEquals(2, c.getCurPosition());
		c.moveNext();
		assertEquals(3, c.getCurPosition());

		// an empty queue has nothing to play
		c = control(EnumPlayType.ORDERLOOP, 0);
		assertEquals(-1, c.getCurPosition());

		// a song added at the end can be played; a queue set to none takes one
		c = control(EnumPlayType.Order, 3);
		c.addSong(3, new Song());
		c.setCurPosition(3);
		assertEquals(3, c.getCurPosition());
		c.setSongs(null);
		c.addSong(0, new Song());
		assertEquals(1, c.getSongs().size());
		assertEquals(0, c.getCurPosition());
	}

	/** Every screen hears a notification, also when one of them unregisters on hearing it. */
	@Test
	public void aScreenLeavingOnANotificationLeavesTheOthersNotified() throws Exception {
		CallbackExcute.getCallbacks().clear(); // screens of earlier tests are gone with their process
		CountDownLatch heard = new CountDownLatch(1);
		CallbackExcute.register(new AbsMusicCallBack(null) {
			@Override
			public void musicStop() {
				CallbackExcute.unregister(this);
			}

			@Override
			protected void onUnBindEvent() {
			}

			@Override
			public void onBindEvent() {
			}
		});
		AbsMusicCallBack staying = new AbsMusicCallBack(null) {
			@Override
			public void musicStop() {
				heard.countDown();
			}

			@Override
			protected void onUnBindEvent() {
			}

			@Override
			public void onBindEvent() {
			}
		};
		CallbackExcute.register(staying);
		CallbackExcute.excuteCallBack(Enum_CallBack.musicStop);
		assertTrue(heard.await(5, TimeUnit.SECONDS));
		CallbackExcute.unregister(staying);
	}

	/** The music service with no player: before any song, and for a lossless file it has no decoder for. */
	@Test
	public void serviceWithNoPlayerAnswersAndPassesOverALosslessFile() throws Exception {
		AndLessSrv srv = new AndLessSrv(RuntimeEnvironment.getApplication());
		// nothing played yet: no duration (asked on the progress timer's thread), and pause does nothing
		int[] duration = {-1};
		Thread timer = new Thread(() -> duration[0] = srv.getDuration());
		timer.setDaemon(true);
		timer.start();
		timer.join(5000);
		assertEquals(0, duration[0]);
		assertFalse(srv.pause());
		assertFalse(srv.isPaused());

		// a .flac from the USB stick: the queue goes on past it
		File dir = new File("target/stick-flac");
		dir.mkdirs();
		new File(dir, "现场.flac").createNewFile();
		srv.setSongs(MusicApi.getLocalMusicList(dir, HycsConst.MEDIAFORMAT).getSongs());
		assertTrue(srv.play(0, 0));
		try {
			assertTrue(TvHost.pumpUntil(() -> srv.getCurPosition() == -1, 10000));
		} finally {
			srv.stop();
			srv.setCurPosition(0); // the play order is shared: the next queue starts on its first song
		}
	}

	@Test
	public void lyricParsingSortsStampedLinesAndReadsTheTags() {
		Lyric l = new Lyric("[ti:雨后初晴]\r\n[ar:林晓雨]\n[al:专辑]\n[00:48.40][01:28.99]副歌\n[00:08.00]第一句\n[xx:yy]坏的\n"
				+ "[03:31.00]");
		assertEquals(Arrays.asList(8, 48, 88), l.getLRCtimes());
		assertEquals(Arrays.asList("第一句", "副歌", "副歌"), l.getLRCTexts());
		assertEquals("雨后初晴", l.getLRCInfo()[0]);
		assertEquals("林晓雨", l.getLRCInfo()[1]);
		assertEquals("专辑", l.getLRCInfo()[2]);
		assertNull(l.getLRCInfo()[4]);

		Lyric none = new Lyric(null);
		assertEquals(0, none.getLRCtimes().size());
		assertEquals(0, none.getLRCTexts().size());
	}

	/** A grid of 18 a page over these items, as the tab screens page it. */
	static class Grid extends GridviewAbsAdapter<Object> {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Grid(List items, int pages) {
			data_list = items;
			pageCount = pages;
			current_list = getSubList(items, 0, pageSize);
		}

		@Override
		protected View InitView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	@Test
	public void gridPagingSlicesEighteenAndWrapsOnlyForward() {
		List<Integer> items = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			items.add(i);
		}
		Grid g = new Grid(items, 3);
		assertEquals(18, g.getCount());
		g.showPrePage();
		assertEquals(0, g.getCurrentPage());
		g.showNextPage();
		g.showNextPage();
		assertEquals(2, g.getCurrentPage());
		assertEquals(Arrays.asList(36, 37, 38, 39), Arrays.asList(g.getItem(0), g.getItem(1), g.getItem(2), g.getItem(3)));
		assertEquals(4, g.getCount());
		g.showNextPage();
		assertEquals(0, g.getCurrentPage());
		assertEquals(0, g.getItem(0));
		g.showNextPage();
		g.showPrePage();
		assertEquals(0, g.getCurrentPage());
		assertEquals(new ArrayList<>(), g.getSubList(items, 40, 58));
	}

	/** A song whose only format has no directory of its own (WMA) plays from its path as given, extension kept. */
	@Test
	public void mediaUrlOfAFormatWithoutItsOwnDirectory() {
		MSong m = new MSong();
		m.mediaurl = "/media/101.wma";
		Song song = new Song(m);
		Song.SongType wma = new Song.SongType();
		wma.setEnumSongType(Song.Enum_songType.WMA);
		song.setSongTypeAll(List.of(wma));
		assertEquals("http://media.music.example//media/101.wma", song.getMediaUrl());
	}
}
