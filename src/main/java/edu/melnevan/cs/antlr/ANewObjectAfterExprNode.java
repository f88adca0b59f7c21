package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.SubstitutionUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An existential node: it introduces an object named objName of type objType that is new after
 * program point thePPT, and its single operand is the constraint the object must satisfy.
 */
public class ANewObjectAfterExprNode extends ExprNode {
	int thePPT;

	String objName;

	TypeForExprNode objType;

	/**
	 * Constructor used by users.
	 */
	public ANewObjectAfterExprNode(int ppt, String objN, ExprNode con, TypeForExprNode typeExp) {
		thePPT = ppt;
		operants.add(con);
		objType = typeExp;
		objName = objN;
	}

	/**
	 * Constructor used to copy an object; the fields are filled in afterwards.
	 */
	public ANewObjectAfterExprNode() {
		// Nothing need to done.
	}

	@Override
	public SymTab getSymTab() {
		return getSyTab();
	}

	@Override
	public void setParathesis() {
		// The constraint is printed inside this node's own "satisfying(...)" brackets, so it never
		// needs a block of its own.
		operants.get(0).setParathesis();
		operants.get(0).setBlock( false );
	}

	@Override
	public String expr2Z3() {
		return null;
	}

	@Override
	public String getText2() {
		String ret = "ANew " + objType.getTypeExpString() + " object " + objName + " after(" + thePPT
				+ ") satisfying (" + getOpndNoCopy(0).getText2() + ")";
		return ret;
	}

	@Override
	public int getPriority() {
		return 10;
	}

	@Override
	public boolean isLeftAssociate() {
		return false;
	}

	/**
	 * For "ANew T0 object fd after(ppt) satisfying(fd.privateMem==x)", the
	 * memory expression(s) set of this expression is "single(x)". <br>
	 * Return null when the contrained part of the expression returns a null,
	 * when the private memory of the object can not be found in the
	 * constraint, or when a substitution fails. Unlike general functions, this
	 * function handle the substitution by itself.
	 */
	@Override
	public Set<ExprNode> getMemScopeExpr() {
		ExprNode constraint = getOpndNoCopy(0);
		Set<ExprNode> andEles = ExprNodeUtils.getConjunctionElements(constraint);
		Set<ExprNode> mscOfConstraint = new HashSet<ExprNode>();
		for (ExprNode ele : andEles) {
			Set<ExprNode> tmpSet = ele.getMemScopeExpr();
			if (tmpSet == null) {
				return null;
			}
			mscOfConstraint.addAll(tmpSet);
		}
		// construct the value
		ExprNode prvMem = evaluateByConstraint("privateMem", new ArrayList<ExprNode>());
		if (prvMem == null) {
			System.out.println("Can not get the infomation of the private mem of the object!");
			return null;
		}
		Set<ExprNode> ret = new HashSet<ExprNode>();
		ExprNode objPrvExpr = ExprNodeFactory.createMemberFunctionCall("privateMem", ExprNodeFactory
				.createID(objName, null), new ArrayList<ExprNode>());
		// substitute the value into the mem set.
		for (ExprNode mm : mscOfConstraint) {
			// The constraint's memory expressions are written in terms of objName.privateMem();
			// the value found for privateMem is substituted in, so the result no longer mentions
			// the bound object.
			ExprNode mmW = SubstitutionUtils.substitute(mm, objPrvExpr, prvMem);
			if (mmW == null) {
				return null;
			}
			ret.add(mmW);
		}
		return ret;
	}

