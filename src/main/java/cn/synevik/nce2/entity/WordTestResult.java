/*
 * Holder for a single int count of right words.
 */
package cn.synevik.nce2.entity;

public class WordTestResult {
    public int right_words;
}
