package com.norvazo.android.media.player;

import android.media.MediaPlayer;

import com.norvazo.android.business.musicapi.Song;

import java.util.List;

import net.zentador.PlayControl;

/**
 * Player operations used by the callback classes. Their handlers start playback with
 * play(getCurPosition(), 0) and pick the pause or resume state from isRunning() and isPaused().
 * AbsMusicCallBack.register binds its listeners before calling registerCallback.
 */
public interface IMusicService{
	/**
	 * 
	 * @param continueBuff 是否循环缓存模式
	 */
	public void setNetEnable(boolean continueBuff);
	/**
	 * @return 当前播放类型
	 */
	public PlayControl.EnumPlayType getPlayType();
	
	public void setPlayType(PlayControl.EnumPlayType type);
	/**
	 * 获取播放器句柄
	 * @return
	 */
	public MediaPlayer getMediaPlayer();
	/**
	 * 设置播放列表
	 */
	public boolean setSongs(List<Song> songs);
	/**
	 * 获取播放列表
	 * @return
	 */
	public List<Song> getSongs();
	/**
	 * 获取当前歌曲
	 * @return
	 */
	public Song getCurSong();
	/**
	 * 播放
	 * @param position
	 * @param start
	 */
	public boolean play(int position,int start);
	/**
	 * 暂停
	 */
	public boolean pause();
	/**
	 * 停止
	 */
	public boolean stop();
	/**
	 * 播放上一首
	 */
	public boolean playPrevious();
	/**
	 * 播放下一首
	 */
	public boolean playNext();
	/**
	 * 恢复
	 */
	public boolean resume();
	/**
	 * 获取当前播放位置
	 * @return
	 */
	public int getCurPosition();
	/**
	 * 设置当前播放位置
	 * @param position
	 */
	public boolean setCurPosition(int position);
	
	public int getCurSecond();
	
	public int getDuration();
	
	public float getDownloadScale();
	/**
	 * seekTo
	 * @param position
	 */
	public boolean seekTo(int position);
	/**
	 * 是否运行状态
	 * @return
	 */
	public boolean isRunning();
	/**
	 * 是否暂停状态
	 * @return
	 */
	public boolean isPaused();
	/**
	 * 获取当前播放模式
	 * @return
	 */
	public int getMode();
	/**
	 * 注册回调接口
	 * @param callback
	 * @return
	 */
	public boolean registerCallback(IMusicServiceCallback callback);
	/**
	 * 取消注册回调接口
	 * @param callback
	 * @return
	 */
	public boolean unregisterCallback(IMusicServiceCallback callback);
	
	public boolean addToSongs(Song newMusic,int position);
}
