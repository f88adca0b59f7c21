package edu.melnevan.cs.antlr;

import java.util.HashSet;
import java.util.List;
import java.util.Set;



/**
 * Placeholder for the parameter with number ParaNo, optionally carrying a class constraint string.
 */
public class ParameterExprNode extends ExprNode {

	//To indicate to which parameter this node corresponds,
	//a paramter No. is added
	
	int ParaNo;
	String exprClassConstraint;	//The Class Constraint of the expr
	
	ParameterExprNode(int no) {
		ParaNo = no;
		exprClassConstraint = null;
	}
	ParameterExprNode(int no, String exprCls) {
		exprClassConstraint = exprCls;
		this.ParaNo = no;
	}
	

	public String getClsConstraint() {
		return this.exprClassConstraint;
	}
	@Override
	public void setParathesis() {
		return ;
	}

	@Override
	public String expr2Z3() {
		
		System.err.println("SMT2 string for LambdaExprNode has not been implemented!");
		
		return "(SMT2 string for ParameterExprNode has not been implemented!)";
		
	}
	
	public int getParaNo() {
		return ParaNo;
	}

	@Override
	public String getText2() {
		
		return "<Parameter:" + ParaNo + ">";
		
	}

	@Override
	public int getPriority() {
		return 10;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
	
		// An empty set, not null, so callers that union scopes carry on instead of giving up.
		return new HashSet<ExprNode>();	//a ParameterExprNode only represents the referred memory objects. It makes changes on no other objects
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		// No operands to derive from; the type is whatever was stored on the node beforehand.
		return type;
	}

	@Override
	public ExprNode copy() {
		ExprNode ret = new ParameterExprNode(this.ParaNo, this.exprClassConstraint);
		ret.copyFields(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		ExprNode ret = new ParameterExprNode(ParaNo, exprClassConstraint);
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {}

}
