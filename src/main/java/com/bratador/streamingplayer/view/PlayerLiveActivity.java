/*
 * Plays RTMP streams in a PLVideoView and lets the user pick a stream from a fixed channel list or
 * type a URL. onCreate configures the player through initialPlayer, which also attaches the
 * listeners and a new MediaController. After that, choosing a channel, connecting, or falling back
 * to the default stream each set the shared static sUrl and pass it to setVideoPath. The error
 * listener switches to the default stream when most errors occur. The info listener refreshes a
 * bitrate and fps label. The lifecycle methods start, pause and stop playback.
 */
package com.bratador.streamingplayer.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bratador.streamingplayer.R;
import com.bratador.streamingplayer.manager.AnalyticsManager;
import com.bratador.streamingplayer.model.Channel;
import com.bratador.streamingplayer.utils.Config;
import com.bratador.streamingplayer.utils.Utils;
import com.bratador.streamingplayer.widget.AdController;
import com.bratador.streamingplayer.widget.MediaController;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnAudioFrameListener;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoFrameListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerLiveActivity extends VideoPlayerBaseActivity {

    private static final String TAG = PlayerLiveActivity.class.getSimpleName();

    private static final String DEFAULT_RTMP_URL = "rtmp://cbs-live.gscdn.com/cbs-live/cbs-live.stream";
    /**
     * Static, so the last chosen URL outlives this activity instance and is put back into the URL
     * field on the next onCreate in the same process.
     */
    private static String sUrl;

    private EditText mEditUrl;
    private TextView mSelectChannel;
    private TextView mStatInfoTextView;
    private MediaController mMediaController;
    private PLVideoView mVideoView;
    private boolean mIsLiveStreaming;
    /**
     * Cycled through 0 to 4 by onClickSwitchScreen and passed straight to setDisplayAspectRatio.
     */
    private int mDisplayAspectRatio = 0;
    private List<Channel> mChannelList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_live);

        initialChannelList();

        // The extra defaults to 1, so an intent without "liveStreaming" is treated as live.
        mIsLiveStreaming = 1 == getIntent().getIntExtra("liveStreaming", 1);

        mEditUrl = findViewById(R.id.main_url);
        mVideoView = findViewById(R.id.main_streamimg_player);
        mSelectChannel = findViewById(R.id.select_channel);


        // When sUrl is null or empty the field starts blank, and the check at the end of onCreate
        // loads the default stream instead.
        mEditUrl.setText(sUrl);
        View loadingView = findViewById(R.id.LoadingView);

        //使用 PLVideoView 顯示直播視音訊
        mVideoView.setBufferingIndicator(loadingView);


        mSelectChannel.setOnClickListener(view -> {
            showChannelList();
        });


        mStatInfoTextView = findViewById(R.id.StatInfoTextView);
        // Must run before onClickSwitchScreen and before any setVideoPath, because it installs the
        // options and listeners that playback uses.
        initialPlayer();

        // The ratio starts at 0, so this first call sets it to 1.
        onClickSwitchScreen();

        AdView adView = findViewById(R.id.ad_bottom_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        if (sUrl == null || sUrl.length() == 0) {
            switchToDefaultStreaming();
        }

    }

    /**
     * Titles and URLs are paired by list position, and the dialog's selected index reads both from
     * this list.
     */
    private void initialChannelList() {

        mChannelList.add(new Channel("CBS", "rtmp://cbs-live.gscdn.com/cbs-live/cbs-live.stream"));
        mChannelList.add(new Channel("耀才證券", "rtmp://202.69.69.180:443/webcast/bshdlive-pc"));
        mChannelList.add(new Channel("普宁综合", "rtmp://rtmp2.danghongyun.com:1935/live/2ybartbd_87587630e8904f55a1340789928bb7f8"));
        mChannelList.add(new Channel("鳳凰中文", "rtmp://ivi.bupt.edu.cn:1935/livetv/fhzw"));
        mChannelList.add(new Channel("鳳凰資訊", "rtmp://ivi.bupt.edu.cn:1935/livetv/fhzx"));
        mChannelList.add(new Channel("鳳凰電影", "rtmp://ivi.bupt.edu.cn:1935/livetv/fhdy"));
        mChannelList.add(new Channel("澳視體育", "rtmp://live4.tdm.com.mo:80/ch4/_definst_/sport_ch4.live"));
        mChannelList.add(new Channel("澳門葡文", "rtmp://live4.tdm.com.mo:80/ch2/_definst_/ch2.live"));
        mChannelList.add(new Channel("paxTV", "rtmp://124.139.232.61:1935/live/livestream"));
        mChannelList.add(new Channel("KTV-HD", "rtmp://218.38.152.31/klive/klive.stream"));
        mChannelList.add(new Channel("DDTV", "rtmp://203.156.63.20:1935/live/ddtv"));

    }

    private void showChannelList() {
        final List<Channel> channelList = mChannelList;
        List<String> channels = new ArrayList<>();
        for (Channel channel : channelList) {
            channels.add(channel.getTitle());
        }

        new MaterialDialog.Builder(this)
                .title("Channels")
                .items(channels)
                .itemsCallbackSingleChoice(-1, (dialog, view, which, text) -> {
                    // Re-applies the options and listeners and builds a fresh MediaController
                    // before the new path is set.
                    initialPlayer();
                    sUrl = channelList.get(which).getUrl();
                    mSelectChannel.setText(channelList.get(which).getTitle());
                    mVideoView.setVideoPath(sUrl);

                    // Two analytics events are sent for each pick, both carrying the channel title
                    // and the RTMP stream type.
                    getAnalyticsManager().sendChannelLog(channelList.get(which).getTitle(), AnalyticsManager.StreamType.RTMP);
                    getAnalyticsManager().sendDetailTextLog("channel_info", channelList.get(which).getTitle(), AnalyticsManager.StreamType.RTMP);
                    return true;
                })
                .show();

    }


    @Override
    protected void onResume() {
        super.onResume();
        getAnalyticsManager().setUserScreen(this, "Streaming Player");
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the controller's window before pausing the video.
        mMediaController.getWindow().dismiss();

        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mVideoView.stopPlayback();
    }

    private void initialPlayer() {
        AVOptions options = new AVOptions();

        // The value 10 * 1000 gives 10000.
        options.setInteger("timeout", 10 * 1000);
        int isHwCodecEnabled = 2;
        options.setInteger("mediacodec", isHwCodecEnabled);
        options.setInteger("live-streaming", 1);
        boolean disableLog = getIntent().getBooleanExtra("disable-log", false);
        // The "disable-log" extra chooses between log level 5 when true and 0 when false.
        int loglevel = disableLog ? 5 : 0;
        options.setInteger("log-level", loglevel);
        boolean cache = getIntent().getBooleanExtra("cache", false);
        // A cache directory is set only for non-live playback that also has the "cache" extra set
        // to true.
        if (!mIsLiveStreaming && cache) {
            options.setString("cache-dir", Config.DEFAULT_CACHE_DIR);
        }

        boolean isVideoDataCallbackEnabled = getIntent().getBooleanExtra("video-data-callback", false);
        if (isVideoDataCallbackEnabled) {
            options.setInteger("video-data-callback", 1);
        }
        boolean isAudioDataCallbackEnabled = getIntent().getBooleanExtra("audio-data-callback", false);
        if (isAudioDataCallbackEnabled) {
            options.setInteger("audio-data-callback", 1);
        }
        if (!mIsLiveStreaming) {
            int startPos = getIntent().getIntExtra("start-pos", 0);
            // The extra is multiplied by 1000, so a "start-pos" of 5 becomes 5000.
            options.setInteger("start-position", startPos * 1000);
        }
        options.setInteger("cache-buffer-duration", 100);
        mVideoView.setAVOptions(options);

        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnVideoFrameListener(mOnVideoFrameListener);
        mVideoView.setOnAudioFrameListener(mOnAudioFrameListener);
        boolean loop = getIntent().getBooleanExtra("loop", false);
        mVideoView.setLooping(loop);


        // A new controller is built each time initialPlayer runs. The old one stays only until
        // setMediaController replaces it, so onPause dismisses the newest one.
        mMediaController = new MediaController(this, !mIsLiveStreaming, mIsLiveStreaming);
        mMediaController.setOnClickSpeedAdjustListener(mOnClickSpeedAdjustListener);
        mVideoView.setMediaController(mMediaController);

    }


    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            Log.i(TAG, "OnInfo, what = " + what + ", extra = " + extra);
            // Most codes are only logged. Code 3 also shows a toast with extra, and 20001 and
            // 20002 refresh the stat label.
            switch (what) {
                case 3:
                    Utils.showToastTips(PlayerLiveActivity.this, "first video render time: " + extra + "ms");
                    Log.i(TAG, "Response: " + mVideoView.getResponseInfo());
                    break;
                case 200:
                    Log.i(TAG, "Connected !");
                    break;
                case 340:
                    Log.i(TAG, mVideoView.getMetadata().toString());
                    break;
                case 802:
                    Log.i(TAG, "Hardware decoding failure, switching software decoding!");
                    break;
                case 901:
                    Log.i(TAG, "Cache done");
                    break;
                case 8088:
                    Log.i(TAG, "Loop done");
                    break;
                // Codes 701 and 702 are ignored here; loading feedback comes from the buffering
                // indicator set in onCreate.
                case 701:
                case 702:
                    break;
                case 20001:
                case 20002:
                    updateStatInfo();
                    break;
                case 30008:
                    Log.i(TAG, "State paused");
                    break;
                case 30009:
                    Log.i(TAG, "State released");
                    break;
                case 10001:
                    Log.i(TAG, "Rotation changed: " + extra);
                    break;
                case 10003:
                    Log.i(TAG, "Gop Time: " + extra);
                    break;
                case 10004:
                    Log.i(TAG, "video frame rendering, ts = " + extra);
                    break;
                case 10005:
                    Log.i(TAG, "audio frame rendering, ts = " + extra);
                    break;
                default:
                    break;
            }
        }
    };

    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            // Only the "IO Error!" and "failed to seek !" branches return early. Every other code
            // shows a toast and then falls through to the default-stream fallback below.
            switch (errorCode) {
                // Returns false without any toast or fallback.
                case -3:
                    Log.e(TAG, "IO Error!");
                    return false;
                case -2:
                    Utils.showToastTips(PlayerLiveActivity.this, "failed to open player !");
                    break;
                case -4:
                    Utils.showToastTips(PlayerLiveActivity.this, "failed to seek !");
                    // Returns true with a toast but skips the fallback to the default stream.
                    return true;
                case -5:
                    Utils.showToastTips(PlayerLiveActivity.this, "failed to cache url !");
                    break;
                default:
                    Utils.showToastTips(PlayerLiveActivity.this, "unknown error !");
                    break;
            }
            // Skips switching when no URL was set or when the default is already playing.
            // Switching to the default while it fails would only reload the same stream.
            if (sUrl != null && !sUrl.equals(DEFAULT_RTMP_URL)) {
                switchToDefaultStreaming();
            }
            return true;
        }
    };

    private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            Log.i(TAG, "Play Completed !");
            Utils.showToastTips(PlayerLiveActivity.this, "Play Completed !");
            // The progress is refreshed only for non-live playback, matching how the controller
            // was built.
            if (!mIsLiveStreaming) {
                mMediaController.refreshProgress();
            }
        }
    };

    private PLOnBufferingUpdateListener mOnBufferingUpdateListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            Log.i(TAG, "onBufferingUpdate: " + percent);
        }
    };

    private PLOnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            Log.i(TAG, "onVideoSizeChanged: width = " + width + ", height = " + height);
        }
    };

    private PLOnVideoFrameListener mOnVideoFrameListener = new PLOnVideoFrameListener() {
        @Override
        public void onVideoFrameAvailable(byte[] data, int size, int width, int height, int format, long ts) {
            Log.i(TAG, "onVideoFrameAvailable: " + size + ", " + width + " x " + height + ", " + format + ", " + ts);
            // only SEI frames carry the timestamp payload
            if (format != 2) {
                return;
            }
            // For example, bytes 19 to 22 of the frame are read as a four-byte tag and hex-encoded
            // in upper case to compare with the fixed string.
            int bytesTcp = 19;
            byte[] bytesTcpData = Arrays.copyOfRange(data, bytesTcp, bytesTcp + 4);
            String strTcp = bytesToHex(bytesTcpData);

            if (strTcp.equals("74733634")) {
                int byteLen = 4;
                // Bytes 23 to 30, read as eight bytes, are hex-encoded and parsed as a base-16
                // number, giving a big-endian value, for example bytes 00 00 00 00 00 00 01 00
                // give 256.
                byte[] timestamp = Arrays.copyOfRange(data, bytesTcp + byteLen, bytesTcp + byteLen + 8);
                String hexStr = bytesToHex(timestamp);
                Long timeStamp = Long.valueOf(hexStr, 16);
                Log.i(TAG, " timestamp: " + timeStamp);
            }
        }
    };

    private PLOnAudioFrameListener mOnAudioFrameListener = (data, size, sampleRate, channels, bitDepth, ts) -> {
        Log.i(TAG, "onAudioFrameAvailable: " + size + ", " + sampleRate + ", " + channels + ", " + bitDepth + ", " + ts);

    };

    // play speed is packed as (numerator << 16) | denominator
    private MediaController.OnClickSpeedAdjustListener mOnClickSpeedAdjustListener = new MediaController.OnClickSpeedAdjustListener() {
        @Override
        public void onClickNormal() {
            // 0x00010001 packs 1 over 1, so normal speed is 1/1.
            mVideoView.setPlaySpeed(0x00010001);
        }

        @Override
        public void onClickFaster() {
            // 0x00020001 packs 2 over 1, for double speed.
            mVideoView.setPlaySpeed(0x00020001);
        }

        @Override
        public void onClickSlower() {
            // 0x00010002 packs 1 over 2, for half speed.
            mVideoView.setPlaySpeed(0x00010002);
        }
    };


    private void switchToDefaultStreaming() {
        // Resets the stored URL, the channel label and the player together, so the label matches
        // what plays.
        sUrl = DEFAULT_RTMP_URL;
        mSelectChannel.setText("CBS");
        mVideoView.setVideoPath(sUrl);
        Utils.showToastTips(this, "Switch to default channel.");

    }

    public void onClickConnect(View v) {
        AdController.getInstance(this).showAd();
        // Appending "" turns the field's Editable into a String. An empty field passes an empty
        // path to the player.
        sUrl = mEditUrl.getText() + "";
        mVideoView.setVideoPath(sUrl);
    }

    public void onClickSwitchScreen() {
        // The ratio wraps with modulo 5, so the value after 4 is 0.
        mDisplayAspectRatio = (mDisplayAspectRatio + 1) % 5;
        mVideoView.setDisplayAspectRatio(mDisplayAspectRatio);
    }

    private String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns signed bytes into 0 to 255, so byte -85 becomes 171 and
            // writes "AB". Without the mask, negative values would index outside the table.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private void updateStatInfo() {
        // Integer division by 1024 drops the remainder, so 2048000 becomes 2000.
        final long bitrate = mVideoView.getVideoBitrate() / 1024;
        final String text = bitrate + "kbps" + ", " + mVideoView.getVideoFps() + "fps";
        // The label is set through runOnUiThread, so the TextView is changed only on the UI
        // thread, whatever thread the info callback runs on.
        runOnUiThread(() -> {
            mStatInfoTextView.setText(text);
        });
    }

}
