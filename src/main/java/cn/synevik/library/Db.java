/*
 * Persists an object under a string key as one file in the app's files/db directory, found through
 * NCE2.app, so that field must be set before first use. put with null deletes the entry. A
 * non-serializable value fails in writeObject and is only logged. get returns null both for a
 * missing file and for any read error.
 */
package cn.synevik.library;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;

import cn.synevik.nce2.NCE2;

/**
 * 以序列化文件保存对象（应用 files/db 目录），重启后仍在
 */
public class Db {

	private static File file(String key) throws Exception {
		File dir = new File(NCE2.app.getFilesDir(), "db");
		dir.mkdirs();
		// URL-encoding turns a key such as "a/b" into the single name a%2Fb rather than a
		// subdirectory path.
		return new File(dir, URLEncoder.encode(key, "UTF-8"));
	}

	/**
	 * 保存对象，value 为 null 时删除
	 */
	public static void put(String key, Object value) {
		try {
			File f = file(key);
			if (value == null) {
				f.delete();
				return;
			}
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			MLog.e("Db", "put " + key + ": " + e);
		}
	}

	/**
	 * 读取对象，没有时返回 null
	 */
	public static Object get(String key) {
		try {
			File f = file(key);
			if (!f.exists()) {
				return null;
			}
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			MLog.e("Db", "get " + key + ": " + e);
			return null;
		}
	}
}
