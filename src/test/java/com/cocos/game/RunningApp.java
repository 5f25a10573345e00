/*
 * Base class that boots AppActivity under Robolectric for each test and plays the script's side.
 * System.out is swapped for a buffer that collects what Java sends to the script, and send and
 * sent split that buffer into lines. After each test, the static singletons and PlaceholderAd
 * settings are cleared so the next test starts fresh.
 */
package com.cocos.game;

import static com.cocos.game.ScriptConsole.idle;

import com.cocos.game.admob.AdmobHelper;
import com.cocos.game.billing.BillingHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.google.android.gms.ads.PlaceholderAd;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app as the start command joins it, with the script's side: what Java sends it is read back. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {

    private final PrintStream stdout = System.out;
    protected final ByteArrayOutputStream script = new ByteArrayOutputStream();
    protected ActivityController<AppActivity> activity;

    @Before
    public void start() {
        // Autoflush puts each printed line into the buffer as soon as it is written.
        System.setOut(new PrintStream(script, true));
        activity = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
    }

    /** The singletons outlive a test; the next application starts with new ones. */
    @After
    public void stop() throws ReflectiveOperationException {
        System.setOut(stdout);
        for (Class<?> type : new Class<?>[] {AdmobHelper.class, BillingHelper.class, JsbBridgeWrapper.class}) {
            // JsbBridgeWrapper names its singleton field instance, while the two helpers use
            // INSTANCE.
            Field instance = type.getDeclaredField(type == JsbBridgeWrapper.class ? "instance" : "INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        PlaceholderAd.rewardAmount = 1;
        PlaceholderAd.valueMicros = 0;
        PlaceholderAd.loadError = null;
        PlaceholderAd.showError = null;
    }

    /** Hands a script event to Java, runs the main looper dry and returns the lines sent back. */
    protected List<String> send(String event, String arg) {
        // Cleared first so that only the lines caused by this event are returned.
        script.reset();
        JsbBridgeWrapper.getInstance().dispatchEventToNative(event, arg);
        idle();
        return sent();
    }

    protected List<String> sent() {
        String text = script.toString().trim();
        // Trimming drops the final newline, so there is no empty last line, and no output gives an
        // empty list.
        return text.isEmpty() ? List.of() : Arrays.asList(text.split("\n"));
    }
}
