/*
 * Builds statements tagged with position p. For assignments and allocations, each non-null
 * expression or type argument is stored through its copy() rather than by reference, and a null
 * argument stays null. createEmpty gives a SkipStatement.
 */
package edu.melnevan.cs.antlr;

public class StatementFactory{
	public static Statement createAssn(ExprNode left, ExprNode right, int p) {
		AssignStatement ret = new AssignStatement();
		ret.position = p;
		if(left != null)
			ret.leftExpr = left.copy();
		else
			ret.leftExpr = null;
		
		if(right != null)
			ret.rightExpr = right.copy();
		else
			ret.rightExpr = null;

		return ret;
	}

	public static Statement createEmpty(int p) {
		Statement ret = new SkipStatement();
		ret.position = p;
		return ret;
	}

	public static Statement createAlloc(ExprNode l, TypeForExprNode t, int pos) {
		AllocationStatement as = new AllocationStatement();
		as.position = pos;
		as.left  = l;
		as.t = t;
		
		if(as.left != null)
			as.left = as.left.copy();
		if(as.t != null)
			as.t = as.t.copy();
		
		return as;
		}

}
