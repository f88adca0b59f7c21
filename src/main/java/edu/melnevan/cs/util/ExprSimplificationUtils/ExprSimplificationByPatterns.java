package edu.melnevan.cs.util.ExprSimplificationUtils;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.util.ExprNodeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites an expression with a table of rules. Each rule is a pattern whose parameters are
 * ExprNodeFactory.createParameter(i) nodes, together with the SimplificationMethod applied to a
 * matching expression. Rules are tried in table order and the first one that rewrites wins.
 */
public class ExprSimplificationByPatterns {

	private static class PatternRule {
		final ExprNode pattern;
		final int paraCnt;
		final SimplificationMethod method;

		PatternRule(ExprNode pattern, int paraCnt, SimplificationMethod method) {
			this.pattern = pattern;
			this.paraCnt = paraCnt;
			this.method = method;
		}
	}

	/**
	 * Filled once, by the static block, and only read afterwards. A rule's place in this list is
	 * its priority.
	 */
	private static final List<PatternRule> rules = new ArrayList<PatternRule>();

	static {
		// p0.privateMem() * {p1}: the private memory of an object intersected with a singleton
		// set.
		ExprNode privateMemOfP0 = ExprNodeFactory.createMemberFunctionCall("privateMem",
				ExprNodeFactory.createParameter(0), null);
		ExprNode singletonOfP1 = ExprNodeFactory.createMakeSetExprNode(ExprNodeFactory.createParameter(1));
		// The count 2 covers parameters 0 and 1, the two used in this pattern.
		rules.add(new PatternRule(ExprNodeFactory.create("*", privateMemOfP0, singletonOfP1), 2,
				new SimplifyPrivateMemDisjointWithMakeSetMethod()));
	}

	/**
	 * Returns the rewritten expression, or e itself when no rule applies, so the result is never
	 * null for a non-null e. A rule whose method answers null does not rewrite, and the next rule
	 * is tried.
	 */
	public static ExprNode Simplify(ExprNode e) {
		if (e == null)
			return null;
		for (PatternRule rule : rules) {
			// Null when e does not have the pattern's form; otherwise the bindings are indexed by
			// parameter number.
			ExprNode[] matched = ExprNodeUtils.MatchPattern(rule.pattern, e, rule.paraCnt);
			if (matched == null)
				continue;
			// A method can still refuse a matched expression, and the next rule is then tried.
			ExprNode rewritten = rule.method.simplify(e, matched);
			if (rewritten != null)
				return rewritten;
		}
		// The same object as e, not a copy.
		return e;
	}
}
