/*
 * Drives the ad bridge through RunningApp. Each test sends a showAd, showAd0 or showAd1 event with
 * a unit id and compares the lines sent back. PlaceholderAd's static settings inject fill,
 * revenue, reward and errors. Revenue also appears as Adjust log lines, which are checked through
 * ShadowLog.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.PlaceholderAd;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdmobHelperTest extends RunningApp {

    /**
     * These are the lines a successful showAd0 sends back, in order, with the defaults RunningApp
     * restores: zero revenue and reward amount 1.
     */
    private static final List<String> REWARDED_RUN = List.of("showAd 3", "showAdPaid 0", "showAdReward 1", "showAd 4");

    private static boolean adjustReported(String report) {
        return ShadowLog.getLogsForTag("Adjust").stream().anyMatch(log -> log.msg.equals(report));
    }

    @Test
    public void rewardedAdShowsAndReportsRevenue() {
        assertEquals(REWARDED_RUN, send("showAd0", "unit-a"));
        assertTrue(adjustReported("ad revenue admob_sdk 0.0 USD"));
    }

    @Test
    public void preloadedAdIsShownWithoutANewLoad() {
        // A plain showAd only loads and answers nothing on success, so the load error set next
        // cannot stop the showAd0 that follows.
        assertEquals(List.of(), send("showAd", "unit-a"));
        PlaceholderAd.loadError = new LoadAdError("No fill");
        // Only the preload after the reward fails to load.
        assertEquals(List.of("showAd 3", "showAdPaid 0", "showAdReward 1", "showAd 8", "showAd 4"),
                send("showAd0", "unit-a"));
    }

    @Test
    public void revenueIsTruncatedToHundredths() {
        // 1,259,999 micros is 1.259999 units, or 125.9999 hundredths, which the paid line cuts to
        // 125 rather than rounding up to 126.
        PlaceholderAd.valueMicros = 1_259_999;
        assertEquals("showAdPaid 125", send("showAd0", "unit-a").get(1));
        assertTrue(adjustReported("ad revenue admob_sdk 125.0 USD"));
    }

    @Test
    public void rewardedInterstitialGivesItsReward() {
        PlaceholderAd.rewardAmount = 5;
        assertEquals(List.of("showAdReward 5"), send("showAd1", "unit-b"));
    }

    @Test
    public void failedLoadsAreReported() {
        PlaceholderAd.loadError = new LoadAdError("No fill");
        assertEquals(List.of("showAd 8"), send("showAd", "unit-a"));
        assertEquals(List.of("showAd"), send("showAd1", "unit-b"));
    }

    @Test
    public void failedShowsAreReported() {
        PlaceholderAd.showError = new AdError("Ad not ready");
        assertEquals(List.of("showAd 8"), send("showAd0", "unit-a"));
        assertEquals(List.of("showAd"), send("showAd1", "unit-b"));
    }

    @Test
    public void emptyUnitIdDoesNothing() {
        assertEquals(List.of(), send("showAd0", ""));
        assertEquals(List.of(), send("showAd1", ""));
    }
}
