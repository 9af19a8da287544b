/*
 * Base activity that runs a fixed setup order in onCreate: the subclass hooks setContent,
 * findViewsById, the indicator lookup, initView, setListener and showUser. It then registers
 * itself with the application and unregisters in onDestroy. Each screen is timed for statistics: a
 * menu timer starts in onResume and ends in onPause, keyed by the subclass's getMenuId. It also
 * restyles old-style icon menu items through a LayoutInflater factory. Media and remote keys are
 * handled by driving the shared music service, and any setup exception is reported to the
 * statistics error channel instead of crashing the screen.
 */
package com.daldarex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvazo.android.HycsConst;
import com.norvazo.android.media.player.IMusicService;
import com.norvazo.android.share.MusicPlayMonitor;
import com.norvazo.android.statistic.Cwtv_StatisticUtil;
import com.norvazo.android.statistic.WrongCodeEnum;
import com.daldarex.android.DaldaRexApplication;
import com.daldarex.android.R;
import com.daldarex.android.activity.ui_do.UiDo;
import com.daldarex.android.filter.FilterFactory;
import com.daldarex.android.main;

import net.zentador.AndLessSrv;

/**
 * Activity基类
 */
public abstract class AbstractActivity extends Activity {
	private static final String TAG = AbstractActivity.class.getSimpleName();

	/**
	 * Changed only through SetIndicator, and only while the indicator layout exists.
	 */
	protected Boolean indicatorDisplay = false;// 加载标示符,在窗口有一些加载动作，它会显示，加载完成，它就会隐藏加载标示符布局。
	/**
	 * Looked up by a fixed id after setContent. It is null when the layout has no such view, and
	 * SetIndicator then does nothing.
	 */
	protected RelativeLayout indicator;// 加载标示符布局。

	// 工具类==============================================================
	protected LayoutInflater inflater;
	protected Context context = this;
	/**
	 * Created during construction on the UI thread, so anything posted to it runs on the UI
	 * thread.
	 */
	protected Handler handler = new Handler();
	protected String title = "";// 标题
	// ====================================================================

	public UiDo uiDo = new UiDo(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Converts bytes to megabytes by dividing by 1048576 (1024*1024); for example, 5242880
		// bytes logs as 5.0M.
		Log.i(TAG, Debug.getNativeHeapAllocatedSize() / 1048576f + "M"
				+ "onCreate before");
		super.onCreate(savedInstanceState);
		// The order matters: views and the indicator can only be found after setContent sets the
		// layout, and listeners are attached after initView.
		try {
			
			inflater = LayoutInflater.from(context);
			// 设置布局
			setContent();
			// 初始化控件
			findViewsById();
			indicator = (RelativeLayout) findViewById(R.id.indicator);
			// 初始化视图
			initView();
			// 设置监听
			setListener();
			showUser();
			
			// 把activity放到application中管理
			((DaldaRexApplication) getApplication()).addActivity(this);
		} catch (Exception e) {
			// The screen stays open with whatever part of the setup completed before the failure.
			Cwtv_StatisticUtil.cwtv_wrongmsg(
					WrongCodeEnum.abstractActivity_create, e.getMessage(),
					getMenuId());
		}
	}

