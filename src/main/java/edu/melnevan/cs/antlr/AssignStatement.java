/*
 * Assignment "left = right". The getters and copy deep-copy operands that are present.
 */
package edu.melnevan.cs.antlr;

class AssignStatement extends Statement {
	public ExprNode leftExpr = null;
	public ExprNode rightExpr = null;
	
	public ExprNode getLeftCopy() {
		if(leftExpr != null){
			return leftExpr.copy();
		}
		else
			return null;
	}
	public ExprNode getRightCopy() {
		if(rightExpr != null){
			return rightExpr.copy();
		}
		else
			return rightExpr;
	}
	
	public void print() {
		
	}

	@Override
	public Statement copy() {
		AssignStatement st = new AssignStatement();
		st.position = position;
		
		if (leftExpr != null)
			st.leftExpr = leftExpr.copy();
		
		if (rightExpr != null)
			st.rightExpr = rightExpr.copy();
		
		return st;
	}

	@Override
	public ExprNode createPostCondi() {
		// Both sides must be non-null. For x = y + 1 at position 3, this builds (x)@4 == (y +
		// 1)@3: the left value after the step equals the right value before it.
		ExprNode en = leftExpr.copy();
		en.setBlock();
		ExprNode en1 = ExprNodeFactory.createAT(en, position+1);
		en = rightExpr.copy();
		en.setBlock();
		ExprNode en2 = ExprNodeFactory.createAT(en, position);
		
		ExprNode ret = ExprNodeFactory.create("==", en1, en2)	;
		return ret;
	}

}
