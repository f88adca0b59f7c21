/*
 * Represents a distinct constraint over one or more bound names, each drawn from its own set or
 * list container, and requires that the final operand differ for any two distinct picks. The
 * operand list holds the containers in the same order as defsForAllEleExp, with the constrained
 * expression as the last operand. buildSymTab binds each name to its container's element type.
 * synthesisTypeFromOpnds checks that every container is a container and that the last operand is
 * well typed. expr2Z3 then renders a single SMT forall that ranges over pairs of elements or
 * indices.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.smtSover.Z3.Z3Utils;
import edu.melnevan.cs.util.SubstitutionUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.List;
import java.util.Set;

/**
 * Distinct expression: the last operant must differ for any two distinct
 * elements taken from the containers given by the first n-1 operants.
 */
public class DistinctExprNode extends ExprNode {
	/**
	 * Names and containers are paired by position. On a size mismatch it reports to stderr and
	 * returns before adding any operand or setting the names.
	 */
	public DistinctExprNode(List<String> names, List<ExprNode> containers,
			ExprNode disExpr) {
		if (names.size() != containers.size()) {
			System.err
					.print("The number of names and number of containers should equal");
			return;
		}
		this.defsForAllEleExp = names;
		for (ExprNode c : containers) {
			this.operants.add(c);
		}
		this.operants.add(disExpr);

	}

	public DistinctExprNode() {
	}

	@Override
	public void setParathesis() {

		for (ExprNode exp : this.operants) {
			exp.setParathesis();
		}
	}

	/**
	 * Builds "(forall (bindings) (=> (and conditions) (!= e1 e2)))", where each name contributes
	 * two bound variables and its own conditions. An unsupported container type ends the
	 * translation early with a placeholder string.
	 */
	@Override
	public String expr2Z3() {
		String condition = "";
		/* First, the definitions */
		String ret = "(forall (";
		for (int i = 0; i < this.defsForAllEleExp.size(); i++) {
			// For each variable:
			String name = this.defsForAllEleExp.get(i);
			TypeForExprNode containerType = this.getOpndNoCopy(i).getType();
			TypeForExprNode type = containerType.getElementType();
			String tName = Z3Utils.getSMTDefStringForType(type);

			// A set binds two element-typed variables, name and name_Prim. Both must be members of
			// container i and differ from each other.
			if (containerType.isSetType()) {

				ret += "(" + name + " " + tName + ") " + "(" + name + "_Prim"
						+ " " + tName + ") ";

				// Membership is tested against the container operand i being bound.
				ExprNode isInExpr1 = ExprNodeFactory.create("isIn",
						ExprNodeFactory.createID(name, type.copy()),
						this.operants.get(i).copy());
				ExprNode isInExpr2 = ExprNodeFactory.create("isIn",
						ExprNodeFactory.createID(name + "_Prim", type.copy()),
						this.operants.get(i).copy());
				String con = isInExpr1.expr2Z3() + " " + isInExpr2.expr2Z3()
						+ " (not (= " + name + " " + name + "_Prim))";
				condition = condition + " " + con;
			} else if (containerType.isListType()) {
				ret += "(" + name + "_index " + "Int" + ") " + "(" + name
						+ "_index_Prim" + " " + "Int" + ") ";
				String con = "(>= " + name + "_index  0) (>= " + name
						+ "_index_Prim 0)" + " (not (= " + name + "_index "
						+ name + "_index_Prim))";
				// The upper bound uses <, so each index stays below the length of its list.
				con += "(< " + name
						+ "_index  (ADTList.Length ADTList "
						+ this.operants.get(i).expr2Z3() + ")) " + "(< "
						+ name + "_index_Prim (ADTList.Length ADTList "
						+ this.operants.get(i).expr2Z3() + "))";
				condition = condition + con;
			} else {
				System.err
						.println("The container can only be set or list.");
				return "(String for a error distinct expressions)";
			}
		}

		// Closes the binder list. It must run after every name has added its bindings.
		ret += ")";
		// Joins the conditions from all names into one conjunction, which becomes the antecedent
		// of the implication.
		condition = "(and " + condition + ")";
		/* create the inequality expression */
		ExprNode e1 = this.getOpndNoCopy(defsForAllEleExp.size()).copy();
		ExprNode e2 = this.getOpndNoCopy(defsForAllEleExp.size()).copy();
		for (int i = 0; i < this.defsForAllEleExp.size(); i++) {
			ExprNode containerExpr = this.getOpndNoCopy(i);
			TypeForExprNode containerType = this.getOpndNoCopy(i).getType();
			// For a set, only e1 is rewritten, with name replaced by name_Prim. e2 keeps the
			// original name, so the two sides refer to the two bound elements.
			if (containerType.isSetType()) {
				String name = this.defsForAllEleExp.get(i);
				ExprNode primExpr = ExprNodeFactory.createID(name + "_Prim",
						this.getOpndNoCopy(i).getType().getElementType());
				e1 = SubstitutionUtils.substituteOneVariable(e1, name, primExpr);
			} else if (containerType.isListType()) {
				String name = this.defsForAllEleExp.get(i);
				ExprNode listEleExpr = ExprNodeFactory.create("[",
						containerExpr.copy(),
						ExprNodeFactory.createID(name + "_index",
								TypeForExprNode.createIntType()));
				ExprNode listEleExprPrim = ExprNodeFactory.create("[",
						containerExpr.copy(),
						ExprNodeFactory.createID(name + "_index_Prim",
								TypeForExprNode.createIntType()));
				e1 = SubstitutionUtils.substituteOneVariable(e1, name,
						listEleExpr);
				e2 = SubstitutionUtils.substituteOneVariable(e2, name,
						listEleExprPrim);
			}

		}
		ExprNode neq = ExprNodeFactory.create("!=", e1, e2);
		String neqZ3 = neq.expr2Z3();
		ret += "(=> " + condition + " " + neqZ3 + ")";
		ret += ")";
		return ret;
	}

