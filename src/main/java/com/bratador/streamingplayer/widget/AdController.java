package com.bratador.streamingplayer.widget;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdController {

    /**
     * One shared instance; every getInstance call points it at the caller's application context,
     * so no finished activity is kept.
     */
    public static AdController sInstance;
    private Context mContext;
    private InterstitialAd mInterstitialAd;

    public static AdController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdController();
        }
        // Replaced on every call by the caller's application context, which outlives any activity.
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public void showAd() {
        if (mInterstitialAd == null) {
            // Created only on the first showAd. Later calls reuse it with the context it was built
            // with.
            mInterstitialAd = new InterstitialAd(mContext);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }
        // A new ad is requested only when none is loading or loaded. The listener then shows it as
        // soon as loading finishes.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    System.out.println("setAdListener err:" + errorCode);
                }

                @Override
                public void onAdOpened() {
                    System.out.println("setAdListener onAdOpened");
                }

                @Override
                public void onAdLeftApplication() {
                    System.out.println("setAdListener onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    System.out.println("setAdListener onAdClosed");
                }
            });
        }
    }
}
