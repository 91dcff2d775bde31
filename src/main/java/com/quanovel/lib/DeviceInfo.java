/*
 * Adds the device's manufacturer, model, Android release, API level, default locale and screen
 * density in dpi to the given map. The API level and the density go in as Integer values, the
 * others as strings.
 */
package com.quanovel.lib;

import android.app.Application;
import android.os.Build;

import java.util.Locale;
import java.util.Map;

/**
 * The device's make and system, as the requests carry them.
 */
class DeviceInfo {
    static void pack(Application app, Map<String, Object> info) {
        info.put("device_manufacturer", Build.MANUFACTURER);
        info.put("device_model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("os_sdk_int", Build.VERSION.SDK_INT);
        info.put("locale", Locale.getDefault().toString());
        info.put("screen_density", app.getResources().getDisplayMetrics().densityDpi);
    }
}
