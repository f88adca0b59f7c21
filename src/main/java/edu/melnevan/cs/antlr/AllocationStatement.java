/*
 * A statement holding an allocated target expression and its type; copy deep-copies whichever of
 * the two is non-null, and the statement yields no postcondition.
 */
package edu.melnevan.cs.antlr;

class AllocationStatement extends Statement {
	ExprNode left = null;
	TypeForExprNode t = null;

	@Override
	public void print() {

	}

	public Statement copy() {
		AllocationStatement st = new AllocationStatement();
		st.position = position;
		
		st.left = left;
		st.t = t;
		
		if (st.left != null) {
			st.left = st.left.copy();
		}
		if (st.t != null) {
			st.t = st.t.copy();
		}

		return st;
	}

	@Override
	public ExprNode createPostCondi() {
		return null;
	}
	
	public ExprNode getLeftCopy() {
		ExprNode ret = left;
		if (ret != null) {
			ret = ret.copy();
		}
		return ret;
	}

}
