package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrExprNode extends ComutativeBinaryExprNode {
	
	@Override
	public String expr2Z3() {	//Asuming that there are only two operands

		String ret = null;
		// Each operand is converted to SMT2 twice, once for the null test and once for the output;
		// a null operand or null output makes the whole result null.
		if(operants.get(0) != null && operants.get(0).expr2Z3() != null) {
			if(operants.get(1) != null && operants.get(1).expr2Z3() != null) {
				ret = "( or " + operants.get(0).expr2Z3() + " " + operants.get(1).expr2Z3() + ")";
				return ret;
			}
			return ret;		//return null
		}	
		else	//operants.get(0) == null || operants.get(0).expr2Z3() == null
			return ret;		//return null
		
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		
		TypeForExprNode t1 = operants.get(0).getType();
		TypeForExprNode t2 = operants.get(1).getType();
		
		if(TypeUtils.isBadType(t1) || TypeUtils.isBadType(t2)) {
			type = TypeForExprNode.createErrorType();
			return type;
		}
		
		if(t1.isBool() && t2.isBool()) {
			type = TypeForExprNode.createBoolType();
			return type;
		}
		else {
			TypeCheck.addErrorMsg("The two operands of a OrExprNode should both be boolean!\r\n");
			type = TypeForExprNode.createErrorType();
			return type;
		}
		
	}

	@Override
	public int getPriority() {
		return 3;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		
		//The memory scope of Op1 || Op2 consists of MSC(Op1) and, under the condition not Op1, MSC(Op2)
		
		Set<ExprNode> ret = new HashSet<ExprNode>();
		
		//Add the Memory Scopes of op1 to the result
		Set<ExprNode> ms1 = this.operants.get(0).getMemScopeExpr();
		if(ms1 == null)
			return null;
		ret.addAll(ms1);
		
		//Add the Memory Scope of op2, guarded by not Op1, to the result
		Set<ExprNode> ms2 = this.operants.get(1).getMemScopeExpr();
		if(ms2 == null)
			return null;
		
		// The scopes are joined with "+"; HashSet order makes the shape of the joined sum vary
		// from run to run.
		ExprNode ms2Expr = null;	//the sum of ms2
		for(ExprNode e : ms2) {
			if(ms2Expr == null) {
				ms2Expr = e;
			}
			else {
				ms2Expr = ExprNodeFactory.create("+", ms2Expr, e);
			}
		}
		// An empty ms2 becomes the constant vset, so the conditional below always has a branch to
		// return.
		if(ms2Expr == null)
			ms2Expr = ExprNodeFactory.createConst("vset");
		
		ExprNode negFirstOpeand = ExprNodeFactory.create("not", this.operants.get(0).copy());	//not Op1
		
		// The three-argument create forms the conditional: if not Op1 then ms2Expr else vset.
		ExprNode secondMS = ExprNodeFactory.create(negFirstOpeand, ms2Expr, ExprNodeFactory.createConst("vset"));
		ret.add(secondMS);
		
		return ret;
	}

	@Override
	public ExprNode copy() {
		OrExprNode ret = new OrExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		OrExprNode ret = new OrExprNode();
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		if(exprlist != null && exprlist.size() == 2) {
			this.operants = exprlist;
			this.text = exprlist.get(0).getText2() + this.operator + exprlist.get(1).getText2();
		}
	}

}
