/*
 * Integer remainder node. Both operands must be typed int, with no numeric widening, and the
 * result is int. Constant operands are folded with Java's `%`.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModExprNode extends UnComutativeBinaryExprNode {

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

		TypeForExprNode t1 = operants.get(0).getType();
		TypeForExprNode t2 = operants.get(1).getType();

		if (TypeUtils.isBadType(t1) || TypeUtils.isBadType(t2)) {
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}

		if (t1.isInt() && t2.isInt()) {
			this.type = TypeForExprNode.createIntType();
		} else {
			TypeCheck.addErrorMsg("Both of the oprands of % must be integer!\r\n");
			this.type = TypeForExprNode.createErrorType();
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

		int leftInt = Integer.parseInt(leftOpnd.getText2());
		int rightInt = Integer.parseInt(rightOpnd.getText2());
		// Java's `%` takes the dividend's sign, so `-7 % 3` gives `-1` and `7 % -3` gives `1`; a
		// folded zero divisor throws `ArithmeticException`, which is not caught here.
		int result = leftInt % rightInt;

		return ExprNodeFactory.createInt(result + "");

	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {

		Set<ExprNode> ret = new HashSet<ExprNode>();

		for (ExprNode en : operants) {

			// A null from either operand means the scope is undetermined and is returned at once.
			Set<ExprNode> enMSC = en.getMemScopeExpr();
			if (enMSC == null)
				return null;

			ret.addAll(enMSC);
		}

		return ret;
	}

	@Override
	public ExprNode copy() {
		ModExprNode ret = new ModExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		ModExprNode ret = new ModExprNode();
		ret.copyFields(this);

		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		// Lists without exactly two operands are ignored; otherwise the text is rebuilt with
		// `this.operator` between the two operand texts.
		if (exprlist == null || exprlist.size() != 2)
			return;
		this.operants = exprlist;
		this.text = exprlist.get(0).getText2() + this.operator + exprlist.get(1).getText2();

	}

}
