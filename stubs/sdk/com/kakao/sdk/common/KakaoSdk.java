/*
 * Stand-in for the Kakao SDK's KakaoSdk, which no registry here serves. Written from this app's
 * one call (MyApplication hands it the app key at start); UserApiClient works only after it.
 */
package com.kakao.sdk.common;

import android.content.Context;

public final class KakaoSdk {

    private static String appKey;

    private KakaoSdk() {
    }

    public static void init(Context context, String appKey) {
        KakaoSdk.appKey = appKey;
    }

    /**
     * The key given to init, or null while init was never called.
     */
    public static String getAppKey() {
        return appKey;
    }
}
