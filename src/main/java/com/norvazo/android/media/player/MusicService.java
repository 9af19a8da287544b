/*
 * Android service that creates one AndLessSrv binder when the service is created and returns that
 * same instance to every client that binds.
 */
package com.norvazo.android.media.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.zentador.AndLessSrv;

/**
 * 承载播放器Binder(AndLessSrv)的服务
 */
public class MusicService extends Service {
	private AndLessSrv binder;

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new AndLessSrv(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
