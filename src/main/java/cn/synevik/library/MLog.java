/*
 * Forwards to android.util.Log only when BuildConfig.DEBUG is true, so release builds write
 * nothing through these methods.
 */
package cn.synevik.library;

import android.util.Log;

import cn.synevik.nce2.BuildConfig;

/**
 * 只在 DEBUG 时输出日志
 */
public class MLog {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.e(tag, msg);
	}
}
