/*
 * Plays a song list for a music service, sending network and MP3-style files through Android's
 * MediaPlayer and local or downloaded APE, FLAC, WV and MPC files through native decoder calls on
 * a shared context handle. The excute override given to PlayControl picks a path for each song and
 * then blocks inside mp3Play, playdown, playFromNet or playdownFlac. It waits on mplayer_lock or
 * mplayer_lock_flac until a player listener, a download callback, stop() or stopJump() calls
 * notify; each finally block then releases the player or download and reports musicPlayEnd.
 * Listener, download, caller and polling threads all read and write the same fields: mplayer,
 * paused, isPrepared, curStart, downloadScale and the download flags. Static maps record
 * pre-downloaded partial files by song id; DownloadBufferThread fills them, and stop() clears them
 * along with the temp folder.
 */
package net.zentador;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.norvazo.android.HycsConst;
import com.norvazo.android.basic.setting.AudioEffectSetting;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.musicapi.MusicList;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.storage.StorageBll;
import com.norvazo.android.media.player.CallbackExcute;
import com.norvazo.android.media.player.Enum_CallBack;
import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.media.player.IMusicServiceCallback;
import com.norvazo.android.util.HYCSUtil;
import com.norvazo.android.util.NetWorkUtil;
import com.norvazo.android.util.TwoTuple;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Binder that carries out IMusicService; public methods change the PlayControl position or state
 * and wake the blocked play method, while getters read the live player or native position.
 */
public class AndLessSrv extends Binder implements IMusicService {
	private static final String TAG = AndLessSrv.class.getSimpleName();
	/**
	 * Read once from HycsConst when the class loads; it decides whether the native library is
	 * loaded and whether stop paths call audioStop.
	 */
	public static boolean isAllowFlac = HycsConst.isAllowFlac;
	/**
	 * mplayer_lock pairs the waits in the MediaPlayer play methods with notify calls from
	 * listeners, download callbacks and stop(); the finally blocks also clear mplayer under it.
	 */
	private Object mplayer_lock = new Object();
	/**
	 * The lossless download path waits on this lock instead, so its wakeups never end a
	 * MediaPlayer wait.
	 */
	private Object mplayer_lock_flac = new Object();
	private Context context = null;
	private MediaPlayer mplayer = null;
	/**
	 * Stays MODE_NONE on MediaPlayer paths and becomes the driver mode only after audioInit
	 * succeeds; getDuration uses it to choose between player polling and native queries.
	 */
	private int curMode = MODE_NONE;
	/**
	 * Passed to audioInit for every native format.
	 */
	private int driver_mode = MODE_LIBMEDIA;
	/**
	 * Fraction of the current download, from 0 to 1, that is available; seekTo uses it to cap
	 * seeks on songs still downloading.
	 */
	private float downloadScale = 0;
	/**
	 * Set by setNetEnable; DownAndPlay.downloadError ends playback only while this is true.
	 */
	boolean isNetWorkEnable = false;
	/**
	 * play() sets it so that the next excute call starts at curStart; excute clears it, so later
	 * calls start at the cue offset or at 0.
	 */
	private boolean isFlacSeekto = true;
	private int errorTimes = 0;
	//记录当前播放秒数的线程
	private ErrorThread errorThread = new ErrorThread();
	 
	static {
		// The native methods below can only run after this load; initAudioMode, pause and resume
		// catch Throwable, so a missing library shows up as a failed call.
		if (isAllowFlac) {
			System.loadLibrary("lossless");
		}
	}

	//Error codes as reported by libandless
	public static final int LIBLOSSLESS_ERR_NOCTX = 1;
	/**
	 * Codes returned by the native play functions; excute treats any non-zero value as an error.
	 */
	public static final int LIBLOSSLESS_ERR_INV_PARM = 2;
	public static final int LIBLOSSLESS_ERR_NOFILE = 3;
	public static final int LIBLOSSLESS_ERR_FORMAT = 4;
	public static final int LIBLOSSLESS_ERR_AU_GETCONF = 6;
	public static final int LIBLOSSLESS_ERR_AU_SETCONF = 7;
	public static final int LIBLOSSLESS_ERR_AU_BUFF = 8;
	public static final int LIBLOSSLESS_ERR_AU_SETUP = 9;
	public static final int LIBLOSSLESS_ERR_AU_START = 10;
	public static final int LIBLOSSLESS_ERR_IO_WRITE = 11;
	public static final int LIBLOSSLESS_ERR_IO_READ = 12;
	public static final int LIBLOSSLESS_ERR_DECODE = 13;
	public static final int LIBLOSSLESS_ERR_OFFSET = 14;
	public static final int LIBLOSSLESS_ERR_NOMEM = 15;
	//Symbolic names for player mode
	public static final int MODE_NONE = 0;
	/**
	 * The driver modes handed to audioInit; MODE_NONE marks MediaPlayer playback.
	 */
	public static final int MODE_DIRECT = 1;
	public static final int MODE_LIBMEDIA = 2;
	/**
	 * Native context handle, shared by every instance because it is static; 0 means no context,
	 * and initAudioMode passes in the old value and stores the new one.
	 */
	private static int ctx = 0;

	/**
	 * The active download helpers; playdown and playdownFlac create them only when null, and stop
	 * paths or finally blocks stop and null them.
	 */
	private DownAndPlay downPlay;
	private DownAndPlayFlac downPlayFlac;
	
	/**
	 * 下载允许播放最大错误次数限制
	 */
	private static int ALLOWERRORTIMES = 5;
	/**
	 * Incremented on every MediaPlayer completion, including the partial-buffer completions in
	 * playdown.
	 */
	public static int blockTimes = 0;
	/**
	 * Last non-zero playback second recorded by ErrorThread; completion resets it to 0.
	 */
	private static Integer eTime = 0;
	/**
	 * 播放缓存对应
	 */
	public static HashMap<String, String> bufferHashMap = new HashMap<String, String>();
	/**
	 * Cleared together with bufferHashMap by clearBufferHashMap.
	 */
	public static HashMap<String, String> bufferHashMapDownloadEnd = new HashMap<String, String>();

