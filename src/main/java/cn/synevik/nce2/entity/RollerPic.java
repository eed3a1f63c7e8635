/*
 * Serializable holder of a nullable Boolean flag and two File references.
 */
package cn.synevik.nce2.entity;

import java.io.File;
import java.io.Serializable;

public class RollerPic implements Serializable {

	private static final long serialVersionUID = 1L;
	public Boolean locked;
	public File file;
	public File gauseFile;
}
