/*
 * Represents implication between two boolean operands; the type is bool only when both operands
 * are bool. The memory scope is the first operand's scope plus one term for the second operand,
 * built from a copy of the first operand, the second's joined scope and vset.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImplyExprNode extends UnComutativeBinaryExprNode {

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode t1 = operants.get(0).getType();
		TypeForExprNode t2 = operants.get(1).getType();

		if (TypeUtils.isBadType(t1) || TypeUtils.isBadType(t2)) {
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		// A non-bool operand is reported and gives the error type; an operand that already has a
		// bad type gives the error type without a new message.
		if (t1.isBool() && t2.isBool()) {
			this.type = TypeForExprNode.createBoolType();
		} else {
			TypeCheck.addErrorMsg("The types of two operands of a imply expr node should be booleans!\r\n");
			this.type = TypeForExprNode.createErrorType();
		}
		return this.type;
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
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		Set<ExprNode> ms1 = operants.get(0).getMemScopeExpr();
		if (ms1 == null) {
			return null;
		}
		ret.addAll(ms1);
		Set<ExprNode> ms2 = operants.get(1).getMemScopeExpr();
		if (ms2 == null) {
			return null;
		}
		ExprNode ms2Expr = null;
		// Joins the memory scopes of the second operand with "+"
		for (ExprNode e : ms2) {
			if (ms2Expr == null) {
				ms2Expr = e;
			} else {
				ms2Expr = ExprNodeFactory.create("+", ms2Expr, e);
			}
		}
		// When the second operand has no scope, or its joined scope equals the vset node, only the
		// constant vset is added.
		if (ms2Expr == null || ms2Expr.equals(ExprNodeFactory.vsetExprNode)){
			ret.add(ExprNodeFactory.createConst("vset"));
		} else {
			// The first operand is copied so the new scope term does not share its subtree with
			// this node.
			ExprNode secondMS = ExprNodeFactory.create(operants.get(0).copy(), ms2Expr, ExprNodeFactory.createConst("vset"));
			ret.add(secondMS);
		}
		
		return ret;
	}

	@Override
	public ExprNode copy() {
		ImplyExprNode ret = new ImplyExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		ImplyExprNode ret = new ImplyExprNode();
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		// Only exactly two operands are accepted; the text is rebuilt from their texts around the
		// operator.
		if (exprlist != null && exprlist.size() == 2) {
			this.operants = exprlist;
			this.text = exprlist.get(0).getText2() + this.operator
					+ exprlist.get(1).getText2();
		}
	}
}
