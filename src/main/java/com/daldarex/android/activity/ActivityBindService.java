/*
 * Extends the base activity so that each resume fetches the shared music service through
 * DaldaRexApplication.loadService and keeps it for setSongs, play and setCurPosition, which all do
 * nothing until it is set. The first load also registers a single process-wide PlayerCallback2 and
 * allocates checkTimes. That callback reports each play start to statistics, using the static
 * categorytype, roadids and menuid fields, and reports a natural end. On errors or failed song
 * lookups it asks the application to test the network. onPause hands the service to the
 * serviceUnLoad hook.
 */
package com.daldarex.android.activity;

import android.content.Intent;

import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.musicapi.dao.SongDao;
import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.media.player.callback.AbsMusicCallBack;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.filter.FilterFactory;

import java.util.List;

import net.zentador.AndLessSrv;

/**
 * 此基类主要取得播放器的绑定,以及生命周期注册解除
 */
public abstract class ActivityBindService extends AbstractActivity {
	private final static String TAG = ActivityBindService.class.getSimpleName(); // 日志标识
	/**
	 * Null until the first onResume callback assigns it.
	 */
	protected IMusicService hycsMusicService;
	/**
	 * These static fields are shared by all screens, so the last screen to write them decides what
	 * the callback reports in beginPlay.
	 */
	public static String categorytype;// 请求时歌单类型
	public static String roadids;// 请求时对应音乐接口id
	public static String menuid;// 页面编号
	public static Long[] checkTimes;// 用于控制replay时间
	/**
	 * Static, so only one callback is registered for the whole process, however many activities
	 * load the service.
	 */
	private static PlayerCallback2 duomiplayCallBack2;

	protected void serviceLoaded(IMusicService service) throws Exception {
		// The callback is created once and stays bound to the service passed at that time.
		if (duomiplayCallBack2 == null) {
			duomiplayCallBack2 = new PlayerCallback2(service);
			if (duomiplayCallBack2 != null) {
				duomiplayCallBack2.register();
			}
		}

		// 标记，用于控制replay 时间
		if (checkTimes == null) {
			// Three slots, set to 0L once per process.
			checkTimes = new Long[3];
			checkTimes[0] = 0L;
			checkTimes[1] = 0L;
			checkTimes[2] = 0L;
		}

	}

	/**
	 * Hook called from onPause; the default does nothing.
	 */
	protected void serviceUnLoad(IMusicService service) throws Exception {

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		// Runs after the base onPause has already ended the page timer.
		super.onPause();
		// 获取实例
		DaldaRexApplication.loadService(new DaldaRexApplication.IExcuteService() {

			@Override
			public void execute(IMusicService service) throws Exception {
				serviceUnLoad(service);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取实例
		DaldaRexApplication.loadService(new DaldaRexApplication.IExcuteService() {

			@Override
			public void execute(IMusicService service) throws Exception {
				// serviceLoaded runs before the field is assigned, so an override sees the
				// previous value, which is null on the first resume. If it throws, the field is
				// not updated.
				serviceLoaded(service);
				hycsMusicService = service;
			}
		});

	}

	public void setSongs(List<Song> list) throws Exception {
		if (hycsMusicService != null) {
			hycsMusicService.setSongs(list);
		}
	}

	/**
	 * Restarts playback at the service's current position, passing 0 as the second argument.
	 */
	public void play() throws Exception {
		if (hycsMusicService != null) {
			hycsMusicService
					.play(hycsMusicService.getCurPosition(), 0);
		}
	}

	public void setCurPosition(int postion) throws Exception {
		if (hycsMusicService != null) {
			hycsMusicService.setCurPosition(postion);
		}
	}

	public IMusicService getMusicService() throws Exception {
		return hycsMusicService;
	}

	class PlayerCallback2 extends AbsMusicCallBack {

		public PlayerCallback2(IMusicService service) {
			super(service);
		}

		@Override
		public void musicPlayed() {
			super.musicPlayed();
			// The service comes from AbsMusicCallBack. A null current song makes getId throw
			// inside the try, which leads to the network test.
			Song serviceSong = service.getCurSong();
			try {
				Song song = null;
				// Play flags 0 and 2 read from the song table; any other flag reads the radio
				// table.
				if (MusicPlayMonitor.getInstance().getPlayFlag() == 0
						|| MusicPlayMonitor.getInstance().getPlayFlag() == 2) {
					song = SongDao.getSongById(serviceSong.getId());
					
				} else {
					song = SongDao.getRadioSongById(serviceSong.getId());
				}

				if (song != null && song.getName() != null) {
					// Arguments are the id, the fixed "online"/"INET" labels, the static request
					// fields, "Y", the codec suffix, bitrate, length, name, artists and an empty
					// string.
					Cwtv_StatisticUtil.beginPlay(song.getId()+ "", "online", "INET", categorytype, roadids ,menuid, "Y", 
							song.getSongType().getEnumSongType().getSuffix(), 
							song.getSongType().getBitRate()+ "", song.getPlayLength() + "", song.getName(), song.getArtistsName(), "");
				}
				// A successful play shows that the network is up. The broadcast goes out only when
				// the flag was false, so repeated plays do not send it again.
				if (!MusicPlayMonitor.getInstance().getInternetFlag()) {
					MusicPlayMonitor.getInstance().setInternetFlag(true);
					sendBroadcast(new Intent(
							FilterFactory.BOARDCAST_NET_CONNECTED));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure here is treated as a possible loss of network during playback.
				DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_PLAYING);
			}

		}
		@Override
		public void errorReported(String error) {
			super.errorReported(error);
			DaldaRexApplication.testInternet(DaldaRexApplication.NET_TEST_TYPE_PLAYING);
		}

		@Override
		public void musicPlayEnd() {
			System.out.println("PlayerCallback2:musicPlayEnd");
			// Ends the play record with flags "Y","N", marking a natural end as opposed to a key
			// skip.
			Cwtv_StatisticUtil.endPlay(AndLessSrv.blockTimes+"", "Y", "N");
			super.musicPlayEnd();
		}
		
		/**
		 * Resume and pause events are deliberately ignored by this callback.
		 */
		@Override
		public void musicResume() {
		}
		
		@Override
		public void musicPause() {
		}

		@Override
		public void onBindEvent() {
			
		}

		@Override
		protected void onUnBindEvent() {
			
		}
	}

}
