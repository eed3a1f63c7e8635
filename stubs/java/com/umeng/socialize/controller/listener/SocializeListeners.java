// Stand-in for the umeng social SDK's SocializeListeners: the sign-in callback only.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {
	public interface UMAuthListener {
		void onComplete(Bundle value, SHARE_MEDIA platform);
	}
}
