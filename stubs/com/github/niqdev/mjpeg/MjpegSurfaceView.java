/*
 * Replacement for the MJPEG view library, which no registry here serves: a SurfaceView that reads
 * the frames of an MJPEG stream on its own thread and draws each on its surface.
 */
package com.github.niqdev.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class MjpegSurfaceView extends SurfaceView {

    private static final String TAG = "MjpegSurfaceView";

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * BEST_FIT, the only mode, draws the whole frame with its aspect ratio kept.
     */
    private volatile DisplayMode mDisplayMode = DisplayMode.BEST_FIT;
    private volatile boolean mShowFps;
    private volatile float mRotate;
    private PlaybackThread mPlayback;

    public MjpegSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(32);
    }

    /**
     * Stops any earlier playback, then shows the frames of the stream.
     */
    public void setSource(MjpegInputStream stream) {
        stopPlayback();
        mPlayback = new PlaybackThread(stream);
        mPlayback.start();
    }

    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
    }

    public void showFps(boolean show) {
        mShowFps = show;
    }

    public void setRotate(float degrees) {
        mRotate = degrees;
    }

    public void stopPlayback() {
        if (mPlayback != null) {
            mPlayback.finish();
            mPlayback = null;
        }
    }

    private void draw(Canvas canvas, Bitmap frame, int fps) {
        canvas.drawColor(Color.BLACK);
        float centerX = canvas.getWidth() / 2f;
        float centerY = canvas.getHeight() / 2f;
        // a quarter turn swaps the frame's sides on the surface
        boolean quarterTurn = Math.round(mRotate / 90) % 2 != 0;
        float width = quarterTurn ? frame.getHeight() : frame.getWidth();
        float height = quarterTurn ? frame.getWidth() : frame.getHeight();
        float scale = Math.min(canvas.getWidth() / width, canvas.getHeight() / height);
        float halfWidth = frame.getWidth() * scale / 2;
        float halfHeight = frame.getHeight() * scale / 2;
        canvas.save();
        canvas.rotate(mRotate, centerX, centerY);
        canvas.drawBitmap(frame, null,
                new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight), mPaint);
        canvas.restore();
        if (mShowFps) {
            canvas.drawText(fps + " fps", 16, 48, mPaint);
        }
    }

    private final class PlaybackThread extends Thread {

        private final MjpegInputStream mStream;
        private volatile boolean mRunning = true;

        PlaybackThread(MjpegInputStream stream) {
            mStream = stream;
        }

        void finish() {
            mRunning = false;
            try {
                mStream.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            int fps = 0;
            int frames = 0;
            long since = System.nanoTime();
            while (mRunning) {
                byte[] jpeg;
                try {
                    jpeg = mStream.readFrame();
                } catch (IOException e) {
                    if (mRunning) {
                        Log.i(TAG, "stream ended: " + e);
                    }
                    break;
                }
                Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                if (frame == null) {
                    continue;
                }
                SurfaceHolder holder = getHolder();
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    draw(canvas, frame, fps);
                    holder.unlockCanvasAndPost(canvas);
                }
                frames++;
                long elapsed = System.nanoTime() - since;
                if (elapsed >= 1_000_000_000L) {
                    fps = (int) (frames * 1_000_000_000L / elapsed);
                    Log.i(TAG, frames + " frames shown, " + fps + " fps");
                    frames = 0;
                    since = System.nanoTime();
                }
            }
            finish();
        }
    }
}
