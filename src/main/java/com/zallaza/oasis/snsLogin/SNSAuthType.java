package com.zallaza.oasis.snsLogin;

/**
 * SNS login providers.
 */
public enum SNSAuthType {
    SNS_KAKAO("KAKAO"), SNS_NAVER("NAVER"), SNS_GOOGLE("GOOGLE"), SNS_APPLE("APPLE");

    private final String socialName;

    SNSAuthType(String socialName) {
        this.socialName = socialName;
    }

    /**
     * The social name posted as socialName at SNS login; it is saved and sent again at auto login.
     */
    public static String valueOf(SNSAuthType type) {
        return type.socialName;
    }
}
