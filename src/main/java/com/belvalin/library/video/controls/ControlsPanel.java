/*
 * Drives a player's on-screen controls: it binds views found by id in a container, turns taps on
 * the panel, play and full-screen buttons into VideoPlayer calls, and redraws as the player
 * reports state codes through onStateChanged and screen modes through onFullScreenModeChanged.
 * While playback runs, a java.util.Timer polls the player every 300 ms on a background thread and
 * posts updateProgress to the main thread, and a five-second CountDownTimer hides the controls
 * again. userSeeking, set between the start and end of a seek-bar drag, keeps the polling from
 * overwriting the thumb the user is moving.
 */
package com.belvalin.library.video.controls;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvalin.res.R;
import com.belvalin.library.video.VideoPlayer;
import com.belvalin.library.video.listener.PlayerStateListener;
import com.belvalin.library.video.util.TimeFormatter;

import java.util.Timer;
import java.util.TimerTask;

public class ControlsPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayerStateListener {

    private final View panel;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView currentTimeView;
    private final TextView durationView;
    private final TextView titleView;
    private final ImageView fullscreenButton;
    private final ProgressBar loadingBar;

    private final VideoPlayer player;
    private final View controlsRoot;
    /**
     * Can differ from controlsRoot's real visibility: state 1 hides the view without clearing it,
     * and a pause outside full screen clears it without hiding the view.
     */
    private boolean controlsVisible;

    private TimerTask progressTask;
    private Timer progressTimer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean userSeeking = false;
    private CountDownTimer hideTimer;

    /**
     * Every id looked up here must exist in the container; only titleView is null-checked later,
     * so another missing view fails here or on first use. Controls start hidden.
     */
    public ControlsPanel(VideoPlayer player, View container) {
        this.player = player;
        this.panel = container.findViewById(R.id.panel);
        this.controlsRoot = container.findViewById(R.id.controls_root);
        controlsRoot.setVisibility(View.GONE);
        titleView = (TextView) container.findViewById(R.id.video_title);
        currentTimeView = (TextView) container.findViewById(R.id.video_current_time);
        durationView = (TextView) container.findViewById(R.id.video_duration);
        playButton = (ImageView) container.findViewById(R.id.play_button);
        fullscreenButton = (ImageView) container.findViewById(R.id.fullscreen_button);
        seekBar = (SeekBar) container.findViewById(R.id.seek_bar);
        loadingBar = (ProgressBar) container.findViewById(R.id.loading);
        seekBar.setOnSeekBarChangeListener(this);
        panel.setOnClickListener(this);
        playButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
    }

    /**
     * Enters full screen from normal mode, or leaves full screen when already in it.
     *
     * @param allow passed on when entering full screen
     */
    private void toggleFullScreen(boolean allow) {
        if (player.isNormalScreen()) {
            player.toggleFullScreen(allow);
        } else if (player.isFullScreen()) {
            player.exitFullScreen();
        }
    }

    /**
     * Buffering counts as playing and pauses; states such as 0, 1 or 2 match neither branch, so
     * the tap does nothing.
     */
    private void togglePlayback() {
        if (player.isPlaying() || player.isBuffering()) {
            player.pause();
        } else if (player.isPaused() || player.isStopped()) {
            player.play();
        }
    }

    /**
     * Showing starts the hide countdown unless paused or stopped, so a paused video keeps its
     * controls up; hiding cancels any countdown.
     */
    private void setControlsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (titleView != null) {
            titleView.setVisibility(visibility);
        }

