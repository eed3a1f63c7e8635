/*
 * Serializable holder of one message's fields; created and status are ints.
 */
package cn.synevik.nce2.entity;

import java.io.Serializable;

public class Message implements Serializable {
	private static final long serialVersionUID = 261083018051953124L;

	/**
	 * Two int codes, 1 and 2, named for system and teacher messages.
	 */
	public static final int SYSTEM_MESSAGE = 1;
	public static final int TEACHER_MESSAGE = 2;

	public String id;
	public int type;
	public String avatar;
	public String uname;
	public String content;
	public int created;
	public int status ;
}
