/*
 * Stand-in for the Naver login SDK's OAuthLoginHandler, which no registry here serves. Written
 * from this app's use: OAuthNaverManager subclasses it and OAuthLogin calls run with the outcome.
 */
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {

    public abstract void run(boolean success);
}
