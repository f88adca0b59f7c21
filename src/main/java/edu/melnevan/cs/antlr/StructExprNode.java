/*
 * Expression node rendered as operand->IDName. The single operand sits at operants index 0 and the
 * field name in IDName. Bracketing, the add-at check and text output all defer to that operand.
 * Its memory scope is the operand's scope plus the address of a copy of this node.
 */
package edu.melnevan.cs.antlr;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StructExprNode extends ExprNode {
	String IDName = null;

	public StructExprNode() {
	}

	@Override
	public String expr2Z3() {
		System.err.println("This kind of expression should not appear!");
		return "(A SMT2 String for StructExprNode. THIS SHOULD NOT HAPPEN!)";
	}

	@Override
	public void setParathesis() {
		ExprNode operand = operants.get(0);
		operand.setParathesis();

		// The operand is bracketed only when its priority is strictly below 10. An equal-priority
		// operand such as another field access stays bare, so a->f->g prints without inner
		// parentheses.
		if (operand.getPriority() < this.getPriority())
			operand.setBlock(true);
		else
			operand.setBlock(false);
	}

	@Override
	public int getPriority() {
		return 10;
	}

	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public boolean isAddAt() {
		return (this.getOpndNoCopy(0).isAddAt());
	}

	@Override
	public String getFieldName() {
		return IDName;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		System.err
				.println("Structure expression is replaced by member field expressions.");
		Set<ExprNode> ret = new HashSet<ExprNode>();
		ret.addAll(operants.get(0).getMemScopeExpr());
		ExprNode expp = this.copy();
		ExprNode exp = ExprNodeFactory.create("&", expp);
		ret.add(exp);
		return ret;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		System.err.println("Indirect struct field access is not supported here!");
		return null;
	}

	@Override
	public ExprNode copy() {
		StructExprNode ret = new StructExprNode();
		ret.copyFieldsAndOperants(this);
		ret.IDName = this.IDName;
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		StructExprNode ret = new StructExprNode();
		ret.copyFields(this);
		ret.IDName = this.IDName;
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		// Only a list of exactly one operand is accepted; a null list or any other size leaves the
		// node untouched. The stored text gets outer parentheses, unlike getText2.
		if(exprlist == null || exprlist.size() != 1)
			return;
		this.operants = exprlist;
		this.text = "(" + exprlist.get(0).getText2() + "->" + this.IDName + ")";
		return;
	}

	@Override
	public String getText2() {
		String ret = "";
		ret = operants.get(0).getText2() + "->" + this.IDName;
		if (this.isBlock) {
			ret = "(" + ret + ")";
		}
		return ret;
	}

}
