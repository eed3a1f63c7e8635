/*
 * One word-test question with a content, its choices and its right answer.
 */
package cn.synevik.nce2.entity;

import java.util.ArrayList;
import java.util.List;

public class WordTest {
    
    /**
     * Five int type codes, 1 to 5, one per direction of test.
     */
    public static final int TYPE_ENG_CHN = 1;
    public static final int TYPE_CHN_ENG = 2;
    public static final int TYPE_CHN_WRITE = 3;
    public static final int TYPE_IMG_ENG = 4;
    public static final int TYPE_ENG_IMG = 5;

    public int type;
    public String content;
    /**
     * Starts as an empty ArrayList, so choices can be added without a null check.
     */
    public List<String> choices = new ArrayList<>();
    public String right_answer;
    /**
     * right_index is an int, kept alongside the right_answer String.
     */
    public int right_index;
    public WordItem analysis;
}
