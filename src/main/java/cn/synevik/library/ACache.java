/*
 * Stores each value in its own file under one directory. Each file holds an expiry time in
 * milliseconds followed by the serialized object. put writes both with one ObjectOutputStream, and
 * getAsObject reads them back in that order. Once the expiry has passed, getAsObject deletes the
 * file and returns null; a missing file or any read error also gives null.
 */
package cn.synevik.library;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 简单的文件缓存：每个 key 一个文件，存到期时间和值，过期返回 null。
 */
public class ACache {

    private final File dir;

    public ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public void put(String key, String value, int seconds) {
        put(key, (Serializable) value, seconds);
    }

    public void put(String key, Serializable value, int seconds) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
            try {
                // seconds * 1000L widens to long before multiplying, so 3600 seconds adds
                // 3,600,000 ms to the current time without int overflow.
                out.writeLong(System.currentTimeMillis() + seconds * 1000L);
                out.writeObject(value);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        return (String) getAsObject(key);
    }

    public Object getAsObject(String key) {
        File f = new File(dir, key);
        if (!f.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
            try {
                if (in.readLong() < System.currentTimeMillis()) {
                    f.delete();
                    return null;
                }
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, such as a corrupt file or a class that cannot be loaded, is reported as
            // a miss and not thrown.
            return null;
        }
    }

    public void remove(String key) {
        new File(dir, key).delete();
    }
}
