/*
 * Builds symbolic expressions that model enhanced for loops for a weakest-precondition
 * calculation. Each loop node carries "BreakList" and "ReturnList" properties holding the program
 * points of its break and return statements. The path condition from the point before the body to
 * each of those points is OR-ed into a break or return condition. Two routines carry an expression
 * from after the loop back to before it: one for containers wrapped as theSet, which allows breaks
 * or returns but not both, and one for containers wrapped as theList, which allows both and binds
 * the loop variable to the first element meeting the exit condition. Other helpers describe the
 * sequence of iterated elements and sort the memory the body writes; every program point is looked
 * up through the shared Demo.project.
 */
package edu.melnevan.cs.util.WeakestPrecondition;

import edu.melnevan.cs.antlr.AndExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.Symbol;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.PathAnalysisUtils;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.SubstitutionUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Statement;

public class EnhancedForStatementUtils {

	/**
	 * Returns the disjunction of the path conditions leading to each break point, null when any of
	 * them cannot be computed, or the constant false when the loop has no breaks.
	 */
	public static ExprNode getBreakCondition(MethodDeclaration mtd, EnhancedForStatement fst, Set<Object> dependencies) {

		// The "BreakList" property must already be set on the loop node; an empty list is allowed
		// and yields false.
		List<Integer> bList = (List<Integer>) fst.getProperty("BreakList");

		ExprNode ret = null;
		// Paths are measured from the point just before the body, so each condition tells when a
		// single iteration reaches that break.
		Integer pptBeforeBody = Demo.project.getPPTBeforeStatement(fst.getBody());
		String mtdID = MethodUtils.getMethodIdStr(mtd);
		for (Integer bp : bList) {
			ExprNode bCondition = PathAnalysisUtils.getPathWOLoopCondition(bp, pptBeforeBody, mtdID, dependencies);
			// One unknown path makes the whole disjunction unknown, so null is returned instead of
			// a partial condition.
			if (bCondition == null)
				return null;
			// Conditions are chained left to right, e.g. breaks A, B, C give ((A || B) || C).
			if (ret == null)
				ret = bCondition;
			else
				ret = ExprNodeFactory.create("||", ret, bCondition);
		}
		if (ret == null)
			ret = ExprNodeFactory.createConst("false");

		return ret;
	}
	
	
	/*
	 * Walks the conjunction nValueExpr and collects each equality whose left side
	 * is a member function call into a map <funcName, valExpr>
	 */
	static void transformNewValueExprToMap(ExprNode nValueExpr, 
			Map<String, ExprNode> newValues) {
		// The left operand is visited before the right, so when the same function name appears
		// twice the later one wins, e.g. (f()==1 && f()==2) leaves f mapped to 2.
		if(nValueExpr instanceof AndExprNode) {
			transformNewValueExprToMap(nValueExpr.getOpndNoCopy(0), newValues);
			transformNewValueExprToMap(nValueExpr.getOpndNoCopy(1), newValues);
		}
		
		// Only equalities whose left side is a member function call are kept; an equality such as
		// x==1 is ignored, and the stored value is a copy of the right operand.
		if( (nValueExpr instanceof EQExprNode) 
				&& (nValueExpr.getOpndNoCopy(0) instanceof MemberFunctionCallExprNode ) ) {
			String attribName= ((MemberFunctionCallExprNode)nValueExpr.getOpndNoCopy(0)).getFuncName();
			newValues.put(attribName, nValueExpr.getOpndNoCopy(1).copy());
		}
	}
	

	
	/**
	 * Same computation as getBreakCondition, but over the "ReturnList" points, so it yields false
	 * when the loop has no returns.
	 */
	public static ExprNode getReturnCondition(MethodDeclaration mtd, EnhancedForStatement fst,
			Set<Object> dependencies) {

		List<Integer> bList = (List<Integer>) fst.getProperty("ReturnList");

		ExprNode ret = null;
		Integer pptBeforeBody = Demo.project.getPPTBeforeStatement(fst.getBody());
		String mtdID = MethodUtils.getMethodIdStr(mtd);
		for (Integer bp : bList) {
			ExprNode rCondition = PathAnalysisUtils.getPathWOLoopCondition(bp, pptBeforeBody, mtdID, dependencies);
			if (rCondition == null)
				return null;
			if (ret == null)
				ret = rCondition;
			else
				ret = ExprNodeFactory.create("||", ret, rCondition);
		}
		if (ret == null)
			ret = ExprNodeFactory.createConst("false");

		return ret;

	}
	
