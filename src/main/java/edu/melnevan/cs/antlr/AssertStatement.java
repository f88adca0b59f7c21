/*
 * Assertion statement that keeps only its position; copying preserves it and it yields no
 * postcondition.
 */
package edu.melnevan.cs.antlr;

class AssertStatement extends Statement {
	public void print() {
		
	}

	@Override
	public Statement copy() {
		AssertStatement st = new AssertStatement();
		st.position = position;
		
		return st;
	}

	@Override
	public ExprNode createPostCondi() {
		return null;
	}

}
