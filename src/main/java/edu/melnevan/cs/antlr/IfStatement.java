/*
 * A statement whose copy keeps only the position, whose print does nothing and which gives no
 * postcondition.
 */
package edu.melnevan.cs.antlr;

class IfStatement extends Statement {
	@Override
	public void print() {
		
	}

	@Override
	public Statement copy() {
		IfStatement st = new IfStatement();
		st.position = this.position;
		return st;
	}

	@Override
	public ExprNode createPostCondi() {
		return null;
	}
}
