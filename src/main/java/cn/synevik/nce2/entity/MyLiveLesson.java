/*
 * Public-field holder of id, img, title and created as Strings.
 */
package cn.synevik.nce2.entity;

public class MyLiveLesson {

    public String id;
    public String img;
    public String title;
    public String created;
}
