/*
 * Public-field holder for one comment; all six fields are Strings.
 */
package cn.synevik.nce2.entity;

public class VickeyTalkComments {

    public String cid;
    public String user_id;
    public String username;
    public String avatar;
    public String content;
    public String created;

}
