/*
 * Shows play state with a pause/resume pair of ImageButtons, where only one is visible at a time,
 * plus a TextView with the current song name. Other buttons forward clicks to the service. The
 * flow is the same as the base class: setters first, then register binds the listeners and posts a
 * refresh from the service state. musicPlayed and musicStop then re-post the visibility and name
 * changes through the Handler, because they arrive on a worker thread.
 */
package com.norvazo.android.media.player.callback;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.media.player.IMusicService;

/**
 * 图片按钮与歌名显示，点击事件由程序代理
 *
 */
public class MusicCallBack_Radio extends AbsMusicCallBack {
	private final static String TAG = MusicCallBack_Radio.class.getSimpleName();
	private ImageButton imgbtn_Pause;
	private ImageButton imgbtn_Resume;
	private ImageButton imgbtn_Play;
	private ImageButton imgbtn_Next;
	private ImageButton imgbtn_Pre;
	private ImageButton imgbtn_Stop;
	private TextView txt_SongName;
	
	public MusicCallBack_Radio(final IMusicService service) {
		super(service);
	}

	@Override
	public void onBindEvent() {
		if (service != null) {
			setListener();
			// setListener runs first. setOnClickListener makes a view clickable, and the refresh
			// posted afterwards can still make the pause button unclickable when nothing is
			// playing.
			updateBtn();
			Log.d(TAG, "onBind");
		}

	}

	@Override
	protected void onUnBindEvent() {
		Log.d(TAG, "onUnBind");
	}

	private void updateBtn() {
		// The pause/resume pair is only handled when both buttons are set. Setting just one leaves
		// it without a listener or state.
		if (service != null && imgbtn_Pause != null && imgbtn_Resume != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (service.isRunning() && !service.isPaused()) {
							imgbtn_Pause.setVisibility(View.VISIBLE);
							imgbtn_Resume.setVisibility(View.GONE);
						} else if (service.isPaused()) {
							imgbtn_Pause.setVisibility(View.GONE);
							imgbtn_Resume.setVisibility(View.VISIBLE);
						} else {
							// When stopped, the pause button stays INVISIBLE so it keeps its
							// layout space, and it is unclickable until musicPlayed enables it
							// again.
							imgbtn_Pause.setVisibility(View.INVISIBLE);
							imgbtn_Pause.setClickable(false);
							imgbtn_Resume.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// The song name refresh is posted on its own, whether or not the buttons are set. A null
		// current song leaves the existing text.
		if (service != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (txt_SongName != null) {
							Song song = service.getCurSong();
							if (song != null) {
								txt_SongName.setText(song.getName());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void setListener() {
		if (service != null) {
			if (imgbtn_Pause != null && imgbtn_Resume != null) {
				imgbtn_Pause.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The swap happens right after the call, without waiting for an event.
							// If pause throws, the swap is skipped and the buttons stay as they
							// were.
							service.pause();
							imgbtn_Pause.setVisibility(View.GONE);
							imgbtn_Resume.setVisibility(View.VISIBLE);
						} catch (Exception e) {
						}
					}
				});
				imgbtn_Resume.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// If resume throws, the visibility swap is skipped as well.
							service.resume();
							imgbtn_Resume.setVisibility(View.GONE);
							imgbtn_Pause.setVisibility(View.VISIBLE);
						} catch (Exception e) {
						}
					}
				});
			}

			if (imgbtn_Next != null) {
				imgbtn_Next.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							service.playNext();
						} catch (Exception e) {
						}
					}
				});
			}
			if (imgbtn_Pre != null) {
				imgbtn_Pre.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							service.playPrevious();
						} catch (Exception e) {
						}
					}
				});
			}
			if (imgbtn_Play != null) {
				imgbtn_Play.setOnClickListener(new View.OnClickListener() {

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
			if (imgbtn_Stop != null) {
				imgbtn_Stop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							service.stop();
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}
	
	/**
	 * @param btnPause the btnPause to set
	 */
	public MusicCallBack_Radio setPauseButton(ImageButton btnPause) {
		// All setters return this for chaining. They must be called before register, because
		// listeners are only attached in onBindEvent.
		this.imgbtn_Pause = btnPause;
		return this;
	}

	/**
	 * @param btnResume the btnResume to set
	 */
	public MusicCallBack_Radio setResumeButton(ImageButton btnResume) {
		this.imgbtn_Resume = btnResume;
		return this;
	}

	/**
	 * @param btnNext the btnNext to set
	 */
	public MusicCallBack_Radio setNextButton(ImageButton btnNext) {
		this.imgbtn_Next = btnNext;
		return this;
	}

	/**
	 * @param btnPre the btnPre to set
	 */
	public MusicCallBack_Radio setPreButton(ImageButton btnPre) {
		this.imgbtn_Pre = btnPre;
		return this;
	}

	/**
	 * @param imgbtn_Stop the imgbtn_Stop to set
	 */
	public MusicCallBack_Radio setStopButton(ImageButton imgbtn_Stop) {
		this.imgbtn_Stop = imgbtn_Stop;
		return this;
	}

	/**
	 * @param btnPlay the btnPlay to set
	 */
	public MusicCallBack_Radio setPlayButton(ImageButton btnPlay) {
		this.imgbtn_Play = btnPlay;
		return this;
	}
	/**
	 * @param txt_SongName
	 */
	public MusicCallBack_Radio setSongName(TextView txt_SongName) {
		// The name is only written during the bind-time refresh, in musicPlayed, and in musicStop,
		// which blanks it.
		this.txt_SongName = txt_SongName;
		return this;
	}
	
	@Override
	public void musicPlayed() {
		Log.d(TAG, "musicPlayed");
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (imgbtn_Pause != null && imgbtn_Resume != null) {
						// This undoes the stopped state from updateBtn and musicStop: the pause
						// button is shown and clickable again, and resume is hidden.
						imgbtn_Pause.setVisibility(View.VISIBLE);
						imgbtn_Pause.setClickable(true);
						imgbtn_Resume.setVisibility(View.GONE);
					}
					if (txt_SongName != null) {
						// The name comes from the service at the moment the posted task runs, not
						// when the event fired.
						Song song = service.getCurSong();
						if (song != null) {
							txt_SongName.setText(song.getName());
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void musicStop() {
		Log.d(TAG, "musicStop");
		// When either button is missing, the whole stop update is skipped, including blanking the
		// song name.
		if (imgbtn_Pause != null && imgbtn_Resume != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						imgbtn_Pause.setVisibility(View.INVISIBLE);
						imgbtn_Pause.setClickable(false);
						imgbtn_Resume.setVisibility(View.GONE);
						txt_SongName.setText("");
					} catch (Exception e) {
					}
				}
			});
		}
	}

	@Override
	public void errorReported(final String message) {
		// Errors are only logged, posted to the Handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				 showMsg(message);
			}
		});
	}

	private void showMsg(String errMsg) {
		Log.e(TAG, errMsg);
	}

	/**
	 * Pause and resume events leave the widgets alone. The pair is swapped only by this object's
	 * own clicks, the bind-time refresh, musicPlayed and musicStop.
	 */
	@Override
	public void musicPause() {
	}

	@Override
	public void musicResume() {
	}
}
