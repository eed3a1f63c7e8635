/*
 * Serializable pair of an id and an int status value.
 */
package cn.synevik.nce2.entity;

import java.io.Serializable;

public class SectionProgress implements Serializable {

	private static final long serialVersionUID = 6930363602893619614L;

	/**
	 * Status codes 0 and 1, named for studying and finished.
	 */
	public static int STATUS_STUDING = 0;
	public static int STATUS_FINISHED = 1;

	public String id;
	public int status;

}
