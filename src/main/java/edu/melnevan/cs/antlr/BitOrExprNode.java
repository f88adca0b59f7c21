/*
 * Expression node for bitwise |. It types the result as int only when both operands are int, and
 * otherwise reports an error. It supplies priority 3, left associativity, copying, and rebuilding
 * from a two-element operand list.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * |运算
 *
 */
public class BitOrExprNode extends ComutativeBinaryExprNode {
	/**
	 * |运算的类型要求比较严格，两个argument必须都是整数类型，不能与boolean类型混用
	 */
	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode t1 = operants.get(0).getType(),
				t2 = operants.get(1).getType();
		// An operand already typed as an error gives an error type without adding another message.
		if (TypeUtils.isBadType(t1) || TypeUtils.isBadType(t2)) {
			type = TypeForExprNode.createErrorType();
		} else if (t1.isInt() && t2.isInt()) {
			type = TypeForExprNode.createIntType();
		} else {
			TypeCheck.addErrorMsg("The opnds of | should only be integers: " + this.toString() + "\r\n");
			type = TypeForExprNode.createErrorType();
		}
		return type;
	}
	
	public int getPriority() {
		return 3;
	}
	
	public boolean isLeftAssociate() {
		return true;
	}
	
	@Override
	public Set<ExprNode> getMemScopeExpr() {
		// This is the union of both operands' sets. A null from either side makes the whole result
		// null.
		Set<ExprNode> ret = new HashSet<>();
		Set<ExprNode> ms1 = operants.get(0).getMemScopeExpr();
		if (ms1 == null)
			return null;
		ret.addAll(ms1);
		Set<ExprNode> ms2 = operants.get(1).getMemScopeExpr();
		if (ms2 == null)
			return null;
		ret.addAll(ms2);
		return ret;
	}

	@Override
	public ExprNode copy() {
		BitOrExprNode ret = new BitOrExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}
	
	@Override
	public ExprNode copyRootNodeOnly() {
		BitOrExprNode ret = new BitOrExprNode();
		ret.copyFields(this);
		return ret;
	}
	
	@Override
	public void refresh(List<ExprNode> exprlist) {
		// Lists of any size but two are ignored. The rebuilt text has no spaces around the
		// operator, unlike getText2.
		if (exprlist == null || exprlist.size() != 2)
			return;
		this.operants = exprlist;
		text = exprlist.get(0).getText2() + operator + exprlist.get(1).getText2();
	}
}
