// Stand-in for the umeng social SDK's SocializeConfig: the stand-in sign-in has no SSO activity round trip.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
