/*
 * Serializable course record: id, title, image, status code and coin price.
 */
package cn.synevik.nce2.entity;

import java.io.Serializable;

public class SecondCourse implements Serializable {

    public int id;
    public String title;
    public String img;
    /** 0 未开放，1 可付费开启，2 已开启 */
    public int status;
    public int coin;
}
