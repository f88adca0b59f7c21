/*
 * Represents extunion over a container of sets and types it as that inner set type, so that a
 * container of Set<T> gives Set<T>. It prints as extunion(x) and takes its memory scope from its
 * single operand. Its SMT translation returns a fresh temporary name.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.smtSover.Z3.Z3Solver;
import edu.melnevan.cs.util.TypeUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EUnionExprNode extends ExprNode {

	@Override
	public String expr2Z3() {
		System.err.println("SMT2 string for EUnionExprNode may be incorrect!");
		Map<ExprNode, String> z3Vars = null;
		String ret = null;
		if (z3Vars == null) {
			z3Vars = new HashMap<ExprNode, String>();
		}
		ret = z3Vars.get(this.copy());
		if (ret == null) {
			ret = "_Z3tmp" + Z3Solver.tmpNum;
			Z3Solver.tmpNum++;
			z3Vars.put(this.copy(), ret);
		}

		for (ExprNode subs : this.operants) {
			subs.expr2Z3();
		}
		return ret;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		Set<ExprNode> enMSC = this.operants.get(0).getMemScopeExpr();
		if (enMSC == null) {
			return null;
		}
		ret.addAll(enMSC);
		return ret;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		if (this.type != null) {
			return this.type;
		}

		TypeForExprNode opType = this.operants.get(0).getType();
		if (TypeUtils.isBadType(opType) || !opType.isContainerType()) {
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}

		// The operand must be a container whose elements are sets; the result is the flattened
		// element set, so a set of Set<T> gives Set<T>.
		TypeForExprNode setEleType = opType.getElementType();
		if (TypeUtils.isBadType(setEleType) || !setEleType.isSetType()) {
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}

		this.type = setEleType.copy();
		return this.type;
	}

	@Override
	public ExprNode copy() {
		EUnionExprNode ret = new EUnionExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		EUnionExprNode ret = new EUnionExprNode();
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {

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
	public String getText2() {
		String ret = "";
		ret = "extunion(" + this.getOpndNoCopy(0).getText2() + ")";
		if (this.isBlock == true) {
			ret = "(" + ret + ")";
		}

		return ret;
	}

	@Override
	public void setParathesis() {
		this.operants.get(0).setParathesis();
		this.operants.get(0).setBlock(false);
	}

}
