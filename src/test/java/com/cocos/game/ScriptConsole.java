/*
 * Command-line entry point that runs its own single test through JUnit, so Robolectric's runner
 * sets up the Android environment. It then feeds events from standard input to the bridge.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.JsbBridgeWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: the app under Robolectric, its Android host. It starts AppActivity,
 * then plays the script from standard input, one "<event> <argument>" a line, running the main
 * looper after each until nothing is due. At the end of input the activity is paused and destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptConsole {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(ScriptConsole.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Failures are printed as stack traces and give exit code 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        BufferedReader script = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = script.readLine()) != null; ) {
            // Splits at the first space only, so an argument may hold spaces; a line with no space
            // sends an empty argument.
            String[] event = line.split(" ", 2);
            JsbBridgeWrapper.getInstance().dispatchEventToNative(event[0], event.length > 1 ? event[1] : "");
            idle();
        }
        // Ends the activity's lifecycle, then runs the looper once more so tasks posted during
        // pause and destroy still run.
        app.pause().stop().destroy();
        idle();
    }

    /** Runs the main looper until nothing is due, delayed tasks included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }
}
