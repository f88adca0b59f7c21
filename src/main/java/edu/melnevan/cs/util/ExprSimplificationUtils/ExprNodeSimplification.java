package edu.melnevan.cs.util.ExprSimplificationUtils;

import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.NotExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Entry points of the expression simplifier used by the weakest-precondition and analysis code,
 * and the syntactic implication checks that the simplifier uses to prove or refute booleans.
 */
public class ExprNodeSimplification {

	/**
	 * Simplifies e as an expression evaluated at ppt. The formulas of ppt serve as premises (only
	 * the proved ones when bUseProvedFormOnly is set), together with extraPreconditions, which may
	 * be null. Formulas that the result relies on are added to dependencies. ppt may be -1, in
	 * which case no formula is available. An untyped expression is typed at ppt first, on a copy,
	 * since the proving steps need the type of a boolean. Returns null only for a null e.
	 */
	public static ExprNode simplifyAtPPT(ExprNode e, int ppt, List<ExprNode> extraPreconditions,
			boolean bUseProvedFormOnly, Set<Object> dependencies) {
		if (e == null)
			return null;
		ExprNode expr = e;
		// Typing needs a name table at ppt. Without one, or when typing fails, the untyped
		// expression is passed on.
		if (ppt >= 0 && TypeUtils.isBadType(e.getType())
				&& Demo.project.getInnerMostASTWithNameTable(ppt) != null) {
			// A copy is typed so that the caller's e keeps its own type.
			ExprNode typed = e.copy();
			if (TypeCheck.assignTypeToExprInPPT(typed, ppt, null))
				expr = typed;
		}
		// The simplifier adds and removes temporary assumptions on this list, so it gets its own
		// modifiable copy.
		List<ExprNode> conds = new ArrayList<ExprNode>();
		if (extraPreconditions != null)
			conds.addAll(extraPreconditions);
		// Returns the simplified expression, or null when e is null.
		return SimplifyByExpr.SimplifyExpressionByExpr(expr, ppt, conds, true, bUseProvedFormOnly, dependencies);
	}

	/**
	 * A cheap, syntactic proof that e holds: e, or the != form of a negated equality, equals one of
	 * the extra conditions or formulas, or one of their && conjuncts. Extra conditions are
	 * assumptions of the caller and are not recorded; a formula that is used is added to
	 * dependencies. With bUseProvedFormOnly, unproved formulas are ignored. Both lists may be
	 * null.
	 */
	public static boolean ImpliedByExtraConditionsAndFormulas(ExprNode e, List<ExprNode> extraConditions,
			List<Formula> formulas, boolean bUseProvedFormOnly, Set<Object> dependencies) {
		if (e == null)
			return false;
		List<ExprNode> candidates = new ArrayList<ExprNode>();
		candidates.add(e);
		// not (a == b) is written a != b in formulas, and not (a != b) is a == b.
		if (e instanceof NotExprNode && e.getOpndNoCopy(0) instanceof EQExprNode) {
			ExprNode negated = ExprNodeFactory.createNot(e.getOpndNoCopy(0));
			// A null from the factory adds no candidate, and e alone is still tried.
			if (negated != null)
				candidates.add(negated);
		}
		if (extraConditions != null) {
			// Extra conditions are tried before formulas, so a proof found in them records no
			// dependency even when a formula would also prove e.
			for (ExprNode cond : extraConditions) {
				if (cond == null)
					continue;
				for (ExprNode c : candidates) {
					if (eqToSubExprOfAndExprNode(c, cond))
						return true;
				}
			}
		}
		if (formulas != null) {
			for (Formula f : formulas) {
				// Without the flag, an unproved formula can prove e and is then recorded as a
				// dependency.
				if (bUseProvedFormOnly && !f.getStatus())
					continue;
				ExprNode fExpr = f.getExpr();
				if (fExpr == null)
					continue;
				for (ExprNode c : candidates) {
					if (eqToSubExprOfAndExprNode(c, fExpr)) {
						if (dependencies != null)
							dependencies.add(f);
						// Only the first formula that proves e is recorded.
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * True iff e equals andExpr or one of the conjuncts of the && tree andExpr.
	 */
	public static boolean eqToSubExprOfAndExprNode(ExprNode e, ExprNode andExpr) {
		if (e == null || andExpr == null)
			return false;
		// An andExpr equal to e is accepted before its conjuncts are listed.
		return e.equals(andExpr) || ExprNodeUtils.getConjunctionElements(andExpr).contains(e);
	}
}
