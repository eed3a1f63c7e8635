/*
 * Public-field holder of four order fields, total_fee included, all Strings.
 */
package cn.synevik.nce2.entity;

public class OrderInfo {

    public String out_trade_no;
    public String subject;
    public String body;
    public String total_fee;
}
