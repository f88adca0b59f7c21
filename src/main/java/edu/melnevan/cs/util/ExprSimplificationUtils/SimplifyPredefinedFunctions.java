/*
 * Rewrites calls to a fixed set of built-in functions into simpler expression trees, dispatching
 * on the function name and the text of the object expression. Each helper checks for one syntactic
 * pattern and returns a freshly built node, or the untouched call when the pattern does not match.
 * Only the interval-length rewrite passes its pieces through SimplifyByExpr with the program
 * point, extra preconditions, flags and dependency set; the other helpers accept those parameters
 * but never read them. Subtrees are read through the NoCopy accessors and are copied before being
 * placed into any result.
 */
package edu.melnevan.cs.util.ExprSimplificationUtils;

import edu.melnevan.cs.antlr.ATExprNode;
import edu.melnevan.cs.antlr.CastExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.GrExprNode;
import edu.melnevan.cs.antlr.IntvExprNode;
import edu.melnevan.cs.antlr.LambdaFuncExprNode;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.MinusExprNode;
import edu.melnevan.cs.antlr.Symbol;

import java.util.List;
import java.util.Set;

public class SimplifyPredefinedFunctions {
	/**
	 * Entry point: "length" applies only to an IntvExprNode object with no arguments, while the
	 * other names need the object text "ADTList" or "HOFun". A call matching none of them is
	 * returned as the same instance, so callers can detect "no change" by identity.
	 */
	public static ExprNode SimplifyPredefinedFunctionApplications(
			MemberFunctionCallExprNode expr,int PPT,List<ExprNode> extraPreconditions,boolean bUseProvedFormOnly,Set<Object> dependencies) {
		ExprNode objExpr=expr.getObjectExp();
		String fName=expr.getFuncName();
		List<ExprNode> args=expr.getSigniNoCopy();
		String objString=objExpr.getText2();
		if (fName.equals("length") && objExpr instanceof IntvExprNode
				&& (args==null || args.size()==0)) {
			return simplifyLengthOfIntvExprNode(expr,PPT,extraPreconditions,bUseProvedFormOnly,dependencies);
		} else if (fName.equals("Length") && objString.equals("ADTList")) {
			return simplifyLengthOfADTList(expr,PPT,extraPreconditions,bUseProvedFormOnly,dependencies);
		} else if (fName.equals("elementSet") && objString.equals("ADTList")) {
			return simplifyElementSetOfADTList(expr,PPT,extraPreconditions,bUseProvedFormOnly,dependencies);
		} else if (fName.equals("cat") && objString.equals("ADTList")) {
			return simplifyCatOfADTList(expr,PPT,extraPreconditions,bUseProvedFormOnly,dependencies);
		} else if (fName.equals("theSmallestIntSat") && objString.equals("HOFun")){
			return simplifyTheSmallestIntSatOfHoFun(expr,PPT,extraPreconditions,bUseProvedFormOnly,dependencies);
		}
		return expr;
	}
	/**
	 * Shared constant node compared by equals against arguments, so it must never be modified by
	 * callers.
	 */
	static ExprNode vlistExpr=ExprNodeFactory.createConst("vlist");
	private static ExprNode simplifyElementSetOfADTList(MemberFunctionCallExprNode expr,int pPT,
			List<ExprNode> extraPreconditions,boolean bUseProvedFormOnly,Set<Object> dependencies) {
		// Nested casts are peeled off before the comparison, so elementSet of a cast vlist still
		// becomes the constant vset.
		ExprNode arg=expr.getArgNoCopy(0);
		while (arg instanceof CastExprNode) arg=arg.getOpndNoCopy(0);
		if (vlistExpr.equals(arg)) return ExprNodeFactory.createConst("vset");
		return expr;
	}
	/**
	 * Handles only a one-parameter lambda whose body is a GrExprNode comparison with the parameter
	 * alone on one side; every other shape returns the call unchanged.
	 */
	private static ExprNode simplifyTheSmallestIntSatOfHoFun(MemberFunctionCallExprNode expr,int pPT,List<ExprNode> extraPreconditions,boolean bUseProvedFormOnly,Set<Object> dependencies) {
		ExprNode constraintExpr=expr.getArgNoCopy(0);
		if (!(constraintExpr instanceof LambdaFuncExprNode)) return expr;
		LambdaFuncExprNode lambdaCon=(LambdaFuncExprNode)constraintExpr;
		if (lambdaCon.getLambdaFuncArgs().size()!=1) return expr;
		String id=((Symbol)lambdaCon.getLambdaFuncArgs().get(0)).getText();
		if (!(lambdaCon.getOpndNoCopy(0) instanceof GrExprNode)) return expr;
		ExprNode lOpnd=lambdaCon.getOpndNoCopy(0).getOpndNoCopy(0);
		ExprNode rOpnd=lambdaCon.getOpndNoCopy(0).getOpndNoCopy(1);
		String op=lambdaCon.getOpndNoCopy(0).getOperator();
		ExprNode idExpr=ExprNodeFactory.createID(id, null);
		// The bound must not mention the parameter, otherwise a body like x >= x+1 would yield a
		// result that still depends on x; for x > n+2 the result is (n+2)+1.
		if (idExpr.equals(lOpnd) && (op.equals(">=")||op.equals(">")) && !rOpnd.containsRValue(idExpr)){
			// For "id >= e" the smallest integer is e itself, and for "id > e" the result is e+1.
			return op.equals(">=")?rOpnd.copy():ExprNodeFactory.create("+", rOpnd.copy(),ExprNodeFactory.createInt("1"));
		} else if (idExpr.equals(rOpnd) && (op.equals("<=")||op.equals("<")) && !lOpnd.containsRValue(idExpr)){
			// Mirrored form with the parameter on the right: 5 <= x gives 5 and 5 < x gives 5+1.
			return op.equals("<=")?lOpnd.copy():ExprNodeFactory.create("+", lOpnd.copy(),ExprNodeFactory.createInt("1"));
		}
		return expr;
	}
	/**
	 * Length of an interval [l, r] is r+1-l when l <= r+1 and 0 otherwise; the guard and the
	 * length are each simplified under the same context, and the combined node is simplified once
	 * more.
	 */
	private static ExprNode simplifyLengthOfIntvExprNode(
			MemberFunctionCallExprNode expr,int PPT,List<ExprNode> extraPreconditions,boolean bUseProvedFormOnly,Set<Object> dependencies) {
		ExprNode objExpr=expr.getObjectExp();
		expr.getFuncName();
		expr.getSigniNoCopy();
		ExprNode lbnd=objExpr.getOpndNoCopy(0);
		ExprNode rbnd=objExpr.getOpndNoCopy(1);
		ExprNode rBndPlusOne;
		// (x-1)+1 is written directly as x
		if (rbnd instanceof MinusExprNode && rbnd.getOpndNoCopy(1).getText2().equals("1")){
			rBndPlusOne=rbnd.getOpndNoCopy(0).copy();				
		} else{
			rBndPlusOne=ExprNodeFactory.create("+",rbnd.copy(),ExprNodeFactory.createInt("1"));
		}
		ExprNode con=SimplifyByExpr.SimplifyExpressionByExpr(
				ExprNodeFactory.create("<=",
						lbnd.copy(),rBndPlusOne.copy()),PPT,extraPreconditions,false,bUseProvedFormOnly,dependencies);
		ExprNode len=SimplifyByExpr.SimplifyExpressionByExpr(ExprNodeFactory.create("-",rBndPlusOne,
				lbnd.copy()),PPT,extraPreconditions,false,bUseProvedFormOnly,dependencies);
		// Combines the guard, the length and the constant 0 into one node, so an empty interval
		// yields 0 rather than a negative count.
		ExprNode lenExpr=ExprNodeFactory.create(con,len,ExprNodeFactory.createInt("0"));
		return SimplifyByExpr.SimplifyExpressionByExpr(lenExpr, PPT, extraPreconditions,false,bUseProvedFormOnly,dependencies);
	}
	/**
	 * Strips at most one cast layer, then maps vlist to 0 and singleList to 1.
	 */
	private static ExprNode simplifyLengthOfADTList(MemberFunctionCallExprNode expr,int PPT,List<ExprNode> extraPreconditions,boolean bUseProvedFormOnly,Set<Object> dependencies) {
		ExprNode arg=expr.getSigniNoCopy().get(0);
		if (arg instanceof CastExprNode) arg=arg.getOpndNoCopy(0);
		if (arg.getText2().equals("vlist")) return ExprNodeFactory.createInt("0");
		if (arg instanceof MemberFunctionCallExprNode 
			&& ((MemberFunctionCallExprNode)arg).getFuncName().equals("singleList")
			&& ((MemberFunctionCallExprNode)arg).getObjectExp().getText2().equals("ADTList"))
			return ExprNodeFactory.createInt("1");
		// Unlike the interval case above, this result is not simplified.
		if (arg instanceof IntvExprNode){
			// For the interval [2, 5] this builds (5+1)-2, which is 4 under the guard 2 <= 5+1.
			ExprNode ret=ExprNodeFactory.create("-", 
					ExprNodeFactory.create("+", 
							arg.getOpndNoCopy(1).copy(), ExprNodeFactory.createInt("1")),
							arg.getOpndNoCopy(0).copy());
			ExprNode con=ExprNodeFactory.create("<=", arg.getOpndNoCopy(0).copy(),
					ExprNodeFactory.create("+", arg.getOpndNoCopy(1).copy(), ExprNodeFactory.createInt("1")));
			return ExprNodeFactory.create(con,ret,ExprNodeFactory.createInt("0"));
		}
		return expr;
	}
	private static ExprNode simplifyCatOfADTList(MemberFunctionCallExprNode expr
			,int PPT,List<ExprNode> extraPreconditions,boolean bUseProvedFormOnly,Set<Object> dependencies) {
		// Both arguments are read by index, so cat is assumed to carry at least two.
		ExprNode arg1=expr.getSigniNoCopy().get(0);
		ExprNode arg2=expr.getSigniNoCopy().get(1);
		while (arg1 instanceof CastExprNode || arg1 instanceof ATExprNode) arg1=arg1.getOpndNoCopy(0);
		while (arg2 instanceof CastExprNode || arg2 instanceof ATExprNode) arg2=arg2.getOpndNoCopy(0);
		// The other argument is returned in its original form, with its cast and AT wrappers kept;
		// only the comparison uses the unwrapped nodes.
		if (arg1.getText2().equals("vlist")) return expr.getSigniNoCopy().get(1).copy();
		if (arg2.getText2().equals("vlist")) return expr.getSigniNoCopy().get(0).copy();
		return expr;
	}
}
