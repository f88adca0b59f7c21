/*
 * Represents an integer interval from a lower bound (operand 0) to an upper bound (operand 1). It
 * is typed as a list of int when both bounds are int, emitted as "(IntegerInterval lo hi)" in
 * SMT2, and rendered as "intv(lo,hi)".
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IntvExprNode extends ExprNode {
	
	/**
	 * Adds to the existing operants list, since neither constructor creates one.
	 */
	public IntvExprNode(ExprNode lBndExpr, ExprNode upBndExpr) {
		this.operants.add(lBndExpr);
		this.operants.add(upBndExpr);		
	}
	public IntvExprNode() {

	}
	
	public String expr2Z3() {
		// E.g. bounds 1 and n give "(IntegerInterval 1 n)".
		String ret = "(IntegerInterval " + this.operants.get(0).expr2Z3() + " " + this.operants.get(1).expr2Z3() + ")";
		return ret;
	}
	@Override
	public int getPriority() {
		return 10;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}
	
	/**
	 * Clears each bound's block flag after it fixes its own parentheses, since getText2 already
	 * separates the bounds inside "intv(...)".
	 */
	public void setParathesis() {
		this.operants.get(0).setParathesis();
		this.operants.get(1).setParathesis();
		this.operants.get(0).setBlock(false);
		this.operants.get(1).setBlock(false);
	}
	
	@Override
	public Set<ExprNode> getMemScopeExpr(){
		// The union of both bounds' scopes; a null scope from either bound makes the whole result
		// null.
		Set<ExprNode> ret = new HashSet<ExprNode>();
		for (ExprNode en : this.operants) {
			Set<ExprNode> enMSC = en.getMemScopeExpr();
			if (enMSC == null) {
				return null;
			}
			ret.addAll(enMSC);
		}
		return ret;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode t1 = this.operants.get(0).getType();
		TypeForExprNode t2 = this.operants.get(1).getType();

		if (TypeUtils.isBadType(t1) || TypeUtils.isBadType(t2)) {
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		// E.g. intv(1, 5) with int bounds is typed as a list of int; a non-int bound gives the
		// error type without adding an error message.
		if (t1.isInt() && t2.isInt()) {
			this.type = TypeForExprNode.createListType(TypeForExprNode.createIntType());		
			return this.type;
		} else {
			this.type = TypeForExprNode.createErrorType();
		}
		return this.type;
	}

	@Override
	public ExprNode copy() {
		IntvExprNode ret = new IntvExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		IntvExprNode ret = new IntvExprNode();
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		// Only exactly two operands are accepted; any other list leaves the node unchanged.
		if (exprlist != null && exprlist.size() == 2) {
			this.operants = exprlist;
			this.text = "intv (" + exprlist.get(0).getText2() + "," +  exprlist.get(1).getText2() + ")";
		}

	}

	@Override
	public String getText2 () {
		String ret = "";
		ret = "intv(" + this.operants.get(0).getText2()  + "," + this.operants.get(1).getText2()+ ")" ;
		// When marked as a block, the whole interval is wrapped in parentheses, e.g.
		// "(intv(1,5))".
		if (this.isBlock) {
			 ret = "("+ ret + ")";
		}
		return ret;
	}
}
