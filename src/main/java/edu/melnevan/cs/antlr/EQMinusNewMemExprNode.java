/*
 * Represents a predicate node named EQMinusNewMem that relates two set-of-pointer operands,
 * together with an integer ppt. The node prints as EQMinusNewMem(s,p,ppt), types as bool, and
 * takes its memory scope from the first operand.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.List;
import java.util.Set;

public class EQMinusNewMemExprNode extends ExprNode {
	/**
	 * Carried through copy, printed as the third argument, and exposed through getPPT and setPPT.
	 */
	int ppt;

	public EQMinusNewMemExprNode() {
		super();
	}

	/**
	 * Operand 0 is sExpr and operand 1 is pExpr. The type check and the memory scope rely on this
	 * order.
	 */
	public EQMinusNewMemExprNode(ExprNode sExpr, ExprNode pExpr, int prevPPT) {
		super();
		ppt = prevPPT;
		operants.add(sExpr);
		operants.add(pExpr);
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
		return "EQMinusNewMem(" + this.operants.get(0).getText2() + ","
				+ this.operants.get(1).getText2() + "," + ppt + ")";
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
		return operants.get(0).getMemScopeExpr();
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode sucType = operants.get(0).getType();
		TypeForExprNode preType = operants.get(1).getType();
		TypeForExprNode setptr = TypeForExprNode.createSetType(TypeForExprNode
				.createPtr());
		if (TypeUtils.isBadType(sucType) || TypeUtils.isBadType(preType)
				|| !sucType.isCastCompatible(setptr)
				|| !preType.isCastCompatible(setptr)) {
			type = TypeForExprNode.createErrorType();
			return type;
		}
		type = TypeForExprNode.createBoolType();
		return type;
	}

	@Override
	public ExprNode copy() {
		EQMinusNewMemExprNode ret = new EQMinusNewMemExprNode();
		ret.copyFieldsAndOperants(this);
		ret.ppt = ppt;
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		EQMinusNewMemExprNode ret = new EQMinusNewMemExprNode();
		ret.setPPT(ppt);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {

	}

	public int getPPT() {
		return ppt;
	}

	public void setPPT(int thePPT) {
		ppt = thePPT;
	}

}
