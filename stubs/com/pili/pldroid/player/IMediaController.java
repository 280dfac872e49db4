/*
 * Stand-in for the video player SDK, which no registry here serves; it is a native decoder and
 * renderer and is not rebuilt. Written from the app's calls only.
 */
package com.pili.pldroid.player;

import android.view.View;

/**
 * The controller that PLVideoView.setMediaController takes: the view hands itself over as the
 * player and as the anchor, and a touch on the view shows or hides it.
 */
public interface IMediaController {

    void setMediaPlayer(MediaPlayerControl player);

    void setAnchorView(View view);

    void show();

    void hide();

    boolean isShowing();

    interface MediaPlayerControl {
        void start();

        void pause();

        boolean isPlaying();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);
    }
}
