/*
 * Stand-in for the Google Mobile Ads SDK's interstitial ad. No ad service is reached: every load
 * succeeds, and show reports the ad shown and then closed, as if the user closed it at once. Each
 * is reported on the main looper, as the real one reports later.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Concrete with a public constructor here; the SDK's InterstitialAd is abstract and comes only
 * from load.
 */
public class InterstitialAd {

    private FullScreenContentCallback fullScreenContentCallback;

    /**
     * The context, ad unit id and request are all ignored.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
