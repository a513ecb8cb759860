/*
 * Holds one pending DeepLinkInfo in a lazily created shared instance. setDeepLinkInfo stores it,
 * hasDeepLinkInfo and getDeepLinkInfo let a later screen check and read it, and clearDeepLinkInfo
 * drops it once it has been handled. eDeepLinkType maps a menu and sub pair to a known link type
 * by case-insensitive comparison and falls back to NONE.
 */
package com.zallaza.oasis.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zallaza.oasis.dto.DeepLinkInfo;

public class DeepLinkManager {
    public enum eLinkType {
        NONE,
        DEEP_LINK
    }
    public static DeepLinkManager deepLinkManager;
    public DeepLinkInfo deepLinkInfo;
    public eLinkType mDeepLinkType = eLinkType.NONE;

    public Context context;

    public static DeepLinkManager getInstance() {
        synchronized (DeepLinkManager.class) {
            if (deepLinkManager == null) {
                deepLinkManager = new DeepLinkManager();
            }
        }
        return deepLinkManager;
    }

    public void initialize(Context context) {
        CustomLog.d("initialize() called");
        this.context = context;
    }

    public void clearDeepLinkInfo() {
        CustomLog.d("clearDeepLinkInfo() called");
        deepLinkInfo = null;
    }

    public DeepLinkInfo getDeepLinkInfo() {
        return deepLinkInfo;
    }

    public void setDeepLinkInfo(DeepLinkInfo deepLinkInfo) {
        this.deepLinkInfo = deepLinkInfo;
    }

    public boolean hasDeepLinkInfo() {
        return deepLinkInfo != null;
    }

    public enum eDeepLinkType {
        NONE,
        HOME("oasiskr://deeplink?menu=HOME", "home"),
        SETTING("oasiskr://deeplink?menu=setting", "setting"),
        PUSHBOX("oasiskr://deeplink?menu=pushbox", "pushbox"),
        PAGE("oasiskr://deeplink?menu=page", "page"),
        SIGNUP("oasiskr://deeplink?menu=signup", "signup"),
        QRCODE("oasiskr://deeplink?menu=qrCode", "qrCode");

        public static eDeepLinkType fromString(String menu, String sub) {
            CustomLog.d("main : " + menu + ", sub : " + sub);
            if (!TextUtils.isEmpty(menu)) {
                if(sub == null) {
                    sub = "";
                }

                for (eDeepLinkType deepLinkType : values()) {
                    // Every constant has an empty sub, so only a null or empty sub can match: menu
                    // "QRCODE" with sub null gives QRCODE, while any non-empty sub gives NONE.
                    // NONE itself is never matched here, since its menu is empty and an empty menu
                    // is rejected above.
                    if (deepLinkType.menu.equalsIgnoreCase(menu) && deepLinkType.sub.equalsIgnoreCase(sub)) {
                        return deepLinkType;
                    }
                }
            }
            return NONE;
        }

        public final String menu;
        public final String sub;

        /**
         * Only the two-argument constructor sets url, so NONE keeps the empty default.
         */
        public String url = "";

        eDeepLinkType() {
            menu = "";
            sub = "";
        }

        eDeepLinkType(String url, String menu) {
            this.url = url;
            this.menu = menu;
            this.sub = "";
        }
    }

}
