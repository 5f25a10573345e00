/* Stand-in for the Adjust SDK: nothing reaches a server; it reports with Log what it would send. */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_PRODUCTION = "production";
    public static final String AD_REVENUE_ADMOB = "admob_sdk";

    final String appToken;
    final String environment;
    boolean sendInBackground;
    OnAttributionChangedListener onAttributionChangedListener;

    /**
     * The context is dropped here, unlike the real config, which keeps it for the SDK.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    /** The secret signs what would be sent; nothing is sent here. */
    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
    }

    public void setSendInBackground(boolean sendInBackground) {
        this.sendInBackground = sendInBackground;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        onAttributionChangedListener = listener;
    }
}
