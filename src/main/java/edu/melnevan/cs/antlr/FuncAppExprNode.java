/*
 * Represents applying a function-valued expression to arguments, with the function at operand 0
 * and the arguments after it in order. Type synthesis matches each argument type against the
 * function's parameter types, collecting generic bindings in one map that then instantiates a copy
 * of the result type. SMT2 output first tries to reduce the application by evaluating a lambda
 * function with copies of the arguments, and falls back to a fixed string otherwise.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FuncAppExprNode extends ExprNode {
	public void setParathesis() {

	}
	
	/**
	 * The function must come first so that index 0 and indices 1..n line up with what
	 * evaluateForConditionInLambda and synthesisTypeFromOpnds expect.
	 */
	public FuncAppExprNode(ExprNode funExpr, List<ExprNode> args) {
		operants = new ArrayList<ExprNode>();
		operants.add(funExpr);
		operants.addAll(args);
	}
	
	public FuncAppExprNode() {
		operants = new ArrayList<ExprNode>();
	}
	
	/**
	 * Returns null unless operand 0 is a lambda; otherwise the lambda gets copies of operands
	 * 1..n, so its evaluation works on separate subtrees rather than this node's own arguments.
	 */
	ExprNode  evaluateForConditionInLambda () {
		ExprNode con = getOpndNoCopy(0);
		if (!  (con instanceof LambdaFuncExprNode)) {
			return null;
		}
		List<ExprNode> argLst = new ArrayList<ExprNode>();
		for (int i =1; i < operants.size(); i++) {
			argLst.add(getOpndNoCopy(i).copy());
		}
		return ((LambdaFuncExprNode)con).evaluateWitArgs(argLst);
	}
	
	@Override
	public String expr2Z3() {
		ExprNode evaluatedExpr = evaluateForConditionInLambda();
		if (evaluatedExpr == null) {
			return "(SMT2 String for function application expression)";
		} else {
			return evaluatedExpr.expr2Z3();
		}
	}

	@Override
	public String getText2() {
		String ret = "(FuncApp ";
		ret += getOpndNoCopy(0).getText2();
		for (int i = 1; i < operants.size(); i++) {
			ret += " ," + getOpndNoCopy(i);
		}
		ret = ret + ")";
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
	public Set<ExprNode> getMemScopeExpr() {
		return null;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode fType = getOpndNoCopy(0).getType();
		if (TypeUtils.isBadType(fType) || (!fType.isFuncType())) {
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		List<TypeForExprNode> argTypes = fType.getFuncArgTypes();
		// Arity check: for a function with two parameters, three operands (the function plus two
		// arguments) pass, while two or four operands give the error type.
		if (operants.size() - 1 != argTypes.size()) {
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		// One map shared by all arguments, so bindings made while matching one argument are
		// visible when the later ones are matched, and the final bindings instantiate the result
		// type.
		Map<String, TypeForExprNode> matchResult = new HashMap<String, TypeForExprNode>();
		for (int i = 1; i <= argTypes.size(); i++) {
			TypeForExprNode realType = getOpndNoCopy(i).getType();
			if (!TypeForExprNode.MatchPattern(argTypes.get(i-1), realType, matchResult)) {
				this.type = TypeForExprNode.createErrorType();
				return this.type;
			}
		}
		this.type =  TypeUtils.instiantiateGenericTypes(fType.getFuncResultType().copy(), matchResult);
		return this.type;
	}

	@Override
	public ExprNode copy() {
		FuncAppExprNode ret = new FuncAppExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		FuncAppExprNode ret = new FuncAppExprNode();
		ret.copyFields(this);
		return ret;
	}
}
