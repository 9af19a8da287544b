/*
 * Drives periodic progress updates from the music service to registered listeners. Binding hands
 * the service to an inner timer-based updater. When playback starts, the updater schedules a task
 * every 500 ms on a java.util.Timer thread, and each tick posts its work to a Handler so that
 * IUpdater calls run on that Handler's thread. The first tick that sees a positive duration posts
 * initial(song, duration), and later ticks post updateProgress and updateSecondProgress. Stop,
 * unbind and error events shut the timer down and post end() to every listener, while pause and
 * resume only switch progress pushing off and on.
 */
package com.norvazo.android.media.player.callback;

import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvazo.android.business.musicapi.Song;
import com.norvazo.android.media.player.IMusicService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicCallBack_TimerTask extends AbsMusicCallBack {
    private static final String TAG = MusicCallBack_TimerTask.class.getSimpleName();

    /**
     * Field initializers run before the constructor body, so this already exists when the
     * constructor calls addIUpdater.
     */
    private TimerTaskUpdater timerTaskUpdater = new TimerTaskUpdater();
    private UpdaterBar updaterbar = new UpdaterBar();

    /**
     * Read inside the posted progress runnable: while false, ticks keep running but skip listener
     * updates, and initial() is not affected.
     */
    private boolean isPushData = true;

    public MusicCallBack_TimerTask(IMusicService service) {
        super(service);
        // UpdaterBar is always the first listener; the setCurTime/setSeekBar/... setters below
        // only fill in its views.
        addIUpdater(updaterbar);
    }

    //media播放行为回调接口
    @Override
    public void onBindEvent() {
        if (service != null) {
            if (timerTaskUpdater != null) {
                // setService also starts the timer when the service reports it is already running,
                // so a song playing before the bind gets progress without a new musicPlayed event.
                timerTaskUpdater.setService(service);
            }
            Log.d(TAG, "onBind");
        }
    }

    @Override
    protected void onUnBindEvent() {
        if (timerTaskUpdater != null) {
            timerTaskUpdater.shutdown();
        }
        Log.d(TAG, "onUnBind");
    }

    @Override
    public void musicPlayed() {
        Log.d(TAG, "musicPlayed");
        if (timerTaskUpdater != null) {
            // start() resets first, so a second musicPlayed replaces the running timer instead of
            // adding another one.
            timerTaskUpdater.start();
        }
    }

    @Override
    public void musicStop() {
        Log.d(TAG, "musicStop");
        if (timerTaskUpdater != null) {
            timerTaskUpdater.shutdown();
        }
    }


    @Override
    public void errorReported(final String message) {
        if (timerTaskUpdater != null) {
            timerTaskUpdater.shutdown();
        }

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


    //IUpdater接口
    public interface IUpdater{
        /**
         * Contract: setService when bound, initial once per start after a positive duration is
         * known, then updateProgress in seconds and updateSecondProgress with the buffered
         * fraction; all calls except setService arrive through the updater's Handler.
         */
        void setService(IMusicService service);
        void initial(Song song, int duration);
        void updateProgress(int curProgress);
        void updateSecondProgress(float bufferPercentage);//更新 第二进度
        void end();
    }

    /**
     * A listener added after setService has already run receives no setService call until the next
     * bind.
     */
    public void addIUpdater(IUpdater updater){
        if (timerTaskUpdater != null){
            timerTaskUpdater.addIUpdater(updater);
        }
    }

    /**
     * Null views are ignored, so a view set earlier is kept; returning this allows chained
     * setters.
     */
    public MusicCallBack_TimerTask setCurTime(TextView txt_CurTime) {
        if (txt_CurTime != null) {
            updaterbar.setCurTime(txt_CurTime);
        }
        return this;
    }

    public MusicCallBack_TimerTask setSeekBar(SeekBar seekBar) {
        if (seekBar != null) {
            updaterbar.setSeekBar(seekBar);
        }
        return this;
    }

    public MusicCallBack_TimerTask setProgressBar(ProgressBar progressBar) {
        if (progressBar != null) {
            updaterbar.setProgressBar(progressBar);
        }
        return this;
    }


    public MusicCallBack_TimerTask setTotalTime(TextView txt_TotalTime) {
        if (txt_TotalTime != null) {
            updaterbar.setTotalTime(txt_TotalTime);
        }
        return this;
    }

    @Override
    public void musicPause() {
        // The timer is not cancelled on pause, so resuming continues from the next tick without a
        // new initial().
        isPushData = false;
    }

    @Override
    public void musicResume() {
        isPushData = true;
    }

    //TimerTaskUpdater实现

    private class TimerTaskUpdater {
        protected IMusicService service;
        private Timer timer;
        private TimerTask timer_task;
        /**
         * new Handler() binds to the Looper of the thread that constructs this callback; posted
         * listener calls run there.
         */
        private Handler progressUpdate = new Handler();
        private Song song;
        /**
         * False until a tick reads a positive duration; shutdown clears it, so each start sends
         * initial() again.
         */
        private boolean init_completed = false;
        private int duration;

        //exec a runnable at first_delay millons, and then update progress at update_period millons
        private final int first_delay = 500;
        /**
         * Both values are milliseconds: the first tick comes 500 ms after start, then one tick
         * every 500 ms.
         */
        private final int update_period = 500;

        private List<IUpdater> iUpdaterList = new ArrayList<IUpdater>();

        public void setService(IMusicService service){
            this.service = service;

            try{
                if (service != null){
                    song = service.getCurSong();
                    service.getSongs();

                    for (IUpdater iUpdater : iUpdaterList){
                        iUpdater.setService(service);
                    }

                    if (service.isRunning()){
                        start();
                    }
                }
            }catch (Exception e){
                // Failures from the service are logged, and the updater is left with whatever
                // state was set before the failure.
                Log.e(TAG, "SongUpdater  errors", e);
                e.printStackTrace();
            }
        }

        public void shutdown() {
            Log.d(TAG, "UpdaterTask shutdown");
            // Cancels both so that no further ticks fire; in-flight runnables already posted to
            // the Handler still run.
            if (timer_task != null) {
                timer_task.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }

            timer = null;
            timer_task = null;
            song = null;
            init_completed = false;

            // end() is posted on every shutdown, including the one inside reset(), so listeners
            // are cleared before a new initial() arrives.
            progressUpdate.post(new Runnable() {
                @Override
                public void run() {
                    for (IUpdater iUpdater: iUpdaterList) {
                        iUpdater.end();
                    }
                }
            });
        }

        /**
         * A cancelled Timer or TimerTask cannot be scheduled again, so both are recreated after
         * the shutdown.
         */
        private void reset() {
            Log.d(TAG, "UpdaterTask reset");
            shutdown();
            timer_task = new UpdaterTask();
            timer = new Timer();
        }

        public void start() {
            reset();

            if (service != null) {
                try {
                    song = service.getCurSong();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // song can stay null here if getCurSong fails; the first tick then shuts the updater
            // down.
            Log.d(TAG, String.format("Song Name:%s Start", song != null ? song.getName() : ""));
            // Timer.schedule with a period uses fixed-delay execution, so late ticks push later
            // ones back rather than bunching up.
            timer.schedule(timer_task, first_delay, update_period);
        }

        private class UpdaterTask extends TimerTask {
            @Override
            public void run() {
                // There is no song to report, so the updater stops itself from the timer thread.
                // A tick of a timer that start has already replaced leaves the new one running.
                if (song == null) {
                    if (timer_task == this) {
                        shutdown();
                    }
                    return;
                }
                //播放进度更新
                if (init_completed) {
                    progressUpdate.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (service != null && service.isRunning()) {
                                    int curTime = service.getCurSecond();
                                    float downloadScale = service.getDownloadScale();

                                    for (IUpdater iUpdater: iUpdaterList) {
                                        if(isPushData){
                                            // Only readings from 0 to 9999 seconds are pushed; for
                                            // example, a -1 from the service is skipped for that
                                            // tick.
                                            if(curTime >= 0 && curTime< 10000){
                                                iUpdater.updateProgress(curTime);
                                                iUpdater.updateSecondProgress(downloadScale);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "UpdaterTask  in updateProgress", e);
                            }
                        }
                    });
                    //歌曲总时长获取
                } else {
                    try {
                        // If the call fails or the duration isn't positive yet, init_completed
                        // stays false and the next tick asks again.
                        duration = service.getDuration();
                    }catch (Exception e2) {
                    }
                    if (duration > 0) {
                        progressUpdate.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (service != null && song != null) {
                                        int curTime = service.getCurSecond();

                                        for (IUpdater iUpdater: iUpdaterList) {
                                            if(iUpdater != null){
                                                // If either value falls outside 0..9999, the
                                                // listeners get no initial() for this start, because
                                                // init_completed is set below regardless.
                                                if(duration>=0 && duration<10000 && curTime >=0 && curTime< 10000){
                                                    iUpdater.initial(song, duration);
                                                    iUpdater.updateProgress(curTime);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e3) {
                                    Log.e(TAG, "exception 1 in progress update handler",e3);
                                }
                            }
                        });
                        // Set on the timer thread right after posting, so the next tick takes the
                        // progress branch even before the posted runnable has run.
                        init_completed = true;
                    }
                }
            }
        }

        /**
         * No duplicate check is made: a listener added twice receives every call twice.
         */
        public void addIUpdater(IUpdater updater) {
            if (iUpdaterList != null){
                iUpdaterList.add(updater);
            }
        }
    }
}
