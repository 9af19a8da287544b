/*
 * Plays a song list taken from the tree in the launch intent and shows the current song, the
 * next-song line, cover art, scrolling lyrics and the transport buttons. setContent fetches a
 * first short page of songs on a worker thread and hands it to the music service. When the service
 * binds, serviceLoaded restores the saved play mode and registers PlayerCallback, whose
 * onBindEvent fills the screen and wires most buttons, while its musicPlayed, musicPause and
 * musicStop events keep the screen in step. TimerLoopThread ticks while playing, posting to
 * handler to hide the loading spinner, fetch the rest of the list, drive the spectrum view and
 * move the lyric line. PlayerReceiver stops playback when the network drops and replays from
 * lastPlayedPosition when it returns.
 */
package com.daldarex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvazo.android.HycsConst;
import com.norvazo.android.PropertyConst;
import com.norvazo.android.basic.HycsPreferences;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.MusicList;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.tree.AbsLeaf;
import com.norvazo.android.business.tree.AbsTree;
import com.norvazo.android.business.tree.Type_LeafEnum;
import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.media.player.callback.AbsMusicCallBack;
import com.norvazo.android.media.player.callback.MusicCallBack_TimerTask;
import com.norvazo.android.share.CubeRotateView;
import com.norvazo.android.share.ImageParam;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.share.MyToast;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.statistic.WrongCodeEnum;
import com.norvazo.android.util.FavoriteSongUtil;
import com.norvazo.android.util.NetWorkUtil;
import com.norvazo.android.util.NetworkDetection;
import com.norvazo.android.util.ShadeUtil;
import com.norvazo.android.widget.CustomMenuView;
import com.norvazo.android.widget.Lyric;
import com.norvazo.android.widget.LyricView;
import com.norvazo.android.widget.SpecView;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.DaldaRexApplication.IExcuteService;
import com.daldarex.android.R;
import com.daldarex.android.dialog.Dialog_Playlist2;
import com.daldarex.android.filter.FilterFactory;
import com.daldarex.android.filter.FilterFactory.EnumFilter;
import com.daldarex.android.main;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.zentador.AndLessSrv;
import net.zentador.PlayControl.EnumPlayType;

/**
 * Overrides the hooks of ActivityBindService; hycsMusicService, handler, context, uiDo and the
 * statistic fields categorytype, roadids and menuid used below are not declared here and so come
 * from that base class.
 */
public class Player extends ActivityBindService {
	protected static final String TAG = Player.class.getSimpleName();

	/**
	 * Static, so one value is shared by every Player instance in the process and outlives any
	 * single screen.
	 */
	public static boolean isPlayListChange = false;

	public static boolean isPlayListChange() {
		return isPlayListChange;
	}

	public static void setPlayListChange(boolean isPlayListChange) {
		Player.isPlayListChange = isPlayListChange;
	}

	private Activity				activity;

	private ImageButton				imgbtn_close;
	private ImageButton				imgbtn_playtype;
	private ImageButton				imgbtn_Next;
	private ImageButton				imgbtn_Pre;
	private ImageButton				imgbtn_Pause;
	private ImageButton				imgbtn_Resume;
	private ImageButton				imgbtn_List;
	private ImageButton				imgbtn_Favorite;

	private ImageView				radioImage;
	private TextView				txt_SongName;
	private ProgressBar				progressbar;
	private ProgressBar				loadingprogressbar;
	private TextView				txt_CurTime;
	private TextView				txt_TotalTime;
	private TextView				txt_Next;
	private TextView				txt_Singer;
	private TextView				txt_Album;
	private TextView				txt_pause;
	private TextView				txt_resume;
	private SeekBar					seekBar;

	private TextView				txtPlayType;

	private SpecView				specView;

	private LyricView				txt_lyric;
	private TextView				txtOneLine;

	private CustomMenuView			customMenu;

	/**
	 * Created or revived by startLoopThread, paused by stopLoopThread and told to leave its loop
	 * in onDestroy.
	 */
	private TimerLoopThread			loopThread;

	private MusicCallBack_TimerTask	musicCallBack_TimerTask;
	private PlayerCallback			duomiplayCallBack;
	private boolean					isPressed	= false;
	/**
	 * Set by the setContent worker when the server reports more songs than the first page;
	 * addRemainSongs clears it before fetching, so the second fetch runs at most once per load.
	 */
	private boolean					isNeedAddSong = false;
	private PlayerReceiver			receive		= new PlayerReceiver();
	private NetworkDetection		networkDetection = null;
	/**
	 * Index of the song playing when the network was lost; the receiver replays this index once
	 * the network is back.
	 */
	private int 					lastPlayedPosition = 0;
	/**
	 * Set when a state-change broadcast finds no network, so the next connected state-change
	 * replays the song only after an actual loss.
	 */
	private boolean					hasLostNet = false;
	/**
	 * Reused buffer that addAllSongs clears and refills with the merged list.
	 */
	private List<Song>				allSongs = new ArrayList<Song>();
	
	private LinearLayout			play_control;

	private ImageView				netView;
	private Dialog					playlistDialog;

	public static String getTag() {
		return TAG;
	}

	/**
	 * Static flag set on the setContent worker thread, true when the played leaf is the user's
	 * favorites; while true the favorite button is drawn as already clicked and cannot be clicked.
	 */
	public static boolean isMyFav_tree = false;

	@Override
	protected void setContent() {
		Log.d("测试歌曲时间", "播放器actvity创建："
				+ System.currentTimeMillis());
		activity = this;
		setContentView(R.layout.play);
		// Paired with unregisterReceiver in onDestroy; PlayerReceiver reacts to network changes
		// from here on.
		registerReceiver(receive,
				FilterFactory.getFilter(EnumFilter.NetworkFilter));
		Intent i = getIntent();
		if (i != null) {
			// Only an intent carrying the "tree" extra loads anything; otherwise the screen opens
			// with no list change and just logs.
			if (i.hasExtra("tree")) {
				// Stored in the static main.playTree because addRemainSongs later reads the same
				// tree to fetch the second page.
				main.playTree = i.getParcelableExtra("tree");
				setStatisticData(main.playTree);
				if (main.playTree != null) {
					// The song fetch is a network call, so it runs on a plain thread instead of
					// the UI thread.
					new Thread() {
						public void run() {
							try {

								AbsLeaf leaf = main.playTree.getLeaf();
								// findViewsById reads this flag for the first button state, and
								// musicPlayed and onBindEvent read it again for every song, so the
								// button follows the value set here.
								if (leaf.getLeafype() == Type_LeafEnum.MyFavorite) {
									isMyFav_tree = true;
								} else {
									isMyFav_tree = false;
								}
								long begin = System.currentTimeMillis();
								// Fetches only the first page, offset 0 and PLAY_TEMPLENGTH songs,
								// so playback can start quickly; addRemainSongs fetches the rest
								// after playback begins.
								MusicList musicList = leaf.getMusicList(
										context, 0, HycsConst.PLAY_TEMPLENGTH);
								List<Song> songs = musicList.getSongs();
								// An empty or missing result closes the player.
								if (songs == null || songs.size() < 1) {
									finish();
								} else {
									// A successful fetch proves the network works, so if the
									// monitor still says offline it is flipped and a connected
									// broadcast goes out, which PlayerReceiver handles in its
									// connected branch.
									if (!MusicPlayMonitor.getInstance()
											.getInternetFlag()) {
										sendBroadcast(new Intent(
												FilterFactory.BOARDCAST_NET_CONNECTED));
										MusicPlayMonitor.getInstance()
												.setInternetFlag(true);
									}
								}
								long firstend = System.currentTimeMillis();
								Log.d("测试歌曲时间", "第一次取歌曲获取时间：  "
										+ (firstend - begin) + "  10首歌曲");

								// Keeps only songs with both a name and a media URL, and resets
								// each kept song's playlength to 0 before it reaches the service.
								List<Song> realSongs = new ArrayList<Song>();
								for (Song srcsong : songs) {
									if (srcsong != null
											&& !TextUtils.isEmpty(srcsong
													.getName())
											&& !TextUtils.isEmpty(srcsong
													.getMediaUrl())) {
										srcsong.getmSong().playlength = 0;
										realSongs.add(srcsong);
									}
								}
								// Falls back to the application-wide service when the bind has not
								// delivered one to this activity yet.
								if (hycsMusicService == null) {
									hycsMusicService = DaldaRexApplication
											.getService();
								}
								hycsMusicService.setSongs(realSongs);
								hycsMusicService.play(0, 0);
								MusicPlayMonitor.getInstance().setPlayFlag(0);

								// If the server's total is larger than the page just fetched, the
								// remaining songs are flagged for addRemainSongs.
								int total = musicList.getTotal();
								if (total > HycsConst.PLAY_TEMPLENGTH) {
									isNeedAddSong = true;
								}

							} catch (Exception e) {
								e.printStackTrace();
								DaldaRexApplication
										.testInternet(DaldaRexApplication.NET_TEST_TYPE_QUERY);
							}
						};
					}.start();
				}
			} else {
				Log.d(TAG, "没有取到歌曲");
			}
		}

	}

