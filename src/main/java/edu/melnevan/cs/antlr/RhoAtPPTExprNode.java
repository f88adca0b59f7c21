/*
 * Boolean-typed marker for the state at program point ppt. subNo tells apart several markers at
 * one point and defaults to 0; the marker prints as Rho:ppt:subNo. Its memory scope is one MSCV
 * node wrapping a copy of itself.
 */
package edu.melnevan.cs.antlr;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RhoAtPPTExprNode extends ExprNode {
	int ppt;

	public int getPPT() {
		return ppt;
	}

	int subNo;

	public RhoAtPPTExprNode(int thePPT) {
		ppt = thePPT;
		subNo = 0;
	}

	public RhoAtPPTExprNode(int thePPT, int sNo) {
		ppt = thePPT;
		subNo = sNo;
	}

	public void setParathesis() {

	}

	public String expr2Z3() {
		return null;
	}

	public String getText2() {
		return "Rho:" + ppt + ":" + subNo;
	}

	public int getPriority() {
		return 10;
	}

	public boolean isLeftAssociate() {
		return false;
	}

	public Set<ExprNode> getMemScopeExpr() {
		// The cast holds because copy always builds a RhoAtPPTExprNode.
		ExprNode memExprNode = ExprNodeFactory.createMSCVExprNode((RhoAtPPTExprNode)this.copy());
		Set<ExprNode> mems=new HashSet<ExprNode>();
		mems.add(memExprNode);
		return mems;
	}

	public TypeForExprNode synthesisTypeFromOpnds() {
		type = TypeForExprNode.createBoolType();
		return type;
	}

	public ExprNode copy() {
		ExprNode ret = new RhoAtPPTExprNode(ppt,subNo);
		ret.copyFields(this);
		return ret;
	}

	public ExprNode copyRootNodeOnly() {
		// Unlike copy, this does not call copyFields, so only ppt and subNo carry over.
		ExprNode ret = new RhoAtPPTExprNode(ppt,subNo);
		return ret;
	}

	public void refresh(List<ExprNode> ol2) {
	}

	public int getSubNo() {
		return subNo;
	}
}
