/*
 * Plain public-field holder for a list entry; every field is a String.
 */
package cn.synevik.nce2.entity;

public class LiveLesson {

    public String id;
    public String img;
    public String coin;
    public String title;
    public String created;
}
