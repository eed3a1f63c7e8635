/*
 * Stores entities through Db under a key built from the class name and the value of the entity's
 * public id field, which is read by reflection. update is the same as save and overwrites the
 * stored file.
 */
package cn.synevik.library;

/**
 * 实体存储：按类名和 id（实体的 public 字段 id）存在 Db 里。
 */
public class EntityDb {

    private static String key(Class<?> c, Object id) {
        // Example: a HomeItem with id "7" gives cn.synevik.nce2.entity.HomeItem-7.
        return c.getName() + "-" + id;
    }

    public <T> T findById(Object id, Class<T> c) {
        return c.cast(Db.get(key(c, id)));
    }

    public void save(Object entity) {
        try {
            Db.put(key(entity.getClass(), entity.getClass().getField("id").get(entity)), entity);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    public void update(Object entity) {
        save(entity);
    }
}
