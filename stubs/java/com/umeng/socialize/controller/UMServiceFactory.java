// Stand-in for the umeng social SDK's UMServiceFactory. Its service signs in locally, without network:
// the Bundle's "uid" is an account id made once per platform on this device (kept in SharedPreferences).
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

import java.util.UUID;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService() {
			private final SocializeConfig config = new SocializeConfig();

			@Override
			public SocializeConfig getConfig() {
				return config;
			}

			@Override
			public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
				SharedPreferences sp = context.getSharedPreferences("umeng_standin", Context.MODE_PRIVATE);
				String key = "uid_" + platform.name();
				String uid = sp.getString(key, null);
				if (uid == null) {
					uid = platform.name().toLowerCase() + "-" + UUID.randomUUID().toString().replace("-", "");
					sp.edit().putString(key, uid).commit();
				}
				final Bundle value = new Bundle();
				value.putString("uid", uid);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(value, platform);
					}
				});
			}
		};
	}
}
