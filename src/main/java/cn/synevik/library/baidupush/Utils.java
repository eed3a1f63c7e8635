/*
 * Reads one application meta-data entry from the manifest and returns it as a string, so numeric
 * values come back in their String.valueOf form. No meta-data, no such key or a failed package
 * lookup gives null.
 */
package cn.synevik.library.baidupush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

	/**
	 * 读取 AndroidManifest 中 application 的 meta-data
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object v = ai.metaData.get(metaKey);
				return v == null ? null : String.valueOf(v);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
