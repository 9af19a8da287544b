/*
 * Plays a radio station's songs. setContent registers a network receiver, starts a polling thread,
 * and on a worker thread fetches the station's songs from the "tree" extra, hands them to the
 * music service in random order and starts a random one. When the service binds, serviceLoaded
 * registers a progress timer task and a PlayerCallback, which updates labels and buttons on the
 * handler and wires the button listeners. PlayerReceiver stops playback when the network drops,
 * saving the position in lastPlayedPosition, and replays from it when the network returns. The
 * static fields radioId, imageUrl and isFavRadio carry the last station to later instances.
 */
package com.daldarex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Debug;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvazo.android.HycsConst;
import com.norvazo.android.PropertyConst;
import com.norvazo.android.business.User.HycsUser;
import com.norvazo.android.business.musicapi.MusicApi;
import com.norvazo.android.business.musicapi.MusicList;
import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.musicapi.dao.SongDao;
import com.norvazo.android.business.tree.AbsLeaf;
import com.norvazo.android.business.tree.AbsTree;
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
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.R;
import com.daldarex.android.filter.FilterFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Random;

import net.zentador.AndLessSrv;
import net.zentador.PlayControl;

//播放电台歌曲界面
public class RadioPlayer extends ActivityBindService {
	/**
	 * Last non-empty image URL seen in an intent; static so an instance started without an
	 * "imageUrl" extra reuses the previous station's picture in initView.
	 */
	private static String imageUrl = null;
	private LinearLayout play_control;
	private Activity activity;
	private ImageButton imgbtn_close, imgbtn_Pause, imgbtn_Next, imgbtn_Resume,
			imgbtn_Favorite, imgbtn_mylove,imgbtn_del;
	private ProgressBar progressbar,loadingprogressbar;
	/**
	 * Created once per instance and started once in setContent; it is paused and re-armed through
	 * threadStop/threadStart rather than restarted, and only ended by threadEnd in onDestroy.
	 */
	private TimerLoopThread thread = new TimerLoopThread();
	private Dialog dialog_Caution = null;
	private Song song;
	/**
	 * Registered in setContent with the network filter and unregistered in onDestroy, so it lives
	 * exactly as long as this screen.
	 */
	private PlayerReceiver receive = new PlayerReceiver();
	private  ImageView netView;
	private NetworkDetection networkDetection = null;
	private TextView txt_SongName, txt_TotalTime, txt_CurTime, txt_Album,
			txt_Singer, txt_resume, txt_pause;
	/**
	 * Static station id; initView only overwrites it with a non-zero extra, so an intent without
	 * "radioId" keeps the previous station for favorite, dislike and statistic calls.
	 */
	private static int radioId = 0;
	private SeekBar seekBar;
	/**
	 * Public and static; this class only ever sets it to true (in initView and after a successful
	 * favorite request), and findViewsById reads it to show the favorite button as already
	 * pressed.
	 */
	public static boolean isFavRadio = false;
	
