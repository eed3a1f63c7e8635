/*
 * Public-field holder for one post; its counts are held as Strings.
 */
package cn.synevik.nce2.entity;

public class VickeyTalkInfo {

    public String id;
    public String img;
    public String content;
    public String created;
    public String pcount;
    public String ccount;
}
