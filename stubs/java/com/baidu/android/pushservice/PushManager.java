// Stand-in for the Baidu push SDK's PushManager (com.baidu.android.pushservice): no push service, no network.
// Messages reach the app's PushMessageReceiver only by broadcasts that runs or tests send themselves.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	/** The api key of the last startWork call; null until push was started. */
	public static String startedWithKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		startedWithKey = apiKey == null ? "" : apiKey;
	}
}
