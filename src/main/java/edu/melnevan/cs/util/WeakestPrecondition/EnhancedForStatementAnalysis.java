/*
 * Derives loop conditions for enhanced for statements during weakest-precondition calculation. One
 * path combines a loop's break and return conditions into a single exit condition after checking
 * that memory modified by earlier iterations does not overlap them. Another path reads the
 * modified memory, the exit condition and the iterated set from the specification and turns a
 * condition at the loop's meet point into a precondition before the loop through SimpleWPC. Each
 * failing step prints a message and returns null, and program points and library types come from
 * the shared Demo.project.
 */
package edu.melnevan.cs.util.WeakestPrecondition;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.MakeSetExprNode;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.RefExprNode;
import edu.melnevan.cs.antlr.Symbol;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.SubstitutionUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Statement;

public class EnhancedForStatementAnalysis {
	
	
	/**
	 * Returns null if either condition cannot be found, if memList is null, or if either condition
	 * may be changed by a previous iteration.
	 */
	public static ExprNode generateAndCheckExitCondition(MethodDeclaration mtd,
			EnhancedForStatement efst,List<ExprNode> memList,Set<Object> dependencies){
		Demo.project.getPPTBeforeStatement(efst.getBody());
		ExprNode breakCondition=EnhancedForStatementUtils.getBreakCondition(mtd, efst,dependencies);
		if (breakCondition==null){
			System.err.println("We can not find the break condition of\n"+efst.toString());
			return null;
		}
		ExprNode retCondition=EnhancedForStatementUtils.getReturnCondition(mtd, efst,dependencies);
		if (retCondition==null){
			System.err.println("We can not find the return condition of "+efst.toString());
			return null;
		}
		if (memList==null) return null;
		if (!LoopStatementUtils.checkModiMemsInPrevIterationDisjointWithMemScpOfExpr(memList,breakCondition,efst,null,dependencies)){
			System.err.println("The break condition may be modified by prev iteration!");
			return null;
		}
		if (!LoopStatementUtils.checkModiMemsInPrevIterationDisjointWithMemScpOfExpr(memList, retCondition, efst,null,dependencies)){
			System.err.println("The return condition may be modified by other iteration!");
			return null;
		}
		ExprNode exitCondition;
		// False is the identity for ||, so a loop without returns gets just its break condition as
		// its exit condition.
		if (retCondition.equals(ExprNodeFactory.falseExprNode)) exitCondition=breakCondition;
		else if (breakCondition.equals(ExprNodeFactory.falseExprNode)) exitCondition=retCondition;
		else{
			exitCondition=ExprNodeFactory.create("||", retCondition, breakCondition);
			// The new || node has no type of its own yet, so it is derived from its two operands.
			exitCondition.synthesisTypeFromOpnds();
		}
		return exitCondition;
	}
	/**
	 * Accumulates facts about new values: a prior error or unknown result makes the outcome the
	 * constant unknown, a MakeSet over a reference replaces the accumulation with nValue, and
	 * privateMem(obj) conjoins funcName(obj) == nValue. Two privateMem calls with funcName f give
	 * f(a)==v1 && f(b)==v2; any other memory expression leaves the accumulation unchanged.
	 */
	static ExprNode SynthesiseExprNodes(ExprNode synthesisedNewVals,ExprNode memExpr,ExprNode nValue,String funcName){
		if (synthesisedNewVals!=null && ExprNodeUtils.isErrorOrUnknownExpr(synthesisedNewVals)) 
			return ExprNodeFactory.createConst("unknown");
		if (memExpr instanceof MakeSetExprNode && memExpr.getOpndNoCopy(0) instanceof RefExprNode){			
			synthesisedNewVals=nValue;
		} else if (memExpr instanceof MemberFunctionCallExprNode
				&& ((MemberFunctionCallExprNode)memExpr).getFuncName().equals("privateMem")){
			ExprNode objExpr=((MemberFunctionCallExprNode)memExpr).getObjectExp();
			ExprNode attEQExpr=ExprNodeFactory.create("==", ExprNodeFactory.createMemberFunctionCall(funcName, objExpr, null), nValue);
			attEQExpr.setType(TypeForExprNode.createBoolType());
			if (synthesisedNewVals==null) synthesisedNewVals=attEQExpr;
			else {
				synthesisedNewVals=ExprNodeFactory.create("&&", synthesisedNewVals, attEQExpr);
				synthesisedNewVals.setType(TypeForExprNode.createBoolType());
			}
		}
		return synthesisedNewVals;
	}
	
