/*
 * Reads and writes the application's default SharedPreferences, fetched through NCE2.app on every
 * call. Each write uses commit, which writes to disk synchronously on the calling thread before
 * returning.
 */
package cn.synevik.library;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.synevik.nce2.NCE2;

/**
 * 应用默认的 SharedPreferences
 */
public class PreferencesUtil {

	private static SharedPreferences sp() {
		return PreferenceManager.getDefaultSharedPreferences(NCE2.app);
	}

	public static void put(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	public static int get(String key, int defValue) {
		return sp().getInt(key, defValue);
	}

	public static void putPreferences(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	public static void putPreferences(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}
}
