package edu.melnevan.cs.model;

import java.io.Serializable;

/**
 * What a source range declares: its type ("interface", "class" or "method"), its detail (the
 * qualified type name or the method id) and the absolute path of its file.
 */
public class Information implements Serializable {
	/**
	 * Keep this value unchanged, or instances serialized earlier can no longer be read back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * None of the fields is set by construction; each stays null until its setter is called.
	 */
	private String type;
	private String detail;
	private String absPath;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getAbsPath() {
		return absPath;
	}

	public void setAbsPath(String absPath) {
		this.absPath = absPath;
	}
}