	public ExprNode getExtraExitCondition(MethodDeclaration mtd, EnhancedForStatement fst, 
			Set<Object> dependencies) {
		// Either condition being unknown makes the extra exit condition unknown.
		ExprNode breakCon = getBreakCondition(mtd,fst, dependencies);
		ExprNode retCon = getReturnCondition(mtd,fst, dependencies);
		if(breakCon == null || retCon == null)
			return null;
		ExprNode falseExpr = ExprNodeFactory.createConst("false");
		// A false disjunct is dropped rather than OR-ed in; when both are false, breakCon, which
		// is then false itself, is returned.
		if(retCon.equals(falseExpr))
			return breakCon;
		if(breakCon.equals(falseExpr))
			return retCon;
		return ExprNodeFactory.create("||", breakCon,retCon);
	}
	
	/**
	 * Turns sucExp, the expression after a loop over a set, into its equivalent before the loop,
	 * or null when the loop shape is not handled; retExps, when given, holds one expression per
	 * return point, in the order of "ReturnList".
	 */
	static ExprNode ComputeEquivExprNodeBeforeTreatedLoopIteSet
		(MethodDeclaration mtd, EnhancedForStatement st, ExprNode sucExp,
				List<ExprNode> retExps, 
				Set<Object> dependencies) {

		List<Integer> BreakList = (List<Integer>) st.getProperty("BreakList");
		List<Integer> ReturnList = (List<Integer>) st.getProperty("ReturnList");
		
		// Without the exit properties nothing is known about the loop's exits.
		if (BreakList == null || ReturnList == null) {
			return null;
		}
		
		// A loop with no exits is handled entirely by the general loop routine.
		if (BreakList.size() == 0 && ReturnList.size() == 0) {
			ExprNode noBreakAndReturn = LoopStatementUtils.ComputeEquivExprNodeBeforeTreatedLoopDispiteBreakReturn(st, sucExp,
					dependencies);
			return noBreakAndReturn;
		} 

		if(ReturnList.size() > 0 && BreakList.size() > 0) {
			//Currently don't support
			return null;
		}
		
		/*
		 * Get container
		 */
		int pptBeforeFor = Demo.project.getPPTBeforeStatement(st);
		List<ExprNode> arglst = new ArrayList<ExprNode>();
		// The container is the loop expression, translated at the point before the for statement
		// and wrapped as theSet with no arguments.
		ExprNode container = ExprNodeFactory.createMemberFunctionCall("theSet",
				ExprNodeUtils.constructAntlrExprNode(st.getExpression(), pptBeforeFor),
				arglst);
		
		int pptBeforeBody = Demo.project.getPPTBeforeStatement(st.getBody());
		
		/*
		 * Considering return
		 */
		ExprNode equivExprForReturns = null;
		if (ReturnList.size() > 0) {
			// Without return expressions there is no return value to track, so the expression at
			// the meeting point stays sucExp.
			ExprNode exprAtLastMeet = sucExp;
			if(retExps != null) {
				ExprNode retCon = getReturnCondition(mtd,st,dependencies);
				if (retCon == null)
					return null;
				
				// The i-th return point is paired with the i-th entry of retExps, which must be at
				// least as long as ReturnList.
				for(int i = 0; i < ReturnList.size(); i ++) {
					int rppt = ReturnList.get(i);
					ExprNode sucRetExpr = retExps.get(i);
					ExprNode retEqExpr = WPCalculationUtils.SimpleWPCAcrossTreatedLoops
		 					(sucRetExpr, rppt, pptBeforeBody, false, dependencies);
					// Each return value is carried back to the start of the body and its markers
					// for that point are cleared, so the values of different returns can be
					// compared.
					retEqExpr = ExprNodeUtils.clearAT(retEqExpr, pptBeforeBody);
					if(equivExprForReturns == null) {
						equivExprForReturns = retEqExpr;
					} else {
						// Every return must give the same expression; two returns leading to r==1
						// and r==2 make the result unknown.
						if(!equivExprForReturns.equals(retEqExpr)) {
							System.out.println("Thie enhancedForStatement over Set has "
									+ "multi return statement and return different values");
							return null;
						}
						equivExprForReturns = retEqExpr;
					}
				}
				
				ExprNode idExprNode= ExprNodeFactory.createID(st.getParameter().getName().getIdentifier(), null);
				// When the shared return value mentions the loop variable, the whole value is
				// replaced by anElementSatisfying on the container, with a lambda over the loop
				// variable and the return condition.
				if(equivExprForReturns != null && equivExprForReturns.containsRValue(idExprNode)) {
					TypeForExprNode t = TypeUtils.getTypeFromJDTType(st.getParameter().getType().resolveBinding());
					Symbol symb = new Symbol(st.getParameter().getName().getIdentifier(), t);
					ExprNode lambdaExprForRetCon = ExprNodeFactory.createLambdaFunc(symb,retCon);
	 		    	List<ExprNode> arglstForFirstEle = new ArrayList<ExprNode>();
	 		    	arglstForFirstEle.add(lambdaExprForRetCon);
					equivExprForReturns= ExprNodeFactory.createMemberFunctionCall("anElementSatisfying", 
							container, arglstForFirstEle);
				}
				
				List<String> sb = new ArrayList<String>();
				sb.add(st.getParameter().getName().getIdentifier());
				// existCon states that some element of the container satisfies the return
				// condition.
				ExprNode existCon= ExprNodeFactory.createExistEleSet(sb, 
						container, retCon);
				
				exprAtLastMeet = ExprNodeFactory.create(
						existCon,
						equivExprForReturns,
						sucExp);
			} 
			
			// The body must leave the combined expression unchanged; otherwise which element
			// triggers the return would matter, and null is returned.
			ExprNode exprBeforeIteration = LoopStatementUtils.ComputeEquivExprNodeBeforeTreatedLoopDispiteBreakReturn(
					st, exprAtLastMeet, dependencies);
			if (exprBeforeIteration == null || !exprBeforeIteration.equals(exprAtLastMeet)) {
				System.out.println("The enhanced For statement conains return and modifies values during iteration");
				return null;
			}
			
			return exprAtLastMeet;
		} 
		
		/*
		 * Considering break
		 */
		
		ExprNode breakCon = getBreakCondition(mtd, st, dependencies);
		if (breakCon == null)
			return null;
		List<String> sb = new ArrayList<String>();
		sb.add(st.getParameter().getName().getIdentifier());
		ExprNode existCon= ExprNodeFactory.createExistEleSet(sb, 
				container, breakCon);
		
		// equivExprForReturns is still null here, because only the return branch sets it and that
		// branch always returns.
		ExprNode brkExprNode = equivExprForReturns;
		for (int bppt : BreakList) {
			// sucExp is carried back from each break point to the start of the body.
			ExprNode PathEquivExpr = WPCalculationUtils.SimpleWPCAcrossTreatedLoops
				(sucExp, bppt, pptBeforeBody, false, dependencies);
			if(PathEquivExpr == null) {
				System.out.println("Fail to compute WCP of " + st.toString() + " for " + sucExp.toString());
				return null;
			}
			if (brkExprNode == null)
				brkExprNode = PathEquivExpr;
			else {
				// As with returns, every break must give the same expression, e.g. break points 12
				// and 20 both yielding x>0 are accepted, while x>0 and x>1 are rejected.
				if(!brkExprNode.equals(PathEquivExpr)) {
					System.out.println("The enhanced for statement has mutiple break-statements, "
							+ "and give in different results");
					return null;
				}
			}
		}
		
		ExprNode idExprNode= ExprNodeFactory.createID(st.getParameter().getName().getIdentifier(), null);
		// A break result that depends on the loop variable cannot be given, because there is no
		// single element to bind it to.
		if(brkExprNode != null && brkExprNode.containsRValue(idExprNode)) {
			return null;
		}
		
		ExprNode exprAtLastMeet = ExprNodeFactory.create(
				existCon,
				brkExprNode,
				sucExp);
		
		ExprNode exprBeforeIteration = LoopStatementUtils.ComputeEquivExprNodeBeforeTreatedLoopDispiteBreakReturn(
				st, exprAtLastMeet, dependencies);
		
		// Same invariance check as in the return branch: iteration must not change the combined
		// expression.
		if (exprBeforeIteration == null || !exprBeforeIteration.equals(exprAtLastMeet)) {
			return null;
		}
		return exprAtLastMeet;
	}
	