	@Override
	protected void serviceLoaded(IMusicService service) throws Exception {
		// The timer task drives the seek bar and both time labels; it is unregistered in
		// serviceUnLoad.
		super.serviceLoaded(service);
		musicCallBack_TimerTask = new MusicCallBack_TimerTask(service)
				.setSeekBar(seekBar).setTotalTime(txt_TotalTime)
				.setCurTime(txt_CurTime);
		if (musicCallBack_TimerTask != null) {
			musicCallBack_TimerTask.register();
		}

		// PlayerCallback receives the service's play, pause, stop and bind events and updates this
		// screen from them.
		duomiplayCallBack = new PlayerCallback(service);
		if (duomiplayCallBack != null) {
			duomiplayCallBack.register();
		}
		if (txt_lyric != null)
			txt_lyric.setText("");
		// The stored play mode maps "1" to NoRepeatRandom, "2" to SingleOrder and "3" to
		// ORDERLOOP; the mode-button listener in onBindEvent writes the same four values.
		String playtype = HycsPreferences.getString_DefaultPreference(context,
				"playtype");
		if ("1".equals(playtype)) {
			service.setPlayType(EnumPlayType.NoRepeatRandom);
			imgbtn_playtype.setBackgroundResource(R.drawable.btn_player_random);
			txtPlayType.setText("随机播放");
			// In random and single modes the next song is not predictable from the list, so the
			// next-song line is hidden.
			txt_Next.setVisibility(View.GONE);
		} else if ("2".equals(playtype)) {
			service.setPlayType(EnumPlayType.SingleOrder);
			imgbtn_playtype
					.setBackgroundResource(R.drawable.btn_player_single_loop);
			txtPlayType.setText("单曲播放");
			txt_Next.setVisibility(View.GONE);
		} else if ("3".equals(playtype)) {
			service.setPlayType(EnumPlayType.ORDERLOOP);
			imgbtn_playtype
					.setBackgroundResource(R.drawable.btn_player_list_loop);
			txtPlayType.setText("循环播放");

			txt_Next.setVisibility(View.VISIBLE);
		} else {
			service.setPlayType(EnumPlayType.Order);
			imgbtn_playtype
					.setBackgroundResource(R.drawable.btn_player_list_order);
			txtPlayType.setText("顺序播放");
			HycsPreferences.setString_DefaultPreference(context, "playtype",
					"0");
			txt_Next.setVisibility(View.VISIBLE);

		}
		Log.d(TAG, "测试的时间的差距" + System.currentTimeMillis());
	}

	@Override
	protected void serviceUnLoad(IMusicService service) throws Exception {
		// Unregistering both callbacks stops service events from reaching the views of this
		// activity after the service is unloaded.
		if (musicCallBack_TimerTask != null) {
			musicCallBack_TimerTask.unRegister();
		}
		if (duomiplayCallBack != null) {
			duomiplayCallBack.unRegister();
		}
	}

	@Override
	protected void findViewsById() {
		imgbtn_close = (ImageButton) activity.findViewById(R.id.img_radio_close);
		imgbtn_playtype = (ImageButton) activity.findViewById(R.id.img_play_type);
		imgbtn_Pre = (ImageButton) activity.findViewById(R.id.img_radio_pre);
		imgbtn_Pause = (ImageButton) activity
				.findViewById(R.id.img_radio_pause);
		imgbtn_Resume = (ImageButton) activity
				.findViewById(R.id.img_radio_resume);
		imgbtn_Next = (ImageButton) activity.findViewById(R.id.img_radio_next);
		imgbtn_List = (ImageButton) activity.findViewById(R.id.img_radio_list);
		imgbtn_Favorite = (ImageButton) activity
				.findViewById(R.id.img_radio_favorite);

		txt_SongName = (TextView) activity
				.findViewById(R.id.play_txt_song);
		netView = (ImageView) findViewById(R.id.home_net_icon);
		txt_CurTime = (TextView) activity
				.findViewById(R.id.txt_starttime);
		txt_TotalTime = (TextView) activity.findViewById(R.id.txt_endtime);

		seekBar = (SeekBar) activity.findViewById(R.id.seek_bar);
		txt_Next = (TextView) activity
				.findViewById(R.id.play_text_nextInfo);
		txt_Singer = (TextView) activity
				.findViewById(R.id.play_txt_singer);

		txtPlayType = (TextView) activity.findViewById(R.id.txt_play_type);

		txt_Album = (TextView) activity
				.findViewById(R.id.play_txt_album);
		radioImage = (ImageView) activity
				.findViewById(R.id.play_img_singer);
		progressbar = (ProgressBar) activity
				.findViewById(R.id.progressBar);

		loadingprogressbar = (ProgressBar) activity
				.findViewById(R.id.loadingprogressbar);
		specView = (SpecView) activity
				.findViewById(R.id.play_info_spec);
		txt_pause = (TextView) activity.findViewById(R.id.txt_radio_pause);
		txt_resume = (TextView) activity.findViewById(R.id.txt_radio_resume);
		play_control = (LinearLayout) activity.findViewById(R.id.player_control);
		txt_lyric = (LyricView) activity.findViewById(R.id.play_lrc);
		// The progress bar stays visible until musicPlayed or onBindEvent hides it; while it
		// shows, onKeyDown swallows every key except back and the pause button does nothing.
		progressbar.setVisibility(View.VISIBLE);
		// Initial favorite state from isMyFav_tree; it is set again per song once playback starts.
		if (!isMyFav_tree) {
			imgbtn_Favorite
					.setBackgroundResource(R.drawable.btn_player_favi2);
			imgbtn_Favorite.setClickable(true);
		} else {
			imgbtn_Favorite
					.setBackgroundResource(R.drawable.btn_player_favi2_clicked);
			imgbtn_Favorite.setClickable(false);
		}
		// Gives the pause button focus so the first D-pad select on a remote acts on playback.
		imgbtn_Pause.requestFocus();
		// networkDetection is used by PlayerReceiver to update the network icon.
		networkDetection = NetworkDetection.init(Player.this);
		// Shows the rotated placeholder cover until a real cover has been downloaded.
		Bitmap drawDefaultImg = rotateDefaultImg();
		radioImage.setImageBitmap(drawDefaultImg);
	}

