/*
 * Simplification method whose simplify always returns null, whatever the expression or matched
 * parts.
 */
package edu.melnevan.cs.util.ExprSimplificationUtils;

import edu.melnevan.cs.antlr.ExprNode;

public class SimplifyPrivateMemDisjointWithMakeSetMethod implements SimplificationMethod {

	@Override
	public ExprNode simplify(ExprNode expr, ExprNode[] matchedResult) {
		return null;
	}

}
