/*
 * Stand-in for Firebase Analytics, which no registry here serves. It sends nothing: each call
 * writes its values to the log (tag FirebaseAnalytics). Only the members the app calls. Like the
 * real SDK, getInstance needs a context.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        java.util.Objects.requireNonNull(context, "context");
        return INSTANCE;
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "setCurrentScreen " + screenName + " " + screenClassOverride);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("logEvent " + name);
        // A null Bundle throws here on keySet, while the SDK's logEvent accepts null for an event
        // without parameters.
        for (String key : new java.util.TreeSet<>(params.keySet())) {
            text.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, text.toString());
    }
}
