/*
 * Stand-in for TopOn's com.anythink.core.api.ATInitMediation (not the real SDK). Only the static
 * map helper that the custom adapters call.
 */
package com.anythink.core.api;

import java.util.Map;

public class ATInitMediation {

    /** Returns the value under key as a string, or "" when the key is absent or maps to null. */
    public static String getStringFromMap(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
