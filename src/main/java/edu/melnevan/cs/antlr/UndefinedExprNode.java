/*
 * Expression node that stands for an undefined expression and carries priority 0. It renders as
 * fixed text and synthesizes the error type. Its memory-scope query prints a message to standard
 * error and returns null rather than a set.
 */
package edu.melnevan.cs.antlr;

import java.util.List;
import java.util.Set;

/**
 * 
 * Refering to an undefined expression.
 * 
 */
class UndefinedExprNode extends ExprNode {

	@Override
	public String expr2Z3() {
		System.err
				.println("SMT2 string for UndefinedExprNode has not been implemented!");
		return "SMT2 string for UndefinedExprNode has not been implemented!";
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		System.err.println("No memory scope for undefined expressions!");
		return null;
	}

	@Override
	public void setParathesis() {
		setBlock();
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		// Unlike StringConstExprNode, the result is not stored in the inherited type field.
		return TypeForExprNode.createErrorType();
	}

	@Override
	public ExprNode copy() {
		UndefinedExprNode ret = new UndefinedExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		UndefinedExprNode ret = new UndefinedExprNode();
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
	}

	@Override
	public String getText2() {
		return "(An undefined expression)";
	}

}
