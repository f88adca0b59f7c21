/*
 * Binary minus over numbers or sets. Set operands are translated to a typed set-difference
 * function, and all others to the superclass's encoding. The result type is the operands' common
 * ancestor, which must be numeric or a set, and int constants are folded.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MinusExprNode extends UnComutativeBinaryExprNode {

	@Override
	public String expr2Z3() {
		String ret = null;

		ExprNode opnd1 = this.getOpndNoCopy(0);
		ExprNode opnd2 = this.getOpndNoCopy(1);

		// The prefix comes from the element type (Int, Object for classes, Pointer), or stays
		// empty to give plain `SetMinus`; e.g. two `Set<Int>` values `a` and `b` become
		// `(IntSetMinus a b)`.
		if (!TypeUtils.isBadType(opnd1.getType()) && opnd1.getType().isSetType() && opnd2.getType().isSetType()) {

			String prefix = "";
			TypeForExprNode eleType1 = opnd1.getType().getForSet();
			TypeForExprNode eleType2 = opnd1.getType().getForSet();
			if (eleType1.isInt()) {
				prefix = "Int";
			} else if (eleType1.isClass() || eleType2.isClass()) {
				prefix = "Object";
			} else if (eleType1.isPtrOrPointer() || eleType2.isPtrOrPointer())
				prefix = "Pointer";

			String funName = prefix+"SetMinus";
			ret = "(" + funName + " " + opnd1.expr2Z3() + " " + opnd2.expr2Z3() + ")";

			return ret;
		}

		ret = super.expr2Z3();
		return ret;

	}

	@Override
	public int getPriority() {
		return 7;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode t1 = operants.get(0).getType();
		TypeForExprNode t2 = operants.get(1).getType();

		if (TypeUtils.isBadType(t1) || TypeUtils.isBadType(t2)) {
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}

		TypeForExprNode ret = TypeForExprNode.getCommonAncestor(t1, t2);

		if (!ret.isNumericType() && !ret.isSetType()) {
			TypeCheck.addErrorMsg("The type " + t1.toString() + " and " + t2.toString() + " can not be minus in "
					+ this.toString() + "\r\n");
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}

		this.type = ret.copy();

		// An empty container of unknown element type takes the other operand's element type, e.g.
		// `{} - s` with `s` a `Set<Int>`; only one side is adjusted.
		if (t1.isVoidContainerType()) {
			operants.get(0).SetElementTypeOfEmptyContainerType(t2.getElementType());
		} else if (t2.isVoidContainerType()) {
			operants.get(1).SetElementTypeOfEmptyContainerType(t1.getElementType());
		}

		return this.type;
	}

	@Override
	public ExprNode evaluateConst() {

		ExprNode leftOpnd = this.getOpndNoCopy(0).evaluateConst();
		ExprNode rightOpnd = this.getOpndNoCopy(1).evaluateConst();

		if (leftOpnd == null || rightOpnd == null) {
			return null;
		}

		if (leftOpnd.getType() == null || rightOpnd.getType() == null) {
			return null;
		}

		if (!leftOpnd.getType().isInt() || !rightOpnd.getType().isInt()) {
			return null;
		}

		// Example: folded operands `7` and `10` give `-3`; int subtraction wraps, so
		// `Integer.MIN_VALUE - 1` yields `Integer.MAX_VALUE`.
		int leftInt = Integer.parseInt(leftOpnd.getText2());
		int rightInt = Integer.parseInt(rightOpnd.getText2());
		int result = leftInt - rightInt;

		return ExprNodeFactory.createInt(result + "");
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {

		// A null from either operand means the scope is undetermined and is passed up unchanged.
		Set<ExprNode> ret = new HashSet<ExprNode>();

		for (ExprNode en : operants) {

			Set<ExprNode> enMSC = en.getMemScopeExpr();
			if (enMSC == null)
				return null;

			ret.addAll(enMSC);
		}

		return ret;
	}

	@Override
	public ExprNode copy() {
		MinusExprNode ret = new MinusExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		MinusExprNode ret = new MinusExprNode();
		ret.copyFields(this);

		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		// Exactly two operands are required; the text is rebuilt with a literal `-` between them.
		if (exprlist == null || exprlist.size() != 2)
			return;
		this.operants = exprlist;
		this.text = exprlist.get(0).getText2() + "-" + exprlist.get(1).getText2();

	}

}
