/*
 * Base for one provider's login flow: setOAuthCovenantInterface stores the activity and result
 * callback in protected fields, doLogin starts the flow, and doCheckActivityResult returns false
 * unless a subclass handles the result.
 */
package com.zallaza.oasis.snsLogin;

import android.app.Activity;
import android.content.Intent;

public abstract class OAuthBaseClass
{
    protected OAuthBaseInterface mOAuthBaseInterface = null;
    protected Activity mContext = null;
    
    public void setOAuthCovenantInterface(Activity context, OAuthBaseInterface callback)
    {
        mContext = context;
        mOAuthBaseInterface = callback;
    }   

    public abstract void doLogin();

    public boolean doCheckActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }
}