	//构造函数
	public AndLessSrv() {
		//启动ErrorThread
		errorThread.start();
	}

	/**
	 * Messages indexed by error code minus one, so code 1 maps to index 0.
	 */
	private static String[] andLessSystemErrors = {
			"Initialization error", "Invalid parameter",
			"Error opening file",
			"Bad or unsupported file format", "Get audio config error",
			"Set audio config error", "Audio buffer error",
			"Audio setup error", "Cannot start audio", "Write error",
			"Read error", "Decoder error", "Invalid time offset",
			"Out of memory",
			"Initialization error" };

	//***** JNI functions

	//比较特殊无法修改
	public static native int audioInit(int ctx, int mode);
	
	public static native boolean audioSetVolume(int ctx, int leftval);

	public static native boolean audioExit(int ctx);

	public static native int[] extractFlacCUE(String filePath);
	
	/**
	 * Each native play call takes the context, a file path and a start second, and returns 0 or
	 * one of the codes above.
	 */
	public static native int flacPlay(int ctx, String filePath, int start);

	public static native int alacPlay(int ctx, String filePath, int start);
	
	public static native int apePlay(int ctx, String filePath, int start);

	public static native int apeDuration(int ctx, String filePath);
	
	public static native int wvPlay(int ctx, String filePath, int start);

	public static native int wvDuration(int ctx, String filePath);
	
	public static native int mpcPlay(int ctx, String filePath, int start);
	
	public static native int wavPlay(int ctx, String filePath, int start);

	public static native boolean audioStop(int ctx);

	public static native boolean audioPause(int ctx);

	public static native boolean audioResume(int ctx);

	public static native int audioGetDuration(int ctx);

	public static native int audioGetCurPosition(int ctx);
	
	public static void updateTrackLen(int val){};
	
	/**
	 * Song most recently handed to excute; the cue-offset math in getCurSecond, getDuration and
	 * andLessPlay reads its tag.
	 */
	private Song curSong;
	/**
	 * Start offset in seconds for the current song; andLessPlay adds the cue start to it, and the
	 * prepared listener converts it to milliseconds.
	 */
	private int curStart;
	private DownloadBufferThread downbufferThread;
	private PlayControl playControl;
	// states
	private boolean paused;
	/**
	 * Cleared before each MediaPlayer prepare and set in onPrepared; getDuration polls it.
	 */
	private boolean isPrepared;
	HycsConst hycsConst;

	/**
	 * Raises the calling thread to audio priority. Only the no-argument constructor starts
	 * ErrorThread; this one does not.
	 */
	public AndLessSrv(Context context) {
		this.context = context;
		Log.d(TAG, "onCreate()");
		
		/* 提高当前线程的优先级 */
		
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		// Local songs, or songs in a Local list, go to andLessPlay. Remote songs go to
		// playdownFlac or playdown when HycsConst.isPlayAndDown is set, and to playFromNet
		// otherwise.
		playControl = new PlayControl(this.context) {
			@Override
			public void excute(Song song) {
				AndLessSrv.this.curSong = song;
				try {
					int code = 0;
					if (AndLessSrv.this.curSong != null) {
						if (AndLessSrv.this.curSong.getIsLocal() ||
								MusicList.Enum_MusicListType.Local == AndLessSrv.this.curSong.getMusicType()) {
							String mediaPath = AndLessSrv.this.curSong.getMediaUrl();
							Log.i(TAG, android.os.Process.myTid() + ": trying to play" + mediaPath
									+ "  ctx :" + ctx);
							CallbackExcute
									.excuteCallBack(Enum_CallBack.musicPlayed);
							// A song tag holds cue seconds as "start[,end]"; with tag "120,300"
							// the song is played from 120.
							if (isFlacSeekto) {
								isFlacSeekto = false;
								code = andLessPlay(mediaPath, curStart);
							}else if (!TextUtils.isEmpty(song.getTag())){
								int effectStart = Integer
										.parseInt(song.getTag().split(",")[0]);
								code = andLessPlay(mediaPath, effectStart);
								Log.i(TAG, "cue startSecond:" + effectStart);			
							} else {
								code = andLessPlay(mediaPath, 0);
							}
							
							// Local files count as fully available for getDownloadScale.
							downloadScale = 1.0f;
						} else {
							String urlPath = AndLessSrv.this.curSong.getMediaUrl();
							// The query-string URL is used only by playFromNet; the download paths
							// receive the Song itself.
							urlPath += "?ctx_productid=" + HycsConst.productid
									+ "&type=11"
									+ "&"+HycsConst.versionChannel;
							Log.i(TAG, android.os.Process.myTid()
									+ ": trying to play urlPath:"
									+ urlPath);
							CallbackExcute
									.excuteCallBack(Enum_CallBack.musicPlayed);						
							if(HycsConst.isPlayAndDown) {		
								
								if (AndLessSrv.this.curSong != null && !TextUtils.isEmpty(AndLessSrv.this.curSong.getMediaUrl())) {	
									// Only these four exact suffix spellings go to the native
									// download path; any other case, such as ".Flac", goes to
									// playdown.
									if (AndLessSrv.this.curSong.getMediaUrl().endsWith(".flac") || AndLessSrv.this.curSong.getMediaUrl().endsWith(".FLAC")
											|| AndLessSrv.this.curSong.getMediaUrl().endsWith(".APE") || AndLessSrv.this.curSong.getMediaUrl().endsWith(".ape")) {
										code = playdownFlac(AndLessSrv.this.curSong);
									} else {
										code = playdown(AndLessSrv.this.curSong);
									}
								}		
							 }
							 else {
								if (!TextUtils.isEmpty(urlPath)) {
									code = playFromNet(urlPath, 0);
								}
							 }
							
						}

					}
					
					// Code 0 means the play method returned normally; any other code reports
					// errorReported with a generic message.
					if (code == 0) {
						Log.d(TAG, android.os.Process.myTid()
								+ ": xxxPlay() returned normally");
					} else {
						Log.e(TAG, String.format(
								"run(): xxxPlay() returned error %d",
								Integer.valueOf(code)));
						String ers = "Media player error";
						try {
							String s = andLessSystemErrors[code - 1];
						} catch (Exception ex) {
						}
						CallbackExcute.excuteCallBack(
								Enum_CallBack.errorReported, ers);
					}
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}

			}
		};
	}

