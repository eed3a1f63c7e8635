/*
 * Holder for one test question, with its mp3, its answer list and answer data.
 */
package cn.synevik.nce2.entity;

import java.util.List;

public class TextTestItem {

    /**
     * Two int type codes: 0 for choice and 1 for blank.
     */
    public static final int TYPE_CHOICE = 0;
    public static final int TYPE_BLANK = 1;

    public String id;
    public String subject;
    public String mp3;
    public int type;
    /**
     * Each element is a TextListenTestChoiceItem; answer_count is a separate int.
     */
    public List<TextListenTestChoiceItem> answer;
    public int answer_count;
    public String right_answer;
    public String text;
    public String recite_id;

}
