/*
 * Stand-in for the video player SDK's view, which no registry here serves; it is a native decoder
 * and renderer and is not rebuilt. It decodes nothing: it opens a TCP connection to the stream's
 * host and port, counts the bytes it receives and reports the bitrate. The system property
 * stubs.host, when set, replaces the host of every address it connects to.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnAudioFrameListener;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoFrameListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;

public class PLVideoView extends FrameLayout implements IMediaController.MediaPlayerControl {

    private static final String TAG = "PLVideoView";
    private static final int ERROR_CODE_OPEN_FAILED = -2;
    private static final int INFO_CONNECTED = 200;
    private static final int INFO_VIDEO_BITRATE = 20001;
    private static final int INFO_PAUSED = 30008;
    private static final int INFO_RELEASED = 30009;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AVOptions mOptions = new AVOptions();
    private PLOnInfoListener mOnInfoListener;
    private PLOnErrorListener mOnErrorListener;
    private PLOnCompletionListener mOnCompletionListener;
    private PLOnBufferingUpdateListener mOnBufferingUpdateListener;
    private PLOnVideoSizeChangedListener mOnVideoSizeChangedListener;
    /**
     * Neither frame listener is ever called in this stub, which decodes nothing; the SDK's view
     * hands each decoded video or audio frame to them.
     */
    private PLOnVideoFrameListener mOnVideoFrameListener;
    private PLOnAudioFrameListener mOnAudioFrameListener;
    private IMediaController mMediaController;
    private View mBufferingIndicator;
    private Connection mConnection;
    private volatile long mVideoBitrate;
    private volatile String mResponseInfo;
    private boolean mPlaying;
    private boolean mLooping;
    private int mDisplayAspectRatio;
    private int mPlaySpeed = 0x00010001;

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAVOptions(AVOptions options) {
        mOptions = options;
        Log.i(TAG, "options " + options);
    }

    public void setBufferingIndicator(View view) {
        mBufferingIndicator = view;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnVideoFrameListener(PLOnVideoFrameListener listener) {
        mOnVideoFrameListener = listener;
    }

    public void setOnAudioFrameListener(PLOnAudioFrameListener listener) {
        mOnAudioFrameListener = listener;
    }

    /**
     * Kept but never read in this stub; the SDK's view restarts a file from the beginning at
     * completion when looping is on.
     */
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setDisplayAspectRatio(int ratio) {
        mDisplayAspectRatio = ratio;
        Log.i(TAG, "aspect ratio " + ratio);
    }

    public void setPlaySpeed(int speed) {
        mPlaySpeed = speed;
        Log.i(TAG, "play speed " + Integer.toHexString(speed));
    }

    public void setMediaController(IMediaController controller) {
        mMediaController = controller;
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
    }

    /**
     * Drops any earlier connection, then connects to the new address on a background thread.
     */
    public void setVideoPath(String path) {
        close();
        Log.i(TAG, "open " + path);
        setBuffering(true);
        mConnection = new Connection(path);
        mConnection.start();
    }

    /**
     * Only sets the flag in this stub: reading starts in setVideoPath and goes on after pause,
     * while the SDK's view starts and pauses actual playback.
     */
    @Override
    public void start() {
        mPlaying = true;
        Log.i(TAG, "started");
    }

    @Override
    public void pause() {
        mPlaying = false;
        Log.i(TAG, "paused");
        info(INFO_PAUSED, 0);
    }

    public void stopPlayback() {
        mPlaying = false;
        close();
        Log.i(TAG, "stopped");
        info(INFO_RELEASED, 0);
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    /**
     * Only logs in this stub; the SDK's view moves playback of a file to the position.
     */
    @Override
    public void seekTo(long position) {
        Log.i(TAG, "seek to " + position);
    }

    public long getVideoBitrate() {
        return mVideoBitrate;
    }

    /**
     * Always 0 in this stub; the SDK's view reports the frame rate it renders.
     */
    public int getVideoFps() {
        return 0;
    }

    public String getResponseInfo() {
        return mResponseInfo;
    }

    /**
     * Always a new empty map in this stub; the SDK's view returns the metadata read from the
     * stream.
     */
    public HashMap<String, String> getMetadata() {
        return new HashMap<>();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        return true;
    }

    private void close() {
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
        mVideoBitrate = 0;
    }

    private void setBuffering(boolean buffering) {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(buffering ? View.VISIBLE : View.GONE);
        }
    }

    private void info(int what, int extra) {
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(what, extra);
        }
    }

    /**
     * One connection; what it reports after it was dropped is ignored.
     */
    private final class Connection extends Thread {

        private final String mPath;
        private final Socket mSocket = new Socket();

        Connection(String path) {
            mPath = path;
        }

        void close() {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
        }

        private void post(Runnable event) {
            mMainHandler.post(() -> {
                if (mConnection == this) {
                    event.run();
                }
            });
        }

        @Override
        public void run() {
            Uri uri = Uri.parse(mPath);
            String host = System.getProperty("stubs.host", uri.getHost());
            int port = uri.getPort() != -1 ? uri.getPort() : defaultPort(uri.getScheme());
            try {
                mSocket.connect(new InetSocketAddress(host, port), mOptions.getInteger("timeout", 10000));
            } catch (IOException | RuntimeException e) {
                Log.i(TAG, "connect failed: " + e);
                post(() -> {
                    setBuffering(false);
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(ERROR_CODE_OPEN_FAILED);
                    }
                });
                return;
            }
            mResponseInfo = host + ":" + port;
            Log.i(TAG, "connected to " + mResponseInfo);
            post(() -> {
                setBuffering(false);
                info(INFO_CONNECTED, 0);
            });
            receive();
        }

        private void receive() {
            byte[] buffer = new byte[8192];
            long bytes = 0;
            long since = System.nanoTime();
            try (InputStream in = mSocket.getInputStream()) {
                mSocket.setSoTimeout(1000);
                while (true) {
                    try {
                        int n = in.read(buffer);
                        if (n < 0) {
                            break;
                        }
                        bytes += n;
                    } catch (SocketTimeoutException ignored) {
                        // no bytes for a second: the bitrate below falls
                    }
                    long elapsed = System.nanoTime() - since;
                    if (elapsed >= 1_000_000_000L) {
                        long bitrate = bytes * 8 * 1_000_000_000L / elapsed;
                        bytes = 0;
                        since = System.nanoTime();
                        post(() -> {
                            mVideoBitrate = bitrate;
                            info(INFO_VIDEO_BITRATE, (int) bitrate);
                        });
                    }
                }
            } catch (IOException e) {
                // closed by close(): the connection was dropped
                return;
            }
            Log.i(TAG, "server closed " + mPath);
            post(() -> {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion();
                }
            });
        }
    }

    private static int defaultPort(String scheme) {
        if ("https".equals(scheme)) {
            return 443;
        }
        return "http".equals(scheme) ? 80 : 1935;
    }
}
