package com.lanbero.gamesdk.common.utils;

import java.util.Map;

/**
 * Typed reads from an action's extra.
 */
public class SafeMap {

    /**
     * The value under key, or defaultValue when the map is null, the key is missing or its value
     * is not of defaultValue's type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T transformTo(Map<String, ?> map, String key, T defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        Object value = map.get(key);
        // The type test uses defaultValue's class: with default "" a value of 5 gives "", and an
        // Integer default with a Long value also gives the default; a null default lets any value
        // through unchecked.
        if (value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))) {
            return defaultValue;
        }
        return (T) value;
    }
}
