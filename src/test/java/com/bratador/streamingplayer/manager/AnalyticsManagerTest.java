/*
 * Checks that every AnalyticsManager call reaches the analytics library with the expected event
 * names and parameters. The calls are read back from the log under the FirebaseAnalytics tag. The
 * test also checks that the shared instance holds the application context.
 */
package com.bratador.streamingplayer.manager;

import static com.bratador.streamingplayer.TestSupport.field;
import static com.bratador.streamingplayer.TestSupport.logs;
import static com.bratador.streamingplayer.TestSupport.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    @Test
    public void everyCallReachesAnalyticsWithItsValues() throws Exception {
        // Clears the singleton so that getInstance builds a fresh one for this test's activity
        // instead of reusing one from an earlier test.
        setStatic(AnalyticsManager.class, "sInstance", null);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AnalyticsManager analytics = AnalyticsManager.getInstance(activity);

        analytics.setUserId("user-1");
        analytics.sendUserProperty(AnalyticsManager.PropertyType.FAVORITE_CHANNEL, "CBS");
        analytics.setUserScreen(activity, "Home");
        analytics.sendChannelLog("CBS", AnalyticsManager.StreamType.RTMP);
        analytics.sendTextLog("share", "KTV-HD", AnalyticsManager.StreamType.WEBCAM);
        analytics.sendDetailTextLog("channel_info", "CBS", AnalyticsManager.StreamType.ONLINEVIDEO);

        // The expected lines follow call order, and within each event the parameters appear
        // ordered by key, so any change of event name, key, value or order breaks the comparison.
        assertEquals(List.of(
                "setUserId user-1",
                "setUserProperty favorite_channel=CBS",
                "setCurrentScreen Home Home",
                "logEvent streaming_type content_type=rtmp currency=USD item_id=CBS item_name=CBS value=0.01",
                "logEvent share content_type=webcam currency=USD item_id=KTV-HD item_name=KTV-HD value=0.01",
                "logEvent channel_info event_detail=CBS event_type=online_video"), logs("FirebaseAnalytics"));
        // the shared instance keeps the application, not the activity that asked first
        assertSame(activity.getApplication(), field(analytics, "mContext"));
    }
}
