package com.zallaza.oasis.snsLogin;

/*
	Interface for handling login responses from SNS.
*/
public interface OAuthBaseInterface
{
	 /**
	  * authType tells the receiver which SNS produced the response.
	  */
	 void responseOAuthLoginSuccess(SNSAuthType authType, String szToken);
	 void responseOAuthLoginFail(SNSAuthType authType, String message);
	 void responseOAuthLoginCanceled(SNSAuthType authType);
}
