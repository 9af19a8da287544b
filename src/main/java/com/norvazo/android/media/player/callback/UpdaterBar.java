/*
 * Mirrors playback into optional views, all counted in seconds: current and total time labels, a
 * title, a SeekBar and a ProgressBar. initial() writes the total time, sets the bars' maximum and
 * registers this object as the SeekBar listener. updateProgress moves the label and bars unless
 * the user is dragging, and end() resets them to zero. On release of a drag, it seeks with seekTo
 * in milliseconds in MODE_NONE; in any other mode it restarts play at the chosen second and sets
 * flacSeek, so zero readings that arrive before the new progress are ignored.
 */
package com.norvazo.android.media.player.callback;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.media.player.IMusicService;

import net.zentador.AndLessSrv;

public class UpdaterBar implements MusicCallBack_TimerTask.IUpdater, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = UpdaterBar.class.getSimpleName();

    private TextView txtCurTime;
    private TextView txtTitle;
    private TextView txtTotalTime;

    private IMusicService service;

    private Song song;
    private SeekBar seekBar;
    private ProgressBar progressBar;

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setTotalTime(TextView totalTime) {
        txtTotalTime = totalTime;
    }

    public void setCurTime(TextView curTime) {
        txtCurTime = curTime;
    }

    public void setTitle(TextView title) {
        txtTitle = title;
    }

    @Override
    public void setService(IMusicService service) {
        this.service = service;
    }

    @Override
    public void initial(Song song, int duration) {
        if (song != null) {
            this.song = song;

            if (txtTotalTime != null) {
                String s;
                // For example, 125 gives "2:05" and 3725 gives "1:02:05".
                if (duration < 60 * 60) {
                    s = String.format("%d:%02d", duration / 60, duration % 60);
                } else {
                    s = String.format("%d:%02d:%02d", duration / 3600, (duration % 3600 / 60), duration % 60);
                }
                txtTotalTime.setText(s);
            }

            if (txtTitle != null) {
                txtTitle.setText(song.getName());
            }

            if (seekBar != null) {
                seekBar.setOnSeekBarChangeListener(this);
                // The maximum equals the duration in seconds, so the second values from
                // updateProgress map directly onto bar positions.
                seekBar.setMax(duration);
            }

            if (progressBar != null) {
                progressBar.setMax(duration);
            }
        } else {
            if (txtTotalTime != null) {
                txtTotalTime.setText("0:00");
            }
            if (txtTitle != null) {
                txtTitle.setText("");
            }
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
        }
    }

    /**
     * Cleared between onStartTrackingTouch and onStopTrackingTouch, so timer updates don't move
     * the thumb while the user drags it.
     */
    private boolean isAllowMove = true;
    /*flacSeek 标记非0模式下已发起跳转播放,等待新的进度*/
    private boolean flacSeek = false;

    @Override
    public void updateProgress(int _curTime) {
        try {
            if (song != null && isAllowMove) {
                //更新播放时间

                if ((service.getMode() != AndLessSrv.MODE_NONE) && flacSeek && _curTime <= 0) {
                    return;
                }

                // A negative reading leaves the label unchanged, but the bars below still receive
                // it.
                if (txtCurTime != null && _curTime >= 0) {
                    String s;
                    if (_curTime < 60 * 60) {
                        s = String.format("%d:%02d", _curTime / 60, _curTime % 60);
                    } else {
                        s = String.format("%d:%02d:%02d", _curTime / 3600, (_curTime % 3600 / 60), _curTime % 60);
                    }
                    txtCurTime.setText(s);
                }

                // 更新 播放进度条
                if (seekBar != null) {
                    seekBar.setProgress(_curTime);
                }

                if (progressBar != null) {
                    progressBar.setProgress(_curTime);
                }
            }

        } catch (Exception e) {
        }

        // when cue song  ,play next song in background
        try {
            // This check runs even while dragging or with no song: in a non-MODE_NONE mode, a
            // tagged song whose reading reaches its duration, for example 240 of 240, triggers
            // playNext.
            if (service.getMode() != AndLessSrv.MODE_NONE) {
                Song s = service.getCurSong();
                if (s != null && !TextUtils.isEmpty(s.getTag())) {
                    int duration = service.getDuration();
                    if (_curTime >= duration) {
                        service.playNext();
                        Log.i(TAG, "Cue Song PlayNext");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void updateSecondProgress(float bufferPercentage) {
        if (song != null) {
            // update seekBar's process
            if (seekBar != null) {
                // The maximum is scaled by the fraction, for example 240 × 0.5 = 120 seconds shown
                // as buffered.
                int secondProgress = (int) (seekBar.getMax() * bufferPercentage);
                seekBar.setSecondaryProgress(secondProgress);
            }

            // update progressBar's process
            if (progressBar != null) {
                int secondProgress = (int) (progressBar.getMax() * bufferPercentage);
                progressBar.setSecondaryProgress(secondProgress);
            }
        }
    }

    @Override
    public void end() {
        // The reset is skipped while flacSeek is set, so the views keep the chosen position.
        if (!flacSeek) {
            //重置当前时间
            if (txtCurTime != null) {
                txtCurTime.setText("0:00");
            }

            //重置 总时长
            if (txtTotalTime != null) {
                txtTotalTime.setText("0:00");
            }

            //重置 播放进度条
            if (seekBar != null) {
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
            }

            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 拖动seekbar

        try {
            if (txtCurTime != null) {
                if (service == null) {
                    return;
                }
                // The label follows the drag only in modes other than MODE_NONE; in MODE_NONE it
                // changes only through updateProgress.
                if (service.getMode() != AndLessSrv.MODE_NONE) {
                    if (flacSeek) {
                        if (progress <= 0) {
                            return;
                        } else {
                            flacSeek = false;
                        }
                    }

                    String s;
                    if (progress < 60 * 60) {
                        s = String.format("%d:%02d", progress / 60, progress % 60);
                    } else {
                        s = String.format("%d:%02d:%02d", progress / 3600, (progress % 3600 / 60), progress % 60);
                    }
                    txtCurTime.setText(s);
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // seekbar开始拖动,暂不允许更新进度条
        isAllowMove = false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 拖动停止
        isAllowMove = true;
        try {
            if (service != null) {
                if (service.getMode() == AndLessSrv.MODE_NONE) {
                    // The bar holds seconds and seekTo takes milliseconds, for example 90 becomes
                    // 90000.
                    service.seekTo(seekBar.getProgress() * 1000);
                } else {
                    // Passes the current position and the chosen second to play, then marks
                    // flacSeek so that updateProgress and end() hold the UI until positive
                    // progress arrives.
                    service.play(service.getCurPosition(), seekBar.getProgress());
                    flacSeek = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
