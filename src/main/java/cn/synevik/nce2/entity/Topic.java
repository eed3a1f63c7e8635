/*
 * Serializable holder for one topic's author, text and counters.
 */
package cn.synevik.nce2.entity;

import java.io.Serializable;

public class Topic implements Serializable {

	private static final long serialVersionUID = -6775711146042952108L;
	public String id;
    public String user_id;
    public String username;
    public String avatar;
    public String title;
    public String content;
    /**
     * reply, views and pcount are Strings here, not ints, so callers parse them before doing
     * arithmetic.
     */
    public String reply;
    public String views;
    public String pcount;
    public String created;
}
