/*
 * Drives up to five plain Buttons from the service. The setters store the buttons, and onBindEvent
 * attaches click listeners that forward to the service and sets the pause button's label from the
 * service state. The pause button's label doubles as the play state: clicking it reads the label
 * to choose between resume and pause. The musicPlayed and musicStop events rewrite that label
 * through the Handler. Buttons must be set before register, because listeners are only attached
 * during binding.
 */
package com.norvazo.android.media.player.callback;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.norvazo.android.media.player.IMusicService;

/**
 * 5个按钮，点击事件由程序代理。
 *
 */
public class MusicCallBack_BaseButton extends AbsMusicCallBack {
	private final static String TAG = MusicCallBack_BaseButton.class
			.getSimpleName();
	private Button btnPause;
	private Button btnPlay;
	private Button btnNext;
	private Button btnPre;
	private Button btnStop;

	public MusicCallBack_BaseButton(final IMusicService service) {
		super(service);
	}

	@Override
	public void onBindEvent() {
		if (service != null) {
			setListener();
			// This runs directly on the thread that calls register, not through the Handler.
			updateBtn();
			Log.d(TAG, "onBind");
		}

	}

	@Override
	protected void onUnBindEvent() {
		Log.d(TAG, "onUnBind");
	}

	private void updateBtn() {
		if (service != null && btnPause != null) {
			try {
				// For example, running and not paused gives "暂停", paused gives "继续", and otherwise
				// the label is "未播放". An exception from the service leaves the label as it was.
				if (service.isRunning() && !service.isPaused()) {
					btnPause.setText("暂停");
				} else if (service.isPaused()) {
					btnPause.setText("继续");
				} else {
					btnPause.setText("未播放");
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Setters return this so they can be chained before register.
	 */
	public MusicCallBack_BaseButton setPauseButton(Button btnPause) {
		this.btnPause = btnPause;
		return this;
	}

	public MusicCallBack_BaseButton setPlayButton(Button btnPlay) {
		this.btnPlay = btnPlay;
		return this;
	}

	public MusicCallBack_BaseButton setNextButton(Button btnNext) {
		this.btnNext = btnNext;
		return this;
	}

	public MusicCallBack_BaseButton setPreButton(Button btnPre) {
		this.btnPre = btnPre;
		return this;
	}

	public MusicCallBack_BaseButton setStopButton(Button btnStop) {
		this.btnStop = btnStop;
		return this;
	}

	private void setListener() {
		if (service != null) {
			if (btnPlay != null) {
				btnPlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Replays the current position from offset 0.
							service.play(service.getCurPosition(), 0);
						} catch (Exception e) {
						}
					}
				});
			}
			if (btnStop != null) {
				btnStop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							service.stop();
						} catch (Exception e) {
						}
					}
				});
			}
			if (btnPause != null) {
				btnPause.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							String btnText = ((Button) v).getText()
									.toString();
							// The label "未播放" matches neither branch, so a click while stopped
							// does nothing.
							if ("继续".equalsIgnoreCase(btnText)) {
								service.resume();
								// The label changes right away. musicPause and musicResume are
								// empty here, so no event updates it later.
								btnPause.setText("暂停");
							} else if ("暂停".equalsIgnoreCase(btnText)) {
								service.pause();
								btnPause.setText("继续");
							}
						} catch (Exception e) {
						}
					}
				});
			}
			if (btnNext != null) {
				btnNext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							service.playNext();
						} catch (Exception e) {
						}
					}
				});
			}
			if (btnPre != null) {
				btnPre.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							service.playPrevious();
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}

	@Override
	public void musicPlayed() {
		Log.d(TAG, "musicPlayed");
		if (btnPause != null) {
			// The label change is posted to the Handler because events are delivered on a worker
			// thread.
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					btnPause.setText("暂停");
				}
			});
		}

	}

	@Override
	public void musicStop() {
		Log.d(TAG, "musicStop");
		if (btnPause != null) {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					btnPause.setText("未播放");
				}
			});
		}
	}

	@Override
	public void errorReported(final String message) {
		// Errors are only logged. Posting them keeps the handling on the Handler's thread.
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				showMsg(message);
			}
		});
	}

	private void showMsg(String errMsg) {
		Log.e(TAG, errMsg);
	}

	@Override
	public void musicPause() {
	}

	@Override
	public void musicResume() {
	}
}
