/*
 * Summation node SIGMA (def)(e) in (s): operand 0 is the summed element expression, operand 1 the
 * container, and def the bound variable. buildSymTab gives the node its own scope holding def,
 * chained to the enclosing scope. The type check needs a numeric element and a container of
 * numerics, and takes the common ancestor of the two. The memory scope joins the container's scope
 * with one extended union for each scope term of the element expression.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SIGMAExprNode extends ExprNode {
	
	Symbol def=null;
	
	public String expr2Z3() {
		System.err.println("SMT2 string for SIGMAExprNode has not been implemented!");
		return "(A SMT2 String from SigmaExprNode)";
	}

	public SymTab buildSymTab (SymTab parentSymTab){
		syTab=new SymTab();
		syTab.setNext(parentSymTab);
		// def must be set before this call, since it is inserted as the only local symbol.
		syTab.insert(def);
		return syTab;
	}
	
	/**
	 * Returns the bound variable of the sigma expr.
	 */
	public final Symbol getSym() {
		return def;
	}

	public Set<ExprNode> getMemScopeExpr() {
		//msc( SIGMA x e in s )=msc(s) U \bigcup_{m \in msc(e)} EUnion(lambda x. m in s)
		Set<ExprNode> ret=new HashSet<ExprNode>();
		Set<ExprNode> ms1=operants.get(1).getMemScopeExpr();
		// A null from either operand is passed up unchanged.
		if(ms1==null)
			return null;
		ret.addAll(ms1);
		Set<ExprNode> ms0=operants.get(0).getMemScopeExpr();
		if(ms0==null)
			return null;
		// Worked example: with msc(s)={A} and msc(e)={B,C}, the result is {A, EUnion(lambda def. B
		// in s), EUnion(lambda def. C in s)}.
		for(ExprNode ms: ms0){
			ExprNode lambdaExp=ExprNodeFactory.createLambdaSet(def.copy(), ms, operants.get(1).copy());
			ExprNode eunionExp=ExprNodeFactory.createEUnionExprNode(lambdaExp);
			ret.add(eunionExp);
		}
		return ret;
	}

	public int getPriority() {
		return 10;
	}

	public boolean isLeftAssociate() {
		return true;
	}

	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode t1=operants.get(0).getType();
		TypeForExprNode t2=operants.get(1).getType();
		if(	TypeUtils.isBadType(t1) ||
			TypeUtils.isBadType(t2)
		){
			this.type=TypeForExprNode.createErrorType();
			return this.type;
		}
		if(!t1.isNumericType()){
			TypeCheck.addErrorMsg("The first operand should be numeric!"+this.toString()+"\r\n");
			this.type=TypeForExprNode.createErrorType();
			return type;
		}
		if(!t2.isContainerType() || (!t2.getElementType().isNumericType()) ){
			TypeCheck.addErrorMsg("The 2nd operand should be containers of numerics!"+this.toString());
			this.type=TypeForExprNode.createErrorType();
			return type;
		}
		// The result joins the element expression's type with the container's element type.
		this.type=
			TypeForExprNode.getCommonAncestor(
					t1, 
					t2.getElementType()
			);
		return this.type;
	}

	public ExprNode copy() {
		SIGMAExprNode ret=new SIGMAExprNode();
		ret.copyFieldsAndOperants(this);
		//remember the auxiliary information
		ret.def=def;
		return ret;
	}
	
	public ExprNode copyRootNodeOnly() {
		SIGMAExprNode ret=new SIGMAExprNode();
		ret.copyFields(this);
		//remember the auxiliary information
		ret.def=def;
		return ret;
	}
	
	public void refresh(List<ExprNode> exprlist) {
		if(exprlist==null || exprlist.size()!=2)
			return;
		operants=exprlist;
		// The text matches getText2, but block nodes get no outer parentheses here.
		this.text="SIGMA ("+def.getDef()+")("+exprlist.get(0).getText2()+") in ("+exprlist.get(1).getText2()+")";
	}

	public String getText2() {
		String ret="SIGMA ("+def.getDef()+")("+getOpndNoCopy(0).getText2()+") in ("+this.getOpndNoCopy(1).getText2()+")";
		if(isBlock){
			ret="("+ret+")";
		}
		return ret;
	}
	
	public void setParathesis(){
		operants.get(0).setParathesis();
		operants.get(0).setBlock(false);
		operants.get(1).setParathesis();
		operants.get(1).setBlock(false);
	}
	
	public ExprNode getSetExpr(){
		return getOpndNoCopy(1);
	}
	
	public ExprNode getEleExpr(){
		return getOpndNoCopy(0);
	}
	
	
}
