/*
 * Holder for one topic's text and its String counters.
 */
package cn.synevik.nce2.entity;

public class VickeyTopicInfo {

    public String id;
    public String content;
    public String reply;
    public String views;
    public String pcount;
    public String created;

    /**
     * The only constructor takes all six values in field order, so every instance is built with
     * every field assigned, null allowed.
     */
    public VickeyTopicInfo (String id,String content,String reply,String views,String pcount,String created){
        this.id = id;
        this.content = content;
        this.reply = reply;
        this.views = views;
        this.pcount = pcount;
        this.created = created;
    }
}
