/*
 * One row of a word chart ranking; scores are Strings and rank is an int.
 */
package cn.synevik.nce2.entity;

public class WordsChartItem {

    public String id;
    public String wt_id;
    public String user_id;
    public String username;
    public String avatar;
    public String right ;
    public String duration;
    /**
     * Both flags start as Boolean false rather than null, so unboxing them in a test does not
     * fail.
     */
    public Boolean is_self=false;
    public Boolean is_blank=false;
    public int rank;
}
