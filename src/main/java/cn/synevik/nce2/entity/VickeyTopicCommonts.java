/*
 * Public-field holder for one comment; pcount and created are Strings.
 */
package cn.synevik.nce2.entity;

public class VickeyTopicCommonts {

    public String cid;
    public String user_id;
    public String username;
    public String avatar;
    public String content;
    public String pcount;
    public String created;
}
