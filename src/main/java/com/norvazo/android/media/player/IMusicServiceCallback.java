/*
 * Listener contract for player events. Enum_CallBack calls the event methods, while register and
 * unRegister attach the listener to its service.
 */
package com.norvazo.android.media.player;

/**
 * 类说明：音乐播放回调接口<br>
 *
 */
public interface IMusicServiceCallback{
	void musicPlayed();
	void musicStop();
	void musicPause();
	void musicResume();
	void musicChangeMode(String text);
	void errorReported(String message);
	void register();
	void unRegister();
	void musicListEnd();//播放列表播放完成
	void musicPlayEnd();//播放完成
}
