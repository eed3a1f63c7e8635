/*
 * Reports whether an active network exists and is connected. A missing ConnectivityManager or no
 * active network gives false.
 */
package cn.synevik.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	/**
	 * 是否有已连接的网络
	 */
	public static boolean networkCanUse(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
