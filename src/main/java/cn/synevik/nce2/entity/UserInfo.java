/*
 * Serializable signed-in user (auth token, user name, avatar) that LoginActivity.saveUser stores
 * under USER_KEY.
 */
package cn.synevik.nce2.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public String auth;
    public String uname;
    public String avatar;
}
