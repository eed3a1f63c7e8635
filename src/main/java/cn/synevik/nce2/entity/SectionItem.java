/*
 * Serializable holder of an id, a title and an int.
 */
package cn.synevik.nce2.entity;

import java.io.Serializable;

public class SectionItem implements Serializable {

	private static final long serialVersionUID = -5208720080127079829L;
	/**
	 * Four int codes, 1 to 4, named for video, tests, words and recite.
	 */
	public static final int T_VIDEO = 1;
	public static final int T_TESTS = 2;
	public static final int T_WORDS = 3;
	public static final int T_RECITE = 4;
	public String id;
	public String title;
	public int t;
}
