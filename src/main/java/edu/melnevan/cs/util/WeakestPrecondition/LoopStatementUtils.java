/*
 * Prepares the for, while and enhanced-for loops of a method so that weakest preconditions can
 * later be carried across them, and reads those facts back when they are needed. For each loop,
 * prepareForWPC finds the memory one iteration modifies, the condition under which each break or
 * return exit is taken, and the list the loop walks through. It then writes these as formulas into
 * the program-point models in Demo.projectExt through FormulaUtils.InsertFormula. The _FromSpec
 * methods recover the same facts by pattern-matching those stored formulas, so the shapes written
 * and the patterns searched must stay in step. findLoopStatementAndPrepare drives preparation
 * depth first, inner loops before outer ones, and ComputEquivExprNodeBeforeTreatedLoop then uses
 * the stored facts to turn an expression after a prepared loop into one before it.
 */
package edu.melnevan.cs.util.WeakestPrecondition;

import edu.melnevan.cs.antlr.ANewObjectAfterExprNode;
import edu.melnevan.cs.antlr.ATExprNode;
import edu.melnevan.cs.antlr.AddExprNode;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.EUnionExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.LambdaExprNode;
import edu.melnevan.cs.antlr.MakeListExprNode;
import edu.melnevan.cs.antlr.MakeSetExprNode;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.MultiExprNode;
import edu.melnevan.cs.antlr.OrExprNode;
import edu.melnevan.cs.antlr.RefExprNode;
import edu.melnevan.cs.antlr.RhoAtPPTExprNode;
import edu.melnevan.cs.antlr.SymTab;
import edu.melnevan.cs.antlr.Symbol;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.BindingException;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.MethodInfoAnalysis;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.PathAnalysisUtils;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.ExprSimplificationUtils.ExprNodeSimplification;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.StatementUtils;
import edu.melnevan.cs.util.SubstitutionUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Everything is static except getCtrlId. failedCnt and succCnt are the only state; the methods
 * otherwise share the program-point tables in Demo.project and Demo.projectExt.
 */
public class LoopStatementUtils {
	
	/**
	 * Reads back the value that generateValueOfCtrlExprAndWriteBack stored for the control
	 * expression at a break or return point. Returns null when the exit point has no model or no
	 * formula there matches. Otherwise the first match in formula order wins, and it is copied so
	 * the caller can change it without touching the stored formula.
	 */
	static ExprNode getValueOfCtrlExprAtExit_FromSpec(MethodDeclaration mtd, Statement loop_st, ExprNode ctrlExpr, int exitPPTOfLoop)
	{
		int pptIterationEntrance = getPPTBeforeIteration(loop_st);
		int pptLoopEntrance = getPPTLoopEntrance(loop_st);
		ProgramPointModel pptM = Demo.projectExt.pptModels.get(exitPPTOfLoop);
		if (pptM == null) {
			return null;
		}
		
		List<Formula> fList = pptM.getFormulas();
		// Matches a formula of the form ctrl@exit == X@loopEntrance, as written by
		// generateValueOfCtrlExprAndWriteBack; X is the value returned.
		ExprNode pat = ExprNodeFactory.create("==", ExprNodeFactory.createAT(ctrlExpr.copy(), exitPPTOfLoop), ExprNodeFactory.createAT(ExprNodeFactory.createParameter(0), pptLoopEntrance));
		for (Formula f: fList) {
			ExprNode fExpr = f.getExpr();
			if (fExpr == null) {
				continue;
			}
			// The pattern has one parameter, so matchRes holds the single binding for parameter 0,
			// which is the expression wrapped in the loop-entrance AT mark.
			ExprNode[] matchRes = ExprNodeUtils.MatchPattern(pat, fExpr, 1);
			if (matchRes != null) {
				return matchRes[0].copy();
			}
		}
		return null;
	}
	
	/**
	 * Works out what the control expression holds when the loop leaves through break or return
	 * point exitPPT, and stores ctrl@exitPPT == value@loopEntrance as a formula at that point.
	 * exitList and conditions must be aligned by index, with the normal end of an iteration as the
	 * last entry, as generateExitConditionAndWriteBackAsSpecification builds them. Returns false
	 * when no iterated list is found or exitPPT is not one of the break or return entries, and
	 * true once the formula is inserted.
	 */
	static boolean generateValueOfCtrlExprAndWriteBack(MethodDeclaration mtd, Statement loop_st, int exitPPT, List<Integer> exitList, List<ExprNode> conditions, List<ExprNode> mmList) {
		int pptLoopEntrance = getPPTLoopEntrance(loop_st);
		// The conditions of every other exit are joined into one disjunction and handed to the
		// iterated-list search as its extra exit condition, so that search sees every way out
		// except this one.
		ExprNode exitCondFromOther = generateExitConditionExceptPPT(exitList, conditions, exitPPT);
		List<ExprNode> infoList = GetIteratedElementsListByLoop(loop_st, exitCondFromOther);
		if (infoList == null)
			return false;
		// The iteration info holds the iterated container at index 0 and the control expression at
		// index 1.
		ExprNode containerExpr = infoList.get(0);
		ExprNode ctrlExpr = infoList.get(1);
		
		ExprNode exitCon = null;
		// The bound stops before the last entry, which is the normal end of an iteration and has
		// no break or return condition of its own.
		for (int i = 0; i < exitList.size() - 1; i++) {
			if (exitList.get(i) == exitPPT) {
				exitCon = conditions.get(i);
				break;
			}
		}
		if (exitCon == null) {
			return false;
		}
		// The exit condition is restated on a container element: every use of the control
		// expression becomes container[IDn], where n is the exit point. For exit point 17 and
		// condition x > 5 with control x, the result is container[ID17] > 5.
		ExprNode subExitCon = SubstitutionUtils.substitute(exitCon, ctrlExpr, ExprNodeFactory.create("[", containerExpr.copy(), ExprNodeFactory.createID("ID" + exitPPT, TypeForExprNode.createIntType())));
		// id >= 0 && (exit condition on container[id] || id == Length(container))
		ExprNode lBndExpr = ExprNodeFactory.create(">=", ExprNodeFactory.createID("ID" + exitPPT, TypeForExprNode.createIntType()), ExprNodeFactory.createInt("0"));
		List<ExprNode> argLstForRBnd = new ArrayList<ExprNode>();
		argLstForRBnd.add(containerExpr.copy());
		ExprNode rBndExpr = ExprNodeFactory.create("==", ExprNodeFactory.createID("ID" + exitPPT, TypeForExprNode.createIntType()), 
				ExprNodeFactory.createMemberFunctionCall("Length", ExprNodeFactory.createID("ADTList", null), argLstForRBnd));
		// In that example the whole test reads ID17 >= 0 && (container[ID17] > 5 || ID17 ==
		// Length(container)), so an index equal to the container's Length also satisfies it.
		ExprNode con = ExprNodeFactory.create("&&", lBndExpr, ExprNodeFactory.create("||", subExitCon, rBndExpr));
				
		// The bound variable is an int symbol with the same IDn name used in the substituted
		// condition, so the lambda binds exactly those occurrences.
		Symbol sym = new Symbol("ID" + exitPPT, TypeForExprNode.createIntType());
		List<Symbol> lb =  new ArrayList<Symbol>();
		lb.add(sym);
		ExprNode LambdaCondExprNode = ExprNodeFactory.createLambdaFunc(lb, con);
		
		List<ExprNode> argList = new ArrayList<ExprNode>();
		argList.add(LambdaCondExprNode);
		
		ExprNode valueExpr = ExprNodeFactory.createMemberFunctionCall("theSmallestIntSat", ExprNodeFactory.createID("HOFun", null), argList); 
		
		// The theSmallestIntSat term is simplified at the exit point with an empty assumption list
		// before it is stored.
		ExprNode simpValueExpr = ExprNodeSimplification.simplifyAtPPT(valueExpr, exitPPT, new ArrayList<ExprNode>(), true, new HashSet<Object>());
		
		// The left side is marked at the exit point and the value at the loop entrance. This is
		// exactly the shape getValueOfCtrlExprAtExit_FromSpec searches for.
		ExprNode formExpr = ExprNodeFactory.create("==", ExprNodeFactory.createAT(ctrlExpr.copy(), exitPPT), 
				ExprNodeFactory.createAT(simpValueExpr, pptLoopEntrance));
		
		// The constructor arguments match those of the exit-condition formulas written by
		// generateExitConditionAndWriteBackAsSpecification.
		Formula f = new Formula(-1, formExpr, 2, 0, 3, true);
		FormulaUtils.InsertFormula(exitPPT, f);
		return true;
	}
	
	/**
	 * Builds, relative to the loop entrance, the condition that the loop leaves through one of the
	 * points in exitPPTs. It is an existential over the elements of the iterated container, whose
	 * body is the disjunction of those exits' conditions with the control expression replaced by
	 * ID plus the first point of the group. Returns null when no iterated list is found or none of
	 * the points is a break or return entry. For group [21] with condition v == key on control v,
	 * the body is ID21 == key.
	 */
	static ExprNode generateExitConditionAtExitPPTs_wrt_LoopEntrance(Statement loop_st, List<Integer> exitPPTs, List<Integer> exitList, List<ExprNode> conditions)
	{
		// Exits outside the group form the extra exit condition for the iterated-list search, as
		// in generateValueOfCtrlExprAndWriteBack.
		ExprNode exitCondFromOther = generateExitConditionExceptPPTs(exitList, conditions, exitPPTs);
		List<ExprNode> iteInfoList = GetIteratedElementsListByLoop(loop_st, exitCondFromOther);
		if (iteInfoList == null) {
			return null;
		}
		ExprNode containerExpr = iteInfoList.get(0).copy();
		// Index 1 of the iteration info is the control (element) expression for the loop; it
		// is the one replaced by the bound variable.
		ExprNode ctrlExpr = iteInfoList.get(1);
		
		ExprNode exitCon = null;
		for (int ppt: exitPPTs) {
			// Only the first index carrying a given point contributes, and the last entry, the
			// normal end of an iteration, is never searched. Each condition is copied, so the
			// caller's list keeps its original nodes.
			for (int i = 0; i < exitList.size() - 1; i++) {
				if (exitList.get(i) == ppt) {
					if (exitCon == null) {
						exitCon = conditions.get(i).copy();
					} else {
						exitCon = ExprNodeFactory.create("||", exitCon, conditions.get(i).copy());
					}
					break;
				}
			}
		}
		if (exitCon == null) {
			return null;
		}
		// The bound name takes the control expression's own type rather than int, because here it
		// ranges over container elements and not over indices.
		ExprNode subExitCon = SubstitutionUtils.substitute(exitCon, ctrlExpr, ExprNodeFactory.createID("ID"+exitPPTs.get(0), ctrlExpr.getType()));
		List<String> sb = new ArrayList<String>();
		sb.add("ID"+exitPPTs.get(0));
		return ExprNodeFactory.createExistEleSet(sb, containerExpr, subExitCon.copy());
	}
	
	/**
	 * Returns the disjunction, in exitList order, of the conditions of every break or return entry
	 * except exitPPT, or the constant false when none remains. The last exitList entry is skipped
	 * as the normal end of an iteration, and conditions must be aligned with exitList by index.
	 * With exits [14, 19, end] and exitPPT 19, the result is just the condition of 14.
	 */
	private static ExprNode generateExitConditionExceptPPT(List<Integer> exitList, List<ExprNode> conditions, int exitPPT)
	{
		ExprNode c, con = null;
		for (int i = 0; i < exitList.size()-1; i++) {
			int ppt = exitList.get(i);
			c = conditions.get(i);
			if (ppt != exitPPT) {
				if (con == null) {
					con = c;
				} else {
					con = ExprNodeFactory.create("||", con, c);
				}
			}
		}
		if (con == null) {
			return ExprNodeFactory.createConst("false");
		} else {
			return con;
		}
	}

	/**
	 * Works like generateExitConditionExceptPPT but leaves out every point listed in exitPPTs,
	 * using a linear scan for each entry. An empty exitPPTs keeps all break and return conditions.
	 */
	private static ExprNode generateExitConditionExceptPPTs(List<Integer> exitList, List<ExprNode> conditions, List<Integer> exitPPTs)
	{
		ExprNode c, con = null;
		for (int i = 0; i < exitList.size()-1; i++) {
			int ppt = exitList.get(i);
			c = conditions.get(i);
			boolean isIn = false;
			for (int eppt: exitPPTs) {
				if (ppt == eppt) {
					isIn = true;
					break;
				}
			}
			if (!isIn) {
				if (con == null) {
					con = c;
				} else {
					con = ExprNodeFactory.create("||", con, c);
				}
			}
		}
		if (con == null) {
			return ExprNodeFactory.createConst("false");
		} else {
			return con;
		}
	}
	
	/**
	 * Dispatches on the kind of loop to find what it iterates over. For and while loops yield a
	 * three-element list ordered as iterated list, control expression, intermediate list; the
	 * enhanced-for helper's result is returned as it comes. Any other statement, such as a do
	 * loop, is reported on standard output and gives null.
	 */
	static List<ExprNode> GetIteratedElementsListByLoop(Statement loop_st, ExprNode exitCondition)
	{
		List<ExprNode> iterationInfo = null;
		if (loop_st instanceof EnhancedForStatement) {
			iterationInfo = EnhancedForStatementUtils.GetIteratedElementsByEnhancedForStatement((EnhancedForStatement)loop_st, exitCondition);
		} else if (loop_st instanceof ForStatement || loop_st instanceof WhileStatement){
			iterationInfo = ListIteratedOverByForAndWhileStatement(loop_st, exitCondition);
		} else {
			System.out.println("The loop " + loop_st.toString() + " can not be treated!");
			return null;
		}
		return iterationInfo;
	}
	
	
	public String getCtrlId(MethodDeclaration mtd, Statement loopst)
	{
		return null;
	}
	
	/**
	 * Gives the successors of a program point for analyses that step over prepared loops. A point
	 * just before a treated loop gets the point after the whole loop statement as its only
	 * successor, so the body is not entered. A meeting point of treated loops gets an empty list,
	 * and any other point gets its ordinary successors from Demo.project.
	 */
	public static List<Integer> getSuccPPTsCrossLoops(int curPPT)
	{
		if (Demo.project.isPPTBeforeTreatedLoop(curPPT)) {
			Statement theLoop = Demo.project.getStAfterPPT(curPPT);
			// Despite its name, this variable holds the point after the loop statement, taken from
			// getPPTAfterStatement.
			int pptBeforeLoop = Demo.project.getPPTAfterStatement(theLoop);
			List<Integer> ret = new ArrayList<Integer>();
			ret.add(pptBeforeLoop);
			return ret;
		} else if (Demo.project.isMeetPointOfTreatedLoops(curPPT)) { // Not supported yet.
			List<Integer> ret = new ArrayList<Integer>();
			return ret;
		} else {
			return Demo.project.getSuccs(curPPT);
		}
	}

	/*
	 * Check that the memory modified by the loop body is disjoint from the memory scopes of value.
	 */
	public static boolean checkModiMemsInPrevIterationDisjointWithMemScpOfExpr(List<ExprNode> mmemLst, ExprNode value, Statement loopst, ExprNode exceptExpr, Set<Object> dependencies)
	{
		// Returns true when no memory in mmemLst, apart from exceptExpr, can overlap a memory
		// scope of value taken in a different iteration. The control expression is renamed IDn in
		// the modified memory and IDnprim in the scope, with n the point before an iteration. Each
		// pair is simplified at that point and must reduce to true or exactly to IDn != IDnprim. A
		// null, error or unknown value is accepted at once.
		int pptBeforeIteration = getPPTBeforeIteration(loopst);			
		
		if (ExprNodeUtils.isNullOrErrorOrUnknownExpr(value)) {
			return true;
		}
		
		// Types are assigned at the point before an iteration so that getMemScopeExpr can work out
		// which memory the value reads.
		TypeCheck.assignTypeToExprInPPT(value, pptBeforeIteration, null);
		
		Set<ExprNode> mscps = value.getMemScopeExpr();
		if (mscps == null) {
			System.err.println("Fail to get the memory scopes of the value expr " + value.getText2());
			return false;
		}
		// The iterated-list formulas from setIteratedListAsSpec must already be stored, because
		// the control expression is taken from index 1 of the info that this lookup fills.
		ExprNode exitCondition = getExitCondition_FromSpec(loopst);
		List<ExprNode> iterationInfo = new ArrayList<ExprNode>();
	    getIteratedListInfoByForStatement_FromSpec(loopst, exitCondition, iterationInfo, dependencies);
		ExprNode ctrlExpr = iterationInfo.get(1);
		// For point 12 before the iteration, the names are ID12 for the current iteration and
		// ID12prim for another one.
		String paraId = "ID" + pptBeforeIteration;
		String paraPrim = paraId + "prim";
		Set<Object> deps = new HashSet<Object>();
		for (ExprNode mmemExpr: mmemLst) {
			if (exceptExpr != null && exceptExpr.equals(mmemExpr)) {
				continue;
			}
			ExprNode substititedMmemExpr = SubstitutionUtils.substitute(mmemExpr, ctrlExpr, ExprNodeFactory.createID(paraId, null));
			
			for (ExprNode mscp: mscps) {
				ExprNode mscpInPrevIte = SubstitutionUtils.substitute(mscp, ctrlExpr, ExprNodeFactory.createID(paraPrim, null));
				// The disjointness test is written as the product of the two memory sets being
				// equal to vset.
				ExprNode disjointExpr = ExprNodeFactory.create("==", ExprNodeFactory.create("*", mscpInPrevIte, substititedMmemExpr), ExprNodeFactory.createConst("vset"));
				// A fresh symbol table declares the prim name with the control expression's type,
				// so type assignment can resolve that name.
				SymTab stab = new SymTab();
				Symbol sb = new Symbol(paraPrim, ctrlExpr.getType());
				stab.insert(sb);
				disjointExpr.buildSymTabRecursively(stab);
				TypeCheck.assignTypeToExprInPPT(disjointExpr, pptBeforeIteration, stab);
				// Dependencies of the simplification go to a local set and reach the caller's set
				// only after every pair passes. A failed check therefore leaves dependencies
				// untouched.
				ExprNode simpResult = ExprNodeSimplification.simplifyAtPPT(disjointExpr, pptBeforeIteration, new ArrayList<ExprNode>(), true, deps);
				if (simpResult.equals(ExprNodeFactory.createConst("true"))) {
					continue;
				}
				
				// A result that reduces exactly to IDn != IDnprim means the two sets are disjoint
				// whenever the iterations differ, and that is all this check asks for.
				ExprNode neqPara = ExprNodeFactory.create("!=", ExprNodeFactory.createID(paraId, null), ExprNodeFactory.createID(paraPrim, null));
				if (simpResult.equals(neqPara)) {
					continue;
				}
				System.out.println("The value "+ value.getText2() + " may be modified by the body because of " + mmemExpr.getText2());
				return false;
			}
		}
		dependencies.addAll(deps);
		return true;
	}
	
