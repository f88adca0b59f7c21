package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ATExprNode extends ExprNode {
	// The number in (...)@atPos
	int atPos = -1;

	// Name returned as the SMT2 form of this expression.
	String nameOfSMT2;

	@Override
	public String getTextForFinePrint( int tabCnt ) {
		String ret = "";
		if (isBlock) {
			ret += "(\r\n";
		}
		ret += getOpndNoCopy(0).getTextForFinePrint(tabCnt + 1);
		if (isBlock) {
			ret += ")";
		}
		ret += "@" + atPos;
		return ret;
	}

	public void setNameOfSMT2(String name) {
		nameOfSMT2 = name;
	}

	@Override
	public String expr2Z3() {
		// The SMT2 form is only the name set by setNameOfSMT2; it is null until that setter has
		// been called.
		return nameOfSMT2;
	}

	@Override
	public int getPriority() {
		return 10;
	}

	@Override
	public void setParathesis() {
		// The array k is never read.
		int[] k = new int[100];
		ExprNode operand = operants.get(0);
		operand.setParathesis();
		// Basic operands are printed bare as x@n; all other operands are set as blocks so that the
		// "@" applies to the whole expression.
		if( operand instanceof BasicExprNode ){
			operand.setBlock( false );
		}
		else{
			operand.setBlock( true );
		}
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public int getAtNum() {
		return atPos;
	}

	/**
	 * The type of an AT expression is the same as its only operand.<br>
	 * Note: this function will set <code>type</code> field and return the set
	 * <code>type</code> field.
	 */
	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode t = operants.get(0).getType();
		if( TypeUtils.isBadType(t) ){
			type = TypeForExprNode.createErrorType();
		}
		else{
			type = t.copy();
		}
		return type;
	}

	/**
	 * AT expressions can not be used as a memory scope expression.
	 * So we will return an empty set if using this function.
	 */
	@Override
	public Set<ExprNode> getMemScopeExpr() {
		return new HashSet<ExprNode>();
	}

	@Override
	public ExprNode copy() {
		ATExprNode ret = new ATExprNode();
		ret.copyFieldsAndOperants(this);
		ret.atPos = atPos;
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		ATExprNode ret = new ATExprNode();
		ret.copyFields(this);
		ret.atPos = atPos;
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		// This expects exactly two expressions, even though the node is built with one operand;
		// any other count leaves the node unchanged.
		if (exprlist == null || exprlist.size() != 2) {
			return;
		}
		operants = exprlist;
		text = exprlist.get(0).getText2() + operator + exprlist.get(1).getText2();
	}

	@Override
	public String getText2() {
		String ret = "";
		ret = operants.get(0).getText2() + "@" + atPos;
		if (isBlock) {
			ret = "(" + ret + ")";
		}
		return ret;
	}

	public void setAtNum(int pptNum) {
		this.atPos = pptNum;
	}
}
