/*
 * Launcher activity: on each onCreate it stores itself in the static field, then starts the ad
 * helper and then the billing helper.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

import com.cocos.game.admob.AdmobHelper;
import com.cocos.game.billing.BillingHelper;

/**
 * The launcher activity. The helpers use {@link #activity} wherever they need an Activity, so it
 * is set before they start.
 */
public class AppActivity extends Activity {

    public static AppActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        AdmobHelper.getInstance().onCreate();
        BillingHelper.getInstance().create();
    }
}