	/**
	 * Version for loops over lists, which may have both breaks and returns; the loop variable is
	 * replaced by the first element meeting the exit condition, and the result comes from the
	 * general loop routine.
	 */
	static ExprNode ComputeEquivExprNodeBeforeTreatedLoopIteList
		(MethodDeclaration mtd, EnhancedForStatement st, ExprNode sucExp,
				List<ExprNode> retExps, 
				Set<Object> dependencies) {

		List<Integer> BreakList = (List<Integer>) st.getProperty("BreakList");
		List<Integer> ReturnList = (List<Integer>) st.getProperty("ReturnList");
		
		if (BreakList == null || ReturnList == null) {
			return null;
		}
		
		if (BreakList.size() == 0 && ReturnList.size() == 0) {
			ExprNode noBreakAndReturn = LoopStatementUtils.ComputeEquivExprNodeBeforeTreatedLoopDispiteBreakReturn(st, sucExp,
					dependencies);
			return noBreakAndReturn;
		} 

	
		/*
		 * Return and Break  
		 */
		String mtdID = MethodUtils.getMethodIdStr(mtd);
		String pName = st.getParameter().getName().getIdentifier();
		
		int pptBeforeFor = Demo.project.getPPTBeforeStatement(st);
		List<ExprNode> arglst = new ArrayList<ExprNode>();
		ExprNode containerExpr = ExprNodeUtils.constructAntlrExprNode(st.getExpression(), pptBeforeFor);
		// theList wraps the container for the exists condition, while theFirstEleOfList below is
		// applied to the bare container expression.
		ExprNode containerOfAll = ExprNodeFactory.createMemberFunctionCall("theList",
				containerExpr, arglst);
		
		int pptBeforeBody = Demo.project.getPPTBeforeStatement(st.getBody());

 		/*
		 * Get return and exit condition
		 */
		ExprNode retCon = getReturnCondition(mtd,st,dependencies);
		ExprNode breakCon = getBreakCondition(mtd, st, dependencies);
		// An unknown path condition makes the exit condition unknown.
		if (retCon == null || breakCon == null)
			return null;
		// The exit condition is the return condition OR the break condition, so an iteration
		// leaves the loop when either holds.
		ExprNode exitCon = ExprNodeFactory.create("||", retCon.copy(), breakCon.copy());
		
		TypeForExprNode t = TypeUtils.getTypeFromJDTType(st.getParameter().getType().resolveBinding());
		Symbol symb = new Symbol(pName, t);
		ExprNode lambdaExprForRetCon = ExprNodeFactory.createLambdaFunc(symb,exitCon);
 		List<ExprNode> arglstForFirstEle = new ArrayList<ExprNode>();
 		arglstForFirstEle.add(lambdaExprForRetCon);
 		// firstEleForExit names the first element of the list for which the exit condition holds.
 		ExprNode firstEleForExit= ExprNodeFactory.createMemberFunctionCall("theFirstEleOfList", 
 				containerExpr, arglstForFirstEle);
		 		
 		
 		/*
 		 * Considering return
 		 */
 		ExprNode equivExprRet = null;
 		ExprNode conExprRet = null;
 		if(retExps != null) {
			ExprNode equivExprForReturns = null;
			

			// Return values are nested one around the previous: returns A, B, C give create(pathC,
			// C, create(pathB, B, A)), so the first return is the innermost operand.
			for (int i = 0; i < ReturnList.size(); i++) {
					int rppt = ReturnList.get(i);
					ExprNode sucRetExpr = retExps.get(i);
					ExprNode retEqExpr = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(sucRetExpr, rppt,
								pptBeforeBody, false, dependencies);
					ExprNode pathCon = PathAnalysisUtils.getPathWOLoopCondition(rppt, pptBeforeBody, mtdID, dependencies);
					if (pathCon == null || retEqExpr == null) {
						return null;
					} 
					if (equivExprForReturns == null)
						equivExprForReturns = retEqExpr;
					else 
						equivExprForReturns = ExprNodeFactory.create(pathCon, retEqExpr, equivExprForReturns);	
			}
			// Inside the return chain the loop variable is replaced by the first exiting element.
			equivExprRet =  SubstitutionUtils.substituteOneVariable(equivExprForReturns, pName, firstEleForExit.copy());
			conExprRet =  SubstitutionUtils.substituteOneVariable(retCon.copy(), pName, firstEleForExit.copy());

		}

		/*
		 * Considering break
		 */
		ExprNode brkExprNode = equivExprRet;
		for (int bppt : BreakList) {
			ExprNode PathEquivExpr = WPCalculationUtils.SimpleWPCAcrossTreatedLoops
				(sucExp, bppt, pptBeforeBody, false, dependencies);
			ExprNode conBrkPath=PathAnalysisUtils.getPathWOLoopCondition(bppt, pptBeforeBody, mtdID, dependencies);
			if(PathEquivExpr == null) {
				System.out.println("Fail to compute WCP of " + st.toString() + " for " + sucExp.toString());
				return null;
			}
			// The break result, like the return chain, is expressed in terms of the first exiting
			// element rather than the loop variable.
			ExprNode PathEquivExprAfterSubs =  SubstitutionUtils.substituteOneVariable(PathEquivExpr, pName, firstEleForExit.copy());
			if (brkExprNode == null)
				brkExprNode = PathEquivExprAfterSubs;
			else {
				ExprNode conBrkPathAfterSubstitution = 
					SubstitutionUtils.substituteOneVariable(conBrkPath, pName, firstEleForExit.copy());
				// A later break is wrapped around the earlier result with its path condition,
				// after the loop variable in that condition is replaced as well.
				brkExprNode = ExprNodeFactory.create(conBrkPathAfterSubstitution, PathEquivExprAfterSubs, brkExprNode);
			}
		}
		
		
		/*
		 * Global equiv Expr
		 */
		List<String> sb = new ArrayList<String>();
		sb.add(pName);
		// existCon states that some element of the whole list satisfies the exit condition.
		ExprNode existCon= ExprNodeFactory.createExistEleSet(sb, 
				containerOfAll.copy(), 
				exitCon.copy());


		ExprNode exprAtLastMeet;	
		// With no breaks and no return expressions there is no early-exit value, so sucExp is used
		// unchanged.
		if(brkExprNode != null) {
			exprAtLastMeet = ExprNodeFactory.create(
				existCon,
				brkExprNode,
				sucExp);
		} else {
			exprAtLastMeet = sucExp;
		}
		// Unlike the set version, there is no invariance check here; the general routine's result,
		// possibly null, is returned as is.
		ExprNode exprBeforeIteration = LoopStatementUtils.ComputeEquivExprNodeBeforeTreatedLoopDispiteBreakReturn(
				st, exprAtLastMeet, dependencies);
		
		return exprBeforeIteration;
	}
	
