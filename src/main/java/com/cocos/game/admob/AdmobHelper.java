/*
 * Bridges game script ad requests to Google Mobile Ads rewarded and rewarded-interstitial formats
 * and reports the outcomes back through BaseApplication's script bridge. onCreate initialises the
 * SDK and registers three script events, and each of their handlers posts the work to the main
 * thread. "showAd" preloads a rewarded ad, "showAd0" shows one (loading first if none is cached),
 * and "showAd1" loads and shows a rewarded interstitial. At most one ad of each format is cached
 * in a field, cleared on dismissal, on failure, or after a rewarded ad's reward. Results go to
 * script as "showAd" with a status code or no argument, "showAdReward" with the amount or "false",
 * and "showAdPaid" with revenue. BaseApplication.app and AppActivity.activity must be set before
 * use.
 */
package com.cocos.game.admob;

import android.util.Log;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.cocos.game.AppActivity;
import com.cocos.game.BaseApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

public class AdmobHelper {

    /**
     * Created on the first getInstance call.
     */
    private static volatile AdmobHelper INSTANCE;
    private final String TAG = "AdmobHelper";
    /**
     * Used as the script event that requests a preload and as the event that reports load, show
     * and dismissal status back to script.
     */
    private final String AdEventName = "showAd";
    private final String AdPaidEventName = "showAdPaid";
    private final String AdRewardEventName = "showAdReward";

    /**
     * Cached rewarded ad; null means none is ready, and showRewardAd then loads one before
     * showing.
     */
    private RewardedAd mRewardedAd;
    /**
     * Cached rewarded interstitial; loadInterstitialAd shows it directly instead of loading again
     * while it is set.
     */
    private RewardedInterstitialAd rewardedInterstitialAd;

