// Stand-in for the umeng social SDK's UMSocialService: config and sign-in (doOauthVerify) only.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

public interface UMSocialService {
	SocializeConfig getConfig();

	void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener);
}
