/*
 * A statement that does nothing: print outputs nothing, copy keeps only the position, and
 * createPostCondi returns null.
 */
package edu.melnevan.cs.antlr;

class SkipStatement extends Statement {
	public void print() {

	}

	public Statement copy() {
		SkipStatement st = new SkipStatement();
		st.position = this.position;
		return st;
	}

	@Override
	public ExprNode createPostCondi() {
		return null;
	}

}
