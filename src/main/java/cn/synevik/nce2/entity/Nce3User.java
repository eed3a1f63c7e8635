/*
 * Serializable holder of one user's profile fields, including name, avatar, coin count, check-in
 * flag and bonus.
 */
package cn.synevik.nce2.entity;

import java.io.Serializable;

public class Nce3User implements Serializable {

    public String uname;
    public String avatar;
    public int coin;
    public String star;
    public String snumber;
    /** "1" 今天已签到 */
    public String checked;
    /** 签到奖励的金币 */
    public String bonus;
}
