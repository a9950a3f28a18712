package com.qx.qgbox.utils;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (android.os.SystemProperties, hidden from apps) by reflection.
 */
public class SystemProperties {

    /**
     * The property's value, or def when it is unset, empty or cannot be read.
     */
    public static String get(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, def);
            return value == null || value.isEmpty() ? def : value;
        } catch (Throwable e) {
            return def;
        }
    }
}
