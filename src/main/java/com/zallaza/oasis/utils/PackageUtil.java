package com.zallaza.oasis.utils;

import android.content.Context;
import android.content.Intent;

public class PackageUtil {

    /**
     * Class name of this app's launcher activity, or null when it has none.
     */
    public static String getLauncherClassName(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
