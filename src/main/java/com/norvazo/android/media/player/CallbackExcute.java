package com.norvazo.android.media.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one process-wide callback list. register and unregister add and remove entries directly,
 * and a callback added twice is notified twice.
 */
public class CallbackExcute {
	private final static String TAG = CallbackExcute.class.getSimpleName();
	private static final List<IMusicServiceCallback> cBacks = new ArrayList<IMusicServiceCallback>();

	public static List<IMusicServiceCallback> getCallbacks(){
		return cBacks;
	}
	
	/**
	 * 执行：在新线程中依次通知已注册的回调，任一回调出错即停止
	 * @param callBack
	 * @param param
	 */
	public static synchronized void excuteCallBack(final Enum_CallBack callBack, final Object... param) {
		// Copied under the lock that register and unregister also take, so the loop covers the
		// entries present at the call even while screens register or unregister.
		final List<IMusicServiceCallback> callbacks = new ArrayList<IMusicServiceCallback>(cBacks);
		new Thread("ExcuteCallBack") {
			public void run() {
				int k = callbacks.size();
				Log.d(TAG, String.valueOf(k));
				for(int i=0;i<k;i++){
					try {
						callBack.excute(callbacks.get(i), param);
					} catch (Exception e) {
						Log.e(TAG, "", e);
						break;
					}
				}
			}
		}
		.start();
	}
	
	public static synchronized boolean register(IMusicServiceCallback cb) {
		return cBacks.add(cb);
	}
	
	public static synchronized boolean unregister(IMusicServiceCallback cb) {
		return cBacks.remove(cb);
	}
}
