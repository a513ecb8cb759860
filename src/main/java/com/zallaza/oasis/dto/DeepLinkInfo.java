package com.zallaza.oasis.dto;

import android.net.Uri;
import android.text.TextUtils;

import com.zallaza.oasis.utils.CustomLog;
import com.zallaza.oasis.utils.DeepLinkManager;

import java.io.Serializable;

public class DeepLinkInfo implements Serializable {
    private static final String TAG = "DeepLinkInfo";

    private static final String HOST = "host";

    private static final String HOST_START = "start";
    private static final String HOST_EVENT = "event";
    private static final String HOST_DEEPLINK = "deeplink";

    private static final String MENU = "menu";
    private static final String SUB = "sub";
    private static final String LOGINYN = "loginyn";
    private static final String DATA = "data";
    public static final String SIGNUP_CODE = "signupcode";
    public static final String NEXTURL = "nextUrl";

    /////////////////////////////////////////////////////////////

    public Uri originUri = Uri.EMPTY;
    public DeepLinkManager.eDeepLinkType deepLinkType = DeepLinkManager.eDeepLinkType.NONE;
    public String menu;

    public boolean needLogin = false;
    public boolean isRootHome = false;
    public String data;

    // NextUrl의 가공 정보.
    public static DeepLinkInfo makeDeepLinkInfo(String url, boolean isRootHome) {
        CustomLog.i("makeDeepLinkInfo() called. url : " + url);
        if (TextUtils.isEmpty(url))
            return null;

        Uri uri = Uri.parse(url.replaceAll("&amp;", "&"));
        return makeDeepLinkInfo(uri, isRootHome);
    }

    public static DeepLinkInfo makeDeepLinkInfo(Uri uri, boolean isRootHome) {
        CustomLog.i("makeDeepLinkInfo() called. uri : " + uri);
        if (uri == null)
            return null;

        // Opaque URIs have no query parameters to read, so they yield null.
        if (!uri.isHierarchical()) {
            CustomLog.d("makeDeepLinkInfo() isHierarchical : false");
            return null;
        }


        String host = uri.getHost();

        // No host, or host "start" in any case, means there is no deep link. Any other host is
        // parsed.
        if (TextUtils.isEmpty(host) || HOST_START.equalsIgnoreCase(host)) {
            return null;
        } else {
            String menu;
            String sub;
            boolean needLogin;
            String data;

            menu = uri.getQueryParameter(MENU);
            sub = uri.getQueryParameter(SUB);
            // True only for "Y" or "y"; a missing parameter means false.
            needLogin = "Y".equalsIgnoreCase(uri.getQueryParameter(LOGINYN));
            data = uri.getQueryParameter(DATA);

            // sub is used only to choose the type and is not kept on the result.
            DeepLinkManager.eDeepLinkType deepLinkType = DeepLinkManager.eDeepLinkType.fromString(menu, sub);
            if (deepLinkType == DeepLinkManager.eDeepLinkType.NONE) {
                return null; // Unknown Deeplink
            }

            DeepLinkInfo deepLinkInfo = new DeepLinkInfo();
            deepLinkInfo.originUri = uri;
            deepLinkInfo.isRootHome = isRootHome;
            deepLinkInfo.deepLinkType = deepLinkType;
            deepLinkInfo.menu = menu;
            deepLinkInfo.needLogin = needLogin;
            deepLinkInfo.data = data;

            return deepLinkInfo;
        }
    }
}
