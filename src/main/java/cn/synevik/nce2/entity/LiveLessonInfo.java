/*
 * Public-field holder for one item's detail; coin is an int here.
 */
package cn.synevik.nce2.entity;

public class LiveLessonInfo {

    public String id;
    public String img;
    public int coin;
    public String title;
    public String desc;
    public String created;
    public String video;
}
