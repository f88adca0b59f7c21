/*
 * A statement carrying only a position: print outputs nothing, copy keeps the position, and
 * createPostCondi returns null.
 */
package edu.melnevan.cs.antlr;

class WhileStatement extends Statement {
	public void print() {

	}

	public Statement copy() {
		WhileStatement st = new WhileStatement();
		st.position = this.position;
		return st;
	}

	@Override
	public ExprNode createPostCondi() {
		return null;
	}

}
