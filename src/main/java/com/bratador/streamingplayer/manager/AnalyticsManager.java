/*
 * Wraps Firebase Analytics behind one shared instance obtained through getInstance. Every
 * reporting method first re-runs init if the analytics handle is null, then forwards a user id,
 * current screen, user property or event. sendChannelLog funnels into sendTextLog under a fixed
 * event name, while sendDetailTextLog sends free-form detail and type fields.
 */
package com.bratador.streamingplayer.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsManager {

    /**
     * Values meant for the streamType argument of sendChannelLog, where they end up as the content
     * type parameter.
     */
    public static class StreamType {
        public static final String RTMP = "rtmp";
        public static final String ONLINEVIDEO = "online_video";
        public static final String WEBCAM = "webcam";
    }

    /**
     * Keys meant for sendUserProperty.
     */
    public static class PropertyType {
        public static final String FAVORITE_CHANNEL = "favorite_channel";
        public static final String FAVORITE_STREAMING_TYPE = "favorite_streaming_type";
    }

    private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;

    private static AnalyticsManager sInstance;

    /**
     * One shared instance; each call stores its caller's application context over the previous
     * one, so no finished activity is kept.
     */
    public static AnalyticsManager getInstance(Context _context) {
        if (sInstance == null) {
            sInstance = new AnalyticsManager(_context);
        }
        sInstance.mContext = _context.getApplicationContext();
        return sInstance;
    }

    public AnalyticsManager(Context context) {
        mContext = context;
        init();
    }

    /**
     * Gets the Firebase handle from whatever context is stored when called; the constructor calls
     * it before getInstance replaces the stored context with the application context.
     */
    public void init() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    public void setUserId(String userId) {
        if (mFirebaseAnalytics == null) {
            init();
        }
        mFirebaseAnalytics.setUserId(userId);
    }

    public void setUserScreen(Activity activity, String screenName) {
        if (mFirebaseAnalytics == null) {
            init();
        }
        // The screen name is passed both as the screen name and as the screen class override.
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, screenName);
    }

    public void sendUserProperty(String key, String value) {
        if (mFirebaseAnalytics == null) {
            init();
        }
        mFirebaseAnalytics.setUserProperty(key, value);
    }

    public void sendChannelLog(String channelId, String streamType) {
        if (mFirebaseAnalytics == null) {
            init();
        }
        // Logs under the fixed event name streaming_type, so channelId becomes both item id and
        // item name of that event.
        sendTextLog("streaming_type", channelId, streamType);
    }

    public void sendTextLog(String eventName, String contentId, String contentType) {
        if (mFirebaseAnalytics == null) {
            init();
        }
        // Item id and item name both carry contentId, and every such event gets a value of 0.01
        // with currency USD.
        Bundle logBundle = new Bundle();
        logBundle.putString(FirebaseAnalytics.Param.ITEM_ID, contentId);
        logBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, contentId);
        logBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        logBundle.putDouble(FirebaseAnalytics.Param.VALUE, 0.01);
        logBundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        mFirebaseAnalytics.logEvent(eventName, logBundle);
    }

    public void sendDetailTextLog(String eventName, String eventDetail, String eventType) {
        if (mFirebaseAnalytics == null) {
            init();
        }
        // Uses the custom keys event_detail and event_type instead of Firebase's predefined
        // parameters.
        Bundle logBundle = new Bundle();
        logBundle.putString("event_detail", eventDetail);
        logBundle.putString("event_type", eventType);
        mFirebaseAnalytics.logEvent(eventName, logBundle);
    }

}
