package edu.melnevan.cs.model;

/**
 * A program point under the caret: its id, its focus text and its source range.
 */
public class ProgramPoint {
	/**
	 * All four values are fixed by the constructor, and the class has no setters.
	 */
	private int pid;
	private String exp;
	private int start;
	private int end;

	public ProgramPoint(int pid, String exp, int start, int end) {
		this.pid = pid;
		this.exp = exp;
		this.start = start;
		this.end = end;
	}

	public int getPid() {
		return pid;
	}

	public String getExp() {
		return exp;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
