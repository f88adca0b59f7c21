/*
 * Expression node for a string literal with no operands; getText2 wraps the stored text in double
 * quotes. Type synthesis yields the string type and also stores it in the inherited type field,
 * and the memory-scope set is always a new empty set.
 */
package edu.melnevan.cs.antlr;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StringConstExprNode extends ExprNode {

	String strConst = "";
	
	public StringConstExprNode(String st) {
		this.strConst = st;
	}
	
	
	@Override
	public void setParathesis() {
		
	}

	@Override
	public String expr2Z3() {
		return null;
	}

	@Override
	public String getText2() {
		return ("\"" + strConst + "\"");
	}

	@Override
	public int getPriority() {
		return 10;
	}

	@Override
	public boolean isLeftAssociate() {
		return false;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		return new HashSet<ExprNode>();
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		type = TypeForExprNode.createStringType();
		return this.type;
	}

	@Override
	public ExprNode copy() {
		ExprNode r = new StringConstExprNode(this.strConst);
		r.copyFields(this);
		return r;
	}

	/**
	 * Unlike copy, this builds the node from the text alone without copyFields, so inherited
	 * fields keep their defaults.
	 */
	@Override
	public ExprNode copyRootNodeOnly() {
		return new StringConstExprNode(this.strConst);
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
	}

}
