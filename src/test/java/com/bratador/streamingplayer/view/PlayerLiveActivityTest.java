/*
 * Exercises the live player screen end to end under Robolectric, where the player and the ad views
 * log what they do. The tests read opens, options, speeds and stops under the PLVideoView tag, and
 * ad requests under the AdView and InterstitialAd tags. Before each test the remembered channel
 * and the ad singleton are cleared, so no start depends on an earlier test. Network cases use
 * loopback ports: either a closed port to force failures, or a local socket that feeds bytes. They
 * wait in real time for the player's background work.
 */
package com.bratador.streamingplayer.view;

import static com.bratador.streamingplayer.TestSupport.closedPort;
import static com.bratador.streamingplayer.TestSupport.field;
import static com.bratador.streamingplayer.TestSupport.logs;
import static com.bratador.streamingplayer.TestSupport.pickChannel;
import static com.bratador.streamingplayer.TestSupport.setStatic;
import static com.bratador.streamingplayer.TestSupport.settle;
import static com.bratador.streamingplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratador.streamingplayer.R;
import com.bratador.streamingplayer.widget.AdController;
import com.bratador.streamingplayer.utils.Config;
import com.bratador.streamingplayer.widget.MediaController;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.widget.PLVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PlayerLiveActivityTest {

    /**
     * Address of the default channel, the one opened at start and again after a failure.
     */
    private static final String CBS = "rtmp://cbs-live.gscdn.com/cbs-live/cbs-live.stream";

    @Before
    public void forgetLastChannel() throws Exception {
        // Static state outlives an activity, so resetting it gives every test the same starting
        // point.
        setStatic(PlayerLiveActivity.class, "sUrl", null);
        // Resetting the ad singleton makes the ad-request counts start from a new controller.
        AdController.sInstance = null;
    }

    private static String label(PlayerLiveActivity activity) {
        return ((TextView) activity.findViewById(R.id.select_channel)).getText().toString();
    }

    /**
     * Filters the player log by prefix and keeps the order, so tests can compare whole sequences
     * of opens or option dumps.
     */
    private static List<String> linesStarting(String prefix) {
        return logs("PLVideoView").stream().filter(line -> line.startsWith(prefix)).collect(Collectors.toList());
    }

    private static List<String> opened() {
        return linesStarting("open ");
    }

    private static void connect(PlayerLiveActivity activity, String url) {
        ((EditText) activity.findViewById(R.id.main_url)).setText(url);
        // The click handler is called directly with a null view, so it must not use its argument.
        activity.onClickConnect(null);
    }

    @Test
    public void openStartsTheDefaultChannel() {
        PlayerLiveActivity activity = Robolectric.buildActivity(PlayerLiveActivity.class).setup().get();

        assertEquals("CBS", label(activity));
        assertTrue(ShadowToast.showedToast("Switch to default channel."));
        // The default channel is opened at start without any user action.
        assertTrue(logs("PLVideoView").contains("open " + CBS));
        assertTrue(logs("PLVideoView").contains("aspect ratio 1"));
        assertTrue(((PLVideoView) activity.findViewById(R.id.main_streamimg_player)).isPlaying());
        assertEquals(1, logs("AdView").size());
        // The keep-screen-on flag must be set on the window while the player screen is up.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue(logs("FirebaseAnalytics").contains("setCurrentScreen Streaming Player Streaming Player"));
    }

    @Test
    public void pickedChannelPlaysWithTheSameOptions() {
        PlayerLiveActivity activity = Robolectric.buildActivity(PlayerLiveActivity.class).setup().get();

        activity.findViewById(R.id.select_channel).performClick();
        // Index 3 of the channel dialog must be the channel checked below; reordering the channel
        // list changes which item this picks.
        pickChannel(3);

        assertEquals("鳳凰中文", label(activity));
        assertTrue(logs("PLVideoView").contains("open rtmp://ivi.bupt.edu.cn:1935/livetv/fhzw"));
        List<String> options = linesStarting("options ");
        // Two option dumps, one per open, must be identical, so switching channels reuses the
        // options built at start.
        assertEquals(2, options.size());
        assertEquals(options.get(0), options.get(1));
        assertTrue(logs("FirebaseAnalytics").contains(
                "logEvent streaming_type content_type=rtmp currency=USD item_id=鳳凰中文 item_name=鳳凰中文 value=0.01"));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent channel_info event_detail=鳳凰中文 event_type=rtmp"));
    }

    @Test
    public void connectRequestsAnInterstitialAndPlaysTheAddress() {
        PlayerLiveActivity activity = Robolectric.buildActivity(PlayerLiveActivity.class).setup().get();

        connect(activity, "rtmp://127.0.0.1:1/live/typed");

        // Connecting requests exactly one interstitial ad and also plays the typed address.
        assertEquals(1, logs("InterstitialAd").size());
        assertTrue(logs("PLVideoView").contains("open rtmp://127.0.0.1:1/live/typed"));
    }

    @Test
    public void openFailureFallsBackToTheDefaultChannelOnce() throws Exception {
        PlayerLiveActivity activity = Robolectric.buildActivity(PlayerLiveActivity.class).setup().get();
        // the default channel fails too, and is not reopened
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("failed to open player !", ShadowToast.getTextOfLatestToast());

        // A port with nothing listening on it makes the open fail with a refused connection.
        int port = closedPort();
        connect(activity, "rtmp://127.0.0.1:" + port + "/live/closed");
        // Three more toasts follow the failed address, its fallback to the default channel and
        // that one failing again.
        waitFor(() -> ShadowToast.shownToastCount() == 5);
        // Waiting a further 300 ms checks that no sixth toast or extra open follows, so the
        // fallback happens only once.
        settle(300);

        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("CBS", label(activity));
        // Exactly three opens are expected: start, the typed address and one fallback; the second
        // failure of the default is not retried.
        assertEquals(List.of("open " + CBS, "open rtmp://127.0.0.1:" + port + "/live/closed", "open " + CBS), opened());
    }

    @Test
    public void ioAndSeekErrorsKeepTheStream() throws Exception {
        PlayerLiveActivity activity = Robolectric.buildActivity(PlayerLiveActivity.class).setup().get();
        // The listener is read from a private field so that error codes can be fed in without a
        // real failure.
        PLOnErrorListener listener = field(activity, "mOnErrorListener");
        connect(activity, "rtmp://127.0.0.1:1/live/kept");
        int toasts = ShadowToast.shownToastCount();

        // Code -3 returns false and shows nothing; -4 shows a seek toast and keeps the current
        // address; -5 switches to the default channel.
        assertFalse(listener.onError(-3));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(listener.onError(-4));
        assertEquals("failed to seek !", ShadowToast.getTextOfLatestToast());
        assertEquals("open rtmp://127.0.0.1:1/live/kept", opened().get(opened().size() - 1));
        assertTrue(listener.onError(-5));
        assertEquals("Switch to default channel.", ShadowToast.getTextOfLatestToast());
        assertEquals("open " + CBS, opened().get(opened().size() - 1));
    }

    @Test
    public void receivedBytesShowTheBitrate() throws Exception {
        // Port 0 gives a free port. The local server writes 60 zero-filled chunks of 16 KiB, 50 ms
        // apart, so traffic flows for about three seconds.
        try (ServerSocket server = new ServerSocket(0)) {
            Thread sender = new Thread(() -> {
                try (Socket client = server.accept(); OutputStream out = client.getOutputStream()) {
                    for (int i = 0; i < 60; i++) {
                        out.write(new byte[16 * 1024]);
                        Thread.sleep(50);
                    }
                } catch (Exception ignored) {
                    // the player hung up
                }
            });
            sender.start();
            PlayerLiveActivity activity = Robolectric.buildActivity(PlayerLiveActivity.class).setup().get();
            TextView stats = activity.findViewById(R.id.StatInfoTextView);

            connect(activity, "rtmp://127.0.0.1:" + server.getLocalPort() + "/live/stats");
            // Expects a non-zero kbps with 0 fps, since bytes arrive but no frames are shown.
            waitFor(() -> stats.getText().toString().matches("[1-9]\\d*kbps, 0fps"));
            assertEquals(View.GONE, activity.findViewById(R.id.LoadingView).getVisibility());
            activity.finish();
            // join waits for the sender, which stops after its 60 writes or once the player hangs
            // up.
            sender.join();
        }
    }

    @Test
    public void controllerPausesAndSetsTheSpeeds() throws Exception {
        PlayerLiveActivity activity = Robolectric.buildActivity(PlayerLiveActivity.class).setup().get();
        PLVideoView player = activity.findViewById(R.id.main_streamimg_player);
        long now = SystemClock.uptimeMillis();

        // A touch on the player shows the controller.
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));

        MediaController controller = field(activity, "mMediaController");
        PopupWindow window = controller.getWindow();
        assertTrue(window.isShowing());
        View root = window.getContentView();
        // The live screen builds its controller with the progress row hidden.
        assertEquals(View.GONE, root.findViewById(R.id.mediacontroller_progress_row).getVisibility());
        root.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertFalse(player.isPlaying());
        root.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertTrue(player.isPlaying());
        root.findViewById(R.id.mediacontroller_speed_faster).performClick();
        root.findViewById(R.id.mediacontroller_speed_slower).performClick();
        root.findViewById(R.id.mediacontroller_speed_normal).performClick();
        // containsAll ignores order, so this only checks that each of the three speeds was set at
        // some point.
        assertTrue(logs("PLVideoView").containsAll(List.of("play speed 20001", "play speed 10002", "play speed 10001")));
    }

    @Test
    public void pauseResumeAndDestroyDriveThePlayer() throws Exception {
        ActivityController<PlayerLiveActivity> screen = Robolectric.buildActivity(PlayerLiveActivity.class).setup();
        PLVideoView player = screen.get().findViewById(R.id.main_streamimg_player);
        MediaController controller = field(screen.get(), "mMediaController");
        controller.show();

        // Pausing the screen must hide the controller and pause the player; resuming must restart
        // playback.
        screen.pause();
        assertFalse(controller.isShowing());
        assertFalse(player.isPlaying());
        screen.resume();
        assertTrue(player.isPlaying());
        screen.pause().stop().destroy();
        // Destroying the screen is expected to stop the player.
        assertTrue(logs("PLVideoView").contains("stopped"));
    }

    @Test
    public void intentExtrasShapeTheOptions() {
        Intent intent = new Intent()
                .putExtra("liveStreaming", 0)
                .putExtra("cache", true)
                .putExtra("start-pos", 30)
                .putExtra("loop", true)
                .putExtra("disable-log", true)
                .putExtra("video-data-callback", true)
                .putExtra("audio-data-callback", true);
        // The extras change the options that are dumped at the first open.
        Robolectric.buildActivity(PlayerLiveActivity.class, intent).setup();

        // The whole first log line must match, so any added, dropped or renamed option fails the
        // test; start-pos 30 is expected as start-position 30000.
        assertEquals("options {audio-data-callback=1, cache-buffer-duration=100, cache-dir=" + Config.DEFAULT_CACHE_DIR
                        + ", live-streaming=1, log-level=5, mediacodec=2, start-position=30000, timeout=10000, "
                        + "video-data-callback=1}",
                logs("PLVideoView").get(0));
    }
}