	/**
	 * Reads, from the formulas at the point before an iteration, the value each memory in mmemLst
	 * holds once the loop quits, as written by treateIteMem and treateConstantMemory in the form
	 * quit => .... The returned list is aligned with mmemLst by index and uses the unknown
	 * constant where no formula matches. It is null when there is no formula list, or when a
	 * memory is neither a reference nor a private memory. Each formula used is added to
	 * dependencies.
	 */
	public static List<ExprNode> getNewValueOfModiMemList_ByFullIterations_FromSpec(Statement st, List<ExprNode> mmemLst, Set<Object> dependencies)
	{
		int pptBeforeIteration = getPPTBeforeIteration(st);
		int pptLoopEntrance = LoopStatementUtils.getPPTLoopEntrance(st);
		ProgramPointModel pptM = Demo.projectExt.pptModels.get(pptBeforeIteration);
		if (pptM == null) {
			// A missing model is replaced by a new one for that point instead of failing outright.
			pptM = new ProgramPointModel(pptBeforeIteration);
		}
		
		List<Formula> forms = pptM.getFormulas();
		if (forms == null) {
			System.out.println("The formulas not found!");
			return null;
		}
		// The quit condition is rebuilt from the stored exit conditions. It has to equal the one
		// used when the formulas were written, or the patterns below cannot match.
		ExprNode quitCondition = getQuitConditionExpr(st);
		List<ExprNode> ret = new ArrayList<ExprNode>();
		for (ExprNode mmem: mmemLst) {
			TypeCheck.assignTypeToExprInPPT(mmem, pptLoopEntrance, null);
			ExprNode nValue = ExprNodeFactory.createConst("unknown");
			ExprNode mem = mmem;
			// Lambda wrappers are peeled off to reach the address. A lambda gives its operand 0,
			// and an EUnion over a lambda gives that lambda's operand 0, repeating until neither
			// applies. This undoes the lambda-set and EUnion forms that treateIteMem builds for
			// memories indexed by the control expression.
			while(true) {
				if (mem instanceof LambdaExprNode) {
					mem = mem.getOpndNoCopy(0);
				} else if (mem instanceof EUnionExprNode && mem.getOpndNoCopy(0) instanceof LambdaExprNode) {
					mem = mem.getOpndNoCopy(0).getOpndNoCopy(0);
				} else {
					break;
				}
			}
			ExprNode paraExpr = ExprNodeFactory.createParameter(0);
			// A MakeSet around a RefExprNode is reduced to that reference.
			if (mem instanceof MakeSetExprNode && mem.getOpndNoCopy(0) instanceof RefExprNode) {
				mem = mem.getOpndNoCopy(0);
			}
			
			if (mem instanceof RefExprNode) {
				// Parameter 0 stands for the body of the all-element form. A match counts only
				// when that body is an equation whose left side is *(mem@entrance) and whose right
				// side is an AT mark at the loop entrance; the operand of that mark becomes the
				// new value. The first such formula wins.
				ExprNode pattern = ExprNodeFactory.create("=>", quitCondition, StatementUtils.ConstructAllEleExprNode_Rec(mmem, paraExpr, pptLoopEntrance));
				ExprNode memAt0Pntr = ExprNodeFactory.create("*", ExprNodeFactory.createAT(mem, pptLoopEntrance));
				for (Formula f: forms) {
					ExprNode fExpr = f.getExpr();
					if (fExpr == null) {
						continue;
					}
					ExprNode[] result = ExprNodeUtils.MatchPattern(pattern, fExpr, 1);
					if (result == null) {
						continue;
					}
					if (result[0] instanceof EQExprNode && memAt0Pntr.equals(result[0].getOpndNoCopy(0))) {
						
						if (result[0].getOpndNoCopy(1) instanceof ATExprNode && ((ATExprNode)result[0].getOpndNoCopy(1)).getAtNum() == pptLoopEntrance) {
							
							nValue = result[0].getOpndNoCopy(1).getOpndNoCopy(0).copy();
							dependencies.add(f);
							break;
						}
					}
				}
			} else if (MemoryUtils.isPrivateMemExpr(mem)) {
				// A private memory is handled one attribute at a time. For each attribute name of
				// the object's class, the code searches for quit => all-element(attr(obj@entrance)
				// == P0@entrance). The binding becomes attr(obj) == binding, and the equations of
				// several attributes are joined by &&. For attributes size and head this gives
				// size(obj) == v1 && head(obj) == v2. An attribute without a formula is left out,
				// and the value stays unknown only if none match.
				nValue = ExprNodeFactory.createConst("unknown");
				// The cast assumes that anything isPrivateMemExpr accepts is a
				// MemberFunctionCallExprNode.
				ExprNode objExpr = ((MemberFunctionCallExprNode)mem).getObjectExp();
				TypeForExprNode objType = objExpr.getType();
				if (objType != null && objType.isClass()) {
					String typeId = objType.getDefName();
					List<String> funcNames = TypeUtils.getAttNamesOfClassType(typeId);
					for (String fName: funcNames) {
						ExprNode leftSide = ExprNodeFactory.createMemberFunctionCall(fName, ExprNodeFactory.createAT(objExpr.copy(), pptLoopEntrance), null);
						ExprNode eqExpr = ExprNodeFactory.create("==", leftSide, ExprNodeFactory.createAT(paraExpr, pptLoopEntrance));
						ExprNode allEleEqExpr = MethodInfoAnalysis.ConstructAllEleFromLambda(mmem, eqExpr);
						ExprNode pattern = ExprNodeFactory.create("=>", quitCondition, allEleEqExpr);
						for (Formula f: forms) {
							ExprNode fExpr = f.getExpr();
							if (fExpr == null) {
								continue;
							}
							ExprNode[] result = ExprNodeUtils.MatchPattern(pattern, fExpr, 1);
							if (result == null) {
								continue;
							}
							// Only the first matching formula for each attribute is used and
							// recorded as a dependency.
							dependencies.add(f);
							if (nValue.equals(ExprNodeFactory.createConst("unknown"))) {
								nValue = ExprNodeFactory.create("==", ExprNodeFactory.createMemberFunctionCall(fName, objExpr, null)
										, result[0].copy());
							} else {
								nValue = ExprNodeFactory.create("&&", nValue, 
										ExprNodeFactory.create("==", ExprNodeFactory.createMemberFunctionCall(fName, objExpr, null)
												, result[0].copy()));
							}
							break;
						}
					}
				} else {
					nValue = ExprNodeFactory.createConst("unknown");
				}
			} else {
				// Any other memory shape makes the whole result null, discarding the values
				// already found.
				System.out.println("Unexpected type of memory expression: " + mmem.toString());
				return null;
			}
			ret.add(nValue);
		}
		return ret;
	}
	
	
	/*
	 * Computes the expression before the loop that is equivalent to sucExp after it,
	 * taking the break and return exits into account.
	 */
	public static ExprNode ComputEquivExprNodeBeforeTreatedLoop(Statement st, ExprNode sucExp, List<ExprNode> retExps, Set<Object> dependencies)
	{
		// Turns sucExp, an expression after a treated loop, into an equivalent expression before
		// the loop statement, taking break and return exits into account. Each return exit's
		// expression from retExps, and sucExp at each break, is carried back to the point before
		// an iteration. These results are folded into nested conditionals guarded by the exit
		// conditions. The result is then carried over the whole loop as if it had no early exits,
		// and finally back over the initializers of a for loop. Returns null if the exit lists are
		// missing or any step fails.
		List<Integer> BreakList = (List<Integer>) st.getProperty("BreakList");
		List<Integer> ReturnList = (List<Integer>) st.getProperty("ReturnList");
		if (BreakList == null || ReturnList == null) {
			return null;
		}
		
		int pptBeforeLoopStatement = Demo.project.getPPTBeforeStatement(st);
		int pptLoopEntrance = LoopStatementUtils.getPPTLoopEntrance(st);
		ExprNode exitCondition = getExitCondition_FromSpec(st);
		List<ExprNode> iterationInfo = new ArrayList<ExprNode>();
		// The iterated list and control expression come from the stored formulas, and the
		// computation stops if they are absent.
		if (!getIteratedListInfoByForStatement_FromSpec(st, exitCondition, iterationInfo, dependencies)) {
			return null;
		}
		ExprNode ctrlExpr = iterationInfo.get(1);
		ExprNode container = iterationInfo.get(0);
		TypeCheck.assignTypeToExprInPPT(ctrlExpr, pptLoopEntrance, null);
		TypeCheck.assignTypeToExprInPPT(container, pptLoopEntrance, null);
		
		int pptBeforeIteration = getPPTBeforeIteration(st);
		Map<Integer, ExprNode> eqExprAtExits = new HashMap<Integer, ExprNode>();
		if (retExps != null) {
			// retExps is read by the index of ReturnList, so it must hold one expression per
			// return point, in the same order.
			for (int i = 0; i < ReturnList.size(); i++) {
				int rppt = ReturnList.get(i);
				ExprNode sucRetExpr = retExps.get(i);
				ExprNode retEqExpr = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(sucRetExpr, rppt, pptBeforeIteration, false, dependencies);
				
				// AT marks for the point before an iteration are dropped, so the expression
				// becomes a plain value at that point.
				retEqExpr = ExprNodeUtils.clearAT(retEqExpr, pptBeforeIteration);
				if (retEqExpr == null) {
					return null;
				}
				eqExprAtExits.put(rppt, retEqExpr);
			}
		}
		
		// A break carries control to the statement after the loop, so sucExp itself is the
		// expression carried back from each break point.
		for (int bppt: BreakList) {
			ExprNode brkEqExpr = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(sucExp, bppt, pptBeforeIteration, false, dependencies);
			if (brkEqExpr == null) {
				return null;
			}
			
			eqExprAtExits.put(bppt, brkEqExpr);
		}

		/*
		 * Combine the equivalent expressions at the exits, each guarded by its exit condition.
		 */
		ExprNode theEquivExprAtLastMeet = sucExp.copy();
		Set<Integer> treatedExits = new HashSet<Integer>();
		// Each exit wraps the accumulated result in one more conditional: if the group's exit
		// condition at the entrance holds, take that exit's expression, otherwise the previous
		// result. HashMap order decides the nesting, so for exits visited as a then b the result
		// is (Cb ? Eb : (Ca ? Ea : sucExp)).
		for (Integer exitPPT: eqExprAtExits.keySet()) {
			ExprNode eqExpr = eqExprAtExits.get(exitPPT);

			List<Integer> exitGrp = new ArrayList<Integer>();
			
			exitGrp.add(exitPPT);
			
			for (Integer ppt: eqExprAtExits.keySet()) {
				if (ppt == exitPPT) {
					treatedExits.add(ppt);
					continue;
				}
				if (eqExprAtExits.get(ppt).equals(eqExpr)) {
					treatedExits.add(ppt);
				} 
			}
			
			
			// The exit list is rebuilt on each pass because getConditionsOfExitList_fromSpec
			// appends the normal iteration end to the list it receives. The two lists stay aligned
			// by index.
			List<Integer> exitList = getExitListOfLoopSt(st);
			List<ExprNode> conditionsOfExitList = getConditionsOfExitList_fromSpec(st, exitList);
			ExprNode conWRTLoopEntrance = generateExitConditionAtExitPPTs_wrt_LoopEntrance(st, exitGrp, exitList, conditionsOfExitList);

			// The create overload that takes a condition node as its first argument builds the
			// conditional from the condition, the exit's expression and the accumulated one.
			theEquivExprAtLastMeet = ExprNodeFactory.create(conWRTLoopEntrance, eqExpr, theEquivExprAtLastMeet);
		}
		// The conditional, still stated in values before an iteration, is now carried across the
		// whole loop using the stored modified-memory and new-value formulas.
		ExprNode exprBeforeIteration = ComputeEquivExprNodeBeforeTreatedLoopDispiteBreakReturn(st, theEquivExprAtLastMeet, dependencies);
		if (exprBeforeIteration == null) {
			return null;
		}
		ExprNode exprBeforeIterationWOAt = ExprNodeUtils.clearAT(exprBeforeIteration, pptLoopEntrance);
		// The two points differ only for a for loop with initializers, where the loop entrance is
		// after the last initializer. In that case the initializers are crossed with an ordinary
		// weakest-precondition step.
		if (pptLoopEntrance != pptBeforeLoopStatement) {
			ExprNode exprBeforeFor = WPCalculationUtils.SimpleWPC(exprBeforeIterationWOAt, pptLoopEntrance, pptBeforeLoopStatement, dependencies);
			return exprBeforeFor;
		}
		return exprBeforeIterationWOAt;
	}
	
	/**
	 * Appends the normal end of an iteration to exitList, a change the caller sees, then looks up
	 * each exit's stored condition at the point before an iteration. The result is aligned with
	 * exitList, including the last entry. It is null as soon as one exit has no condition whose
	 * negation is stored at every other exit.
	 */
	private static List<ExprNode> getConditionsOfExitList_fromSpec(Statement loop_st, List<Integer> exitList)
	{
		int pptAfterIteration = getPPTAfterIteration(loop_st);
		int pptBeforeIteration = getPPTBeforeIteration(loop_st);
		exitList.add(pptAfterIteration);
		List<ExprNode> pathConditions = new ArrayList<ExprNode>();
		for (int eP: exitList) {
			ExprNode exitCondAteP = getExitConditionAtExitPPT_FromSpec(loop_st, eP, exitList,pptBeforeIteration);
			if (exitCondAteP == null) {
				return null;
			}
			pathConditions.add(exitCondAteP.copy());
		}
		return pathConditions;
	}
	
	/**
	 * Break points come first and return points after them, and index-based readers such as
	 * getReturnCondition_FromSpec rely on that order. Both the BreakList and ReturnList properties
	 * must be set. The returned list is new, so appending to it leaves the properties unchanged.
	 */
	private static List<Integer> getExitListOfLoopSt(Statement loop_st)
	{
		List<Integer> bList = (List<Integer>)loop_st.getProperty("BreakList");
		List<Integer> rList = (List<Integer>)loop_st.getProperty("ReturnList");
		List<Integer> exitList = new ArrayList<Integer>();
		exitList.addAll(bList);
		exitList.addAll(rList);
		return exitList;
	}
	
	/*
	 * This function just treats it as if there is no break or return.
	 */
    public static ExprNode ComputeEquivExprNodeBeforeTreatedLoopDispiteBreakReturn(Statement st, ExprNode sucExp, Set<Object> dependencies) {
		// Reads the memory the whole loop modifies and each memory's value when the loop quits,
		// then substitutes those values into sucExp at the loop entrance. Both lists come from
		// formulas stored by prepareForWPC. The values are aligned with the memories by index.
		int pptBeforeStatement = Demo.project.getPPTBeforeStatement(st);
		int pptAfterStatement = Demo.project.getPPTAfterStatement(st);
		int pptLoopEntrance = getPPTLoopEntrance(st);
		int pptBeforeIteration = getPPTBeforeIteration(st);
	
		// The memory is looked up for the loop entrance and the point before an iteration. These
		// are the same two points that setModifiedMemoryOfFullIterationOfLoopAsSpec uses when it
		// stores its formula.
		List<ExprNode> modiMemory = StatementUtils.getRhoDisjointModifiedMemoryFormulaFromSpec(pptLoopEntrance, pptBeforeIteration, dependencies);
		
		if (modiMemory == null) {
			System.out.println("Can not find the memory modified by " + st.toString());
			return null;
		}
		List<ExprNode> newValues = getNewValueOfModiMemList_ByFullIterations_FromSpec(st, modiMemory, dependencies);
		if (modiMemory == null || newValues == null) {
			System.err.println("Found a treated loops missing modified or new values.");
			return null;
		}
		
		List<ExprNode> mmems = new ArrayList<ExprNode>();
		// MakeSet wrappers are removed so the substitution works on the addresses themselves,
		// while newValues still lines up with the list by index.
		for (ExprNode m: modiMemory) {
			if (m instanceof MakeSetExprNode) {
				mmems.add(m.getOpndNoCopy(0));
			} else {
				mmems.add(m);
			}
		}

		return EquivExpUtils.getEquivExpAtPreState_MultiMemModified(sucExp, mmems, newValues, pptLoopEntrance, dependencies);
	}
	
	
	/**
	 * Returns true when no memory in mmemLst, apart from exceptExpr, overlaps a memory scope of
	 * value as read in a different iteration. The control expression inside value is replaced by a
	 * static Ctrl_prim, and the scopes are flattened with AT marks for the point before an
	 * iteration removed. Each pair must then simplify to exactly true, with ctrl != Ctrl_prim
	 * given to the simplifier as an assumption. ctrlExpr must carry a type.
	 */
	public static boolean checkModiMemsInOtherIterationDisjointWithMemScpOfExpr(List<ExprNode> mmemLst, ExprNode value, Statement fst, 
			ExprNode ctrlExpr, ExprNode exceptExpr, Set<Object> dependencies){
		int pptMeetBeforeCon = getPPTBeforeIteration(fst);
		
		TypeForExprNode ctrlType = ctrlExpr.getType().copy();
		ctrlType.setStatic(true);
		ExprNode ctrlPrimExprNode = ExprNodeFactory.createID("Ctrl_prim", ctrlType);
		
		ExprNode valueInPrevIte = SubstitutionUtils.substituteRValue(value, ctrlExpr, ctrlPrimExprNode);
		Set<ExprNode> mscpsInPrevIte = valueInPrevIte.getMemScopeExpr();
		if (mscpsInPrevIte == null) {
			System.err.println("Fail to get the memory scopes of the value expr " + value.getText2());
			return false;
		}
		Set<ExprNode> flattedMemScps = new HashSet<ExprNode>();
		for (ExprNode mmemExpr: mscpsInPrevIte) {
			// Flattening splits a composite scope into single memories. A null result fails the
			// check, since a scope that cannot be split cannot be compared.
			List<ExprNode> flatMems = MemoryUtils.FlatterMemExpr(mmemExpr);
			if (flatMems == null) {
				System.out.println("Error in treating the memory scope of " + value.toString());
				return false;
			}
			for (ExprNode m: flatMems) {
				flattedMemScps.add(ExprNodeUtils.clearAT(m, pptMeetBeforeCon));
			}
		}
		TypeForExprNode ctrlExprType = ctrlExpr.getType();
		ExprNode paraDif = ExprNodeFactory.create("!=", ctrlExpr.copy(), ExprNodeFactory.createID("Ctrl_prim", ctrlExprType.copy()));
		List<ExprNode> difConditions = new ArrayList<ExprNode>();
		difConditions.add(paraDif);
		Set<Object> deps = new HashSet<Object>();
		for (ExprNode mmemExpr: mmemLst) {
			if (exceptExpr != null && exceptExpr.equals(mmemExpr)) {
				continue;
			}
			for (ExprNode mscp: flattedMemScps) {
				ExprNode disjointExpr = ExprNodeFactory.create("==", ExprNodeFactory.create("*", mscp, mmemExpr), ExprNodeFactory.createConst("vset"));
				SymTab stab = new SymTab();
				Symbol sb = new Symbol("Ctrl_prim", ctrlExprType);
				stab.insert(sb);
				disjointExpr.buildSymTabRecursively(stab);
				TypeCheck.assignTypeToExprInPPT(disjointExpr, pptMeetBeforeCon, stab);
				// The local dependency set reaches the caller only when every pair passes.
				ExprNode simpResult = ExprNodeSimplification.simplifyAtPPT(disjointExpr, pptMeetBeforeCon, difConditions, false, deps);
				if (simpResult.equals(ExprNodeFactory.createConst("true"))) {
					continue;
				}
				System.out.println("The value "+ value.getText2() + " may be modified by the body because of " + mmemExpr.getText2());
				return false;
			}
		}
		dependencies.addAll(deps);
		return true;
	}
	
	
	