	/**
	 * Returns three expressions, in this order: the sequence of elements the loop visits, the loop
	 * variable, and a list-typed identifier naming the visited elements; returns null for
	 * unsupported containers, and exitCondition must not be null.
	 */
	static List<ExprNode> GetIteratedElementsByEnhancedForStatement(EnhancedForStatement efst,
			ExprNode exitCondition) {

		Expression container = efst.getExpression();
		int ppt = Demo.project.getPPTAfterExp(container);

		ExprNode theContainerExpr = ExprNodeUtils.constructAntlrExprNode(efst.getExpression());
		ExprNode theSetOfContainer = null;
		// The match is on the erasure of the declared type, so only a container declared exactly
		// as java.util.Set or java.util.List matches; one declared as java.util.HashSet falls
		// through to the unsupported case.
		ITypeBinding containerTypeBinding = container.resolveTypeBinding().getTypeDeclaration();

		if (containerTypeBinding.getErasure().getQualifiedName().equals("java.util.Set")) {

			// For a set, only a loop that never exits early is modelled, because the visiting
			// order, and so the visited prefix, is not known.
			if (!exitCondition.equals(ExprNodeFactory.falseExprNode)) {
				System.out.println("The loop modifies some memory and exits when iterating over a set!");
				return null;// unbounded !
			}
			theSetOfContainer = ExprNodeFactory.createMemberFunctionCall("theExplorationList", theContainerExpr, null);

		} else if (containerTypeBinding.getErasure().getQualifiedName().equals("java.util.List")) {
			ExprNode theContainerList = ExprNodeFactory.createMemberFunctionCall("theList", theContainerExpr, null);
			if (exitCondition.equals(ExprNodeFactory.falseExprNode)) {
				theSetOfContainer = theContainerList;
			} else {
				String vId = efst.getParameter().getName().getIdentifier();
				ITypeBinding paraType = efst.getParameter().getType().resolveBinding();
				TypeForExprNode t = TypeUtils.getTypeFromJDTType(paraType);
				// The lambda variable is named from the program point after the container, e.g.
				// point 57 gives ID57, and it replaces the loop variable inside the exit
				// condition.
				String lambdaID = "ID" + ppt;
				Symbol symb = new Symbol(lambdaID, t);

				ExprNode lambdaExprNode = ExprNodeFactory.createLambdaFunc(symb,
						SubstitutionUtils.substituteOneVariable(exitCondition, vId, 
								ExprNodeFactory.createID(lambdaID,t.copy())));
				List<ExprNode> args = new ArrayList<ExprNode>();
				args.add(theContainerList);
				args.add(lambdaExprNode);
				// prefixBefore on ADTList takes the list and the lambda, standing for the elements
				// visited before the exit condition holds.
				theSetOfContainer = ExprNodeFactory.createMemberFunctionCall("prefixBefore",
						ExprNodeFactory.createID("ADTList", null), args);
			}
			
		} else if (container.resolveTypeBinding().isArray()) {
			List<ExprNode> args = new ArrayList<ExprNode>();
			args.add(theContainerExpr);
			ExprNode listOfTheContainer = ExprNodeFactory.createMemberFunctionCall("listOfArray",
					ExprNodeFactory.createID("ADTList", null), args);

			if (exitCondition.equals(ExprNodeFactory.falseExprNode)) {
				theSetOfContainer = listOfTheContainer;
			} else {
				String vId = efst.getParameter().getName().getIdentifier();
				ITypeBinding paraType = efst.getParameter().getType().resolveBinding();
				TypeForExprNode t = TypeUtils.getTypeFromJDTType(paraType);
				String lambdaID = "ID" + ppt;
				Symbol symb = new Symbol(lambdaID, t);

				ExprNode lambdaExprNode = ExprNodeFactory.createLambdaFunc(symb,
						SubstitutionUtils.substituteOneVariable(exitCondition, vId, 
								ExprNodeFactory.createID(lambdaID,t.copy())));
				List<ExprNode> argsWithLambda = new ArrayList<ExprNode>();
				argsWithLambda.add(listOfTheContainer);
				argsWithLambda.add(lambdaExprNode);
				theSetOfContainer = ExprNodeFactory.createMemberFunctionCall("prefixBefore",
						ExprNodeFactory.createID("ADTList", null), argsWithLambda);
			}
		}

		if (theSetOfContainer == null) {
			System.out.println("Unsupported kind of container expression" + container.toString());
			return null;
		}
		
		String vId = efst.getParameter().getName().getIdentifier();
		ITypeBinding paraType = efst.getParameter().getType().resolveBinding();
		TypeForExprNode t = TypeUtils.getTypeFromJDTType(paraType);
		ExprNode eleExpr = ExprNodeFactory.createID(vId,t);
		// The identifier for the visited elements is built from the loop variable, e.g. e gives
		// ElementsIteratedBy_e, and it is typed as a list of the variable's type.
		String interID = "ElementsIteratedBy_" + vId;
		TypeForExprNode listType = TypeForExprNode.createListType(t.copy());
		ExprNode intermediateExpr = ExprNodeFactory.createID(interID, listType);

		List<ExprNode> ret = new ArrayList<ExprNode>();
		ret.add(theSetOfContainer);
		ret.add(eleExpr);
		ret.add(intermediateExpr);

		return ret;
	}
	