	public float getDownloadScale() {
		return downloadScale;
	}
	
	/**
	 * Throwable is caught so that a native library that was never loaded makes this return false.
	 * Because ctx is overwritten, a failed init leaves it at 0 and curMode unchanged.
	 */
	private boolean initAudioMode(int mode) {
		boolean success = false;
		try {
			ctx = audioInit(ctx, mode);
		} catch (Throwable e) {
			Log.e(TAG, "", e);
			return success;
		}
		if (ctx == 0)
			Log.e(TAG, "audioInit() failed");
		else {
			curMode = mode;
			success = true;
		}
		return success;
	}

	/**
	 * 用户已登录时，在后台线程上传播放记录
	 */
	private void upPlayTrace(final Song song) {
		// The trace upload runs on its own thread, so the completion listener that calls this
		// never blocks on the network.
		new Thread("upPlayTrace") {
			public void run() {
				try {
					HycsUser user = HycsUser.getCurHycsUser(context);
					if (user.isLogin()) {
						MusicApi.addSongTrace(user, song.getId());
					}
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
			};
		}.start();
	}
	
	/**
	 * Returns true even when playControl is null and nothing was set.
	 */
	public boolean setSongs(List<Song> songs) {
		if (playControl != null)
			this.playControl.setSongs(songs);
		return true;
	}

	public int getMode() {
		return curMode;
	}

	public Song getCurSong() {
		return this.playControl.getCurSong();
	}

	public List<Song> getSongs() {
		return this.playControl.getSongs();
	}

	/**
	 * position may equal the list size, which appends; a negative or larger position, or a null
	 * song, returns false.
	 */
	public boolean addToSongs(Song song, int position) {
		boolean result = true;
		if (song == null || position < 0
				|| position > this.playControl.getSongs().size()) {
			result = false;
		} else {
			try {
				this.playControl.addSong(position, song);
				Log.d(TAG,
						String.format("Add Song Name:%s ,at Positon:%d",
								song.getName(), position));
			} catch (Exception e) {
				result = false;
				Log.e(TAG, "", e);
			}
		}
		return result;
	}

	/**
	 * Stops the MP3 download first, then PlayControl, then wakes the blocked play method: native
	 * playback is stopped directly, and a MediaPlayer wait is notified so its finally block
	 * releases the player.
	 */
	public boolean stop() {
		if (downPlay != null) {
			downPlay.stop();
			downPlay = null;
		}
		paused = false;
		this.playControl.Stop();
		if (this.playControl != null) {
			if (mplayer == null) {
				if (isAllowFlac) {
					audioStop(ctx);
				}
			} else {
				synchronized (mplayer_lock) {
					Log.i(TAG, "Notify");
					mplayer_lock.notify();
				}
			}

		} else
			Log.d(TAG, String.format(
					"stop(): player thread was null (my tid %d)",
					Integer.valueOf(android.os.Process.myTid())));
		// Every stop deletes the pre-downloaded files as well, so the next playback downloads them
		// again.
		clearBufferHashMap();//由于停歌，清空所有下载文件
		CallbackExcute.excuteCallBack(Enum_CallBack.musicStop);
		Log.d(TAG, "stop()");
		return true;
	}

	/*停止下载声音*/
	public boolean stopJump() {

		// Used by play() to end the previous song before the next one starts. Unlike stop(), it
		// leaves PlayControl, the buffer maps and the temp folder alone.
		if (downPlay != null) {
			downPlay.stop();
			downPlay = null;
		}
		if (downPlayFlac != null) {
			downPlayFlac.stop();
			downPlayFlac = null;
		}
		paused = false;
		Log.d(TAG, "jump stop()");
		if (mplayer == null) {
			if (isAllowFlac) {
				audioStop(ctx);
			}
			// In native mode it also wakes playdownFlac, whose finally block then stops the
			// lossless download.
			synchronized (mplayer_lock_flac) {
				mplayer_lock_flac.notify();
			}
		}else {
			synchronized (mplayer_lock) {
				mplayer_lock.notify();
			}
		}
		return true;
	}
	
	public void setPlayType(PlayControl.EnumPlayType type) {
		this.playControl.setPlayType(type);
		CallbackExcute.excuteCallBack(Enum_CallBack.musicChangeMode,
				String.valueOf(type));
	}

	public PlayControl.EnumPlayType getPlayType() {
		return this.playControl.getPlayType();
	}
	
	/**
	 * Returns false only for a null list or an out-of-range position. The order matters: position
	 * and curStart are stored before stopJump ends the old song, and StartGet comes last.
	 */
	public boolean play(int position, int start) {
		boolean result = false;
		isFlacSeekto = true;
		Log.i(TAG,
				String.format("play(%d)  start(%d)", position,
						start));
	
		List<Song> songs = this.playControl.getSongs();
		if (songs == null || position >= this.playControl.getSongs().size()
				|| position < 0)
			return result;
		curStart = start;
		this.playControl.setCurPosition(position);
		this.playControl.start();
		stopJump();
		this.playControl.StartGet();
		Song song = songs.get(position);
		Log.d(TAG, String.format(
				"play(): created new thread from %d,Song name:%s",
				Integer.valueOf(android.os.Process.myTid()), song != null ? song
						.getName() : ""));
		result = true;
		return result;
	}

	/**
	 * Despite its name, the value is in milliseconds, because it goes straight to
	 * MediaPlayer.seekTo. With a 200 s song at downloadScale 0.5, allowDuration is 100000, so a
	 * request of 150000 becomes 95000; at scale 0.02 the cap is 4000 - 5000, which clamps to 0.
	 */
	public boolean seekTo(int second) {
		try {
			if (mplayer != null && HycsConst.isPlayAndDown && (curSong==null ||(!curSong.getIsLocal())) && !downloadEnd) {
				int duration = curSong.getPlayLength();
				int allowDuration = (int)(duration*downloadScale)*1000;
				Log.i(TAG,String.format("test seek duration:(%d),allowDuration:%d",duration, allowDuration));
				if(second > allowDuration - 5000) second = allowDuration - 5000;
				if(second < 0) second = 0;
			}

			seektoWithPause(second);
			Log.d(TAG, String.format("seekTo second:(%d)", second));

		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		// Returns true even when the seek threw.
		return true;
	}

	/**
	 * Captures the current music volume, then seeks on a new thread and raises the volume from 0
	 * back to that level in 10 ms steps; a level of 10 takes 11 steps, about 110 ms.
	 */
	private void seektoWithPause(final int second) {
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		final int PreVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		
	   /*跳转后把音量从零逐步调回原来的大小*/
		new Thread() {
			
			public void run() {
				try {
					mplayer.seekTo(second);
					for(int i = 0; i <= PreVolume; i++){
						am.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
						Thread.sleep(10);	
					}
				}catch(Exception ex){}
			}
		}.start();
	}
	
	/**
	 * Moves PlayControl first and then plays its new position from 0; playPrevious does the same
	 * in the other direction.
	 */
	public boolean playNext() {
		Log.d(TAG, "playNext() " + this.playControl.getCurPosition());
		this.playControl.moveNext();
		this.play(this.playControl.getCurPosition(), 0);//播放歌
		return true;
	}

	public boolean playPrevious() {
		Log.d(TAG, "playPrevious()");
		this.playControl.movePre();
		this.play(this.playControl.getCurPosition(), 0);
		return true;
	}

	public boolean isRunning() {
		return this.playControl.getIsRunning();
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Returns false when already paused. On the MediaPlayer path the flag is set before pausing
	 * and rolled back on error. On the native path the call runs at urgent-audio priority, the old
	 * priority is restored, and paused is set only if audioPause reports success.
	 */
	public boolean pause() {
		boolean  result = false;
		Log.d(TAG, "pause()");
		if (!paused) {
			if (mplayer != null) {
				paused = true;
				try {
					mplayer.pause();
					Log.d(TAG, "pause() end");
				} catch (Exception e) {
					Log.e(TAG, "Mplayer exception in pause()", e);
					paused = false;
				}
			} else {
				try {
					int tmpPriority = android.os.Process
							.getThreadPriority(android.os.Process.myTid());
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
					if (audioPause(ctx))
						paused = true;
					android.os.Process.setThreadPriority(tmpPriority);
				} catch (Throwable e) {
					Log.e(TAG, "Mplayer exception in pause()", e);
				}
			}
			// Fires whenever a pause was attempted, even a failed one.
			CallbackExcute.excuteCallBack(Enum_CallBack.musicPause);
			result = paused;
		}
		return result;
	}

	/**
	 * If PlayControl is not running, the current position restarts from 0 first. The method
	 * returns true only when it was paused and is no longer paused.
	 */
	public boolean resume() {
		boolean result = false;
		Log.d(TAG, "resume()");
		try {
			if (!isRunning()) {
				this.play(this.getCurPosition(), 0);
			}
		} catch (Exception ex) {
		}

		// 播放、暂停
		if (paused) {
			if (mplayer != null) {
				paused = false;
				try {
					mplayer.start();
				} catch (Exception e) {
					Log.e(TAG, "Mplayer exception in resume()", e);
					paused = true;
				}
			} else {
				try {
					int tmpPriority = android.os.Process
							.getThreadPriority(android.os.Process.myTid());
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
					if (audioResume(ctx)) {
						paused = false;
					}
					android.os.Process.setThreadPriority(tmpPriority);
				} catch (Throwable e) {
					Log.e(TAG, "Mplayer exception in resume()", e);
				}
			}
			CallbackExcute.excuteCallBack(Enum_CallBack.musicResume);
			if (!paused)
				result = true;
		}
		return result;
	}
	
	/**
	 * The native position is shifted by curStart and by the cue start; with curStart 240, a cue
	 * start of 120 and a native position of 10, the result is 130.
	 */
	public int getCurSecond() {
		int result=0;
		if (mplayer != null) {
			synchronized (mplayer_lock) {
				// The play thread releases the player and clears the field under this lock.
				result = mplayer != null ? mplayer.getCurrentPosition() / 1000 : 0;
			}
		} else {
			if (ctx != 0) {
				if(curSong != null && !TextUtils.isEmpty(curSong.getTag())){
					int startSecond = Integer.parseInt(curSong.getTag().split(",")[0]);
					result = audioGetCurPosition(ctx) + curStart - startSecond;
				}else {
					result = audioGetCurPosition(ctx) + curStart;
				}
			}
		}
		return result;
	}

	public int getCurPosition() {
		return this.playControl.getCurPosition();
	}

	public boolean setCurPosition(int position) {
		boolean result=false;
		this.playControl.setCurPosition(position);
		return result;
	}

	/**
	 * The polling comment below covers MediaPlayer mode: the song's stored length wins when it is
	 * non-zero, and otherwise the player's length in ms is divided by 1000.
	 */
	public int getDuration() {
		int result = 0;
		if (curMode == MODE_NONE) {
			// In MediaPlayer mode this polls every 200 ms until isPrepared is set by a prepare
			// listener, or until there is no player (none played yet, or it was released).
			do {SystemClock.sleep(200);}
			while (!isPrepared && mplayer != null);
			if (mplayer == null || !isPrepared) {
				// Do nothing
			} else {
				return curSong!=null && curSong.getPlayLength() !=0?curSong.getPlayLength(): mplayer.getDuration() / 1000;
			}
		}
		// The native branch uses the cue tag: "120,300" gives 180, while "120" alone gives the
		// native duration minus 120.
		if (ctx != 0) {
			Song song = getCurSong();
			if (song == null || TextUtils.isEmpty(song.getTag())) {
				return audioGetDuration(ctx);
			}
			int startSecond = Integer.parseInt(curSong.getTag().split(",")[0]);
			if (curSong.getTag().split(",").length > 1) {
				int endSecond = Integer.parseInt(curSong.getTag().split(",")[1]);
				result = endSecond - startSecond;
			} else {
				result = audioGetDuration(ctx) - startSecond;
			}
		}
		return result;
	}
	
	/**
	 * 根据传入歌曲进行播放，根据判断歌曲具体类型，执行具体播放方法
	 * @param filePath
	 * @param start 开始秒数
	 * @return 返回错误码（0不是错误）
	 */
	private int andLessPlay(String filePath, int start) {
		// Dispatches on the file suffix in two spellings each; any other suffix, .wav included,
		// goes to MediaPlayer via mp3Play. A native branch returns 0 without playing when
		// initAudioMode fails.
		int code = 0;
		// For cue tracks curStart includes the cue start, e.g. tag "120" with start 30 gives 150,
		// while the native call still receives 30.
		if(curSong != null && !TextUtils.isEmpty(curSong.getTag())){
			int startSecond = Integer.parseInt(curSong.getTag().split(",")[0]);
			curStart = startSecond + start;
		} else {
			curStart = start;
		}
		Log.i(TAG, new StringBuilder()
				.append(android.os.Process.myTid())
				.append("andLessPlay:")
				.append(filePath).append(" Start :").append(String.valueOf(curStart)).toString());
		if (filePath.endsWith(".ape") || filePath.endsWith(".APE")) {
			if (initAudioMode(driver_mode)) {
				code = apePlay(ctx, filePath, start);
			}
		} else if (filePath.endsWith(".flac") || filePath.endsWith(".FLAC")) {
			if (initAudioMode(driver_mode)) {
				Log.i(TAG, "flac    flack:driver_mode:"
						+ String.valueOf(driver_mode) + "ctx:" + ctx
						+ " filepath: " + filePath + "Start:" + start);
				code = flacPlay(ctx, filePath, start);
			}
		} else if (filePath.endsWith(".wv") || filePath.endsWith(".WV")) {
			if (initAudioMode(driver_mode)) {
				code = wvPlay(ctx, filePath, start);
			}
		} else if (filePath.endsWith(".mpc") || filePath.endsWith(".MPC")) {
			if (initAudioMode(driver_mode)) {
				code = mpcPlay(ctx, filePath, start);
			}
		} else {
			curMode = MODE_NONE;
			code = mp3Play(filePath, start);
		}
		return code;
	}
	/**
	 * Result returned by mp3Play: reset to 0 at its start, set to LIBLOSSLESS_ERR_DECODE by the
	 * error listeners.
	 */
	private int mp3Code = 0;

	/**
	 * Prepares synchronously, seeks to start seconds converted to ms, then waits until a listener
	 * or stop() notifies. Interruption or any other exception yields code 2, the latter after a
	 * 500 ms pause, and the finally block always releases the player.
	 */
	private int mp3Play(String filePath, int start) {
		int code = 0;
		try {
			mp3Code = 0;
			isPrepared = false;
			if (mplayer == null)
				mplayer = new MediaPlayer();
			curStart = start;
			if (mplayer == null) {
				code = 1;
				return code;
			} else {
				mplayer.setDataSource(filePath);
				setMediaListener();
				mplayer.prepare();
				mplayer.seekTo(start * 1000);
			}
			synchronized (mplayer_lock) {
				Log.d(TAG, "mp3play wait()");
				mplayer_lock.wait();
				return mp3Code;
			}
		} catch (InterruptedException e) {
			Log.e(TAG, "mplayer interrupt");
			code = 2;
		} catch (Exception e) {
			Log.e(TAG, "Exception in extPlay()", e);
			SystemClock.sleep(500);
			code = 2;
		} finally {
			synchronized (mplayer_lock) {
				Log.d(TAG, "mp3Play " +
						" finally(): ");
				CallbackExcute.excuteCallBack(Enum_CallBack.musicPlayEnd);
				if (mplayer != null) {
					if (mplayer.isPlaying()) {
						mplayer.stop();
					}
					mplayer.release();
				}
				mplayer = null;
			}

		}
		return code;
	}

	/**
	 *下载方式播放，flac无损歌曲
	 * @param song
	 * @return
	 */
	public int playdownFlac(Song song) {
		// A null song returns 0 at once; every other path also returns 0.
		if(song == null)
			return 0;
		try {
			// DownAndPlayFlac is created once per song. The wait ends when its buffer thread
			// finishes andLessPlay, when the download fails, or when stopJump notifies.
			synchronized (mplayer_lock_flac) {
				Log.i(TAG, " flac strat playFlac");
				if (downPlayFlac == null) {
					downPlayFlac = new DownAndPlayFlac(context, song);
					downPlayFlac.startDownload();
				}
				Log.d(TAG, "mplayer mplayer_lock_flac wait()");
				
				 mplayer_lock_flac.wait();
			}
		} catch (Exception e) {
			// 清理在finally中进行
		} finally {
			// Stops the lossless download on every exit, so a woken wait also ends the download.
			synchronized (mplayer_lock_flac) {
				CallbackExcute.excuteCallBack(Enum_CallBack.musicPlayEnd);
				if (downPlayFlac != null) {
					downPlayFlac.stop();
					downPlayFlac = null;
				}
			}
		}
		return 0;
	}
	
	/**
	 * 下载方式播放mp3等MediaPlayer支持的歌曲
	 * @param song
	 * @return 0
	 */
	public int playdown(Song song) {
		// Plays a song while it is still downloading. Each partial file is played to its end; the
		// completion listener then saves the position in ms, and the next buffer callback reloads
		// the longer file and seeks back to that position.
		try {
			curMode = MODE_NONE;
			Log.i(TAG, "playdown start");
			synchronized (mplayer_lock) {
				if(song == null)
					return 0;
				isPrepared = false;
				// Reset so that the first prepare starts from the beginning.
				down_curposition = 0;
				if (mplayer == null)
					mplayer = new MediaPlayer();
				if (downPlay == null) {
					downPlay = new DownAndPlay(context, song);
					downPlay.startDownload();
				}
				// Stops a pre-download thread left over from an earlier downloadEnd.
				if (downbufferThread != null) {
					downbufferThread.stopRun();
					downbufferThread = null;
				}
				mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						blockTimes++;
						down_iscomplete = true;
						down_curposition = mp.getCurrentPosition();			
						// A completion ends playback only after the full download has arrived;
						// before that it just marks the player as ready for a reload.
						if (downloadEnd){			
							synchronized (mplayer_lock) {
								mp3Code = LIBLOSSLESS_ERR_DECODE;
								mplayer_lock.notify();
								// The trace is uploaded only for songs whose inner id is non-zero.
								if(getCurSong().getmSong().id != 0){								
									upPlayTrace(curSong);
								}
							}												
						}
						
					}
				});
				mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						// After a reload, playback resumes at the saved position and is paused
						// again at once if the service was paused, so the paused state survives a
						// buffer reload.
						isPrepared = true;
						if (down_curposition != 0) {
							mplayer.seekTo(down_curposition);
						}
						mplayer.start();
						if (isPaused()) {
							mplayer.pause();
						}
					}
				});
				mplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						CallbackExcute.excuteCallBack(Enum_CallBack.errorReported, "Media player error");
						synchronized(mplayer_lock) {
							mp3Code=LIBLOSSLESS_ERR_DECODE;
							mplayer_lock.notify();
						}
						Log.e(TAG, "mplayer playback aborted with errors: " + what
								+ ", " + extra);
						return false;
					}
				});
				// With paused false, resume() restarts the current song from 0 only if PlayControl
				// is not running, and otherwise changes nothing.
				mplayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

					@Override
					public void onSeekComplete(MediaPlayer mp) {
						if (!isPaused()) {
							resume();
						}
					}
				});
				Log.d(TAG, "mplayer wait(): ");
				
				// wait releases mplayer_lock, which lets the listeners and download callbacks take
				// it to notify.
				mplayer_lock.wait();

				return 0;
			}
		} catch (InterruptedException e) {
			Log.e(TAG, "mplayer interrupt");
		} catch (Exception e) {
			SystemClock.sleep(500);
			Log.e(TAG, "", e);
		} finally {
			// Release, download stop and clearing happen together under the lock, so getCurSecond
			// never uses a player that has been released.
			synchronized (mplayer_lock) {
				Log.d(TAG, "mplayer finally(): ");
				CallbackExcute.excuteCallBack(Enum_CallBack.musicPlayEnd);
				if (mplayer != null) {
					if (mplayer.isPlaying()) {
						mplayer.stop();
					}
					mplayer.release();
				}
				if (downPlay != null) {
					downPlay.stop();
					downPlay = null;
				}
				mplayer = null;
			}
		}
		return 0;
	}

	/**
	 * 网络播放歌曲
	 */
	private int playFromNet(String fileUrl, int start) {
		// Returns 0 without playing for an empty URL or no current song, and 1 if no player
		// exists. Interruption or any other exception yields code 2; otherwise it prepares
		// asynchronously and waits.
		int code = 0;
		curMode = MODE_NONE;
		if (TextUtils.isEmpty(fileUrl) || curSong == null){
			return code;
		}
		try {
			isPrepared = false;
			if (mplayer == null)
				mplayer = new MediaPlayer();
			if (mplayer == null) {
				code = 1;
				return code;
			}

			// 开关打开时把域名换成IP
			if (HycsConst.isConvertIp) {
				// When the switch is on, the host name is replaced by HycsConst.TvIp before the
				// URL is parsed.
				fileUrl = HYCSUtil.changeDomainToIp(fileUrl, HycsConst.TvIp);
			}
			Log.d(TAG, "setDatsouce: " + fileUrl);
			mplayer.setDataSource(context, Uri.parse(fileUrl));
			setMediaListener();
			mplayer.prepareAsync();

			synchronized (mplayer_lock) {
				Log.d(TAG, "mplayer mplayer_lock wait(): ");
				mplayer_lock.wait();
			}
		} catch (InterruptedException e) {
			Log.e(TAG, "mplayer interrupt");
			code = 2;
		} catch (Exception e) {
			Log.e(TAG, "Exception in extPlay()", e);
			SystemClock.sleep(500);
			code = 2;
		} finally {
			synchronized (mplayer_lock) {
				Log.d(TAG, "mplayer finally(): ");
				CallbackExcute.excuteCallBack(Enum_CallBack.musicPlayEnd);
				if (mplayer != null) {
					if (mplayer.isPlaying()) {
						mplayer.stop();
					}
					mplayer.release();
				}
				mplayer = null;
			}
		}
		return code;
	}
	
	/**
	 * 设置MediaPlayer的错误、完成、准备监听
	 */
	private void setMediaListener() {
		// Returning false makes MediaPlayer also call the completion listener, so after an error
		// that listener runs too and notifies a second time.
		mplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				CallbackExcute.excuteCallBack(Enum_CallBack.errorReported, "Media player error");
				synchronized(mplayer_lock) {
					mp3Code = LIBLOSSLESS_ERR_DECODE;
					mplayer_lock.notify();
				}
				Log.e(TAG, "mplayer playback aborted with errors: " + what
						+ ", " + extra);
				return false;
			}
		});

		mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Log.d(TAG, "mplayer playback completed");
				//blockTimes两个地方共享
				errorTimes = 0;
				eTime = 0;
				blockTimes++;
				synchronized (mplayer_lock) {
					mplayer_lock.notify();
					if(getCurSong().getmSong().id != 0){
					upPlayTrace(curSong);
					}
				}
			}
		});
		mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// curStart is in seconds, so 30 seeks to 30000 ms.
				isPrepared = true;
				if (curStart != 0) {
					mplayer.seekTo(curStart*1000);
				}
				mplayer.start();
			}
		});
	}

	public boolean registerCallback(IMusicServiceCallback cb) {
		return CallbackExcute.register(cb);
	}

	public boolean unregisterCallback(IMusicServiceCallback cb) {
		return CallbackExcute.unregister(cb);
	}

	/**
	 * Flags shared by the download callbacks and playdown. down_iscomplete means the player has
	 * run out of buffered data, or has not loaded yet, and should reload on the next buffer.
	 * downloadEnd means no more data will come, which also lifts the seek cap.
	 */
	private int down_curposition_flac = 0;
	boolean down_iscomplete_flac = true;
	boolean downloadEnd_flac = false;
	private int down_curposition = 0;
	boolean down_iscomplete = true;
	boolean downloadEnd = false;

	/**
	 * Each new download resets the flags so that its first buffer callback loads the player.
	 */
	class DownAndPlay extends DownAndPlayMusic {
		public DownAndPlay(Context context, Song song) {
			super(context, song);
			down_iscomplete = true;
			downloadEnd = false;
		}

		@Override
		protected void dealwithBuffer(String musicPath, float scale) {
			downloadScale = scale;
			try {
				musicPath = replaceAAC(musicPath);
				if (mplayer != null) {
					if (down_iscomplete) {
						mplayer.reset();
						mplayer.setDataSource(musicPath);
						mplayer.prepareAsync();
						down_iscomplete = false;
					}
				}
			} catch (Exception e) {
				// A failed reload wakes playdown, so its finally block releases the player.
				synchronized (mplayer_lock) { mplayer_lock.notify();}
				Log.e(TAG, "Exception in extPlay()", e);
			}
		}

		@Override
		protected void downloadError() {
			//网络断开时候，不解放
			if (isNetWorkEnable) {
				// Without the network flag the error leaves playdown waiting; setNetEnable later
				// calls reConnect on this download.
				Log.e(TAG, "downloadError ");
				downloadEnd = true;
				synchronized (mplayer_lock) {
					mplayer_lock.notify();
				}
			}
		}

		@Override
		protected void downloadEnd(String musicPath) {
			// Marks the song as complete, starts pre-downloading upcoming songs when enabled, and
			// reloads the full file only if the player already reached the end of its partial
			// data.
			downloadScale = 1.0f;
			downloadEnd = true;
			try {
				musicPath = replaceAAC(musicPath);
				if(HycsConst.isAllowPreDownload) {
					downbufferThread = new DownloadBufferThread(getSongs());
					downbufferThread.start();
				}
				if (mplayer != null) {
					if (down_iscomplete) {
						mplayer.reset();
						mplayer.setDataSource(musicPath);
						mplayer.prepareAsync();
						down_iscomplete = false;
					}
				}
			} catch (Exception e) {
				downloadEnd = true;
				synchronized (mplayer_lock) {
					mplayer_lock.notify();
				}
				Log.e(TAG, "Exception in extPlay()", e);
			}
		}
	}

	/**
	 * Lossless variant: the first buffer callback starts native playback of the partial file on a
	 * new thread, and later callbacks only update downloadScale.
	 */
	class DownAndPlayFlac extends DownAndPlayMusic {
		private int down_curposition = 0;
		public DownAndPlayFlac(Context context, Song song) {
			super(context, song);
			down_iscomplete_flac = true;
			downloadEnd_flac = false;
		}

		@Override
		protected void dealwithBuffer(final String musicPath, float scale) {
			Log.i(TAG, "flac dealwithBUffer scale:" + String.valueOf(scale));
				downloadScale = scale;
			new Thread() {
				public void run() {
					try {
						if (down_iscomplete_flac) {
							down_iscomplete_flac = false;
							// andLessPlay returns when native playback ends; the notify then ends
							// playdownFlac's wait.
							andLessPlay(musicPath,down_curposition_flac);
							Log.i(TAG, "flac mplayer_lock_flac notify :");
							synchronized (mplayer_lock_flac) {
								mplayer_lock_flac.notify();
							}
						}
					} catch (Exception e) {
						synchronized (mplayer_lock_flac) {
							mplayer_lock_flac.notify();
						}
						Log.e(TAG, "Exception in extPlay()", e);
					}
				};
			}.start();
		}

		@Override
		protected void downloadError() {

			Log.i(TAG, "flac downloadError");
			downloadEnd_flac = true;
			synchronized (mplayer_lock_flac) {
				mplayer_lock_flac.notify();
			}
		}

		@Override
		protected void downloadEnd(String musicPath) {
			Log.i(TAG, " flac downloadEnd");
		}
	}

	/**
	 * Pre-downloads the first part of up to five songs in PlayControl's play order, starting at
	 * its current index, and records each temp file in bufferHashMap.
	 */
	class DownloadBufferThread extends Thread {
		private boolean runFlag = true;
		private List<Song> songs;

		public DownloadBufferThread(List<Song> songs) {
			this.songs = songs;
		}

		/**
		 * Clearing the flag and interrupting lets the loop skip all remaining songs.
		 */
		public void stopRun() {
			runFlag = false;
			interrupt();
		}

		@Override
		public void run() {
			if(songs != null) {
				int i = 0;
				int size = songs.size(); 
				List<Integer> listPos = PlayControl.songPosList.getSongPosList();
				int pos = 0;
				Song song = null;
				// i indexes the play-order list, which maps to a song index; with current index 3
				// and 6 songs, i takes 3, 4 and 5.
				pos:for(i = PlayControl.songPosList.getCurPos(); i < PlayControl.songPosList.getCurPos() + 5 && i < size; i++) {
					pos = listPos.get(i);
					song =  songs.get(pos);
					// Songs already stored, local, or already buffered are skipped; once runFlag
					// is false every remaining song is skipped.
					if(!runFlag || !TextUtils.isEmpty(StorageBll.getSongAddress(context, song)) || song.getIsLocal()
							|| bufferHashMap.containsKey(String.valueOf(song.getId())))		
						continue pos;
						OutputStream output = null;
						InputStream is = null;
						byte[] buffer = null;
						long count = 0;
						long updateCount = 0;
						int read = 0;
						try{
							String url = song.getMediaUrl();
							int songId = song.getId();
							File tempFile = null;
							DownAndPlayMusic.ensureFolderExists(HycsConst.tempPath);
							// The suffix is taken from the URL's last dot, e.g. ".flac", and
							// defaults to ".mp3".
							String fileNameSuffix = ".mp3";
							if(!TextUtils.isEmpty(url)) {
								int lastDot = url.lastIndexOf(".");
								if(lastDot != -1) {
									fileNameSuffix = url.substring(lastDot, url.length());
								}
							}
							// When this marker file exists, the temp name is built from the
							// current time and passed to AudioEffectSetting; otherwise a normal
							// temp file is created in tempPath.
							File markerFile = new File("/mnt/sdcard/mp3test/HYCS_BUFFER_TMPFS");
							if(markerFile.exists()) {
								String tempFileStr = HycsConst.tempPath + "/" + System.currentTimeMillis() + fileNameSuffix;
								AudioEffectSetting.toChangeMode(tempFileStr);
								tempFile = new File(tempFileStr);
							} else {
								tempFile = File.createTempFile("hycs", fileNameSuffix, new File(HycsConst.tempPath));
							}

							Long totalSize = Long.valueOf(0);
							// If no connection comes back, is stays null, the first read throws,
							// the empty catch swallows it, and the song is skipped.
							TwoTuple<InputStream, Long> connection = NetWorkUtil.getMusicConnection(url, 0L);
							if(connection != null) {
								is = connection.first;
								totalSize = connection.second;
							}

							output = new FileOutputStream(tempFile);
							buffer = new byte[HycsConst.bufferCount];
							// Bytes are copied until more than this share of the total has been
							// read; for 8,000,000 bytes at 0.2 the limit is 1,600,000.
							updateCount = (long)(totalSize.longValue()* HycsConst.PreDownloadScale);
							long total = 0;
							count = 0;
							while(true) {
								if(!runFlag) {
									continue pos;
								}

								read = is.read(buffer);
								if(read != -1) {
									output.write(buffer, 0, read);
									total += read;
									count += read;
									if(count > updateCount) break;
								} else {
									// A stream that ends before the limit is left out of the map.
									continue pos;
								}
							}
							// A song is recorded only after the limit has been passed.
							bufferHashMap.put(String.valueOf(songId), tempFile.getAbsolutePath());
						} catch(Exception ex) {
						} finally {
							// Runs on every way out, the continue pos jumps included.
							try {
								if (output != null) output.close();
							} catch (Exception ex) {
							}
							try {
								if (is != null) is.close();
							} catch (Exception ex) {
							}
						}
				}
			}
		}
	}
	/**
	 * 停止播放，清空缓冲
	 */
	public static void clearBufferHashMap() {
		// Deletes every file in tempPath except those whose path ends with the marker name; a
		// missing folder makes listFiles return null, and the catch ignores the resulting
		// exception.
		try {
			bufferHashMap.clear();
			File file = new File(HycsConst.tempPath);
			for (File f : file.listFiles()) {
				if (!f.getAbsolutePath().endsWith("HYCS_BUFFER_TMPFS"))
					f.delete();
			}
			bufferHashMapDownloadEnd.clear();
		} catch (Exception ex) {
		}
	}

	/**
	 * Null before the first MediaPlayer song, in native mode, and after each finally block.
	 */
	public MediaPlayer getMediaPlayer() {
		return mplayer;
	}

	@Override
	public void setNetEnable(boolean isEnable) {
		// Only the MP3 download is told to reconnect.
		isNetWorkEnable = isEnable;
		if(downPlay != null){
			downPlay.reConnect();
		}
	}

	/**
	 * Polls getCurSecond every 500 ms and keeps the last non-zero value in eTime, so a drop to 0
	 * on stop leaves the previous second in place.
	 */
	class ErrorThread extends Thread {
		private boolean flag = true;

		public int getErrorTime() {
			return eTime;
		}

		@Override
		public void run() {
			while (flag) {
				int curSecond = getCurSecond();
				if (curSecond != 0) {
					eTime = curSecond;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

				}
			}
		}
	}

	/**
	 * 把路径中任意大小写的.aac扩展名换成小写的.aac
	 * @param path
	 * @return
	 */
	private static String replaceAAC(String path){
		// Only the first match is rewritten, e.g. "/m/A.AAC" becomes "/m/A.aac"; null or empty
		// paths are returned unchanged.
		String result = path;
		if (!TextUtils.isEmpty(path)) {
			int aac = path.toLowerCase().indexOf(".aac") ;
			if(aac >= 0){
				result = path.substring(0,aac) + ".aac" + path.substring(aac + 4);
			}
		}
		return result;
	};
}
