/*
 * Boolean conjunction node. It translates to "( and a b )", types as bool only when both operands
 * are bool, and folds operands that are constants. Its memory scope is the scope of E1 plus one
 * three-operand node built from a copy of E1, the joined scopes of E2 and the constant vset. The
 * copy and refresh methods rebuild the node around new operands.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AndExprNode extends ComutativeBinaryExprNode{
	@Override
	public String expr2Z3() {
		String ret = null;
		// A null operand or a null translation makes the result null; each operand is translated
		// once for the check and again for the output.
		if(operants.get(0) != null && operants.get(0).expr2Z3() != null && operants.get(1) != null && operants.get(1).expr2Z3() != null){
			ret = "( and " + operants.get(0).expr2Z3() + " " + operants.get(1).expr2Z3() + ")";
		}
		return ret;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode t1 = operants.get(0).getType();
		TypeForExprNode t2 = operants.get(1).getType();
		if (TypeUtils.isBadType(t1)||TypeUtils.isBadType(t2)) {
			type = TypeForExprNode.createErrorType();
			return type;
		}
		if(!t1.isBool() || !t2.isBool()){
			// The message names the first operand that is not bool: operand 1 when t1 is bool,
			// otherwise operand 0, even if both are wrong.
			TypeCheck.addErrorMsg("The type of operand " + (t1.isBool()? operants.get(1).toString() : operants.get(0).toString()) + " is not boolean!\r\n");
			type = TypeForExprNode.createErrorType();
			return type;
		}
		
		type = TypeForExprNode.createBoolType();
		return type;
	}
	
	@Override
	public ExprNode evaluateConst() {
		ExprNode leftOpnd = getOpndNoCopy(0).evaluateConst();
		ExprNode rightOpnd = getOpndNoCopy(1).evaluateConst();
		if (leftOpnd==null||rightOpnd==null)
			return null;

		if (leftOpnd.getType() == null || rightOpnd.getType() == null)
			return null;

		if (!(leftOpnd.getType().isBool()&&rightOpnd.getType().isBool()))
			return null;

		// Both sides must first fold to bool constants. Then a false on either side gives false
		// and two trues give true, while any other pair returns null.
		if(leftOpnd.equals(ExprNodeFactory.falseExprNode)
			||rightOpnd.equals(ExprNodeFactory.falseExprNode))
			return ExprNodeFactory.createConst("false");
		else if(leftOpnd.equals(ExprNodeFactory.trueExprNode)&&rightOpnd.equals(ExprNodeFactory.trueExprNode))
			return ExprNodeFactory.createConst("true");
		
		return null;
		
	}	
	
	@Override
	public int getPriority() {
		// A lower number binds looser: at 4, && binds tighter than allele at 2 and looser than
		// indexing at 10.
		return 4;
	}
	
	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		
		// |MSC(E1)|
		ret.addAll(operants.get(0).getMemScopeExpr());
		
		//  |MSC(E2)|
		operants.get(1).getMemScopeExpr();
		
		// MSC(E2)
		Set<ExprNode> ms2 = operants.get(1).getMemScopeExpr();
		
		// Joins the scope sets of E2 with "+", e.g. {a,b} gives "a + b". An empty set turns into
		// the constant "vset".
		ExprNode ms2Expr=null;
		// ms2 is a HashSet, so the order of the "+" chain is not fixed.
		for(ExprNode e: ms2)
			if(ms2Expr==null)
				ms2Expr=e;
			else
				ms2Expr=ExprNodeFactory.create("+", ms2Expr, e);
		if(ms2Expr==null)
			ms2Expr = ExprNodeFactory.createConst("vset");
		
		// (E1?)|E2|
		ExprNode secondMS = ExprNodeFactory.create(operants.get(0).copy(), ms2Expr, ExprNodeFactory.createConst("vset"));
		
		ret.add(secondMS);
		
		return ret;
	}
	
	public ExprNode copy() {
		AndExprNode ret = new AndExprNode();
		ret.copyFieldsAndOperants(this);
		
		// now only the operants are concerned.
		return ret;
		
	}
	
	public ExprNode copyRootNodeOnly() {
		AndExprNode ret = new AndExprNode();
		ret.copyFields(this);
		
		// now only the operants are concerned.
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
		// The text joins both operands and the operator with no spaces between them.
		text = exprlist.get(0).getText2() + operator + exprlist.get(1).getText2();

	}
	
}
