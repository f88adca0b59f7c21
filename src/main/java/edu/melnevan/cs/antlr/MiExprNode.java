/*
 * Unary prefix node that requires a numeric operand, takes that operand's type, prints `(operator
 * operand)` for Z3, and folds an int constant by negating it.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiExprNode extends UnaryExprNode {

	@Override
	public String expr2Z3() {
		String ret = "(" + operator + " " + operants.get(0).expr2Z3() + ")";
		return ret;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {

		TypeForExprNode t1 = operants.get(0).getType();
		if (TypeUtils.isBadType(t1)) {
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}

		if (!t1.isNumericType()) {
			TypeCheck.addErrorMsg("The operand of a MiExprNode should be numeric!\r\n");
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}

		this.type = t1.copy();

		return this.type;
	}

	@Override
	public int getPriority() {
		// Binds tighter than `%` (8) and binary minus (7) but looser than member calls (10), and
		// groups right to left.
		return 9;
	}

	@Override
	public boolean isLeftAssociate() {
		return false;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {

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
		MiExprNode ret = new MiExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		MiExprNode ret = new MiExprNode();
		ret.copyFields(this);

		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		// A list without exactly one element is silently ignored.
		if (exprlist == null || exprlist.size() != 1)
			return;
		this.operants = exprlist;
		this.text = this.operator + exprlist.get(0).getText2();
	}

	@Override
	public ExprNode evaluateConst() {
		// Folding is attempted only when this node is typed int.
		if (TypeUtils.isBadType(this.getType()) || !this.getType().isInt())
			return null;

		ExprNode opnd = this.getOpndNoCopy(0).evaluateConst();
		if (opnd == null)
			return null;

		try {
			// Operand text that does not parse as an int makes the fold return null. Example: an
			// operand folding to `5` gives `-5`, and negating `Integer.MIN_VALUE` wraps back to
			// itself.
			int value = Integer.parseInt(opnd.getText2());
			value = -value;
			ExprNode ret = ExprNodeFactory.createInt(value + "");
			return ret;

		} catch (Exception e) {
			return null;
		}

	}

}
