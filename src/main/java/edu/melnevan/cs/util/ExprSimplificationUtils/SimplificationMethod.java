package edu.melnevan.cs.util.ExprSimplificationUtils;

import edu.melnevan.cs.antlr.ExprNode;

/**
 * A rewrite rule used by ExprSimplificationByPatterns. The rule is applied to an expression that
 * matched its pattern; matchedResult holds the bindings of the pattern parameters, indexed by
 * parameter number. A null result means the rule does not rewrite the expression.
 */
public interface SimplificationMethod {
	/**
	 * Returning null lets the next rule in the table try the expression.
	 */
	ExprNode simplify(ExprNode expr, ExprNode[] matchedResult);
}
