/*
 * Plays an online video in a VideoView with a MediaController, starting on a fixed default sample
 * and letting the user either pick from a fixed channel list in a dialog or type a URL and
 * connect. The static sUrl holds the current source for the whole process, so a later instance of
 * the screen pre-fills the URL field with it. Each of the three playback paths sets the path,
 * registers a prepared listener that shows the controls for three seconds, then starts. Channel
 * picks and screen views go to the analytics manager from BaseActivity.
 */
package com.bratador.streamingplayer.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bratador.streamingplayer.R;
import com.bratador.streamingplayer.manager.AnalyticsManager;
import com.bratador.streamingplayer.model.Channel;
import com.bratador.streamingplayer.widget.AdController;

import java.util.ArrayList;
import java.util.List;

public class PlayerVideoActivity extends BaseActivity {

    /**
     * Static, so it outlives the activity and is shared by every instance; initView copies it into
     * the URL field before switchToDefaultVideo overwrites it with the default.
     */
    private static String sUrl;

    private MediaController mMediaController;
    private VideoView mVideoView;
    private TextView mSelectChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_online);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        getAnalyticsManager().setUserScreen(this, "Video Player");
    }

    private void initView() {
        //setup the VideoView
        mVideoView = findViewById(R.id.online_video_view);
        // The controller is anchored to the video view and drives it as its player; the prepared
        // listeners below null-check it before showing it.
        mMediaController = new MediaController(this);
        mMediaController.setAnchorView(mVideoView);
        mMediaController.setMediaPlayer(mVideoView);
        mVideoView.setMediaController(mMediaController);

        mSelectChannel = findViewById(R.id.select_channel);
        mSelectChannel.setOnClickListener(view -> showChannelList());

        EditText url = findViewById(R.id.main_url);
        url.setText(sUrl);

        // Starts the default sample at once and sets the channel label to match, so something
        // plays before the user chooses.
        switchToDefaultVideo();

        //Ad
        AdView adView = findViewById(R.id.ad_bottom_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Takes a View so it can serve as a click handler; the argument is not used.
     */
    public void onClickConnect(View view) {
        // The ad loads asynchronously, so playback below starts without waiting for it.
        AdController.getInstance(this).showAd();
        // Concatenating with "" turns the Editable into a String; an empty field gives an empty
        // path.
        sUrl = "" +((EditText) findViewById(R.id.main_url)).getText();
        mVideoView.setVideoPath(sUrl);
        // Controls appear only once the media is prepared, for 3*1000 = 3000 ms.
        mVideoView.setOnPreparedListener(mediaPlayer -> {
            if (mMediaController != null) {
                mMediaController.show(3*1000);
            }
        });
        mVideoView.start();
    }

    /**
     * Builds a new list on every call; its order fixes the index the dialog reports as which.
     */
    private List<Channel> getChannel() {
        final List<Channel> channelList = new ArrayList<>();
        channelList.add(new Channel("Big Buck Bunny",
                "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/" +
                        "BigBuckBunny.mp4"));
        channelList.add(new Channel("Elephant Dream",
                "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/" +
                        "ElephantsDream.mp4"));
        channelList.add(new Channel("For Bigger Blazes",
                "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/" +
                        "ForBiggerBlazes.mp4"));
        channelList.add(new Channel("For Bigger Escape",
                "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/" +
                        "ForBiggerEscapes.mp4"));
        channelList.add(new Channel("For Bigger Fun",
                "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/" +
                        "ForBiggerFun.mp4"));
        return channelList;
    }

    private void showChannelList() {
        final List<Channel> channelList = getChannel();
        List<String> list = new ArrayList<>();
        for (Channel channel: channelList) {
            list.add(channel.getTitle());
        }
        // A preselection of -1 opens the dialog with no item checked.
        new MaterialDialog.Builder(this)
                .title("Channels")
                .items(list)
                .itemsCallbackSingleChoice(-1, (dialog, view, which, text) -> {
                    // which indexes channelList directly because the title list was built from it
                    // in the same order.
                    sUrl = channelList.get(which).getUrl();
                    mSelectChannel.setText(channelList.get(which).getTitle());
                    mVideoView.setVideoPath(sUrl);
                    mVideoView.setOnPreparedListener(mediaPlayer -> {
                        if (mMediaController != null) {
                            mMediaController.show(3*1000);
                        }
                    });
                    mVideoView.start();
                    // Each pick sends two analytics events, a channel log and a "channel_info"
                    // detail log, both tagged ONLINEVIDEO.
                    getAnalyticsManager().sendChannelLog(channelList.get(which).getTitle(),AnalyticsManager.StreamType.ONLINEVIDEO);
                    getAnalyticsManager().sendDetailTextLog("channel_info",channelList.get(which).getTitle(),AnalyticsManager.StreamType.ONLINEVIDEO);
                    return true;
                }).show();
    }

    /**
     * Uses the same URL as the first channel entry and labels it to match.
     */
    private void switchToDefaultVideo() {
        sUrl = "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/" +
                "BigBuckBunny.mp4";
        mSelectChannel.setText("Big Buck Bunny");
        mVideoView.setVideoPath(sUrl);
        mVideoView.setOnPreparedListener(mediaPlayer -> {
            if (mMediaController != null) {
                mMediaController.show(3*1000);
            }
        });
        mVideoView.start();
    }
}