	/**
	 * Returns the memory locations written by one pass through the body as a flat list; the list
	 * is empty for an empty body, and null when the modified memory cannot be computed.
	 */
	public static List<ExprNode> getMemoryModifiedByBody(MethodDeclaration mtd, EnhancedForStatement fst,
			Set<Object> dependencies) {
		Statement body = fst.getBody();
		if(body instanceof EmptyStatement) {
			return new ArrayList<ExprNode>();
		}
		int pptBeforeBody = Demo.project.getPPTBeforeStatement(body);
		int pptAfterBody = Demo.project.getPPTAfterStatement(body);
		
		// The modified memory is computed between the points just before and just after the body.
		ExprNode modifiedMemory = PathAnalysisUtils.GetModifiedMemoryExpression(
				pptAfterBody, pptBeforeBody, dependencies);
			
		if(modifiedMemory == null) {
			System.err.println("Can not get memory modified by \n" + fst.getBody().toString());
			return null;
		}
		
		List<ExprNode> flatterredMemExpr = MemoryUtils.FlatterMemExpr(modifiedMemory);
		return flatterredMemExpr;
	}
	
	/**
	 * Sorts each modified location into oddMem if it does not survive the trip from the meeting
	 * point back to the start of the body unchanged, iteMem if it mentions the loop variable, and
	 * constantMem otherwise; returns false when this cannot be decided.
	 */
	public static boolean classifyModifiedMemories(List<ExprNode> modifiedMemory,
			List<ExprNode> constantMem,
			List<ExprNode> iteMem,
			List<ExprNode> oddMem,
			EnhancedForStatement efst,
			MethodDeclaration mtd,
			Set<Object> dependencies) {
		String vName = efst.getParameter().getName().getIdentifier();
		TypeForExprNode t = TypeUtils.getTypeFromJDTType(efst.getParameter().getType());
		ExprNode vNameExpr = ExprNodeFactory.createID(vName, t);
		int pptBeforeBody =  Demo.project.getPPTBeforeStatement(efst.getBody());
		int pptAfterBody =  Demo.project.getPPTAfterStatement(efst.getBody());
		List<Integer> succs = Demo.project.getSuccs(pptAfterBody);
		// The body's end must lead to a single meeting point; more than one successor makes the
		// classification fail.
		if(succs.size() > 1) {
			return false;
		}
		int theMeetPPT = succs.get(0);
		// The output lists are appended to in place, so on a false return they may already hold
		// the locations sorted so far.
		for(ExprNode mmem: modifiedMemory) {
			ExprNode prevMMem = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(
					mmem, theMeetPPT, pptBeforeBody, true, dependencies);
			if(prevMMem == null) {
				return false;
			}
			// The unchanged check comes first, so a location that both changes and mentions the
			// loop variable is placed in oddMem.
			if(!prevMMem.equals(mmem)) {
				oddMem.add(mmem);
			} else if(mmem.containsRValue(vNameExpr)) {
				iteMem.add(mmem);
			} else {
				constantMem.add(mmem);
			}
		}
		return true;
	}

	
}
