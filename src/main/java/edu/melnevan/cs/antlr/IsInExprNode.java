/*
 * Models a membership test between an item (operand 0) and a container (operand 1) as a typed
 * expression node. Type checking requires the second operand to be a container whose element type
 * shares a common ancestor with the item's type, and the result is Boolean. When the container is
 * empty, its element type is set from the item's type. expr2Z3 turns an interval operand into two
 * bound comparisons and any other container into an SMT-LIB select.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IsInExprNode extends UnComutativeBinaryExprNode {
	
	
	
	@Override
	public String expr2Z3() {
		String ret = null;
		String item = operants.get(0).expr2Z3();
		// An interval is expanded into its two bounds, so the container's own expr2Z3 is not
		// called: item x with interval [1,5] gives "(and (>= x 1) (<= x 5))".
		if(getOpndNoCopy(1) instanceof IntvExprNode) {
			ExprNode lbnd = getOpndNoCopy(1).getOpndNoCopy(0);
			ExprNode rbnd = getOpndNoCopy(1).getOpndNoCopy(1);
			ret = "(and (>= "+item+" "+lbnd.expr2Z3()+") (<= "+item+" "+rbnd.expr2Z3()+"))";	
			return ret;
		}
		String set =  operants.get(1).expr2Z3();
		
		// If the item or set translates to null or an empty string, ret stays null, so callers get
		// null rather than a malformed select term.
		if( item != null && set != null && !item.equals("")&& !set.equals(""))
			ret = "(select "+set +" "+ item + ")";
		return ret;
	}
	@Override
	public int getPriority() {
		return 5;
	}

	@Override
	public boolean isLeftAssociate() {	
		return true;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		
		TypeForExprNode t1 = operants.get(0).getType();
		TypeForExprNode t2 = operants.get(1).getType();
		
		if( TypeUtils.isBadType(t1) 
			|| TypeUtils.isBadType(t2)) {
			type = TypeForExprNode.createErrorType(); 
			return type;
		}
		
		if( !t2.isContainerType() ) {
			type = TypeForExprNode.createErrorType();
			TypeCheck.addErrorMsg("The second operand of isIn should be a container!\r\n");
			return type;
		}
		
		// The item must share a common ancestor with the container's element type; a bad result
		// here means the two are incompatible.
		TypeForExprNode ret 
			= TypeForExprNode.getCommonAncestor(t1, t2.getElementType());
		
		if( TypeUtils.isBadType(ret) ) {
			TypeCheck.addErrorMsg("The type of two operands of isIn does not compatable!\r\n");
			type = TypeForExprNode.createErrorType();
			return type;
		}
	
		// an empty container takes the type of the first operand as its element type
		if( t2.isVoidContainerType() ) {
			operants.get(1).SetElementTypeOfEmptyContainerType(t1);
		}
		
		
		type = TypeForExprNode.createBoolType();
		return type;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		for( ExprNode en : operants ) {
			Set<ExprNode> enMSC = en.getMemScopeExpr();
			// One operand with an unknown (null) memory scope makes the whole node's scope
			// unknown, so null is returned at once.
			if( enMSC == null )	return null;
			ret.addAll(enMSC);
		}
		return ret;
	}

	@Override
	public ExprNode copy() {
		IsInExprNode ret = new IsInExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		IsInExprNode ret = new IsInExprNode();
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		// Only a two-element list is accepted; otherwise operands and text stay as they were. The
		// text joins the operand texts with operator and adds no spaces.
		if(exprlist != null && exprlist.size() == 2) {
			operants = exprlist;
			this.text = exprlist.get(0).getText2() + operator +exprlist.get(1).getText2();
		}
	}
	
	
	
}
