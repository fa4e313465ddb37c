// Stand-in for Google Mobile Ads' InterstitialAd (not served here). The ad service is not rebuilt:
// every load hands back an ad at once, and showing one counts as shown and dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(Activity activity) {
        if (fullScreenContentCallback != null) {
            // Only dismissal is reported; the SDK first reports onAdShowedFullScreenContent.
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }
}
