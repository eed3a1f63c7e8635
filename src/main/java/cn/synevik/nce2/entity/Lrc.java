/*
 * Two String fields; Serializable, with a fixed serialVersionUID across builds.
 */
package cn.synevik.nce2.entity;

import java.io.Serializable;

public class Lrc implements Serializable {

	private static final long serialVersionUID = -2836659663323393290L;

	public String start_time;
	public String content;
}