	@Override
	protected void setListener() {
		// Only the list button is wired here; the other buttons are wired in
		// PlayerCallback.onBindEvent, where the service is at hand.
		imgbtn_List.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DaldaRexApplication.loadService(new IExcuteService() {
					@Override
					public void execute(final IMusicService service) throws Exception {
						// The playlist dialog reports the index of the song that will play next
						// through setNextSong.
						CallbackForPlayer call = new CallbackForPlayer() {

							@Override
							public void setNextSong(final int x) {
								// Posted to handler so the label is changed on the UI thread
								// whichever thread the dialog calls from.
								handler.post(new Runnable() {
									public void run() {
										try {
											EnumPlayType playtype = service
													.getPlayType();
											int count = service.getSongs()
													.size();

											// Out-of-range indexes blank the line; index 0 under
											// Order is also shown as no next song, matching
											// musicPlayed, where Order does not wrap from the last
											// song to the first.
											if (count > 0 && x < count) {
												Song nextSong = service
														.getSongs().get(x);
												if (nextSong != null) {
													if (EnumPlayType.Order == playtype
															&& x == 0) {
														txt_Next.setText("");
													} else {
														txt_Next.setText("下一首："
																+ nextSong
																		.getName());
													}

												}
											} else {
												txt_Next.setText("");
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

									};
								});
							}
						};
						int curpos = service.getCurPosition();
						// Groups positions in tens, so position 23 gives page 2 and the dialog
						// opens on the block holding the current song.
						int curpage = curpos / 10;
						new Dialog_Playlist2(Player.this, new Integer(curpage),
								call).BulidDialog().show();
					}
				});
			}
		});
	}

	@Override
	protected void onPause() {
		// Stops the spectrum animation and the fast lyric ticks while the screen is not in front.
		stopLoopThread();
		super.onPause();
	}

	@Override
	protected void onResume() {
		startLoopThread();
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so getIntent returns it; nothing in this method reloads the list
		// from it.
		setIntent(intent);
	}

	public void startLoopThread() {
		if (loopThread != null) {

			// A thread that is still alive only has its runFlag raised, because a terminated
			// Thread cannot be started again and must be replaced by a new one.
			if (loopThread.getState() != Thread.State.TERMINATED) {
				loopThread.threadStart();
			} else {
				loopThread = new TimerLoopThread();
				loopThread.start();
			}

		} else {
			loopThread = new TimerLoopThread();
			loopThread.start();
		}

	}

	/**
	 * Clears runFlag without ending the thread, so it falls into its 2-second polling branch,
	 * which raises runFlag again once the service reports progress while not paused.
	 */
	private void stopLoopThread() {
		specView.stopAnimation();
		if (loopThread != null)
			loopThread.threadStop();
	}

	/**
	 * Lyric state for the song in song: texts and times stay null until a lyric is parsed, and
	 * curPosition is the index of the highlighted line.
	 */
	private Lyric		lyric;
	private String[]	info;
	private Song		song;
	private int			curPosition;
	private ArrayList<String>	texts;
	private ArrayList<Integer>	times;

	/**
	 * Ignores progress before the first timestamp or more than 10 past the last; with times [0, 5,
	 * 12], 20 is accepted and 23 is ignored. The view is redrawn only when the line index changes.
	 */
	public void updateProgress(int curProgress) {

		if (curProgress > times.get(times.size() - 1) + 10
				|| curProgress < times.get(0) || song == null || times == null
				|| texts == null)
			return;
		int returnPositon = findCurPosition(curProgress);

		if (returnPositon != curPosition && returnPositon != -1
				&& returnPositon >= 0 && returnPositon < times.size()) {
			curPosition = returnPositon;

			if (txt_lyric != null) {
				txt_lyric.setCurPosition(curPosition);
				txt_lyric.invalidate();
			}
		}
	}

	/**
	 * Checks the current line and the one after it before searching, because progress usually
	 * advances one line at a time.
	 */
	private int findCurPosition(int curProgress) {

		if (times == null) {
			return -1;
		}

		// 先和当前的比较
		if (curPosition + 1 < times.size()) {
			if (curProgress >= times.get(curPosition)
					&& curProgress < times.get(curPosition + 1)) {
				return curPosition;
			} else if (curProgress >= times.get(curPosition + 1)) {
				return curPosition + 1;
			}
		}
		// 缓存没有命中的话，走二分查找
		return find(times, 0, times.size() - 1, curProgress);
	}

	/**
	 * Recursive search over an ascending list that keeps start and mid in the range until two
	 * neighbours remain, then returns start if value lies between them, or -1. With [0, 5, 12, 20,
	 * 30] and 14: mid 2 holds 12, so search 2..4; mid 3 holds 20, so search 2..3; 12 <= 14 <= 20
	 * gives 2. For 35 the pair 3..4 fails and -1 results.
	 */
	private int find(List<Integer> list, int start, int end, int value) {
		if (list == null)
			return -1;
		int size = list.size();

		int mid = (start + end) / 2;
		if (end - start <= 1) {
			if (value >= list.get(start) && value <= list.get(end)) {
				return start;
			} else {
				return -1;
			}
		}

		// An exact hit on mid ends the search early and returns that line.
		if (list.get(mid) == value) {
			return mid;
		} else if (list.get(mid) > value) {
			return find(list, start, mid, value);
		} else if (list.get(mid) < value) {
			return find(list, mid, end, value);
		}

		return -1;
	}

	public void initial(final Song song) {
		if (song == null)
			return;
		// Records the song whose lyric is being loaded; the posted runnable below compares against
		// this field to drop stale downloads.
		this.song = song;
		final String lyricPath = song.getLyricUrl();
		// Clearing texts and times makes the timer loop treat the song as lyric-less until a new
		// lyric is parsed, and lets the guard below accept the next result.
		texts=null;
		times=null;
		if (!TextUtils.isEmpty(lyricPath)) {
			// The download runs off the UI thread. The lyric is set through handler, and only while
			// this song is still the Player's song and no other download has set its lines.
			new Thread() {
				public void run() {
					try {
						InputStream is = NetWorkUtil.getInputStreamFromNet(lyricPath);
						final String lyricString = NetWorkUtil.getStringFromNet(is);
						// Empty responses and responses containing "Error" are dropped, so the
						// song keeps no lyric lines.
						if (TextUtils.isEmpty(lyricString)
								|| lyricString.contains("Error")) {

						} else {
							handler.post(new Runnable() {
								public void run() {
									if (song != Player.this.song || times != null)
										return;
									// 获得歌词
									lyric = new Lyric(lyricString);
									// 设置歌词
									txt_lyric.setLyric(lyric);
									initLyric();
								}
							});
						}
						is.close();
					} catch (Exception e) {
						// Network or parse failures are reported to statistics under the
						// play_initial code; the song stays without lyrics.
						Log.e(TAG, "exception  in UpdaterLyric initial: " + e.toString());
						Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.play_initial,
								e.getMessage(), getMenuId());
					}
				}
			}.start();
		}
	}

	/**
	 * 获取歌词
	 */
	private void initLyric() {
		if (lyric != null) {
			info = lyric.getLRCInfo();

			if (info != null) {
				String.format("歌名:%s,歌手:%s,专辑名:%s,编者:%s,时间补偿值:%s", info[0],
						info[1], info[2], info[3], info[4]);

			}

			// Once times is non-null the timer loop switches to its lyric branch and the guard in
			// initial ignores any further download for this song.
			texts = lyric.getLRCTexts();
			times = lyric.getLRCtimes();

			// Highlights the first line as soon as a lyric with text arrives.
			if (texts != null && texts.size() > 0) {
				txt_lyric.setCurPosition(0);
				txt_lyric.invalidate();
			}
		}
	}

	private void addRemainSongs() {
		// Clearing the flag first keeps the fetch from running twice when the timer loop calls
		// this on consecutive ticks.
		if(isNeedAddSong){
			isNeedAddSong = false;
			new Thread() {

				public void run() {
					try {
						List<Song> playlist = hycsMusicService.getSongs();
						Log.d(TAG, "addRemainSongs()--first time get playlist's size:" + playlist.size());
						// Fetches only while the service list has not grown past the first page,
						// that is, not yet merged.
						if (playlist.size() <= 10) {
							long begin2 = System.currentTimeMillis();
							Log.d("测试歌曲时间", "第二次取数据开始：" + begin2);
							// Second page: offset PLAY_TEMPLENGTH and a count of PLAY_LENGTH minus
							// PLAY_TEMPLENGTH, so both pages together cover PLAY_LENGTH songs.
							MusicList musicList2 = main.playTree
									.getLeaf()
									.getMusicList(
											context,
											HycsConst.PLAY_TEMPLENGTH,
											HycsConst.PLAY_LENGTH
													- HycsConst.PLAY_TEMPLENGTH);

							long secondend = System.currentTimeMillis();
							Log.d("测试歌曲时间", "第二次取数据结束：" + secondend);
							Log.d("测试歌曲时间", "第二次取数据时间："
									+ (secondend - begin2) + " ");
							List<Song> songs2 = musicList2.getSongs();
							if(allSongs != null){
								// The local name hides the field, but addAllSongs returns the
								// field's own list object.
								List<Song> allSongs = addAllSongs(playlist, songs2);
								// Replaces the service list with the merged one; failures here are
								// only printed and the first page keeps playing.
								hycsMusicService.setSongs(allSongs);							
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While loading, every key except back is consumed, and DPAD_UP is always consumed.
		if ((progressbar.getVisibility() == View.VISIBLE && keyCode != KeyEvent.KEYCODE_BACK)
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			return true;
		}
		// Back finishes the screen but still falls through to super.onKeyDown at the end.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Log.d(TAG, "finish palyer " + Debug.getNativeHeapAllocatedSize());
		}

		// Media-next records how long the current song played before skipping, and is consumed
		// even when no service is available.
		if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
			IMusicService service = DaldaRexApplication.getService();
			if (service != null)
				try {
					int curSecond = service.getCurSecond();
					Cwtv_StatisticUtil.setSongPlayParam("play_time",
							curSecond + "");
					Cwtv_StatisticUtil.endPlay(AndLessSrv.blockTimes + "", "N",
							"Y");
					service.playNext();
				} catch (Exception e) {
					e.printStackTrace();
				}
			Log.d(TAG, "keyCode： " + keyCode);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
			Log.d(TAG, "keyCode1： " + keyCode);
			IMusicService service = DaldaRexApplication.getService();
			if (service != null) {
				try {
					int curSecond = service.getCurSecond();
					Cwtv_StatisticUtil.setSongPlayParam("play_time",
							curSecond + "");
					Cwtv_StatisticUtil.endPlay(AndLessSrv.blockTimes + "", "N",
							"Y");
					service.playPrevious();
				} catch (Exception e) {
					Cwtv_StatisticUtil.cwtv_wrongmsg(
							WrongCodeEnum.play_imgbtn_Pre_click,
							e.getMessage(), getMenuId());
				}
				return true;
			}
		}

		else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			Log.d(TAG, "keyCode： " + keyCode);
			IMusicService service = DaldaRexApplication.getService();
			if (service != null) {
				try {
					// A visible pause button means the screen shows playing, so the key pauses,
					// and only if the service really is running and not paused.
					if (imgbtn_Pause.getVisibility() == View.VISIBLE) {
						if (service.isRunning() && !service.isPaused()) {

							service.pause();
							imgbtn_Pause.setVisibility(View.GONE);
							txt_pause.setVisibility(View.GONE);
							txt_resume.setVisibility(View.VISIBLE);
							imgbtn_Resume.setVisibility(View.VISIBLE);
							imgbtn_Resume.requestFocus();
						}
						return true;

					} else if (service.isPaused()) {
						service.resume();

					} else {
						// Neither running nor paused starts the last entry of the list, the same
						// action as the resume button.
						service.play(service.getSongs().size() - 1, 0);
					}
					Log.d(TAG, "resume");
					imgbtn_Resume.setVisibility(View.GONE);
					txt_resume.setVisibility(View.GONE);
					imgbtn_Pause.setVisibility(View.VISIBLE);
					txt_pause.setVisibility(View.VISIBLE);
					imgbtn_Pause.requestFocus();
					return true;

				} catch (Exception e) {
					Cwtv_StatisticUtil.cwtv_wrongmsg(
							WrongCodeEnum.play_imgbtn_Pause_click,
							e.getMessage(), getMenuId());
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receive != null) {
			unregisterReceiver(receive);
		}
		// Ends the timer loop after its current pass; the thread itself is not interrupted.
		loopThread.threadEnd();
		Log.d(TAG, " 回收" + toString());
	}

	@Override
	public String getMenuId() {
		// Menu id sent with every error and favorite statistic from this screen.
		return "playp";
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both menu callbacks create the custom menu lazily and share the one instance.
		if (customMenu == null) {
			customMenu = CustomMenuView.initCustomMenuView(this);
		}

		customMenu.onCustomPrepareOptionsMenu();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (customMenu == null) {
			customMenu = CustomMenuView.initCustomMenuView(this);
		}

		customMenu.onCustomCreateOptionsMenu();

		return super.onCreateOptionsMenu(menu);
	}

	private byte[] convertInputStreamToByteArray(InputStream is)
			throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Reads in 512-byte chunks until read returns -1; a 1300-byte image arrives as 512, 512
		// and 276 bytes.
		byte[] tempbuffer = new byte[512];
		int number = 0;
		while ((number = bis.read(tempbuffer)) != -1) {
			buf.write(tempbuffer, 0, number);
			buf.flush();
		}
		return buf.toByteArray();
	}

	/**
	 * Downloads and decodes the image at param's URL and scales it to param's width and height. It
	 * returns null when the bytes cannot be decoded and a scaled placeholder when the download
	 * fails. It blocks on the network, so callers run it on worker threads.
	 */
	private Bitmap getSingerImage(ImageParam param) {
		InputStream stream = null;
		Bitmap scaleImage = null;
		Log.d(TAG, param.getUrl() + " getSingerImage");
		try {
			Options options = new Options();
			options.inTempStorage = new byte[2 * 1024];
			URL imageurl = new URL(param.getUrl());
			stream = imageurl.openStream();
			Rect rect = new Rect();
			byte[] content = convertInputStreamToByteArray(stream);
			Bitmap orginImage = BitmapFactory.decodeByteArray(content, 0,
					content.length);
			if (orginImage != null) {
				int width = orginImage.getWidth();
				int height = orginImage.getHeight();
				// 计算缩放比例
				float scaleWidth = ((float) param.getWidth()) / width;
				float scaleHeight = ((float) param.getHeight()) / height;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				scaleImage = Bitmap.createBitmap(orginImage, 0, 0, width,
						height, matrix, true);
				// createBitmap can return the source itself when no change is needed, so the
				// original is recycled only when a new bitmap was made.
				if (scaleImage != orginImage) {
					if (!orginImage.isRecycled()) {
						orginImage.recycle();
					}
					orginImage = null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "getimage fail" + e.getMessage());
			Bitmap decodeResource = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.style1_no_image)
					.copy(Config.ARGB_8888, true);
			scaleImage = ShadeUtil.getScaleImage(decodeResource, param);
			return scaleImage;

		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				stream = null;
			}
		}
		return scaleImage;

	}

	/**
	 * Service callback; its service field comes from AbsMusicCallBack, and its onBindEvent
	 * installs most button listeners.
	 */
	class PlayerCallback extends AbsMusicCallBack {
		long	begintieme	= 0;

		public PlayerCallback(IMusicService service) {
			super(service);
		}

		@Override
		public void errorReported(String name) {
			super.errorReported(name);
		}

		@Override
		public void musicListEnd() {
			// At the end of the list the service is stopped unless paused, and the screen switches
			// to its resume state with no next song.
			Log.d(TAG, "列表播放完成");
			if (service != null) {
				if (!service.isPaused()) {
					service.stop();
					handler.post(new Runnable() {

						@Override
						public void run() {
							txt_Next.setText("");
							imgbtn_Pause.setVisibility(View.GONE);
							txt_pause.setVisibility(View.GONE);
							imgbtn_Resume.setVisibility(View.VISIBLE);
							txt_resume.setVisibility(View.VISIBLE);
							imgbtn_Resume.requestFocus();
						}
					});

				}
			}

		}

		@Override
		public void musicPlayEnd() {
			Log.d(TAG, "musicPlayEnd");
			// Stops the fast ticks between songs; musicPlayed starts them again.
			stopLoopThread();
			super.musicPlayEnd();
		}

		@Override
		public void register() {
			super.register();
		}

		@Override
		public void unRegister() {
			super.unRegister();
		}

		@Override
		protected void onUnBindEvent() {
		}

		@Override
		public void musicPlayed() {
			Log.d("测试歌曲时间", "歌曲播放 play：  " + System.currentTimeMillis());
			if (service != null) {

				// Restarts the ticks for the new song so the spinner, spectrum and lyrics update
				// again.
				startLoopThread();
				final Song curSong = service.getCurSong();
				final int pos = service.getCurPosition();
				// An entry without a media URL is skipped at once by asking for the next song.
				if (TextUtils.isEmpty(curSong.getMediaUrl())) {
					service.playNext();
				}

				final Song song;
				// On the last entry the next song wraps to the first only under ORDERLOOP; with 10
				// songs at position 9, ORDERLOOP shows song 0 and other modes show none.
				if (service.getSongs().size() - 1 == service.getCurPosition()) {
					if (service.getPlayType() == EnumPlayType.ORDERLOOP) {
						song = service.getSongs().get(0);
					} else {
						song = null;
					}
				} else {
					song = service.getSongs().get(
							service.getCurPosition() + 1);
				}

				handler.post(new Runnable() {

					@Override
					public void run() {

						// Hiding the progress bar unlocks keys and the pause button.
						progressbar.setVisibility(View.GONE);
						txt_Next.setText(song == null ? "" : "下一首："
								+ song.getName());

						// Cover priority is album picture, then artist picture, then the
						// placeholder; downloads run on their own thread and the result is posted
						// back to the UI thread.
						if (curSong.getAlbumPic() != null
								&& curSong.getAlbumPic().trim().length() > 0) {
							new Thread() {
								public void run() {
									final Bitmap m = getSingerImage(new ImageParam(
											curSong.getAlbumPic(), PropertyConst.PLAY_ALBUM_PIC_WIDTH, PropertyConst.PLAY_ALBUM_PIC_HEIGHT, 0.0F));

									if (m != null) {
										handler.post(new Runnable() {

											@Override
											public void run() {
												Bitmap drawBm = rotateImg(m);
												radioImage
														.setImageBitmap(drawBm);
											}
										});
									} else {
										handler.post(new Runnable() {

											@Override
											public void run() {
												Bitmap drawDefaultImg = rotateDefaultImg();
												radioImage
														.setImageBitmap(drawDefaultImg);
											}
										});
									}

								}
							}.start();

						} else {

							if (curSong.getArtistPic() != null
									&& curSong.getArtistPic().trim().length() > 0) {
								new Thread() {
									public void run() {
										final Bitmap m = getSingerImage(new ImageParam(
												curSong.getArtistPic(), 220,
												203, 0.0F));

										if (m != null) {
											handler.post(new Runnable() {

												@Override
												public void run() {
													Bitmap drawBm = rotateImg(m);
													radioImage
															.setImageBitmap(drawBm);
												}
											});

										} else {
											handler.post(new Runnable() {

												@Override
												public void run() {
													Bitmap drawDefaultImg = rotateDefaultImg();
													radioImage
															.setImageBitmap(drawDefaultImg);
												}
											});
										}
									}
								}.start();
							} else {
								Bitmap drawDefaultImg = rotateDefaultImg();
								radioImage.setImageBitmap(drawDefaultImg);
							}
						}
						txt_SongName.setText(curSong.getName());
						txt_Singer.setText(curSong.getArtistsName());
						txt_Album.setText(curSong.getAlbumsName());
						// The button shows clicked when the list is the favorites list or the song
						// is already recorded as a user favorite.
						if (!isMyFav_tree
								&& !MusicPlayMonitor.getInstance()
										.hasUserFavorite(curSong)) {
							imgbtn_Favorite.setBackgroundResource(R.drawable.btn_player_favi2);
							imgbtn_Favorite.setClickable(true);
						} else {
							imgbtn_Favorite.setBackgroundResource(R.drawable.btn_player_favi2_clicked);
							imgbtn_Favorite.setClickable(false);
						}
						// The loading spinner stays until the timer loop sees the service report
						// progress.
						loadingprogressbar.setVisibility(View.VISIBLE);
						if (imgbtn_Pause != null && imgbtn_Resume != null) {
							imgbtn_Pause.setVisibility(View.VISIBLE);
							txt_pause.setVisibility(View.VISIBLE);
							imgbtn_Pause.setClickable(true);
							imgbtn_Resume.setVisibility(View.GONE);
							txt_resume.setVisibility(View.GONE);
							// Focus moves to pause only when the control bar does not already hold
							// it, so a user browsing the buttons keeps their place.
							if (!play_control
									.hasFocus()) {
								imgbtn_Pause.requestFocus();
							}
						}
						// Starts the lyric download for the song that just began.
						initial(curSong);

					}
				});
			}
		}

		@Override
		public void musicStop() {
			super.musicStop();
			Log.d(TAG, "musicStop()");
			if (imgbtn_Pause != null && imgbtn_Resume != null) {
				handler.post(new Runnable() {
					public void run() {
						try {
							imgbtn_Pause.setVisibility(View.GONE);
							txt_pause.setVisibility(View.GONE);
							imgbtn_Resume.setVisibility(View.VISIBLE);
							txt_resume.setVisibility(View.VISIBLE);
							// After a stop the resume button is shown but disabled.
							imgbtn_Resume.setClickable(false);
							stopLoopThread();
						} catch (Exception e) {
							Cwtv_StatisticUtil.cwtv_wrongmsg(
									WrongCodeEnum.play_musicStop, e
											.getMessage(), getMenuId());
						}
					};
				});
			}

		}

		@Override
		public void onBindEvent() {

			if (service != null) {
				try {
					// Three states: playing shows pause, paused shows resume, and neither shows a
					// pause button that cannot be clicked.
					if (service.isRunning() && !service.isPaused()) {
						imgbtn_Pause.setVisibility(View.VISIBLE);
						txt_pause.setVisibility(View.VISIBLE);
						imgbtn_Resume.setVisibility(View.GONE);
						txt_resume.setVisibility(View.GONE);
						imgbtn_Pause.requestFocus();
					} else if (service.isPaused()) {
						imgbtn_Pause.setVisibility(View.GONE);
						txt_pause.setVisibility(View.GONE);
						imgbtn_Resume.setVisibility(View.VISIBLE);
						txt_resume.setVisibility(View.VISIBLE);
						imgbtn_Resume.requestFocus();
					} else {
						imgbtn_Pause.setVisibility(View.VISIBLE);
						txt_pause.setVisibility(View.VISIBLE);
						imgbtn_Pause.setClickable(false);
						imgbtn_Resume.setVisibility(View.GONE);
						txt_resume.setVisibility(View.GONE);

					}

					final Song curSong = service.getCurSong();
					final int pos = service.getCurPosition();
					final Song song;
					// Same next-song rule as in musicPlayed: wrap to the first song only under
					// ORDERLOOP.
					if (service.getSongs().size() - 1 == service
							.getCurPosition()) {
						if (service.getPlayType() == EnumPlayType.ORDERLOOP) {
							song = service.getSongs().get(0);
						} else {
							song = null;
						}
					} else {
						song = service.getSongs().get(
								service.getCurPosition() + 1);
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Everything below is skipped when the service has no current song
							// yet.
							if (curSong != null) {

								progressbar.setVisibility(View.GONE);

								if (song != null && song.getName() != null)
									txt_Next.setText("下一首：" + song.getName());
								txt_SongName.setText(curSong.getName());
								txt_Singer
										.setText(curSong.getArtistsName());

								txt_Album.setText(curSong.getAlbumsName());

								if (curSong.getAlbumPic() != null
										&& curSong.getAlbumPic().trim().length() > 0) {
									new Thread() {
										public void run() {
											final Bitmap m = getSingerImage(new ImageParam(
													curSong.getAlbumPic(), 220,
													203, 0.0F));

											// Unlike musicPlayed, a failed download here leaves
											// the current cover in place instead of drawing the
											// placeholder.
											if (m != null) {
												handler.post(new Runnable() {

													@Override
													public void run() {
														Bitmap drawBm = rotateImg(m);
														radioImage
																.setImageBitmap(drawBm);
													}
												});
											}

										}
									}.start();

								} else {

									if (curSong.getArtistPic() != null
											&& curSong.getArtistPic().trim().length() > 0) {
										new Thread() {
											public void run() {
												final Bitmap m = getSingerImage(new ImageParam(
														curSong.getArtistPic(),
														PropertyConst.PLAY_ALBUM_PIC_WIDTH, PropertyConst.PLAY_ALBUM_PIC_HEIGHT, 0.0F));

												if (m != null) {
													handler.post(new Runnable() {

														@Override
														public void run() {
															Bitmap drawBm = rotateImg(m);
															radioImage
																	.setImageBitmap(drawBm);
														}
													});
												}
											}
										}.start();
									} else {
										Bitmap drawDefaultImg = rotateDefaultImg();
										radioImage
												.setImageBitmap(drawDefaultImg);
									}
								}

								if (!isMyFav_tree
										&& !MusicPlayMonitor.getInstance()
												.hasUserFavorite(curSong)) {
									imgbtn_Favorite.setBackgroundResource(R.drawable.btn_player_favi2);
									imgbtn_Favorite.setClickable(true);
								} else {
									imgbtn_Favorite.setBackgroundResource(R.drawable.btn_player_favi2_clicked);
									imgbtn_Favorite.setClickable(false);
								}
								initial(curSong);

							}
						}
					});

				} catch (Exception e) {
					Log.e(TAG, e.toString());
					Cwtv_StatisticUtil.cwtv_wrongmsg(
							WrongCodeEnum.play_onBindEvent, e.getMessage(),
							getMenuId());
				}
			}
			// Listeners are installed here, on each bind event, because they use this callback's
			// service field.
			imgbtn_close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (service != null) {
						try {

							// Asks PowerManager to put the device to sleep now; failures, such as
							// a missing permission, are reported to statistics.
							PowerManager pm = (PowerManager) activity
									.getSystemService(POWER_SERVICE);
							pm.goToSleep(SystemClock.uptimeMillis());

						} catch (Exception e) {
							Cwtv_StatisticUtil.cwtv_wrongmsg(
									WrongCodeEnum.play_imgbtn_close_click, e
											.getMessage(), getMenuId());
						}
					}
				}
			});

			imgbtn_playtype.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (service != null) {
						try {
							// Each press moves one step through Order, NoRepeatRandom,
							// SingleOrder, ORDERLOOP and back to Order, saving "0" to "3" so
							// serviceLoaded restores the mode.
							if (EnumPlayType.Order == service.getPlayType()) {
								service.setPlayType(EnumPlayType.NoRepeatRandom);
								imgbtn_playtype
										.setBackgroundResource(R.drawable.btn_player_random);

								txtPlayType.setText("随机播放");
								HycsPreferences.setString_DefaultPreference(
										context, "playtype", "1");
								txt_Next.setVisibility(View.GONE);
							} else if (EnumPlayType.NoRepeatRandom == service
									.getPlayType()) {
								service.setPlayType(EnumPlayType.SingleOrder);
								imgbtn_playtype
								.setBackgroundResource(R.drawable.btn_player_single_loop);
								txtPlayType.setText("单曲播放");
								HycsPreferences.setString_DefaultPreference(
										context, "playtype", "2");
								txt_Next.setVisibility(View.GONE);
							} else if (EnumPlayType.SingleOrder == service
									.getPlayType()) {
								service.setPlayType(EnumPlayType.ORDERLOOP);
								imgbtn_playtype
										.setBackgroundResource(R.drawable.btn_player_list_loop);
								HycsPreferences.setString_DefaultPreference(
										context, "playtype", "3");
								txtPlayType.setText("循环播放");
								// In ORDERLOOP the last song's next is the first song, so the line
								// is shown again.
								Song nextsong;
								if (hycsMusicService.getSongs().size() - 1 == service
										.getCurPosition()) {
									nextsong = service.getSongs().get(0);
								} else {
									nextsong = service.getSongs().get(
											service.getCurPosition() + 1);
								}
								txt_Next.setText(nextsong == null ? "" : "下一首："
										+ nextsong.getName());
								txt_Next.setVisibility(View.VISIBLE);

							} else {
								service.setPlayType(EnumPlayType.Order);
								imgbtn_playtype
										.setBackgroundResource(R.drawable.btn_player_list_order);
								txtPlayType.setText("顺序播放");
								HycsPreferences.setString_DefaultPreference(
										context, "playtype", "0");
								// In Order the last song has no next, so the line is blank.
								final Song nextsong;
								if (hycsMusicService.getSongs().size() - 1 == service
										.getCurPosition()) {
									nextsong = null;
								} else {
									nextsong = service.getSongs().get(
											service.getCurPosition() + 1);
								}
								txt_Next.setText(nextsong == null ? "" : "下一首："
										+ nextsong.getName());
								txt_Next.setVisibility(View.VISIBLE);

							}
						} catch (Exception e) {
							Cwtv_StatisticUtil.cwtv_wrongmsg(
									WrongCodeEnum.play_imgbtn_random_click, e
											.getMessage(), getMenuId());
						}
					}
				}
			});

			imgbtn_Pause.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (service != null) {
						try {
							// Ignored while loading, and only a running, unpaused service is
							// paused.
							if (progressbar.getVisibility() != View.VISIBLE) {
								if (service.isRunning() && !service.isPaused()) {
									service.pause();
									imgbtn_Pause.setVisibility(View.GONE);
									txt_pause.setVisibility(View.GONE);
									txt_resume.setVisibility(View.VISIBLE);
									imgbtn_Resume.setVisibility(View.VISIBLE);
									imgbtn_Resume.requestFocus();

								}
							}
						} catch (Exception e) {
							Cwtv_StatisticUtil.cwtv_wrongmsg(
									WrongCodeEnum.play_imgbtn_Pause_click, e
											.getMessage(), getMenuId());
						}
					}
				}
			});

			imgbtn_Resume.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					IMusicService service = PlayerCallback.this.service;
					if (service != null) {
						try {
							// Resumes a paused service; otherwise starts the last entry of the
							// list.
							if (PlayerCallback.this.service.isPaused()) {
								PlayerCallback.this.service.resume();

							} else {
								PlayerCallback.this.service
										.play(PlayerCallback.this.service
												.getSongs().size() - 1, 0);
							}
							Log.d(TAG, "resume");
							imgbtn_Resume.setVisibility(View.GONE);
							txt_resume.setVisibility(View.GONE);
							imgbtn_Pause.setVisibility(View.VISIBLE);
							txt_pause.setVisibility(View.VISIBLE);
							imgbtn_Pause.requestFocus();

							// Restarts the spectrum animation right away instead of waiting for
							// the next tick.
							if (specView != null) {
								specView.startAnimation();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			});

			imgbtn_Pre.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (service != null) {
						try {
							// Previous and next both record the played seconds and end the play
							// statistic before switching songs.
							int curSecond = service.getCurSecond();
							Cwtv_StatisticUtil.setSongPlayParam("play_time",
									curSecond + "");
							Cwtv_StatisticUtil.endPlay(AndLessSrv.blockTimes
									+ "", "N", "Y");
							service.playPrevious();

						} catch (Exception e) {
							Cwtv_StatisticUtil.cwtv_wrongmsg(
									WrongCodeEnum.play_imgbtn_Pre_click,
									e.getMessage(), getMenuId());
						}
					}
				}
			});
			imgbtn_Next.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (service != null) {
						try {
							int curSecond = service.getCurSecond();
							Cwtv_StatisticUtil.setSongPlayParam("play_time",
									curSecond + "");
							Cwtv_StatisticUtil.endPlay(AndLessSrv.blockTimes
									+ "", "N", "Y");
							service.playNext();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			imgbtn_Favorite.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Does nothing while uiDo reports the favorite reminder toast is showing.
					if (!uiDo.isShowFavRemindToast()) {
						// 加入收藏
						if (!HycsUser.getCurHycsUser(context).isLogin()) {
							Intent i = new Intent(context,
									UserinfoActivity.class);
							context.startActivity(i);
							MyToast.makeMyToast(context, R.string.need_login,
									Toast.LENGTH_LONG).show();
						} else {
							final Toast toast = MyToast.makeMyToast(context,
									R.string.add_favorite_success, Toast.LENGTH_SHORT);
							// The button is set to clicked before the request and restored if it
							// fails, so double taps do nothing while the request runs.
							imgbtn_Favorite.setBackgroundResource(R.drawable.btn_player_favi2_clicked);
							imgbtn_Favorite.setClickable(false);
							new Thread() {
								public void run() {
									try {
										// Uses the service's current song while it runs, otherwise
										// the song last passed to initial.
										Song currentSong = service.isRunning() ? service
												.getCurSong() : song;
										int result = FavoriteSongUtil
												.addSongFavorite(
														context,
														currentSong.getId()
																+ "");

										// A result of 0 counts as success; the song is then
										// recorded in MusicPlayMonitor so later songs and rebinds
										// show its button as clicked.
										if (result == 0) {
											Cwtv_StatisticUtil.cwtv_songcol(
													currentSong.getId() + "",
													categorytype, roadids,
													menuid, "1");

											toast.show();

											if (!MusicPlayMonitor.getInstance()
													.getInternetFlag()) {
												context.sendBroadcast(new Intent(
														FilterFactory.BOARDCAST_NET_CONNECTED));
												MusicPlayMonitor.getInstance()
														.setInternetFlag(true);
											}
											MusicPlayMonitor.getInstance()
													.RecordUserFav(currentSong);
										} else {
											handler.post(new Runnable() {

												@Override
												public void run() {
													MyToast.makeMyToast(
															context,
															R.string.add_favorite_failure,
															Toast.LENGTH_SHORT)
															.show();
													imgbtn_Favorite
															.setClickable(true);
													imgbtn_Favorite
															.setBackgroundResource(R.drawable.btn_player_favi2);
												}
											});
											// Any failure also asks the application to test the
											// network with the FAV type.
											DaldaRexApplication
													.testInternet(DaldaRexApplication.NET_TEST_TYPE_FAV);
										}
									} catch (Exception e) {
										handler.post(new Runnable() {

											@Override
											public void run() {
												MyToast.makeMyToast(context,
														R.string.add_favorite_failure,
														Toast.LENGTH_SHORT)
														.show();
												imgbtn_Favorite
														.setClickable(true);
												imgbtn_Favorite
														.setBackgroundResource(R.drawable.btn_player_favi2);
											}
										});
										DaldaRexApplication
												.testInternet(DaldaRexApplication.NET_TEST_TYPE_FAV);

									}
								};
							}.start();
						}
					}

				}
			});
		}

		@Override
		public void musicPause() {
			handler.post(new Runnable() {
				public void run() {
					// Stops the ticks while paused and swaps to the resume button.
					stopLoopThread();
					imgbtn_Pause.setVisibility(View.GONE);
					txt_pause.setVisibility(View.GONE);
					txt_resume.setVisibility(View.VISIBLE);
					imgbtn_Resume.setVisibility(View.VISIBLE);
					imgbtn_Resume.setClickable(true);

					imgbtn_Resume.requestFocus();
					Log.d(TAG, "Stop");
				}
			});
		}

		@Override
		public void musicResume() {
			// Resumes the service only if it is still running and paused, then restarts the ticks.
			if (service.isRunning() && service.isPaused()) {
				service.resume();
			}
			startLoopThread();
			Log.d(TAG, "Stop resume");
		}

	}

	/**
	 * Background ticker. While runFlag is true it sleeps 1.5 s and posts one UI update; while
	 * false it polls every 2 s and raises runFlag once playback reports progress. isnotend ends
	 * the loop.
	 */
	private class TimerLoopThread extends Thread {

		private Boolean	runFlag;
		private int				flagCount	= 0;
		private boolean			isnotend	= true;

		public void threadStop() {
			runFlag = false;

		}

		public void threadEnd() {
			isnotend = false;
		}

		public void threadStart() {
			runFlag = true;

		}

		@Override
		public void run() {

			// The loop starts in the fast state without waiting for threadStart.
			runFlag = true;
			while (isnotend) {

				if (runFlag) {

					try {
						Thread.sleep(1500);

					} catch (InterruptedException e) {
						Cwtv_StatisticUtil.cwtv_wrongmsg(
								WrongCodeEnum.play_sleep, e.getMessage(),
								getMenuId());
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							// allTime is the song's play length and endTime the last lyric
							// timestamp, or 0 when there is no lyric.
							int allTime = 0;
							int endTime = 0;
							Song song = hycsMusicService.getCurSong();
							if (song != null) {
								allTime = song.getPlayLength();
							}
							if (times != null && times.size() > 0) {
								endTime = times.get(times.size() - 1);

							}
							// The spectrum starts only after the loading spinner has been hidden,
							// that is, after sound has begun.
							if (runFlag) {
								if (!specView.isStartAnimation()) {
									if (loadingprogressbar.getVisibility() == View.INVISIBLE) {
										specView.startAnimation();
									}
								}

							}
							// Branch for a song without parsed lyrics.
							if (times == null || texts == null
									|| hycsMusicService == null) {
								try {
									int curSecond = hycsMusicService
											.getCurSecond();

									// Progress above 0 and below 10000 counts as playing; the
									// first such tick hides the spinner and fetches the rest of
									// the list.
									if (curSecond > 0 && curSecond < 10000) {
										if (loadingprogressbar.getVisibility() == View.VISIBLE) {
											Log.d(TAG, "无歌词 player 开始播放  "
													+ System.currentTimeMillis()
													+ " 当前的second "
													+ curSecond);
											loadingprogressbar
													.setVisibility(View.INVISIBLE);
											addRemainSongs();
										} else if (loadingprogressbar
												.getVisibility() == View.INVISIBLE) {
											specView.setTime(curSecond,
													endTime, allTime);
											Log.d(TAG,
													"not lyric:"
															+ System.currentTimeMillis()
															+ " 当前的second "
															+ curSecond
															+ ",歌词结束时间"
															+ endTime
															+ "，歌词长度："
															+ allTime);
											imgbtn_Pause.setClickable(false);
											// Later ticks feed the spectrum and call initial for
											// the current song again on each tick until a lyric
											// sets times.
											initial(hycsMusicService
													.getCurSong());
											imgbtn_Pause.setClickable(true);

										}
									}
									if (txt_lyric != null)
										txt_lyric.cleanLyric();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Returning here keeps the lyric branch below from running without
								// lyrics.
								return;
							}
							int curSecond;
							try {
								if (hycsMusicService != null
										&& !hycsMusicService.isPaused()) {
									try {
										curSecond = hycsMusicService
												.getCurSecond();
										if (curSecond > 0
												&& curSecond < 10000) {
											// The first tick with progress hides the spinner,
											// records the startup time statistic and fetches the
											// remaining songs.
											if (loadingprogressbar
													.getVisibility() == View.VISIBLE) {
												loadingprogressbar
														.setVisibility(View.INVISIBLE);
												Log.d("测试歌曲时间", "歌曲伴音输出时间："
														+ System.currentTimeMillis());
												Log.d(TAG,
														"有歌词player 开始播放  "
																+ System.currentTimeMillis()
																+ " 当前的second "
																+ curSecond);
												Cwtv_StatisticUtil
														.setStartup_time(curSecond);
												addRemainSongs();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										curSecond = 0;
									}
									if (times != null && times.size() > 0) {

										// During the first 10 seconds the spectrum gets -1 as its
										// second value.
										if (curSecond >= 0
												&& curSecond <= 10) {
											if (loadingprogressbar
													.getVisibility() == View.INVISIBLE) {
												specView.setTime(curSecond, -1);
											}

										}
										Log.i("debug", "update lyric-curSecond:"
												+ curSecond
												+ " ,lastLyricTime:"
												+ String.valueOf(times
														.get(times.size() - 1)));

										// From the first lyric timestamp on, the spectrum and the
										// highlighted line follow the playing second.
										if (curSecond >= times.get(0)) {
											specView.setTime(curSecond,
													endTime, allTime);
											updateProgress(curSecond);
										}

									}
								}
							} catch (Exception e) {
								Cwtv_StatisticUtil.cwtv_wrongmsg(
										WrongCodeEnum.play_timerLoopThread,
										e.getMessage(), getMenuId());
								Log.d(TAG, "update fail");
							}

						}
					});
				} else {
					try {
						// Polling branch: it checks the service off the UI thread and posts only
						// the spinner change to handler.
						Thread.sleep(2000);
						if (hycsMusicService != null
								&& !hycsMusicService.isPaused()) {
							int curSecond;
							try {
								curSecond = hycsMusicService.getCurSecond();
								if (curSecond > 0 && curSecond < 10000) {
									if (loadingprogressbar.getVisibility() == View.VISIBLE) {
										Log.d(TAG, "没有运行player 开始播放  "
												+ System.currentTimeMillis()
												+ " 当前的second " + curSecond);
										handler.post(new Runnable() {

											@Override
											public void run() {
												loadingprogressbar
														.setVisibility(View.INVISIBLE);
											}
										});
										Cwtv_StatisticUtil
												.setStartup_time(curSecond);
										addRemainSongs();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								curSecond = 0;
							}
							// Any reported progress switches back to fast ticks, even after
							// stopLoopThread was called.
							if (curSecond > 0) {
								runFlag = true;

							}
						}
					} catch (Exception e) {
						Cwtv_StatisticUtil.cwtv_wrongmsg(
								WrongCodeEnum.play_sleep, e.getMessage(),
								getMenuId());
					}
				}

			}

		}

	}

	/**
	 * Lets the playlist dialog tell this screen which song will play next.
	 */
	public interface CallbackForPlayer {
		public void setNextSong(int x);
	}

	private void setStatisticData(AbsTree absTree) {
		try {
			// categorytype and roadids come from this tree; if the parent has a non-zero resource
			// id, roadids becomes "parent.tree", for example "12.345", and menuid comes from the
			// grandparent, otherwise from the parent. Exceptions are swallowed, so a missing
			// ancestor leaves the fields as far as they got.
			categorytype = absTree.getMTree().getNodetypesub();
			roadids = absTree.getMTree().getResourceid() + "";
			System.out.println("roadids:" + roadids);
			System.out.println("absTree.getParentTree(ctx)getTreeType:"
					+ absTree.getParentTree(context).getTreeType());
			if (absTree.getParentTree(context).getMTree() != null) {
				if (absTree.getParentTree(context).getMTree().getResourceid() != 0) {

					roadids = absTree.getParentTree(context).getMTree()
							.getResourceid()
							+ "." + roadids;
					menuid = absTree.getParentTree(context).getParentTree(
							context).getMTree().getNodetypesub();
				} else {
					menuid = absTree.getParentTree(context).getMTree()
							.getNodetypesub();
				}
			}
		} catch (Exception e) {
		}
	}

	private Bitmap rotateImg(Bitmap srcBitmap) {
		// Draws the bitmap rotated, zoomed and moved by the PLAY_ALBUM_PIC constants to match the
		// cover area.
		return new CubeRotateView(this, srcBitmap).rotate(PropertyConst.PLAY_ALBUM_PIC_ROTATE_ANGLE, PropertyConst.PLAY_ALBUM_PIC_ZOOMSCALE, PropertyConst.PLAY_ALBUM_PIC_MOVE_X, PropertyConst.PLAY_ALBUM_PIC_MOVE_Y);
	}

	private Bitmap rotateDefaultImg() {
		// Decodes the placeholder and copies it to a mutable ARGB_8888 bitmap before scaling it to
		// the cover size and rotating it.
		Bitmap defaultImg = BitmapFactory
				.decodeResource(getResources(), R.drawable.style1_no_image)
				.copy(Config.ARGB_8888, true);
		defaultImg = ShadeUtil.getScaleImage(defaultImg, new ImageParam(null,
				PropertyConst.PLAY_ALBUM_PIC_WIDTH, PropertyConst.PLAY_ALBUM_PIC_HEIGHT));
		return rotateImg(defaultImg);
	}

	class MyAsyncTask extends AsyncTask<AbsTree, Integer, String> {

		/**
		 * Loads the full PLAY_LENGTH list in one fetch, keeps songs with a non-null name only (no
		 * URL check, unlike setContent) and plays from the start.
		 */
		@Override
		protected String doInBackground(final AbsTree... params) {

			DaldaRexApplication.loadService(new IExcuteService() {

				@Override
				public void execute(IMusicService service) throws Exception {
					Log.d(TAG, "开始取数据：" + System.currentTimeMillis());
					AbsLeaf leaf = params[0].getLeaf();
					MusicList musicList = leaf.getMusicList(context, 0,
							HycsConst.PLAY_LENGTH);
					Log.d(TAG, "换取打他完成：" + System.currentTimeMillis());
					List<Song> songs = musicList.getSongs();
					Log.d(TAG, "数据完成：" + System.currentTimeMillis());
					List<Song> realSongs = new ArrayList<Song>();
					for (Song srcsong : songs) {
						if (srcsong != null && srcsong.getName() != null) {
							realSongs.add(srcsong);
						}
					}
					service.setSongs(realSongs);
					Log.d(TAG, "player clear valid song  "
							+ System.currentTimeMillis());
					service.play(0, 0);
				}
			});
			return null;
		}
	}

	class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any of the four network state actions updates the icon and then acts on whether a
			// network is available.
			if (action
					.equalsIgnoreCase(HycsConst.NETWORK_STATE_CHANGED_ACTION)
					|| action
							.equalsIgnoreCase(HycsConst.ETH_STATE_CHANGED_ACTION)
					|| action
							.equalsIgnoreCase(HycsConst.WIFI_STATE_CHANGE_ACTION)
					|| action
							.equalsIgnoreCase(HycsConst.WIFI_STATE_CHANGED_ACTION)) {
				networkDetection.changeNetConnect(intent, netView);
				if (!NetWorkUtil.isNetworkAvailable(context)) {
					// On loss the pause button is disabled, the position is remembered and a
					// running service is stopped, so playback does not stall on a dead stream.
					imgbtn_Pause.setClickable(false);
					hasLostNet = true;
					DaldaRexApplication.loadService(new IExcuteService() {
						
						@Override
						public void execute(final IMusicService service) throws Exception {
							handler.post(new Runnable() {

								@Override
								public void run() {
									imgbtn_Pause.setVisibility(View.GONE);
									txt_pause.setVisibility(View.GONE);
									txt_resume.setVisibility(View.VISIBLE);
									imgbtn_Resume.setVisibility(View.VISIBLE);

									imgbtn_Resume.requestFocus();
								}
							});
							lastPlayedPosition = service.getCurPosition();
							if (service.isRunning()) {
								service.stop();
							}
						}
					});
				} else {
					DaldaRexApplication.loadService(new IExcuteService() {
						
						@Override
						public void execute(final IMusicService service) throws Exception {
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									try {
										if (service.isPaused()) {
											imgbtn_Resume.setVisibility(View.VISIBLE);
											txt_resume.setVisibility(View.VISIBLE);
											imgbtn_Pause.setVisibility(View.GONE);
											txt_pause.setVisibility(View.GONE);
											imgbtn_Resume.requestFocus();
										} else {
											imgbtn_Resume.setVisibility(View.GONE);
											txt_resume.setVisibility(View.GONE);
											imgbtn_Pause.setVisibility(View.VISIBLE);
											txt_pause.setVisibility(View.VISIBLE);
											imgbtn_Pause.requestFocus();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							// Replays only after an actual loss: with 10 songs and position 7
							// remembered it plays index 7; if the list is now 5 long it plays
							// index 0.
							if (hasLostNet) {
								hasLostNet = false;
								Log.d(TAG, "网络已经连接！");
								if (service.getSongs().size() > lastPlayedPosition) {
									// onResume restarts the timer loop before playback starts
									// again.
									onResume();
									service.play(lastPlayedPosition, 0);
								} else {
									service.play(0, 0);
								}
							}
						}
					});
				}
			} else if (intent.getAction().equalsIgnoreCase(
					FilterFactory.BOARDCAST_NET_NOT_CONNECT)) {
				// Same stop as a network loss but with the not-connected icon; hasLostNet is not
				// set here.
				DaldaRexApplication.loadService(new IExcuteService() {

					@Override
					public void execute(final IMusicService service) throws Exception {
						handler.post(new Runnable() {

							@Override
							public void run() {
								imgbtn_Pause.setVisibility(View.GONE);
								txt_pause.setVisibility(View.GONE);
								txt_resume.setVisibility(View.VISIBLE);
								imgbtn_Resume.setVisibility(View.VISIBLE);

								imgbtn_Resume.requestFocus();
								if (NetworkDetection.isCheckWifiConnect(Player.this)) {
									netView.setImageResource(R.drawable.top_wifi_not);
								} else {
									netView.setImageResource(R.drawable.top_wired_conn_not);
								}
							}
						});
						lastPlayedPosition = service.getCurPosition();
						if (service.isRunning()) {
							service.stop();
						}
					}
				});

				String checkType = intent.getStringExtra(DaldaRexApplication.NET_CHECK_TYPE);
				// A QUERY check, sent when setContent's fetch fails, closes the player since it
				// has no list to play.
				if (DaldaRexApplication.NET_TEST_TYPE_QUERY.equalsIgnoreCase(checkType))
					finish();

			} else if (intent.getAction().equalsIgnoreCase(
					FilterFactory.BOARDCAST_NET_CONNECTED)) {

				// Unlike the state-change branch this does not check hasLostNet, so every
				// connected broadcast replays from lastPlayedPosition, index 0 if nothing was
				// recorded.
				DaldaRexApplication.loadService(new IExcuteService() {
					
					@Override
					public void execute(final IMusicService service) throws Exception {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								try {
									if (service.isPaused()) {
										imgbtn_Resume.setVisibility(View.VISIBLE);
										txt_resume.setVisibility(View.VISIBLE);
										imgbtn_Pause.setVisibility(View.GONE);
										txt_pause.setVisibility(View.GONE);
										imgbtn_Resume.requestFocus();
									} else {
										imgbtn_Resume.setVisibility(View.GONE);
										txt_resume.setVisibility(View.GONE);
										imgbtn_Pause.setVisibility(View.VISIBLE);
										txt_pause.setVisibility(View.VISIBLE);
										imgbtn_Pause.requestFocus();
									}
									if (NetworkDetection.isCheckWifiConnect(Player.this)) {
										netView.setImageResource(R.drawable.top_wifi);
									} else {
										netView.setImageResource(R.drawable.top_wired_conn);
									}
								} catch (Exception e) {
									Log.e(TAG, e.toString());
								}
							}
						});
						if (service.getSongs().size() > lastPlayedPosition) {
							service.play(lastPlayedPosition, 0);
						} else {
							service.play(0, 0);
						}
					}
				});
			}
		}
	}

	/**
	 * Clears and refills the allSongs field: playlist1 is copied as is and playlist2 is filtered
	 * by name and media URL. For example, 10 songs plus 25 fetched with 2 lacking URLs gives 33.
	 * The field itself is returned, not a copy, so a later call clears and refills that same
	 * object.
	 */
	private List<Song> addAllSongs(List<Song> playlist1, List<Song> playlist2) {
		if(allSongs == null){
			allSongs = new ArrayList<Song>();
		}
		allSongs.clear();
		allSongs.addAll(playlist1);
		for(Song song: playlist2){
			if (song != null && !TextUtils.isEmpty(song.getName())
					&& !TextUtils.isEmpty(song.getMediaUrl())) {
				allSongs.add(song);
			}
		}
		return allSongs;
	}
	
}
