/*
 * Stand-in for the Cocos engine's JsbBridgeWrapper: the engine is not rebuilt here. The script
 * side is a person or a test: dispatchEventToNative hands a script event to the Java listeners,
 * and each event Java dispatches to the script is printed as one line, "<event> <argument>".
 */
package com.cocos.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsbBridgeWrapper {

    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static JsbBridgeWrapper instance;
    private final Map<String, List<OnScriptEventListener>> listeners = new HashMap<>();

    public static JsbBridgeWrapper getInstance() {
        if (instance == null) {
            instance = new JsbBridgeWrapper();
        }
        return instance;
    }

    public void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        listeners.computeIfAbsent(eventName, name -> new ArrayList<>()).add(listener);
    }

    public void dispatchEventToScript(String eventName, String arg) {
        System.out.println(eventName + " " + arg);
    }

    public void dispatchEventToScript(String eventName) {
        System.out.println(eventName);
    }

    /** The script's side: hands an event to the listeners registered under its name. */
    public void dispatchEventToNative(String eventName, String arg) {
        for (OnScriptEventListener listener : listeners.getOrDefault(eventName, List.of())) {
            listener.onScriptEvent(arg);
        }
    }
}