	/**
	 * Computes the value a modified memory holds at the end of one iteration, expressed at the
	 * point before it. A MakeSet of a reference gives the simplified new value of the referenced
	 * cell. A privateMem call gives a conjunction attr(obj) == value over every attrib symbol of
	 * the object's class or interface, with unknown for an attribute that cannot be carried back.
	 * Returns null for any other shape, a bad or non-class type, a type with no model, or a class
	 * with no attrib symbols.
	 */
	public static ExprNode getValueOfModifiedMem(MethodDeclaration mtd, int pptBeforeIteration, List<Integer> endingPPTsOfIteration, 
			ExprNode mmem, Set<Object> dependencies)
	{
		ExprNode theTotalExprNode = null;
		if (mmem instanceof MakeSetExprNode && mmem.getOpndNoCopy(0) instanceof RefExprNode) {
			ExprNode memAT = ExprNodeFactory.createAT(mmem.getOpndNoCopy(0).copy(), pptBeforeIteration);
			ExprNode value = ExprNodeFactory.create("*", memAT);
			// The cell is read as *(ref@before) and carried back from all iteration ending points
			// together, so the result covers every path through the body.
			ExprNode nValue = WPCalculationUtils.SimpleWPCAcrossTreatedLoops_FromMultiPPTs(value, endingPPTsOfIteration, 
					pptBeforeIteration, false, dependencies);
			if (nValue == null) {
				System.err.println("Can not the find new value of " + value.getText2() + " from " + 
						pptBeforeIteration + " to " + endingPPTsOfIteration);
				return null;
			}
			// AT marks at the point before an iteration are removed before simplifying, leaving an
			// expression over that point's plain values.
			ExprNode simpNValue = ExprNodeSimplification.simplifyAtPPT(ExprNodeUtils.clearAT(nValue, pptBeforeIteration), 
					pptBeforeIteration, new ArrayList<ExprNode>(), true, dependencies);
			return simpNValue;
		} else if (mmem instanceof MemberFunctionCallExprNode && 
				((MemberFunctionCallExprNode)mmem).getFuncName().equals("privateMem")) {
			
			ExprNode objExpr = ((MemberFunctionCallExprNode)mmem).getObjectExp();
			TypeForExprNode objT = objExpr.getType();
			if (TypeUtils.isBadType(objT)) {
				System.err.println("We can not get the new value for the modified memory \n"
						+ mmem.getText2() + ": unknown class type");
				return null;
			}
			if (!objT.isClass()) {
				System.err.println("We can not get the new value for the modified memory \n"
						+ mmem.getText2() + ": not class-typed");
				return null;
			}
			ClassModel clsMod= null;
			// Class models are checked before interface models, so a name present in both is
			// treated as a class.
			if (Demo.projectExt.classModels.containsKey(objT.getDefName())) {
				clsMod = Demo.projectExt.classModels.get(objT.getDefName());
				List<Function> funcs = clsMod.getFunctions();
				for (Function f: funcs) {
					// we do not treat member function.
					if (!f.getSymbolType().equals("attrib")) {
						continue;
					}
					List<ExprNode> realArgs = new ArrayList<ExprNode>();
					ExprNode attExpr = ExprNodeFactory.createMemberFunctionCall(f.getFuncName(), objExpr.copy(), realArgs);
					ExprNode nValueForAttrib = WPCalculationUtils.SimpleWPCAcrossTreatedLoops_FromMultiPPTs(attExpr, endingPPTsOfIteration, pptBeforeIteration, false, dependencies);
					
					ExprNode simpNValueForAtt = null;
					if (nValueForAttrib == null) {
						simpNValueForAtt = ExprNodeFactory.createConst("unknown");
					} else {
					 simpNValueForAtt = ExprNodeSimplification.simplifyAtPPT(ExprNodeUtils.clearAT(nValueForAttrib, pptBeforeIteration), 
								pptBeforeIteration, new ArrayList<ExprNode>(), true, dependencies);
					}
					ExprNode attbFuncValueEQExprNode = ExprNodeFactory.create("==", 
							ExprNodeFactory.createMemberFunctionCall(f.getFuncName(), objExpr, null), simpNValueForAtt);
					if (theTotalExprNode == null) {
						theTotalExprNode = attbFuncValueEQExprNode;
					} else {
						theTotalExprNode = ExprNodeFactory.create("&&", theTotalExprNode, attbFuncValueEQExprNode);
					}
				}
				return theTotalExprNode;
			} else if (Demo.projectExt.interfaceModels.containsKey(objT.getDefName())) {
				InterfaceModel intfMod = Demo.projectExt.interfaceModels.get(objT.getDefName());
				List<FuncSymbol> funcs = intfMod.getFunctionSymbols();
				for (FuncSymbol f: funcs) {
					// we do not treat member function now!
					if (!f.getSymbolType().equals("attrib")) {
						continue;
					}
					List<ExprNode> realArgs = new ArrayList<ExprNode>();
					ExprNode attExpr = ExprNodeFactory.createMemberFunctionCall(f.getFuncName(), objExpr.copy(), realArgs);
					ExprNode nValueForAttrib = WPCalculationUtils.SimpleWPCAcrossTreatedLoops_FromMultiPPTs(attExpr, endingPPTsOfIteration, pptBeforeIteration, true, dependencies);
					ExprNode simpNValueForAtt = null;
					if (nValueForAttrib == null) {
						simpNValueForAtt = ExprNodeFactory.createConst("unknown");
					} else {
						simpNValueForAtt = ExprNodeSimplification.simplifyAtPPT(ExprNodeUtils.clearAT(nValueForAttrib, pptBeforeIteration), 
								pptBeforeIteration, new ArrayList<ExprNode>(), true, dependencies);
					}
					ExprNode attbFuncValueEQExprNode = ExprNodeFactory.create("==", 
							ExprNodeFactory.createMemberFunctionCall(f.getFuncName(), objExpr, null), simpNValueForAtt);
					if (theTotalExprNode == null) {
						theTotalExprNode = attbFuncValueEQExprNode;
					} else {
						theTotalExprNode = ExprNodeFactory.create("&&", theTotalExprNode, attbFuncValueEQExprNode);
					}
				}
				return theTotalExprNode;
			} else {
				System.err.println("We can not get the new value for the modified memory \n"
						+ mmem.getText2() + ": class info not found");
				return null;
			}
		}
		System.err.println("We can not get the new value for the modified memory " + mmem.getText2());
		return null;
	}
	
	/**
	 * Prepares one loop by storing its facts as formulas. It first gets the memory one iteration
	 * modifies, the extra exit condition, the quit condition and the iterated list; whatever is
	 * not yet stored is computed, written, and read back. It then checks that other iterations
	 * cannot change the exit condition and classifies the modified memories. Finally it writes
	 * new-value formulas and stores the memory the whole loop modifies. Returns false at the first
	 * failure; formulas already inserted stay in place.
	 */
	public static boolean prepareForWPC(MethodDeclaration mtd, Statement st, List<ExprNode> extraPreConditions)
		throws BindingException 
    {		
		int pptBeforeIteration = getPPTBeforeIteration(st);
	
		Set<Object> dependencies = new HashSet<Object>();
		
		// Stored modified-memory formulas are preferred. Otherwise the memory is computed from the
		// body, which also stores a formula at the point after an iteration.
		List<ExprNode> memList = getMemoryModifiedByIteration_FromSpec(st, dependencies);
		if (memList == null) {
			memList = getMemoryModifiedByIteration(mtd, st, dependencies);
		}
		if (memList == null) {
			System.out.println("Can not get the memory modified by the loop-body \n" + st.toString());
			return false;
		}
		
		
		System.out.println("The memory modified by the loop body is");
		for (ExprNode m: memList) {
			System.out.println("            " + m.toString());
		}
		ExprNode exitCondition;
		Set<Object> deps = new HashSet<Object>();
		// The exit condition is looked up with its own dependency set, which is not merged into
		// dependencies.
		exitCondition = getExitConditionWOCheck_FromSpec(mtd, st, memList, deps);
		if (exitCondition == null) {
			// When no exit conditions are stored yet, they are computed from the paths to each
			// break and return, written back, and then read again the same way.
			if (!generateExitConditionAndWriteBackAsSpecification(mtd, st, memList, dependencies)) {
				System.out.println("Can not get the extra exit condition of the loop!");
				return false;
			} else {
				exitCondition = getExitConditionWOCheck_FromSpec(mtd, st, memList, deps);
			}
		}
		System.out.println("The extra exit condition is \n           " + exitCondition.toString());
		
		ExprNode quitCondition = getQuitConditionExpr(st);
		System.out.println("The exit condition is \n           " + quitCondition.toString());
		
		List<ExprNode> iterationInfo = new ArrayList<ExprNode>();
		// If the iterated-list formulas are missing, the list is discovered from the loop syntax
		// and written with setIteratedListAsSpec, and the second lookup then fills iterationInfo.
		// A lookup that fails adds nothing, so the same list can be reused.
		boolean found = getIteratedListInfoByForStatement_FromSpec(st, exitCondition, iterationInfo, dependencies);
		if (!found) {
			List<ExprNode> iteInfo = GetIteratedElementsListByLoop(st, exitCondition);
			if (iteInfo == null) {
				System.out.println("Can not get the information about iterated list!");
				return false;
			}
			// The discovered info is ordered list, element, intermediate, so indices 1, 2 and 0
			// are taken here.
			ExprNode eleExpr = iteInfo.get(1);
			ExprNode intermediateExpr = iteInfo.get(2);
			ExprNode theListOfContainer = iteInfo.get(0);
			setIteratedListAsSpec(st, eleExpr, intermediateExpr, theListOfContainer, new HashSet<Object>());
			getIteratedListInfoByForStatement_FromSpec(st, exitCondition, iterationInfo, dependencies);
		}
		
		ExprNode iteratedSetExprNode = iterationInfo.get(0);
		
		ExprNode ctrlExprNode = iterationInfo.get(1);
		
		
		System.out.println("The loop iterates the elements in \n           " + iteratedSetExprNode.toString() +
				"\n  by the expression\n           " + ctrlExprNode.toString());
		
		ExprNode exitConWithAt;
		// Before the interference check, the control expression in the exit condition is pinned to
		// the point before an iteration. A plain variable needs only that; for an Iterator's
		// curItem, the iterated list and that iterator's exploredList are pinned too. For example,
		// the exit condition x > n with control x becomes x@before > n. Any other control shape
		// stops preparation.
		if (ctrlExprNode instanceof BasicExprNode) {
			exitConWithAt = SubstitutionUtils.substituteRValue(exitCondition, ctrlExprNode, ExprNodeFactory.createAT(ctrlExprNode.copy(), pptBeforeIteration));
		} else if (ctrlExprNode instanceof MemberFunctionCallExprNode && 
				((MemberFunctionCallExprNode)ctrlExprNode).getFuncName().equals("curItem") &&
				((MemberFunctionCallExprNode)ctrlExprNode).getObjectExp().getType().isClass() &&
				((MemberFunctionCallExprNode)ctrlExprNode).getObjectExp().getType().getDefName().equals("java.util.Iterator")) {
			
			exitConWithAt = SubstitutionUtils.substituteRValue(exitCondition, ctrlExprNode, ExprNodeFactory.createAT(ctrlExprNode.copy(), pptBeforeIteration));
			exitConWithAt = SubstitutionUtils.substituteRValue(exitConWithAt, iteratedSetExprNode.copy(), ExprNodeFactory.createAT(iteratedSetExprNode.copy(), pptBeforeIteration));
			
			ExprNode interExpr = ExprNodeFactory.createMemberFunctionCall("exploredList", ((MemberFunctionCallExprNode)ctrlExprNode).getObjectExp(), null);
			exitConWithAt = SubstitutionUtils.substituteRValue(exitConWithAt, interExpr, ExprNodeFactory.createAT(interExpr.copy(), pptBeforeIteration));

		} else {
			System.out.println("Unexpected type of control expression!");
			return false;
		}
		if (!checkModiMemsInOtherIterationDisjointWithMemScpOfExpr(memList, exitConWithAt, st, 
				ctrlExprNode, null, dependencies)) {
			System.err.println("The exit condition may be modified by prev iteration!");
			return false;
		}
		
		List<ExprNode> constantMem = new ArrayList<ExprNode>();
		List<ExprNode> iteMem = new ArrayList<ExprNode>();
		List<ExprNode> oddMem = new ArrayList<ExprNode>();
		// Every modified memory lands in exactly one of constantMem, iteMem and oddMem, and any
		// odd memory stops preparation.
		boolean bSuccess = classifyModifiedMemories(memList, constantMem, iteMem, oddMem, st, mtd, ctrlExprNode, dependencies);
	
		
		if (!bSuccess) {
			System.out.println("Failed to classify the modified memories!");
			return false;
		}

		if (oddMem.size() > 0) {
			System.out.println("There are some unexpected type of modified memories");
			System.out.println(oddMem.toString());
			return false;
		}
	
		String id = "iteID" + pptBeforeIteration; 
		iteratedSetExprNode = SubstitutionUtils.substituteRValue(iteratedSetExprNode, ctrlExprNode, ExprNodeFactory.createID(id, ctrlExprNode.getType()));		
		List<String> outputStr = new ArrayList<String>();
		// Constant memories are handled before memories indexed by the control expression. Both
		// write their formulas at the point before an iteration.
		boolean success = treateConstantMemory(mtd, st, memList, quitCondition, iterationInfo, constantMem, outputStr, dependencies);
		if (!success) {
			return false;
		}
		// mmemByFor is the same list object as constantMem, so treateIteMem appends its lambda-set
		// forms after the constant memories. The combined list becomes the memory the whole loop
		// modifies.
		List<ExprNode> mmemByFor = constantMem;
		success = treateIteMem(mtd, st, memList, quitCondition, iterationInfo, iteMem, outputStr, mmemByFor, dependencies);
		if (!success) {
			return false;
		}
		setModifiedMemoryOfFullIterationOfLoopAsSpec(st, mmemByFor, dependencies);

		for (String o: outputStr) {
			System.out.println(o);
		}
		return true;
	}
	
	
	/*
	 * Treate the memories modified by the iteration, the control expr of which are also the control expression of the for statement.
	 */
	
