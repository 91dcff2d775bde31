/*
 * Adds the host app's identity to the given map: the app token, package name, library version, and
 * the app's version code and name. The version code goes in as a string.
 */
package com.quanovel.lib;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quanovel.lib.core.Logger;

import java.util.Map;

/**
 * The host application's identity, as the requests carry it.
 */
class BundleInfo {
    static void pack(Application app, String appToken, Map<String, Object> info) {
        info.put("app_token", appToken);
        info.put("bundle_id", app.getPackageName());
        info.put("sdk_version", Constants.VERSION);
        // If the package manager cannot find the app's own package, only a warning is logged. The
        // two version keys are left out, and the three keys already put stay in the map.
        try {
            PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            info.put("bundle_version", String.valueOf(packageInfo.versionCode));
            info.put("bundle_short_version", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("Package info not found for " + app.getPackageName());
        }
    }
}
