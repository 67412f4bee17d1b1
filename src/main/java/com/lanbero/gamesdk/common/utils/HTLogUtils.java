/*
 * Each method writes one debug line under the HTLog tag and returns; nothing is sent, queued or
 * kept, so a call has no effect beyond the log.
 */
package com.lanbero.gamesdk.common.utils;

import com.lanbero.gamesdk.common.logs.Log;

import java.util.Map;

/**
 * Analytics events and user properties. The analytics service is outside this project: these
 * write the event and its properties to the log.
 */
public class HTLogUtils {
    public static final String TAG = "HTLog";

    public static void htLogEvent(String name, Map<String, Object> properties, Map<String, Object> userProperties) {
        // The maps print through their own toString, so a null map prints as null.
        Log.d(TAG, name + " " + properties + " " + userProperties);
    }

    public static void htLogAddUserProperty(String name, Object value) {
        Log.d(TAG, "add " + name + " " + value);
    }

    public static void htLogSetUserProperty(String name, Object value) {
        Log.d(TAG, "set " + name + " " + value);
    }
}
