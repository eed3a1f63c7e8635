/*
 * Serializable recharge option: a coin count with its prices kept as strings.
 */
package cn.synevik.nce2.entity;

import java.io.Serializable;

public class Recharge implements Serializable {

    public int id;
    /** 金币数 */
    public int num;
    public String origin_price;
    public String price;
}