    /**
     * Runs the load on the main thread with isShow false, so the ad is only cached.
     */
    private void postLoadRewardAd(String adUnitId) {
        BaseApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                Log.d("showAd0", adUnitId);
                loadRewardAdRequest(adUnitId, false);
            }
        });
    }

    /**
     * Posts the show to the main thread; showRewardAd loads first when nothing is cached.
     */
    private void postShowRewardAd(String adUnitId) {
        BaseApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                Log.d("showAd0", adUnitId);
                showRewardAd(adUnitId);
            }
        });
    }

    private void postLoadInterstitialAd(String adUnitId) {
        BaseApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                Log.d("showAd1", adUnitId);
                loadInterstitialAd(adUnitId);
            }
        });
    }

    /**
     * Lazily creates the single instance on first use.
     */
    public static AdmobHelper getInstance(){
        if (INSTANCE==null){
            INSTANCE = new AdmobHelper();
        }
        return INSTANCE;
    }

    /**
     * A null or empty unit id is dropped without any event to script. A cached interstitial is
     * shown at once; otherwise one is loaded and shown as soon as it arrives, and a load failure
     * sends "showAd" with no argument.
     */
    private void loadInterstitialAd(final String adUnitId) {
        if (adUnitId == null || "".equals(adUnitId)) {
            return;
        }
        if (rewardedInterstitialAd != null) {
            showInterstitialAd(adUnitId);
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(AppActivity.activity, adUnitId, adRequest, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                Log.d(TAG, "Ad was loaded.");
                rewardedInterstitialAd = ad;
                showInterstitialAd(adUnitId);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(TAG, loadAdError.toString());
                rewardedInterstitialAd = null;
                BaseApplication.app.jbw.dispatchEventToScript(AdEventName);
            }

        });
    }

    /**
     * isShow decides whether a newly loaded ad is shown right away. With isShow false a new load
     * is issued even if an ad is cached, and success replaces the cache. Script receives "7" when
     * the callback delivers a null ad and "8" when loading fails.
     */
    private void loadRewardAdRequest(String adUnitId, boolean isShow) {
        if (adUnitId == null || "".equals(adUnitId)) {
            return;
        }
        if (mRewardedAd != null && isShow) {
            showRewardAd(adUnitId);
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(AppActivity.activity, adUnitId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        if (ad == null) {
                            BaseApplication.app.jbw.dispatchEventToScript(AdEventName, "7");
                            return;
                        }
                        mRewardedAd = ad;
                        Log.d(TAG, "Ad was loaded.");
                        if (isShow) {
                            showRewardAd(adUnitId);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.toString());
                        mRewardedAd = null;
                        BaseApplication.app.jbw.dispatchEventToScript(AdEventName, "8");
                    }
                });
    }

    /**
     * Does nothing if no interstitial is cached. Earning the reward leaves the cache in place;
     * only dismissal or a failure to show clears it.
     */
    private void showInterstitialAd(final String adUnitId) {
        if (rewardedInterstitialAd == null) {
            return;
        }

        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                rewardedInterstitialAd = null;
                Log.d(TAG, "onAdDismissedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d(TAG, "onAdFailedToShowFullScreenContent: "+adError.getMessage());
                rewardedInterstitialAd = null;
                // As when loading fails, the showAd event is sent to script with no argument.
                BaseApplication.app.jbw.dispatchEventToScript(AdEventName);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "onAdShowedFullScreenContent");
            }
        });
        rewardedInterstitialAd.show(AppActivity.activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // Handle the reward.
                if (rewardItem == null) {
                    Log.d(TAG, "The user earned the reward. null");
                    BaseApplication.app.jbw.dispatchEventToScript(AdRewardEventName, "false");
                    return;
                }
                Log.d(TAG, "The user earned the reward. " + rewardItem.getAmount());
                BaseApplication.app.jbw.dispatchEventToScript(AdRewardEventName, rewardItem.getAmount()  + "");
            }
        });
    }

    /**
     * With nothing cached this calls loadRewardAdRequest with isShow true, which comes back here
     * once the ad loads. shownAd records which ad this call displays, for the dismissal check
     * below.
     */
    private void showRewardAd(final String adUnitId) {
        if (mRewardedAd == null) {
            loadRewardAdRequest(adUnitId, true);
            return;
        }
        final RewardedAd shownAd = mRewardedAd;
        mRewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                AdjustAdRevenue adRevenue =
                        new AdjustAdRevenue(AdjustConfig.AD_REVENUE_ADMOB);
                // Integer division runs before the cast, so 1_500_000 micros becomes 150.0 and
                // 9_999 micros becomes 0.0; the same truncated number goes to script as a string.
                adRevenue.setRevenue((double) (adValue.getValueMicros() / 10_000L), adValue.getCurrencyCode());
                Adjust.trackAdRevenue(adRevenue);
                String revenue = (adValue.getValueMicros() / 10_000L) + "";
                // The script dispatch is posted to the main thread, whatever thread the paid
                // callback runs on.
                BaseApplication.getApplication().post(new Runnable() {
                    @Override
                    public void run() {
                        BaseApplication.app.jbw.dispatchEventToScript(AdPaidEventName, revenue);
                    }
                });
            }
        });
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed. An ad preloaded after the reward is kept.
                if (mRewardedAd == shownAd) {
                    mRewardedAd = null;
                }
                Log.d(TAG, "onAdDismissedFullScreenContent");
                // Script sees "3" at impression and "4" at dismissal, so "4" follows "3" for an ad
                // that was displayed.
                BaseApplication.app.jbw.dispatchEventToScript(AdEventName, "4");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d(TAG, "onAdFailedToShowFullScreenContent");
                mRewardedAd = null;
                // As when loading fails, the showAd event carries "8".
                BaseApplication.app.jbw.dispatchEventToScript(AdEventName, "8");
            }

            @Override
            public void onAdImpression() {
                BaseApplication.app.jbw.dispatchEventToScript(AdEventName, "3");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "onAdShowedFullScreenContent");
            }
        });
        mRewardedAd.show(AppActivity.activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // Handle the reward.
                if (rewardItem == null) {
                    Log.d(TAG, "The user earned the reward. null");
                    BaseApplication.app.jbw.dispatchEventToScript(AdRewardEventName, "false");
                    return;
                }
                Log.d(TAG, adUnitId + "The user earned the reward. " + rewardItem.getAmount());
                BaseApplication.app.jbw.dispatchEventToScript(AdRewardEventName, rewardItem.getAmount()  + "");
                // Clears the shown ad and preloads the next one for the same unit without showing
                // it, so a later "showAd0" can show immediately.
                mRewardedAd = null;
                loadRewardAdRequest(adUnitId, false);
            }
        });
    }

    /**
     * Needs AppActivity.activity set, because both initialisation and each later load and show use
     * it.
     */
    public void onCreate(){
        MobileAds.initialize(AppActivity.activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The argument of each of these three events is the ad unit id passed on to the load or
        // show.
        BaseApplication.app.jbw.addScriptEventListener(AdEventName, (arg) -> {
            postLoadRewardAd(arg);
        });
        BaseApplication.app.jbw.addScriptEventListener("showAd0", (arg) -> {
            postShowRewardAd(arg);
        });
        BaseApplication.app.jbw.addScriptEventListener("showAd1", (arg) -> {
            postLoadInterstitialAd(arg);
        });
    }
}
