/*
 * Handles the equality and inequality operators; the operator string chooses between == and !=.
 * synthesisTypeFromOpnds infers the element type of an empty container from the other side, then
 * checks that the operand types are compatible and yields bool. expr2Z3 renders an SMT equality
 * and wraps it in not for !=. evaluateConst folds two constant operands into a true or false
 * constant.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EQExprNode extends ComutativeBinaryExprNode {

	@Override
	public String expr2Z3() {
		String ret = null;
		ExprNode opnd1 = this.operants.get(0);
		ExprNode opnd2 = this.operants.get(1);
		if (opnd1.getType().isInt() || opnd1.getType().isBool()
				|| opnd1.getType().isClassOrTypeVar()
				|| opnd1.getType().isTypeParameter()
				|| opnd1.getType().isPatternParameterType()) {
			ret = "(= " + opnd1.expr2Z3() + " " + opnd2.expr2Z3() + ")";
			if (this.operator.equals("!=")) {
				ret = "(not " + ret + ")";
			}
			return ret;
		} else if (opnd1.getType().isSetType()) {
			ret = "(= " + opnd1.expr2Z3() + " " + opnd2.expr2Z3() + ")";
			if (this.operator.equals("!=")) {
				ret = "(not " + ret + ")";
			}
			return ret;
		} else if (opnd1.getType().isListType()) {
			ret = "(= " + opnd1.expr2Z3() + " " + opnd2.expr2Z3() + ")";
			if (this.operator.equals("!=")) {
				ret = "(not " + ret + ")";
			}
			
			return ret;
		} else {
			System.err.println("Only integers or sets can be compared!");
			return "(A SMT2 for EQExprNode: the type of operands can not be treated!)";
		}

	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		// t1 and t2 are read before an empty container is given its element type, so the
		// compatibility test below uses those earlier values.
		TypeForExprNode t1 = this.operants.get(0).getType();
		TypeForExprNode t2 = this.operants.get(1).getType();
		if (TypeUtils.isBadType(t1) || TypeUtils.isBadType(t2)) {
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		// An operand whose type is an empty container takes the element type of the other side.
		// Only one side is adjusted, with the left side checked first.
		if (t1.isVoidContainerType()) {
			this.operants.get(0).SetElementTypeOfEmptyContainerType(
					t2.getElementType());
		} else if (t2.isVoidContainerType()) {
			this.operants.get(1).SetElementTypeOfEmptyContainerType(
					t1.getElementType());
		}

		// check whether the types of the two operands are match.
		if (t1.equals(t2)
				|| (t1.isNumericType() && t2.isNumericType())
				|| (t1.isBool() && t2.isBool())
				|| ((t1.isClassOrInterface() || t1.isPtr()) && t2
						.isClassOrInterface())
				|| t2.isPtr()
				|| (t1.isContainerType() && t2.isContainerType())
				|| (t1.isPtrOrPointer() && t2.isPtrOrPointer())) {
			// the types of t1 and t2 are compatible
		} else {
			TypeCheck
					.addErrorMsg("The types of operands of " + this.toString()
							+ " does not match!\r\n");
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		// TODO: other types.
		this.type = TypeForExprNode.createBoolType();
		return this.type;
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
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		for (ExprNode en : this.operants) {
			Set<ExprNode> enMSC = en.getMemScopeExpr();
			if (enMSC == null) {
				return null;
			}
			ret.addAll(enMSC);
		}
		return ret;
	}

	@Override
	public ExprNode copy() {
		EQExprNode ret = new EQExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		EQExprNode ret = new EQExprNode();
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		if ((exprlist == null) || (exprlist.size() != 2)) {
			return;
		}
		this.operants = exprlist;
		this.text = exprlist.get(0).getText2() + this.operator
				+ exprlist.get(1).getText2();
	}

	@Override
	public ExprNode evaluateConst() {
		ExprNode opnd0 = this.getOpndNoCopy(0);
		ExprNode opnd1 = this.getOpndNoCopy(1);
		ExprNode nOpnd0 = opnd0.evaluateConst();
		if (nOpnd0 == null) {
			return null;
		}
		ExprNode nOpnd1 = opnd1.evaluateConst();
		if (nOpnd1 == null) {
			return null;
		}
		boolean bEq = nOpnd0.equals(nOpnd1);
		if ((bEq && this.getOperator().equals("=="))
				|| (!bEq && this.getOperator().equals("!="))) {
			return ExprNodeFactory.createConst("true");
		} else {
			return ExprNodeFactory.createConst("false");
		}
	}
}
