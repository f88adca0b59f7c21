/*
 * Represents a binary multiplication node whose meaning depends on the operand types: integers
 * multiply and sets intersect. Type synthesis sets the node type from the two operand types, and
 * expr2Z3 picks an SMT-LIB form from them. evaluateConst folds two integer constants into a new
 * integer node. getMemScopeExpr merges the operands' memory scopes, and refresh swaps in a new
 * operand pair and rebuilds the text.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiExprNode extends ComutativeBinaryExprNode {

	@Override
	public String expr2Z3() {
		
		String ret = null;
		ExprNode opnd1 = operants.get(0);
		ExprNode opnd2 = operants.get(1);
		// Only the first operand's type picks the branch; an int operand gives prefix form with
		// the node's own operator, e.g. with operator * this is (* x y).
		if(opnd1.getType().isInt())
			return "(" + this.getOperator() + " " + opnd1.expr2Z3() + " " + opnd2.expr2Z3() + ")";
		else if(opnd1.getType().isSetType()) {
			String prefix = "";
			TypeForExprNode eleType1 = opnd1.getType().getForSet();
			TypeForExprNode eleType2 = opnd2.getType().getForSet();
			// The prefix comes from the element types: Int when the first operand holds ints, else
			// Object if either holds class objects, else Pointer if either holds pointers;
			// otherwise it stays empty and the function name is plain SetIntersection.
			if(eleType1.isInt())
				prefix = "Int";
			else if(eleType1.isClass() || eleType2.isClass())
				prefix = "Object";
			else if(eleType1.isPointer() || eleType2.isPointer())
				prefix = "Pointer";
			String funName = prefix + "SetIntersection";
			ret = "(" + funName + " " + opnd1.expr2Z3() + " " + opnd2.expr2Z3() + ")";
		}
		else {
			System.err.println("Onle integers or sets can be multiplied!");
			// Other operand types print a warning and yield a placeholder string instead of SMT
			// code.
			ret = "(A SMT2 for MultiExprNode: the type of operands can not be treated!)";
		}
		
		return ret;
	}

	@Override
	public int getPriority() {
		return 8;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		
		TypeForExprNode t1 = operants.get(0).getType();
		TypeForExprNode t2 = operants.get(1).getType();
		
		// A bad operand type passes upward as an error type without adding another message.
		if(TypeUtils.isBadType(t1) || TypeUtils.isBadType(t2)) {
			type = TypeForExprNode.createErrorType();
			return type;
		}
		
		// Two numeric types resolve to their common ancestor, and two set types do the same.
		if(t1.isNumericType() && t2.isNumericType()) {
			TypeForExprNode ret = TypeForExprNode.getCommonAncestor(t1, t2);
			type = ret;
			return type;
		}
		else if(t1.isSetType() && t2.isSetType()) {
			TypeForExprNode ret = TypeForExprNode.getCommonAncestor(t1, t2);
			type = ret;
			return type;
		}
		else {
			//If the operand is an empty set, then its element type need to be set as the element type of the other operand
			if(t1.isVoidContainerType())
				operants.get(0).SetElementTypeOfEmptyContainerType(t2.getElementType());
			else if(t2.isVoidContainerType())
				operants.get(1).SetElementTypeOfEmptyContainerType(t1.getElementType());
				// This message and the error type are set for every mismatch, including after an
				// empty container operand has taken the other side's element type.
				TypeCheck.addErrorMsg("The opnds of should either be both numeric, or both sets!\r\n");
				type =  TypeForExprNode.createErrorType();

		}
		
		return type;
	}

	@Override
	public ExprNode evaluateConst() {
		
		//If both operands are integer constants, then the result is the product of the values
		
		ExprNode leftOpnd = this.getOpndNoCopy(0).evaluateConst();
		ExprNode rightOpnd = this.getOpndNoCopy(1).evaluateConst();
		
		// The fold needs both operands to reduce to typed constants; a null from either side, or a
		// missing type, stops it.
		if(leftOpnd == null || rightOpnd == null)
			return null;
		
		if(leftOpnd.getType() == null || rightOpnd.getType() == null)
			return null;
		
		if(leftOpnd.getType().isInt() && rightOpnd.getType().isInt()) {
			
			int leftInt = Integer.parseInt(leftOpnd.getText2());
			int rightInt = Integer.parseInt(rightOpnd.getText2());
			// Both operands' texts are parsed as decimal ints and multiplied in 32-bit int
			// arithmetic, e.g. 6 and 7 give a new int node with text 42.
			int result = leftInt * rightInt;
			return ExprNodeFactory.createInt(result+"");
		}
		
		return null;
	}
	
	@Override
	public Set<ExprNode> getMemScopeExpr() {
		
		//The memory scope is the union of the operands' mem scopes
		
		Set<ExprNode> ret = new HashSet<ExprNode>();
		for(ExprNode en : operants) {
			Set<ExprNode> enMSC = en.getMemScopeExpr();
			// One operand with a null scope makes the whole result null instead of a partial set.
			if(enMSC == null)
				return null;
			ret.addAll(enMSC);
		}
		
		return ret;
	}

	@Override
	public ExprNode copy() {
		MultiExprNode ret = new MultiExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		MultiExprNode ret = new MultiExprNode();
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		// Lists of any other size are ignored; the text joins both operands' texts around the
		// operator with no spaces, e.g. a*b.
		if(exprlist != null && exprlist.size() == 2) {
			this.operants = exprlist;
			this.text = exprlist.get(0).getText2() + this.operator + exprlist.get(1).getText2();
		}
	}

}
