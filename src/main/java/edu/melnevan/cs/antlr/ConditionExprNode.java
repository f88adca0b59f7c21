/*
 * Node for the ternary a ? b : c, with operand 0 the condition and operands 1 and 2 the branches.
 * It emits Z3 as an ite term and types itself as the branches' common ancestor when the condition
 * is boolean. It folds to one branch when the condition evaluates to the constant true or false.
 * Its memory-scope set holds one conditional expression choosing between the two branches' sets.
 * At priority 0, the lowest, it is the only shown node whose branches are wrapped on equal
 * priority.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 条件表达式(a ? b : c)
 *
 */
public class ConditionExprNode extends ExprNode {
	@Override
	public String expr2Z3() {
		String ret = "(ite ";
		// Operands are emitted in the order condition, then, else. For example, a, b, c give "(ite
		// a b c)", with two spaces after ite.
		for (ExprNode subs : this.operants)
			ret += " " + subs.expr2Z3();
		ret += ")";
		return ret;
	}
	
	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode t0 = operants.get(0).getType(),//条件
				t1 = operants.get(1).getType(),
				t2 = operants.get(2).getType();
		TypeForExprNode ret = null;
		if (TypeUtils.isBadType(t0) || TypeUtils.isBadType(t1) || TypeUtils.isBadType(t2)) {
			ret = TypeForExprNode.createErrorType();
		} else if (t0.isBool() && TypeForExprNode.getCommonAncestor(t1, t2) != null) {
			ret = TypeForExprNode.getCommonAncestor(t1, t2);//如果t1和t2没有共同祖先，返回null
			// A non-null but bad ancestor is reported as a mismatch, stored and returned early.
			if (TypeUtils.isBadType(ret)) {
				TypeCheck.addErrorMsg("Types of " + operants.get(1).getText2() + " and " +
						operants.get(2).getText2() + " don't match in conditional expression.\r\n");
				ret = TypeForExprNode.createErrorType();
				type = ret;
				return ret;
			}
			
			// An empty container branch borrows the other branch's element type, and the result is
			// a copy of that other branch's type. If neither branch is empty, ret stays the common
			// ancestor.
			if (t1.isVoidContainerType()) {//空容器的元素类型取另一分支的元素类型
				operants.get(1).SetElementTypeOfEmptyContainerType(t2.getElementType());
				ret = t2.copy();
			} else if (t2.isVoidContainerType()) {
				operants.get(2).SetElementTypeOfEmptyContainerType(t1.getElementType());
				ret = t1.copy();
			}
		} else if (!t0.isBool()) {
			TypeCheck.addErrorMsg("The condition part of this conditional-expression is not boolean: " + 
					this.toString() + "\r\n");
			ret = TypeForExprNode.createErrorType();
		} else {//type of then branch and else branch is not compatible
			TypeCheck.addErrorMsg("The types of branches are not compatible: " + 
					this.toString() + "\r\n");
			ret = TypeForExprNode.createErrorType();
		}
		this.type = ret;
		return ret;
	}

	@Override
	public void setParathesis() {
		this.operants.get(0).setParathesis();
		this.operants.get(1).setParathesis();
		this.operants.get(2).setParathesis();
		// The condition is wrapped only below priority 0, while the branches are wrapped at
		// priority 0 too. So a nested conditional in a branch prints in parentheses, and one in
		// the condition does not.
		if (this.operants.get(0).getPriority() < this.getPriority()) {
			this.operants.get(0).setBlock();
		} else {
			this.operants.get(0).setBlock(false);
		}
		if (this.operants.get(1).getPriority() <= this.getPriority()) {
			this.operants.get(1).setBlock();
		} else {
			this.operants.get(1).setBlock(false);
		}
		if (this.operants.get(2).getPriority() <= this.getPriority()) {
			this.operants.get(2).setBlock();
		} else {
			this.operants.get(2).setBlock(false);
		}
	}

	@Override
	public int getPriority() {
		return 0;//最低的优先级
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public ExprNode evaluateConst() {
		// Returns null unless the condition folds to the factory's true or false node. Only the
		// chosen branch is then evaluated.
		ExprNode con = this.getOpndNoCopy(0).evaluateConst(); // con是condition
		if (con == null)
			return null;
		else if (con.equals(ExprNodeFactory.trueExprNode))
			return this.getOpndNoCopy(1).evaluateConst();//条件为真，取此部分
		else if (con.equals(ExprNodeFactory.falseExprNode))
			return this.getOpndNoCopy(2).evaluateConst();
		else return null;
	}
	
	@Override
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = new HashSet<>();
		Set<ExprNode> cndMSC = operants.get(0).getMemScopeExpr();
		// A null set from the condition or either branch makes the whole result null.
		if (cndMSC == null)
			return null;
		ret.addAll(cndMSC);
		Set<ExprNode> ms1 = operants.get(1).getMemScopeExpr();
		Set<ExprNode> ms2 = operants.get(2).getMemScopeExpr();
		if (ms1 == null || ms2 == null)
			return null;
		// Each branch's set is folded into one left-nested "+" expression, and an empty set
		// becomes the constant vset. For example, {x, y} gives x + y, with HashSet iteration order
		// deciding which comes first.
		ExprNode ms1Expr = null;
		for (ExprNode e : ms1) {
			if (ms1Expr == null)
				ms1Expr = e;
			else
				ms1Expr = ExprNodeFactory.create("+", ms1Expr, e);
		}
		if (ms1Expr == null)
			ms1Expr = ExprNodeFactory.createConst("vset");
		
		ExprNode ms2Expr = null;
		for (ExprNode e : ms2) {
			if (ms2Expr == null)
				ms2Expr = e;
			else
				ms2Expr = ExprNodeFactory.create("+", ms2Expr, e);
		}
		if (ms2Expr == null)
			ms2Expr = ExprNodeFactory.createConst("vset");
		
		// Builds cond ? ms1Expr : ms2Expr over a copy of the condition and adds it alongside the
		// condition's own entries.
		ExprNode msbranches = ExprNodeFactory.create(operants.get(0).copy(), ms1Expr, ms2Expr);
		ret.add(msbranches);
		return ret;
	}
	
	@Override
	public ExprNode copy() {
		ConditionExprNode ret = new ConditionExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}
	
	@Override
	public ExprNode copyRootNodeOnly() {
		ConditionExprNode ret = new ConditionExprNode();
		ret.copyFields(this);
		return ret;
	}
	
	@Override
	public void refresh(List<ExprNode> exprlist) {
		// Lists of any size but three are ignored. The text is rebuilt with no spaces around ? and
		// :.
		if (exprlist == null || exprlist.size() != 3)
			return;
		this.operants = exprlist;
		text = exprlist.get(0).getText2() + "?" + exprlist.get(1).getText2() 
				+ ":" + exprlist.get(2).getText2();
	}
	
	@Override
	public String getTextForFinePrint(int tabCnt) {
		String ret = "";
		if (this.isBlock) {
			ret += ExprNode.getTabString(tabCnt) + "(";
		}
		// The condition keeps the current indent. Both branches go one level deeper, with ? and :
		// each on its own line.
		ret += this.operants.get(0).getTextForFinePrint(tabCnt) +//条件不用加缩进
				"\r\n" + getTabString(tabCnt) + "?" + "\r\n";
		ret += this.operants.get(1).getTextForFinePrint(tabCnt + 1) +
				"\r\n" + getTabString(tabCnt) + " : \r\n" ;
		ret += this.operants.get(2).getTextForFinePrint(tabCnt + 1);
		if (this.isBlock) {
			ret += ExprNode.getTabString(tabCnt) + ")";
		}
		return ret;
	}
	
	@Override 
	public String getText2() {
		String ret = "";
		// Unlike BinaryExprNode.getText2, this does not call setParathesis on operands.
		// Parentheses come only from isBlock flags already set, for example by setParathesis.
		ret = this.operants.get(0).getText2() + " ? " + operants.get(1).getText2() +
						" : " + operants.get(2).getText2();
		if (this.isBlock) {
			ret = "(" + ret + ")";
		}
		return ret;
	}
}
