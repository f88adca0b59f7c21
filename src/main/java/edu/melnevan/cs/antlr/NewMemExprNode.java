/*
 * Wraps one reference expression together with an integer program point, printed as
 * NewMemory(ref,ppt). It is not meant for deduction: expr2Z3 returns only a message, and type
 * synthesis prints a warning but still checks the operand. Its memory scope is the operand's.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NewMemExprNode extends ExprNode {

	int ppt;

	public int getPPTBeforeAlloc() {
		return this.ppt;
	}

	public NewMemExprNode() {	}
	@Override
    public String toString() {
		return this.getText2();
	}
	
	/**
	 * The operand list is created here only when it is still null, and the reference expression
	 * becomes operand 0.
	 */
	public NewMemExprNode(ExprNode refExpr, int pptBeforeBlk) {
		if(operants == null)
			operants = new ArrayList<ExprNode>();
		operants.add(refExpr);
		ppt = pptBeforeBlk;
	}
	@Override
	public void setParathesis() {
		this.operants.get(0).setParathesis();
	}

	@Override
	public String expr2Z3() {
		
		return "(The new memory expression should not be used in deduction!)";
		
	}

	@Override
	public String getText2() {
		
		return "NewMemory(" + operants.get(0).getText2() + "," + ppt + ")";
		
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
		
		return this.getOpndNoCopy(0).getMemScopeExpr();
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		
		System.err.println("The NewMemExprNode should not be referred!");
		
		TypeForExprNode t = this.getOpndNoCopy(0).getType();
		
		if(TypeUtils.isBadType(t)) {
			type = TypeForExprNode.createErrorType();
			return type;
		}
		
		// The operand must be a pointer or a set whose elements are pointers; anything else is
		// recorded as a type error.
		if(!t.isPtrOrPointer() && !(t.isSetType() && t.getForSet().isPtr())) {
			TypeCheck.addErrorMsg("The type of the operand of NewMemExprNode must be pointers or set of pointers!\r\n");
			type = TypeForExprNode.createErrorType();
			return type;
		}
		
		// On success a fresh bool type is returned without being stored in the type field.
		TypeForExprNode boolType = new TypeForExprNode();
		boolType.makebool();	//boolean type
		return boolType;
	}

	@Override
	public ExprNode copy() {
		NewMemExprNode ret = new NewMemExprNode();
		ret.copyFieldsAndOperants(this);
		// The program point is copied here along with the shared fields, so the copy prints the
		// same NewMemory text.
		ret.ppt = ppt;
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		NewMemExprNode ret = new NewMemExprNode();
		ret.copyFields(this);
		ret.ppt = ppt;
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {}

	public void setPPTBeforeAlloc(int pt) {
		this.ppt = pt;
	}


}
