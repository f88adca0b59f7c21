/*
 * Represents an MSCV term in one of two forms: a named assertion variable, or a wrapped expression
 * held as operand 0. Only the named form has an SMT string, "MSCVC." followed by the name. Only
 * the wrapped form can type-check, and only when its operand is a RhoAtPPTExprNode with a good
 * type; the result is a set of pointers. Its memory scope is the node itself.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MSCAssertVarExprNode extends ExprNode {

	String assertVarName;
	
	public MSCAssertVarExprNode( String varName ) {
		assertVarName = varName;
	}
	
	/**
	 * Wrapped form: the name is null and the operand list is replaced by a new list holding just
	 * rhoExpr.
	 */
	public MSCAssertVarExprNode( ExprNode rhoExpr ) {
		assertVarName = null;
		operants = new ArrayList<ExprNode>();
		operants.add(rhoExpr);
	}
	
	@Override
	public void setParathesis() {
	}

	@Override
	public String expr2Z3() {

		if( assertVarName != null )
			return "MSCVC."+assertVarName;
		return "(No z3 string for MSCV(expr))";
		
	}

	@Override
	public String getText2() {
		
		if( assertVarName != null ) 
			return "MSCV("+assertVarName+")";
		
		return "MSCV("+operants.get(0).getText2()+")";
		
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
		Set<ExprNode> ret = new HashSet<ExprNode>();
		
		// In either form the scope is a single copy of this node.
		ret.add(this.copy());
		return ret;

	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		String avName = this.getAssertVarName();
		// The named form always gets an error type.
		if( avName != null ) {
			type = TypeForExprNode.createErrorType(); 
			return type;
		}
		
		ExprNode avExpr = getOpndNoCopy(0);
	
		
		if( avExpr != null 
				&& avExpr instanceof RhoAtPPTExprNode
				&& !TypeUtils.isBadType(avExpr.getType()) ) {
			TypeForExprNode t = TypeForExprNode.createPtr();
			TypeForExprNode setT = TypeForExprNode.createSetType(t);

			type = setT;
		} else {
			type = TypeForExprNode.createErrorType(); 
			return type;
		}
		return type;
	}

	@Override
	public ExprNode copy() {
		// The name passed to the constructor and set again after copying fields is the same in
		// both steps; copyFieldsAndOperants brings over the operand of the wrapped form.
		MSCAssertVarExprNode ret = new MSCAssertVarExprNode(assertVarName);
		ret.copyFieldsAndOperants(this);
		ret.assertVarName = assertVarName;
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		MSCAssertVarExprNode ret = new MSCAssertVarExprNode(assertVarName);
		ret.copyFields(this);
		ret.assertVarName = assertVarName;
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		
	}

	public String getAssertVarName() {
		return assertVarName;
	}


}
