/*
 * Robolectric tests that drive PlayerWebCamActivity as a user would: typing an address and
 * credentials and calling its connect handler, picking a channel, pausing and resuming. They check
 * toasts, the channel view's text and the lines logged by FirebaseAnalytics, InterstitialAd and
 * MjpegSurfaceView. A local MjpegServer thread streams JPEG frames only to the credentials
 * user:secret and records each request's Authorization value and each broken connection, so a test
 * can wait for frames, a disconnect or a reconnect.
 */
package com.bratador.streamingplayer.view;

import static com.bratador.streamingplayer.TestSupport.closedPort;
import static com.bratador.streamingplayer.TestSupport.logs;
import static com.bratador.streamingplayer.TestSupport.pickChannel;
import static com.bratador.streamingplayer.TestSupport.setStatic;
import static com.bratador.streamingplayer.TestSupport.settle;
import static com.bratador.streamingplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.bratador.streamingplayer.R;
import com.bratador.streamingplayer.widget.AdController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PlayerWebCamActivityTest {

    /**
     * Channel text the activity is expected to show after it falls back to its default webcam,
     * both at start-up with no address and after a failed address.
     */
    private static final String DEFAULT_CAMERA = "Taiwan, Province Of Taipei";

    /**
     * The typed address, user and password stay in static fields that a later activity shows, as
     * the last test checks, so they are cleared before each test together with
     * AdController.sInstance.
     */
    @Before
    public void forgetTypedValues() throws Exception {
        for (String name : new String[]{"sUrl", "sUser", "sPassword"}) {
            setStatic(PlayerWebCamActivity.class, name, null);
        }
        AdController.sInstance = null;
    }

    private static String text(PlayerWebCamActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void connect(PlayerWebCamActivity activity, String url, String user, String password) {
        ((EditText) activity.findViewById(R.id.main_url)).setText(url);
        ((EditText) activity.findViewById(R.id.ip_username)).setText(user);
        ((EditText) activity.findViewById(R.id.ip_password)).setText(password);
        activity.onClickConnect(null);
    }

    /**
     * MjpegSurfaceView logs a frames-shown line only after its playback thread has decoded frames
     * for at least one second, so this turns true only once the stream was opened, accepted and
     * read.
     */
    private static boolean framesShown() {
        return logs("MjpegSurfaceView").stream().anyMatch(line -> line.contains("frames shown"));
    }

    @Test
    public void openWithoutAddressOpensTheDefaultWebcam() {
        PlayerWebCamActivity activity = Robolectric.buildActivity(PlayerWebCamActivity.class).setup().get();

        assertEquals("Switch to default webcam.", ShadowToast.getTextOfLatestToast());
        assertEquals(DEFAULT_CAMERA, text(activity, R.id.select_channel));
        assertTrue(logs("FirebaseAnalytics").contains("setCurrentScreen Webcam Player Webcam Player"));
    }

    @Test
    public void connectShowsTheFramesOfTheStreamWithTheCredentials() throws Exception {
        try (MjpegServer server = new MjpegServer()) {
            PlayerWebCamActivity activity = Robolectric.buildActivity(PlayerWebCamActivity.class).setup().get();

            connect(activity, server.address(), "user", "secret");
            waitFor(PlayerWebCamActivityTest::framesShown);

            // InterstitialAd logs one line per loadAd call, so a connect is expected to request
            // exactly one interstitial.
            assertEquals(1, logs("InterstitialAd").size());
            // Mjpeg.connect sends an Authorization header only for a non-empty user or password;
            // it must be Basic plus the Base64 of user:secret, the same value the server demands.
            assertTrue(server.authorizations.contains("Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes())));
        }
    }

    @Test
    public void pickedCameraOpensAndIsLogged() {
        PlayerWebCamActivity activity = Robolectric.buildActivity(PlayerWebCamActivity.class).setup().get();

        activity.findViewById(R.id.select_channel).performClick();
        pickChannel(3);

        assertEquals("United States,Providence", text(activity, R.id.select_channel));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent channel_info event_detail=United States,Providence event_type=webcam"));
        // FirebaseAnalytics.logEvent prints the Bundle's keys sorted through a TreeSet, which is
        // why the expected line lists content_type, currency, item_id, item_name and value in that
        // order.
        assertTrue(logs("FirebaseAnalytics").contains("logEvent streaming_type content_type=webcam currency=USD "
                + "item_id=United States,Providence item_name=United States,Providence value=0.01"));
    }

    @Test
    public void failingAddressFallsBackToTheDefaultWhichDoesNotLoop() throws Exception {
        PlayerWebCamActivity activity = Robolectric.buildActivity(PlayerWebCamActivity.class).setup().get();

        connect(activity, "http://127.0.0.1:" + closedPort() + "/video.mjpg", "", "");
        // After the second toast, settle waits longer so that a failing default which retried
        // would show a third; exactly two means the fallback does not loop.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        settle(500);

        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(DEFAULT_CAMERA, text(activity, R.id.select_channel));
    }

    @Test
    public void pauseStopsAndResumeReopensTheLastAddress() throws Exception {
        try (MjpegServer server = new MjpegServer()) {
            ActivityController<PlayerWebCamActivity> screen = Robolectric.buildActivity(PlayerWebCamActivity.class).setup();
            connect(screen.get(), server.address(), "user", "secret");
            waitFor(PlayerWebCamActivityTest::framesShown);

            // Pausing is expected to close the stream; the server's next frame write then fails
            // and its catch raises ended to 1.
            screen.pause();
            waitFor(() -> server.ended.get() == 1);
            screen.resume();
            waitFor(() -> server.authorizations.size() == 2);

            // A new activity reads the static fields the first one filled, so its inputs show the
            // last address and credentials.
            PlayerWebCamActivity next = Robolectric.buildActivity(PlayerWebCamActivity.class).setup().get();
            assertEquals(server.address(), text(next, R.id.main_url));
            assertEquals("user", text(next, R.id.ip_username));
            assertEquals("secret", text(next, R.id.ip_password));
        }
    }

    /**
     * A local MJPEG server that sends small JPEG frames to a client with the right credentials.
     */
    private static final class MjpegServer extends Thread implements AutoCloseable {

        /**
         * One entry per request, empty when it had no Authorization header; copy-on-write because
         * the server thread adds while the test thread reads.
         */
        final List<String> authorizations = new CopyOnWriteArrayList<>();
        /**
         * Counts connections that ended in an exception, such as a write after the client closed;
         * a 401 or a stream that sent all its frames does not count, but closing the server makes
         * accept throw and counts once more.
         */
        final AtomicInteger ended = new AtomicInteger();
        private final ServerSocket mSocket = new ServerSocket(0);
        private final byte[] mFrame;
        private volatile Socket mClient;

        /**
         * Encodes a black 16 by 8 JPEG that run sends as every frame; start() comes last so run
         * never sees mFrame unset.
         */
        MjpegServer() throws Exception {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            mFrame = jpeg.toByteArray();
            start();
        }

        String address() {
            return "http://127.0.0.1:" + mSocket.getLocalPort() + "/mjpg/video.mjpg";
        }

        @Override
        public void run() {
            while (!mSocket.isClosed()) {
                try (Socket client = mSocket.accept(); OutputStream out = client.getOutputStream()) {
                    mClient = client;
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                    String authorization = "";
                    for (String line; !(line = request.readLine()).isEmpty(); ) {
                        if (line.startsWith("Authorization: ")) {
                            // 15 is the length of "Authorization: " with its space, so only the
                            // credential value is kept.
                            authorization = line.substring(15);
                        }
                    }
                    authorizations.add(authorization);
                    // Wrong or missing credentials get a bare 401; continue still leaves the try,
                    // so the socket closes and no frame is sent.
                    if (!authorization.equals("Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes()))) {
                        out.write("HTTP/1.0 401 Unauthorized\r\n\r\n".getBytes());
                        continue;
                    }
                    // Each part below opens with --frame to match this boundary and states its
                    // Content-Length, so MjpegInputStream.readFrame reads exactly the JPEG's
                    // bytes.
                    out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n".getBytes());
                    // 200 frames 50 ms apart make about 20 frames a second for about 10 s, long
                    // enough for the tests' waits before the stream ends on its own.
                    for (int i = 0; i < 200; i++) {
                        out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + mFrame.length + "\r\n\r\n").getBytes());
                        out.write(mFrame);
                        out.write("\r\n".getBytes());
                        out.flush();
                        Thread.sleep(50);
                    }
                } catch (Exception e) {
                    ended.incrementAndGet();
                }
            }
        }

        @Override
        public void close() throws Exception {
            // Closing the server socket first ends the accept loop after the current client; join
            // then waits up to 5 s for the thread.
            mSocket.close();
            if (mClient != null) {
                // ends the stream, so that no frame of this test reaches the next one
                mClient.close();
            }
            join(5_000);
        }
    }
}
