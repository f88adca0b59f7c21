/*
 * Indexing node "a[i]", translated to SMT "(select a i)". Typing accepts an array with an int
 * index, a list with an int index, or a Map whose key type equals the index type. The memory scope
 * is the union of the scopes of both operands.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ArrayExprNode extends ExprNode{
	
	
	@Override
	public String expr2Z3() {
		String ret = null;
		ret = "(select " + getOpndNoCopy(0).expr2Z3() + " "+ getOpndNoCopy(1).expr2Z3() + ")";
		return ret;

	}

	@Override
	public void setParathesis() {
		operants.get(0).setParathesis();
		// Only the base can need parentheses, when it binds looser than indexing; the index is
		// enclosed by brackets and never does.
		if(operants.get(0).getPriority() < this.getPriority()){
			operants.get(0).setBlock();
		}
		operants.get(1).setParathesis();
		operants.get(1).setBlock(false);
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
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode t1 = operants.get(0).getType();
		TypeForExprNode t2 = operants.get(1).getType();
		if (TypeUtils.isBadType(t1)||TypeUtils.isBadType(t2)) {
			type = TypeForExprNode.createErrorType();
			return type;
			}
			
		// The array case reuses the element type object, while the list and map cases return
		// copies.
		if(t1.isArray() && t2.isInt()) {
			type = t1.forArray;
		}
		
		else if(t1.isListType() && t2.isInt()) {
			// A list with no element type yields the any type, so a[i] still type-checks.
			if(t1.forList!=null)
				type = t1.forList.copy();
			else
				type = TypeForExprNode.createAnyType();
		}
		// Check this case: Map<int, int> a = ...; 
		// in this case, a[10] is represented by array;
		else if (t1.name.equals("Map") && t1.forMap1.equals(t2)) {
			type = t1.forMap2.copy();
		}
		
		else {
			TypeCheck.addErrorMsg("Unexpected type for " + this.getText2() + "\r\n");
			type = TypeForExprNode.createErrorType();
			return type;
		}
		
		return type;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		Set<ExprNode> arrMSC = operants.get(0).getMemScopeExpr();
		Set<ExprNode> indMSC = operants.get(1).getMemScopeExpr();
		
		// A null scope from either operand propagates as null.
		if(arrMSC==null||indMSC==null)
			return null;
		
		ret.addAll(arrMSC);
		ret.addAll(indMSC);
		return ret;
	}
	
	// functions specified for copy
	public ExprNode copy() {
		ArrayExprNode ret = new ArrayExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
		
	}
	
	public ExprNode copyRootNodeOnly() {
		ArrayExprNode ret = new ArrayExprNode();
		ret.copyFields(this);
		return ret;
		
	}
	
	/**
	 * This function is used by the 'copy' operation.
	 * @param exprlist
	 */
	public void refresh(List<ExprNode> exprlist) {
		if (exprlist==null||exprlist.size()!=2)
			return;
		operants = exprlist;
		text = exprlist.get(0).getText2() + operator + exprlist.get(1).getText2() + "]";

	}
	
	/**
	 * Rebuilt from the operands each time, for example "a[i+1]", and wrapped in parentheses when
	 * blocked.
	 */
	public String getText2(){
		String ret = "";		
		ret = operants.get(0).getText2() + "[" + operants.get(1).getText2() + "]";
		
		if(isBlock)
			ret = "(" + ret + ")" ;
		
		return ret;
	}
}
