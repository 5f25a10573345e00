/* Stand-in for the Adjust SDK: nothing reaches a server; it reports with Log what it would send. */
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class Adjust {

    private static final String TAG = "Adjust";
    private static final String googleAdId = UUID.randomUUID().toString();
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "start: app token " + adjustConfig.appToken + ", environment "
                + adjustConfig.environment + ", send in background " + adjustConfig.sendInBackground);
    }

    public static void onResume() {
        Log.i(TAG, "session resume");
    }

    public static void onPause() {
        Log.i(TAG, "session pause");
    }

    /** No server has assigned an adid. */
    public static String getAdid() {
        // Always null here, even after changeAttribution hands the listener an attribution with an
        // adid; the real SDK returns the adid once one is known.
        return null;
    }

    /** The device's advertising id: made once per process. */
    public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
        onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "event " + event.eventToken + " callback parameters " + event.callbackParameters);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i(TAG, "ad revenue " + adRevenue.source + " " + adRevenue.revenue + " " + adRevenue.currency);
    }

    /** There is no attribution server: only a test hands an attribution to the config's listener. */
    public static void changeAttribution(AdjustAttribution attribution) {
        config.onAttributionChangedListener.onAttributionChanged(attribution);
    }
}
