/*
 * Empty class with no fields or methods.
 */
package cn.synevik.nce2.entity;

public class WordItem {
}
