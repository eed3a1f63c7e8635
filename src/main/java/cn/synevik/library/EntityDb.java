package cn.synevik.library;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 实体存储：按类名和 id（实体的 public 字段 id）各存一个序列化文件。
 */
public class EntityDb {

    private final File dir;

    public EntityDb(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    private File file(Class<?> c, Object id) {
        return new File(dir, c.getName() + "-" + id);
    }

    @SuppressWarnings("unchecked")
    public <T> T findById(Object id, Class<T> c) {
        File f = file(c, id);
        if (!f.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
            try {
                return (T) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void save(Object entity) {
        try {
            File f = file(entity.getClass(), entity.getClass().getField("id").get(entity));
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
            try {
                out.writeObject(entity);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void update(Object entity) {
        save(entity);
    }
}
