/*
 * Computes two things for a path between program points of one method: the condition under which
 * execution goes from the start to the end point(s), and the memory the path may write. Both are
 * ExprNode formulas at the start. Each public entry point sorts the points between start and end
 * with WPCalculationUtils and seeds the end points in a map keyed by point id, with true for
 * conditions and the constant vset for memory. It then walks the sorted list, and a per-point
 * helper derives each point's entry from its successors' entries. The helpers need every successor
 * filled in before its predecessor, and a helper returning false makes the entry point return
 * null. All control-flow facts come from the shared static state in Demo.project and
 * Demo.projectExt.
 */
package edu.melnevan.cs.util.ClassAndMethodAnalysis;

import edu.melnevan.cs.antlr.AddExprNode;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.MakeSetExprNode;
import edu.melnevan.cs.antlr.NewMemExprNode;
import edu.melnevan.cs.antlr.RefExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.ExprSimplificationUtils.ExprNodeSimplification;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.ProgramPointUtils;
import edu.melnevan.cs.util.StatementUtils;
import edu.melnevan.cs.util.SubstitutionUtils;
import edu.melnevan.cs.util.WeakestPrecondition.LoopStatementUtils;
import edu.melnevan.cs.util.WeakestPrecondition.MemoryUtils;
import edu.melnevan.cs.util.WeakestPrecondition.WPCalculationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class PathAnalysisUtils {

	/**
	 * Path condition from pathStart to any of several end points. Returns null if the sort yields
	 * null, if an end is null or negative, or if a helper fails. Otherwise it returns the map
	 * entry at pathStart, which is itself null when the start never received one.
	 */
	public static ExprNode getPathWOLoopCondition_FromMultiPPTs(
			List<Integer> pathEnds, int pathStart, String mtdID, Set<Object> dependencies) {
		Demo.project.getMethodDecFromIdString(mtdID);
		ArrayList<Integer> topList = WPCalculationUtils
				.PPTTopSortOverTreatedLoopsInMethod_FromMultiPPTs(pathEnds, pathStart);
		if (topList == null) {
			System.out.println("Loop(s) between " +pathStart+ "and"+ pathEnds +" or "+ 
					pathStart + " does not dominate " + pathEnds);
			return null;
		}
		Demo.project.getMethodExit(mtdID);
		HashMap<Integer, ExprNode> equivExprAtPPTs = new HashMap<Integer, ExprNode>();
		ExprNode trueExpr = ExprNodeFactory.createConst("true");
		for (Integer ppt : pathEnds){
			// A bad end aborts the whole computation before any point is processed.
			if (ppt == null || ppt < 0) {
				System.err.println("Ileagal ppts in the path ends!");
				return null;
			}
			// Each end gets its own copy of the true constant, so later trees built from one end
			// do not share a node with another.
			equivExprAtPPTs.put(ppt, trueExpr.copy());
		}
		// Ends are skipped so their seeded true is kept; every other point must come after all its
		// successors in topList, or the helper finds a successor missing and fails.
		for (Integer i : topList) {
			if (pathEnds.contains(i))
				continue;
			boolean suc = GetPathConditionBasedOnSuccessor(i, equivExprAtPPTs, dependencies);
			if (!suc)
				return null;
		}
		return equivExprAtPPTs.get(pathStart);
	}

	/**
	 * Stores in equivExprAtPPTs[curPPT] the condition, at curPPT, for reaching a seeded end, built
	 * from the successor entries already in the map. Returns false when the caller must stop. A
	 * point with no successors, or with a branch kind not handled here, gets a null entry while
	 * the method still returns true.
	 */
	private static boolean GetPathConditionBasedOnSuccessor(int curPPT, HashMap<Integer, ExprNode> equivExprAtPPTs, Set<Object> dependencies) {
		ArrayList<Integer> succs = Demo.project.getSuccs(curPPT);
		// A point with no successors cannot reach an end, so its condition is recorded as null.
		if (succs.size() == 0)
			equivExprAtPPTs.put(curPPT, null);
		else if (succs.size() == 1) {
			int sucPPT = succs.get(0);
			// The only successor must already have a condition; if not, the ends do not cover
			// every path leaving this point.
			if (!equivExprAtPPTs.containsKey(sucPPT)){
				System.out.println("The path ending ppts do not re-dominate the path start ppt");
				return false;
			} 
			ExprNode sucExp = equivExprAtPPTs.get(sucPPT);
			// Carries the successor's condition back across the single edge; false selects
			// condition mode, while the memory computation below passes true.
			ExprNode eqExp = WPCalculationUtils.EquivalentExpressionAtPrevPPT(sucExp,
					sucPPT, curPPT, Demo.project, false, dependencies);
			if (eqExp == null) {
				equivExprAtPPTs.put(curPPT, null);
				System.out.println("Failed when calculate Equiv Expression at "+ curPPT + " from " +
						sucPPT + " for " + sucExp.toString());
				return false;
			}
			// Each stored condition is simplified at its own point, so predecessors start from the
			// reduced form.
			eqExp = ExprNodeSimplification.simplifyAtPPT(eqExp, curPPT, new ArrayList<ExprNode>(), true, dependencies);
			equivExprAtPPTs.put(curPPT, eqExp);
		}

		// Multiple successors
		else {
			// Types 2, 3 and 25 mark the two edges of a two-way branch. The test is read from the
			// edge to s0 and reused for s1, and an edge of type 3 takes its negation.
			int conType0 = Demo.project.getConnectionType(curPPT, succs.get(0));
			int conType1 = Demo.project.getConnectionType(curPPT, succs.get(1));
			if (succs.size() == 2
					&& (conType0 == 2
							|| conType0 == 3
							|| conType0 == 25)
					&& (conType1 == 2
							|| conType1 == 3 
							|| conType1 == 25)) {
				int s0 = succs.get(0);
				int s1 = succs.get(1);
				Expression conExp = Demo.project.getConnectionExp(curPPT, s0);
				ExprNode conExprNode = ExprNodeUtils.constructAntlrExprNode(conExp, curPPT);
				ExprNode branch0Expr = null, branch1Expr = null;
				// A successor without a map entry lies off the path and contributes no disjunct.
				if (equivExprAtPPTs.containsKey(s0)) {
					branch0Expr = equivExprAtPPTs.get(s0).copy();
				}
				if (equivExprAtPPTs.containsKey(s1)) {
					branch1Expr = equivExprAtPPTs.get(s1).copy();
				}
				if (branch0Expr == null && branch1Expr == null)
					return false;

				// s0 meet with s1
				if (branch0Expr != null 
						&& branch1Expr != null
						&& branch0Expr.equals(branch1Expr)) {
					ExprNode eqExpr = branch0Expr.copy();
					eqExpr = ExprNodeSimplification.simplifyAtPPT(eqExpr,
							curPPT, new ArrayList<ExprNode>(), true, dependencies);
					equivExprAtPPTs.put(curPPT, eqExpr);
				}

				// s0 does not meet with s1
				else {
					// Each present branch gives test && branchCondition, or the test alone when
					// the branch condition is the true constant; the two parts are joined with ||.
					// Example: test x > 0, s0 on a type 2 edge with true, s1 on a type 3 edge with
					// y == 1 give (not (x > 0) && y == 1) || (x > 0).
					ExprNode conExpr = ExprNodeUtils.constructAntlrExprNode(
							conExp, curPPT);
					if (conExpr == null) {
						System.out.println("Can not construct the exprnode for "+ 
								conExp.toString());
						return false;
					}
					ExprNode eqExpr = null;
					if (branch0Expr != null) {
						ExprNode conExpr0 = conExpr.copy();
						if (conType0 == 3)
							conExpr0 = ExprNodeFactory.create("not",
									conExpr0);
						if (!equivExprAtPPTs.get(s0).equals(ExprNodeFactory.trueExprNode)) {
							eqExpr = ExprNodeFactory.create("&&", conExpr0,
									branch0Expr);
						} else {
							eqExpr = conExpr0;
						}
					}
					if (branch1Expr != null) {
						ExprNode conExpr1 = conExpr.copy();
						if (conType1 == 3)
							conExpr1 = ExprNodeFactory.create("not",
									conExpr1);
						ExprNode eqExpr1;
						if (!equivExprAtPPTs.get(s1).equals(
								ExprNodeFactory.trueExprNode)) {
							eqExpr1 = ExprNodeFactory.create("&&", conExpr1,
									equivExprAtPPTs.get(s1));
						} else {
							eqExpr1 = conExpr1;
						}
						if (eqExpr != null)
							eqExpr = ExprNodeFactory.create("||", eqExpr1,
									eqExpr);
						else
							eqExpr = eqExpr1;
					}
					if (eqExpr == null) {
						equivExprAtPPTs.put(curPPT, null);
						System.out.println("Failed when calculate Equiv Expression at "
								+ curPPT
								+ " from "
								+ s0
								+ " and "
								+ s1
								+ " for "
								+ conExprNode.toString()
								+ " "
								+ equivExprAtPPTs.get(s0).toString()
								+ "  "
								+ equivExprAtPPTs.get(1));
						return false;
					}
					eqExpr = ExprNodeSimplification.simplifyAtPPT(eqExpr,
							curPPT, new ArrayList<ExprNode>(), true, dependencies);
					equivExprAtPPTs.put(curPPT, eqExpr);
				}
			}

			// Multiple successors: Switch Statement
			else {
				// Type 4 edges come from a switch statement; every edge out of curPPT must be type
				// 4, or the point fails.
				if (conType0 == 4) {
					for (int s : succs) {
						if (Demo.project.getConnectionType(curPPT, s) != 4) {
							System.out.println("Unknown branch type!");
							return false;
						}
					}
					SwitchStatement theSwitchSt = (SwitchStatement) Demo.project
							.getConnectionSt(curPPT, succs.get(0));
					Expression switchexp = theSwitchSt.getExpression();
					ExprNode switchexpr = ExprNodeUtils.constructAntlrExprNode(
							switchexp, curPPT);
					List<ExprNode> branchExprs = new ArrayList<ExprNode>();
					ExprNode defCondition = null;
					// Each case test is switchExpr == caseExpr, with the case expression built at
					// the successor point. The edge with no expression is the default and is
					// skipped here.
					for (int s : succs) {
						Expression caseExpression = Demo.project.getConnectionExp(curPPT, s);
						if (caseExpression == null)
							continue;
						ExprNode caseExprNode = ExprNodeUtils.constructAntlrExprNode(
										caseExpression, s);
						ExprNode conExprNode = ExprNodeFactory.create("==",
								switchexpr.copy(), caseExprNode);
						ExprNode negBranch = ExprNodeFactory.create("not", conExprNode.copy());
						// The default condition is the conjunction of the negated case tests, so
						// it is built from every case edge, including cases whose successor is off
						// the path.
						if (defCondition == null)
							defCondition = negBranch; 
						else
							defCondition = ExprNodeFactory.create("&&", defCondition, negBranch);
						if (!equivExprAtPPTs.containsKey(s))
							continue;
						ExprNode branchEquivExpr = equivExprAtPPTs.get(s);
						ExprNode branchCond = ExprNodeFactory.create("&&", conExprNode, branchEquivExpr);
						branchExprs.add(branchCond);
					}
					ExprNode defaultExpr = null; 
					// The default successor is the one whose edge has no expression; its entry,
					// when present, is guarded by the conjunction of all negated case tests.
					for (int s : succs){
						Expression conExp = Demo.project.getConnectionExp(curPPT, s);
						if (conExp == null)
							defaultExpr = equivExprAtPPTs.get(s);
					}
					if (defaultExpr != null){
						defaultExpr = ExprNodeFactory.create("&&", defCondition, defaultExpr);
						branchExprs.add(defaultExpr);
					}
					ExprNode resultExpr = null;
					// Terms are joined with ||, each new term on the left. Example: switch k, case
					// 1 to a point with A, case 2 off the path, default with B gives ((not (k ==
					// 1) && not (k == 2)) && B) || (k == 1 && A).
					for (ExprNode e : branchExprs){
						if (resultExpr == null){
							resultExpr = e;
						} else {
							resultExpr = ExprNodeFactory.create("||", e, resultExpr);
						}
					}
					if (resultExpr != null) {
						resultExpr = ExprNodeSimplification.simplifyAtPPT(
									resultExpr, curPPT, new ArrayList<ExprNode>(), true, dependencies);
						equivExprAtPPTs.put(curPPT, resultExpr);
					} else {
						equivExprAtPPTs.put(curPPT, null);
						System.out.println("Failed when calculate Equiv Expression at "+ curPPT 
								+ " from its successors");
						return false;
					}
				} else {
					// Other multi-way kinds get a null entry, but the walk continues.
					System.err.println("Unknown branch type!");
					equivExprAtPPTs.put(curPPT, null);
				}
			}
		}
		return true;
	}

	/**
	 * Single-end version using the same helper. The method exit and pathEnd are seeded with true
	 * when the walk reaches them, so both must precede their predecessors in topList. A path that
	 * reaches the exit therefore counts the same as one that reaches pathEnd.
	 */
	public static ExprNode getPathWOLoopCondition(int pathEnd, int pathStart,
			String mtdID, Set<Object> dependencies) {
		Demo.project.getMethodDecFromIdString(mtdID);
		ArrayList<Integer> topList = WPCalculationUtils
				.PPTTopSortOverTreatedLoopsInMethod(pathEnd, pathStart);
		if (topList == null) {
			System.out.println("Loop(s) between " +pathStart+ "and"+ pathEnd +" or "+ pathStart + " does not dominate " + pathEnd);
			return null;
		}
		int exitPPT = Demo.project.getMethodExit(mtdID);
		HashMap<Integer, ExprNode> equivExprAtPPTs = new HashMap<Integer, ExprNode>();
		ExprNode trueExpr = ExprNodeFactory.createConst("true");
		for (Integer i : topList) {
			if (i == exitPPT || i == pathEnd){
				equivExprAtPPTs.put(i, trueExpr.copy());
				continue;
			}
			boolean suc = GetPathConditionBasedOnSuccessor(i, equivExprAtPPTs, dependencies);
			if (!suc)
				return null;
		}
		return equivExprAtPPTs.get(pathStart);
	}

	public static ExprNode getPathConditionAccrossTreatedLoops(int curPid,
			int pptStop) {
		return null;
	}

	/**
	 * Like getPathWOLoopCondition, but a point just before a treated loop is handled as a whole.
	 * Its condition is the condition after the loop carried back across the loop statement,
	 * conjoined with the negated return condition from the loop's specification. Returns null when
	 * the loop cannot be crossed, the return condition is null, or a helper fails.
	 */
	public static ExprNode getPathConditionAcrossTreatedLoop(int pathEnd, int pathStart,
			String mtdID, Set<Object> dependencies) {
		Demo.project.getMethodDecFromIdString(mtdID);
		ArrayList<Integer> topList = WPCalculationUtils
				.PPTTopSortOverTreatedLoopsInMethod(pathEnd, pathStart);
		if (topList == null) {
			System.out.println("Loop(s) between " +pathStart+ "and"+ pathEnd +" or "+ pathStart + " does not dominate " + pathEnd);
			return null;
		}
		int exitPPT = Demo.project.getMethodExit(mtdID);
		HashMap<Integer, ExprNode> equivExprAtPPTs = new HashMap<Integer, ExprNode>();
		ExprNode trueExpr = ExprNodeFactory.createConst("true");
		for (Integer i : topList) {
			if (i == exitPPT || i == pathEnd){
				equivExprAtPPTs.put(i, trueExpr.copy());
				continue;
			}
			
			// Points not directly before a treated loop are handled exactly as in the loop-free
			// version.
			if (!Demo.project.isPPTBeforeTreatedLoop(i)) {
				boolean suc = GetPathConditionBasedOnSuccessor(i, equivExprAtPPTs, dependencies);
				if (!suc)
					return null;
				continue;
			}

			// deal with loops
			List<Integer> succs = LoopStatementUtils.getSuccPPTsCrossLoops(i);
			Statement st = Demo.project.getStAfterPPT(i);
			// The statement's ReturnList property lists points; if any of them already has a
			// condition, the path would leave through one of them, and the method returns null.
			List<Integer> retList = (List<Integer>) st.getProperty("ReturnList");
			List<ExprNode> retExps = null;
			if (retList.size() > 0) {
				boolean someRetInList = false;
				for (Integer rppt : retList) {
					if (equivExprAtPPTs.containsKey(rppt))
						someRetInList = true;
				}
				if (someRetInList) {
					System.out.println("The return list in a for-statement should all-in or all-out.");
					return null;
				}
			}
			ExprNode sucConditionExp = equivExprAtPPTs.get(succs.get(0));
			ExprNode conditionBeforeLoop = null;
			if (sucConditionExp != null) {
				// AT tags for the successor point are cleared and types reassigned there before
				// the condition is carried back across the whole loop in condition mode.
				sucConditionExp = ExprNodeUtils.clearAT(sucConditionExp, succs.get(0));
				TypeCheck.assignTypeToExprInPPT(sucConditionExp, succs.get(0), null);
				conditionBeforeLoop = WPCalculationUtils
						.ComputeEquivExprNodeBeforeTreatedLoop(st, 
								sucConditionExp, null, false, dependencies);
			}
			if (conditionBeforeLoop == null)
				return null;
			ExprNode retCondition = LoopStatementUtils.getReturnCondition_FromSpec(st);
			if (retCondition == null)
				return null;
			// The return condition is conjoined in negated form unless it is the constant false
			// (no return in the loop).
			if (!ExprNodeFactory.createConst("false").equals(retCondition)){
				conditionBeforeLoop = ExprNodeFactory.create("&&", ExprNodeFactory.create("not", retCondition), conditionBeforeLoop);
			}
			// The loop result is simplified at the point before the loop and stored like any other
			// point's entry.
			conditionBeforeLoop = ExprNodeSimplification.simplifyAtPPT(
					conditionBeforeLoop, i, new ArrayList<ExprNode>(), true, dependencies);
			equivExprAtPPTs.put(i, conditionBeforeLoop);
		}
		return equivExprAtPPTs.get(pathStart);
	}
	
	/**
	 * Returns the memory written by the single edge from prevPPT to sucPPT, as a set expression
	 * chosen by the edge's connection type. The constant vset marks an edge that writes nothing,
	 * and the combining code in this class drops vset when adding sets. Returns null for an
	 * unknown type, or when a needed expression, method model or specification is absent.
	 */
	private static ExprNode getModifiedMemoryBetweenPPT(int prevPPT, int sucPPT) {
		int conType = Demo.project.getConnectionType(prevPPT,
				sucPPT);
		ExprNode exprByExpBetween = null;
		switch (conType) {
		// These edge types write no memory of their own.
		case 1:
		case 2:
		case 3:
		case 4:
		case 8:
		case 16:
		case 20:
		case 25:
			exprByExpBetween = ExprNodeFactory.createConst("vset");
			break;
		case 5: {
			PrefixExpression prefExpr = (PrefixExpression) Demo.project
					.getConnectionExp(prevPPT, sucPPT);
			Expression opnd = prefExpr.getOperand();
			PrefixExpression.Operator op = prefExpr.getOperator();
			// Only ++ and -- write their operand; other prefix operators such as ! or unary minus
			// leave memory as it is.
			if (op != PrefixExpression.Operator.DECREMENT
					&& op != PrefixExpression.Operator.INCREMENT) {
				exprByExpBetween = ExprNodeFactory.createConst("vset");
				break;
			}
			ExprNode opndExpr = ExprNodeUtils.constructAntlrExprNode(opnd);
			if (opndExpr == null) {
				System.err.println("Can not construct an expressions for "
						+ opnd.toString());
				return null;
			}
			// The written location is the one-element set of the operand's address, {&operand}.
			ExprNode addrExpr = ExprNodeFactory.create("&", opndExpr);
			exprByExpBetween = ExprNodeFactory
					.createMakeSetExprNode(addrExpr);
			break;
		}
		case 6: {
			PostfixExpression postExpr = (PostfixExpression) Demo.project
					.getConnectionExp(prevPPT, sucPPT);
			Expression opnd = postExpr.getOperand();
			PostfixExpression.Operator op = postExpr.getOperator();
			// Same rule as for prefix expressions: only ++ and -- count as writes.
			if (op != PostfixExpression.Operator.DECREMENT
					&& op != PostfixExpression.Operator.INCREMENT) {
				exprByExpBetween = ExprNodeFactory.createConst("vset");
				break;
			}
			ExprNode opndExpr = ExprNodeUtils.constructAntlrExprNode(opnd);
			if (opndExpr == null) {
				System.err.println("Can not construct an expressions for "
						+ opnd.toString());
				return null;
			}
			ExprNode addrExpr = ExprNodeFactory.create("&", opndExpr);
			exprByExpBetween = ExprNodeFactory
					.createMakeSetExprNode(addrExpr);
			break;
		}
		case 7: {
			Assignment assign = (Assignment) Demo.project.getConnectionExp(
					prevPPT, sucPPT);
			Expression left = assign.getLeftHandSide();
			// The left side's address is built at, and tagged with, the point after the left side
			// is evaluated, so it names the location as of that point. Example: for a[i] = v the
			// result is {&a[i]} tagged with the point after a[i].
			int pptAfterLeft = Demo.project.getPPTAfterExp(left);
			ExprNode leftExprNode = ExprNodeUtils.constructAntlrExprNode(left, pptAfterLeft);
			ExprNode assignedAddress = ExprNodeFactory.create("&", leftExprNode);
			ExprNode assignedAddressWAt = ExprNodeFactory.createAT(assignedAddress, pptAfterLeft);
			exprByExpBetween = ExprNodeFactory
					.createMakeSetExprNode(assignedAddressWAt);
			break;
		}
		case 9: {
			MethodInvocation invExp = (MethodInvocation) Demo.project
					.getConnectionExp(prevPPT, sucPPT);
			// The receiver replaces this in the callee's modified-memory list: the receiver
			// expression at the point after it is evaluated, or this for an unqualified call.
			Expression objExp = invExp.getExpression();
			ExprNode exprForThis;
			if (objExp != null) {
				int pptAfterObj = Demo.project.getPPTAfterExp(objExp);
				exprForThis = ExprNodeUtils.constructAntlrExprNode(objExp, pptAfterObj);
			} else {
				Demo.project.getPPTBeforeExp(invExp);
				exprForThis = ExprNodeFactory.createID("this", null);
			}
			String methodIDString = MethodUtils.getMethodIdStr(invExp.resolveMethodBinding());
			MethodModel mmodel = Demo.projectExt.methodModels.get(methodIDString);
			if (mmodel == null) {
				System.err
						.println("Can not find the information of "
								+ methodIDString);
				return null;
			}
			// A pure callee, or one whose specification lists no modified memory, writes nothing.
			// A null list means the callee's specification has no modified-memory part yet, and
			// the edge fails.
			if (mmodel.isPureMethod()) {
				ExprNode vsetExpr = ExprNodeFactory.createConst("vset");
				exprByExpBetween = vsetExpr;
				break;
			}
			List<ExprNode> modiMems = mmodel.getModiMemList();
			if (modiMems == null) {
				System.err.println("The specification of "+methodIDString 
						+" has not been finished");
				return null;
			}
			if (modiMems.isEmpty()) {
				exprByExpBetween = ExprNodeFactory.createConst("vset");
				break;
			}
			ExprNode result = null;
			// Each specified location has its formals replaced by the actual arguments and
			// receiver. The results are summed left-nested, so three entries give (m1 + m2) + m3.
			for (ExprNode mem : modiMems) {
				ExprNode realMem = SubstitutionUtils
						.substituteWithRealArgs(mem,
								methodIDString, invExp.arguments(), exprForThis);
				if (result == null)
					result = realMem;
				else {
					result = ExprNodeFactory.create("+", result, realMem);
				}
			}
			exprByExpBetween = result;
			break;
		}
		// Constructor calls: type 17 is an object creation, 13 a this(...) call and 14 a
		// super(...) call. For 13 and 14 the statement is checked against the expected AST class
		// before its arguments and binding are read.
		case 13:
		case 14:
		case 17: {
			List<Expression> realArguments = null;
			String methodIDString = null;
			// Constructors pass a null receiver to the substitution. Types 13, 14 and 17 all
			// reach this block.
			if (conType == 17) {
				ClassInstanceCreation cicExp = (ClassInstanceCreation) Demo.project
						.getConnectionExp(prevPPT, sucPPT);
				cicExp.resolveConstructorBinding();
				realArguments = cicExp.arguments();
				Demo.project.getPPTBeforeExp(cicExp);
				Demo.project.getPPTAfterExp(cicExp);
				methodIDString = MethodUtils.getMethodIdStr(cicExp
						.resolveConstructorBinding());
			} else if (conType == 13) {
				Statement st = Demo.project.getConnectionSt(prevPPT, sucPPT);
				if (!(st instanceof ConstructorInvocation)) {
					System.err.println("The connection type and the type of statement do not match!");
					return null;
				}
				ConstructorInvocation cstorInv = (ConstructorInvocation) st;
				cstorInv.resolveConstructorBinding();
				Demo.project.getPPTBeforeStatement(cstorInv);
				Demo.project.getPPTAfterStatement(cstorInv);
				realArguments = cstorInv.arguments();
				methodIDString = MethodUtils.getMethodIdStr(cstorInv
						.resolveConstructorBinding());
			} else if (conType == 14) {
				Statement st = Demo.project.getConnectionSt(prevPPT, sucPPT);
				if (!(st instanceof SuperConstructorInvocation)) {
					System.err
							.println("The connection type and the type of statement do not match!");
					return null;
				}
				SuperConstructorInvocation spCstorInv = (SuperConstructorInvocation) st;
				spCstorInv.resolveConstructorBinding();
				Demo.project.getPPTBeforeStatement(spCstorInv);
				Demo.project.getPPTAfterStatement(spCstorInv);
				realArguments = spCstorInv.arguments();
				methodIDString = MethodUtils.getMethodIdStr(spCstorInv
						.resolveConstructorBinding());
			}
			// From here on, constructor edges follow the same rules as method calls: pure or empty
			// specifications write nothing, and a null list fails the edge.
			MethodModel mmodel = Demo.projectExt.methodModels.get(methodIDString);
			if (mmodel == null) {
				System.err
						.println("Can not find the information of "
								+ methodIDString);
				return null;
			}
			if (mmodel.isPureMethod()) {
				ExprNode vsetExpr = ExprNodeFactory.createConst("vset");
				exprByExpBetween = vsetExpr;
				break;
			}
			List<ExprNode> modiMems = mmodel.getModiMemList();
			if (modiMems == null) {
				System.err.println("The specification of "+methodIDString 
						+" has not been finished");
				return null;
			}
			if (modiMems.isEmpty()) {
				exprByExpBetween = ExprNodeFactory.createConst("vset");
				break;
			}
			ExprNode result = null;
			for (ExprNode mem : modiMems) {
				ExprNode realMem = SubstitutionUtils
						.substituteWithRealArgs(mem, methodIDString,
								realArguments, null);
				if (result == null)
					result = realMem;
				else {
					result = ExprNodeFactory.create("+", result, realMem);
				}
			}
			exprByExpBetween = result;
			break;
		}
		// These edge types also write nothing.
		case 15:
		case 24:
			exprByExpBetween = ExprNodeFactory.createConst("vset");
			break;
		// A declaration writes the declared variable; its address is built at, and tagged with,
		// prevPPT, the edge's source point.
		case 18:{
			VariableDeclarationFragment vdf = (VariableDeclarationFragment) Demo.project
					.getConnectionInfoAst(prevPPT, sucPPT);
			SimpleName name = vdf.getName();
			Expression initializer = vdf.getInitializer();
			ExprNodeUtils.constructAntlrExprNode(initializer, prevPPT);
			int pptAfterVar = prevPPT;
			ExprNode leftExprNode = ExprNodeUtils.constructAntlrExprNode(name, pptAfterVar);
			ExprNode assignedAddress = ExprNodeFactory.create("&", leftExprNode);
			ExprNode assignedAddressWAt = ExprNodeFactory.createAT(assignedAddress, prevPPT);
			exprByExpBetween = ExprNodeFactory
					.createMakeSetExprNode(assignedAddressWAt);
			break;
		}
		default:
			System.err.println("Unexpected program point connection type: "+
					ProgramPointUtils.getConnectionTypeString(conType));
			return null;
		}
		return exprByExpBetween;
	}
	
	// removes from mem the private memories of the objects
	// that are newly created between prevPPT and ppt
	static ExprNode minusNewMemoryExprInPPT(ExprNode mem, int ppt, int prevPPT){
		// Only NewMemExprNode formulas at ppt whose allocation point equals prevPPT count. For
		// each, privateMem of the allocated object is subtracted with MemoryUtils, in formula
		// order. A point without a model returns mem unchanged.
		ExprNode curMem = mem;
		ProgramPointModel pptM = Demo.projectExt.pptModels.get(ppt);
		if (pptM != null) {
			List<Formula> flist = pptM.getFormulas();
			for (Formula f : flist) {
				ExprNode fexp = f.getExpr();
				if (fexp == null || !(fexp instanceof NewMemExprNode))
					continue;
				NewMemExprNode nmFexp = (NewMemExprNode) fexp;
				if (nmFexp.getPPTBeforeAlloc() != prevPPT)
					continue;
				ExprNode nObj = nmFexp.getOpndNoCopy(0);
				ExprNode nObjPrvMem = ExprNodeFactory.createMemberFunctionCall("privateMem", nObj, null);
				curMem = MemoryUtils.MemoryExpreMinus(curMem, nObjPrvMem);
			}
			return curMem;
		}
		else
			return curMem;
	}
	
	// the same with the equivalent one
	// but the new memory expressions (constructed between) should be removed from it
	static ExprNode getEquiveModifiedMemBeforePPTConsiderNewMems(ExprNode sucExpr,
			int curPPT,	int sucPPT){
		// First drops the private memories of objects allocated on the edge into sucPPT. Then, for
		// allocations recorded at curPPT with curPPT itself as the point before allocation, it
		// subtracts the allocated operand as a whole rather than its privateMem.
		ExprNode curMem = minusNewMemoryExprInPPT(sucExpr, sucPPT, curPPT);
		ProgramPointModel pptM = Demo.projectExt.pptModels.get(curPPT);
		if (pptM != null) {
			List<Formula> flist = pptM.getFormulas();
			for (Formula f : flist) {
				ExprNode fexp = f.getExpr();
				if (fexp == null || !(fexp instanceof NewMemExprNode))
					continue;
				NewMemExprNode nmFexp = (NewMemExprNode) fexp;
				if (nmFexp.getPPTBeforeAlloc() != curPPT)
					continue;
				curMem = MemoryUtils.MemoryExpreMinus(curMem, nmFexp.getOpndNoCopy(0));
			}
			return curMem;
		}
		else
			return curMem;
	}
	
	/**
	 * Stores in modifiedMemoryExprNodeAtPPTs[curPPT] the memory that may be written from curPPT up
	 * to a seeded end, built from its successors' entries. Returns false when the caller must
	 * stop; some unhandled shapes store null and return true instead. A meet point of treated
	 * loops other than pathStart returns true without any entry. Every stored result has the
	 * addresses of variables from the name tables after curPPT removed and is simplified at
	 * curPPT.
	 */
	public static boolean GetModifiedMemoryExprNodeBasedOnSuccessors(
			int curPPT, int pathStart,
			HashMap<Integer, ExprNode> modifiedMemoryExprNodeAtPPTs, Set<Object> dependencies) {
		
		// These name tables hold variables declared in the statement after curPPT; addresses of
		// those variables are removed from every result, so they never appear in the set at
		// curPPT.
		List<NameTable> ntOfStAfter = Demo.project.getNewNameTableAfterPPT(curPPT);
		
		//deal with loop
		if (Demo.project.isPPTBeforeTreatedLoop(curPPT)){
			// A point before a treated loop takes the set after the loop (from the first successor
			// across it) and removes objects allocated on the way. It carries that set back across
			// the loop in memory mode, then adds the loop body's writes.
			List<Integer> succs = LoopStatementUtils.getSuccPPTsCrossLoops(curPPT);
			Statement st = Demo.project.getStAfterPPT(curPPT);
			int sucPPT = succs.get(0);
			ExprNode modiMemAtSucc = ExprNodeUtils.clearAT(modifiedMemoryExprNodeAtPPTs.get(sucPPT), sucPPT);
			modiMemAtSucc = minusNewMemoryExprInPPT(modiMemAtSucc, sucPPT, curPPT);
			TypeCheck.assignTypeToExprInPPT(modiMemAtSucc, sucPPT, null);
			ExprNode modiMemAtPre = WPCalculationUtils
					.ComputeEquivExprNodeBeforeTreatedLoop(st, modiMemAtSucc, null, true, dependencies);
			if (modiMemAtPre == null){
				System.err.println("Fail to compute the equivale expression of "+ 
						modiMemAtSucc.toString() +" before \n"+ st.toString());
				return false;
			}
			
			int pptLoopEntrance = LoopStatementUtils.getPPTLoopEntrance(st);
			int pptBeforeSt = Demo.project.getPPTBeforeStatement(st);
			int pptBeforeIteration = LoopStatementUtils.getPPTBeforeIteration(st);
			// The body's writes come from the specification between the loop entrance and the
			// point before an iteration.
			List<ExprNode> modiMems = StatementUtils.getRhoDisjointModifiedMemoryFormulaFromSpec(
					pptLoopEntrance, pptBeforeIteration, dependencies);
			// A body without such a specification leaves a null entry but does not stop the walk.
			if (modiMems == null) {
				modifiedMemoryExprNodeAtPPTs.put(curPPT, null);
				return true;
			}
			// Each body set is carried from the loop entrance to the point before the loop
			// statement. A current value of vset is replaced rather than added to, so an empty
			// after-loop set yields just the body sets.
			for (ExprNode mexp : modiMems){
				ExprNode mm = WPCalculationUtils.SimpleWPC(mexp, pptLoopEntrance, pptBeforeSt, dependencies);
				if (!modiMemAtPre.text.equals("vset"))
					modiMemAtPre = ExprNodeFactory.create("+", modiMemAtPre, mm);
				else
					modiMemAtPre = mm;
			}
			
			if (ntOfStAfter != null) {
				for (NameTable nt : ntOfStAfter){
					modiMemAtPre = removeVarAddressInExpr(modiMemAtPre, nt);
				}
			}
			modiMemAtPre = ExprNodeSimplification.simplifyAtPPT(
					modiMemAtPre, curPPT, new ArrayList<ExprNode>(), true, dependencies);
			modifiedMemoryExprNodeAtPPTs.put(curPPT, modiMemAtPre);
			System.out.println(curPPT + " <-- "+ sucPPT
					+" : " + modiMemAtPre.toString());
			return true;
		}
		
		else if (Demo.project.isMeetPointOfTreatedLoops(curPPT) && curPPT != pathStart)
			return true; 
		
		else {
			List<Integer> succs = Demo.project.getSuccs(curPPT);
			// A point with no successors gets a null entry, and the walk continues.
			if (succs.size() == 0) {
				System.err.println("A point without successor found!");
				modifiedMemoryExprNodeAtPPTs.put(curPPT, null);
			} else if (succs.size() == 1) {
				int sucPPT = succs.get(0);
				// The only successor must already have an entry; otherwise the point is not on a
				// path to a seeded end.
				if (!modifiedMemoryExprNodeAtPPTs.containsKey(sucPPT)){
					System.err.println("Found a ppt that should not be in this path, " +
							"something is wrong");
					return false;
				} 
				
				ExprNode sucExpr = modifiedMemoryExprNodeAtPPTs.get(sucPPT);
				// The successor's set is cleared of its AT tags and of objects allocated on this
				// edge, then carried back across the edge in memory mode.
				sucExpr = ExprNodeUtils.clearAT(sucExpr, sucPPT);
				sucExpr = minusNewMemoryExprInPPT(sucExpr, sucPPT, curPPT);
				ExprNode eqExpr = WPCalculationUtils.EquivalentExpressionAtPrevPPT(sucExpr,
						sucPPT, curPPT, Demo.project, true, dependencies);
				if (eqExpr == null) {
					return false;
				}
				// The edge's own writes are added, with vset on either side dropped so no + vset
				// terms build up. Example: a successor set of vset and an edge assignment x = 1
				// give just the edge's set for x.
				ExprNode exprByExpBetween = getModifiedMemoryBetweenPPT(curPPT, succs.get(0));
				exprByExpBetween = ExprNodeUtils.clearAT(exprByExpBetween, curPPT);
				if (exprByExpBetween == null) {
					return false;
				}

				ExprNode mExpr;
				if (exprByExpBetween.isConst()
						&& exprByExpBetween.text.equals("vset")) {
					mExpr = eqExpr.copy();
				} else if (eqExpr.isConst() && eqExpr.text.equals("vset")) {
					mExpr = exprByExpBetween.copy();
				} else {
					mExpr = ExprNodeFactory.create("+", eqExpr, exprByExpBetween);
				}
				
				if (ntOfStAfter != null) {
					for (NameTable nt : ntOfStAfter){
						mExpr = removeVarAddressInExpr(mExpr, nt);
					}
				}
				
				mExpr = ExprNodeSimplification.simplifyAtPPT(
									mExpr, curPPT, new ArrayList<ExprNode>(), true, dependencies);
				modifiedMemoryExprNodeAtPPTs.put(curPPT, mExpr);
				System.out.println(curPPT + " <-- "+ sucPPT
						+" : " + mExpr.toString());
			} 
			
			// Multiple successors
			else {
				// Two-way branch: a successor without an entry counts as vset, and equal sets need
				// no test. Otherwise the test and both sets form one three-operand node; the s0
				// set comes first when the s0 edge is type 2, and the s1 set comes first in every
				// other case.
				int conType0 = Demo.project.getConnectionType(curPPT, succs.get(0));
				int conType1 = Demo.project.getConnectionType(curPPT, succs.get(1));
				if (succs.size() == 2
						&& (conType0 == 2
								|| conType0 == 3
								|| conType0 == 25) 
						&& (conType1 == 2
								|| conType1 == 3 
								|| conType1 == 25)) {
					int s0 = succs.get(0);
					int s1 = succs.get(1);
					Expression conExp = Demo.project.getConnectionExp(curPPT, s0);
					ExprNode conExprNode = ExprNodeUtils.constructAntlrExprNode(conExp, curPPT);
					ExprNode branchMemExpr0, branchMemExpr1;
					if (modifiedMemoryExprNodeAtPPTs.containsKey(s0)) {
						branchMemExpr0 = ExprNodeUtils.clearAT(modifiedMemoryExprNodeAtPPTs.get(s0), s0);
					} else {
						branchMemExpr0 = ExprNodeFactory.createConst("vset");
					}
					if (modifiedMemoryExprNodeAtPPTs.containsKey(s1)) {
						branchMemExpr1 = ExprNodeUtils.clearAT(modifiedMemoryExprNodeAtPPTs.get(s1), s1);
					} else {
						branchMemExpr1 = ExprNodeFactory.createConst("vset");
					}

					ExprNode eqExp;
					if (branchMemExpr0.equals(branchMemExpr1)) {
						eqExp = branchMemExpr0;
					} else {
						if (conType0 == 2){
							eqExp = ExprNodeFactory.create(conExprNode, branchMemExpr0, branchMemExpr1);
						} else {
							eqExp = ExprNodeFactory.create(conExprNode, branchMemExpr1, branchMemExpr0);
						}
					}
					
					if (ntOfStAfter != null) {
						for (NameTable nt : ntOfStAfter){
							eqExp = removeVarAddressInExpr(eqExp, nt);
						}
					}
					
					eqExp = ExprNodeSimplification.simplifyAtPPT(
										eqExp, curPPT, new ArrayList<ExprNode>(), true, dependencies);
					modifiedMemoryExprNodeAtPPTs.put(curPPT, eqExp);
					System.out.println(curPPT+" <-- "+ "("+succs.get(0)+","+succs.get(1)
							+ ") : "+ eqExp.toString());
				} 
				
				// Multiple successors: Switch Statement
				else {
					if (conType0 == 4) {
						for (int s : succs) {
							if (Demo.project.getConnectionType(curPPT, s) != 4) {
								System.out.println("Unknown branch type!");
								return false;
							}
						}
						
						// Starts from the default successor's entry (the last edge with no
						// expression, or vset if there is none) and wraps it once per case edge as
						// (switch == case, caseSet, rest). The last case therefore ends up
						// outermost. Example: case 1 to A, case 2 to B and default D give (k == 2,
						// B, (k == 1, A, D)).
						ExprNode curExpr = null;
						for (int s : succs) {
							Expression conExp = Demo.project.getConnectionExp(curPPT, s);
							if (conExp == null)
								curExpr = modifiedMemoryExprNodeAtPPTs.get(s);
						}
						if (curExpr == null) 
							curExpr = ExprNodeFactory.createConst("vset");
						SwitchStatement theSwitchSt = (SwitchStatement) Demo.project
								.getConnectionSt(curPPT, succs.get(0));
						Expression switchexp = theSwitchSt.getExpression();
						ExprNode switchexpr = ExprNodeUtils.constructAntlrExprNode(
								switchexp, curPPT);
						for (int s : succs) {
							Expression caseExpression = Demo.project
									.getConnectionExp(curPPT, s);
							if (caseExpression == null)
								continue;
							ExprNode caseExprNode = ExprNodeUtils
									.constructAntlrExprNode(caseExpression, s);
							ExprNode conExprNode = ExprNodeFactory.create("==",
									switchexpr.copy(), caseExprNode);
							ExprNode branchEquivExpr;
							// A case successor without an entry counts as writing nothing.
							if (modifiedMemoryExprNodeAtPPTs.keySet().contains(s)) {
								branchEquivExpr = ExprNodeUtils.clearAT(modifiedMemoryExprNodeAtPPTs.get(s), s);
							} else {
								branchEquivExpr = ExprNodeFactory.createConst("vset");
							}
							curExpr = ExprNodeFactory.create(conExprNode,
										branchEquivExpr, curExpr);
						}
						
						if (ntOfStAfter != null) {
							for (NameTable nt : ntOfStAfter){
								curExpr = removeVarAddressInExpr(curExpr, nt);
							}
						}
						
						curExpr = ExprNodeSimplification.simplifyAtPPT(
									curExpr, curPPT, new ArrayList<ExprNode>(), true, dependencies);
						modifiedMemoryExprNodeAtPPTs.put(curPPT, curExpr);
						String msg = curPPT+" <-- "+ "("+succs.get(0)+",";
						for (int ppt : succs)
							msg += ppt;
						msg += (") : "+ curExpr.toString());
						System.out.println(msg);
					} else {
						// For types 21 and 22 only one successor is expected on the path, and its
						// set is used. When both have entries, a warning is printed and s0 is
						// used.
						if (conType0 == 21 || 
								conType0 == 22){
							int s0 = succs.get(0);
							int s1 = succs.get(1);
							if (modifiedMemoryExprNodeAtPPTs.containsKey(s0) 
									&& modifiedMemoryExprNodeAtPPTs.containsKey(s1)){
								System.err.println("We can not get the modified memory when both " +
										"enhanced-true/false successors are consided!");
							}
							ExprNode branchMemExpr;
							if (modifiedMemoryExprNodeAtPPTs.containsKey(s0)) {
								branchMemExpr = ExprNodeUtils.clearAT(modifiedMemoryExprNodeAtPPTs.get(s0), s0);
							} else {
								branchMemExpr = ExprNodeUtils.clearAT(modifiedMemoryExprNodeAtPPTs.get(s1), s1);
							}
							branchMemExpr = ExprNodeSimplification.simplifyAtPPT
									(branchMemExpr, curPPT, new ArrayList<ExprNode>(), true, dependencies);
							modifiedMemoryExprNodeAtPPTs.put(curPPT, branchMemExpr);
							System.out.println(curPPT + " <-- " + "(" + succs.get(0)
									+ "," + succs.get(1) + ") : "
									+ branchMemExpr.toString());
						} else {
							// Other multi-way kinds get a null entry, and the walk continues.
							modifiedMemoryExprNodeAtPPTs.put(curPPT, null);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Multi-end memory: each end is seeded with vset and skipped in the walk, and the helper fills
	 * in the rest of topList. The start's entry is returned with its pathStart AT tags cleared and
	 * parentheses set. Returns null on a sort failure, a helper failure or a null entry at
	 * pathStart.
	 */
	public static ExprNode GetModifiedMemoryExpression_FromMultiPPTs(
			MethodDeclaration mtd, List<Integer> endingPPTs, int pathStart, Set<Object> dependencies) {
		ArrayList<Integer> topList = WPCalculationUtils
				.PPTTopSortOverTreatedLoopsInMethod_FromMultiPPTs(endingPPTs, pathStart);
		if (topList == null) {
			System.out.println("Untreated loop(s) in the method: "
					+ mtd.getName().getFullyQualifiedName());
			return null;
		}
		HashMap<Integer, ExprNode> modifiedMemoryExprNodeAtPPTs = new HashMap<Integer, ExprNode>();
		for (Integer pathEnd : endingPPTs)
			modifiedMemoryExprNodeAtPPTs.put(pathEnd,
					ExprNodeFactory.createConst("vset"));
		for (Integer curPPT : topList) {
			if (endingPPTs.contains(curPPT))
				continue;
			boolean success = GetModifiedMemoryExprNodeBasedOnSuccessors(
					curPPT, pathStart, modifiedMemoryExprNodeAtPPTs, dependencies);
			if (!success) return null;
		}

		ExprNode mmAtPathStart = modifiedMemoryExprNodeAtPPTs.get(pathStart);
		if (mmAtPathStart == null) {
			System.out
					.println("Fail to compute the memory modified by the path backward to "
							+ pathStart);
			return null;
		}
		ExprNode e = ExprNodeUtils.clearAT(mmAtPathStart, pathStart);
		if (e == null) return null;
		e.setParathesis();
		return e;
	}

	/**
	 * Single-end form of the same memory computation, seeding only pathEnd with vset.
	 */
	public static ExprNode GetModifiedMemoryExpression(int pathEnd, int pathStart, Set<Object> dependencies) {
		ArrayList<Integer> topList = WPCalculationUtils
				.PPTTopSortOverTreatedLoopsInMethod(pathEnd, pathStart);
		if (topList == null) {
			System.out
					.println("Loop(s) between " + pathEnd + " and "
							+ pathStart);
			return null;
		}
		HashMap<Integer, ExprNode> modifiedMemoryExprNodeAtPPTs = new HashMap<Integer, ExprNode>();
		modifiedMemoryExprNodeAtPPTs.put(pathEnd,
				ExprNodeFactory.createConst("vset"));
		for (Integer curPPT : topList) {
			if (curPPT == pathEnd)
				continue;
			boolean success = GetModifiedMemoryExprNodeBasedOnSuccessors(
					curPPT, pathStart, modifiedMemoryExprNodeAtPPTs, dependencies);
			if (!success) return null;
		}

		ExprNode mmAtPathStart = modifiedMemoryExprNodeAtPPTs.get(pathStart);
		if (mmAtPathStart == null) {
			System.out
					.println("Fail to compute the memory modified by the path from "
							+ pathEnd + " backward to " + pathStart);
			return null;
		}
		ExprNode e = ExprNodeUtils.clearAT(mmAtPathStart, pathStart);
		if (e == null) return null;
		e.setParathesis();
		return e;
	}
	
	/**
	 * Rebuilds origExpr so that each set {&v}, where v is a simple name listed in nt, becomes
	 * vset. Operand and signature lists are rebuilt recursively, so nodes above a set are new. A
	 * set node that is kept is returned as is rather than copied, and only its first operand is
	 * examined. Example: {&i} + {&o.f} with i in nt gives {&o.f}.
	 */
	public static ExprNode removeVarAddressInExpr(ExprNode origExpr, NameTable nt){
		if (origExpr instanceof MakeSetExprNode){
			ExprNode eleExpr = origExpr.getOpndNoCopy(0);
			if (eleExpr instanceof RefExprNode 
					&& eleExpr.getOpndNoCopy(0) instanceof BasicExprNode){
				String varName = eleExpr.getOpndNoCopy(0).getText2();
				for (VariableInfo vi : nt.getContent()){
					if (varName.equals(vi.getName())){
						return ExprNodeFactory.createConst("vset");
					}
				}
			}
			return origExpr;
		}
		ExprNode nExpr = origExpr.copyRootNodeOnly();
		List<ExprNode> opntLst = new ArrayList<ExprNode>();
		if (origExpr.getOperantsNoCopy() != null){
			for (ExprNode opnd : origExpr.getOperantsNoCopy()){
				ExprNode nOperand = removeVarAddressInExpr(opnd, nt);
				opntLst.add(nOperand);
			}
			nExpr.setOprnts(opntLst);
		}
		List<ExprNode> sigLst = new ArrayList<ExprNode>();
		if (origExpr.getSigni() != null){
			for (ExprNode arg : origExpr.getSigni()){
				ExprNode nArg = removeVarAddressInExpr(arg, nt);
				sigLst.add(nArg);
			}
			nExpr.setSig(sigLst);
		}
		// Only a + node whose direct operand is now vset is reduced to its other operand; deeper
		// vset terms stay as they are.
		if (nExpr instanceof AddExprNode){
			if (nExpr.getOpndNoCopy(0).getText2().equals("vset"))
				return nExpr.getOpndNoCopy(1);
			if (nExpr.getOpndNoCopy(1).getText2().equals("vset"))
				return nExpr.getOpndNoCopy(0);
		}
		return nExpr;
	}

}
