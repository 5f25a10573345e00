package com.cocos.game;

import static com.cocos.game.ScriptConsole.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.cocos.lib.JsbBridgeWrapper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class BaseApplicationTest extends RunningApp {

    /**
     * Expects exactly one line, deviceInfo followed by a JSON object, and parses the part after
     * the prefix.
     */
    private static JSONObject deviceInfo(List<String> lines) throws Exception {
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("deviceInfo {"));
        return new JSONObject(lines.get(0).substring("deviceInfo ".length()));
    }

    private static List<String> adjustReports() {
        return ShadowLog.getLogsForTag("Adjust").stream().map(log -> log.msg).toList();
    }

    private static AdjustAttribution attribution(String adid) {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.adid = adid;
        return attribution;
    }

    @Test
    public void startReadsTheManifestAndStartsAdjust() {
        assertEquals("2", BaseApplication.channelid);
        assertEquals("1.0.0", BaseApplication.version);
        assertEquals("game://open", BaseApplication.getApplication().adjustDeepLink);
        assertTrue(adjustReports().get(0).startsWith("start: app token YOUR_ADJUST_APP_TOKEN, environment production"));
    }

    @Test
    public void deviceInfoCarriesVersionAndAdId() throws Exception {
        JSONObject info = deviceInfo(send("deviceInfo", ""));
        // The advertising id may not be filled on the first reply, so this asks again up to 100
        // times, 10 ms apart, until gpsadid is non-empty.
        for (int wait = 0; info.getString("gpsadid").isEmpty() && wait < 100; wait++) {
            Thread.sleep(10);
            info = deviceInfo(send("deviceInfo", ""));
        }
        assertEquals("1.0.0", info.getString("version"));
        assertEquals("robolectric robolectric", info.getString("model"));
        assertEquals(36, info.getString("gpsadid").length());
        assertFalse(info.has("adjustId"));
    }

    @Test
    public void deviceInfoWaitsTwoMillisecondsUntilAnAdidIsKnown() {
        JsbBridgeWrapper.getInstance().dispatchEventToNative("deviceInfo", "");
        // Without a known adid, the reply is not sent at once but posted to the main looper, so it
        // appears only after idle.
        assertEquals(List.of(), sent());
        idle();
        assertEquals(1, sent().size());

        Adjust.changeAttribution(attribution("adid-1"));
        script.reset();
        JsbBridgeWrapper.getInstance().dispatchEventToNative("deviceInfo", "");
        // Once an attribution has supplied an adid, the reply comes straight away, with no looper
        // run.
        assertEquals(1, sent().size());
    }

    @Test
    public void attributionGivesAdjustIdAndAnEmptyAdidKeepsIt() throws Exception {
        Adjust.changeAttribution(attribution("adid-1"));
        // An attribution change pushes a deviceInfo line unasked, so sent() reads it without any
        // send.
        assertEquals("adid-1", deviceInfo(sent()).getString("adjustId"));
        script.reset();
        Adjust.changeAttribution(attribution(""));
        assertEquals("adid-1", deviceInfo(sent()).getString("adjustId"));
    }

    @Test
    public void adjustReportTracksTheEventWithUid() {
        send("adjustReport", "{\"token\":\"477nwt\",\"uid\":\"42\"}");
        send("adjustReport", "{}");
        assertTrue(adjustReports().contains("event 477nwt callback parameters {uid=42}"));
        assertTrue(adjustReports().contains("event  callback parameters {uid=0}"));
    }

    @Test
    public void sessionFollowsTheActivity() {
        assertTrue(adjustReports().contains("session resume"));
        activity.pause();
        assertEquals("session pause", adjustReports().get(adjustReports().size() - 1));
    }
}