	public static boolean treateIteMem(MethodDeclaration mtd, Statement loopst, List<ExprNode> memList, ExprNode quitCondition, 
			List<ExprNode> iterationInfo, List<ExprNode> iteMem, List<String> outputStr, List<ExprNode> mmemByFor, Set<Object> dependencies) {
		// Handles memories whose address depends on the control expression. Each is widened to the
		// set of such memories over the iterated list, bound by iteIDn, and appended to mmemByFor.
		// For a MakeSet of a reference, the per-iteration value must not read memory that other
		// iterations modify. If it passes, quit => for all iteIDn in the list, *(address@entrance)
		// == value@entrance is stored at the point before an iteration. privateMem memories get
		// one such formula per attribute, and any unsupported shape returns false.
		int pptBeforeIteration = getPPTBeforeIteration(loopst);
		List<Integer> endingPPTsOfIteration = getIterationEndingPPTs(loopst);
		int pptAtEntrance = LoopStatementUtils.getPPTLoopEntrance(loopst);
		int pptBeforeBody = getPPTBeforeBodyOfLoop(loopst);
		
		ExprNode iteratedSetExprNode = iterationInfo.get(0);
		ExprNode ctrlExprNode = iterationInfo.get(1);
		// For point 12 before the iteration, the bound name is iteID12.
		String id = "iteID" + pptBeforeIteration;
		for (ExprNode mmem: iteMem) {
			Symbol sb = new Symbol(id, ctrlExprNode.getType());
			ExprNode subMmem =  SubstitutionUtils.substitute(mmem, ctrlExprNode, ExprNodeFactory.createID(id, ctrlExprNode.getType()));
			ExprNode allMems;
			// A MakeSet memory is widened over its element: MakeSet(a[i]) with control i becomes
			// the lambda set of a[iteID12] for iteID12 in the list. Any other memory is widened
			// the same way and then wrapped in EUnion.
			if (mmem instanceof MakeSetExprNode) {
				allMems = ExprNodeFactory.createLambdaSet(sb, subMmem.getOpndNoCopy(0).copy(), iteratedSetExprNode.copy());
			} else {
				ExprNode tmpExpr = ExprNodeFactory.createLambdaSet(sb, subMmem.copy(), iteratedSetExprNode.copy());
				allMems = ExprNodeFactory.createEUnionExprNode(tmpExpr);
			}
			mmemByFor.add(allMems);
			// A memory that is not a MakeSet of a reference is accepted only as a privateMem call,
			// which is handled attribute by attribute before moving to the next memory. Values
			// that cannot be found are only reported in outputStr.
			if (!(mmem instanceof MakeSetExprNode && mmem.getOpndNoCopy(0) instanceof RefExprNode)) {
				if (mmem instanceof MemberFunctionCallExprNode && ((MemberFunctionCallExprNode)mmem).getFuncName().equals("privateMem")) {
					
					ExprNode objExpr = ((MemberFunctionCallExprNode)mmem).getObjectExp();
					TypeForExprNode objT = objExpr.getType();
					outputStr.add(allMems.toString());
					if (TypeUtils.isBadType(objT)) {
						outputStr.add("          The values about the modified memory " + allMems.toString() + " is unknown!");
						System.err.println("We can not get the new value for the modified memory \n"
								+ mmem.getText2() + ": unknown class type");
						
					} else if (!objT.isClass()) {
						outputStr.add("          The values about the modified memory " + allMems.toString() + " is unknown!");
						System.err.println("We can not get the new value for the modified memory \n"
								+ mmem.getText2() + ": not class-typed");
						
					} else {
						
						List<String> attNames = new ArrayList<String>();
						if (Demo.projectExt.classModels.containsKey(objT.getDefName())) {
							ClassModel clsMod = Demo.projectExt.classModels.get(objT.getDefName());
							List<Function> funcs = clsMod.getFunctions();
							for (Function f: funcs) {
								// Attributes named invariant are left out, as are members whose
								// symbol type is not attrib.
								if (f.getSymbolType().equals("attrib") && !f.getFuncName().equals("invariant")) {
									attNames.add(f.getFuncName());
								}
							}
						} else if (Demo.projectExt.interfaceModels.containsKey(objT.getDefName())) {
							InterfaceModel itfMod = Demo.projectExt.interfaceModels.get(objT.getDefName());
							List<FuncSymbol> funcs = itfMod.getFunctionSymbols();
							for (FuncSymbol f: funcs) {
								if (f.getSymbolType().equals("attrib") && !f.getFuncName().equals("invariant")) {
									attNames.add(f.getFuncName());
								}
							}
						}
						outputStr.add(mmem.toString());
						for (String fName: attNames) {
							// The attribute is read on the object pinned to the point before an
							// iteration, and carried back from every iteration ending point.
							ExprNode attExpr = ExprNodeFactory.createMemberFunctionCall(fName, ExprNodeFactory.createAT(objExpr.copy(), pptBeforeIteration), null);
							ExprNode nValue = WPCalculationUtils.SimpleWPCAcrossTreatedLoops_FromMultiPPTs(attExpr, endingPPTsOfIteration, pptBeforeIteration, false, dependencies);
							if (nValue == null) {
								outputStr.add("          The value of " + fName + "() is unknown.");
								System.out.println("Can not get the new value of " + attExpr.toString());
								continue;
							}
							/*
							 * The new value must not depend on memory modified by other iterations.
							 */
							if (!checkModiMemsInPrevIterationDisjointWithMemScpOfExpr(memList, nValue, loopst, null, dependencies)) {
								outputStr.add("          The value of " + fName + "() is unknown.");
								System.out.println("The new value " + nValue.toString() + " of the address " + mmem.toString() + " may be modified by other iterations!");
								continue;
							}
							// Both sides are restated with the control expression replaced by
							// iteID and marked at the loop entrance, so the formula is read at
							// that point.
							ExprNode leftHand = ExprNodeFactory.createMemberFunctionCall(fName, ExprNodeFactory.createAT(SubstitutionUtils.substitute(objExpr, ctrlExprNode, ExprNodeFactory.createID(id, ctrlExprNode.getType())), pptAtEntrance), null );
							ExprNode fExpr = ExprNodeFactory.create("==", leftHand, ExprNodeFactory.createAT(SubstitutionUtils.substitute(nValue, ctrlExprNode, ExprNodeFactory.createID(id, ctrlExprNode.getType().copy())), pptAtEntrance));
							List<String> sbList = new ArrayList<String>();
							sbList.add(id);
							ExprNode forAllExpr = ExprNodeFactory.createAllEleSet(sbList, iteratedSetExprNode.copy(), fExpr);
							ExprNode formExpr = ExprNodeFactory.create("=>", quitCondition, forAllExpr);
							outputStr.add("          " + forAllExpr.toString());
							Formula fForm = new Formula(-1, formExpr, 2, 1, 3, true);
							Formula realF = FormulaUtils.InsertFormula(pptBeforeIteration, fForm);
							// Every dependency collected so far in the shared set is attached, not
							// only those of this value.
							for (Object depF: dependencies) {
								realF.addProvedByObj(depF);
							}
						}
					}
				} else {
					System.out.println("We can not treate the modified memory " + mmem.getText2());
					return false;
				}
				continue;
			}
			
			// For a MakeSet of a reference, the value comes from getValueOfModifiedMem and must
			// pass the same other-iteration check before the formula is built.
			ExprNode nValueExpr = getValueOfModifiedMem(mtd, pptBeforeIteration, endingPPTsOfIteration, mmem, dependencies);
			
			outputStr.add(allMems.toString());
			if (nValueExpr == null) {
				outputStr.add("          The values about the modified memory " + allMems.toString() + " is unknown!");
				System.out.println("Can not find new value assigned to " + mmem.getText2() + " by the iteration!");
				continue;
			}
			
			if (!checkModiMemsInPrevIterationDisjointWithMemScpOfExpr(memList, nValueExpr, loopst, null, dependencies)) {
				outputStr.add("          The values about the modified memory " + allMems.toString() + " is unknown!");
				System.out.println("The new value " + nValueExpr.toString() + " of the address " + mmem.toString() + " may be modified by other iterations!");
				continue;
			}
			ExprNode address = SubstitutionUtils.substitute(mmem.getOpndNoCopy(0).copy(), ctrlExprNode, ExprNodeFactory.createID(id, ctrlExprNode.getType().copy()));
			
			ExprNode val = ExprNodeFactory.create("*", ExprNodeFactory.createAT(address, pptAtEntrance));
			ExprNode substitutedNValue = SubstitutionUtils.substitute(nValueExpr, ctrlExprNode, ExprNodeFactory.createID(id, ctrlExprNode.getType().copy()));
					
			ExprNode fExpr = ExprNodeFactory.create("==", val, ExprNodeFactory.createAT(substitutedNValue, pptAtEntrance));
			List<String> sbList = new ArrayList<String>();
			sbList.add(id);
			ExprNode forAllExpr = ExprNodeFactory.createAllEleSet(sbList, iteratedSetExprNode.copy(), fExpr);
			outputStr.add(forAllExpr.toString());
			ExprNode formExpr = ExprNodeFactory.create("=>", quitCondition, forAllExpr);
			Formula f = new Formula(-1, formExpr, 2, 1, 3, true);
			Formula realF = FormulaUtils.InsertFormula(pptBeforeIteration, f);
			for (Object depF: dependencies) {
				realF.addProvedByObj(depF);
			}
		}
		return true;
	}
	
