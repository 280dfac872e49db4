package com.bratador.streamingplayer.widget;

import static com.bratador.streamingplayer.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    @Test
    public void interstitialRequestOutcomeReachesTheListener() {
        AdController.sInstance = null;
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            AdController.getInstance(RuntimeEnvironment.getApplication()).showAd();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(console);
        }

        assertEquals(1, logs("InterstitialAd").size());
        assertEquals("setAdListener err:3", out.toString().trim());
    }
}
