/*
 * Public-field holder; all four fields are Strings, coin included.
 */
package cn.synevik.nce2.entity;

public class RechargeOneKeyOpen {

    public String op;
    public String coin;
    public String p;
    public String s;
}
