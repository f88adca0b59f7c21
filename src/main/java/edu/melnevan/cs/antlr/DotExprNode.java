/*
 * Represents member access as operand 0 followed by a dot and the field name stored in IDName. It
 * handles printing, parenthesization and copying. Its SMT translation and memory scope only report
 * to stderr, and synthesisTypeFromOpnds returns whatever type is already stored.
 */
package edu.melnevan.cs.antlr;

import java.util.List;
import java.util.Set;

public class DotExprNode extends ExprNode {

	@Override
	public String getFieldName() {
		return IDName;
	}

	@Override
	public boolean isAddAt() {
		return this.getOpndNoCopy(0).isAddAt();
	}

	/**
	 * IDName is not copied by copyFields, so both copy methods set it explicitly.
	 */
	String IDName;

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		System.err.println("The dot expression is no longer supproted!");
		return null;
	}

	@Override
	public String expr2Z3() {
		String ret = "The SMT2 string for Dot expression has not been implemented";
		System.err
				.println("A dot expression encounted: dot expression should be treated as MemberFieldAccessExprNode!");
		/** @TODO how to deal with DOTExpr */
		return ret;
	}

	@Override
	public void setParathesis() {
		this.operants.get(0).setParathesis();
		if (this.operants.get(0).getPriority() < this.getPriority()) {
			this.operants.get(0).setBlock(true);
		} else {
			this.operants.get(0).setBlock(false);
		}
	}

	@Override
	public int getPriority() {
		return 9;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		System.err.println("The type for a dot expression may be incorrect!");
		return this.type;
	}

	@Override
	public ExprNode copy() {
		DotExprNode ret = new DotExprNode();
		ret.copyFieldsAndOperants(this);
		ret.IDName = this.IDName;
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		DotExprNode ret = new DotExprNode();
		ret.copyFields(this);
		ret.IDName = this.IDName;
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		if ((exprlist == null) || (exprlist.size() != 1)) {
			return;
		}
		this.operants = exprlist;
		// Unlike getText2, which adds brackets only when isBlock is set, refresh always wraps the
		// rebuilt text in parentheses.
		this.text = "(" + exprlist.get(0).getText2() + "." + this.IDName + ")";
	}

	@Override
	public String getText2() {
		String ret = "";
		ret = this.operants.get(0).getText2() + "." + this.IDName;
		if (this.isBlock == true) {
			ret = "(" + ret + ")";
		}
		return ret;
	}

}
