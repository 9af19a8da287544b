/*
 * Base listener that holds the service and a Handler, and gives empty defaults for every event.
 * register runs the subclass's onBindEvent and then adds itself to the service; unRegister runs
 * onUnBindEvent and then removes itself.
 */
package com.norvazo.android.media.player.callback;

import android.os.Handler;

import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.media.player.IMusicServiceCallback;

public abstract class AbsMusicCallBack implements IMusicServiceCallback {
	private final static String Tag = AbsMusicCallBack.class.getSimpleName();

	protected IMusicService service;
	/**
	 * The Handler binds to the Looper of the constructing thread, so the object must be built on a
	 * thread with a Looper, usually the UI thread. Subclasses post widget changes through it
	 * because events arrive on a worker thread.
	 */
	protected Handler handler = new Handler();

	@Override
	public void musicChangeMode(String text) {}

	@Override
	public void errorReported(String message) {}

	@Override
	public void musicPlayed() {}

	@Override
	public void musicStop() {}

	public AbsMusicCallBack(final IMusicService service) {
		this.service = service;
	}

	@Override
	public void register(){
		// With a null service, register does nothing and onBindEvent is skipped.
		if (service != null) {
			// Binding happens before adding the listener, so widgets get their listeners and state
			// before any event can reach them.
			onBindEvent();
			service.registerCallback(this);
		}
	}

	@Override
	public void unRegister(){
		if (service != null){
			onUnBindEvent();
			service.unregisterCallback(this);
		}
	}

	protected abstract void onUnBindEvent();
	
	public abstract void onBindEvent();
	
	@Override
	public void musicResume() {}
	@Override
	public void musicPause() {}
	@Override
	public void musicListEnd() {}
	@Override
	public void musicPlayEnd() {}

}
