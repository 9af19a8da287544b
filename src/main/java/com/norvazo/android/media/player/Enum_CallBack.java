/*
 * Each constant forwards one player event to a single listener. It logs, then calls the matching
 * IMusicServiceCallback method. CallbackExcute.excuteCallBack runs a constant's excute on a worker
 * thread, once for each registered listener, so these bodies run off the UI thread. Only
 * musicChangeMode and errorReported read the extra arguments.
 */
package com.norvazo.android.media.player;

import android.util.Log;

import net.zentador.AndLessSrv;

public enum Enum_CallBack {
	/**
	 * 播开始【更改按钮状态】
	 */
	musicPlayed{
		@Override
		public void excute(IMusicServiceCallback cback, Object... param) {
			Log.d("CallbackExcute", "callback musicPlayed");
			cback.musicPlayed();
		}
		
	},
	/**
	 * 播放停止【更改按钮状态】
	 */
	musicStop{
		@Override
		public void excute(IMusicServiceCallback cback, Object... param) {
			Log.d("CallbackExcute", "callback musicStop");
			cback.musicStop();
		}
		
	},
	/**
	 * 播放暂停【更改按钮状态】
	 */
	musicPause{
		@Override
		public void excute(IMusicServiceCallback cback, Object... param) {
			Log.d("CallbackExcute", "callback musicPause");
			cback.musicPause();
		}
		
	},
	/**
	 * 播放恢复【更改按钮状态】
	 */
	musicResume{
		@Override
		public void excute(IMusicServiceCallback cback, Object... param) {
			Log.d("CallbackExcute", "callback musicResume");
			cback.musicResume();
		}
		
	},
	/**
	 * 播放方式改变【更改模式标记】
	 */
	musicChangeMode{
		@Override
		public void excute(IMusicServiceCallback cback, Object... param) {
			Log.d("CallbackExcute", "callback musicChangeMode");
			// The mode must be passed as the first argument, because param[0] is read without a
			// length check. String.valueOf turns a null mode into the text "null".
			cback.musicChangeMode(String.valueOf(param[0]));
		}
		
	},
	/**
	 * 播放过程中任何错误的报告
	 */
	errorReported{
		@Override
		public void excute(IMusicServiceCallback cback, Object... param) {
			Log.d("CallbackExcute", "callback errorReported");
			// With no arguments the listener is not called at all for this event.
			if(param.length>0)
				cback.errorReported(String.valueOf(param[0]));
		}
		
	},
	/**
	 * 播放列表播放结束【更改按钮状态】
	 */
	musicListEnd{
		@Override
		public void excute(IMusicServiceCallback cback, Object... param) {
			Log.d("CallbackExcute", "callback musicListEnd");
			cback.musicListEnd();
		}
		
	},
	/**
	 * 播放完成回调
	 */
	musicPlayEnd{
		@Override
		public void excute(IMusicServiceCallback cback, Object... param) {
			Log.d("CallbackExcute", "callback musicPlayEnd");
			cback.musicPlayEnd();
			// This runs once per registered listener, so with three listeners the counter is
			// zeroed three times for one finished track.
			AndLessSrv.blockTimes = 0;//每次播放完都清空拦截计数
		}
		
	};
	
	/**
	 * The base body is empty, so a constant that does not override it reaches no listener.
	 */
	public void excute(IMusicServiceCallback cback, Object... param) {}
}
