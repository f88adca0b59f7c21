/*
 * Payload for a file-tree entry: display name, path, caret position, and flags marking it as a
 * file, a class or a method with an id. toString returns just the name, so a tree that displays
 * entries through toString shows only that.
 */
package edu.melnevan.cs.model;

public class FileNodeInfo {
	boolean isCInfo = false;
	boolean isMInfo = false;
	boolean isFile;
	/**
	 * Caret position is -1 until setCaretPos stores a real offset.
	 */
	public FileNodeInfo(String name, String path) {
		this.name = name;
		this.path = path;
		pos = -1;
	}
	public void setCaretPos(int pos) {
		this.pos = pos;
		
	}
	private String name;
	private String path;
	private int pos;
	String id;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String toString() {
		
		
		return this.name;
	}
	/**
	 * @return the pos
	 */
	public int getCaretPos() {
		return pos;
	}
	/**
	 * Sets both flags and the id together; nothing stops both flags from being true.
	 */
	public void setCMInfo(boolean isCls, boolean isMtd, String cmId) {
		this.isCInfo = isCls;
		this.isMInfo = isMtd;
		this.id = cmId;
		
	}
	public String getID() {
		return id;
	}
	public boolean isMethodInfo() {
		return isMInfo;
	}
	public boolean isClassInfo() {
		return isCInfo;
	}
	public boolean isFile() {
	
		return this.isFile;
	}
	public void setIsFile(boolean isF){
		this.isFile = isF;
	}

}
