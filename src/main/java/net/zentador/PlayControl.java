/*
 * Keeps a song list and a shared play order, and feeds songs one at a time to a background thread.
 * The static HycsSongPosList holds song indices in play order plus a cursor into them, and
 * PlayControl rebuilds that order whenever the list or the mode changes. PlayThread loops on
 * getSong, which waits on this object's monitor until the cursor names a valid index and StartGet
 * has allowed fetching, then passes the song to excute and advances the cursor. setCurPosition and
 * movePre raise NotGoToNext so the thread skips its own advance once.
 */
package net.zentador;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.norvazo.android.business.musicapi.MusicList;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.musicapi.dao.SongDao;
import com.norvazo.android.media.player.CallbackExcute;
import com.norvazo.android.media.player.Enum_CallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayControl {
	private static final String TAG = PlayControl.class.getSimpleName();
	
	/**
	 * Static and shared: PlayThread reads and clears it after each excute, skipping one automatic
	 * moveNext.
	 */
	public static boolean NotGoToNext = false;
	public static HycsSongPosList songPosList = new HycsSongPosList();
	private Context context;
	private Song song;
	private List<Song> songs = new ArrayList<Song>();
	private PlayThread playThread;
	private EnumPlayType playType = EnumPlayType.Order;
	/**
	 * Gate for getSong; it is cleared each time getSong has to wait, so only StartGet (directly or
	 * through addSong) opens it again.
	 */
	private boolean isAllowGet = false;
	private boolean isRunning = false;
	public enum EnumPlayType {
		Order,              //顺序
		ORDERLOOP,          //循环
		RandomOrder,        //随机
		SingleOrder,        //单曲
		NoRepeatRandom      //不重复切换的随机
	}

	public static class HycsSongPosList {
		private List<Integer> songPosList = new ArrayList<Integer>();
		private int curpos;
		private int size;
		private EnumPlayType type;

		public List<Integer> getSongPosList() {
			return songPosList;
		}

		/**
		 * Reads the song index under the cursor before rebuilding, then moves the cursor to that
		 * index's new slot. For example, if the cursor held index 1 and NoRepeatRandom draws
		 * [2,0,1], the cursor ends at slot 2.
		 */
		public void initSongPosList(EnumPlayType type, int size) {
			Integer curPlayPos = null;
			try {
				// In Order mode curpos can sit at size or -1, so it is range-checked before the
				// read.
				if (songPosList.size() > 0 && songPosList.size() > curpos) {
					curPlayPos = songPosList.get(curpos);
				}
			} catch (Exception ex) {
				Log.i(TAG, "", ex);
			}

			this.type = type;
			this.size = size;
			songPosList.clear();
			switch (type) {
			case RandomOrder:
				for (int i = 0; i < size; i++) {
					// Each slot is drawn independently, so an index may appear several times and
					// another not at all.
					songPosList.add(new Random().nextInt(size));
				}
				Log.i(TAG, String.valueOf(songPosList));
				break;
			case NoRepeatRandom: {
				List<Integer> posList = new ArrayList<Integer>();
				Random random = new Random();
				for (int i = 0; i < size; i++) {
					posList.add(i);
				}
				// Draws the remaining indices without replacement, giving a permutation of
				// 0..size-1.
				while (posList.size() > 0) {
					int index = random.nextInt(posList.size());
					songPosList.add(posList.get(index));
					posList.remove(index);
				}
			}
				Log.i(TAG, String.valueOf(songPosList));
				break;
			case Order:
			case ORDERLOOP:
			case SingleOrder:
			default: {
				for (int i = 0; i < size; i++) {
					songPosList.add(i);
				}
				Log.i(TAG, String.valueOf(songPosList));
				break;
			}
			}
			if (curPlayPos != null) {
				setCurPosValue(curPlayPos);
			}
		}

		/**
		 * Wraps one step past either end: -1 becomes size-1 and size becomes 0.
		 */
		private void setCurPos(int curPos) {
			if (curPos < 0) {
				curpos = size - 1;
			} else if (curPos >= size) {
				curpos = 0;
			} else {
				curpos = curPos;
			}
		}

		public int getCurPos() {
			return curpos;
		}

		/**
		 * Keeps the last slot holding the value, so with [1,1,0] a value of 1 gives slot 1; if no
		 * slot matches, the cursor goes to slot 0.
		 */
		public void setCurPosValue(int curPos) {
			int realcurPos = 0;
			for (int i = 0; i < size; i++) {
				if (songPosList.get(i) == curPos) {
					realcurPos = i;
				}
			}
			this.curpos = realcurPos;
		}

		/**
		 * A result of -1 makes getSong wait instead of reading a song.
		 */
		public int getCurPosValue() {
			if (this.curpos >= 0 && this.curpos < size) {
				return songPosList.get(this.curpos);
			}
			return -1;
		}

		/**
		 * In Order mode the cursor stops at size after the last song, so getCurPosValue returns -1
		 * and playback waits. SingleOrder leaves the cursor unchanged.
		 */
		public void moveNext() {
			switch (this.type) {
			case Order:
				if (curpos < size) {
					curpos++;
				} else if (curpos >= size) {
					curpos = size;
				}
				break;
			case ORDERLOOP:
				if (curpos >= size - 1) {
					curpos = 0;
				} else {
					curpos++;
				}
				break;
			case RandomOrder:
				if (curpos >= size - 1) {
					curpos = 0;
					// curpos is set to 0 before the rebuild, so the rebuild moves the cursor to
					// wherever the old first entry lands in the new draw, or to 0 if that index
					// was not drawn.
					initSongPosList(EnumPlayType.RandomOrder, size);
				} else {
					curpos++;
				}
				break;
			case NoRepeatRandom:
				if (curpos >= size - 1) {
					curpos = 0;
				} else {
					curpos++;
				}
				break;
			case SingleOrder:
			}
		}

		/**
		 * In Order mode the cursor stops at -1, which also yields no song.
		 */
		public void movePre() {
			switch (this.type) {
			case Order:
				if (curpos >= 0) {
					curpos--;
				} else if (curpos < 0) {
					curpos = -1;
				}
				break;
			case ORDERLOOP:
				if (curpos <= 0) {
					curpos = size - 1;
				} else {
					curpos--;
				}
				break;
			case RandomOrder:
				if (curpos <= 0) {
					curpos = size - 1;
					// As in moveNext, the rebuild then relocates the cursor to the old last
					// entry's new slot.
					initSongPosList(EnumPlayType.RandomOrder, size);
				} else {
					curpos--;
				}
				break;
			case NoRepeatRandom:
				if (curpos <= 0) {
					curpos = size - 1;
				} else {
					curpos--;
				}
				break;
			case SingleOrder:
			}
		}
	}

	public void excute(Song song) {
	}

	public PlayControl(Context context) {
		this.context = context;
	}

	public Song getCurSong() {
		return song;
	}

	public List<Song> getSongs() {
		return songs;
	}

	/**
	 * Rebuilds the order for the new count before storing the list. A null list is stored as an
	 * empty one with size 0.
	 */
	public synchronized void setSongs(List<Song> songs) {
		if (songs != null && songs.size() > 0) {
			PlayControl.songPosList.initSongPosList(playType, songs.size());
		} else {
			PlayControl.songPosList.initSongPosList(playType, 0);
		}
		this.songs = songs != null ? songs : new ArrayList<Song>();
		Log.i(TAG,
				"setSongs end:"
						+ String.valueOf(songs != null ? songs.size() : null)
						+ " songPosList.getCurPosValue():"
						+ PlayControl.songPosList.getCurPosValue());
		notifyAll();
	}

	/**
	 * The rebuild restores the cursor by index number, not by song object.
	 */
	public synchronized void addSong(int position, Song song) {
		if (song != null && position >= 0 && position <= this.songs.size()) {
			try {
				songs.add(position, song);
				PlayControl.songPosList.initSongPosList(playType, songs.size());
				Log.v(TAG, String.format(
						"AddData position=%d,size=%d,name=%s", position,
						songs.size(), song.getName()));
				StartGet();
				notifyAll();
			} catch (Exception ex) {
				Log.e(TAG, "3", ex);
			}
		}

	}

	public int getCurPosition() {
		return PlayControl.songPosList.getCurPosValue();
	}

	/**
	 * Before the thread's first fetch, the chosen position is played as is; afterwards NotGoToNext
	 * stops the thread from stepping past it.
	 */
	public void setCurPosition(int curPosition) {
		if (playThread != null && !playThread.getIsFirstRun()) {
			NotGoToNext = true;
		}
		PlayControl.songPosList.setCurPosValue(curPosition);
	}

	/**
	 * The list's own moveNext does nothing in SingleOrder, so a manual step uses setCurPos with
	 * wraparound. The thread calls the list's moveNext directly, so playback repeats the song.
	 */
	public void moveNext() {
		if (playType == EnumPlayType.SingleOrder) {
			PlayControl.songPosList
					.setCurPos(PlayControl.songPosList.getCurPos() + 1);
		}
		PlayControl.songPosList.moveNext();
	}

	public void movePre() {
		NotGoToNext = true;
		if (playType == EnumPlayType.SingleOrder) {
			PlayControl.songPosList
					.setCurPos(PlayControl.songPosList.getCurPos() - 1);
		}
		PlayControl.songPosList.movePre();
	}

	public synchronized void StartGet() {
		isAllowGet = true;
		notifyAll();
	}

	public void setPlayType(EnumPlayType type) {
		this.playType = type;
		PlayControl.songPosList.initSongPosList(playType, songs.size());
	}

	public EnumPlayType getPlayType() {
		return playType;
	}

	/**
	 * Each pass of the wait loop reports musicListEnd. If an exception occurs before the song is
	 * read, it logs, sleeps one second and returns null.
	 */
	public synchronized Song getSong() {
		Song song = null;
		try {
			while (songs == null
					|| PlayControl.songPosList.getCurPosValue() < 0
					|| !isAllowGet) {
				isAllowGet = false;
				Log.v(TAG, String.format("notgetdata wait songPosList.getCurPosValue=%d",songPosList.getCurPosValue()));
				CallbackExcute.excuteCallBack(Enum_CallBack.musicListEnd);
				wait();
			}
			song = songs.get(PlayControl.songPosList.getCurPosValue());
			Log.d(TAG,String.format("getdata  songPosList.getCurPosValue()=%d,size=%d,songUrl=%s",songPosList.getCurPosValue(),songs.size(),song.getMediaUrl()));
			this.song = song;
			notifyAll();
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
			SystemClock.sleep(1000);
		}
		return song;
	}

	public boolean getIsRunning() {
		return isRunning;
	}

	/**
	 * Creates a thread only when none exists. Stop clears the field so a later start can create a
	 * new one.
	 */
	public synchronized void start() {
		Log.d(TAG, "Start");
		if (playThread == null) {
			isRunning = true;
			playThread = new PlayThread();
			playThread.startThread();
		}
	}

	/**
	 * The interrupt ends a wait inside getSong, which then returns null. runflag, already false,
	 * ends the run loop without advancing.
	 */
	public void Stop() {
		Log.d(TAG, "playthread stop");
		if (playThread != null) {
			playThread.stopThread();
			isRunning = false;
			playThread = null;
		}
		song = null;
	}

	class PlayThread extends Thread {
		private boolean runflag = false;
		private boolean isFirstRun = true;
		public boolean getIsFirstRun() {
			return isFirstRun;
		}
		public void stopThread() {
			runflag = false;
			interrupt();
		}

		public void startThread() {
			runflag = true;
			start();
		}

		public void run() {
			Log.d(TAG, "playthread new run");
			while (runflag) {
				try {
					Song song = PlayControl.this.getSong();
					// Radio entries with a nonzero id are swapped for the record loaded by that id
					// before playing.
					if (song != null && song.getmSong().id != 0
							&& song.getMusicType() == MusicList.Enum_MusicListType.Radio) {
						song = SongDao.getRadioSongById(song.getmSong().id);
						Log.i(TAG, "转换Radio id:" + song.getId() + " name:"
								+ song.getName());
					}
					// Cleared after the first fetch, which is what lets setCurPosition raise
					// NotGoToNext.
					isFirstRun = false;
					excute(song);
					// a manual position change already chose the next song
			        if (NotGoToNext) {
			        	NotGoToNext = false;
			        	continue;
			        }
					// Prevents advancing the cursor after Stop has been called.
					if (runflag) {
						PlayControl.songPosList.moveNext();
					}
				} catch (Exception ex) {
					// Reports the error and still advances, so the same failing entry is not
					// fetched again next pass.
					CallbackExcute.excuteCallBack(Enum_CallBack.errorReported,
							"get Radio error");
					PlayControl.songPosList.moveNext();
					Log.e(TAG, "1", ex);
				}
			}
		}
	}

}
