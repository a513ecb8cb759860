/*
 * Stand-in for the Kakao SDK's OAuthToken, which no registry here serves. Written from this app's
 * calls (OAuthKakaoManager reads the access and refresh tokens).
 */
package com.kakao.sdk.auth.model;

public class OAuthToken {

    private final String accessToken;
    private final String refreshToken;

    public OAuthToken(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
