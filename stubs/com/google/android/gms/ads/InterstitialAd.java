/*
 * Stand-in for the ads SDK's interstitial: no ad network is reached, so every load fails with
 * ERROR_CODE_NO_FILL, posted on the main thread, and no ad is ever loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private AdListener mListener;
    private boolean mLoading;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored in this stub; the SDK's loadAd throws IllegalStateException when no ad unit ID was
     * set, a check skipped here.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void loadAd(AdRequest request) {
        Log.i("InterstitialAd", "loadAd: no fill");
        mLoading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            mLoading = false;
            if (mListener != null) {
                mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void show() {
    }
}
