/*
 * Represents a let expression. The first idList.size() operands define the bound names in order,
 * and the last operand is the body. buildSymTab enters each name, with a copy of its defining
 * operand's type, into a new scope chained to the parent, so defining operands must already be
 * typed. The let takes the body's type. expr2Z3 and getMemScopeExpr both return null.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LetExprNode extends ExprNode {

	// names bound by the let; the i-th name is defined by the i-th operand
	List<String> idList;
	
	public LetExprNode (List<String> defIds, List<ExprNode> exprList, ExprNode mainExpr) {
		idList = defIds;
		// Operand layout is all definitions first and the body last; getText2, buildSymTab and
		// type synthesis depend on it.
		operants.addAll(exprList);
		operants.add(mainExpr);
	}
	
	public LetExprNode () {
		
	}
	
	
	
	@Override
	public void setParathesis() {
		for(ExprNode e : operants)  {
			e.setParathesis();
			e.setBlock(false);
		}
	}

	@Override
	public String expr2Z3() {

		return null;
		
	}

	@Override
	public String getText2() {
		String ret = "let ";
		for(int i = 0;i < idList.size(); ++i) {			
				ret += (idList.get(i) +" = " + getOpndNoCopy(i).getText2());
		}
		// The body sits at index idList.size(), right after the definitions.
		ret += " in (" +getOpndNoCopy(idList.size()).getText2() + ")";
		return ret;
	}

	@Override
	public SymTab buildSymTab(SymTab parentSymTab) {
		syTab = new SymTab();
		syTab.setNext(parentSymTab);
		
		for(int i = 0;i < idList.size(); ++i) {
			TypeForExprNode t = operants.get(i).getType().copy();
			String id = idList.get(i);
			Symbol s = new Symbol(id,t);
			syTab.insert(s);
		}
		return syTab;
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

		return null;

	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		// for example, for a let z = e1 in e2
		// type(z) = type(e1) and then the type of let z = e1 in e2 is type(e2)
		
		for( int i = 0; i < idList.size(); ++i ) {
			// Only the defining operands are checked here; the body's type, good or bad, is copied
			// below.
			if( TypeUtils.isBadType(getOpndNoCopy(i).getType()) ) {
				type = TypeForExprNode.createErrorType(); 
				return type;
			}
		}
		
		// The last operand is the body, so "let z = e1 in e2" has the type of e2.
		type = getOpndNoCopy(operants.size() - 1 ).getType().copy();
		return type;
	}

	@Override
	public ExprNode copy() {
		
		List<ExprNode> defExps = new ArrayList<ExprNode>();
		
		for(int i = 0;i < idList.size(); ++i) {			
			defExps.add(operants.get(i).copy());
		}
		List<String> nameList = new ArrayList<String>();
		nameList.addAll(idList);
		
		// Each definition and the body are deep-copied before the new node is built.
		ExprNode ret = new LetExprNode(idList,defExps,operants.get(operants.size()-1).copy());		
		ret.copyFields(this);
		
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		// Only the root is copied, but it gets its own list of names, so name changes on the copy
		// do not reach this node.
		ExprNode ret = new LetExprNode();
		((LetExprNode)ret).idList = new ArrayList<String>();
		((LetExprNode)ret).idList.addAll(idList);
		ret.copyFields(this);
	
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		
	}



}
