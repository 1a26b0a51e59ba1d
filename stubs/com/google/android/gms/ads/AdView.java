/*
 * Stand-in for the Google Mobile Ads SDK's banner: a plain grey bar that a layout can hold. No ad
 * service is reached; every load succeeds and is reported on the main looper, as the real one
 * reports later.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;
    private AdRequest adRequest;

    /**
     * The only constructor, so this view can only come from a layout; its ad size and ad unit
     * attributes go unused.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void loadAd(AdRequest request) {
        adRequest = request;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
}
