/*
 * Represents logical negation of one boolean operand, emitted to SMT-LIB as (not x). Its type is
 * computed once and cached, and its memory scope is that of its operand. refresh rebuilds the text
 * as the operator followed by the operand in parentheses.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotExprNode extends UnaryExprNode {


	
	@Override
	public String expr2Z3() {
		
		String ret = "(not " + operants.get(0).expr2Z3() + ")";
		return ret;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {	
		
		// Once the type is set, it is returned even if the operand changes later.
		if(type != null)	//The "!" only rely on the type of the operand
			return type;
		
		TypeForExprNode t1 = operants.get(0).getType();
		
		if(TypeUtils.isBadType(t1)) {
			type = TypeForExprNode.createErrorType();
			return type;
		}
		
		// A non-boolean operand records an error naming this node; a valid one yields a copy of
		// the operand's boolean type.
		if(!t1.isBool()) {
			TypeCheck.addErrorMsg("The type of operand of a NotExprNode should be boolean!" + this.toString() + "\r\n");
			type = TypeForExprNode.createErrorType();
			return type;
		}
		
		type = t1.copy();
		return type;
	}

	@Override
	public int getPriority() {
		return 9;
	}

	@Override
	public boolean isLeftAssociate() {
		return false;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		
		//The union of all operands' memory scope
		
		Set<ExprNode> ret = new HashSet<ExprNode>();
		for(ExprNode en : operants) {
			Set<ExprNode> enMSC = en.getMemScopeExpr();
			// A null scope from the operand makes the whole result null.
			if(enMSC == null)
				return null;
			ret.addAll(enMSC);
		}
		
		return ret;
	}

	@Override
	public ExprNode copy() {
		NotExprNode ret = new NotExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		NotExprNode ret = new NotExprNode();
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		if(exprlist != null && exprlist.size() == 1) {
			this.operants = exprlist;
			this.text = operator + "(" + exprlist.get(0).getText2() + ")";
		}
	}


}
