/* Stand-in for Google Mobile Ads: no ad is fetched; a placeholder ad fills each request and plays on the main looper. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/** What the rewarded and rewarded-interstitial placeholders share. */
public abstract class PlaceholderAd {

    /** What each placeholder carries; only a test's own call sets other values or makes loads or shows fail. */
    public static int rewardAmount = 1;
    public static long valueMicros = 0;
    public static LoadAdError loadError;
    public static AdError showError;

    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
    };
    private OnPaidEventListener onPaidEventListener = adValue -> {
    };

    /** The answer arrives after the request, on the main looper. */
    protected static <T> void fill(T ad, Consumer<T> onLoaded, Consumer<LoadAdError> onFailed) {
        // Read when load is called, so setting loadError afterwards does not change that request's
        // answer.
        LoadAdError error = loadError;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                onFailed.accept(error);
            } else {
                onLoaded.accept(ad);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /** Plays the full-screen run, each step a task of its own on the main looper. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        // The currency is always USD and the value is one static for every ad, where the SDK
        // reports what each shown ad earned.
        AdValue value = new AdValue(valueMicros, "USD");
        int amount = rewardAmount;
        AdError error = showError;
        if (error != null) {
            play(new Runnable[] {() -> callback.onAdFailedToShowFullScreenContent(error)}, 0);
            return;
        }
        play(new Runnable[] {callback::onAdShowedFullScreenContent, callback::onAdImpression,
                () -> onPaidEventListener.onPaidEvent(value),
                () -> listener.onUserEarnedReward(() -> amount),
                callback::onAdDismissedFullScreenContent}, 0);
    }

    private static void play(Runnable[] steps, int next) {
        if (next < steps.length) {
            new Handler(Looper.getMainLooper()).post(() -> {
                steps[next].run();
                play(steps, next + 1);
            });
        }
    }
}
