/*
 * Handles the ordering comparisons <, <=, > and >=, taken from the inherited operator field. Type
 * synthesis accepts numeric pairs, an int against a set of int in either order, two sets whose
 * element types share a common ancestor, and other pairs with a common ancestor, each yielding
 * bool. SMT2 output emits the plain operator for numbers and a named set relation for sets, and
 * evaluateConst folds two constant ints into true or false.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GrExprNode extends UnComutativeBinaryExprNode {

	@Override
	public String expr2Z3() {
		String ret = null;
		ExprNode opnd1 = operants.get(0);
		ExprNode opnd2 = operants.get(1);

		// A numeric first operand gives a prefix term such as "(>= a b)".
		if (opnd1.getType().isNumericType() ) {
			return "(" + getOperator() + " " + opnd1.expr2Z3() + " "
					+ opnd2.expr2Z3() + ")";
		}
		// The relation name is an element prefix plus a suffix: an int set with ">=" gives
		// IntSetSupSetEq, and with "<" gives IntSetSubSet. If the element type matches none of the
		// cases, the prefix stays empty and the name is the suffix alone, such as SupSet.
		if (opnd1.getType().isSetType() ) {
			String prefix = "";
			String funName = "";
			TypeForExprNode eleType1 = opnd1.getType().getForSet();
			TypeForExprNode eleType2 = opnd1.getType().getForSet();
			if (eleType1.isInt()) {
				prefix = "IntSet";
			} else if (eleType1.isClass() || eleType2.isClass()) {
				prefix = "ObjectSet";
			} else if (eleType1.isPointer() || eleType2.isPointer()) {
				prefix = "PointerSet";
			}
			funName = prefix;
			if (operator.equals(">=")) {
				funName += "SupSetEq";
			} else if (operator.equals("<=")) {
				funName += "SubSetEq";
			} else if (operator.equals("<")) {
				funName += "SubSet";
			} else if (operator.equals(">")) {
				funName += "SupSet";
			}
			 ret = "(" + funName + " "
					+ opnd1.expr2Z3() + " "
					+ opnd2.expr2Z3() + ")";
			return ret;
		}
		System.err.println("Onle integers or sets can be compared!");					
		return "(A SMT2 for GrExprNode: the type of operands can not be treated!)";
	}

	@Override
	public int getPriority() {
		return 6;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode t1 = operants.get(0).getType();
		TypeForExprNode t2 = operants.get(1).getType();

		if (TypeUtils.isBadType(t1) || TypeUtils.isBadType(t2)) {
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		// An int compared against a set of int is accepted in either order, here and in the next
		// branch.
		if (t1.getname().equals("int") && t2.getname().equals("Set")
				&& t2.getForSet() != null
				&& t2.getForSet().getname().equals("int")) {
			this.type = TypeForExprNode.createBoolType();
		} else if (t2.getname().equals("int") && t1.getname().equals("Set")
				&& t1.getForSet() != null
				&& t1.getForSet().getname().equals("int")) {
			this.type = TypeForExprNode.createBoolType();
		} else if (t2.isNumericType() && t1.isNumericType()) {
			this.type = TypeForExprNode.createBoolType();
		} else if (t1.getname().equals("Set") && t2.getname().equals("Set")) {
			// Two sets are comparable only when their element types have a common ancestor; a
			// result named ErrorType is reported and gives the error type.
			TypeForExprNode t = TypeForExprNode.getCommonAncestor(t1.getForSet(), t2.getForSet());
			if (t.getname().equals("ErrorType")) {
				TypeCheck.addErrorMsg("The types of two operands can not be compared in expression "
						+ this.toString() + "\r\n");
				this.type = TypeForExprNode.createErrorType();
				return this.type;
			}
			this.type = TypeForExprNode.createBoolType();
		} else {
			// For other types the comparison is accepted when the types share a common ancestor;
			// the result is then boolean.
			TypeForExprNode ret = TypeForExprNode.getCommonAncestor(t1, t2);
			if (TypeUtils.isBadType(ret)) {
				this.type = TypeForExprNode.createErrorType();
				TypeCheck.addErrorMsg("The types of two operands can not be compared in expression "
						+ this.toString() + "\r\n");
				return this.type;
			}
			this.type = TypeForExprNode.createBoolType();
		}
		// After a successful check, a container operand with a void element type takes its element
		// type from the other operand, e.g. an empty set compared with a set of int becomes a set
		// of int.
		if (t1.isVoidContainerType()) {
			this.operants.get(0)
					.SetElementTypeOfEmptyContainerType(t2.getElementType());
		}
		if (t2.isVoidContainerType()) {
			this.operants.get(1)
					.SetElementTypeOfEmptyContainerType(t1.getElementType());
		}

		return this.type;

	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		// The union of both operands' scopes; a null scope from either operand makes the whole
		// result null.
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
		GrExprNode ret = new GrExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		GrExprNode ret = new GrExprNode();
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		// Only exactly two operands are accepted; the text is rebuilt as, e.g., "a<=b" with no
		// spaces.
		if (exprlist != null && exprlist.size() == 2) {
			this.operants = exprlist;
			this.text = exprlist.get(0).getText2() + this.operator
					+ exprlist.get(1).getText2();
		}
	}

	@Override
	public ExprNode evaluateConst() {
		TypeForExprNode t1 = this.getOpndNoCopy(0).getType();
		TypeForExprNode t2 = this.getOpndNoCopy(1).getType();
		if (TypeUtils.isBadType(t1) || (!t1.isInt())
				|| TypeUtils.isBadType(t2) || (!t2.isInt())
				) {
			return null;
		}
		ExprNode v1 = this.getOpndNoCopy(0).evaluateConst();
		if (v1 == null) {
			return null;
		}
		ExprNode v2 = this.getOpndNoCopy(1).evaluateConst();
		if (v2 == null) {
			return null;
		}
		int value1 = 0, value2 = 0;
		try {
			// Text that is not a decimal int, or is out of int range, raises NumberFormatException
			// and yields null.
			value1 = Integer.parseInt(v1.getText2());
			value2 = Integer.parseInt(v2.getText2());
		} catch (NumberFormatException e) {
			return null;
		}
		String op = this.getOperator();
		if (op.equals("<")) {
			return ExprNodeFactory.createConst(value1 < value2 ? "true" : "false");
		} else if (op.equals("<=")) {
			return ExprNodeFactory.createConst(value1 <= value2 ? "true" : "false");
		} else if (op.equals(">")) {
			return ExprNodeFactory.createConst(value1 > value2 ? "true" : "false");
		} else if (op.equals(">=")) {
			return ExprNodeFactory.createConst(value1 >= value2 ? "true" : "false");
		}
		return null;
	}
}