	@Override
	public String getText2() {
		// Renders, for example, "Distinct (x in S, y in L)(e)". The loop prints every pair except
		// the last with a trailing comma. The last pair is then printed at index size-1, and the
		// expression at size, which is the final operand. It expects at least one name.
		String ret = "Distinct (";
		for (int i = 0; i < this.defsForAllEleExp.size() - 1; i++) {
			String idName = this.defsForAllEleExp.get(i);
			ExprNode container = this.getOpndNoCopy(i);
			ret += idName + " in " + container.getText2() + ", ";
		}
		int i = 0;
		i = this.defsForAllEleExp.size() - 1;
		ret += defsForAllEleExp.get(i) + " in " + this.getOpndNoCopy(i).getText2()
				+ ")";
		i += 1;
		ret += "(" + this.getOpndNoCopy(i).getText2() + ")";

		return ret;
	}

	@Override
	public String toString() {
		return this.getText2();
	}

	@Override
	public int getPriority() {
		return 10;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public SymTab buildSymTab(SymTab parentSymTab) {
		SymTab st = new SymTab();
		st.setNext(parentSymTab);
		this.syTab = st;
		for (int i = 0; i < this.defsForAllEleExp.size(); i++) {
			String name = this.defsForAllEleExp.get(i);
			TypeForExprNode cType = this.getOpndNoCopy(i).getType();
			if (TypeUtils.isBadType(cType)) {

			} else {
				Symbol sym = new Symbol(name, cType.getElementType().copy());
				st.insert(sym);
			}

		}
		return st;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		System.err.println("The memory for memory scope is not implemented!");
		return null;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		for (int i = 0; i < this.defsForAllEleExp.size(); i++) {
			ExprNode container = this.getOpndNoCopy(i);
			TypeForExprNode cntType = container.getType();
			if (TypeUtils.isBadType(cntType) || !cntType.isContainerType()) {
				TypeCheck
						.addErrorMsg("The first n-1 operants should be containers!\r\n");
				this.type = TypeForExprNode.createErrorType();
				return type;
			}
		}

		TypeForExprNode expType = this.getOpndNoCopy(
				this.operants.size() - 1).getType();
		if (TypeUtils.isBadType(expType)) {
			this.type = TypeForExprNode.createErrorType();
			return type;
		}

		this.type = TypeForExprNode.createBoolType();
		return this.type;
	}

	@Override
	public ExprNode copy() {
		DistinctExprNode ret = new DistinctExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		DistinctExprNode ret = new DistinctExprNode();
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
	}
}
