/*
 * Drives a popup control bar for a player that is handed in through setMediaPlayer and placed by
 * setAnchorView. The player must be set before show, because show reads its state; the anchor may
 * be missing, in which case the window is not opened. Showing posts two main-thread runnables on
 * one handler: a one-second progress refresher that reschedules itself while the window is up, and
 * a fade-out that calls hide after the timeout. hide cancels both before dismissing, so nothing
 * keeps running once the bar is gone. The speed buttons only forward taps to an optional listener.
 */
package com.bratador.streamingplayer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratador.streamingplayer.R;
import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

/**
 * Player controls in a popup over the bottom of the player: play/pause, the progress bar with its
 * times and three speed buttons. Live playback disables the progress bar.
 */
public class MediaController implements IMediaController {

    /**
     * Milliseconds the bar stays after show() before the fade-out hides it.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Resolution of the seek bar: progress runs from 0 to 1000, so each step is a thousandth of
     * the duration.
     */
    private static final int PROGRESS_MAX = 1000;

    /**
     * Receives the three speed-button taps; the controller itself never changes the speed.
     */
    public interface OnClickSpeedAdjustListener {
        void onClickNormal();

        void onClickFaster();

        void onClickSlower();
    }

    /**
     * Bound to the main looper, so both runnables touch the views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PopupWindow mWindow;
    private final View mRoot;
    private final Button mPauseButton;
    private final SeekBar mProgress;
    private final TextView mCurrentTime;
    private final TextView mEndTime;
    /**
     * Set by setMediaPlayer; the buttons, the seek bar and the refresh all use it without a null
     * check.
     */
    private MediaPlayerControl mPlayer;
    /**
     * Without an anchor show() does not open the window, though it still relabels the button and
     * schedules the runnables.
     */
    private View mAnchor;
    private OnClickSpeedAdjustListener mOnClickSpeedAdjustListener;

    /**
     * Kept as one instance so that removeCallbacks can cancel exactly the pending fade-out.
     */
    private final Runnable mFadeOut = this::hide;
    /**
     * Refreshes once, then re-posts itself every second only while the window is showing, so the
     * loop ends by itself after a dismiss.
     */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            refreshProgress();
            if (isShowing()) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The seek bar is enabled only when seekable is true and disableProgress is false;
     * disableProgress also hides the whole progress row.
     */
    public MediaController(Context context, boolean seekable, boolean disableProgress) {
        mRoot = LayoutInflater.from(context).inflate(R.layout.media_controller, null);
        mWindow = new PopupWindow(mRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPauseButton = mRoot.findViewById(R.id.mediacontroller_play_pause);
        // Toggles playback, then calls show(), which restarts the timeout and relabels the button
        // to match the new state.
        mPauseButton.setOnClickListener(v -> {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
            show();
        });
        // Speed taps are ignored while no listener is set.
        mRoot.findViewById(R.id.mediacontroller_speed_normal).setOnClickListener(v -> {
            if (mOnClickSpeedAdjustListener != null) {
                mOnClickSpeedAdjustListener.onClickNormal();
            }
        });
        mRoot.findViewById(R.id.mediacontroller_speed_faster).setOnClickListener(v -> {
            if (mOnClickSpeedAdjustListener != null) {
                mOnClickSpeedAdjustListener.onClickFaster();
            }
        });
        mRoot.findViewById(R.id.mediacontroller_speed_slower).setOnClickListener(v -> {
            if (mOnClickSpeedAdjustListener != null) {
                mOnClickSpeedAdjustListener.onClickSlower();
            }
        });

        mCurrentTime = mRoot.findViewById(R.id.mediacontroller_time_current);
        mEndTime = mRoot.findViewById(R.id.mediacontroller_time_total);
        mProgress = mRoot.findViewById(R.id.mediacontroller_progress);
        mProgress.setMax(PROGRESS_MAX);
        mProgress.setEnabled(seekable && !disableProgress);
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, because setProgress in refreshProgress fires this callback
                // too, with fromUser false. Example: a duration of 120000 ms and progress 250 seek
                // to 120000 * 250 / 1000 = 30000 ms.
                if (fromUser) {
                    mPlayer.seekTo(mPlayer.getDuration() * progress / PROGRESS_MAX);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the pending fade-out so the bar cannot vanish under the finger while
                // dragging.
                mHandler.removeCallbacks(mFadeOut);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restarts the normal timeout once the drag ends.
                show();
            }
        });
        if (disableProgress) {
            mRoot.findViewById(R.id.mediacontroller_progress_row).setVisibility(View.GONE);
        }
    }

    public void setOnClickSpeedAdjustListener(OnClickSpeedAdjustListener listener) {
        mOnClickSpeedAdjustListener = listener;
    }

    public PopupWindow getWindow() {
        return mWindow;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    @Override
    public void setAnchorView(View view) {
        mAnchor = view;
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the controls over the bottom of the anchor; a timeout of 0 keeps them until hide.
     */
    public void show(int timeout) {
        // Places the window only when it is not already up; a repeat call just refreshes the label
        // and the timers.
        if (!isShowing() && mAnchor != null) {
            int[] location = new int[2];
            mAnchor.getLocationOnScreen(location);
            // Measures the content at the anchor's exact width with unbounded height, so that the
            // popup's bottom edge can be lined up with the anchor's bottom edge.
            mRoot.measure(View.MeasureSpec.makeMeasureSpec(mAnchor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Example: an anchor at y 200 with height 600 and a bar measuring 150 puts the popup
            // at y 200 + 600 - 150 = 650, over the anchor's lower part.
            mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, location[0],
                    location[1] + mAnchor.getHeight() - mRoot.getMeasuredHeight());
        }
        mPauseButton.setText(mPlayer.isPlaying() ? R.string.pause : R.string.play);
        // Removing the refresher before posting it keeps a single refresh loop even when show is
        // called repeatedly.
        mHandler.removeCallbacks(mShowProgress);
        mHandler.post(mShowProgress);
        // Any earlier fade-out is dropped so that the new timeout counts from now; a timeout of 0
        // or less schedules none.
        mHandler.removeCallbacks(mFadeOut);
        if (timeout > 0) {
            mHandler.postDelayed(mFadeOut, timeout);
        }
    }

    @Override
    public void hide() {
        // Both runnables are cancelled first so that a queued refresh or fade-out does not run
        // against a dismissed window.
        mHandler.removeCallbacks(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        mWindow.dismiss();
    }

    @Override
    public boolean isShowing() {
        return mWindow.isShowing();
    }

    /**
     * Moves the progress bar and the times to the player's position.
     */
    public void refreshProgress() {
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        // Maps the position onto 0 to 1000; a zero or negative duration leaves the bar at 0 and
        // avoids a division by zero. Example: 45000 of 180000 ms gives 1000 * 45000 / 180000 =
        // 250.
        mProgress.setProgress(duration > 0 ? (int) (PROGRESS_MAX * position / duration) : 0);
        mCurrentTime.setText(formatTime(position));
        mEndTime.setText(formatTime(duration));
    }

    /**
     * Shows whole minutes and seconds, truncated; minutes are not wrapped into hours, so 3725000
     * ms prints 62:05. Locale.US keeps the digits ASCII.
     */
    private static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
