/*
 * Shows an MJPEG stream from an IP camera in an MjpegSurfaceView, either from a typed URL with
 * optional user and password or from a fixed channel list. The static sUser, sPassword and sUrl
 * keep the last entries for the process and refill the fields in onCreate. Every path ends in
 * initialWebcam, which opens the stream through an Rx subscription and hands the resulting input
 * stream to the view; on error it switches to the default camera unless the default itself failed.
 * onResume opens the stream and onPause unsubscribes and stops playback, so the stream runs only
 * while the screen is visible.
 */
package com.bratador.streamingplayer.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.niqdev.mjpeg.DisplayMode;
import com.github.niqdev.mjpeg.Mjpeg;
import com.github.niqdev.mjpeg.MjpegSurfaceView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bratador.streamingplayer.R;
import com.bratador.streamingplayer.manager.AnalyticsManager;
import com.bratador.streamingplayer.model.Channel;
import com.bratador.streamingplayer.utils.Utils;
import com.bratador.streamingplayer.widget.AdController;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class PlayerWebCamActivity extends BaseActivity {

    /**
     * Also the first channel entry; the error handler compares sUrl with it so a failing default
     * does not trigger another switch to itself.
     */
    private final static String DEFAULT_WEBCAM_URL = "http://203.0.113.10/mjpg/video.mjpg";

    /**
     * Static, so values survive recreation of the activity and are written back into the fields in
     * onCreate.
     */
    private static String sUser;
    private static String sPassword;
    private static String sUrl;

    private MjpegSurfaceView mMjpegView;
    private TextView mSelectChannel;
    /**
     * Assigned by initialWebcam; since onResume always calls it, a subscription exists by the time
     * onPause unsubscribes.
     */
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_webcam);

        EditText username = findViewById(R.id.ip_username);
        username.setText(sUser);
        EditText password = findViewById(R.id.ip_password);
        password.setText(sPassword);
        EditText url = findViewById(R.id.main_url);
        url.setText(sUrl);
        url.setHint("http://<ip>:<port> (Required)");
        mSelectChannel = findViewById(R.id.select_channel);

        mMjpegView = findViewById(R.id.main_mjpeg_player);

        //Ad
        AdView adView = findViewById(R.id.ad_bottom_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mSelectChannel.setOnClickListener(view -> showChannelList());
    }

    public void onClickConnect(View view) {
        AdController.getInstance(this).showAd();

        // All three fields are stored before connecting; "" + converts each Editable to a String.
        sUrl = "" +((EditText) findViewById(R.id.main_url)).getText();
        sUser = "" +((EditText) findViewById(R.id.ip_username)).getText();
        sPassword = "" +((EditText) findViewById(R.id.ip_password)).getText();
        initialWebcam();
    }

    private void initialWebcam() {

        // Credentials are read from the fields at call time, so a channel picked from the dialog
        // uses whatever user and password are currently typed.
        mSubscription = Mjpeg.newInstance()
                .credential("" +((EditText) findViewById(R.id.ip_username)).getText(),
                        "" +((EditText) findViewById(R.id.ip_password)).getText()
                )
                .open(sUrl, 5)
                .subscribe(
                        inputStream -> {
                            // On success the view gets the stream, fits it to its bounds, overlays
                            // the frame rate and rotates the image 90 degrees.
                            mMjpegView.setSource(inputStream);
                            mMjpegView.setDisplayMode(DisplayMode.BEST_FIT);
                            mMjpegView.showFps(true);
                            mMjpegView.setRotate(90f);
                        },
                        throwable -> {
                            // fall back to the default webcam unless it is the one that failed
                            if (sUrl != null && !sUrl.equals(DEFAULT_WEBCAM_URL)) {
                                // Example: a typed URL that fails switches to the default; if the
                                // default then fails, sUrl equals DEFAULT_WEBCAM_URL and nothing
                                // further happens.
                                switchToDefaultWebcam();
                            }
                        }
                );
    }

    /**
     * Builds a new list on every call; its order fixes the index the dialog returns.
     */
    private List<Channel> getChannel() {
        final List<Channel> channelList = new ArrayList<>();
        channelList.add(new Channel("Taiwan, Province Of Taipei",
                "http://203.0.113.10/mjpg/video.mjpg"));
        channelList.add(new Channel("United States,Washington",
                "http://203.0.113.11:80/mjpg/video.mjpg"));
        channelList.add(new Channel("Canada,Vancouver",
                "http://203.0.113.12:80/mjpg/video.mjpg"));
        channelList.add(new Channel("United States,Providence",
                "http://203.0.113.13:80/mjpg/video.mjpg"));
        channelList.add(new Channel("United States,Burlingame",
                "http://203.0.113.14:80/mjpg/video.mjpg"));
        channelList.add(new Channel("United States,Washington",
                "http://203.0.113.11:80/mjpg/video.mjpg"));
        channelList.add(new Channel("United States,Boston",
                "http://203.0.113.15:8080/mjpg/video.mjpg"));
        channelList.add(new Channel("Netherlands,Zwolle",
                "http://203.0.113.16:86/mjpg/video.mjpg"));
        channelList.add(new Channel("United States,Houston",
                "http://203.0.113.17:83/mjpg/video.mjpg"));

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
                    // which indexes channelList because the titles were added in the same order.
                    sUrl = channelList.get(which).getUrl();
                    mSelectChannel.setText(channelList.get(which).getTitle());
                    initialWebcam();
                    // Each pick sends a channel log and a "channel_info" detail log, both tagged
                    // WEBCAM.
                    getAnalyticsManager().sendChannelLog(channelList.get(which).getTitle(),AnalyticsManager.StreamType.WEBCAM);
                    getAnalyticsManager().sendDetailTextLog("channel_info",channelList.get(which).getTitle(),AnalyticsManager.StreamType.WEBCAM);
                    return true;
                }).show();
    }

    /**
     * Shows a toast, sets the label to the default channel's title, stores the default URL, then
     * reconnects.
     */
    private void switchToDefaultWebcam() {
        Utils.showToastTips(this,"Switch to default webcam.");
        mSelectChannel.setText("Taiwan, Province Of Taipei");
        sUrl = DEFAULT_WEBCAM_URL;
        initialWebcam();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the stream, and drops a connection still pending, while hidden. onResume opens it
        // again.
        mSubscription.unsubscribe();
        mMjpegView.stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        getAnalyticsManager().setUserScreen(this, "Webcam Player");
        // A null or empty URL, as on the first launch in a process, opens the default camera;
        // otherwise the stored URL is reopened.
        if (sUrl == null || sUrl.length() == 0) {
            switchToDefaultWebcam();
        } else {
            initialWebcam();
        }
    }
}
