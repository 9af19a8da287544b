/*
 * Reads a song id string and a play position from the hosting activity's launch Intent; when ids
 * are present it loads those songs, drops any without a name or media URL, hands the rest to the
 * music service to play from that position, and then sends the same Intent on to the Player
 * screen. isGoToPlay is the entry point. It calls init first, so the id and position fields are
 * filled before goToPlay reads them, and it then strips both extras from the Intent. exitApp
 * stands apart and finishes every activity the application keeps in its list.
 */
package com.daldarex.android.activity.ui_do;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.business.musicapi.dao.SongDao;
import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.util.Auth;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.activity.Player;
import com.daldarex.android.main;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面Activity业务层
 *
 */
public class MainDo
{
	private String TAG = main.TAG; 
	/**
	 * Extra key for either one song id or several ids joined by commas, e.g. "12,34".
	 */
	private String song_id = "songid";						//intent中添加歌曲id,数据标识符
	private String song_playPos = "playPos";				//intent中添加歌曲播放索引,数据标识符
	
	/**
	 * After init this is never null: a missing extra becomes "".
	 */
	private String songId =null;							//传过来的songid
	private Intent curIntent = null;
	
	private Activity mActivity = null;
	private int playPos = 0;									//传过来的播放索引
	/**
	 * Replaced by the filtered list in playSongById; the service callback reads this field when it
	 * runs.
	 */
	private List<Song> listSong = new ArrayList<Song>();
	
	private Auth auth = null;
	
	public MainDo(Activity mActivity)
	{
		this.mActivity = mActivity;
	}
	
	/**
	 * 初始化当前Activity的Intent
	 */
	public void init()
	{
		curIntent = mActivity.getIntent();
		songId = curIntent.getStringExtra(song_id);
		playPos = curIntent.getIntExtra(song_playPos, 0);
		// Turning null into "" lets isGoToPlay call trim without a null check.
		if(songId ==null)
		{
			songId="";
		}
	}
	
	/**
	 * 判断是否要调到播放界面
	 */
	public void isGoToPlay() throws Exception
	{
		init();
		// An id string of only spaces counts as no ids, so Player is not opened.
		if (!songId.trim().equals(""))
		{
			goToPlay();
		}
		// If goToPlay throws, this step is skipped and both extras stay on the Intent.
		removeIntentData();
	}
	
	/**
	 * 调到播放界面,播放指定id的歌曲
	 * @throws Exception 
	 */
	private void goToPlay() throws Exception
	{
		System.out.println("音乐播放-跳到播放界面goToPlay");
		playSongById();
		
		// The launch Intent itself is retargeted, so Player receives the same songid and playPos
		// extras.
		curIntent.setClass(mActivity, Player.class);
		
		MusicPlayMonitor.getInstance().setPlayFlag(0);
		mActivity.startActivity(curIntent);
	}
	

	/**
	 * 播放指定id的歌曲
	 * @throws Exception 
	 */
	private void playSongById() throws Exception
	{
		// For example, "12, 34" gives [12, 34] and "7" gives [7].
		Integer[] intSongIds = splitSongsByStr(",");//分割字符串
		if(listSong.size()>0)
		{
			listSong.clear();
		}
		List<Song> allListSong=SongDao.getSongByIds(intSongIds);//获取所有的歌曲
		listSong = filterInvaildSong(allListSong);//过滤 掉不可以播放的歌
		
		// An empty list here stops goToPlay before Player is started or the play flag is set.
		if(listSong.size()==0)
			throw new Exception("无歌曲,可能是传递过来的id为无效id");
	 
		// The callback reads the fields listSong and playPos at the moment it runs, not copies
		// taken here.
		DaldaRexApplication.loadService(new DaldaRexApplication.IExcuteService()
		{
			@Override
			public void execute(IMusicService service) throws Exception
			{
				Log.i(TAG, "player the song by voice:" + playPos);
				service.setSongs(listSong);
				service.play(playPos, 0);
			}
		});
	}
	
	//过滤无效歌曲
	private List<Song> filterInvaildSong(List<Song> lsSongs)
	{
		List<Song> vaildSong=new ArrayList<Song>();
		
		for(Song song : lsSongs)
		{
			// The null checks come first so that the equals calls below cannot throw.
			if(song==null||song.getMediaUrl()==null||song.getName()==null)
				continue;
			
			if(song.getName().equals("")||song.getMediaUrl().equals(""))
				continue;
			
			vaildSong.add(song);
		}
		
		return vaildSong;
	}
	/**
	 *  截取字符串
	 * @param 分割符
	 * @return
	 */
	private Integer[] splitSongsByStr(String strSplit)
	{
		String[] strSongs = songId.split(strSplit);
		Integer[] intSongIds = null;
		
		// When there are several pieces, each non-blank one is trimmed and parsed, and a blank
		// piece, as in "12,,34", leaves its slot null. A single piece is parsed from the untrimmed
		// string, so " 7" throws NumberFormatException.
		if (strSongs.length > 1)
		{
			intSongIds = new Integer[strSongs.length];
			for (int i = 0; i < strSongs.length; i++)
			{
				if(!strSongs[i].trim().equals(""))
					intSongIds[i] = Integer.parseInt(strSongs[i].trim());
			}
		} else
		{
			intSongIds = new Integer[1];
			intSongIds[0] = Integer.parseInt(songId);
		}
		return intSongIds;
	}
	
	/**
	 * 移除intent中的set的数据,防止before其他Activity返回时的重新添加进去
	 */
	private void removeIntentData()
	{
		curIntent.removeExtra(song_id);
		curIntent.removeExtra(song_playPos);
	}
	
	/**
	 * 点击返回按钮,退出本应用程序
	 */
	public void exitApp(Activity firstActiviy)
	{
		Log.i(TAG, "退出本应用,intExtra=" + 0);
		DaldaRexApplication app =(DaldaRexApplication)firstActiviy.getApplication();
		
		//通过全局变量获取activity list，然后finish
		List<Activity> daldarexActivities = app.getActivityList();
		// Each activity the application has recorded is finished, whatever its state.
		for(Activity a : daldarexActivities)
			a.finish();
		
		//完全退出本应用
		if(firstActiviy.isFinishing())
		{
			firstActiviy.finish();
		}
	}
}
