// Stand-in for the umeng social SDK's UMSsoHandler (SSO result callback); the stand-in never hands one out.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