	/**
	 * The type of an ANewObjectAfteExprNode is the type the object, which is
	 * the first accompanied by ANew: "ANew T0 object fd after(PPT) ...". <br>
	 * Note: this function will set <code>type</code> field and return the set
	 * <code>type</code> field.
	 */
	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		if(TypeUtils.isBadType( getOpndNoCopy( 0 ).type )){
			type = TypeForExprNode.createErrorType();
			return type;
		}
		//The type of the constraints must be bool
		if( !getOpndNoCopy( 0 ).type.isBool() ){
			TypeCheck.addErrorMsg( "The type of the constraint of " + toString() + " is not boolean!\r\n" );
			type = TypeForExprNode.createErrorType();
			return type;
		}
		// The result is a copy, so later changes to type do not alter objType.
		type = objType.copy();
		return type;
	}

	@Override
	public ExprNode copy() {
		// The constraint and objType are copied deeply; copyFields then carries over the remaining
		// base fields.
		ANewObjectAfterExprNode ret = new ANewObjectAfterExprNode(thePPT, objName, getOpndNoCopy(0)
				.copy(), objType == null ? null : objType.copy());
		ret.copyFields(this);
		return ret;
	}

	/**
	 * The operands of the copy are the same as the original expression.
	 */
	@Override
	public ExprNode copyRootNodeOnly() {
		ANewObjectAfterExprNode ret = new ANewObjectAfterExprNode();
		ret.copyFields(this);
		ret.thePPT = thePPT;
		ret.objName = objName;
		ret.objType = objType == null ? null : objType.copy();
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		return;
	}

	public int getAfterPPT() {
		return thePPT;
	}

	public void setAfterPPT(int ppt) {
		thePPT = ppt;
	}

	/**
	 * If we can find the value or relation between the new value of an object
	 * and its old value from a constraint, we will return the result. Else we
	 * will return null.
	 */
	private static ExprNode matchConstraint(ExprNode leftSide, ExprNode constraint) {
		// If the constraint is like "leftSide==RHS", we will return RHS
		if (constraint instanceof EQExprNode && constraint.getOperator().equals("==")) {
			ExprNode leftOpnd = constraint.getOpndNoCopy(0);
			if (leftOpnd.equals(leftSide)) {
				// The matched side is copied so that the caller can alter the result without
				// changing this constraint.
				return constraint.getOpndNoCopy(1).copy();
			}
		}
		// constraint is like "leftSide = leftSide@pre + MinusSet"
		if (constraint instanceof EQMinusNewMemExprNode) {
			if (leftSide.equals(constraint.getOpndNoCopy(0))) {
				return constraint.getOpndNoCopy(1).copy();
			}
		}
		// If it is a logical and operation, we need to find it from its sub
		// expressions recursively.
		else if (constraint instanceof AndExprNode) {
			ExprNode constraint1 = constraint.getOpndNoCopy(0);
			ExprNode result = matchConstraint(leftSide, constraint1);
			if (result != null) {
				return result;
			}
			else {
				return matchConstraint(leftSide, constraint.getOpndNoCopy(1));
			}
		}
		return null;
	}

	/**
	 * We can only use this function to evaluate new values of member functions
	 * of the new object.
	 * 
	 * @param argList
	 *            The argument list to the member function call, "length" for
	 *            arrays and "contains(typ ele)" for sets.
	 */
	public ExprNode evaluateByConstraint(String funcName, List<ExprNode> argList) {
		ExprNode constraint = getOpndNoCopy(0);
		// leftSide is rebuilt as objName.funcName(argList), so a match depends on equals() between
		// this new node and the node inside the constraint.
		ExprNode leftSide = ExprNodeFactory.createMemberFunctionCall(funcName, ExprNodeFactory
				.createID(objName, null), argList);
		ExprNode ret = matchConstraint(leftSide, constraint);
		if (ret == null) {
			System.out.println("Can not find the new value of " + leftSide.toString()
					+ " in the constraints of " + toString());
		}
		return ret;
	}

	public TypeForExprNode getObjType() {
		return objType;
	}

	@Override
	public SymTab buildSymTab(SymTab parentSymTab) {
		// Each call replaces syTab with a new scope that holds only objName and is chained to the
		// parent scope, so the constraint can resolve the bound object.
		syTab = new SymTab();
		syTab.setNext(parentSymTab);
		Symbol s = new Symbol(objName, objType);
		syTab.insert(s);
		return syTab;
	}

	public void setConstraint(ExprNode con) {
		operants.set(0, con);
	}

	public String getObjectName() {
		return objName;
	}
}