	/**
	 * 显示或隐藏加载标示符
	 */
	public void SetIndicator(Boolean b) {
		if (indicator != null) {
			indicatorDisplay = b;
			if (indicatorDisplay) {
				indicator.setVisibility(View.VISIBLE);
				// Focus moves onto the indicator while it is shown.
				indicator.requestFocus();
			} else {
				indicator.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置布局
	 */
	protected void setContent() {
	}

	/**
	 * 初始化控件
	 */
	protected void findViewsById() {

	}

	/**
	 * 初始化视图
	 */
	protected void initView() throws Exception {

	}

	/**
	 * 设置监听
	 */
	protected void setListener() {

	}

	/**
	 * 设置适配器
	 */
	protected void setAdapter() {

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	@Override
	protected void onPause() {
		
		// The timer is ended before super.onPause, pairing with the menuTimeStart call in
		// onResume.
		String menuId = getMenuId();
		// A null or empty menu id turns off the page timing for that screen.
		if (menuId != null && menuId.length() > 0) {
			Cwtv_StatisticUtil.menuTimeEnd(menuId);
		}
		
		Log.i(TAG, Debug.getNativeHeapAllocatedSize() / 1048576f + "M"
				+ "onPause");
		Log.i(TAG, Debug.getNativeHeapSize() / 1048576f + "M"
				+ "onPause max");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((DaldaRexApplication) getApplication()).removeActivity(this);
	}

	@Override
	protected void onResume() {
		
		String menuId = getMenuId();
		if (menuId != null && menuId.length() >0) {
			Cwtv_StatisticUtil.menuTimeStart(menuId);
		}
		Log.i(TAG, Debug.getNativeHeapAllocatedSize() / 1048576f + "M"
				+ "onResume");
		super.onResume();
	}

	/**
	 * Subclass hook that runs last in setup, just before application registration; the default
	 * does nothing.
	 */
	public void showUser(){}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "ddddddddddddddddddd");
		relayoutMenu();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// super hands an embedded tab screen's MENU to main. The result is false, as in main and
		// Mymusic: each screen shows its own CustomMenuView popup, and an empty system menu left
		// prepared is never prepared again, so the popup would open only once.
		super.onPrepareOptionsMenu(menu);
		return false;
	}

	/**
	 * Installs a factory on this activity's inflater that intercepts only the internal icon menu
	 * item view.
	 */
	private void relayoutMenu() {
		LayoutInflater layoutInflater = getLayoutInflater();
		layoutInflater.setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				// The match ignores case and covers only that one internal class name.
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						LayoutInflater layoutInflater = getLayoutInflater();
						// The prefix is null because the name is already fully qualified.
						final View view = layoutInflater.createView(name, null,
								attrs);
						// The background is set through a new Handler on the current thread, so it
						// is applied after this inflation call has returned the view.
						new Handler().post(new Runnable() {
							public void run() {
								view.setBackgroundResource(R.drawable.menu_selector);
							}
						});
						return view;
					} catch (Exception e) {
						Cwtv_StatisticUtil
								.cwtv_wrongmsg(
										WrongCodeEnum.abstractActivity_inflatemenu,
										e.getMessage(), getMenuId());
					}
				}

				// Returning null tells the inflater to create the view the normal way.
				return null;
			}
		});

	}

	/**
	 * The id keys the page timing and the error reports; returning null or "" turns off timing.
	 */
	public abstract String getMenuId();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The service can be null before it is loaded, and every branch that uses it checks for
		// that.
		IMusicService xService = DaldaRexApplication.getService();
		switch (keyCode) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:// 播放/暂停
			if (xService != null) {
				try {
					// Running and not paused leads to pause; paused leads to resume; a service
					// that is not running is left alone.
					if (xService.isRunning() && !xService.isPaused()) {
						xService.pause();
					} else if (xService.isPaused()) {
						xService.resume();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:// 下一首
			if (xService != null) {
				try {
					// The current second is recorded as play_time, and the play record is closed
					// with flags "N","Y" before skipping. A natural end in ActivityBindService
					// uses "Y","N" instead.
					int curSecond = xService.getCurSecond();
					Cwtv_StatisticUtil.setSongPlayParam("play_time", curSecond + "");
					Cwtv_StatisticUtil.endPlay(AndLessSrv.blockTimes + "", "N", "Y");
					xService.playNext();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:// 上一首
			try {
				// Previous works only for play flags 0 or 2, the same flags for which
				// ActivityBindService looks songs up with getSongById rather than
				// getRadioSongById.
				if (xService != null && (MusicPlayMonitor.getInstance().getPlayFlag() == 0
						|| MusicPlayMonitor.getInstance().getPlayFlag() == 2)) {
					int curSecond = xService.getCurSecond();
					Cwtv_StatisticUtil.setSongPlayParam("play_time", curSecond + "");
					Cwtv_StatisticUtil.endPlay(AndLessSrv.blockTimes + "", "N", "Y");
					xService.playPrevious();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HycsConst.HOME_KEY:// 电视遥控器的Home键
			Log.d(TAG, "示例电视home键");
			// Brings up main, then broadcasts the application-exit action for the other
			// components.
			Intent intent = new Intent(this, main.class);
			startActivity(intent);
			context.sendBroadcast(new Intent(
					FilterFactory.BROADCAST_APPLICATION_EXIT));// 发送退出广播
			break;
		case 114:// 音量键
			Log.d(TAG, "音量Abstract dddddddddddd24");
			// Key codes 114 and 115 both just close any open options menu.
			closeOptionsMenu();
			break;
		case 115:// 音量键
			Log.d(TAG, "音量Abstract dddddddddddd25");
			closeOptionsMenu();
			break;
		default:
			break;
		}

		// Every key, handled here or not, still goes to super, so default handling such as BACK
		// still applies.
		return super.onKeyDown(keyCode, event);
	}

}