	public static ExprNode PreconditionBeforeLoopWRTmeetCondition(MethodDeclaration mtd,Statement loopSt,
			ExprNode exprAtMeetPoint,Set<Object> dependencies){
		ExprNode ret=null;
		List<ExprNode> mmemLst=LoopStatementUtils.getMemoryModifiedByIteration_FromSpec(loopSt,dependencies);
		if (mmemLst==null){
			System.err.println("Can not get the modified memory list in the specification");
			return null;
		}
		ExprNode exitCondition=LoopStatementUtils.getExitConditionWOCheck_FromSpec(mtd,loopSt,mmemLst,dependencies);
		if (exitCondition==null){
			System.err.println("Can not get the extra exit condition in the specification");
			return null;
		}
		List<ExprNode> iterationInfo=new ArrayList<ExprNode>();
		// On success iterationInfo holds the iterated set at index 0 and the control expression at
		// index 1.
		boolean found=LoopStatementUtils.getIteratedListInfoByForStatement_FromSpec(loopSt, exitCondition, iterationInfo,dependencies);
		if (!found){
			System.err.println("Can not get the set iterated in the specifiecation!");
			return null;
		}
		ExprNode iteratedSetExprNode=iterationInfo.get(0);
		ExprNode ctrlExprNode=iterationInfo.get(1);
		int pptBeforeCondition=Demo.project.getPPTMeetBeforeCon(loopSt);
		// An untyped control expression is typed at the point before the loop condition; a bad
		// type aborts, because the fresh identifier below copies this type.
		if (ctrlExprNode.getType()==null) TypeCheck.assignTypeToExprInPPT(ctrlExprNode,pptBeforeCondition,null);
		if (TypeUtils.isBadType(ctrlExprNode.getType())){
			System.out.println("Can not get the type of control expression!");
			return null;
		}
		// The meet-point condition is only usable if no other iteration writes memory that it
		// reads.
		boolean disjoint=LoopStatementUtils.checkModiMemsInOtherIterationDisjointWithMemScpOfExpr(mmemLst,exprAtMeetPoint,loopSt, ctrlExprNode,null,dependencies);
		if (!disjoint){
			System.err.println("The condition may be modified by other iterations");
			return null;
		}
		int loopEntrancePPT=LoopStatementUtils.getPPTLoopEntrance(loopSt);
		int pptBeofreLoop=Demo.project.getPPTBeforeStatement(loopSt);
		// A condition that does not read the control expression is the same for every element, so
		// it only needs to hold whenever the loop condition holds, carried from the loop entrance
		// back to the point before the loop.
		if (!exprAtMeetPoint.containsRValue(ctrlExprNode)){
			ExprNode loopControlExpr=LoopStatementUtils.getConditionExpr(loopSt);
			ExprNode con;
			if (loopControlExpr!=null)
				con=ExprNodeFactory.create("=>", loopControlExpr, exprAtMeetPoint.copy());
			else
				con=exprAtMeetPoint.copy();
			con.setType(TypeForExprNode.createBoolType());
			return WPCalculationUtils.SimpleWPC(con, loopEntrancePPT, pptBeofreLoop, dependencies);
		}
		int ppt=LoopStatementUtils.getPPTBeforeIteration(loopSt);
		// The control expression is replaced by a fresh identifier named after the iteration
		// point, for example ID17 at point 17, and the condition is required for every element of
		// the iterated set.
		String id="ID"+String.valueOf(ppt);
		List<String> ids=new ArrayList<String>();
		ids.add(id);
		ExprNode substitutedExprAtMeet=SubstitutionUtils.substitute(exprAtMeetPoint,ctrlExprNode, 
				ExprNodeFactory.createID(id, ctrlExprNode.getType()));
		ExprNode alleleCon=ExprNodeFactory.createAllEleSet(ids,iteratedSetExprNode, substitutedExprAtMeet);
		alleleCon.setType(TypeForExprNode.createBoolType());
		return WPCalculationUtils.SimpleWPC(alleleCon,loopEntrancePPT, pptBeofreLoop, dependencies);
	}
	/**
	 * Builds a set view of the loop's container: theSet for Set subtypes and elementSet for List
	 * subtypes; a container matching neither returns null.
	 */
	private static ExprNode constructSetOfEnhancedForContainer(EnhancedForStatement efst){
		Expression container=efst.getExpression();
		ITypeBinding setType=Demo.project.getLibraryType("java.util.Set");
		ITypeBinding listType=Demo.project.getLibraryType("java.util.List");
		ITypeBinding containerType=container.resolveTypeBinding();
		while (containerType.isParameterizedType()) containerType=containerType.getTypeDeclaration();
		ExprNode containerExpr=ExprNodeUtils.constructAntlrExprNode(container);
		// Each library type may be unavailable, in which case its branch is skipped.
		if (setType!=null && containerType.isSubTypeCompatible(setType))
			return ExprNodeFactory.createMemberFunctionCall("theSet", containerExpr, null);
		else if (listType!=null && (containerType.isSubTypeCompatible(listType)
				|| containerType.getQualifiedName().equals("java.util.List")))
			return ExprNodeFactory.createMemberFunctionCall("elementSet", containerExpr, null);
		else if (containerType.isArray()){
			TypeForExprNode eleType=TypeUtils.getTypeFromJDTType(containerType.getElementType());
			Symbol indexSymbol=new Symbol("index", eleType);
			ExprNodeFactory.createLambdaSet(indexSymbol,
					ExprNodeFactory.create("[", containerExpr.copy(), ExprNodeFactory.createID("index", null)),
					ExprNodeFactory.createIntv(ExprNodeFactory.createInt("0"), ExprNodeFactory.createFieldAccessExpr("length", containerExpr.copy())));
		}
		return null;
	}
}