        controlsRoot.setVisibility(visibility);
        controlsVisible = visible;
        if (visible) {
            if (!player.isPaused() && !player.isStopped()) {
                startHideTimer();
            }
        } else {
            cancelHideTimer();
        }
    }

    private void toggleControls() {
        setControlsVisible(controlsVisible = !controlsVisible);
    }

    /**
     * Runs every 300 ms on the main thread. Seek bar max is the duration in milliseconds: a 125000
     * ms video at 30000 ms sets max 125000 and progress 30000, and values above Integer.MAX_VALUE
     * wrap when cast.
     */
    private void updateProgress() {
        if (userSeeking) {
            return;
        }
        // update buffer percent
        int buffered = player.getBufferPercentage();
        seekBar.setSecondaryProgress(buffered);

        if (player == null || !player.isPlaying()) {
            return;
        }

        long progressMilliseconds = player.getCurrentPosition();
        long totalMilliseconds = player.getDuration();

        seekBar.setMax((int) totalMilliseconds);
        seekBar.setProgress((int) progressMilliseconds);
        currentTimeView.setText(TimeFormatter.format(progressMilliseconds));
        durationView.setText(TimeFormatter.format(totalMilliseconds));
    }

    /**
     * Stops any running timer first so only one polls; a cancelled Timer or TimerTask cannot be
     * scheduled again, so both are rebuilt here. The first update runs at once, then every 300 ms.
     */
    private void startProgressTimer() {
        stopProgressTimer();

        if (progressTimer == null) {
            progressTimer = new Timer();
        }

        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // The Timer thread must not touch views, so the update is posted to the main
                    // looper.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            };
        }

        progressTimer.schedule(progressTask, 0, 300);
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Each call restarts the full 5000 ms; with the interval equal to the duration, onTick does no
     * work and only onFinish, which hides the controls, matters. The timer is built once and
     * reused.
     */
    private void startHideTimer() {
        cancelHideTimer();
        if (hideTimer == null) {
            hideTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    setControlsVisible(false);
                }
            };
        }
        hideTimer.start();
    }

    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * Stops both timers and returns the seek bar, full-screen icon, loading spinner and controls
     * to their hidden starting state; title and play icon are left as they are.
     */
    public void reset() {
        controlsVisible = false;
        stopProgressTimer();
        cancelHideTimer();
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        fullscreenButton.setImageResource(R.drawable.ic_fullscreen_24dp);
        loadingBar.setVisibility(View.GONE);
        controlsRoot.setVisibility(View.GONE);
    }

    /**
     * States -1 and 8 end polling and hide the controls. Polling keeps running through pause,
     * buffering and stop, since updateProgress skips position updates when not playing.
     */
    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case -1:
            case 8:
                stopProgressTimer();
                setControlsVisible(false);
                break;
            case 0:
                currentTimeView.setText(TimeFormatter.format(0.0F));
                durationView.setText(TimeFormatter.format(0.0F));
                break;
            case 1:
                controlsRoot.setVisibility(View.GONE);
                break;
            case 2:
                break;
            case 3: // playing
                loadingBar.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.ic_pause_36dp);
                startProgressTimer();
                startHideTimer();
                break;
            case 4: // paused
                loadingBar.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.ic_play_36dp);
                // Paused in full screen shows the controls and lets them auto-hide; otherwise only
                // the flag is cleared and the view's visibility is left as it was.
                if (player.isFullScreen()) {
                    controlsRoot.setVisibility(View.VISIBLE);
                    startHideTimer();
                    controlsVisible = true;
                } else {
                    controlsVisible = false;
                    cancelHideTimer();
                }
                break;
            case 5: // buffering
                loadingBar.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.drawable.ic_pause_36dp);
                startHideTimer();
                break;
            case 6: // stopped
                loadingBar.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.ic_play_36dp);
                cancelHideTimer();
                break;
            default:
                break;
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Swaps the button icon for the new mode; codes other than 100 and 101 are ignored.
     */
    public void onFullScreenModeChanged(int screenMode) {
        switch (screenMode) {
            case 100: // normal mode
                fullscreenButton.setImageResource(R.drawable.ic_fullscreen_24dp);
                fullscreenButton.setVisibility(View.VISIBLE);
                break;

            case 101: // full screen mode
                fullscreenButton.setVisibility(View.VISIBLE);
                fullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit_24dp);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == panel) {
            toggleControls();
        } else if (view == playButton) {
            togglePlayback();
        } else if (view == fullscreenButton) {
            toggleFullScreen(true);
        }
    }

    /**
     * The seek position is applied only on release, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Pauses so playback does not move under the drag, and blocks updateProgress until release.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (player.isPlaying()) {
            player.pause();
        }
        userSeeking = true;
    }

    /**
     * The progress is in milliseconds, matching the max updateProgress set from the duration.
     * Afterwards a paused or stopped player resumes, even one paused before the drag began.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        player.seekTo(seekBar.getProgress());
        userSeeking = false;

        if (player.isStopped() || player.isPaused()) {
            player.play();
        }
        startHideTimer();
    }

}
