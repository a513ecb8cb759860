package com.zallaza.oasis.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApplicationVersionCheck {

    /**
     * The installed versionName of this app, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CustomLog.e(e);
        }
        return "";
    }
}
