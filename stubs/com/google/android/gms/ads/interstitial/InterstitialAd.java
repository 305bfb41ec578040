/*
 * Stand-in for the ads SDK's interstitial (an ad service is not rebuilt here): no network. load
 * hands back a blank interstitial on the main thread; show() puts it up as a blank full-screen
 * dialog and tells its callback shown and impression, and dismissed when the dialog closes.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private FullScreenContentCallback mCallback = new FullScreenContentCallback();

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setOnDismissListener(d -> mCallback.onAdDismissedFullScreenContent());
        dialog.show();
        mCallback.onAdShowedFullScreenContent();
        mCallback.onAdImpression();
    }
}
