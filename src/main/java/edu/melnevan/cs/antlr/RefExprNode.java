/*
 * Address-of node: it wraps one operand and stands for that operand's location. expr2Z3 renders a
 * plain variable as a name prefixed with Ref, and a field access as an fldAddress term over the
 * object. The type is a pointer to the operand's type. getMemScopeExpr gathers the memory scope of
 * the sub-expressions used to reach the location, and returns null when any part cannot supply
 * one.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RefExprNode extends UnaryExprNode {

	public String expr2Z3(){ 
		ExprNode opnd=(ExprNode)getOperantsNoCopy().get(0);
		// A variable's address is a fixed symbol joined with no separator, so x gives "Refx".
		if(opnd instanceof BasicExprNode){
			return "Ref"+((BasicExprNode)opnd).getIDName();
		}
		else if(opnd instanceof MemberFieldAccessExprNode){
			ExprNode obj=opnd.getOpndNoCopy(0);
			String fldName=opnd.getFieldName();
			String objZ3Str=obj.expr2Z3();
			// Only the object part is translated, and the field name is emitted as it stands, e.g.
			// (fldAddress o f).
			return "(fldAddress "+objZ3Str+" "+fldName+")"; 
		}
		else{
			System.err.println("Un-expected kind of RefExprNdoe"+this.toString());
		}
		// This is reached only after the error message for any other operand kind.
		return "(A SMT2 string for a reference ExprNode. This should not happen!)";
	}
	
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode t1=operants.get(0).getType();
		if(	!TypeUtils.isBadType(t1))
		{
			// The pointer wraps a copy of the operand type, so an int operand gives a pointer to
			// int.
			type=TypeForExprNode.createPointer(t1.copy());
			return type;
		}
		else{
			type=TypeForExprNode.createErrorType();
			return type;
		}
	}

	public int getPriority() {
		return 9;
	}

	public boolean isLeftAssociate() {
		return false;
	}

	public Set<ExprNode> getMemScopeExpr() {
		/*
		 * Ref x_i, means \addr(x_i):
		 * - x_i is a basic ExprNode, then mscv(Ref x_i) is empty.
		 * - x_i is a member field, x_i=y.f, y is a object, then
		 *   mscv(Ref y.f) includes mscv(y)
		 */
		Set<ExprNode> ret=new HashSet<ExprNode>();
		ExprNode theExp= (ExprNode)operants.get(0);
		if(theExp instanceof MemberFieldAccessExprNode){
			//for field: obj. obj' be y in the case.
			Set<ExprNode> opndMSC=theExp.operants.get(0).getMemScopeExpr();
			// A null from any part is passed up to mark an unsupported sub-expression.
			if(opndMSC==null)
				return null;
			ret.addAll(opndMSC);
			return ret;
		}
		
		else if(theExp instanceof PntrExprNode){
			//for field: obj->
			Set<ExprNode> opndMSC=theExp.operants.get(0).getMemScopeExpr();
			if(opndMSC==null)
				return null;
			ret.addAll(opndMSC);
			return ret;
		}
		
		else if(theExp instanceof ArrayExprNode){
			Set<ExprNode> ms1= theExp.operants.get(0).getMemScopeExpr();
			// Both the array and the index expression add to the scope.
			Set<ExprNode> ms2= (Set<ExprNode>)theExp.operants.get(1).getMemScopeExpr();
			if(ms1==null || ms2==null)
				return null;
			ret.addAll(ms1);
			ret.addAll(ms2);
			return ret;
		}
		
		else if(theExp instanceof BasicExprNode)
			return ret;
		else{
			System.err.println("The operator & is applied to unspported expression");
			return null;
		}
	}
	
	public ExprNode copy(){
		RefExprNode ret=new RefExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}
	
	public ExprNode copyRootNodeOnly() {
		RefExprNode ret=new RefExprNode();
		ret.copyFields(this);
		return ret;
	}
	
	
	 public void refresh(List<ExprNode> exprlist){
		 if(exprlist==null || exprlist.size()!=1)
			 return;
		 operants=exprlist;
		 // The text is the operator followed directly by the operand text, with no space between
		 // them.
		 this.text=this.operator+exprlist.get(0).getText2();
	 }
}
