/*
 * Represents an expression that failed to parse or type. Every query returns a fixed placeholder:
 * an error type, a marker SMT string, and marker text. The memory scope is null.
 */
package edu.melnevan.cs.antlr;

import java.util.List;
import java.util.Set;

public class ErrorExprNode extends ExprNode {

	@Override
	public String expr2Z3() {
		String ret = "(The SMT2 string for ERRORExpression)";
		System.err.println("Error expression encounted.");
		return ret;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		System.err.println("No memory scope for an error expression.");
		return null;
	}

	@Override
	public int getPriority() {
		// Priority 0, the lowest among the nodes here, so any parent that compares priorities will
		// parenthesize it.
		return 0;
	}

	@Override
	public void setParathesis() {
		this.setBlock();
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		// Returns a new error type each time without storing it in this.type.
		return TypeForExprNode.createErrorType();
	}

	@Override
	public ExprNode copy() {
		ErrorExprNode ret = new ErrorExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		ErrorExprNode ret = new ErrorExprNode();
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {

	}

	@Override
	public String getText2() {
		return "(An error expression)";
	}

}
