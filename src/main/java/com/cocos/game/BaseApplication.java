/*
 * Connects the game's script layer to the Adjust SDK and the device, and acts as the process-wide
 * hub that other classes reach through the static app field. onCreate reads the channel and
 * version from the package's manifest data, configures and starts Adjust, starts a background read
 * of the Google advertising id, and registers the "deviceInfo" and "adjustReport" script listeners
 * on the JsbBridgeWrapper. A deviceInfo request is answered with a JSON event built from the
 * locale, an Adjust id or fallback, the version, the model, the OS release and the advertising id.
 * Attribution changes update the cached adid and push a fresh deviceInfo event. The main-thread
 * handler, the bridge and app exist only after onCreate has run.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnDeviceIdsRead;
import com.cocos.lib.JsbBridgeWrapper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application {

    /**
     * Created in onCreate; post and postDelay dereference it, so calling them earlier throws
     * NullPointerException.
     */
    private Handler mainThreadHandler = null;

    private String adjustAppToken = "YOUR_ADJUST_APP_TOKEN";
    private long[][] adjustSecrets = {{0L, 0L, 0L, 0L, 0L}};
    public String[] adjustEvents = {"477nwt",
            "wtk55u",
            "dy5g2l",
            "5owia1",
            "c05hul",
            "524g9u",
            "4xku5o",
            "3n65s5",
            "ubwojs",
            "94zgyl"
            ,"zco9hx",
    };

    public String adjustDeepLink = "";
    public static final boolean isDebug = true;
    /**
     * Filled in onCreate from the CHANNELID manifest entry.
     */
    public static String channelid = "";
    /**
     * Filled in onCreate from versionName and sent to script as the "version" field of deviceInfo.
     */
    public static String version = "";

    public JsbBridgeWrapper jbw = null;

    /**
     * Forwards each activity's pause and resume to Adjust so its session tracking follows the
     * foreground. One instance registered in onCreate covers every activity; the other callbacks
     * do nothing.
     */
    private static final class ActivityLifecycleTracker
            implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
        }
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
        @Override
        public void onActivityStarted(Activity activity) {
        }
        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

    /**
     * Assigned in onCreate and null before then.
     */
    public static BaseApplication app;

    public static BaseApplication getApplication() {
        return app;
    }

    /**
     * Last non-empty adid from an attribution callback; while it is empty, onDeviceInfoEvent
     * delays its answer.
     */
    private String adjustId = "";
    /**
     * Written from the advertising-id callback off the main thread and empty until that read
     * completes.
     */
    private String gpsadid = "";

    /**
     * Builds the JSON and dispatches it to script as "deviceInfo". The id comes from
     * Adjust.getAdid() if non-empty, else the cached adjustId, else ANDROID_ID; for example,
     * getAdid() null with adjustId "" yields ANDROID_ID.
     */
    public void getDeviceInfo() {
        JSONObject inputInfo = new JSONObject();
        try {
            Configuration configuration = getResources().getConfiguration();
            Locale locale;
            // From API 24 the configuration holds a locale list, and index 0 is the primary
            // locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = configuration.getLocales().get(0);
                inputInfo.put("country", locale.getCountry());
            } else {
                locale = configuration.locale;
            }
            inputInfo.put("country", locale.getCountry());
            inputInfo.put("language", locale.getLanguage());

            String adjust_id = Adjust.getAdid();
            if (adjust_id == null || "".equals(adjust_id)) {
                if ("".equals(adjustId)) {
                    adjust_id = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    adjust_id = adjustId;
                }
            }

            inputInfo.put("adjustId", adjust_id);
            inputInfo.put("version", version);
            inputInfo.put("model", Build.MANUFACTURER + " " + Build.MODEL);
            inputInfo.put("osVer", Build.VERSION.RELEASE);
            inputInfo.put("gpsadid", gpsadid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached even after a JSONException, so script then gets only the fields put before the
        // failure.
        jbw.dispatchEventToScript("deviceInfo", inputInfo.toString());
    }

    private void retryDeviceInfo() {
        getDeviceInfo();
    }

    /**
     * Runs from the Adjust attribution listener set in onCreate.
     */
    private void onAttributionChanged(AdjustAttribution attribution) {
        Log.d("deviceInfo Changed", attribution.toString());
        // A null or empty adid never overwrites a known one.
        if (attribution.adid != null && !"".equals(attribution.adid)) {
            adjustId = attribution.adid;
        }
        getDeviceInfo();
    }

    /**
     * Answers at once when an adid is cached; otherwise it posts a single retry 2 milliseconds
     * later, which sends whatever getDeviceInfo's fallbacks yield without checking again.
     */
    private void onDeviceInfoEvent(String jsonArgs) {
        if(!"".equals(adjustId)) {
            getDeviceInfo();
        } else {
            postDelay(()->retryDeviceInfo(), 2);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first so that any later work in this method can post to the main thread.
        mainThreadHandler = new Handler(Looper.getMainLooper());
        // Set before the listeners below are registered, because their handlers and AdmobHelper
        // reach the bridge through it.
        app = this;
        jbw = JsbBridgeWrapper.getInstance();
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo pInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // The integer entry is turned into a string; if the key is absent, the default gives
            // "1".
            channelid = "" + appInfo.metaData.getInt("CHANNELID", 1);
            version = pInfo.versionName;
            adjustDeepLink = appInfo.metaData.getString("ADJUSTDEEPLINK", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AdjustConfig config = new AdjustConfig(this, adjustAppToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setAppSecret(adjustSecrets[0][0], adjustSecrets[0][1], adjustSecrets[0][2], adjustSecrets[0][3], adjustSecrets[0][4]);
        config.setSendInBackground(true);
        // Cleared before Adjust starts, so the cache holds only an adid reported by an attribution
        // callback.
        adjustId = "";
        config.setOnAttributionChangedListener((attribution)->{
            onAttributionChanged(attribution);
        });
        Adjust.onCreate(config);
        registerActivityLifecycleCallbacks(new BaseApplication.ActivityLifecycleTracker());
        // The advertising id is read on its own thread, and its result arrives asynchronously, so
        // a deviceInfo sent before then carries an empty gpsadid.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Adjust.getGoogleAdId(BaseApplication.getApplication(), new OnDeviceIdsRead() {
                    @Override
                    public void onGoogleAdIdRead(String googleAdId) {
                        gpsadid = googleAdId;
                    }
                });
            }
        }).start();
        jbw.addScriptEventListener("deviceInfo", (arg)->{
            onDeviceInfoEvent(arg);
        });
        // Expects JSON with "token" and an optional "uid" (default "0"), then tracks an Adjust
        // event with uid as a callback parameter; malformed JSON is rethrown as RuntimeException.
        jbw.addScriptEventListener("adjustReport", (arg)->{
            Log.d("app2", arg);
            try {
                JSONObject obj = new JSONObject(arg);
                String token = obj.optString("token", "");
                AdjustEvent event = new AdjustEvent(token);
                event.addCallbackParameter("uid", obj.optString("uid", "0"));
                Adjust.trackEvent(event);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Queues the task on the main looper; AdmobHelper routes its ad loads and script dispatches
     * through here.
     */
    public void post(Runnable task) {
        mainThreadHandler.post(task);
    }

    /**
     * The delay is in milliseconds.
     */
    public void postDelay(Runnable task, long delayMillis) {
        mainThreadHandler.postDelayed(task, delayMillis);
    }
}
