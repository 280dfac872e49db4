/*
 * Exercises the on-demand video screen through Robolectric's VideoView shadow, which records the
 * path and playback state instead of decoding media. The tests cover the default video and the
 * remembered address at start, and the playback and logging of a picked channel. They also check
 * that connecting requests an interstitial and shows the platform MediaController for three
 * seconds once the video is prepared.
 */
package com.bratador.streamingplayer.view;

import static com.bratador.streamingplayer.TestSupport.field;
import static com.bratador.streamingplayer.TestSupport.logs;
import static com.bratador.streamingplayer.TestSupport.pickChannel;
import static com.bratador.streamingplayer.TestSupport.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bratador.streamingplayer.R;
import com.bratador.streamingplayer.widget.AdController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerVideoActivityTest {

    /**
     * Common prefix of the sample video addresses that the screen's channels use.
     */
    private static final String SAMPLES = "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/";

    private static ShadowVideoView player(PlayerVideoActivity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.online_video_view));
    }

    @Test
    public void openPlaysTheDefaultVideoAndShowsThePreviousAddress() throws Exception {
        // A preset static address must appear in the URL box, while the default video, not that
        // address, is what plays.
        setStatic(PlayerVideoActivity.class, "sUrl", "http://127.0.0.1/previous.mp4");
        PlayerVideoActivity activity = Robolectric.buildActivity(PlayerVideoActivity.class).setup().get();

        assertEquals("Big Buck Bunny", ((TextView) activity.findViewById(R.id.select_channel)).getText().toString());
        assertEquals("http://127.0.0.1/previous.mp4", ((EditText) activity.findViewById(R.id.main_url)).getText().toString());
        assertEquals(SAMPLES + "BigBuckBunny.mp4", player(activity).getVideoPath());
        // The shadow's START state shows that playback was started on the view.
        assertEquals(ShadowVideoView.START, player(activity).getCurrentVideoState());
    }

    @Test
    public void pickedChannelPlaysAndIsLogged() {
        PlayerVideoActivity activity = Robolectric.buildActivity(PlayerVideoActivity.class).setup().get();

        activity.findViewById(R.id.select_channel).performClick();
        // Index 2 must be the For Bigger Blazes entry, so the test depends on the order of the
        // list.
        pickChannel(2);

        assertEquals(SAMPLES + "ForBiggerBlazes.mp4", player(activity).getVideoPath());
        assertTrue(logs("FirebaseAnalytics").contains("logEvent channel_info event_detail=For Bigger Blazes event_type=online_video"));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent streaming_type content_type=online_video currency=USD "
                + "item_id=For Bigger Blazes item_name=For Bigger Blazes value=0.01"));
    }

    @Test
    public void connectPlaysTheAddressAndShowsTheControllerForThreeSeconds() throws Exception {
        // Clears the ad singleton so the ad controller is built afresh for this activity.
        AdController.sInstance = null;
        PlayerVideoActivity activity = Robolectric.buildActivity(PlayerVideoActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.main_url)).setText("http://127.0.0.1/typed.mp4");

        activity.onClickConnect(null);

        assertEquals(1, logs("InterstitialAd").size());
        assertEquals("http://127.0.0.1/typed.mp4", player(activity).getVideoPath());
        // The shadow never prepares media, so the prepared callback is invoked by hand to bring up
        // the controller.
        player(activity).getOnPreparedListener().onPrepared(null);
        MediaController controller = field(activity, "mMediaController");
        assertTrue(controller.isShowing());
        // Advancing the paused looper by 3100 ms passes the three-second timeout, after which the
        // controller must be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertFalse(controller.isShowing());
    }
}
