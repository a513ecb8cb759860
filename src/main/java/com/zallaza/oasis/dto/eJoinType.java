package com.zallaza.oasis.dto;

import com.zallaza.oasis.config.GlobalAppDefine;

/**
 * Kind of join page JoinActivity opens; passed as a Serializable extra.
 */
public enum eJoinType {
    SIGN_UP, APPLE_SING_UP, MEMBER_CONVERSION;

    /**
     * The page of this join type, read from GlobalAppDefine when asked.
     */
    public String getUrl() {
        switch (this) {
            case APPLE_SING_UP:
                return GlobalAppDefine.URL_WEB_SIGN_UP_APPLE;
            case MEMBER_CONVERSION:
                return GlobalAppDefine.URL_WEB_MEMBER_CONVERSION;
            default:
                return GlobalAppDefine.URL_WEB_SIGN_UP;
        }
    }
}
