package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dereference node, *exp; its type is the type the pointer refers to.
 */
public class PntrExprNode extends UnaryExprNode {

	
	
	@Override
	public String expr2Z3() {

		ExprNode opnd = this.operants.get(0);
		TypeForExprNode opndType = operants.get(0).getType();
		System.err.println("PntrExprNode is no longer used. It should not appear!");
		// A non-pointer type, or a pointer with no referred type, returns a marker string instead
		// of a valid SMT2 term.
		if(!opndType.isPointer() || opndType.getForPointer() == null) {
			System.err.println("Type error in PntrExprNode");
			return "(pntrExprNode String)";
		}
		TypeForExprNode referredType = opndType.getForPointer();
		if(referredType.isInt())
			return "(pntrInt " + opnd.expr2Z3() + ")";
		else if(referredType.isBool())
			return "(pntrBool " + opnd.expr2Z3() + ")";
		else if(referredType.isClassOrInterface())
			return "(pntrObj " + opnd.expr2Z3() + ")";
		else if(referredType.isPointer())
			return "(pntrPointer " + opnd.expr2Z3() + ")";
		else if(referredType.isSetType() || referredType.isMapType() || referredType.isListType())
			return "(pntrObj " + opnd.expr2Z3() + ")";
		else {
			return  "(pntrExprNode String: unknown)";
		}
	}

	
	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		
		TypeForExprNode t1 = operants.get(0).getType();
		
		if(TypeUtils.isBadType(t1)) {
			type = TypeForExprNode.createErrorType();
			return type;
		}
		
		if(t1.isPointer()){	//one can only make statements about pointer
			type = t1.getForPointer().copy();
			return type;
		}
		
		// Non-pointer operands get the error type without any message being added to TypeCheck.
		type =  TypeForExprNode.createErrorType();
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
		
		/*The Mem Scope Expr of *pntr is Scope(exp) U exp.
	    The *pntr expr returns an integer value
	    and exp represents the pointers.
	    If an assignment use *pntr,
	    then the corresponding memory will be changed
	    and the regions represented by exp will in-
	    fluenced.
	    */	
		
		Set<ExprNode> ret = new HashSet<ExprNode>();
		
		Set<ExprNode> opndMSC = operants.get(0).getMemScopeExpr();
		if(opndMSC == null)
			return null;
		ret.addAll(opndMSC);
		
		// The pointer expression is itself part of the scope, since writing through *exp changes
		// the memory it points to; a copy is stored so the set does not share this node's operand.
		ExprNode exp = operants.get(0).copy();
		ret.add(exp);
		
		return ret;
	}

	@Override
	public ExprNode copy() {
		PntrExprNode ret = new PntrExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		PntrExprNode ret = new PntrExprNode();
		ret.copyFields(this);		
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		if(exprlist != null && exprlist.size() == 1) {
			this.operants = exprlist;
			this.text = operator + exprlist.get(0).getText2();
		}
	}

}