	private static final String TAG = RadioPlayer.class.getSimpleName();
	@Override
	protected void setContent() {
		// The activity reference is stored first because findViewsById and the click listeners
		// look views up and get system services through it.
		activity = this;
		setContentView(R.layout.radioplay);
		Log.d(TAG,TAG+" 对象地址："+this.toString());
		// The receiver is registered before the song fetch starts, so a failed fetch's
		// network-test broadcast can already reach PlayerReceiver.
		registerReceiver(receive,  FilterFactory
				.getFilter(FilterFactory.EnumFilter.NetworkFilter));
		// Starting the polling thread here means it ticks from creation on, even before any song
		// plays.
		thread.start();
		Intent i = getIntent();
		if (i != null) {
			if (i.hasExtra("tree")) {
				final AbsTree radiotree = i.getParcelableExtra("tree");
				// Network and service calls run on a worker thread so the UI thread is not blocked
				// while the station's songs are fetched.
				new Thread() {
					@Override
					public void run() {
						try {
							// A trace for this station is recorded for the current user before its
							// songs are requested.
							MusicApi.addRadioTrace(HycsUser.getCurHycsUser(context), radiotree.getMTree().getResourceid());

							AbsLeaf hycssong = radiotree.getLeaf();
							Log.d(TAG, "电台取事件" + System.currentTimeMillis());
							// Requests the leaf's song list with the arguments 0 and 200; an
							// exception here skips to the catch block below.
							MusicList musicList = hycssong.getMusicList(context, 0, 200);
							List<Song> songs = musicList.getSongs();
							// With no songs the screen cannot play anything: a query-type network
							// test is started and the screen closes; if that test reports failure,
							// PlayerReceiver would also finish on the query check type.
							if (songs == null || songs.size() < 1) {
								DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_QUERY);
								finish();	
								return;
							}else{
								// A successful fetch proves the network works, so if the monitor
								// still thinks it is offline, a connected broadcast is sent, which
								// makes PlayerReceiver refresh the buttons and replay
								// lastPlayedPosition.
								if(!MusicPlayMonitor.getInstance().getInternetFlag()){
									sendBroadcast(new Intent(FilterFactory.BOARDCAST_NET_CONNECTED));
									MusicPlayMonitor.getInstance().setInternetFlag(true);
								}
							}
							
							// The worker thread can reach this point before the bind callback has
							// set the field, so it falls back to the application's service
							// instance.
							if(hycsMusicService==null){
								hycsMusicService = DaldaRexApplication.getService();
							}
							
							hycsMusicService.setSongs(songs);
							hycsMusicService.setPlayType(PlayControl.EnumPlayType.RandomOrder);// 电台随机
							// The first index is drawn uniformly from 0 to size-1; for 40 songs
							// any of 0..39 may start, after which the service continues in random
							// order.
							hycsMusicService.play(new Random().nextInt(songs.size()),0);
							MusicPlayMonitor.getInstance().setPlayFlag(1);
						} catch (Exception e) {
							// Every failure in the fetch, including from the service, is logged,
							// triggers a query network test and is reported to statistics with
							// this screen's menu id "rplay".
							Log.d(TAG, "取电台头歌异常：" + e.toString());
							DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_QUERY);
							Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.raido_onItemClick, e.getMessage(), RadioPlayer.this.getMenuId());
						}
					}
				}.start();
			}

		}

	}
	@Override
	protected void serviceLoaded(IMusicService service) throws Exception{
		Log.d(TAG, "serviceLoaded");
		super.serviceLoaded(service);
		// 创建进度条定时任务
		musicCallBack_TimerTask = new MusicCallBack_TimerTask(service)
				.setSeekBar(seekBar).setTotalTime(txt_TotalTime).setCurTime(
						txt_CurTime);
		if (musicCallBack_TimerTask != null) {
			musicCallBack_TimerTask.register();
		}
		// The callback's onBindEvent is what wires the button listeners, so buttons do nothing
		// until this registration happens.
		duomiplayCallBack = new PlayerCallback(service);
		if (duomiplayCallBack != null) {
			duomiplayCallBack.register();
		}
	}
	@Override
	protected void serviceUnLoad(IMusicService service) throws Exception{
		if (musicCallBack_TimerTask != null) {
			musicCallBack_TimerTask.unRegister();
		}
		if (duomiplayCallBack != null) {
			duomiplayCallBack.unRegister();
		}
	}
	
	private MusicCallBack_TimerTask musicCallBack_TimerTask;
	private PlayerCallback duomiplayCallBack;
	@Override
	protected void findViewsById() {
		imgbtn_close = (ImageButton) activity.findViewById(R.id.img_radio_close);
		imgbtn_Pause = (ImageButton) activity.findViewById(R.id.img_radio_pause);
		imgbtn_Resume = (ImageButton) activity.findViewById(R.id.img_radio_resume);
		imgbtn_Next = (ImageButton) activity.findViewById(R.id.img_radio_next);
		imgbtn_Favorite = (ImageButton) activity.findViewById(R.id.img_radio_favorite);
		imgbtn_mylove = (ImageButton) activity.findViewById(R.id.img_radio_my_love);
		imgbtn_del = (ImageButton) activity.findViewById(R.id.img_radio_del);
		txt_SongName = (TextView) activity.findViewById(R.id.play_txt_song);
		netView = (ImageView)findViewById(R.id.home_net_icon);
		txt_CurTime = (TextView) activity.findViewById(R.id.txt_starttime);
		txt_TotalTime = (TextView) activity.findViewById(R.id.txt_endtime);
		seekBar = (SeekBar) activity.findViewById(R.id.seek_bar);
		txt_Album = (TextView) activity.findViewById(R.id.play_txt_album);
		txt_Singer = (TextView) activity.findViewById(R.id.play_txt_singer);
		play_control = (LinearLayout) activity.findViewById(R.id.radioplayer_control);
		txt_pause = (TextView) activity.findViewById(R.id.txt_radio_pause);
		txt_resume = (TextView) activity.findViewById(R.id.txt_radio_resume);
		radioImage = (ImageView) activity.findViewById(R.id.play_img_singer);
		progressbar = (ProgressBar) activity.findViewById(R.id.progressBar);
		progressbar.setVisibility(View.VISIBLE);
		loadingprogressbar = (ProgressBar) activity.findViewById(R.id.loadingprogressbar);
		
		imgbtn_Pause.requestFocus();
		
		// For a station already marked favorite, the button shows the pressed look and is disabled
		// so it cannot be sent again.
		if(isFavRadio){
			imgbtn_Favorite.setBackgroundResource(R.drawable.btn_player_mylove_clicked);
			imgbtn_Favorite.setClickable(false);
		}
		// networkDetection is kept for PlayerReceiver, which uses it to switch the network icon in
		// netView.
		networkDetection = NetworkDetection.init(this);
		// A rotated placeholder is shown at once; initView's download thread replaces it later.
		Bitmap drawDefaultImg = rotateDefaultImg();
		radioImage.setImageBitmap(drawDefaultImg);
	}

	@Override
	protected void setListener() {

	}
	
	@Override
	protected void initView()throws Exception {
		Log.d(TAG, "method initView "+this.toString());
			Intent i = getIntent();
			//创建歌手图片刷新线程
			String imageUrl = i.getStringExtra("imageUrl");
			int radioIdtemp = i.getIntExtra("radioId",0);
			String frommenuid = i.getStringExtra("menuid");
			if(radioIdtemp != 0){
				radioId = radioIdtemp;
			}
			// Only sets the flag to true; a station not in the monitor's favorites leaves whatever
			// value the static already had.
			if(MusicPlayMonitor.getInstance().hasUserFavoriteRadio(radioId)){
				isFavRadio = true;
			}
			setStatisticData(frommenuid);
			// The local imageUrl shadows the static field: a non-empty extra replaces the static
			// value, otherwise the static one from an earlier instance is used.
			if(imageUrl != null && imageUrl.length()>0){
				RadioPlayer.imageUrl = imageUrl;
			}else{
				imageUrl = RadioPlayer.imageUrl;
			}
			new Thread(new Runnable(){

				@Override
				public void run() {
					try{
						// The picture is fetched and scaled to 220 by 203 off the UI thread.
						Bitmap bitmap = getRadioImage(new ImageParam(RadioPlayer.imageUrl, photo_width, photo_height, 0));
						
						// Image views may only be changed on the UI thread, so the result is
						// posted to the handler; a null bitmap (failed download or decode) falls
						// back to the placeholder.
						handler.post(new Runnable(){
							@Override
							public void run() {
								if (bitmap != null) {
									// Downloaded pictures get the overload that also passes a
									// drawable resource id to CubeRotateView; the placeholder path
									// uses the overload without it.
									Bitmap drawBm = rotateImg(bitmap, R.drawable.style1_radio_icon2);
									radioImage.setImageBitmap(drawBm);
								}else{
									Bitmap drawDefaultImg = rotateDefaultImg();
									radioImage.setImageBitmap(drawDefaultImg);
								}
							}
								
						});
					}catch(Exception e){
							
					}
						
				}
				
			}).start();
			
		
	}

	/**
	 * Target picture size in pixels, used for the downloaded picture and for the placeholder.
	 */
	private static int photo_height = 203;
	private static int photo_width = 220;

	/**
	 * Opens the URL, decodes the stream and scales it with separate width and height factors, so
	 * the aspect ratio is not kept: a 440x406 source gives factors 0.5 and 0.5 and ends at
	 * 220x203, while 440x203 gives 0.5 and 1.0. Returns null when decoding yields nothing or an
	 * IOException occurs.
	 */
	private Bitmap getRadioImage(ImageParam param) {
			Log.d(TAG, param.getUrl() + " getSingerImage");
			Bitmap cliperBitmap = null;
			InputStream is=null;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A 2 KiB scratch buffer is handed to the decoder for its temporary storage.
				options.inTempStorage = new byte[2 * 1024];
				URL imageurl = new URL(param.getUrl());  
				is = imageurl.openStream();
				Rect r = new Rect();
				 Bitmap orginImage = BitmapFactory.decodeStream(is, r, options);
	            if (orginImage != null) {
	            	int width = orginImage.getWidth();

	            	int height = orginImage.getHeight();

	            	// 要改变的比例
	            	float scaleWidth = ((float) param.getWidth()) / width;

	            	float scaleHeight = ((float) param.getHeight()) / height;
	            	
	            	Matrix matrix = new Matrix();

	            	matrix.postScale(scaleWidth, scaleHeight);
	            	cliperBitmap = Bitmap.createBitmap(orginImage, 0, 0, width,

	            	height, matrix, true);
	            	// Bitmap.createBitmap can hand back the source object itself when no change is
	            	// needed, so the original is recycled only when a distinct scaled copy exists.
	            	if (cliperBitmap != orginImage && !orginImage.isRecycled()) {
						orginImage.recycle();
					}
	            }

			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "getimage fail" + e.getMessage());
			} finally {
				// The stream is closed on every path, including after a decode failure.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return cliperBitmap;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs the native heap in megabytes, dividing bytes by 1024 twice.
		Log.d(TAG, "开始启动RadioPlayer："+Debug.getNativeHeapAllocatedSize()/1024.0/1024.0+"M");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((progressbar.getVisibility()==View.VISIBLE && keyCode != KeyEvent.KEYCODE_BACK)||keyCode== KeyEvent.KEYCODE_DPAD_UP) {
			return true;

		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			Log.d(TAG,"finish radiopalyer "+Debug.getNativeHeapAllocatedSize());
		
		}
		if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
			IMusicService service = DaldaRexApplication.getService();
			if (service != null) {
				try {
					service.playNext();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			 Log.d(TAG, "keyCode： " + keyCode);
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			 Log.d(TAG, "keyCode： " + keyCode);
			IMusicService service = DaldaRexApplication.getService();
			if (service != null) {
				try {
					// The visible pause button means the screen shows "playing"; the service is
					// only paused when it really is running and not already paused, otherwise
					// nothing changes but the key is still consumed.
					if (imgbtn_Pause.getVisibility() == View.VISIBLE) {

						if (service.isRunning() && !service.isPaused()) {
							service.pause();
							 Log.d(TAG, "Pause");
							imgbtn_Pause.setVisibility(View.GONE);
							txt_pause.setVisibility(View.GONE);
							imgbtn_Resume.setVisibility(View.VISIBLE);
							txt_resume.setVisibility(View.VISIBLE);
							imgbtn_Resume.requestFocus();
						}
					} else {
						service.resume();
						 Log.d(TAG, "resume");
						imgbtn_Resume.setVisibility(View.GONE);
						txt_resume.setVisibility(View.GONE);
						imgbtn_Pause.setVisibility(View.VISIBLE);
						txt_pause.setVisibility(View.VISIBLE);
						imgbtn_Pause.requestFocus();

					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached only when there is no service or a service call threw, leaving the key to
			// the superclass.
			return super.onKeyDown(keyCode, event);

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	public  String getMenuId(){
		return "rplay";
	}
	/**
	 * Receives playback events from the service for this screen; most of its handlers post view
	 * changes to the handler, and onBindEvent also installs every button listener.
	 */
	class PlayerCallback extends AbsMusicCallBack {

		public PlayerCallback(IMusicService service) {
			super(service);

		}

		@Override
		public void errorReported(String name){
			super.errorReported(name);
		}

		@Override
		public void musicListEnd() {
			super.musicListEnd();
			Log.d(TAG,"列表播放完成");
		}

		@Override
		public void musicPause() {
			// Swaps the pause controls for the resume controls and moves focus to resume.
			handler.post(new Runnable() {
				public void run() {
					imgbtn_Pause.setVisibility(View.GONE);
					txt_pause.setVisibility(View.GONE);
					txt_resume.setVisibility(View.VISIBLE);
					imgbtn_Resume.setVisibility(View.VISIBLE);
					imgbtn_Resume.requestFocus();
				}
			});
		}

		@Override
		public void musicPlayEnd() {

			super.musicPlayEnd();

		}

		@Override
		public void musicPlayed() {
			// Stores the service's current song in the song field, which the my-love listener
			// falls back to when the service is not running, then looks up the radio song by id
			// for the album, title and singer shown.
			if (service != null) {
				Song sersong = service.getCurSong();
				song = sersong;
				try{
					final Song curSong =SongDao.getRadioSongById(sersong.getId());
					handler.post(new Runnable(){

							@Override
							public void run() {
								// Hiding the loading bar here is what unlocks keys and the pause
								// button.
								progressbar.setVisibility(View.GONE);
								 Log.d(TAG, "dddd "+curSong.getAlbumsName() + " " + curSong.getName() + " " + curSong.getArtistsName());
								
								txt_Album.setText(curSong.getAlbumsName());
								txt_SongName.setText(curSong.getName());
								txt_Singer.setText(curSong.getArtistsName());
								if (imgbtn_Pause != null && imgbtn_Resume != null) {
									imgbtn_Pause.setVisibility(View.VISIBLE);
									txt_pause.setVisibility(View.VISIBLE);
									imgbtn_Pause.setClickable(true);
									imgbtn_Resume.setVisibility(View.GONE);
									txt_resume.setVisibility(View.GONE);
									
									// Focus is only moved to pause when no control in the panel
									// has it, so a user sitting on another button is not pulled
									// away.
									if (!play_control.hasFocus()) {
										imgbtn_Pause.requestFocus();

									}
								}
								// The my-love button is enabled only for songs the monitor does
								// not already hold as favorites.
								if (!MusicPlayMonitor.getInstance().hasUserFavorite(curSong)) {
									imgbtn_mylove.setClickable(true);
									imgbtn_mylove
											.setBackgroundResource(R.drawable.btn_player_favi2);
								} else {
									imgbtn_mylove
											.setBackgroundResource(R.drawable.btn_player_favi2_clicked);
									imgbtn_mylove.setClickable(false);
								}
								// Re-arms the polling thread so the loading spinner shown next is
								// hidden once the new song's played second passes 0.
								thread.threadStart();

								loadingprogressbar.setVisibility(View.VISIBLE);
								
							}
						});
					
				}catch(Exception e){
					e.printStackTrace();
				}
				
				
			}
		}

		@Override
		public void musicStop() {
			super.musicStop();
			if (imgbtn_Pause != null && imgbtn_Resume != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
						imgbtn_Pause.setVisibility(View.GONE);
						txt_pause.setVisibility(View.GONE);
						
						imgbtn_Resume.setVisibility(View.VISIBLE);
						txt_resume.setVisibility(View.VISIBLE);
						imgbtn_Resume.setClickable(false);
						
						
						} catch (Exception e) {
							Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.raidoplay_musicStop, e.getMessage(), getMenuId());
						}

					}
				});

			}
		}

		@Override
		public void musicResume() {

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
		public void onBindEvent() {
			if (service != null) {

				try {
					if (service.isRunning() && !service.isPaused()) {
						imgbtn_Pause.setVisibility(View.VISIBLE);
						txt_pause.setVisibility(View.VISIBLE);
						imgbtn_Resume.setVisibility(View.GONE);
						txt_resume.setVisibility(View.GONE);
					} else if(service.isPaused()){
						imgbtn_Pause.setVisibility(View.GONE);
						txt_pause.setVisibility(View.GONE);
						
						imgbtn_Resume.setVisibility(View.VISIBLE);
						txt_resume.setVisibility(View.VISIBLE);
					}
					else
					{
						imgbtn_Pause.setVisibility(View.VISIBLE);
						txt_pause.setVisibility(View.VISIBLE);
						imgbtn_Pause.setClickable(false);
						imgbtn_Resume.setVisibility(View.GONE);
						txt_resume.setVisibility(View.GONE);
					}
					final boolean paused = service.isPaused();
					Song tempsong = service.getCurSong();
					// A failed lookup here lands in the catch below, which also skips the posted
					// refresh but not the listener setup after it.
					final Song curSong = SongDao.getRadioSongById(tempsong.getId());
					handler.post(new Runnable(){
						@Override
						public void run() {
							if(curSong!=null){
								progressbar.setVisibility(View.GONE);
								txt_Album.setText(curSong.getAlbumsName());
								txt_SongName.setText(curSong.getName());
								txt_Singer.setText(curSong.getArtistsName());
								if (!MusicPlayMonitor.getInstance().hasUserFavorite(curSong)) {
									imgbtn_mylove.setClickable(true);
									imgbtn_mylove
											.setBackgroundResource(R.drawable.btn_player_favi2);
								} else {
									imgbtn_mylove
											.setBackgroundResource(R.drawable.btn_player_favi2_clicked);
									imgbtn_mylove.setClickable(false);
								}
							}

							// Whenever the service was not paused, this posted step makes pause
							// clickable again, including after the not-running branch above
							// disabled it.
							if (imgbtn_Pause != null && imgbtn_Resume != null && !paused) {
								imgbtn_Pause.setVisibility(View.VISIBLE);
								txt_pause.setVisibility(View.VISIBLE);
								imgbtn_Pause.setClickable(true);
								imgbtn_Resume.setVisibility(View.GONE);
								txt_resume.setVisibility(View.GONE);
							}
							
							

						}
					});

				} catch (Exception e) {

					Log.e(TAG, e.toString());

				}

			}


			imgbtn_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (service != null) {
						try {
							PowerManager pm = (PowerManager) activity
									.getSystemService(Context.POWER_SERVICE);
							// PowerManager.goToSleep is a system-level call; any failure, such as
							// a SecurityException when the app lacks the permission, is caught and
							// printed.
							pm.goToSleep(SystemClock.uptimeMillis());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			imgbtn_Pause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (service != null) {

						try {
							// Pausing is refused while the loading bar is visible or when the
							// service is not actually playing.
							if(progressbar.getVisibility()!=View.VISIBLE&&service.isRunning()&&!service.isPaused()){
								service.pause();
								Log.d(TAG, "Pause");
								imgbtn_Pause.setVisibility(View.GONE);
								txt_pause.setVisibility(View.GONE);
								imgbtn_Resume.setVisibility(View.VISIBLE);
								txt_resume.setVisibility(View.VISIBLE);
								imgbtn_Resume.requestFocus();
								imgbtn_Resume.setClickable(true);
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}
			});
			imgbtn_Resume.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (service != null) {
						try {
							service.resume();
							Log.d(TAG, "resume");
							imgbtn_Resume.setVisibility(View.GONE);
							txt_resume.setVisibility(View.GONE);
							imgbtn_Pause.setVisibility(View.VISIBLE);
							txt_pause.setVisibility(View.VISIBLE);
							imgbtn_Pause.requestFocus();
							imgbtn_Pause.setClickable(true);
						} catch (Exception e) {
							e.printStackTrace();

						}

					}
				}
			});
			imgbtn_Next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (service != null) {
						try {
							// The seconds played and the service's block count are reported before
							// skipping, since playNext changes the current song.
							int tempTime = service.getCurSecond();
							Cwtv_StatisticUtil.setSongPlayParam("play_time",tempTime+"");
							Cwtv_StatisticUtil.endPlay(AndLessSrv.blockTimes+"", "N", "Y");
							service.playNext();
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}
			});
			imgbtn_Favorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Proceeds only when uiDo.isShowFavRemindToast() returns false; users who are
					// not logged in are sent to UserinfoActivity with a "need login" toast
					// instead.
					if (!uiDo.isShowFavRemindToast()) {
						if (!HycsUser.getCurHycsUser(context).isLogin()) {
							Intent i = new Intent(context, UserinfoActivity.class);
							context.startActivity(i);
							MyToast.makeMyToast(context,
									R.string.need_login, Toast.LENGTH_LONG).show();
						} else {
							final Toast toast = MyToast.makeMyToast(context,
									R.string.add_favorite_success, Toast.LENGTH_SHORT);
							// The button is marked pressed and the station recorded locally before
							// the request; on an exception the button is restored and a
							// favorite-type network test runs.
							imgbtn_Favorite.setBackgroundResource(R.drawable.btn_player_mylove_clicked);
					    	imgbtn_Favorite.setClickable(false);
					    	MusicPlayMonitor.getInstance().recordUserFavRadio(radioId);
							new Thread() {
								@Override
								public void run() {
									try {
										MusicApi.FavoriteRadio(HycsUser.getCurHycsUser(context), radioId);
										Cwtv_StatisticUtil.cwtv_menucol("rl", radioId+"", menuid, "1");
										toast.show();
										// On success the Mymusic screen is flagged for refresh and
										// the station marked favorite for later instances.
										Mymusic.isNeedReflesh = true;
										isFavRadio = true;
										if(!MusicPlayMonitor.getInstance().getInternetFlag()){
											context.sendBroadcast(new Intent(FilterFactory.BOARDCAST_NET_CONNECTED));
											MusicPlayMonitor.getInstance().setInternetFlag(true);
										}
										
									} catch (Exception e) {
										handler.post(new Runnable(){
											@Override
											public void run() {
												final Toast toast = MyToast.makeMyToast(context,
														R.string.add_favorite_failure, Toast.LENGTH_SHORT);
												toast.show();
												imgbtn_Favorite.setClickable(true);
												imgbtn_Favorite.setBackgroundResource(R.drawable.btn_player_mylove);
											}
										});
										DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_FAV);
									}

								}
							}.start();
						}

					}

				}
			});

			imgbtn_mylove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!uiDo.isShowFavRemindToast()) {

						if (!HycsUser.getCurHycsUser(context).isLogin()) {
							Intent i = new Intent(context, UserinfoActivity.class);
							context.startActivity(i);
							MyToast.makeMyToast(context,
									R.string.need_login, Toast.LENGTH_LONG).show();

						} else {
							final Toast toast = MyToast.makeMyToast(context,
									R.string.add_favorite_success, Toast.LENGTH_SHORT);
							imgbtn_mylove.setBackgroundResource(R.drawable.btn_player_favi2_clicked);
							imgbtn_mylove.setClickable(false);
							new Thread() {
								@Override
								public void run() {
									try {
										Song mysong = null;
										// Uses the service's current song while it runs, otherwise
										// the last song captured in musicPlayed.
										if (service.isRunning()) {
											mysong = service.getCurSong();
										} else {
											mysong = song;
										}
										int result = FavoriteSongUtil.addSongFavorite(context, mysong.getId() + "")   ;
										// A result of 0 counts as success; any other value is
										// handled like an exception: failure toast, button
										// restored, network test.
										if (result == 0) {
											Cwtv_StatisticUtil.cwtv_songcol(mysong.getId()+"", "rl", radioId+"", menuid, "1");
											toast.show();
											 if(!MusicPlayMonitor.getInstance().getInternetFlag()){
													context.sendBroadcast(new Intent(FilterFactory.BOARDCAST_NET_CONNECTED));
													MusicPlayMonitor.getInstance().setInternetFlag(true);
												}
											 // The song is recorded in the monitor only after the
											 // add succeeded, so the button state in musicPlayed
											 // stays in step with the result.
											 MusicPlayMonitor.getInstance().RecordUserFav(mysong);
										} else {
										
											 handler.post(new Runnable(){
												@Override
												public void run() {
													final Toast toast = MyToast.makeMyToast(context,
															R.string.add_favorite_failure, Toast.LENGTH_SHORT);
													toast.show();
													imgbtn_mylove.setClickable(true);
													imgbtn_mylove
														.setBackgroundResource(R.drawable.btn_player_favi2);
												}
											});
											DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_FAV);
											
										}

									} catch (Exception e) {
										handler.post(new Runnable(){
											@Override
											public void run() {
												final Toast toast = MyToast.makeMyToast(context,
														R.string.add_favorite_failure, Toast.LENGTH_SHORT);
												toast.show();
												imgbtn_mylove.setClickable(true);
												imgbtn_mylove
													.setBackgroundResource(R.drawable.btn_player_favi2);
											}
										});
										DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_FAV);
									}

								}
							}.start();
						
						}

					}

				}
			});
			
			
			imgbtn_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (service != null) {
						try {
							int tempTime = service.getCurSecond();
							Cwtv_StatisticUtil.setSongPlayParam("play_time",tempTime+"");
							Cwtv_StatisticUtil.endPlay(AndLessSrv.blockTimes+"", "N", "Y");
							// The current song and its id are captured before playNext, because
							// afterwards getCurSong returns the next song.
							final Song cursong = service.getCurSong() ;
							final int songid = cursong.getId();
							service.playNext();
							// Removing the disliked song from the list returned by getSongs
							// follows the skip, so the removal does not change what is now
							// playing.
							service.getSongs().remove(cursong);
							
							new Thread(){
								@Override
								public void run() {
									try{
										// The dislike is sent on its own thread with the captured
										// id and the station id; failures are only printed.
										MusicApi.upDisLikeSong(HycsUser.getCurHycsUser(context), songid, radioId);
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}.start();
						} catch (Exception e) {
							
						}
					}
				}
			});
		}
		@Override
		protected void onUnBindEvent() {

		}
	}

	@Override
	protected void onDestroy() {
		System.out.println(TAG+" 销毁对象 "+this.toString());
		super.onDestroy();
		if (receive != null) {
			unregisterReceiver(receive);
		}
		thread.threadEnd();
	}

	/**
	 * Polls the played second once a second while runFlag is set; isnotend ends the loop for good,
	 * and runFlag is re-armed by threadStart and cleared by the posted check.
	 */
	private class TimerLoopThread extends Thread {
		private Boolean runFlag = true;
		private int flagCount = 0;
		private boolean isnotend = true;

		public void threadStop() {
			this.runFlag = false;
		}

		public void threadEnd() {
			this.isnotend = false;
		}

		public void threadStart() {
			this.runFlag = true;
		}

		@Override
		public void run() {
			this.runFlag = true;
			while (isnotend) {
				try {

					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Cwtv_StatisticUtil.cwtv_wrongmsg(WrongCodeEnum.play_sleep, e.getMessage(), getMenuId());
				}
				
				// Each armed tick posts one check to the UI thread, where the service and the
				// spinner are read.
				if (runFlag) {
					handler.post(new Runnable() {
										@Override
										public void run() {
											try{
												// Every check reports the played second as startup
												// time. The first check with a second above 0 while
												// the spinner is visible hides it and disarms
												// polling; with readings 0, 0, 2 the spinner
												// disappears on the third tick. An exception, such
												// as a missing service, also disarms it.
												int tempSecond =  hycsMusicService.getCurSecond();
												Cwtv_StatisticUtil.setStartup_time(tempSecond);
												if (tempSecond > 0) {
													if (loadingprogressbar
															.getVisibility() == View.VISIBLE) {
														loadingprogressbar.setVisibility(View.INVISIBLE);
														runFlag = false;
													}

												}
											}catch(Exception e){
												runFlag = false;
												e.printStackTrace();
											}
										}
									});
				}

			}

		}
	}

	// 系统BroadReciver接收
	class PlayerReceiver extends BroadcastReceiver {
		/**
		 * Handles the connectivity actions and the application's own "not connected" and
		 * "connected" broadcasts, stopping playback on loss and replaying the saved position on
		 * recovery.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase(HycsConst.NETWORK_STATE_CHANGED_ACTION)
					|| action
							.equalsIgnoreCase(HycsConst.ETH_STATE_CHANGED_ACTION)
					|| action
							.equalsIgnoreCase(HycsConst.WIFI_STATE_CHANGE_ACTION)
					|| action
							.equalsIgnoreCase(HycsConst.WIFI_STATE_CHANGED_ACTION)) {
				// The network icon is updated for any of the four connectivity actions before
				// availability is checked.
				networkDetection.changeNetConnect(intent, netView);
				// On loss, pause is disabled and hasLostNet set, so the next available-network
				// event replays the saved song.
				if (!NetWorkUtil.isNetworkAvailable(context)) {
					imgbtn_Pause.setClickable(false);
					hasLostNet = true;
					DaldaRexApplication.loadService(new DaldaRexApplication.IExcuteService(){
						@Override
						public void execute(IMusicService service) throws Exception {
							handler.post(new Runnable(){

								@Override
								public void run() {
									imgbtn_Pause.setVisibility(View.GONE);
									txt_pause.setVisibility(View.GONE);
									txt_resume.setVisibility(View.VISIBLE);
									imgbtn_Resume.setVisibility(View.VISIBLE);
									imgbtn_Resume.requestFocus();
								}
								
							});
							
							// The position is saved before stopping so reconnection can replay the
							// same index.
							lastPlayedPosition = service.getCurPosition();
							if (service.isRunning()) {
								service.stop();
							}
						}
						
					});
					
				
					

				} else {
					if (dialog_Caution != null && dialog_Caution.isShowing()) {
						dialog_Caution.dismiss();
					}
					
					//判断当前是否是暂停状态，更新按钮显示
					DaldaRexApplication.loadService(new DaldaRexApplication.IExcuteService(){
						@Override
						public void execute(IMusicService service) throws Exception {
							handler.post(new Runnable(){
								@Override
								public void run() {
									try {
										if(service.isPaused()){
											imgbtn_Resume.setVisibility(View.VISIBLE);
											txt_resume.setVisibility(View.VISIBLE);
											imgbtn_Pause.setVisibility(View.GONE);
											txt_pause.setVisibility(View.GONE);
											imgbtn_Resume.requestFocus();
										}else{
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
							// Replay happens only if this receiver saw the loss; an index still
							// inside the list is replayed from the start, otherwise playback
							// restarts at 0, e.g. with 5 songs left and saved index 7, play(0, 0)
							// runs.
							if(hasLostNet){
								hasLostNet = false;
								Log.d(TAG, "网络已经连接！");
								if (service.getSongs().size()>lastPlayedPosition) {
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
				DaldaRexApplication.loadService(new DaldaRexApplication.IExcuteService(){
					@Override
					public void execute(IMusicService service) throws Exception {
						handler.post(new Runnable(){
							@Override
							public void run() {
								imgbtn_Pause.setVisibility(View.GONE);
								txt_pause.setVisibility(View.GONE);
								txt_resume.setVisibility(View.VISIBLE);
								imgbtn_Resume.setVisibility(View.VISIBLE);
								imgbtn_Resume.requestFocus();
								if (NetworkDetection.isCheckWifiConnect(RadioPlayer.this)) {
									RadioPlayer.this.netView.setImageResource(R.drawable.top_wifi_not);
								} else {
									RadioPlayer.this.netView.setImageResource(R.drawable.top_wired_conn_not);
								}
							}
							
						});
						
						// Same as the connectivity loss path, but hasLostNet is not set, so only a
						// connected broadcast replays after this.
						lastPlayedPosition = service.getCurPosition();
						if (service.isRunning()) {
							service.stop();
						}
					}
					
				});
				
				//针对网络异常情况，需要返回头页
				String checkType = intent.getStringExtra(DaldaRexApplication.NET_CHECK_TYPE);
				// A failed query-type test, as sent when the song fetch in setContent fails,
				// closes the screen.
				if(DaldaRexApplication.NET_TEST_TYPE_QUERY.equalsIgnoreCase(checkType)){
					finish();
				}
			}else if(intent.getAction().equalsIgnoreCase(FilterFactory.BOARDCAST_NET_CONNECTED)){
				//判断当前是否是暂停状态，更新按钮显示
				DaldaRexApplication.loadService(new DaldaRexApplication.IExcuteService(){
					@Override
					public void execute(IMusicService service) throws Exception {
						handler.post(new Runnable(){
							@Override
							public void run() {
								try {
									if(service.isPaused()){
										imgbtn_Resume.setVisibility(View.VISIBLE);
										txt_resume.setVisibility(View.VISIBLE);
										imgbtn_Pause.setVisibility(View.GONE);
										txt_pause.setVisibility(View.GONE);
										imgbtn_Resume.requestFocus();
									}else{
										imgbtn_Resume.setVisibility(View.GONE);
										txt_resume.setVisibility(View.GONE);
										imgbtn_Pause.setVisibility(View.VISIBLE);
										txt_pause.setVisibility(View.VISIBLE);
										imgbtn_Pause.requestFocus();
									}
									
									if (NetworkDetection.isCheckWifiConnect(RadioPlayer.this)) {
										RadioPlayer.this.netView.setImageResource(R.drawable.top_wifi);
									} else {
										RadioPlayer.this.netView.setImageResource(R.drawable.top_wired_conn);
									}
									
								} catch (Exception e) {
									e.printStackTrace();
									Log.d(TAG, e.toString());
								}
							}
							
						});
						
						// Same bounds rule as above: the saved index is replayed if it is still
						// below the list size, otherwise index 0.
						if (service.getSongs().size()>lastPlayedPosition) {
							service.play(lastPlayedPosition, 0);
						} else {
							service.play(0, 0);
						}
					}
					
				});
				
			}
		}
	}

	private ImageView radioImage;
	private CustomMenuView customMenu;

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The custom menu is created lazily by whichever menu hook runs first and then shared by
		// both.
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

	/**
	 * Fills the inherited statistic fields: category "rl", the current station id as text and the
	 * menu id the screen was opened from, which the favorite handlers later send.
	 */
	private void setStatisticData(String frommenuid) {
		try{
			this.categorytype = "rl";
			this.roadids = radioId+"";
			this.menuid = frommenuid;
			System.out.println("menuid------------------"+menuid);
		}catch(Exception e){
			
		}
		
	}
	/**
	 * Index saved when the network is lost; 0 until then, so a reconnect before any loss replays
	 * the first song.
	 */
	private int lastPlayedPosition = 0;
	private boolean hasLostNet = false;

	/**
	 * 播放器界面默认图片
	 */

	public Bitmap  rotateDefaultImg(){
		//旋转图片
		Bitmap defaultImg = BitmapFactory.decodeResource(getResources(), R.drawable.style1_no_image).copy(Bitmap.Config.ARGB_8888, true);
		// The placeholder is copied to a mutable ARGB_8888 bitmap, scaled to 220x203 and then
		// rotated like a downloaded picture.
		defaultImg = ShadeUtil.getScaleImage(defaultImg, new ImageParam(null,photo_width,photo_height));
		return rotateImg(defaultImg);
	}
	public Bitmap rotateImg(Bitmap srcBitmap){
		// Applies the fixed angle, zoom and x/y shift from PropertyConst through CubeRotateView.
		return new CubeRotateView(this,srcBitmap).rotate(PropertyConst.PLAY_ALBUM_PIC_ROTATE_ANGLE, PropertyConst.PLAY_ALBUM_PIC_ZOOMSCALE, PropertyConst.PLAY_ALBUM_PIC_MOVE_X, PropertyConst.PLAY_ALBUM_PIC_MOVE_Y);
	}
	
	public Bitmap rotateImg(Bitmap srcBitmap,int rid){
		// Same transform as above, with a drawable resource id passed on to CubeRotateView.
		return new CubeRotateView(RadioPlayer.this, srcBitmap).rotate(PropertyConst.PLAY_ALBUM_PIC_ROTATE_ANGLE, PropertyConst.PLAY_ALBUM_PIC_ZOOMSCALE, PropertyConst.PLAY_ALBUM_PIC_MOVE_X, PropertyConst.PLAY_ALBUM_PIC_MOVE_Y,rid);
	}

}
