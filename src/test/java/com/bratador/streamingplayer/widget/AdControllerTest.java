/*
 * Tests the AdController singleton: that the failure of its interstitial request reaches the ad
 * listener, which prints it to System.out, and that the controller keeps the application rather
 * than a destroyed activity as its context. Each test nulls sInstance first so that no controller
 * from an earlier test is used.
 */
package com.bratador.streamingplayer.widget;

import static com.bratador.streamingplayer.TestSupport.field;
import static com.bratador.streamingplayer.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    @Test
    public void interstitialRequestOutcomeReachesTheListener() {
        AdController.sInstance = null;
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is captured to read what the listener prints, and restored in finally even if
        // showAd throws.
        System.setOut(new PrintStream(out, true));
        try {
            AdController.getInstance(RuntimeEnvironment.getApplication()).showAd();
            // Runs the failure that InterstitialAd posted on the main looper; err:3 is
            // ERROR_CODE_NO_FILL.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(console);
        }

        assertEquals(1, logs("InterstitialAd").size());
        assertEquals("setAdListener err:3", out.toString().trim());
    }

    @Test
    public void aFinishedScreenIsNotKeptForLaterAds() throws Exception {
        AdController.sInstance = null;
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        AdController.getInstance(screen.get()).showAd();
        screen.pause().stop().destroy();

        // mContext is read by reflection: after destroy it must be the application object, not the
        // activity.
        assertSame(RuntimeEnvironment.getApplication(), field(AdController.sInstance, "mContext"));
    }
}
