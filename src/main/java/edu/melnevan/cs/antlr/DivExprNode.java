/*
 * Models the division operator in the expression tree. synthesisTypeFromOpnds types a quotient
 * from the common numeric type of its two operands. evaluateConst folds constant integer operands,
 * and refresh rebuilds the operand list and text.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DivExprNode extends UnComutativeBinaryExprNode {

	@Override
	public int getPriority() {
		return 8;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode t1 = this.operants.get(0).getType();
		TypeForExprNode t2 = this.operants.get(1).getType();
		if (TypeUtils.isBadType(t1) || TypeUtils.isBadType(t2)) {
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}

		TypeForExprNode ret = TypeForExprNode.getCommonAncestor(t1, t2)
				.copy();
		if (!ret.isNumericType()) {
			ret = TypeForExprNode.createErrorType();
		}
		this.type = ret;
		return this.type;
	}

	/**
	 * If both sides of the binary operants are integers, the evaluation is
	 * simple. Otherwise, do nothing.
	 */
	@Override
	public ExprNode evaluateConst() {
		// Both operands are folded first. A null result or null type on either side means the node
		// is not a constant.
		ExprNode leftOpnd = this.getOpndNoCopy(0).evaluateConst();
		ExprNode rightOpnd = this.getOpndNoCopy(1).evaluateConst();

		if ((leftOpnd == null) || (rightOpnd == null)) {
			return null;
		}

		if ((leftOpnd.getType() == null) || (rightOpnd.getType() == null)) {
			return null;
		}

		if (leftOpnd.getType().isInt() && rightOpnd.getType().isInt()) {
			// Integer text is parsed and divided with Java int division, which truncates toward
			// zero: 7/2 gives 3 and -7/2 gives -3. A zero divisor throws ArithmeticException.
			int leftInt = Integer.parseInt(leftOpnd.getText2());
			int rightInt = Integer.parseInt(rightOpnd.getText2());
			int result = leftInt / rightInt;
			return ExprNodeFactory.createInt(result + "");
		} else {
			return null;
		}
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		// Collects the union of the operands' memory scopes. If any operand returns null, the
		// whole result is null.
		Set<ExprNode> ret = new HashSet<ExprNode>();
		for (ExprNode en : this.operants) {
			Set<ExprNode> enMSC = en.getMemScopeExpr();
			if (enMSC == null) {
				return null;
			}
			ret.addAll(enMSC);
		}
		return ret;
	}

	@Override
	public ExprNode copy() {
		DivExprNode ret = new DivExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		DivExprNode ret = new DivExprNode();
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		if ((exprlist == null) || (exprlist.size() != 2)) {
			return;
		}
		this.operants = exprlist;
		this.text = exprlist.get(0).getText2() + this.operator
				+ exprlist.get(1).getText2();
	}

}
