/*
 * Runs a 10-second preview. tryPaying records the service's current song and schedules a one-shot
 * task on a single shared Timer; after 10 s the task stops the service and moves to the next song.
 * The recorded song stops a second call for the same song from scheduling again, and mService is
 * kept from the first call.
 */
package com.daldarex.android.activity.ui_do;

import android.app.Activity;

import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.media.player.IMusicService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放界面业务逻辑类
 *
 */
public class PlayerDo
{
	private Activity mActivity = null;
	private Timer timer = null;
	private PlayTimerTask playTimerTask = null;
	private IMusicService mService =null;
	private Song curSong =null;
	
	public PlayerDo(Activity mActivity)
	{
		this.mActivity = mActivity;
	}
	
	/**
	 * 是否试听
	 */
	public void isTryPaying(IMusicService iMusicService)
	{
		tryPaying(iMusicService);
	}
	
	/**
	 * 试听
	 */
	public void tryPaying(IMusicService iMusicService)
	{
		// Scheduling happens only when no song is recorded yet or when the current song's id
		// differs from the recorded one.
		if(curSong==null || ( curSong!=null&&curSong.getId()!= iMusicService.getCurSong().getId()))//当前播放歌曲
		{
			if(mService==null)
			{
				mService =iMusicService;
			}	
			if(timer==null)
				timer=new Timer();
			
			playTimerTask = new PlayTimerTask();
			curSong =iMusicService.getCurSong();
			// The delay is in milliseconds: 10000 is 10 s.
			timer.schedule(playTimerTask, 10000);//播放10秒后,停止播放,播放下一曲
		}
	}
	
	//试听计时任务,到时停止播放并播放下一曲
	class PlayTimerTask extends TimerTask
    {
	    @Override
	    public void run()
	    {
	    	if(mService!=null)
	    		mService.stop();//停止播放
	    	
	    	mService.playNext();//播放下一曲
    	}
    }
}
