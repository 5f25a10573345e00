/* Stand-in for Google Mobile Ads: no ad is fetched; a placeholder ad fills each request and plays on the main looper. */
package com.google.android.gms.ads.rewardedinterstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.PlaceholderAd;

public class RewardedInterstitialAd extends PlaceholderAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedInterstitialAdLoadCallback callback) {
        // The context, ad unit id and request are ignored, and every call fills alike.
        fill(new RewardedInterstitialAd(), callback::onAdLoaded, callback::onAdFailedToLoad);
    }
}
