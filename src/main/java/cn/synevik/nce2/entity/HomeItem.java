/*
 * Serializable entry with a string id, title and image resource id. Its public id field lets
 * EntityDb store it by reflection.
 */
package cn.synevik.nce2.entity;

import java.io.Serializable;

public class HomeItem implements Serializable {

    public String id;
    public String title;
    /** 封面图的 drawable id */
    public int img;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }
}
