/*
 * Wraps the WebView CookieManager. removeSessionCookies turns cookie acceptance on, deletes all
 * cookies and session cookies, and flushes them to storage. It then blocks the calling thread for
 * half a second and flushes again through sync; the Context arguments are not read.
 */
package com.zallaza.oasis.utils;

import android.content.Context;
import android.webkit.CookieManager;

public class CookieUtil {
    public static final String TAG = "com.zallaza.oasis.utils.CookieUtil";

    public static void flushCookies(){
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.flush();
    }

    public static void pauseBriefly() {
        try {
            // Blocks for 500 ms, and any interruption is swallowed.
            Thread.sleep(500);
        } catch (Exception ignored) {
        }
    }

    public static void sync(Context context) {
        flushCookies();
    }

    public static void removeSessionCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookies(null);
        cookieManager.removeSessionCookies(null);
        cookieManager.flush();
        pauseBriefly();
        sync(context);
    }
}