	/**
	 * Handles memories whose address does not depend on the control expression, such as an
	 * accumulator. GetITEExpression turns the per-iteration new value into the value after all
	 * iterations. That value is simplified at the loop entrance and stored as quit =>
	 * *(address@entrance) == value@entrance at the point before an iteration. privateMem memories
	 * get one formula per attribute, and values that cannot be found are only noted in outputStr.
	 * Any shape other than a MakeSet of a reference or a privateMem call returns false.
	 */
	private static boolean treateConstantMemory(MethodDeclaration mtd, Statement loopst, List<ExprNode> memList, ExprNode quitCondition, 
			List<ExprNode> iterationInfo, List<ExprNode> constantMem, List<String> outputStr, Set<Object> dependencies)
	{
		int pptBeforeIteration = getPPTBeforeIteration(loopst);
		List<Integer> endingPPTsOfIteration = getIterationEndingPPTs(loopst);
		int pptAtEntrance = LoopStatementUtils.getPPTLoopEntrance(loopst);
		int pptBeforeBody = getPPTBeforeBodyOfLoop(loopst);
	
		ExprNode iteratedSetExprNode = iterationInfo.get(0);
		ExprNode ctrlExprNode = iterationInfo.get(1);
		
		for (ExprNode mmem: constantMem) {
			if (!(mmem instanceof MakeSetExprNode && mmem.getOpndNoCopy(0) instanceof RefExprNode)) {
				if (!(mmem instanceof MemberFunctionCallExprNode) || !((MemberFunctionCallExprNode)mmem).getFuncName().equals("privateMem")) {
					if (mmem instanceof LambdaExprNode) {
						System.err.println("We can not treated lambdaExprNode modified memory ");
					} else {
						System.err.println("We can not treated the modified memory " + mmem.getText2());
					}
					return false;
				}
			}
			ExprNode nValueExpr = null;
			
			if (mmem instanceof MakeSetExprNode)	{	
				nValueExpr = getValueOfModifiedMem(mtd, pptBeforeIteration, endingPPTsOfIteration, mmem, dependencies);
				
				if (nValueExpr == null) {
					outputStr.add("The new value for " + mmem.toString() + " is unknown!");
					System.out.println("Can not find new value assigned to " + mmem.getText2() + " by the iteration!");
					continue;
				}
				
				
				// The operand of the reference inside MakeSet is the cell's old value. For
				// MakeSet(Ref(sum)) with per-iteration value sum + a[i], this is sum.
				// GetITEExpression then turns the pair into sum plus a createSigmaExpr term of
				// a[ID12] over the iterated list.
				ExprNode oldValueExpr = ((MakeSetExprNode)mmem).getOpndNoCopy(0).getOpndNoCopy(0);

				ExprNode nValueAfterFor = GetITEExpression(mtd, nValueExpr, oldValueExpr, loopst, ctrlExprNode, iteratedSetExprNode, dependencies);
				if (nValueAfterFor == null) {
					outputStr.add("The new value for " + mmem.toString() + " is unknown!");
					System.out.println("Can not get the expression afther loop for " + nValueExpr);
					continue;
				}
				nValueAfterFor = ExprNodeSimplification.simplifyAtPPT(ExprNodeUtils.clearAT(nValueAfterFor, pptAtEntrance), 
						pptAtEntrance, new ArrayList<ExprNode>(), true, dependencies);
				
				// The address is the whole reference, dereferenced and marked at the loop entrance
				// to form the left side.
				ExprNode address = ((MakeSetExprNode)mmem).getOpndNoCopy(0).copy();
				ExprNode val = ExprNodeFactory.create("*", ExprNodeFactory.createAT(address, pptAtEntrance));
				ExprNode eqExpr = ExprNodeFactory.create("==", val, ExprNodeFactory.createAT(nValueAfterFor, pptAtEntrance));
				outputStr.add(eqExpr.toString());
				ExprNode fExpr = ExprNodeFactory.create("=>", quitCondition, eqExpr);
				Formula f = new Formula(-1, fExpr, 2, 1, 3, true);
				Formula realF = FormulaUtils.InsertFormula(pptBeforeIteration, f);
				for (Object depF: dependencies) {
					realF.addProvedByObj(depF);
				}
			} else {
                
				ExprNode objExpr = ((MemberFunctionCallExprNode)mmem).getObjectExp();
				TypeForExprNode objT = objExpr.getType();
				if (TypeUtils.isBadType(objT)) {
					// A type problem skips only this memory, with a note in outputStr, rather than
					// failing the loop.
					outputStr.add("          Can not find the new value for " + mmem.getText2() + " because can not get the type of " + objExpr.toString());
					continue;
				} else if (!objT.isClass()) {
					outputStr.add("          Can not find the new value for " + mmem.getText2() 
							+ " because the type of " + objExpr.toString() + " is not a class.");
					continue;
				} else {
					List<String> attNames = new ArrayList<String>();
					if (Demo.projectExt.classModels.containsKey(objT.getDefName())) {
						ClassModel clsMod = Demo.projectExt.classModels.get(objT.getDefName());
						List<Function> funcs = clsMod.getFunctions();
						for (Function f: funcs) {
							if (f.getSymbolType().equals("attrib") && !f.getFuncName().equals("invariant")) {
								attNames.add(f.getFuncName());
							}
						}
					} else if (Demo.projectExt.interfaceModels.containsKey(objT.getDefName())) {
						InterfaceModel itfMod = Demo.projectExt.interfaceModels.get(objT.getDefName());
						List<FuncSymbol> funcs = itfMod.getFunctionSymbols();
						for (FuncSymbol f: funcs) {
							if (f.getSymbolType().equals("attrib") && !f.getFuncName().equals("invariant")) {
								attNames.add(f.getFuncName());
							}
						}
					}
					outputStr.add(mmem.toString());
					for (String fName: attNames) {
						
						ExprNode attExpr = ExprNodeFactory.createMemberFunctionCall(fName, ExprNodeFactory.createAT(objExpr.copy(), pptBeforeIteration), null);
						ExprNode nValue = WPCalculationUtils.SimpleWPCAcrossTreatedLoops_FromMultiPPTs(attExpr, endingPPTsOfIteration, pptBeforeIteration, false, dependencies);
						if (nValue == null) {
							outputStr.add("      The value of " + fName + "() is unknown!");
							continue;
						}
						// The memory itself is passed as exceptExpr, so the object's own private
						// memory does not count against its new value. The check assumes the
						// control values of the two iterations differ.
						if (!checkModiMemsInOtherIterationDisjointWithMemScpOfExpr(memList, nValue, loopst, ctrlExprNode, mmem, dependencies)) {
							outputStr.add("      The value of " + fName + "() is unknown!");
							continue;
						}

						// The old value is the attribute read on the unmarked object, which is the
						// form GetITEExpression matches against the per-iteration value.
						ExprNode oldValExpr = ExprNodeFactory.createMemberFunctionCall(fName, objExpr.copy(), null);
						ExprNode nValueAfterFor = GetITEExpression(mtd, nValue, oldValExpr, loopst, ctrlExprNode, iteratedSetExprNode, dependencies);
						if (nValueAfterFor == null) {
							outputStr.add("       The value of " + fName + "() is unknown!");
							continue;
						}
						nValueAfterFor = ExprNodeSimplification.simplifyAtPPT(ExprNodeUtils.clearAT(nValueAfterFor, pptAtEntrance), 
								pptAtEntrance, new ArrayList<ExprNode>(), true, dependencies);
						
						ExprNode attBeforeLoopExpr = ExprNodeFactory.createMemberFunctionCall(fName, ExprNodeFactory.createAT(objExpr.copy(), pptAtEntrance), null);
						// A second simplification runs at the point before the body, after the one
						// at the loop entrance.
						nValueAfterFor = ExprNodeSimplification.simplifyAtPPT(nValueAfterFor, pptBeforeBody , new ArrayList<ExprNode>(), true, dependencies);
						ExprNode eqExpr = ExprNodeFactory.create("==", attBeforeLoopExpr, ExprNodeFactory.createAT(nValueAfterFor, pptAtEntrance));
					
						outputStr.add("      " + eqExpr);
						ExprNode fExpr = ExprNodeFactory.create("=>", quitCondition, eqExpr);
						Formula formNewValue = new Formula(-1, fExpr, 2, 1, 3, true);
						Formula realF = FormulaUtils.InsertFormula(pptBeforeIteration, formNewValue);
						for (Object depF: dependencies) {
							realF.addProvedByObj(depF);
						}
					}
				}
			}
		}
		return true;
	}

	
	// oddMem = modifiedMemory - constantMem - iteMem ;
	public static boolean classifyModifiedMemories(List<ExprNode> modifiedMemory, List<ExprNode> constantMem, List<ExprNode> iteMem, 
			List<ExprNode> oddMem, Statement fst, MethodDeclaration mtd, ExprNode ctrlExpr, Set<Object> dependencies)
	{
		// Sorts each modified memory by how its address behaves across an iteration. The address,
		// with the control expression pinned to the point before the iteration, is carried back
		// from the iteration ending points to that point. If the result is not identical to the
		// original address, the memory goes to oddMem. Otherwise it goes to iteMem when it
		// mentions the control expression and to constantMem when it does not. Returns false, with
		// the lists partly filled, when an address cannot be carried back.
		ctrlExpr.getType();
	
		int pptBeforeIteration = getPPTBeforeIteration(fst);
		
		List<Integer> endingPPTsOfIteration = getIterationEndingPPTs(fst);
		
		for (ExprNode mmem : modifiedMemory) {
			ExprNode mmemWithAT = SubstitutionUtils.substituteRValue(mmem, ctrlExpr, ExprNodeFactory.createAT(ctrlExpr, pptBeforeIteration));
			
			ExprNode prevMMem = WPCalculationUtils.SimpleWPCAcrossTreatedLoops_FromMultiPPTs(mmemWithAT, endingPPTsOfIteration, pptBeforeIteration, true, dependencies);
			if (prevMMem == null) {
				System.err.println("Failed in classifying memorys: " + mmem.toString());
				return false;
			}
			
			if (!prevMMem.equals(mmem)) {
				oddMem.add(mmem);
			} else if (mmem.containsRValue(ctrlExpr)) {
				iteMem.add(mmem);
			} else {
				constantMem.add(mmem);
			}
		}
		return true;
	}
	
	
	/**
	 * Accepts ctrlExpr as the loop's control only if it occurs in the extra exit condition or the
	 * loop's own condition. In addition, neither condition, with ctrlExpr pinned to the point
	 * before an iteration, may be changeable by memory another iteration modifies. fst must be a
	 * for or while statement, because anything else is cast to WhileStatement. Also returns false
	 * when the loop's modified-memory formulas are missing.
	 */
	static boolean CheckCtrlExprByExitCondition(Statement fst, ExprNode exitCondition,
				ExprNode ctrlExpr, Set<Object> dependencies) {
		Expression con;
		if (fst instanceof ForStatement) {
			con = ((ForStatement) fst).getExpression();
		} else {
			con = ((WhileStatement) fst).getExpression();
		}
		ExprNode conExpr = null;
		if (con != null) {
			conExpr = ExprNodeUtils.constructAntlrExprNode(con);
		}

		// The control expression must occur in the exit condition or in the loop condition.
		if (exitCondition == null && conExpr == null) {
			System.err.println("Is the statement a dead-loop?\r\n" +
					fst.toString());
			return false;
		}
		if (exitCondition != null && exitCondition.containsRValue(ctrlExpr) ||
				conExpr != null && conExpr.containsRValue(ctrlExpr)) {
			int pptBeforeIteration = getPPTBeforeIteration(fst);
			
			ExprNode cidAT = ExprNodeFactory.createAT(ctrlExpr.copy(), pptBeforeIteration);
			
			List<ExprNode> memList = LoopStatementUtils.getMemoryModifiedByIteration_FromSpec(fst, dependencies);
			if (memList == null) {
				System.out.println("Can not find the modified memory list!");
				return false;
			}
			
			if (exitCondition != null) {
			
				ExprNode exitConAT = SubstitutionUtils.substituteRValue(exitCondition, ctrlExpr, cidAT);
				if (!checkModiMemsInOtherIterationDisjointWithMemScpOfExpr(memList, exitConAT, fst, ctrlExpr, null, dependencies)) {
					return false;
				}
			}
			
			if (conExpr != null) {
				ExprNode conExprAT = SubstitutionUtils.substituteRValue(conExpr, ctrlExpr, cidAT);
				if (!checkModiMemsInOtherIterationDisjointWithMemScpOfExpr(memList, conExprAT, fst, ctrlExpr, null, dependencies)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The candidates are the names that a NameCollectorVisitor gathers while visiting the loop
	 * statement.
	 */
	static Set<ExprNode> GetCandidatesForCtrlID(Statement fst) {
		NameCollectorVisitor nameCollector = new NameCollectorVisitor();
		fst.accept(nameCollector);
		return nameCollector.getNames();
	}

	/**
	 * Picks the first candidate name that works as a control. An int candidate needs a computable
	 * value at the end of an iteration, must pass CheckCtrlExprByExitCondition, and must fit a
	 * pattern known to IterationPatternUtils. That check supplies the iterated list at index 1 and
	 * the intermediate list at index 0 of setExprs. An Iterator candidate goes through the
	 * iterator helper. Candidates are tried in the set's own order, so when several names are
	 * usable, that order decides. Returns null when none fits.
	 */
	public static List<ExprNode> ListIteratedOverByForAndWhileStatement(Statement fst, ExprNode exitCondition) {

		Set<ExprNode> ctrlIDs = GetCandidatesForCtrlID(fst);

		int thePPTBeforeIteration = getPPTBeforeIteration(fst);

		for (ExprNode ctrlExpr : ctrlIDs) {
			TypeForExprNode ctrlExprType = ctrlExpr.getType();
			// Only int and Iterator-typed candidates are considered; other types are passed over.
			if (ctrlExprType.isInt()) {	
			
				Set<Object> deps = new HashSet<Object>();
				List<Integer> endingPPTsOfIteration = getIterationEndingPPTs(fst);
				ExprNode nValue = WPCalculationUtils.SimpleWPCAcrossTreatedLoops_FromMultiPPTs(ctrlExpr, endingPPTsOfIteration, thePPTBeforeIteration, false, deps);
				if (nValue == null) {
					continue;
				}
				
				if (!CheckCtrlExprByExitCondition(fst, exitCondition, ctrlExpr, deps)) {
					continue;
				}
				
				List<ExprNode> setExprs = new ArrayList<ExprNode>();
				if (!IterationPatternUtils.CheckPatternAndGenerateIteratedList(fst, ctrlExpr, nValue, exitCondition, setExprs)) {
					continue;
				}
				
				
				List<ExprNode> iterationInfoList = new ArrayList<ExprNode>();
				// The result is reordered to list, control, intermediate, the layout every
				// consumer of iteration info expects.
				iterationInfoList.add(setExprs.get(1));
				iterationInfoList.add(ctrlExpr);
				iterationInfoList.add(setExprs.get(0));

				return iterationInfoList;
				
			} else if (ctrlExprType.isClassOrInterface() && ctrlExprType.getDefName().startsWith("java.util.Iterator")) {
				List<ExprNode> iterationInfoList = ListIteratedOverByForAndWhileStatement_Iterator(ctrlExpr, fst, exitCondition);
				if (iterationInfoList != null) {
					return iterationInfoList;
				}
			}
			
		}
		return null;
	}
	
	
	/*
	 * For a iterator type control expression, it iterates the objectExpr.exploredList.
	 */
	private static List<ExprNode> ListIteratedOverByForAndWhileStatement_Iterator(ExprNode ctrlExpr, Statement loopSt, ExprNode exitCondition) {
		// Treats an Iterator control as walking its theFullList, with curItem as the element and
		// exploredList as the part already visited. The body must grow exploredList by curItem on
		// each iteration. The quit condition is then searched for the test that exploredList
		// equals theFullList, and what remains of it gives a right bound. A stored exploredList ==
		// vlist at the loop entrance gives a left bound. Returns null when the growth or the
		// equality test is not found.
		Set<Object> deps = new HashSet<Object>();
		
		List<Integer> endingPPTsOfIteration = getIterationEndingPPTs(loopSt);
		int thePPTBeforeIteration = getPPTBeforeIteration(loopSt);
		int thePPTLoopEntrance = getPPTLoopEntrance(loopSt);
		
		TypeForExprNode ctrlExprType = ctrlExpr.getType();
		if (TypeUtils.isBadType(ctrlExprType)) {
			return null;
		}
		// The element type is the iterator's first type argument, so the control must have a
		// parameterized type.
		TypeForExprNode eleT = (TypeForExprNode) ctrlExprType.getArguments().get(0);
		
		ExprNode iteratedList = ExprNodeFactory.createMemberFunctionCall("exploredList", ctrlExpr, null);
		ExprNode nValue = WPCalculationUtils.SimpleWPCAcrossTreatedLoops_FromMultiPPTs(iteratedList, endingPPTsOfIteration, thePPTBeforeIteration, false, deps);
		if (nValue == null)
			return null;
		
		// Two growth forms are accepted: exploredList(it) + MakeList(curItem(it)) and
		// exploredList(it) + curItem(it). Any other new value means the iterator is not recognized
		// here.
		ExprNode deltaPat1 = ExprNodeFactory.create("+", iteratedList.copy(), ExprNodeFactory.createMakeListExprNode(
				ExprNodeFactory.createMemberFunctionCall("curItem", ctrlExpr, null)));
		
		ExprNode deltaPat2 = ExprNodeFactory.create("+", iteratedList.copy(), ExprNodeFactory.createMemberFunctionCall("curItem", ctrlExpr, null));
		
		if (!nValue.equals(deltaPat1) && !nValue.equals(deltaPat2)) {
			return null;
		}
				
		ExprNode eleExpr = ExprNodeFactory.createMemberFunctionCall("curItem", ctrlExpr.copy(), null);
		ExprNode intermediateExpr = ExprNodeFactory.createMemberFunctionCall("exploredList", ctrlExpr.copy(), null);
		ExprNode finalListExpr = ExprNodeFactory.createMemberFunctionCall("theFullList", ctrlExpr.copy(), null);
	
		ExprNode exprNode = getConditionExpr(loopSt);
	
		int pptAfterCondition = getPPTAfterCondition(loopSt);
		if (pptAfterCondition != -1) {
			// When the condition has its own point, it is carried from after its evaluation back
			// to the point before an iteration.
			exprNode = WPCalculationUtils.SimpleWPC(exprNode, pptAfterCondition, thePPTBeforeIteration, deps);
		}

		// The quit condition is not(c) || exit. It reduces to exit when c is the true constant,
		// and to not(c) when exit is the false constant.
		if (exprNode.equals(ExprNodeFactory.createConst("true"))) {
			exprNode = exitCondition;
		} else if (exitCondition.equals(ExprNodeFactory.createConst("false"))) {
			exprNode = ExprNodeFactory.create("not", exprNode);
		} else {
			exprNode = ExprNodeFactory.create("||", ExprNodeFactory.create("not", exprNode), exitCondition);
		}
		
		List<Formula> fList = new ArrayList<Formula>();
		// A null result means the quit condition has no exploredList-equals-theFullList test, so
		// the loop is not recognized. False means that test is the whole quit condition.
		ExprNode extraCon = getExtraExitCondition(exprNode, intermediateExpr, finalListExpr);
		if (extraCon == null) {
			return null;
		}
		
		
		ExprNode lBnd = null;
		// The left bound is the length of exploredList at the loop entrance. It is used only when
		// a formula exploredList == vlist is stored at the entrance.
		ExprNode iteStartFormExpr = ExprNodeFactory.create("==", 
				ExprNodeFactory.createMemberFunctionCall("exploredList", ctrlExpr.copy(), null), ExprNodeFactory.createConst("vlist"));
		if (FormulaUtils.formulaExists(thePPTLoopEntrance, iteStartFormExpr)) {
			lBnd = ExprNodeFactory.createAT(ExprNodeFactory.createMemberFunctionCall("length", ExprNodeFactory.createMemberFunctionCall("exploredList", ctrlExpr.copy(), null), null), thePPTLoopEntrance);
		}
		ExprNode rBnd = null;
 		if (!extraCon.equals(ExprNodeFactory.createConst("false"))) {
 			List<ExprNode> args = new ArrayList<ExprNode>();
			
			ExprNode itemExpr = ExprNodeFactory.createMemberFunctionCall("curItem", ctrlExpr.copy(), null);
			ExprNode IDExpr = ExprNodeFactory.createID("ID"+thePPTLoopEntrance, null);
			Symbol sb = new Symbol("ID"+thePPTLoopEntrance, eleT.copy());
			
			// Inside the lambda, each curItem is replaced by ID plus the loop entrance point,
			// typed as the element type.
			ExprNode lambdaExpr = ExprNodeFactory.createLambdaFunc(sb, SubstitutionUtils.substitute(extraCon, itemExpr, IDExpr));
			args.add(lambdaExpr);
			TypeForExprNode t= TypeForExprNode.createClassType("HOFun");
			rBnd = ExprNodeFactory.createMemberFunctionCall("theSmallestIntSat", ExprNodeFactory.createID("HOFunc", t), args);
 		}
 		ExprNode listExpr = null;
 		// The bounds select the list. With neither bound it is theFullList, and the spec is
 		// written at once. Only a right bound gives prefix(full, r), only a left bound gives
 		// suffix(full, l), and both give subList(full, l, r). With a left bound, the intermediate
 		// list also becomes suffix(exploredList, l).
 		if (lBnd == null && rBnd == null) {
 			// With neither bound, the full list is iterated and the spec is written here.
 			listExpr = finalListExpr.copy();
 			setIteratedListAsSpec(loopSt, eleExpr, intermediateExpr, finalListExpr, deps);
 		} else if (lBnd == null) {
 			List<ExprNode> realArgs = new ArrayList<ExprNode>();
 			realArgs.add(finalListExpr.copy());
 			realArgs.add(rBnd.copy());
			listExpr = ExprNodeFactory.createMemberFunctionCall("prefix", ExprNodeFactory.createID("ADTList", TypeForExprNode.createListType(eleT.copy())), realArgs);
 		} else if (rBnd == null) {
 			List<ExprNode> realArgs = new ArrayList<ExprNode>();
 			realArgs.add(finalListExpr.copy());
 			realArgs.add(lBnd.copy());
 			listExpr = ExprNodeFactory.createMemberFunctionCall("suffix", ExprNodeFactory.createID("ADTList", TypeForExprNode.createListType(eleT.copy())), realArgs);
			realArgs = new ArrayList<ExprNode>();
 			realArgs.add(intermediateExpr);
 			realArgs.add(lBnd);
 			intermediateExpr = ExprNodeFactory.createMemberFunctionCall("suffix", ExprNodeFactory.createID("ADTList", null), realArgs);
 		} else {
 			List<ExprNode> realArgs = new ArrayList<ExprNode>();
 			realArgs.add(finalListExpr.copy());
 			realArgs.add(lBnd.copy());
 			realArgs.add(rBnd.copy());
 			listExpr = ExprNodeFactory.createMemberFunctionCall("subList", ExprNodeFactory.createID("ADTList", null), realArgs);
 			realArgs = new ArrayList<ExprNode> ();
 			realArgs.add(intermediateExpr);
 			realArgs.add(lBnd);
 			intermediateExpr = ExprNodeFactory.createMemberFunctionCall("suffix", ExprNodeFactory.createID("ADTList", null), realArgs);
 		}
 		
 		List<ExprNode> iterationInfo = new ArrayList<ExprNode>();
 		iterationInfo.add(listExpr);
 		iterationInfo.add(eleExpr);
 		iterationInfo.add(intermediateExpr);
  		return iterationInfo;
	}
	
	

	/**
	 * Builds four syntactic forms of the test that the intermediate list equals the final list,
	 * then looks for them among the disjuncts of exprNode.
	 */
	private static ExprNode getExtraExitCondition(ExprNode exprNode, ExprNode intermediateExpr, ExprNode finalListExpr)
	{
		ExprNode[] simpleQuitPat = new ExprNode[4];
		
		// a==b
		simpleQuitPat[0] = ExprNodeFactory.create("==", intermediateExpr.copy(), finalListExpr.copy());
		
		// b==a;
		simpleQuitPat[1] = ExprNodeFactory.create("==", finalListExpr.copy(), intermediateExpr.copy());
		
		//!(a!=b)
		simpleQuitPat[2] = ExprNodeFactory.create("not", ExprNodeFactory.create("!=", intermediateExpr.copy(), finalListExpr.copy()));
		
		//!(b!=a)
		simpleQuitPat[3] = ExprNodeFactory.create("not", ExprNodeFactory.create("!=", finalListExpr.copy(), intermediateExpr.copy()));
		
		return getExtraExitCondition_Rec(exprNode, simpleQuitPat);
	} 
	
	/**
	 * Walks the || tree of exprNode. A leaf equal to one of the patterns gives false, and any
	 * other leaf gives null. At an || node, a false side is dropped and a null side is kept as
	 * written. If the left result is not null, the right side is copied as written and its own
	 * result is ignored. For ((A || P) || C) with P a pattern, the inner node gives A and the
	 * outer gives A || C. Null means no pattern was found anywhere.
	 */
	private static ExprNode getExtraExitCondition_Rec(ExprNode exprNode, ExprNode[] simpleQuitPat)
	{
		if (exprNode instanceof OrExprNode) {
			ExprNode opnd0 = getExtraExitCondition_Rec(exprNode.getOpndNoCopy(0), simpleQuitPat);
			ExprNode opnd1 = getExtraExitCondition_Rec(exprNode.getOpndNoCopy(1), simpleQuitPat);
			if (opnd0 == null && opnd1 == null)
				return null;
			if (opnd0 == null) {
				if (opnd1.equals(ExprNodeFactory.falseExprNode)) {
					return exprNode.getOpndNoCopy(0).copy();
				} else {
					return ExprNodeFactory.create("||", exprNode.getOpndNoCopy(0).copy(), opnd1);
				}
			}
			if (opnd0.equals(ExprNodeFactory.falseExprNode)) {
				return exprNode.getOpndNoCopy(1).copy();
			} else {
				return ExprNodeFactory.create("||", opnd0, exprNode.getOpndNoCopy(1).copy());
			}
		} else {
			for (ExprNode exp: simpleQuitPat) {
				if (exp.equals(exprNode)) {
					return ExprNodeFactory.createConst("false");
				}
			}
			return null;
		}
	}
	
	/**
	 * Returns the point after the loop condition of a for or while loop. Returns -1 for an
	 * enhanced for, for any other statement, and for a for loop without a condition.
	 */
	private static int getPPTAfterCondition(Statement loopSt)
	{
		Expression conExpression = null;
		if (loopSt instanceof ForStatement) {
			conExpression = ((ForStatement)loopSt).getExpression();
		} else if (loopSt instanceof WhileStatement) {
			conExpression = ((WhileStatement)loopSt).getExpression();
		} else if (loopSt instanceof EnhancedForStatement) {
			return -1;
		} else {
			return -1;
		}
		// for(;;) has no condition and so no point after it.
		int ppt = conExpression == null ? -1 : Demo.project.getPPTAfterExp(conExpression);
		return ppt;
	}
	
	
	
	/*
	 * Computes the path condition of each loop exit and stores it as formulas at the exit points.
	 */
	public static boolean generateExitConditionAndWriteBackAsSpecification(MethodDeclaration mtd, Statement loop_st, List<ExprNode> memList,
			Set<Object> dependencies) 
	{	
		// Computes the condition under which each break, each return and the normal end of an
		// iteration is reached, and stores them as formulas. Each condition is expressed and
		// marked at the point before an iteration. It is inserted at its own exit point, and its
		// negation at every other exit point; this is how the _FromSpec readers recognize it.
		// Afterwards, generateValueOfCtrlExprAndWriteBack stores the control value at each break
		// and return point. Returns false for a statement that is not a supported loop, or when a
		// path condition cannot be found.
		List<Integer> bList = (List<Integer>) loop_st.getProperty("BreakList");
		List<Integer> rList = (List<Integer>) loop_st.getProperty("ReturnList");
		int pptBeforeIteration = getPPTBeforeIteration(loop_st);
	
		List<Integer> exitList = new ArrayList<Integer>();
		exitList.addAll(bList);
		exitList.addAll(rList);
		int pptAfterIteration = getPPTAfterIteration(loop_st);
		int pptBeforeBody;
		if (loop_st instanceof ForStatement) {
			pptBeforeBody = Demo.project.getPPTBeforeStatement(((ForStatement) loop_st).getBody());
		} else if (loop_st instanceof WhileStatement) {
			pptBeforeBody= Demo.project.getPPTBeforeStatement(((WhileStatement) loop_st).getBody());
		} else if (loop_st instanceof EnhancedForStatement) {
			pptBeforeBody = Demo.project.getPPTBeforeStatement(((EnhancedForStatement) loop_st).getBody());
		} else {
			System.out.println("Unexpected type of loop statement " + loop_st.toString());
			return false;
		}
		String mtdID = MethodUtils.getMethodIdStr(mtd);
		List<ExprNode> pathConditions = new ArrayList<ExprNode>();
		
		ExprNode exitCondition = null;
		for (Integer ep: exitList) {
			
			ExprNode bCondition = PathAnalysisUtils.getPathWOLoopCondition(ep, pptBeforeBody, mtdID, dependencies);
			// The first predecessor of the body's start point is taken as the point after the loop
			// condition. Each break or return path condition is carried back from there.
			int pptAftCon = (Integer) Demo.project.getPreds(pptBeforeBody).get(0);
			ExprNode bConditionBeforeIteration = bCondition == null ? null : WPCalculationUtils.SimpleWPC(bCondition, pptAftCon, pptBeforeIteration, dependencies);
			if (bConditionBeforeIteration == null) {
				return false;
			} else {
				if (exitCondition == null) {
					exitCondition = bConditionBeforeIteration.copy();
				} else {
					exitCondition = ExprNodeFactory.create("||", exitCondition, bConditionBeforeIteration.copy());
				}
				pathConditions.add(bConditionBeforeIteration);
			}
		}

		List<Integer> endingPPTsOfIteration = getIterationEndingPPTs(loop_st);

		// The path to the normal end of an iteration is taken from all iteration ending points
		// together, and is used as it stands.
		ExprNode cCondition = PathAnalysisUtils.getPathWOLoopCondition_FromMultiPPTs(endingPPTsOfIteration, pptBeforeBody, mtdID, dependencies);

		if (cCondition == null)
			return false;
		
		// The normal end is appended after the loop, so break and return conditions keep the same
		// indices in exitList and pathConditions, with the normal end last.
		exitList.add(pptAfterIteration);

		pathConditions.add(cCondition);
		

		// With exits 30 and 31 and normal end 32, point 30 receives C30@before, while 31 and 32
		// each receive not(C30@before). After every point is processed, each exit holds its own
		// condition and the negations of all the others.
		for (int i = 0; i < exitList.size(); i++) {
			int ppt = exitList.get(i);
			
			ExprNode condition = pathConditions.get(i);
			
			
			ExprNode conATBeforeIte = ExprNodeFactory.createAT(condition.copy(), pptBeforeIteration);
			ExprNode negATBeforeIte = ExprNodeFactory.create("not", conATBeforeIte.copy());
			
			Formula cForm = new Formula(-1, conATBeforeIte.copy(), 2, 0, 3, true);
			FormulaUtils.InsertFormula(ppt, cForm);
			
			for (Integer eP: exitList) {
				if (eP == ppt)
					continue;
				Formula negForm = new Formula(-1, negATBeforeIte, 2, 0, 3, true);
				FormulaUtils.InsertFormula(eP, negForm);
			}
		}
		for (int i = 0; i < exitList.size()-1 ; i++) { // We exclude the last one, which is just reaching the pptAfterIteration, and no "return" or "break".
			int exitPpt = exitList.get(i);
			// The result is not checked, so failing to compute the control value for one exit does
			// not make the method fail.
			generateValueOfCtrlExprAndWriteBack(mtd, loop_st, exitPpt, exitList, pathConditions, memList);
		}
		return true;
	}

	/**
	 * Lists the points where one pass through the body ends; values are carried back from these to
	 * the point before an iteration. If the points before and after an iteration differ, the
	 * latter is the only ending. If they coincide, the point after the body is used, or the point
	 * after its last nested statement when the body has none. In that case, a statement other than
	 * while or for gives null, and the list may also come back empty.
	 */
	static List<Integer> getIterationEndingPPTs(Statement st) {
		List<Integer> endingPPTs = new ArrayList<Integer>();

		int pptBeforeIteration = getPPTBeforeIteration(st);
		int pptAfterIteration = getPPTAfterIteration(st);

		// The points can coincide when the point after an iteration comes from
		// getPPTTargetOfContinue, as for while loops and for loops without updaters.
		if (pptAfterIteration == pptBeforeIteration) {
			List<Integer> contList = (List<Integer>) st.getProperty("ContinueList");
			Statement body = null;
			if (st instanceof WhileStatement) {
				body = ((WhileStatement)st).getBody();
			} else if (st instanceof ForStatement) {
				body = ((ForStatement)st).getBody();
			} else {
				System.err.println("Only while statement or for-staement without increasement can have same pptBefore/after iteration!");
				return null;
			}
			if (body != null) {
				int pptAfterBody = Demo.project.getPPTAfterStatement(body);
				if (pptAfterBody < 0) {
					Statement curSt = body;
					// Nested blocks are followed through their last statement, so for a body { s1;
					// { s2; s3 } } the point after s3 is used.
					while (curSt instanceof Block) {
						List<Statement> sts = ((Block)curSt).statements();
						curSt = sts.get(sts.size()-1);
					}
					pptAfterBody = Demo.project.getPPTAfterStatement(curSt);
				}
				if (pptAfterBody >= 0) {
					endingPPTs.add(pptAfterBody);
				}
			} else {
				// Without a body, the point after the loop condition is used if one exists.
				Expression exp = null;
				if (st instanceof WhileStatement) {
					exp = ((WhileStatement)st).getExpression();
				} else {
					exp = ((ForStatement)st).getExpression();
				}
				int pptAfterExp = exp == null ? -1 : Demo.project.getPPTAfterExp(exp);
				if (pptAfterExp >= 0) {
					endingPPTs.add(pptAfterExp);
				}
			}
		} else {
			endingPPTs = new ArrayList<Integer>();
			endingPPTs.add(pptAfterIteration);
		}
		return endingPPTs;
	}

	public static List<ExprNode> getMemoryModifiedByIteration(MethodDeclaration mtd, Statement st, Set<Object> dependencies) 
	{	
		
		int pptBeforeIteration = getPPTBeforeIteration(st);
		int pptAfterIteration = getPPTAfterIteration(st);
		
		Set<Object> deps = new HashSet<Object>();
		List<Integer> endingPPTs = getIterationEndingPPTs(st);
		if (endingPPTs.size() == 0) {
			System.err.println("We can not find the suitable ppts to compute modified memory!");
			return null;
		}
		ExprNode modifiedMemory = PathAnalysisUtils.GetModifiedMemoryExpression_FromMultiPPTs(mtd, endingPPTs,  pptBeforeIteration, deps);
		if (modifiedMemory == null) {
			System.err.println("Can not get memory modified by the body of \n" + st.toString());
			return null;
		}
		List<ExprNode> flatterredMemExpr = MemoryUtils.FlatterMemExpr(modifiedMemory);
		if (flatterredMemExpr == null) {
			return null;
		}
		ExprNode mMemExpr = null;
		// The flattened memories are joined with +, so [a, b, c] becomes a + b + c.
		for (ExprNode e: flatterredMemExpr) {
			if (mMemExpr == null) {
				mMemExpr = e.copy();
			} else {
				mMemExpr = ExprNodeFactory.create("+", mMemExpr, e.copy());
			}
		}
		
		
		ExprNode rhoATBefore = ExprNodeFactory.createRhoAtPPT(pptBeforeIteration);
		ExprNode memDisjointExpr = ExprNodeFactory.create("==", 
				ExprNodeFactory.create("*", ExprNodeFactory.createMSCVExprNode((RhoAtPPTExprNode) rhoATBefore.copy()), mMemExpr), ExprNodeFactory.createConst("vset"));
		ExprNode memDisjointImplyRho = ExprNodeFactory.create("=>",
				ExprNodeFactory.createAT(memDisjointExpr, pptBeforeIteration), rhoATBefore);
		Formula formMemDisjointImplyRho = new Formula(-1, memDisjointImplyRho, 2, 0, 3, true);
		Formula realMemDisjointImplyRho = FormulaUtils.InsertFormula(pptAfterIteration, formMemDisjointImplyRho);
		for (Object f : deps) {
			realMemDisjointImplyRho.addProvedByObj(f);
		}
	
		return flatterredMemExpr;
	}
	
	/**
	 * Reads the stored memory that one iteration modifies. Returns null if the lookup fails or
	 * either point is negative; note that the lookup runs before the point check.
	 */
	public static List<ExprNode> getMemoryModifiedByIteration_FromSpec(Statement fst, Set<Object> dependencies)
	{
		int pptBeforeIteration = getPPTBeforeIteration(fst);
		int pptAfterIteration = getPPTAfterIteration(fst);
		List<ExprNode> mmems = StatementUtils.getRhoDisjointModifiedMemoryFormulaFromSpec(pptBeforeIteration, pptAfterIteration, dependencies);
		if (mmems == null)
			return null;
		if (pptBeforeIteration < 0 || pptAfterIteration < 0)
			return null;
		return mmems;
	}
	
	/**
	 * For a for loop with updaters, this is the point after the last updater, so for(...; ...;
	 * i++, j++) gives the point after j++. Other for loops, while loops and enhanced for loops use
	 * the continue target, and any other statement gives -1.
	 */
	public static int getPPTAfterIteration(Statement st) {
		int pptAfterIteration;
		if (st instanceof ForStatement) {
			List<Expression> updates = ((ForStatement) st).updaters();
			if (updates.size() > 0) {
				pptAfterIteration = Demo.project.getPPTAfterExp(updates.get(updates.size()-1));
			} else {
				pptAfterIteration = Demo.project.getPPTTargetOfContinue(st);
			}
		} else if (st instanceof WhileStatement) {
			pptAfterIteration = Demo.project.getPPTTargetOfContinue(st);
		} else if (st instanceof EnhancedForStatement) {
			pptAfterIteration = Demo.project.getPPTTargetOfContinue(st);
		} else {
			return -1;
		}
		return pptAfterIteration;
	}

	/**
	 * Rebuilds from stored formulas the condition under which the loop leaves by a return. For
	 * each exit, including the normal end, the condition is the first formula marked at the point
	 * before an iteration whose negation is stored at every other exit. The return conditions are
	 * joined with ||, giving false when there are none. Null means the point before an iteration
	 * is unknown, an exit has no model or condition, or a stored formula has no expression.
	 */
	public static ExprNode getReturnCondition_FromSpec(Statement fst) {


		List<Integer> bList = (List<Integer>) fst.getProperty("BreakList");
		List<Integer> rList = (List<Integer>) fst.getProperty("ReturnList");
		List<Integer> exitList = new ArrayList<Integer>();
		exitList.addAll(bList);
		exitList.addAll(rList);
		
		int pptAfterIteration = getPPTAfterIteration(fst);
		int pptBeforeIteration = getPPTBeforeIteration(fst);
			
			
		if (pptBeforeIteration == -1) {
			return null;
		}
		
		exitList.add(pptAfterIteration);

		List<ExprNode> pathConditions = new ArrayList<ExprNode>();
		for (int eP : exitList) {
			ProgramPointModel pptM = Demo.projectExt.pptModels.get(eP);
			if (pptM == null) {
				return null;
			}
			List<Formula> forms = pptM.getFormulas();
			boolean conFound = false;
			for (Formula f : forms) {
				ExprNode e = f.getExpr();
				if (e == null)
					return null;
				// A candidate must be an AT mark at the point before an iteration. It is accepted
				// only if its negation appears at every other exit point, which matches how
				// generateExitConditionAndWriteBackAsSpecification stores exit conditions.
				if (e instanceof ATExprNode && ((ATExprNode) e).getAtNum() == pptBeforeIteration) {
					boolean notFoundInPPT = false;
					ExprNode negExpr = ExprNodeFactory.create("not", e.copy());
					for (int otherPP : exitList) {
						if (otherPP == eP) {
							continue;
						}
						ProgramPointModel otherPptM = Demo.projectExt.pptModels.get(otherPP);
						if (otherPptM == null) {
							return null;
						}
						List<Formula> otherForms = otherPptM.getFormulas();
						boolean founded = false;
						for (Formula of : otherForms) {
							ExprNode oe = of.getExpr();
							if (oe != null && oe.equals(negExpr)) {
								founded = true;
								break;
							}
						}
						if (!founded) {
							notFoundInPPT = true;
							break;
						}
					}
					if (!notFoundInPPT) {
						pathConditions.add(e.copy());
						conFound = true;
						break;
					}
				}
			}
			if (!conFound) {
				return null;
			}
		}
		
		ExprNode retCon = null;
		// Return points follow the break points in exitList, so with two breaks and one return the
		// single return condition is at index 2.
		for (int i = bList.size(); i < bList.size() + rList.size(); i++) {
			int ppt = exitList.get(i);
			ExprNode con = pathConditions.get(i);
			if (retCon == null) {
				retCon = con;
			} else {
				retCon = ExprNodeFactory.create("||", retCon, con);
			}
		}
		if (retCon == null) {
			retCon = ExprNodeFactory.createConst("false");
		}
		
		return retCon;
	}
	
	/**
	 * Uses the same search as getReturnCondition_FromSpec, but joins the conditions of the break
	 * points, which occupy the first bList.size() indices.
	 */
	public static ExprNode getBreakCondition_FromSpec(Statement fst) {


		List<Integer> bList = (List<Integer>) fst.getProperty("BreakList");
		List<Integer> rList = (List<Integer>) fst.getProperty("ReturnList");
		List<Integer> exitList = new ArrayList<Integer>();
		exitList.addAll(bList);
		exitList.addAll(rList);
		
		int pptAfterIteration = getPPTAfterIteration(fst);
		int pptBeforeIteration = getPPTBeforeIteration(fst);
			
			
		if (pptBeforeIteration == -1) {
			return null;
		}
		
		exitList.add(pptAfterIteration);

		List<ExprNode> pathConditions = new ArrayList<ExprNode>();
		for (int eP : exitList) {
			ProgramPointModel pptM = Demo.projectExt.pptModels.get(eP);
			if (pptM == null) {
				return null;
			}
			List<Formula> forms = pptM.getFormulas();
			boolean conFound = false;
			for (Formula f : forms) {
				ExprNode e = f.getExpr();
				if (e == null)
					return null;
				if (e instanceof ATExprNode && ((ATExprNode) e).getAtNum() == pptBeforeIteration) {
					boolean notFoundInPPT = false;
					ExprNode negExpr = ExprNodeFactory.create("not", e.copy());
					for (int otherPP : exitList) {
						if (otherPP == eP) {
							continue;
						}
						ProgramPointModel otherPptM = Demo.projectExt.pptModels.get(otherPP);
						if (otherPptM == null) {
							return null;
						}
						List<Formula> otherForms = otherPptM.getFormulas();
						boolean founded = false;
						for (Formula of : otherForms) {
							ExprNode oe = of.getExpr();
							if (oe != null && oe.equals(negExpr)) {
								founded = true;
								break;
							}
						}
						if (!founded) {
							notFoundInPPT = true;
							break;
						}
					}
					if (!notFoundInPPT) {
						pathConditions.add(e.copy());
						conFound = true;
						break;
					}
				}
			}
			if (!conFound) {
				return null;
			}
		}
		
		ExprNode brkCon = null;
		for (int i = 0; i < bList.size(); i++) {
			int ppt = exitList.get(i);
			ExprNode con = pathConditions.get(i);
			if (brkCon == null) {
				brkCon = con;
			} else {
				brkCon = ExprNodeFactory.create("||", brkCon, con);
			}
		}
		if (brkCon == null) {
			brkCon = ExprNodeFactory.createConst("false");
		}
		
		return brkCon;
	}
	
	
	/**
	 * Finds the stored condition of one exit point: the first formula there marked at
	 * pptBeforeIteration whose negation is stored at every other point of exitList. The returned
	 * copy keeps its AT mark. exitList should include the normal end of an iteration so that
	 * point's negation is checked too. Returns null when a model is missing, a formula at ePPT has
	 * no expression, or no formula qualifies.
	 */
	public static ExprNode getExitConditionAtExitPPT_FromSpec(Statement st, int ePPT, List<Integer> exitList, int pptBeforeIteration)
	{
		ProgramPointModel pptM = Demo.projectExt.pptModels.get(ePPT);
		if (pptM == null) {
			return null;
		}
		List<Formula> forms = pptM.getFormulas();
		boolean conFound = false;
		for (Formula f : forms) {
			ExprNode e = f.getExpr();
			if (e == null) {
				return null;
			}
			if (e instanceof ATExprNode && ((ATExprNode) e).getAtNum() == pptBeforeIteration) {
				boolean notFoundInPPT = false;
				ExprNode negExpr = ExprNodeFactory.create("not", e.copy());
				for (int otherPP : exitList) {
					if (otherPP == ePPT) {
						continue;
					}
					ProgramPointModel otherPptM = Demo.projectExt.pptModels.get(otherPP);
					if (otherPptM == null) {
						return null;
					}
					List<Formula> otherForms = otherPptM.getFormulas();
					boolean founded = false;
					for (Formula of : otherForms) {
						ExprNode oe = of.getExpr();
						if (oe != null && oe.equals(negExpr)) {
							founded = true;
							break;
						}
					}
					if (!founded) {
						notFoundInPPT = true;
						break;
					}
				}
				if (!notFoundInPPT) {
					return e.copy();
				}
			}
		}
		return null;
	}
	/*
	 * Get the explicit exit condition.
	 */
	public static ExprNode getExitCondition_FromSpec(Statement fst) {
	
		// Joins the stored conditions of the break and return exits with ||, giving false when the
		// loop has none. The normal iteration end appended here is appended again by
		// getConditionsOfExitList_fromSpec, and every entry equal to it is skipped. The result
		// keeps its AT marks. A missing condition gives null only when there is at least one break
		// or return.
		List<Integer> exitList = getExitListOfLoopSt(fst);
		int pptAfterIteration = getPPTAfterIteration(fst);
	
		exitList.add(pptAfterIteration);
		
		List<ExprNode> pathConditions = getConditionsOfExitList_fromSpec(fst, exitList);

		ExprNode exitCon = null;
		for (int i = 0; i < exitList.size(); i++) {
			int ppt = exitList.get(i);
			if (ppt != pptAfterIteration) {
				if (pathConditions == null) {
					return null;
				}
				ExprNode con = pathConditions.get(i);
				if (exitCon == null) {
					exitCon = con;
				} else {
					exitCon = ExprNodeFactory.create("||", exitCon, con);
				}
			}
		}
		if (exitCon == null) {
			exitCon = ExprNodeFactory.createConst("false");
		}
		return exitCon;
	}
	
	/**
	 * Gives the point before the loop body, or -1 for statements other than for, while and
	 * enhanced for.
	 */
	static int getPPTBeforeBodyOfLoop(Statement loop_st)
	{
		int pptBeforeBody;
		if (loop_st instanceof ForStatement) {
			pptBeforeBody = Demo.project.getPPTBeforeStatement(((ForStatement) loop_st).getBody());
		} else if (loop_st instanceof WhileStatement) {
			pptBeforeBody= Demo.project.getPPTBeforeStatement(((WhileStatement) loop_st).getBody());
		} else if (loop_st instanceof EnhancedForStatement) {
			pptBeforeBody = Demo.project.getPPTBeforeStatement(((EnhancedForStatement) loop_st).getBody());
		} else {
			return -1;
		}
		return pptBeforeBody;
	}

	/**
	 * Joins the stored break and return conditions like getExitCondition_FromSpec, but searches
	 * the formulas directly, then removes the AT marks for the point before an iteration and
	 * assigns types there. Returns null when that point is unknown or any exit lacks a stored
	 * condition.
	 */
	public static ExprNode getExitConditionWOCheck_FromSpec(MethodDeclaration mtd, Statement fst, List<ExprNode> memList,
			Set<Object> dependencies) {	
		
		List<Integer> bList = (List<Integer>) fst.getProperty("BreakList");
		List<Integer> rList = (List<Integer>) fst.getProperty("ReturnList");
		List<Integer> exitList = new ArrayList<Integer>();
		exitList.addAll(bList);
		exitList.addAll(rList);
		int pptAfterIteration = getPPTAfterIteration(fst);
		int pptBeforeIteration = getPPTBeforeIteration(fst);
		if (pptBeforeIteration == -1) {
			return null;
		}
		exitList.add(pptAfterIteration);
		List<ExprNode> pathConditions = new ArrayList<ExprNode>();
		for (int eP: exitList) {
			ProgramPointModel pptM = Demo.projectExt.pptModels.get(eP);
			if (pptM == null) {
				return null;
			}
			List<Formula> forms = pptM.getFormulas();
			boolean conFound = false;
			for (Formula f: forms) {
				ExprNode e = f.getExpr();
				if (e == null)
					return null;
				if (e instanceof ATExprNode && ((ATExprNode)e).getAtNum() == pptBeforeIteration) {
					boolean notFoundInPPT = false;
					ExprNode negExpr = ExprNodeFactory.create("not", e.copy());
					for (int otherPP: exitList) {
						if (otherPP == eP) {
							continue;
						}
						ProgramPointModel otherPptM = Demo.projectExt.pptModels.get(otherPP);
						if (otherPptM == null) {
							return null;
						}
						List<Formula> otherForms = otherPptM.getFormulas();
						boolean founded = false;
						for (Formula of: otherForms) {
							ExprNode oe = of.getExpr();
							if (oe != null && oe.equals(negExpr)) {
								founded = true;
								break;
							}
						}
						if (!founded) {
							notFoundInPPT = true;
							break;
						}
					}
					if (!notFoundInPPT) {
						pathConditions.add(e.copy());
						conFound = true;
						break;
					}
				}
			}
			if (!conFound) {
				return null;
			}
		}
		
		ExprNode exitCon = null;
		for (int i = 0; i < exitList.size(); i++) {
			int ppt = exitList.get(i);
			if (ppt != pptAfterIteration) {
				ExprNode con = pathConditions.get(i);
				if (exitCon == null) {
					exitCon = con;
				} else {
					exitCon = ExprNodeFactory.create("||", exitCon, con);
				}
			}
		}
		if (exitCon == null) {
			exitCon = ExprNodeFactory.createConst("false");
		}
		ExprNode ret = ExprNodeUtils.clearAT(exitCon, pptBeforeIteration);
		TypeCheck.assignTypeToExprInPPT(ret, pptBeforeIteration, null);
		return ret;
	}
	
	
	/**
	 * Returns -1 when Demo.project has no meeting point before the loop condition for the
	 * statement.
	 */
	public static int getPPTBeforeIteration(Statement fst) {
		Integer ppt = Demo.project.getPPTMeetBeforeCon(fst);
		if (ppt == null) {
			return -1;
		} else {
			return ppt.intValue();
		}
	}

	/**
	 * True when modified-memory formulas exist between the points before and after the statement
	 * and both points are non-negative.
	 */
	public static boolean isTreateStatement(Statement st) {
		int pptCur = Demo.project.getPPTAfterStatement(st);
		int pptPrev = Demo.project.getPPTBeforeStatement(st);
		List<ExprNode> mmems = StatementUtils.getRhoDisjointModifiedMemoryFormulaFromSpec(pptPrev,pptCur, null);
		if (mmems == null)
			return false;
		if (pptCur < 0 || pptPrev < 0)
			return false;
		return true;
	}

	// We donnot consider the multi-assignemnts, such as for(int i=0, j = 0; ...)

	public static int getPPTLoopEntrance(Statement st) {
		// The loop entrance is the point after the last initializer for a for loop with
		// initializers. It is the point before the statement for other for loops, while loops and
		// enhanced for loops, and -1 for any other statement.
		int ret = -1;

		if (st instanceof ForStatement) {
			ForStatement fst = (ForStatement) st;
			List<Expression> inits = fst.initializers();
			if (inits != null && inits.size() > 0) {
				ret = Demo.project.getPPTAfterExp(inits.get(inits.size()-1));
			} else {
				ret = Demo.project.getPPTBeforeStatement(fst);
			}
		} else if (st instanceof WhileStatement) {
			ret = Demo.project.getPPTBeforeStatement(st);
		} else if (st instanceof EnhancedForStatement) {
			ret = Demo.project.getPPTBeforeStatement(st);
		}
		return ret;
	}
	
	/**
	 * Builds the condition under which the loop stops: not(cond) || extraExitCondition, or just
	 * not(cond) when the extra condition is the false constant. For an enhanced for, cond compares
	 * an ElementsIteratedBy_ name built from the loop variable with the container by <. For a for
	 * or while without a condition, cond is true. Otherwise the Java condition is converted and
	 * carried back over its own evaluation. Example: while (i < n) with extra a[i] == 0 gives
	 * not(i < n) || a[i] == 0. extraExitCondition must not be null.
	 */
	public static ExprNode getQuitConditionExpr(Statement st, ExprNode extraExitCondition) {
		ExprNode normCon;
		if (st instanceof EnhancedForStatement) {
			Expression container = ((EnhancedForStatement) st).getExpression();
			SingleVariableDeclaration svDec = ((EnhancedForStatement) st).getParameter();
			String iteSetName = "ElementsIteratedBy_" + svDec.getName().getIdentifier();
			 	
			normCon = ExprNodeFactory.create("<", ExprNodeFactory.createID(iteSetName, TypeUtils.getTypeFromJDTType(container.resolveTypeBinding())),
					ExprNodeUtils.constructAntlrExprNode(container));
		} else {
			Expression exp;
			if (st instanceof ForStatement) {
				exp = ((ForStatement) st).getExpression();
			} else if (st instanceof WhileStatement) {
				exp = ((WhileStatement) st).getExpression();
			} else {
				return null;
			}

			if (exp == null) {
				normCon = ExprNodeFactory.createConst("true");
			} else {
				ExprNode exprAfterCon = ExprNodeUtils.constructAntlrExprNode(exp);
				int ppt = Demo.project.getPPTAfterExp(exp);
				int pptBeforeExpr = Demo.project.getPPTBeforeExp(exp);
				if (ppt != -1 && pptBeforeExpr != -1) {
					// The condition is carried from the point after it back to the point before
					// it, so it is stated in values before its evaluation.
					normCon = WPCalculationUtils.SimpleWPC(exprAfterCon, ppt, pptBeforeExpr, new HashSet<Object>());
				} else {
					normCon = exprAfterCon;
				}
			}
		}
		// The comparison uses equals, so only the false constant node counts; an expression that
		// merely simplifies to false still gets the || form.
		if (extraExitCondition.equals(ExprNodeFactory.falseExprNode)) {
			return ExprNodeFactory.create("not", normCon);
		} else {
			ExprNode loopQuitExpr;
            if (normCon != null) {
            	loopQuitExpr = ExprNodeFactory.create("||", ExprNodeFactory.create("not", normCon), extraExitCondition.copy());
            } else {
            	loopQuitExpr = extraExitCondition.copy();
            }
			return loopQuitExpr;
		}
	}

	/**
	 * Takes the extra exit condition from the stored formulas and removes its AT marks for the
	 * point before an iteration, then combines it with the loop condition. Returns null when no
	 * condition remains after that.
	 */
	public static ExprNode getQuitConditionExpr(Statement st) {
		ExprNode exitCondition = getExitCondition_FromSpec(st);
		int pptBeforeIteration = getPPTBeforeIteration(st);
		exitCondition = ExprNodeUtils.clearAT(exitCondition, pptBeforeIteration);
		
		if (exitCondition == null) {
			return null;
		}
		
		return getQuitConditionExpr(st, exitCondition);
	}
	

	/**
	 * These count the loops that failed and succeeded in the current findLoopStatementAndPrepare
	 * run, and are reset when it starts.
	 */
	static int failedCnt;
	static int succCnt;
	/**
	 * Walks a statement tree and prepares each for, while and enhanced-for loop not yet treated,
	 * walking its body first. Do loops are reported and neither prepared nor searched. If
	 * statements are searched in both branches, switch statements in their statement list, and try
	 * statements only in their body. A null statement, such as a missing else, matches no case and
	 * does nothing.
	 */
	public static void findLoopStatementAndPrepare_Rec(MethodDeclaration mtd, Statement st) 
			throws BindingException 
	{
		if (st instanceof ForStatement || st instanceof WhileStatement || st instanceof EnhancedForStatement) 
		{
			Statement body;
			if (st instanceof ForStatement) {
				body = ((ForStatement)st).getBody();
			} else if (st instanceof WhileStatement) {
				body = ((WhileStatement)st).getBody();
			} else {
				body = ((EnhancedForStatement)st).getBody();
			}
			// Recursing into the body first means inner loops are already treated when the outer
			// loop's values are carried across them.
			findLoopStatementAndPrepare_Rec(mtd, body);
			if (StatementUtils.isTreatedLoopStatement(st)) {
				System.out.println("The statement has already been treated!");
			} else {
				boolean done = prepareForWPC(mtd, st, new ArrayList<ExprNode>());
				if (!done) {
					System.out.println("We can not treate the following for statement");
					failedCnt++;
				} else {
					System.out.println("The statement is treated successfully!");
					succCnt++;
				}
			}
			System.out.println(st.toString());
		} else if (st instanceof DoStatement) {
			System.out.println("Now we can not treat Do-statement!");
			return;
		} else if (st instanceof Block) {
			List<Statement> sts = ((Block) st).statements();
			for (Statement s : sts) {
				findLoopStatementAndPrepare_Rec(mtd, s);
			}
		} else if (st instanceof IfStatement) {
			findLoopStatementAndPrepare_Rec(mtd, ((IfStatement) st).getThenStatement());
			findLoopStatementAndPrepare_Rec(mtd, ((IfStatement) st).getElseStatement());
		} else if (st instanceof SwitchStatement) {
			List<Statement> sts = ((SwitchStatement) st).statements();
			for (Statement s: sts) {
				findLoopStatementAndPrepare_Rec(mtd, s);
			}
		} else if (st instanceof TryStatement) {
			findLoopStatementAndPrepare_Rec(mtd, ((TryStatement)st).getBody());
		}
	}

	/**
	 * Resets the counters and prepares every loop in the method body. A BindingException ends the
	 * walk, is printed, and leaves the counters as they stood.
	 */
	public static void findLoopStatementAndPrepare(MethodDeclaration mtd) {
		failedCnt = 0;
		succCnt = 0;
		Statement block = mtd.getBody();
		try {
			findLoopStatementAndPrepare_Rec(mtd, block);
		} catch (BindingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the check below from the method body.
	 */
	public static boolean allLoopsPrepared(MethodDeclaration mtd) {
		Statement block = mtd.getBody();
		return allLoopsPrepared_Rec(block);
	}

	/**
	 * True only when every for, while and enhanced-for loop reached is treated, checking each loop
	 * before its body. Do loops give false, and a null statement gives true. Unlike the preparing
	 * walk, try statements fall to the default case and their bodies are not searched.
	 */
	private static boolean allLoopsPrepared_Rec(Statement st) 
	{
		if (st instanceof EnhancedForStatement) {
			if (!StatementUtils.isTreatedLoopStatement(st)) {
				return false;
			}
			if (!allLoopsPrepared_Rec(((EnhancedForStatement)st).getBody())) {
				return false;
			}
			return true; 
		} else if (st instanceof Block) {
			List<Statement> sts = ((Block) st).statements();
			for (Statement s : sts) {
				if (!allLoopsPrepared_Rec(s)) {
					return false; // a sub statement is not treated.
				}
			}
			return true;
		} else if (st instanceof IfStatement) {
			if (!allLoopsPrepared_Rec(((IfStatement) st).getThenStatement())) {
				return false;
			}
			if (!allLoopsPrepared_Rec(((IfStatement) st).getElseStatement())) {
				return false;
			}
			return true;
		} else if (st instanceof SwitchStatement) {
			List<Statement> sts = ((SwitchStatement) st).statements();
			for (Statement s: sts) {
				if (!allLoopsPrepared_Rec(s)) {
					return false;
				}
			}
			return true;
		} else if (st instanceof ForStatement) {
			if (!StatementUtils.isTreatedLoopStatement(st)) {
				return false;
			}
			if (!allLoopsPrepared_Rec(((ForStatement)st).getBody())) {
				return false;
			}
			return true; 
		} else if (st instanceof WhileStatement) {
			if (!StatementUtils.isTreatedLoopStatement(st)) {
				return false;
			}
			if (!allLoopsPrepared_Rec(((WhileStatement)st).getBody())) {
				return false;
			}
			return true; 
		} else if (st instanceof DoStatement) {
			System.out.println("Now we can not treat Do-statement!");
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Turns the value a cell holds after one iteration, given in terms of its old value, into its
	 * value after all iterations over theSetOfContainer, with the control expression renamed IDn.
	 * The recognized forms are: unchanged; a constant; old plus or minus a delta for numbers,
	 * strings, sets and lists; old times or divided by a delta; old && or || a delta; and one
	 * conditional form. Example: sum + a[i] with control i and point 12 gives sum plus a
	 * createSigmaExpr term of a[ID12] over the container. Returns null when no form fits.
	 */
	static ExprNode GetITEExpression(MethodDeclaration mtd, ExprNode nValueAfterIteration, ExprNode oldValue, Statement theLoopSt, 
			ExprNode ctrlExpr, ExprNode theSetOfContainer, Set<Object> dependencies) {
		
		int pptBeforeIteration = getPPTBeforeIteration(theLoopSt);
		String ctrlId = "ID" + pptBeforeIteration;
		
		TypeForExprNode ctrlExprType = ctrlExpr.getType();
		ExprNode Delta;
		
		if (oldValue.equals(nValueAfterIteration)) {
			return oldValue.copy();
		}
		// As the printed warning notes, returning the constant unchanged treats the loop as
		// running at least once.
		if (nValueAfterIteration.isConst()) {
			System.out.println("WARNING: a const encounted, treated as if the loop executes at least an iteration now!");
			return nValueAfterIteration.copy();
		}
		
		ExprNode pattern1 = ExprNodeFactory.create("+", oldValue.copy(), ExprNodeFactory.createParameter(0));
		ExprNode pattern2 = ExprNodeFactory.create("+", ExprNodeFactory.createParameter(0), oldValue.copy());
		ExprNode pattern3 = ExprNodeFactory.create("-", oldValue.copy(), ExprNodeFactory.createParameter(0));
		 
		ExprNode[] results;
		// The patterns are tried in the order old + d, d + old, old - d, and results[0] is the
		// delta of the first one that matches.
		if ((results = ExprNodeUtils.MatchPattern(pattern1, nValueAfterIteration, 2)) != null ||
				(results = ExprNodeUtils.MatchPattern(pattern2, nValueAfterIteration, 2)) != null ||
				(results = ExprNodeUtils.MatchPattern(pattern3, nValueAfterIteration, 2)) != null) {
			Delta = results[0];
			ExprNode substitutedDelta = SubstitutionUtils.substitute(Delta, ctrlExpr, ExprNodeFactory.createID(ctrlId, ctrlExprType));
			if (TypeUtils.isBadType(oldValue.getType())) {
				System.out.println("Wrong type in " + oldValue.getText2());
				return null;
			}
				
			if (oldValue.getType().isNumericType()) {
				Symbol sb = new Symbol(ctrlId, ctrlExprType);
				ExprNode ret = ExprNodeFactory.createSigmaExpr(sb, substitutedDelta, theSetOfContainer);
				String op;
				// The operator follows the node class of the new value: + for an AddExprNode,
				// which covers both additive patterns, and - otherwise.
				if (nValueAfterIteration instanceof AddExprNode) {
					op = "+";
				} else {
					op = "-";
				}
				ret = ExprNodeFactory.create(op, oldValue.copy(), ret);
				return ret;
			} else if (oldValue.getType().isStringType() && (nValueAfterIteration instanceof AddExprNode)) {
				if (substitutedDelta.getType().isNumericType()) {
					substitutedDelta = ExprNodeFactory.create("+", ExprNodeFactory.createStringConst(""), substitutedDelta);
				}
				Symbol sb = new Symbol(ctrlId, ctrlExprType);
				ExprNode ret = ExprNodeFactory.createSigmaExpr(sb, substitutedDelta, theSetOfContainer);
				ret = ExprNodeFactory.create("+", oldValue.copy(), ret);
				return ret;
			} else if (oldValue.getType().isSetType()) {
				// For sets, only a MakeSet delta is supported. If the delta creates a new object,
				// it must be MakeSet(ANewObjectAfter ...). The result then adds or removes a fresh
				// newSet object created after the point before the loop, each of whose elements
				// satisfies the new object's property with its name replaced by eleInSet.
				// Otherwise, the lambda set of the element over the container is added or removed.
				if (substitutedDelta instanceof MakeSetExprNode) {
					if (ExprNodeUtils.containNewObjExpr(substitutedDelta)) {
						ExprNode eleExpr = substitutedDelta.getOpndNoCopy(0).copy();
						if (!(eleExpr instanceof ANewObjectAfterExprNode)) {
							System.out.println("Now we only suporrt Delta Expression of the form MakeList(ANewObject ...)");
							return null;
						}
						TypeForExprNode newSetType = oldValue.getType().copy();
						List<String> ids = new ArrayList<String>();
						ids.add("valuesInContainer");
						List<ExprNode> containers = new ArrayList<ExprNode>();
						containers.add(ExprNodeFactory.createID("newSet", newSetType.copy()));
						ExprNode eleProperty = ((ANewObjectAfterExprNode)eleExpr).getOpndNoCopy(0).copy();
						ExprNode eleConstraint = SubstitutionUtils.substituteOneVariable(eleProperty, ((ANewObjectAfterExprNode)eleExpr).getObjectName(), 
								ExprNodeFactory.createID("eleInSet", null));
						List<String> sb = new ArrayList<String>();
						sb.add("eleInSet");
						ExprNode allEleProperty = ExprNodeFactory.createAllEleSet(sb, ExprNodeFactory.createID("newSet", newSetType.copy()), eleConstraint);
						ExprNode constraint = allEleProperty;
						int pptBeforeLoop = Demo.project.getPPTBeforeStatement(theLoopSt);
						ExprNode newValue = ExprNodeFactory.createANewObjectAfterExprNode(pptBeforeLoop, "newSet", constraint, newSetType);
						String op;
						if (nValueAfterIteration instanceof AddExprNode) {
							op = "+";
						} else {
							op = "-";
						}
						ExprNode ret = ExprNodeFactory.create(op, oldValue.copy(), newValue);
						return ret;
					} else {
						Symbol sb = new Symbol(ctrlId, ctrlExprType);
						ExprNode ret = ExprNodeFactory.createLambdaSet(sb, substitutedDelta.getOpndNoCopy(0).copy(), theSetOfContainer);
						String op;
						if (nValueAfterIteration instanceof AddExprNode) {
							op = "+";
						} else {
							op = "-";
						}
						ret = ExprNodeFactory.create(op, oldValue.copy(), ret);
						return ret;
					}
				}
				return null;
			} else if (oldValue.getType().isListType()) {
				// Lists mirror the set case with MakeList deltas. However, a new-object delta
				// yields a fresh newList object whose constraint also includes a distinct
				// condition, and it is accepted only when the new value is an addition.
				if ((substitutedDelta instanceof MakeListExprNode)) {
					if (ExprNodeUtils.containNewObjExpr(substitutedDelta)) {
						ExprNode eleExpr = substitutedDelta.getOpndNoCopy(0).copy();
						if (!(eleExpr instanceof ANewObjectAfterExprNode)) {
							System.out.println("Now we only suporrt Delta Expression of the form MakeList(ANewObject ...)");
							return null;
						}
						TypeForExprNode newListType = oldValue.getType().copy();
						List<String> ids = new ArrayList<String>();
						ids.add("valuesInContainer");
						List<ExprNode> containers = new ArrayList<ExprNode>();
						containers.add(ExprNodeFactory.createID("this", newListType.copy()));
						ExprNode distinctExpr = ExprNodeFactory.createDistinct(ids, containers, ExprNodeFactory.createID("valuesInContainer", newListType.getForList()));
						ExprNode eleProperty = ((ANewObjectAfterExprNode)eleExpr).getOpndNoCopy(0).copy();
						ExprNode eleConstraint = SubstitutionUtils.substituteOneVariable(eleProperty, "this", 
								ExprNodeFactory.createID("eleInList", null));
						List<String> sb = new ArrayList<String>();
						sb.add("eleInList");
						ExprNode allEleProperty = ExprNodeFactory.createAllEleSet(sb, ExprNodeFactory.createID("this", newListType.copy()), eleProperty);
						ExprNode constraint = ExprNodeFactory.create("&&", distinctExpr, allEleProperty);
						int pptBeforeLoop = Demo.project.getPPTBeforeStatement(theLoopSt);
						ExprNode newValue = ExprNodeFactory.createANewObjectAfterExprNode(pptBeforeLoop, "newList", constraint, newListType);
						if (!(nValueAfterIteration instanceof AddExprNode)) {
							return null;
						}
						ExprNode ret = ExprNodeFactory.create("+", oldValue.copy(), newValue);
						return ret;
					} else {
						Symbol sb = new Symbol(ctrlId, ctrlExprType);
						ExprNode ret = ExprNodeFactory.createLambdaSet(sb, substitutedDelta.getOpndNoCopy(0).copy(), theSetOfContainer);
						String op;
						if (nValueAfterIteration instanceof AddExprNode) {
							op = "+";
						} else {
							op = "-";
						}
						ret = ExprNodeFactory.create(op, oldValue.copy(), ret);
						return ret;
					}
				}
				return null;
			}
		}
		// The multiplicative forms old * d, old / d and d * old give old times or divided by a
		// createPiExpr term of d over the container. The operator is * when the new value is a
		// MultiExprNode, and / otherwise.
		pattern1 = ExprNodeFactory.create("*", oldValue.copy(), ExprNodeFactory.createParameter(0));
		pattern2 = ExprNodeFactory.create("/", oldValue.copy(), ExprNodeFactory.createParameter(0));
		
		pattern3 = ExprNodeFactory.create("*",  ExprNodeFactory.createParameter(0), oldValue.copy());
		if ((results = ExprNodeUtils.MatchPattern(pattern1, nValueAfterIteration, 2)) != null ||
				(results = ExprNodeUtils.MatchPattern(pattern2, nValueAfterIteration, 2)) != null ||
				(results = ExprNodeUtils.MatchPattern(pattern3, nValueAfterIteration, 2)) != null) {
			Delta = SubstitutionUtils.substitute(results[0], ctrlExpr, ExprNodeFactory.createID(ctrlId, ctrlExprType));
			Symbol sb = new Symbol(ctrlId, ctrlExprType);
			ExprNode ret = ExprNodeFactory.createPiExpr(sb, Delta, theSetOfContainer);
			String op;
			if (nValueAfterIteration instanceof MultiExprNode) {
				op = "*";
			} else {
				op = "/";
			}
			ret = ExprNodeFactory.create(op, oldValue.copy(), ret);
			return ret;
		}
		// For old || d the result is old || an existential over the container, and for old && d it
		// is old && an all-element form, with the control expression in d renamed.
		pattern1 = ExprNodeFactory.create("&&", oldValue.copy(), ExprNodeFactory.createParameter(0));
		pattern2 = ExprNodeFactory.create("||", oldValue.copy(), ExprNodeFactory.createParameter(0));
		
		if ((results = ExprNodeUtils.MatchPattern(pattern1, nValueAfterIteration, 2)) != null ||
				(results = ExprNodeUtils.MatchPattern(pattern2, nValueAfterIteration, 2)) != null) {
			
			Delta = results[0];
			
			List<String> sb = new ArrayList<String>();
			
			sb.add(ctrlId);
			if (nValueAfterIteration instanceof OrExprNode) {
				ExprNode ret = ExprNodeFactory.createExistEleSet(sb, theSetOfContainer, SubstitutionUtils.substitute(Delta, ctrlExpr, ExprNodeFactory.createID(ctrlId, ctrlExprType)));
				ret = ExprNodeFactory.create("||", oldValue, ret);
				return ret;
			} else {
				ExprNode ret = ExprNodeFactory.createAllEleSet(sb, theSetOfContainer, SubstitutionUtils.substitute(Delta, ctrlExpr, ExprNodeFactory.createID(ctrlId, ctrlExprType)));
				ret = ExprNodeFactory.create("&&", oldValue, ret);
				return ret;
			}
		}
			
		// The last form is a conditional chosen by a < comparison between two parameters. It is
		// accepted when the second parameter, with the bound name replaced by old, equals the
		// first. The result then chooses between old and an all-element form of the second
		// parameter, guarded by old being below it for all elements.
		ExprNode cond1 = ExprNodeFactory.create("<=", ExprNodeFactory.createParameter(0), ExprNodeFactory.createParameter(1));
		pattern1 = ExprNodeFactory.create(cond1, oldValue.copy(), ExprNodeFactory.createID(ctrlId, null));
			
		ExprNode cond2 = ExprNodeFactory.create("<", ExprNodeFactory.createParameter(0), ExprNodeFactory.createParameter(1));
		pattern1 = ExprNodeFactory.create(cond2, oldValue.copy(), ExprNodeFactory.createID(ctrlId, null));
		if ((results = ExprNodeUtils.MatchPattern(pattern1, nValueAfterIteration, 2)) != null ||
				(results = ExprNodeUtils.MatchPattern(pattern2, nValueAfterIteration, 2)) != null) {
			ExprNode opnd1 = results[0];
			ExprNode opnd2 = results[1]; 
			ExprNode tmp = SubstitutionUtils.substituteOneVariable(opnd2, ctrlId, oldValue);
			if (tmp.equals(opnd1)) {
				 
				List<String> sb = new ArrayList<String>();
				sb.add(ctrlId);
				
				
				ExprNode theMaxIndex = ExprNodeFactory.createAllEleSet(sb, theSetOfContainer, opnd2);
				ExprNode grExpr = ExprNodeFactory.create("<", oldValue, opnd2);
				ExprNode con = ExprNodeFactory.createAllEleSet(sb, theSetOfContainer, grExpr);
				
				ExprNode ret = ExprNodeFactory.create(con, oldValue, theMaxIndex);
				return ret;
				
			}
				
		}
		System.out.println("Can not find the solution for the pattern " + oldValue.toString() + "==" + nValueAfterIteration.toString());
	 	return null;
	}
	
	public static ExprNode getPathConditionFromSpec(MethodDeclaration mtd, int pathStart, int pathEnd)
	{
		return null;
	}
	
	
    /**
     * Stores the three iterated-list formulas listed in the comment on
     * getIteratedListInfoByForStatement_FromSpec, each with deps attached and each recording the
     * same point it is inserted at. The quit condition is built from the stored exit conditions,
     * so those must be written first, as prepareForWPC does.
     */
    public static void setIteratedListAsSpec(Statement loopst, ExprNode ctrlExpr, ExprNode intermediateExpr, ExprNode IteratedListExpr, Set<Object> deps)
	{
		int pptAfterIteration = getPPTAfterIteration(loopst);
		int pptLoopEntrance = getPPTLoopEntrance(loopst);
		int pptBeforeIteration = getPPTBeforeIteration(loopst);
		
		ExprNode eqVSetExprAtInit = ExprNodeFactory.create("==", intermediateExpr.copy(), ExprNodeFactory.createConst("vlist"));
		Formula eqVSetForm = new Formula(pptLoopEntrance, eqVSetExprAtInit, 5, 1, 3, true);
		Formula rForm = FormulaUtils.InsertFormula(pptLoopEntrance, eqVSetForm);
		for (Object d: deps) {
			rForm.addProvedByObj(d);
		}
		
		// The increment formula sets the intermediate list after an iteration equal to its value
		// before plus the element, both marked at the point before an iteration.
		ExprNode incExpr = ExprNodeFactory.create("==", intermediateExpr.copy(), 
				ExprNodeFactory.create("+", ExprNodeFactory.createAT(intermediateExpr.copy(), pptBeforeIteration), 
						ExprNodeFactory.createAT(ctrlExpr, pptBeforeIteration)));
		Formula incForm = new Formula(pptAfterIteration, incExpr, 5, 1, 3, true);
		Formula realIncForm = FormulaUtils.InsertFormula(pptAfterIteration, incForm);
		for (Object d: deps) {
			realIncForm.addProvedByObj(d);
		}
		
		ExprNode loopQuitExpr = getQuitConditionExpr(loopst);
		loopQuitExpr = ExprNodeUtils.clearAT(loopQuitExpr, pptBeforeIteration);
		
		ExprNode eqInterAndList = ExprNodeFactory.create("=>", loopQuitExpr, 
				ExprNodeFactory.create("==", intermediateExpr.copy(), IteratedListExpr.copy()));
		Formula eqFinalForm = new Formula(pptBeforeIteration, eqInterAndList, 5, 1, 3, true);
		Formula rEqForm = FormulaUtils.InsertFormula(pptBeforeIteration, eqFinalForm);
		for (Object d: deps) {
			rEqForm.addProvedByObj(d);
		}
	}
	
	
	
	// Looks for the formulas written by setIteratedListAsSpec:
	//    at the loop entrance:        inter == vlist
	//    after an iteration:          inter == inter@before + ctrl@before
	//    before an iteration:         quit => inter == list
	public static boolean getIteratedListInfoByForStatement_FromSpec(Statement loopst, ExprNode exitCondition, 
			List<ExprNode> iterationInfo, Set<Object> dependencies)
	{
		// Reads back the formulas written by setIteratedListAsSpec. Each entrance formula of the
		// form P == vlist offers P as the intermediate list. The first such P that also has the
		// increment formula after an iteration, which gives the control, and the quit formula
		// before an iteration, which gives the iterated list, wins. iterationInfo is appended only
		// on success, ordered list, control, intermediate. Returns false when a point has no model
		// or formula list, or when a formula after an iteration has no expression.
		int pptAfterIteration = getPPTAfterIteration(loopst);
		int pptLoopEntrance = getPPTLoopEntrance(loopst);
		int pptBeforeIteration = getPPTBeforeIteration(loopst);
		
		ProgramPointModel ppmAtEntrance = Demo.projectExt.pptModels.get(pptLoopEntrance);
		if (ppmAtEntrance == null) {
			return false;
		}
		List<Formula> formsAtEntrance = ppmAtEntrance.getFormulas();
		if (formsAtEntrance == null) {
			return false;
		}

		ProgramPointModel ppmAfterIteration = Demo.projectExt.pptModels.get(pptAfterIteration);
		if (ppmAfterIteration == null) {
			return false;
		}
		List<Formula> formsAfterIteration = ppmAfterIteration.getFormulas();
		if (formsAfterIteration == null) {
			return false;
		}

		ProgramPointModel ppmBeforeIteration = Demo.projectExt.pptModels.get(pptBeforeIteration);
		if (ppmBeforeIteration == null) {
			return false;
		}
		List<Formula> formsBeforeIteration = ppmBeforeIteration.getFormulas();
		if (formsBeforeIteration == null) {
			return false;
		}
		
		// The quit condition is rebuilt from the currently stored exit conditions and must equal
		// the one used at write time, because it is part of the pattern.
		ExprNode loopQuitExpr = getQuitConditionExpr(loopst);
		loopQuitExpr = ExprNodeUtils.clearAT(loopQuitExpr, pptBeforeIteration);

		ExprNode patAfterInit = ExprNodeFactory.create("==", ExprNodeFactory.createParameter(0), ExprNodeFactory.createConst("vlist"));
		for (Formula f : formsAtEntrance) {
			ExprNode fExpr = f.getExpr();
			if (fExpr == null) {
				continue;
			}
			ExprNode[] result = ExprNodeUtils.MatchPattern(patAfterInit, fExpr, 1);
			if (result == null) {
				continue;
			}
			ExprNode intermediateExpr = result[0];
			
			ExprNode patListIncre = ExprNodeFactory.create("==", intermediateExpr.copy(), 
					ExprNodeFactory.create("+", ExprNodeFactory.createAT(intermediateExpr.copy(), pptBeforeIteration), 
							ExprNodeFactory.createAT(ExprNodeFactory.createParameter(0), pptBeforeIteration)));
			ExprNode ctrlExpr = null;
			for (Formula fu: formsAfterIteration) {
				ExprNode fuExpr = fu.getExpr();
				if (fuExpr == null)
					return false;
				ExprNode[] res = ExprNodeUtils.MatchPattern(patListIncre, fuExpr, 1);
				if (res != null) {
					ctrlExpr = res[0].copy();
					break;
				}
			}
			if (ctrlExpr != null) {
			
				ExprNode patAfterFor = ExprNodeFactory.create("=>", loopQuitExpr, 
						ExprNodeFactory.create("==", intermediateExpr.copy(), ExprNodeFactory.createParameter(0))); 
				for (Formula ff: formsBeforeIteration) {
					ExprNode ffExpr = ff.getExpr();
					if (ffExpr == null) {
						continue;
					}
					ExprNode[] res = ExprNodeUtils.MatchPattern(patAfterFor, ffExpr, 1);
					if (res != null) {
						iterationInfo.add(res[0].copy());
						iterationInfo.add(ctrlExpr);
						iterationInfo.add(intermediateExpr);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Builds iteration info from an enhanced-for statement's syntax alone, without stored
	 * formulas. It holds the container expression, the loop variable with its resolved type, and
	 * an exploredList name typed as a list of that type. It always returns true.
	 */
	private static boolean  getIteratedListInfoByEnhancedFor_FromSpec(EnhancedForStatement efst, ExprNode exitCondition, 
			List<ExprNode> iteratedListInfo, Set<Object> dependencies)
	{
		ExprNode iteratedContainer = ExprNodeUtils.constructAntlrExprNode(efst.getExpression());
		String ctrlId = efst.getParameter().getName().getIdentifier();
		TypeForExprNode ctrlIdType = TypeUtils.getTypeFromJDTType(efst.getParameter().resolveBinding().getType());
		ExprNode ctrlExpr = ExprNodeFactory.createID(ctrlId, ctrlIdType);
		iteratedListInfo.add(iteratedContainer);
		iteratedListInfo.add(ctrlExpr);
		iteratedListInfo.add(ExprNodeFactory.createID("exploredList", TypeForExprNode.createListType(ctrlIdType.copy())));
		return true;
	}
	
	public static void setModifiedMemoryOfFullIterationOfLoopAsSpec(Statement st, List<ExprNode> mmemLst, Set<Object> deps)
	{
		int pptAtEntrance =  LoopStatementUtils.getPPTLoopEntrance(st);
		if (pptAtEntrance == -1) {
			return;
		}
		int pptBeforeIteration = LoopStatementUtils.getPPTBeforeIteration(st);
		RhoAtPPTExprNode rhoExpr = ExprNodeFactory.createRhoAtPPT(pptAtEntrance);
		ExprNode memScpOfRhoExpr = ExprNodeFactory.createMSCVExprNode(rhoExpr);
		ExprNode memExpr = null;
		for (ExprNode m: mmemLst) {
			if (memExpr == null) {
				memExpr = m.copy();
			} else {
				memExpr = ExprNodeFactory.create("+",memExpr,  m.copy());
			}
		}
		if (memExpr == null) {
			memExpr = ExprNodeFactory.createConst("vset");
		}
		ExprNode disjointMemScpExprNode = ExprNodeFactory.create("==", ExprNodeFactory.create("*", memScpOfRhoExpr, memExpr), ExprNodeFactory.createConst("vset"));
		ExprNode disImplyRho = ExprNodeFactory.create("=>", ExprNodeFactory.createAT(disjointMemScpExprNode, pptAtEntrance),
				ExprNodeFactory.createRhoAtPPT(pptAtEntrance));
		Formula formDisImplyRho = new Formula(FormulaUtils.generateFormId(), disImplyRho, 2, 1, 3, true);
		Formula realRhoForm = FormulaUtils.InsertFormula(pptBeforeIteration, formDisImplyRho);
		for (Object f : deps) {
			realRhoForm.addProvedByObj(f);
		}
	}

	/**
	 * Returns the loop's condition as an expression: the converted Java condition for for and
	 * while loops, Iterated < container for an enhanced for, and null for other statements. A for
	 * loop with no condition gives the false constant here, whereas getQuitConditionExpr treats a
	 * missing condition as true.
	 */
	public static ExprNode getConditionExpr(Statement loopSt) 
	{
		Expression conExpression = null;
		if (loopSt instanceof ForStatement) {
			conExpression = ((ForStatement)loopSt).getExpression();
		} else if (loopSt instanceof WhileStatement) {
			conExpression = ((WhileStatement)loopSt).getExpression();
		} else if (loopSt instanceof EnhancedForStatement) {
			Expression exp = ((EnhancedForStatement) loopSt).getExpression();
			ExprNode containerExpr = ExprNodeUtils.constructAntlrExprNode(exp);
			return ExprNodeFactory.create("<", ExprNodeFactory.createID("Iterated", containerExpr.getType()), containerExpr);
		} else {
			return null;
		}
		
		if (conExpression != null) {
			return ExprNodeUtils.constructAntlrExprNode(conExpression);
		} else {
			return ExprNodeFactory.createConst("false");
		}
	}
}
