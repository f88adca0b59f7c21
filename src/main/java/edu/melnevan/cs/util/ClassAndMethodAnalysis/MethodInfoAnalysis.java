/*
 * Derives, per method, the memory it modifies, the new values of that memory and of class
 * attributes, return-value expressions and weakest preconditions, and records them as formulas at
 * program points, postconditions and assertion variables in the tables of Demo.project and
 * Demo.projectExt. A typical analysis looks up the method's entrance and exit points by id and
 * pushes an expression back from exit to entrance across treated loops. It then clears the
 * entrance at-marker, simplifies, and inserts a Formula linked to the dependency objects gathered
 * on the way. Constructor paths also pass through field-initialisation points and field defaults.
 * BasicAnalysisMethod drives the main sequence.
 */
package edu.melnevan.cs.util.ClassAndMethodAnalysis;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.ForwardAnalysisAlgorithm;
import edu.melnevan.cs.DataFlowAnalysis.NewMemoryAnalysisDFV;
import edu.melnevan.cs.DataFlowAnalysis.SimplePointerAliasDFV;
import edu.melnevan.cs.antlr.ANewObjectAfterExprNode;
import edu.melnevan.cs.antlr.AddExprNode;
import edu.melnevan.cs.antlr.AndExprNode;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.ConditionExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.EQMinusNewMemExprNode;
import edu.melnevan.cs.antlr.EUnionExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.LambdaExprNode;
import edu.melnevan.cs.antlr.MakeSetExprNode;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.RefExprNode;
import edu.melnevan.cs.antlr.Symbol;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.Postcondition;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.model.Project;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.DirFilter;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.ExprSimplificationUtils.ExprNodeSimplification;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.MandantoryFormGenerationVisitor;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.PrePostConditionUtils;
import edu.melnevan.cs.util.StatementUtils;
import edu.melnevan.cs.util.SubstitutionUtils;
import edu.melnevan.cs.util.TypeUtils;
import edu.melnevan.cs.util.WeakestPrecondition.EnhancedForStatementAnalysis;
import edu.melnevan.cs.util.WeakestPrecondition.LoopStatementUtils;
import edu.melnevan.cs.util.WeakestPrecondition.MemoryUtils;
import edu.melnevan.cs.util.WeakestPrecondition.WPCalculationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Holds only static methods and no fields of its own. Every piece of shared state is read from or
 * written to Demo.project and Demo.projectExt, so results depend on which methods, loops and
 * models callers have registered there beforehand.
 */
public class MethodInfoAnalysis {


	/**
	 * Collects the pointer-alias conditions of the memory modified by a method
	 * and of the new values of that memory.
	 * 
	 * @param mtd
	 *            The method the pointer-alias-analysis to be done in
	 * @return the set of pointer-alias conditions, or null if the modified
	 *         memory can not be computed.
	 */
	public static Set<ExprNode> getPointerAliasSuggestions(
			MethodDeclaration mtd) {

		// The method id string keys every lookup in Demo.project below. deps receives the objects
		// the modified-memory computation relied on and is passed on to the value computations,
		// but it is not part of the returned result.
		String mtdId = MethodUtils.getMethodIdStr(mtd);
		Set<Object> deps = new HashSet<Object>();
		ExprNode modiMem = getModifiedMemExpression(mtdId, deps);

		if (modiMem == null) {
			System.out.println("Can not get the memory modiifed by the method "
					+ MethodUtils.getMethodIdStr(mtd));
			return null;
		}

		int entrancePPT = Demo.project.getMethodEntrance(mtdId);

		// Flattening splits the modified memory into separate pieces before any typing is done.
		// Each piece is typed on its own at the entrance point inside the loop below,
		// independently of the typing applied to the whole expression.
		List<ExprNode> flatterredMemExpr = MemoryUtils
				.FlatterMemExpr(modiMem);

		// Do the type-check and formal suggestions.

		TypeCheck.assignTypeToExprInPPT(modiMem, entrancePPT, null);

		// First treat the modified memroy.
		Set<ExprNode> sugs = ExprNodeUtils.getPointAliasConditions(modiMem);

		// Each flattened piece adds the alias conditions of its new value. A piece whose value
		// cannot be computed is skipped instead of failing the call, so the returned set may hold
		// only the conditions of the modified memory itself plus those pieces that succeeded.
		for (ExprNode mmem : flatterredMemExpr) {
			TypeCheck.assignTypeToExprInPPT(mmem, entrancePPT, null);

			ExprNode nValue = getValueOfModifiedMem(mtd, mmem, deps);
			if (nValue == null) {
				continue;
			}

			Set<ExprNode> sugsForNValue = ExprNodeUtils
					.getPointAliasConditions(nValue);

			sugs.addAll(sugsForNValue);
		}

		return sugs;
	}

	/**
	 * Check that mExp is of the form: 1) ref, 2) mkset(ref), 3)
	 * privateMem(cls,ptr)...
	 * 
	 * @param mExp
	 * @return
	 */
	public static boolean CheckMExpPat(ExprNode mExp) {
		// Works by recursion. A lambda is checked through its operand 0, an element-union whose
		// first operand is a lambda is checked through that lambda's operand 0, and a sum passes
		// only if both sides pass. Example: ref + mkset(ref) gives true, while ref + x.foo() gives
		// false because the call is not named privateMem.
		if (mExp instanceof RefExprNode) {
			return true;
		} else if (mExp instanceof MakeSetExprNode) {
			return true;
		} else if (mExp instanceof MemberFunctionCallExprNode) {
			if (((MemberFunctionCallExprNode) mExp).getFuncName().equals(
					"privateMem"))
				return true;
			return false;
		} else if (mExp instanceof EUnionExprNode
				&& mExp.getOpndNoCopy(0) instanceof LambdaExprNode) {
			return CheckMExpPat(mExp.getOpndNoCopy(0).getOpndNoCopy(0));
		} else if (mExp instanceof LambdaExprNode) {
			return CheckMExpPat(mExp.getOpndNoCopy(0));
		} else if (mExp instanceof AddExprNode) {
			if (CheckMExpPat(mExp.getOpndNoCopy(0))
					&& CheckMExpPat(mExp.getOpndNoCopy(1)))
				return true;
			return false;
		}

		return false;
	}

	/**
	 * The basic analysis of a method: including
	 * 1. Pointer alias analysis
	 * 2. New location analysis.
	 * 3. Memory modified.
	 * 4. Return value.
	 * 5. analysis of mandatory-formulas.
	 * @param mtd
	 */
	public static void BasicAnalysisMethod(MethodDeclaration mtd) {
		// Entrance and exit program points are looked up by this id and used below without
		// checking for -1, so the method is expected to be registered in Demo.project before this
		// analysis runs.
		String mtdId = MethodUtils.getMethodIdStr(mtd);
		
		int pptEntrance = Demo.project.getMethodEntrance(mtdId);
		int pptExit = Demo.project.getMethodExit(mtdId);
		
		
		System.out.println("\n\n\n*************************" + mtdId + "******************************");

		// First check if the basic conditon for analysis hods:
		// 1. the method invocations are treated
		// 2. all the loops are treated.
		CheckMethodInvocationInfoVisitor miinfoVisitor = new CheckMethodInvocationInfoVisitor();
		// The visitor walks the whole method body. If any invocation refers to a method whose
		// information has not been prepared, the analysis stops here, before any data-flow result
		// or formula is written.
		mtd.accept(miinfoVisitor);
		if(miinfoVisitor.hasMethodInvocationWOInfo()){
			System.out.println("                 This method invokes some method that has not been treated!"); 
			System.out.println("                 Basic analysis for " + mtdId + " is aborted!"); 
			return;
		}
		
		System.out.println("Now treat loops in the method " + MethodUtils.getMethodIdStr(mtd) + " for weakest-precondition-calculation");
		// Every loop in the method must be prepared for the weakest-precondition calculation; the
		// backward computations further down only cross loops that have been treated. A single
		// unprepared loop aborts the whole analysis.
		boolean bLoopTreated = LoopStatementUtils.allLoopsPrepared(mtd);
		if(!bLoopTreated){
			System.out.println("                 Some loop can not be treated for WPC."); 
			System.out.println("                 Basic analysis for " + mtdId + " is aborted!"); 
			return;
		}
		
		System.out.println("Pointer alias analysis ...");
		
		// Both data-flow analyses follow the same pattern: two-phase execution over the method,
		// then a write-back of the results into the project. The pointer-alias analysis runs first
		// and the newly-allocated-memory analysis second, and both finish before the
		// mandatory-formula and memory steps.
		SimplePointerAliasDFV dfv = new SimplePointerAliasDFV(mtd);
		ForwardAnalysisAlgorithm faAlg = new ForwardAnalysisAlgorithm(
				Demo.project, mtd, dfv);
		faAlg.TwoPhaseExecution();
		faAlg.WriteBackAfterTwoPhaseExecution();
		
		
		System.out.println("Newly-allocated memory analysis ...");
		NewMemoryAnalysisDFV dfvNM = new NewMemoryAnalysisDFV(mtd);
		ForwardAnalysisAlgorithm faAlgNM = new ForwardAnalysisAlgorithm(
				Demo.project, mtd, dfvNM);
		faAlgNM.TwoPhaseExecution();
		faAlgNM.WriteBackAfterTwoPhaseExecution();
		
		System.out.println("Mandatory formulas analysis ...");
		// The visitor is constructed with three true flags and bound to this method before it
		// walks the body. It generates mandatory formulas and counts how many of them it
		// discharged; both counts are only printed.
		MandantoryFormGenerationVisitor manFormVisitor = new MandantoryFormGenerationVisitor(
				Demo.project, true, true, true);
		
		manFormVisitor.setMethodDec(mtd);
		mtd.accept(manFormVisitor);
		
		System.out.println("                   Totally " + manFormVisitor.getManFormulaCnt() + " mandatory formula generated and " + manFormVisitor.getDischargedCnt() + " of them are dischared!");
		
		
		
		System.out.println("Memories modified by the method " + MethodUtils.getMethodIdStr(mtd));
		
		
		// deps collects the objects that the modified-memory computation depended on. They become
		// proof links of the rho formula inserted at the exit point when that expression is
		// available.
		Set<Object> deps = new HashSet<Object>();
		
		ExprNode mmemExpr = getModifiedMemExpression(mtdId, deps);
		
		if(mmemExpr != null){
			// Builds (msc(rho@entrance) * modified) == vset. It is inserted at the entrance, and
			// rho@entrance is inserted at the exit. The exit formula then lists the entrance
			// formula and every collected dependency as the objects it is proved by.
			ExprNode mscDisjointExpr = ExprNodeFactory.create("==", ExprNodeFactory.create("*", ExprNodeFactory.createMSCVExprNode(ExprNodeFactory.createRhoAtPPT(pptEntrance)), mmemExpr.copy()), ExprNodeFactory.createConst("vset"));
		
			ExprNode rhoAtEntrance = ExprNodeFactory.createRhoAtPPT(pptEntrance);
			
			Formula fMsc = new Formula(-1, mscDisjointExpr, 8, 0, 3, false);
			Formula fRho = new Formula(-1, rhoAtEntrance, 8, 0, 3, true);
			// InsertFormula returns the formula actually stored for that program point. The proof
			// links are added to these returned objects rather than to fMsc and fRho themselves.
			Formula realFMsc = FormulaUtils.InsertFormula(pptEntrance, fMsc);
			Formula realRho = FormulaUtils.InsertFormula(pptExit, fRho);
			
			realRho.addProvedByObj(realFMsc);
			for(Object d : deps){
				realRho.addProvedByObj(d);
			}
			
			System.out.println("                 " + mmemExpr.toString());
		}
		else{
			System.out.println("         Can not find the memory set modified by this method");
		}
		
		
        // Get the weakest precondition for each modified-memories;
		if(mmemExpr != null){
			// Each flattened piece is handled according to its kernel. A bare or set-wrapped
			// reference and an obj.attr member call produce formulas. A lambda or any other kind
			// is only reported on the error stream.
			List<ExprNode> mExprList = MemoryUtils
					.FlatterMemExpr(mmemExpr);
			
			// for every modified memory, getting its new value.
			for (ExprNode mexp : mExprList) {
				// A fresh dependency set for each piece keeps the proof objects found for one
				// piece out of the formulas inserted for the others.
				Set<Object> dependencies = new HashSet<Object>();
				
				ExprNode mem = MemoryUtils.getKenerlMemoryExpr(mexp);
				// The template is the expression in which the kernel is later replaced by its
				// value. When the kernel is a set constructor only its inner reference is copied,
				// so any wrappers around it are dropped. Otherwise the whole piece is copied with
				// its lambda or union wrappers kept.
				ExprNode template = mem instanceof MakeSetExprNode ? mem.getOpndNoCopy(0).copy() : mexp.copy();
				
				// mkset(ref) is unwrapped, in the template too, so it takes the same
				// single-reference path as a bare ref.
				if (mem instanceof MakeSetExprNode) {
					mem = mem.getOpndNoCopy(0);
				}

				// For different kinds of memories, call different functions to 
				// get the new value at exit-ppt of the method
				if (mem instanceof RefExprNode) {
					
					// The new value is computed backward from the exit to the entrance point. A
					// null result means no formula is inserted for this piece.
					ExprNode nValue = getValueOfModifiedMem_SingleMem(mtdId, pptEntrance, pptExit, (RefExprNode)mem,
							template, dependencies);
					
					if(nValue!=null){
						ExprNode nValueKernel = MemoryUtils
								.getKenerlMemoryExpr(nValue);

						ExprNode addrExpr = mem.copy();

						// Forms *(ref@entrance) == kernel@entrance. ConstructAllEleFromLambda then
						// wraps it in one all-element expression per lambda found around mexp.
						// Example: a piece with one lambda over x yields allEle(x, ...,
						// *(ref@entrance) == v@entrance).
						ExprNode leftExpr = ExprNodeFactory.create("*", ExprNodeFactory
								.createAT(addrExpr, pptEntrance));
						ExprNode rightExpr = ExprNodeFactory.createAT(nValueKernel, pptEntrance);
						ExprNode eqExpr = ExprNodeFactory
								.create("==", leftExpr, rightExpr);

						ExprNode fexpr = ConstructAllEleFromLambda(mexp, eqExpr);
						
						Formula fNewValue = new Formula(-1, fexpr, 2, 0, 3, true);
						for(Object depF: dependencies){
							fNewValue.addProvedByObj(depF);
						}
						
					     if (fNewValue != null) {
							FormulaUtils.InsertFormula( pptExit, fNewValue);
						}
					}
					
				} else if (mem instanceof MemberFunctionCallExprNode) {

					// For member-call memory, each attribute function of the object's class model,
					// except the one named invariant, gets its own new-value computation.
					// Bad-typed objects, objects that are not class-typed and classes without a
					// model are reported and skipped.
					ExprNode objExpr = ((MemberFunctionCallExprNode) mem).getObjectExp();
					TypeForExprNode objT = objExpr.getType();
					if (TypeUtils.isBadType(objT)) {
						System.err
								.println("We can not get the new value for the modified memory \n"
										+ mexp.getText2() + ": unknown class type");
						continue;
					}
					if (!objT.isClass()) {
						System.err
								.println("We can not get the new value for the modified memory \n"
										+ mexp.getText2() + ": not class-typed");
						continue;
					}

					// A class-typed object without a registered class model is reported and
					// skipped.
					ClassModel clsMod = Demo.projectExt.classModels
							.get(objT.getDefName());
					if (clsMod == null) {
						System.err
								.println("We can not get the new value for the modified memory \n"
										+ mexp.getText2() + ": class info not found");
						continue;
					}
					List<Function> funcs = clsMod.getFunctions();

					for (Function f : funcs) {
						
						if (!f.getSymbolType().equals("attrib"))
							continue;
						
						if(f.getFuncName().equals("invariant")){
							continue;
						}

						ExprNode nValue = getValueOfModifiedMem_PrivateMem_AttName(mtdId, mtd, (MemberFunctionCallExprNode)mem, template, f.getFuncName(), dependencies);
						
						if(nValue != null){
							ExprNode nValueKernel = MemoryUtils
									.getKenerlMemoryExpr(nValue);

							List<ExprNode> realArgs = new ArrayList<ExprNode>();
							// The left side is attr(obj@entrance), called with an empty argument
							// list. The right side is the kernel of the computed new value with no
							// at-marker around it.
							ExprNode left = ExprNodeFactory.createMemberFunctionCall(
									f.getFuncName(), ExprNodeFactory.createAT(objExpr,
											pptEntrance), realArgs);
							ExprNode eqExpr = ExprNodeFactory.create("==", left
									.copy(), nValueKernel);

							ExprNode fexpr = ConstructAllEleFromLambda(mexp, eqExpr);
							// The formula is inserted at the exit point first, and the
							// dependencies are then attached to the stored formula that
							// InsertFormula returns.
							Formula fExit = new Formula(-1, fexpr, 4, 1, 9, true);
							
							Formula realF = FormulaUtils.InsertFormula( pptExit, fExit);
							
							for(Object depF: dependencies){
								realF.addProvedByObj(depF);
							}
							
							List<String> mtdParas = new ArrayList<String>();

							List<SingleVariableDeclaration> paras = mtd.parameters();
							for (SingleVariableDeclaration svd : paras) {
								mtdParas.add(svd.getName().getIdentifier());
							}

							if ((mtd.getModifiers() & Modifier.STATIC) == 0) {
								mtdParas.add("this");
							}
						}
					} //end for (Function f : funcs) 
				}
				else if(mexp instanceof LambdaExprNode){
					// This branch is reached only when the kernel is neither a reference nor a
					// member call. A lambda piece is reported here but produces no formula.
					System.err
					.println(
							mexp.toString()
									+ ": LambdaExprNode is not supported!");
				}
				else{
					System.err
					.println(
							mexp.toString()
									+ ": not supported!");
				}
				
			} // end of for (ExprNode mexp : mExprList)
		} // end of  if(mmemExpr != null){

		
       // Get the return value of the method.
		
		if(mtd.getReturnType2() != null && mtd.getReturnType2().isPrimitiveType() && ((PrimitiveType)mtd.getReturnType2()).getPrimitiveTypeCode() == PrimitiveType.VOID){
			System.out.println("The return type is void");
		}
		else{
			// Constructors have a null return type and take this branch along with every non-void
			// method. The return expression is computed and only printed by this method.
			Set<Object> dependencies = new HashSet<Object>();
			System.out.println("The return value of the method " + MethodUtils.getMethodIdStr(mtd));
			ExprNode retExpr = GetReturnValueExpression(mtdId, mtd, dependencies);
			if(retExpr != null){
				System.out.println("          " + retExpr.toString());
			}
			else{
				System.out.println("            Can not get the return expression.");
			}
		}
		
		
		
	}
	
	/**
	 * Wraps eqExpr into "all element" expressions, one for each lambda
	 * expression found in mexp.
	 * @param mexp is a expression node
	 * @param eqExpr is an expression node.
	 * @return
	 */
	public static ExprNode ConstructAllEleFromLambda(ExprNode mexp, ExprNode eqExpr){
		// Descends before wrapping, so the innermost lambda wraps eqExpr first and the outermost
		// lambda ends up outermost. Example: a lambda over x whose operand 0 is a lambda over y
		// gives allEle([x], A, allEle([y], B, eqExpr)), where A and B are copies of each lambda's
		// operand 1. eqExpr itself, not a copy, becomes the innermost part, and any other node
		// returns it unchanged.
		if(mexp instanceof LambdaExprNode){
			ExprNode e =  ConstructAllEleFromLambda(mexp.getOpndNoCopy(0), eqExpr);
			
			LambdaExprNode lexpr = (LambdaExprNode)mexp;
			Symbol smb = lexpr.getSym().copy();
			List<String> sbs = new ArrayList<String>();
			sbs.add(smb.getText());
			
			return ExprNodeFactory.createAllEleSet(sbs, lexpr.getOpndNoCopy(1).copy(), e);
		}
		else if(mexp instanceof EUnionExprNode && mexp.getOpndNoCopy(0) instanceof LambdaExprNode){
			// An element-union whose first operand is a lambda is treated like that lambda. The
			// union's other operands take no part in the result.
			ExprNode e =  ConstructAllEleFromLambda(mexp.getOpndNoCopy(0).getOpndNoCopy(0), eqExpr);
			
			LambdaExprNode lexpr = (LambdaExprNode)(mexp.getOpndNoCopy(0));
			Symbol smb = lexpr.getSym().copy();
			List<String> sbs = new ArrayList<String>();
			sbs.add(smb.getText());
			
			return ExprNodeFactory.createAllEleSet(sbs, lexpr.getOpndNoCopy(1).copy(), e);
		}
		else{
			return eqExpr;
		}
	}
	
	/**
	 * To analyze the mandatoryForm in a method, and generate new mandatory forms.
	 * 
	 * @param mtd the declaration of the methods complete
	 */
	public static void genMandatoryFormForMethod(MethodDeclaration mtd) {
		
		// The visitor is set up exactly as in BasicAnalysisMethod. Here only the number of newly
		// generated mandatory forms is reported.
		MandantoryFormGenerationVisitor manFormVisitor = new MandantoryFormGenerationVisitor(
				Demo.project, true, true, true);
		
		manFormVisitor.setMethodDec(mtd);
		mtd.accept(manFormVisitor);
		
		int cntNewForm = manFormVisitor.getNewManFormNum();

		System.out.println("Totally " + cntNewForm + " new mandatory form generated!");
	}

	

	/**
	 * We compute the equivalent expression at exit ppt of the method, and check
	 * if the method modified the attribute, e.g., the equivalent expression is
	 * not just be itself.
	 * 
	 * If the attribute is not modified, we insert the formula "f == f@0" and
	 * add the corresponding post-condition.
	 * 
	 * Otherwise, we can get to know whether there is some equivalent expression
	 * w.r.t constant and parameters, if true we add the expression as the
	 * post-condition.
	 * 
	 * @param mtd
	 */
	@SuppressWarnings("unused")
	public static void AnalysisEffectOfMethodOnAttribute(MethodDeclaration mtd) {
		
		// Climbs parent links from the method until a class or enum declaration is reached. The
		// method is therefore expected to be nested in one of the two.
		ASTNode curNode = mtd;
		// The walk stops at the enclosing TypeDeclaration or EnumDeclaration; methods declared in
		// an enum are not analysed here.
		while(!(curNode instanceof TypeDeclaration) && !(curNode instanceof EnumDeclaration)){
			curNode = curNode.getParent();
		}
		if(!(curNode instanceof TypeDeclaration)){
			return;
		}
		
		String mtdId = MethodUtils.getMethodIdStr(mtd);
		
		int entrancePPT = Demo.project.getMethodEntrance(mtdId);
		int exitPPT = Demo.project.getMethodExit(mtdId);

		TypeDeclaration cls = (TypeDeclaration) curNode;
		// The qualified class name keys the class model. Each implemented attribute symbol of that
		// class is examined in turn, and symbols without a defining expression are reported and
		// skipped.
		String clsId = cls.resolveBinding().getQualifiedName();

		ClassModel clsModel = Demo.projectExt.classModels.get(clsId);

		List<Function> funs = clsModel.getFunctions();

		for (Function f : funs) {

			if (!f.isImplemented() || !f.getSymbolType().equals(FuncSymbol.ATTRIB_SYMBOL))
				continue;

			String fName = f.getFuncName();
			ExprNode funSymExpr = f.getDefExprNode();

			if (funSymExpr == null) {
				System.err.println("Error in the definition of the function symbol: " + fName);
				continue;
			}

			Set<Object> deps = new HashSet<Object>();
			
			// The attribute's defining expression is pushed from exit back to entrance. If that
			// fails for privateMem or privateClsMem, a second attempt is made with the flag set to
			// true. bNewMemRemoved records that second attempt and switches the formulas below to
			// EQMinusNewMem nodes.
			ExprNode equivSymExp = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(funSymExpr, exitPPT, entrancePPT, false, deps);
			
			boolean bNewMemRemoved = false;
			
			if(equivSymExp == null && (fName.equals("privateMem") || fName.equals("privateClsMem"))){
				equivSymExp = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(funSymExpr, exitPPT, entrancePPT, true, deps);
				bNewMemRemoved = true;
			}
			
			// Treat the special case of constructors.
			
			if (equivSymExp != null && mtd.isConstructor()) {
				
				// For a constructor the result is carried further back through the
				// field-initialisation points. Those points must form a single chain: from the
				// pre-constructor point the walk follows the only predecessor until the init
				// point. Example: pre-constructor 12, predecessor 11, then init 10 gives [12, 11,
				// 10].
				int preConstructorPPT = Demo.project.getClsPreConstructorPPT(clsId);
				int initPPT =  Demo.project.getClsInitPPT(clsId);
				
				if( preConstructorPPT != -1 || initPPT != -1){
					
					// Currently we only implemented the case of the field
					// initialization in linear code
					List<Integer> topoList = new ArrayList<Integer>();
					// If any point on the chain has zero or several predecessors, the whole method
					// returns at once. Attributes not yet visited are then left unprocessed.
					int curppt = preConstructorPPT;
					while(curppt != initPPT){
						topoList.add(curppt);
						List<Integer> pres =  Demo.project.getPreds(curppt);
						if(pres.size() != 1){
							System.err.println("Something wrong in the PPTS for field initialization!");
							return;
						}
						curppt = pres.get(0);
					}
					topoList.add(initPPT);
					
					// The entrance at-marker is cleared before the expression is pushed back
					// across the initialisation code, because that code lies outside the method's
					// own program points.
					equivSymExp = ExprNodeUtils.clearAT(equivSymExp, entrancePPT);
					
	                equivSymExp = WPCalculationUtils.SimpleWPCForTopolist(topoList, equivSymExp, preConstructorPPT, initPPT, deps);
					
				}
				
			}
			
			if (equivSymExp == null) {
				System.out
						.println("We can not compute the equivalent expression of "
								+ f.toString());
				continue;
			}
			
			
			// For the invariant, a this.invariant() postcondition is added. The pushed-back
			// expression is inserted at the entrance unless it equals the true node. The
			// invariant's definition is inserted at the exit, linked to the entrance formula and
			// to every dependency.
			if(fName.equals("invariant")){
				// if the attribute is an invariant, we add "this.invariant()" as the post-condition
				PrePostConditionUtils.insertPostcondition("this.invariant()", mtdId, false, -1);

				Formula formATEntrance = null;
				
				if (!equivSymExp.equals(ExprNodeFactory.trueExprNode)) {
					formATEntrance = new Formula();
					formATEntrance.setFormula(equivSymExp);
					formATEntrance.setStatus(false);
					formATEntrance = FormulaUtils.InsertFormula(entrancePPT, formATEntrance);
				}

				Formula formAtExit = new Formula();
				formAtExit.setFormula(funSymExpr);
				formAtExit.setStatus(true);
				formAtExit.setProvedbyType(2);
				Formula realFormAtExit = FormulaUtils.InsertFormula(exitPPT,
						formAtExit);

				if (formATEntrance != null) {
					FormulaUtils.addFormulaProvedBy(realFormAtExit,
							formATEntrance);
				}
				for (Object d : deps) {
					realFormAtExit.addProvedByObj(d);
				}
				
			}
			else if (funSymExpr.equals(equivSymExp)) {
				// When pushing back leaves the definition unchanged, the attribute counts as
				// unmodified. Two things are recorded: the postcondition this.f() == (this.f())@0
				// and the exit formula f == f@entrance.
				PrePostConditionUtils.insertPostcondition("this." + fName
						+ "() == (this." + fName + "())@0",  mtdId, false, -1);

				ExprNode atSubExpr = ExprNodeFactory.createAT(equivSymExp, entrancePPT);
				ExprNode eqExpr = ExprNodeFactory.create("==", funSymExpr, atSubExpr);
				eqExpr.setParathesis();
				Formula formATExit = new Formula();
				formATExit.setFormula(eqExpr);
				formATExit.setStatus(true);
				formATExit.setProvedbyType(2);
				
				for (Object d : deps) {
					formATExit.addProvedByObj(d);
				}

				FormulaUtils.InsertFormula(exitPPT,
						formATExit);
				System.out.println("The attribute " + fName
						+ " is not modified!");
			} 
			else {
				// Otherwise the entrance marker is removed and the expression is simplified and
				// blocked. An all-constant result is used bare, and anything else is re-marked at
				// the entrance. Example: a result of 0 stays 0, while this.x + 1 becomes (this.x +
				// 1)@entrance.
				ExprNode equivExprWOAt = ExprNodeUtils.clearAT(equivSymExp,
						entrancePPT);
				
				equivExprWOAt = ExprNodeUtils.SimplifyBySyntax(equivExprWOAt);
				equivExprWOAt.setBlock();
				ExprNode atExpr;
				if(equivExprWOAt.isAllConst()){
					atExpr = equivExprWOAt;
				}
				else{
					atExpr = ExprNodeFactory.createAT(equivExprWOAt, entrancePPT);
				}
				
				ExprNode conAtExit = null;      
				
				if(bNewMemRemoved){
					conAtExit = ExprNodeFactory.createEQMinusNewMemExprNode(funSymExpr, atExpr, entrancePPT);
				}
				else{
					conAtExit = ExprNodeFactory.create("==", funSymExpr, atExpr);
				}
				conAtExit.setParathesis();
							
				
				if (conAtExit != null) {
					Formula form = new Formula();
					form.setFormula(conAtExit);
					form.setType(1);
					form.setStatus(true);
					form.setProvedbyType(0);
					form.setGroupby(9);
					for (Object d : deps) {
						form.addProvedByObj(d);
					}
					
					FormulaUtils.InsertFormula(exitPPT, form);
					System.out.println(conAtExit.getText2() + " inserted at "
							+ exitPPT);
				} else {
					continue;
				}

				// Only declared parameter names are allowed variables here. A value made of
				// constants and these names becomes a postcondition at marker 0 directly.
				List<String> mtdParas = new ArrayList<String>();
				List<SingleVariableDeclaration> paras = mtd.parameters();
				for (SingleVariableDeclaration svd : paras) {
					mtdParas.add(svd.getName().getIdentifier());
				}
				
				// Otherwise an equivalent expression over constants, parameters and the class's
				// attribute functions is sought, and nothing is added when none exists.
				if (ExprNodeUtils.containsOnlyConstOrPara(equivExprWOAt, mtdParas,
						null)) {
					ExprNode left = ExprNodeFactory.createMemberFunctionCall(
							f.getFuncName(), ExprNodeFactory.createID("this", null),
							null);
					ExprNode postConExpr;
					
					if(bNewMemRemoved){
						postConExpr = ExprNodeFactory.createEQMinusNewMemExprNode(left, equivExprWOAt, 0);
					}
					else{
						postConExpr = ExprNodeFactory.create("==", left, ExprNodeFactory.createAT(equivExprWOAt, 0));
					}

					System.out.println("The assertion about " + f.getFuncName()
							+ " is " + postConExpr.getText2()
							+ " at exit ppt");
					
					Postcondition psCond = new Postcondition(postConExpr.getText2(), false, postConExpr.copy());
				    PrePostConditionUtils.addPostcondition(mtdId,psCond, -1);
					
				} else {
					equivExprWOAt.buildSymTabRecursively(null);
					ExprNode outerExpr = ExprNodeUtils
							.getEquivExprWithConstParaAndAttOnly(equivExprWOAt,
									mtdParas, funs, null, true, null);
					if (outerExpr != null) {
						ExprNode left = ExprNodeFactory.createMemberFunctionCall(
								f.getFuncName(), ExprNodeFactory.createID("this",
										null), null);
						ExprNode postConExpr;
						if(bNewMemRemoved){
							postConExpr = ExprNodeFactory.createEQMinusNewMemExprNode(left, outerExpr, 0);
						}
						else{
							postConExpr = ExprNodeFactory.create("==", left, ExprNodeFactory
									.createAT(outerExpr, 0));
						}
						System.out.println("The post-condition about "
								+ f.getFuncName() + " is "
								+ conAtExit.getText2());
						
						Postcondition psCond = new Postcondition(postConExpr.getText2(), false, postConExpr.copy());
					    PrePostConditionUtils.addPostcondition(mtdId,psCond, -1);
					}
				}

			}

		}
	}

	/**
	 * Get the return value expression for the method mtd.
	 * 
	 * @param m
	 *            the method dec whose return value expression is to be
	 *            calculated.
	 * @return the return value expression of the method m.
	 */
	public static ExprNode GetReturnValueExpression(String mtdId, MethodDeclaration m, Set<Object> dependencies){
		
		// A null declaration is routed to the constructor path too, so a default constructor
		// without a declaration still gets a constructor result.
		if(m == null || m.isConstructor()){
			// We should treat the construcotr specially
			return GetReturnValueExpressionForConstructor(mtdId, m, dependencies);
		}
		else{
			
			if(m.getReturnType2().isPrimitiveType() && ((PrimitiveType)m.getReturnType2()).getPrimitiveTypeCode() == PrimitiveType.VOID){
				System.out.println(MethodUtils.getMethodIdStr(m) + " is a void method, no value is returned!");
				return null;
			}
			else{

				// The result variable is named ret and typed from the resolved return binding. The
				// backward computation substitutes each return statement's expression for ret.
				TypeForExprNode retType = TypeUtils.getTypeFromJDTType(m.getReturnType2().resolveBinding());
				
				// A null result also fails the object test below, so it is returned unchanged as
				// null.
				ExprNode ret = getReturnValueForNonConstructorMethods(mtdId, m, ExprNodeFactory.createID("ret", retType), dependencies);
				
				// if the return type of the method is a class/
				if(!(ret instanceof ANewObjectAfterExprNode)){
					return ret;
				}
				else{
					
					// For an object result, each attribute except invariant and privateMem is
					// computed separately as f(ret). It is conjoined as f(ret) == value@0, using
					// the class model or, when that is absent, the interface model.
					ExprNode constraint2 = null;
					
					TypeForExprNode t = TypeUtils.getTypeFromJDTType(m.getReturnType2());
					
					if(!t.isClass()){
						System.out.println("Now we can only treate return expression of Class types!");
						return null;
					}
					else{
						
						String clsId = t.getDefName();
						
						ClassModel cm = Demo.projectExt.classModels.get(clsId);
						InterfaceModel im = Demo.projectExt.interfaceModels.get(clsId);
						
						if(cm == null && im == null){
							System.out.println("Can not find the class/interface model information!");
							return null;
						}
						
						if(cm != null){
							List<Function> funcs = cm.getFunctions();
							
							for(Function f: funcs){
								if(!f.getSymbolType().equals("attrib")) continue;
								if(f.getFuncName().equals("invariant")) continue;
								if(f.getFuncName().equals("privateMem")) continue;
								
								// The below part is similar to the constructor treatment.

								ExprNode exprAtRet = ExprNodeFactory.createMemberFunctionCall(f.getFuncName(), ExprNodeFactory.createID("ret", null), new ArrayList<ExprNode>());
								
								// f(ret) = emf(f, ret).at(0)
								
								ExprNode eqExpr = getReturnValueForNonConstructorMethods(mtdId, m,exprAtRet.copy(), dependencies);
								if(eqExpr != null){
									ExprNode con = ExprNodeFactory.create("==", exprAtRet, ExprNodeFactory.createAT(eqExpr, 0));
									if(constraint2 == null){
										constraint2 = con;
									}
									else{
										constraint2 = ExprNodeFactory.create("&&", constraint2, con);
									}
								}
							}
							
						}
						else{
							List<FuncSymbol> funcs = im.getFunctionSymbols();
							for(FuncSymbol f: funcs){
								if(!f.getSymbolType().equals("attrib")) continue;
								if(f.getFuncName().equals("invariant")) continue;
								if(f.getFuncName().equals("privateMem")) continue;
								
								ExprNode exprAtRet = ExprNodeFactory.createMemberFunctionCall(f.getFuncName(), ExprNodeFactory.createID("ret", null), new ArrayList<ExprNode>());
								
								// f(ret) = emf(f, ret).at(0)
								
								ExprNode eqExpr = getReturnValueForNonConstructorMethods(mtdId, m, exprAtRet.copy(),dependencies);
								if(eqExpr != null){
									ExprNode con = ExprNodeFactory.create("==", exprAtRet, ExprNodeFactory.createAT(eqExpr, 0));
									if(constraint2 == null){
										constraint2 = con;
									}
									else{
										constraint2 = ExprNodeFactory.create("&&", constraint2, con);
									}
								}
							}
						}
					}
					
					// With no attribute equations the constraint becomes true. Otherwise ret is
					// renamed to the object node's own name so the constraint refers to that
					// object. Example: with object name o, size(ret) == n@0 becomes size(o) ==
					// n@0.
					if(constraint2 == null){
						constraint2 = ExprNodeFactory.createConst("true");
					}
					else{
						constraint2 = SubstitutionUtils.substituteOneVariable(constraint2, "ret", ExprNodeFactory.createID(((ANewObjectAfterExprNode) ret).getObjectName(), null));
					}
					((ANewObjectAfterExprNode)ret).setConstraint(constraint2);
				}
				
				return ret;
			}
		}
	}
	
	private static ExprNode getReturnValueForNonConstructorMethods(String mtdId, MethodDeclaration m, ExprNode theResultExpr, Set<Object> dependencies){

		// Entrance and exit are looked up by the id derived from m itself, not by the mtdId
		// argument.
		String mtdName = MethodUtils.getMethodIdStr(m);
		int entrancePPT = Demo.project.getMethodEntrance(mtdName);
		int exitPPT = Demo.project.getMethodExit(mtdName);
		
		
		// Gives the program points between exit and entrance in topological order across treated
		// loops. A null order means some loop could not be treated, and no result is possible.
		ArrayList<Integer> topList = WPCalculationUtils.PPTTopSortOverTreatedLoopsInMethod(exitPPT, entrancePPT);
		
		if(topList == null){
			System.out.println("Loop(s) in the method: " + m.getName().getFullyQualifiedName());
			return null;
		}
		
		
		HashMap<Integer, ExprNode> equivExprAtPPTs = new HashMap<Integer, ExprNode>();
		
		// Initialize the equivExpr at all return ppts.
		ArrayList<Integer> retPPTs = Demo.project.getPreds(exitPPT);

		// Every predecessor of the exit must be the point right after a return statement. A
		// missing statement, another kind of statement or a return expression that cannot be built
		// ends the computation with null.
		if (retPPTs == null || retPPTs.size() == 0) {
			System.err.println("ERROR: the method " + mtdName
					+ " has no return ppt!");
			return null;
		}
		
		// Each return expression replaces ret in a copy of theResultExpr and is simplified at its
		// point to seed the map. Example: theResultExpr size(ret) with return list seeds
		// size(list) at that point.
		for (int i : retPPTs) {

			Statement st = Demo.project.getStBeforePPT(i);
			if (st == null) {
				System.out.println("Missing return statement!");
				return null;
			} else {
				if (!(st instanceof ReturnStatement)) {
					System.out
							.println("The statement is not a return statement, syntax error in the method "
									+ mtdName);
					return null;
				} else {
					
					ExprNode retExpr = ExprNodeUtils
							.constructAntlrExprNode(((ReturnStatement) st)
									.getExpression(), i);
					if(retExpr == null){
						System.err.println("Can not contruct the return expression " + ((ReturnStatement) st)
								.getExpression().toString() + " at " + i);
						return null;
					}
					
					// Substitute the ret
					
					ExprNode eqExpr = SubstitutionUtils.substituteOneVariable(theResultExpr, "ret", retExpr).copy();
				
					eqExpr = ExprNodeSimplification.simplifyAtPPT(eqExpr, i, new ArrayList<>(), true, dependencies);
					
					equivExprAtPPTs.put(i, eqExpr);
					System.out.println("Return exrpession at " + i + " is " + eqExpr.toString());
				}
			}
		}
		
		// Points are visited in the order given. Meet points of treated loops are skipped, except
		// the entrance. A point before a treated loop takes its value from across the loop. Every
		// other point not yet in the map is filled by ComputeEquivBasedOnSuccs, which writes into
		// equivExprAtPPTs itself.
		for (int i : topList) {
			Statement st = null;
			List<Integer> succs = null;

			if (Demo.project.isMeetPointOfTreatedLoops(i) && i != entrancePPT) {
				continue;
			} else if (Demo.project.isPPTBeforeTreatedLoop(i)) {
				
				succs = LoopStatementUtils.getSuccPPTsCrossLoops(i);

				st = Demo.project.getStAfterPPT(i);

				// Only the first successor across the loop is used. Its at-marker for that
				// successor point is cleared before it is typed.
				int sucPPT = succs.get(0);
				ExprNode sucExp = equivExprAtPPTs.get(sucPPT);

				sucExp = ExprNodeUtils.clearAT(sucExp, sucPPT);
				
				// ReturnList, a property read from the loop statement, names return points inside
				// the loop. They must be either all computed already or none. Only when all are
				// computed are their values passed to the before-loop computation; otherwise null
				// is passed.
				@SuppressWarnings("unchecked")
				List<Integer> retList = (List<Integer>)st.getProperty("ReturnList");
				List<ExprNode> retExps = null;
				
				if(retList.size() > 0){
					boolean someRetNotInList = false;
					boolean someRetInList = false;
					for(Integer rppt : retList){
						if(!equivExprAtPPTs.containsKey(rppt)){// the equivalent expression is not computed yet.
							someRetNotInList = true;
						}
						else{
							someRetInList = true;
						}
					}
					if(someRetNotInList && someRetInList){
						System.out.println("The return list in a for-statement should all-in or all-out.");
						return null;
					}
					
					if(!someRetNotInList){
						retExps = new ArrayList<ExprNode>();
						for(Integer rppt: retList){
							retExps.add(equivExprAtPPTs.get((int)rppt));
						}
					}
				}
				
				
				TypeCheck.assignTypeToExprInPPT(sucExp, sucPPT, null);
				
				ExprNode wpcBeforeLoop = WPCalculationUtils.ComputeEquivExprNodeBeforeTreatedLoop(st, sucExp, retExps, false, dependencies);
				if(wpcBeforeLoop == null){
					return null;
				}

				wpcBeforeLoop = ExprNodeSimplification.simplifyAtPPT(wpcBeforeLoop, i, new ArrayList<>(), true, dependencies);

				equivExprAtPPTs.put(i, wpcBeforeLoop);

				System.out.println(i + " <-- " + succs.get(0) + " : "
						+ wpcBeforeLoop.toString());

			} else {
				// for all statements, if the equiExpr has not been computed yet.
				if(i == exitPPT || equivExprAtPPTs.containsKey(i)){
					continue;
				}
				
				WPCalculationUtils.ComputeEquivBasedOnSuccs(i, equivExprAtPPTs, false, dependencies);
			}
		} //end for
		
		
		// The entrance point is filled in by the topological pass unless a step could not be
		// computed; then there is no result.
		ExprNode retExpr = equivExprAtPPTs.get(entrancePPT);
		if (retExpr == null)
			return null;
		// The entrance value is parenthesised, its entrance marker cleared, and it is simplified
		// once more at the entrance.
		retExpr.setParathesis();
		
		return ExprNodeSimplification.simplifyAtPPT(ExprNodeUtils.clearAT(retExpr, entrancePPT), entrancePPT, new ArrayList<>(), true, dependencies);		
	}
	
	
	/**
	 * A constructor's result is described through its recorded postconditions instead of its
	 * return statements. Class and method models must both exist for the id.
	 */
	private static ExprNode GetReturnValueExpressionForConstructor(String mtdId, MethodDeclaration m, Set<Object> dependencies){
		
		String clsId = Demo.project.getClassOrEnumOfMethod(mtdId);
		ClassModel cm = Demo.projectExt.classModels.get(clsId);
		
		MethodModel mm = Demo.projectExt.methodModels.get(mtdId);
		
		List<Function> funcs = cm.getFunctions();
		
		List<Postcondition> posts = mm.getPostconditions();
		
		ExprNode constraint = null;
		
		for(Function f:funcs){
			if(!f.getSymbolType().equals("attrib")){
				continue;
			}
			
			ExprNode resultAttrib = ExprNodeFactory.createMemberFunctionCall(f.getFuncName(), ExprNodeFactory.createAT(ExprNodeFactory.createID("this", null), 0), new ArrayList<ExprNode>());

			// For each attribute f, every postcondition whose left operand equals f(this@0), in ==
			// or EQMinusNewMem form, contributes one conjunct. Each matching postcondition is also
			// recorded as a dependency.
			for(Postcondition p: posts){
				ExprNode pExp = p.getExprNode();
				if(pExp == null)
					continue;
				if((pExp instanceof EQExprNode && pExp.getOperator().equals("=="))|| (pExp instanceof EQMinusNewMemExprNode)){
					// the left hand side of the expression equivalent to the resultAttrib, e.g., f(this@0)
					
					if(!pExp.getOpndNoCopy(0).equals(resultAttrib)){
						continue;
					}
					
					// Now we want to get the right hand side of the eqExprNOde, e.g., the aexpr represents the initialization info of f
					// e.g., the retOfCtor.f == aexpr

					ExprNode constraintAttrib;
					// The == form becomes f(retOfCstor) == rhs. The other form keeps the program
					// point of the original EQMinusNewMem node.
					if(pExp instanceof EQExprNode && pExp.getOperator().equals("==")){
						constraintAttrib = ExprNodeFactory.create("==", ExprNodeFactory.createMemberFunctionCall(f.getFuncName(), ExprNodeFactory.createID("retOfCstor", null), new ArrayList<ExprNode>()), pExp.getOpndNoCopy(1).copy());
					}
					else{
						constraintAttrib = ExprNodeFactory.createEQMinusNewMemExprNode(ExprNodeFactory.createMemberFunctionCall(f.getFuncName(), ExprNodeFactory.createID("retOfCstor", null), new ArrayList<ExprNode>()), pExp.getOpndNoCopy(1).copy(),((EQMinusNewMemExprNode)pExp).getPPT());
					}
				
					// Collect dependencies
					dependencies.add(p);
					
					if(constraint == null){
						constraint = constraintAttrib;
					}
					else{
						constraint = ExprNodeFactory.create("&&", constraint, constraintAttrib);
					}
				}
			}
		} // end of for(Function f:funcs)
		
		// Conjuncts are chained left-nested with &&, and none at all yields true. The result is a
		// new-object node named retOfCstor carrying this constraint and the class type.
		if(constraint == null){
			constraint = ExprNodeFactory.createConst("true");
		}
		
		TypeForExprNode clsType = TypeForExprNode.createClassType(clsId);
		
		// This is an object of a class type.
		return ExprNodeFactory.createANewObjectAfterExprNode(0, "retOfCstor", constraint, clsType);

	}
	
	public static ExprNode getModifiedMemExpressionOfInstanceInit(TypeDeclaration type, Set<Object> dependencies) {
		String clsId = type.resolveBinding().getQualifiedName();
		
		int pptBeforeConstructor = Demo.project.getClsPreConstructorPPT(clsId);
		int pptBeforeInit = Demo.project.getClsInitPPT(clsId);
		
		ClassModel cm = Demo.projectExt.classModels.get(clsId);
		
		// Without both initialisation points, the constant vset cast to a set of pointers is
		// returned instead of null, so callers carry on.
		if(pptBeforeConstructor < 0 || pptBeforeInit < 0){
			System.out.println("Can not find the ppts for instance initialization.");
			TypeForExprNode t = TypeForExprNode.createSetType(TypeForExprNode.createPtr());
			
			return ExprNodeFactory.createCastExprNode(t,ExprNodeFactory.createConst("vset"));
		}
		else{
			// The memory modified between the pre-constructor and init points is simplified and
			// rewritten over constants and attributes. this.privateMem() is then subtracted with
			// MemoryExpreMinus.
			ExprNode modiExpr = PathAnalysisUtils.GetModifiedMemoryExpression(pptBeforeConstructor, pptBeforeInit, dependencies);
			if (modiExpr == null) {
				System.out
				     .println("Fail to compute the memory set modified by the field inistialization of " + clsId);
				return null;
			}

			ExprNode simpModiExpr = ExprNodeUtils.SimplifyBySyntax(modiExpr);
			
			ExprNode outExpr = getOuterMemExprFromInnerMemExpr(simpModiExpr, null, cm, dependencies);
			if(outExpr==null){
				System.out.println("We can not get the expression with Constants, parameters and attributes only, and equivalent euqivalent to the above modified memory expression\n");
				return null;
			}
			
			ExprNode prvMemExpr = ExprNodeFactory.createMemberFunctionCall("privateMem",
					ExprNodeFactory.createID("this", TypeUtils.getTypeFromJDTType(type.resolveBinding())), null);

			ExprNode diffedExp = MemoryUtils
					.MemoryExpreMinus(outExpr, prvMemExpr);
			
			return diffedExp;
		}
	}

	/**
	 * @param type
	 * @param mtdId
	 */
	public static void AnalyzeDefaultConstructor(
			TypeDeclaration type, String mtdId) {
		
		
		String clsId = type.resolveBinding().getQualifiedName();
		
		MethodModel mtdModel = Demo.projectExt.methodModels.get(mtdId);
		
		Set<Object> dependencies = new HashSet<Object>();
		
		ExprNode modifiedMem = getModifiedMemExpressionOfInstanceInit(type, dependencies);
		if (modifiedMem == null) {
			System.out.println("Can not get the memory modified by the default constructor " + mtdId);
			return;
		}

		ExprNode thisPrivateMem = ExprNodeFactory.createMemberFunctionCall("privateMem",
				ExprNodeFactory.createID("this", TypeUtils.getTypeFromJDTType(type.resolveBinding())), null);
		
		// The modified memory is recorded as the rhoByAnalysis assertion variable with a true
		// condition before any new values are analysed.
		AddMOdifiedMemAsAssertionVariables(clsId, mtdId, modifiedMem, ExprNodeFactory.createConst("true"));
		
		List<ExprNode> flatterredMemExpr = MemoryUtils
		.FlatterMemExpr(modifiedMem);
		
	    // this.privateMem() is appended when no equal piece is present, so the private memory's
	    // attributes are analysed for every default constructor.
	    boolean f = false;
	    
	    // If the field "private" memory is not there, add it into the set.
	    for(ExprNode fMem: flatterredMemExpr){
	    	if(thisPrivateMem.equals(fMem)){
	    		f = true;
	    	}
	    }
		if(!f){
			flatterredMemExpr.add(thisPrivateMem);
		}
		
		ClassModel cm = Demo.projectExt.classModels.get(clsId);

		// A null declaration makes analysisNewValuesOfModifiedMemories type each piece through the
		// class name table and follow the constructor paths.
		analysisNewValuesOfModifiedMemories(mtdId, null, flatterredMemExpr, type, cm);
		
	}
	
	/**
	 * @param clsId
	 * @param mtdId
	 * @param diffedExp
	 */
	private static void AddMOdifiedMemAsAssertionVariables(String clsId,
			String mtdId, ExprNode diffedExp, ExprNode conExpr) {
		MethodModel mtdModel = Demo.projectExt.methodModels.get(mtdId);

		List<AssertionVariable> lstVar = mtdModel.getAssertionVariables();
		boolean found = false;
		// A variable is added only if none is named rhoByAnalysis and none already pairs conExpr
		// with diffedExp. Otherwise the list is left as it is.
		for (AssertionVariable av : lstVar) {
			if (av.getName().equals("rhoByAnalysis")) {
				found = true;
			}
			if (av.getCondExpr().equals(conExpr) && av.getMemExpr().equals(diffedExp)) {
				found = true;
			}
		}
		if (!found) {
			AssertionVariable av = new AssertionVariable("rhoByAnalysis",
					diffedExp, ExprNodeFactory.createConst("true"), mtdId);
			lstVar.add(av);
			mtdModel.setAssertionVariables(lstVar);
		}
	}

	/**
	 * This method gets the modified memory expression of the mtd. WARNING: the
	 * memory expression is with respect to "this".
	 * 
	 * @param mtdName
	 *            the id of the method whose modified memory
	 *            expression is to be gotten.
	 * @return a general expression representing the memory modified by mtd
	 */
	public static ExprNode getModifiedMemExpression(String mtdName, Set<Object> dependencies) {
		
		int entrancePPT = Demo.project.getMethodEntrance(mtdName);

		int exitPPT = Demo.project.getMethodExit(mtdName);

		// A missing entrance or exit (-1) yields vset, while a failed path analysis yields null.
		// Callers must tell the two apart: vset is a usable expression and null means failure.
		if (entrancePPT == -1 || exitPPT == -1) {
			return ExprNodeFactory.createConst("vset");
		}

		// The path analysis takes the exit point first and the entrance second, matching the
		// backward direction used throughout this class.
		ExprNode modiExpr = PathAnalysisUtils.GetModifiedMemoryExpression(
				exitPPT, entrancePPT, dependencies);
		if (modiExpr == null) {
			System.out
					.println("Fail to compute the memory set modified by the method "
							+ mtdName);
			return null;
		}

		ExprNode simpModiExpr = ExprNodeUtils.SimplifyBySyntax(modiExpr);

		return simpModiExpr;

	}

	public static boolean getNewValueOfModiMemByAssertionVariable(
			String mtdId){
		
		// Returns false when there is no method model or no assertion variable whose condition
		// prints as true. The first such variable supplies the modified memory.
		MethodModel mtdModel = Demo.projectExt.methodModels.get(mtdId);
		if(mtdModel == null){
			System.out.println("Can not get the information of " + mtdId);
			return false;
		}

		
		List<AssertionVariable> lstVar = mtdModel.getAssertionVariables();
		
		ExprNode outExpr = null;
		
		for (AssertionVariable av : lstVar) {
			if ( av.getCondExpr().toString().equals("true")) {
				outExpr = av.getMemExpr();
				break;
			}
		}
		if(outExpr == null){
			System.out.println("Can not find the memory expression modified by "
							+ mtdId + " from assertion variables");
					return false;
		}
				
		
		List<ExprNode> flatterredMemExpr = MemoryUtils
				.FlatterMemExpr(outExpr);
		
		MethodDeclaration m = Demo.project.getMethodDecFromIdString(mtdId);
		
		// A constructor, or a method without a declaration, also gets this.privateMem() appended
		// when no equal piece is already present.
		if(m == null || m.isConstructor()){
			ExprNode thisPrivateMem = ExprNodeFactory.createMemberFunctionCall("privateMem",
					ExprNodeFactory.createID("this", null), null);
		
			boolean f = false;
			
			// If the field "private" memory is not there, add it into the set.
			for(ExprNode fMem: flatterredMemExpr){
				if(thisPrivateMem.equals(fMem)){
					f = true;
				}
			}
			if(!f){
				flatterredMemExpr.add(thisPrivateMem);
			}
		}
		
		String clsId = Demo.project.getClassOrEnumOfMethod(mtdId);
		
		ASTNode enclosingTypeOrEnum = Demo.project.getClassByName(clsId);

		ClassModel cm = Demo.projectExt.classModels.get(clsId);

		// The result is whatever analysisNewValuesOfModifiedMemories returns, which is true once
		// the list has been processed.
		boolean success =  analysisNewValuesOfModifiedMemories(mtdId, m, flatterredMemExpr, enclosingTypeOrEnum, cm);
		return success;
	}
	
	/**
	 * Get modified memory, and get the new value of each part of modified
	 * memory.
	 */
	public static List<ExprNode> GetModifiedMemoryExpressionAndNewValues(
			String mtdId, ASTNode enclosingTypeOrEnum, MethodDeclaration methodDec) {

		int entrancePPT = Demo.project.getMethodEntrance(mtdId);       
		int exitPPT = Demo.project.getMethodExit(mtdId);

		// The class model is keyed by the qualified name of either the class or the enum.
		// enclosingTypeOrEnum must be one of these two kinds for the cast to succeed.
		ClassModel cm;
		if(enclosingTypeOrEnum instanceof TypeDeclaration){
			TypeDeclaration tdec = (TypeDeclaration) enclosingTypeOrEnum;
		    String clsId = tdec.resolveBinding().getQualifiedName();
		    cm = Demo.projectExt.classModels.get(clsId);
		}
		else{
			EnumDeclaration enumDec = (EnumDeclaration)enclosingTypeOrEnum;
			String enumId = enumDec.resolveBinding().getQualifiedName();
		
			cm = Demo.projectExt.classModels.get(enumId);
		}
		

		Set<Object> deps = new HashSet<Object>();
		
		ExprNode simpModiExpr = getModifiedMemExpression(mtdId, deps);

		// A memory expression that mentions the constant unknown counts as a failure, just as null
		// does.
		if ((simpModiExpr == null) || simpModiExpr.containsRValue(ExprNodeFactory.createConst("unknown"))) {
			System.out
					.println("Can not get the memory modified by the method "
							+ mtdId);
			return null;
		} else {
			System.out.println("The modified memory is \n           "
					+ simpModiExpr.getText2());

			Formula innerMemF = null;
			
			// When a declaration exists, the formula (msc(rho@entrance) * modified ==
			// vset)@entrance && true@entrance => rho@entrance is inserted at the exit. It is
			// proved by the dependencies of the memory computation.
			if (methodDec != null) {
				// Add the inner memory expression to the pptEntrance
				ExprNode rhoExpr = ExprNodeFactory.createRhoAtPPT(entrancePPT);
				ExprNode rhoInnerMemExpr = ExprNodeFactory
						.create(
								"=>",
								ExprNodeFactory.create("&&", ExprNodeFactory.createAT(
										ExprNodeFactory.create("==",ExprNodeFactory.create("*",
												ExprNodeFactory.createMSCVExprNode(rhoExpr.copy()), simpModiExpr.copy()), ExprNodeFactory.createConst("vset")),
										entrancePPT), ExprNodeFactory.createAT( ExprNodeFactory.createConst("true"),
												entrancePPT)),ExprNodeFactory.createRhoAtPPT(entrancePPT));
				
				
				Formula ftmp = new Formula(-1, rhoInnerMemExpr, 4, 1, 9, true);
				
				innerMemF = FormulaUtils.InsertFormula(exitPPT, ftmp);
				
				for(Object df: deps){
					innerMemF.addProvedByObj(df);
				}
			}

			Set<Object> deps2 = new HashSet<Object>();
			// deps2 holds the dependencies of rewriting the memory over constants, parameters and
			// attributes. They are merged into deps and also linked directly to the
			// assertion-variable formula.
			ExprNode outExpr = getOuterMemExprFromInnerMemExpr(simpModiExpr, methodDec, cm, deps2);
			deps.addAll(deps2);
			
			if(outExpr==null){
				System.out.println("We can not get the expression with Constants, parameters and attributes only, and equivalent euqivalent to the above modified memory expression\n");
				return null;
			}
				
			MethodModel mtdModel = Demo.projectExt.methodModels.get(mtdId);
			if (mtdModel == null) {
				mtdModel = new MethodModel();
				Demo.projectExt.methodModels.put(mtdId, mtdModel);
			}
			
			
			ExprNode diffedExp = null;
			
			// For constructors and default constructors, this.privateMem() is removed from the
			// recorded memory. The flattened list below, however, is built from the unreduced
			// outExpr.
			if((methodDec != null && methodDec.isConstructor()) || MethodUtils.isDefaultConstructor(mtdId, enclosingTypeOrEnum)){
				diffedExp = MemoryUtils.MemoryExpreMinus(outExpr,  ExprNodeFactory.createMemberFunctionCall("privateMem", ExprNodeFactory.createID("this", null), null));
			}
			else{
				diffedExp = outExpr;
			}
			
			List<AssertionVariable> lstVar = mtdModel.getAssertionVariables();
			boolean found = false;
			for (AssertionVariable av : lstVar) {
				if (av.getName().equals("rhoByAnalysis")) {
					found = true;
				}
				if (av.getCondExpr().equals(ExprNodeFactory.createConst("true")) && av.getMemExpr().equals(diffedExp)) {
					found = true;
				}
			}
			// The assertion variable is added only once. Its exit formula is inserted only when
			// the variable is new and a declaration exists, and that formula is linked to the
			// inner-memory formula.
			if (!found) {
				AssertionVariable av = new AssertionVariable("rhoByAnalysis",
						diffedExp, ExprNodeFactory.createConst("true"), mtdId);
				lstVar.add(av);
				mtdModel.setAssertionVariables(lstVar);
				
				if (methodDec != null) {
					ExprNode rhoMemExpr = AssertionVariable.ConstructExprNodeForAV(av, entrancePPT);
					
					Formula ftmp = new Formula(-1, rhoMemExpr, 4, 1, 9, true);
					
					Formula realF = FormulaUtils.InsertFormula(exitPPT, ftmp);
					realF.addProvedByObj(innerMemF);
					
					for(Object obj: deps2){
						realF.addProvedByObj(obj);
					}
				}
			}
		
			// Constructors and default constructors have this.privateMem() appended to the
			// flattened pieces when no equal piece is already there.
			List<ExprNode> flatterredMemExpr = MemoryUtils
					.FlatterMemExpr(outExpr);
			
			if((methodDec != null && methodDec.isConstructor()) || MethodUtils.isDefaultConstructor(mtdId,  enclosingTypeOrEnum)){
				ExprNode thisPrivateMem = ExprNodeFactory.createMemberFunctionCall("privateMem",
						ExprNodeFactory.createID("this", null), null);
			
				boolean f = false;
				
				// If the field "private" memory is not there, add it into the set.
				for(ExprNode fMem: flatterredMemExpr){
					if(thisPrivateMem.equals(fMem)){
						f = true;
					}
				}
				if(!f){
					flatterredMemExpr.add(thisPrivateMem);
				}
			}

			// A false result turns into null. Otherwise the caller receives the flattened pieces
			// that were analysed.
			boolean success =  analysisNewValuesOfModifiedMemories(mtdId, methodDec, flatterredMemExpr, enclosingTypeOrEnum, cm);
		    if(!success){
		    	return null;
		    }
		    return flatterredMemExpr;	
		}
	}
	
	private static ExprNode preConstructorEquivExprNode(
			TypeDeclaration tdec, ExprNode nValue, Set<Object> dependencies) {

		// The values of instance fields before the constructor are the
		// default values of their types.
		for (FieldDeclaration fld : tdec.getFields()) {
			// Each instance field this.f in nValue is replaced by the default value that
			// getDefaultValueOfType gives for its declared type. Static fields are skipped, and a
			// null default leaves the field in place. Example: if int yields 0, this.count + 1
			// becomes 0 + 1 before simplification.
			ITypeBinding fldType = fld.getType().resolveBinding();
			if ((fld.getModifiers() & Modifier.STATIC) == 0) {

				ExprNode defaultValue = ExprNodeUtils
						.getDefaultValueOfType(fldType);
				for (Object vdfobj : fld.fragments()) {
					if (!(vdfobj instanceof VariableDeclarationFragment)) {
						continue;
					}
					VariableDeclarationFragment vdf = (VariableDeclarationFragment) vdfobj;
					String fname = vdf.getName().getIdentifier();
					
					ExprNode fldExpr = ExprNodeFactory.createFieldAccessExpr(fname, ExprNodeFactory.createID("this", null));
					
					if (defaultValue != null) {
						nValue = SubstitutionUtils.substituteRValue(nValue, fldExpr, defaultValue);
					}
				}
			}
		}

		// Simplification runs with -1 as the program point and the final flag false, unlike the
		// simplify calls elsewhere in this class.
		nValue = ExprNodeSimplification.simplifyAtPPT(nValue, -1, new ArrayList<>(), false, dependencies);
		return nValue;
	}
	
	
	/**
	 * Handles a piece whose kernel is obj.privateMem(). For each attribute of obj's class except
	 * invariant, it computes the new value, inserts exit formulas and may add a postcondition over
	 * constants, parameters and attributes.
	 */
	static void analysisNewValuesOfModifiedMemories_MemberFunCall(String mtdId, MethodDeclaration mtdDec, 
			ExprNode mmem, int pptEntrance, int pptExit, ASTNode enclosingTypeOrEnum, ClassModel cm){
		// A bad type is only reported here. Processing continues, and the object's own type is
		// checked again below.
		if(TypeUtils.isBadType(mmem.getType())){
			System.err.println("The type of mmem is bad!");
		}
		
		ExprNode mem = MemoryUtils.getKenerlMemoryExpr(mmem);
		
		ExprNode template = mmem.copy();

		// For MemberFunctionCallExprNode, we only check the 
		// modified memory of the form obj.privateMem()
		
		MemberFunctionCallExprNode mfMem = (MemberFunctionCallExprNode) mem;
		
		// Member calls other than privateMem are reported and yield no formulas.
		if (!mfMem.getFuncName().equals("privateMem")) {
			System.err.println("We only check the MemberFunctionCallExprNode modified memory of the form obj.privateMem()");
			return;
		}

		// One dependency set is shared by all attributes of this object, so proof objects
		// accumulate from attribute to attribute.
		Set<Object> dependencies = new HashSet<Object>();
		
		ExprNode objExpr = ((MemberFunctionCallExprNode) mem).getObjectExp();
		TypeForExprNode objT = objExpr.getType();
		
		if (TypeUtils.isBadType(objT)) {
			System.err
					.println("We can not get the new value for the modified memory \n"
							+ mmem.getText2() + ": unknown class type");
			return;
		}
		
		if (!objT.isClass()) {
			System.err
					.println("We can not get the new value for the modified memory \n"
							+ mmem.getText2() + ": not class-typed");
			return;
		}
		
		// get the class type
		if (!Demo.projectExt.classModels
				.containsKey(objT.getDefName())) {
			return;
		}

		
		
		ClassModel clsMod = Demo.projectExt.classModels
				.get(objT.getDefName());
		List<Function> funcs = clsMod.getFunctions();
		
		System.out.println("Find the new value of the attributes of " + objExpr.toString());

		// For every attribute 
		for (Function f : funcs) {

			if (!f.getSymbolType().equals("attrib"))
				continue;
			
			if(f.getFuncName().equals("invariant")){
				continue;
			}
			
			int pptBeginOfFieldInitialization = -1;
			int pptEndOfFieldInitialization = -1;
			
			ExprNode nValue = getValueOfModifiedMem_PrivateMem_AttName(mtdId, mtdDec, (MemberFunctionCallExprNode)mem, template, f.getFuncName(), dependencies);
			
			if(nValue == null)
				continue;
			
			// For constructors the value is pushed back from the pre-constructor point to the init
			// point. Instance fields are then replaced by their type defaults, which needs a
			// TypeDeclaration.
			if ((mtdDec != null && mtdDec.isConstructor()) || MethodUtils.isDefaultConstructor(mtdId,  enclosingTypeOrEnum)) {
				String clsId;
				if(mtdDec != null){
					clsId = mtdDec.resolveBinding().getDeclaringClass().getQualifiedName();
				}
				else{
					clsId = ((TypeDeclaration)enclosingTypeOrEnum).resolveBinding().getQualifiedName();
				}
				pptBeginOfFieldInitialization = Demo.project.getClsInitPPT(clsId);
				pptEndOfFieldInitialization = Demo.project.getClsPreConstructorPPT(clsId);

				if (pptBeginOfFieldInitialization >= 0
						&& pptEndOfFieldInitialization >= 0) {
					nValue = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(
							nValue, pptEndOfFieldInitialization,
							pptBeginOfFieldInitialization, false, dependencies);
				}

				if (enclosingTypeOrEnum instanceof TypeDeclaration) {
					nValue = preConstructorEquivExprNode((TypeDeclaration)enclosingTypeOrEnum, nValue, dependencies);
				} else {
					System.err.println("The kinds of enclosing type " + enclosingTypeOrEnum.toString()
							+ " is not supported!");
				}
			}

			if (nValue == null) {
				System.out
						.println("\tCan not find the new value of the attribute "
								+ f.getFuncName());
			} else {
				System.out
						.println("\tThe new value of the attribute "
								+ f.getFuncName()
								+ " is "
								+ nValue.toString());
			}

			// With no method entrance (-1), the formulas use the field-initialisation range
			// instead. If that range is also missing, no formula is inserted, yet a postcondition
			// may still be added at marker 0.
			int startPPT, endPPT;
			if (pptEntrance >= 0) {
				startPPT = pptEntrance;
				endPPT = pptExit;
			} else {
				startPPT = pptBeginOfFieldInitialization;
				endPPT = pptEndOfFieldInitialization;
			}

			if (nValue != null) {
				ExprNode nValueKernel = MemoryUtils
						.getKenerlMemoryExpr(nValue);

				List<ExprNode> realArgs = new ArrayList<ExprNode>();

				ExprNode left = null;
				Formula realF = null;

				if (startPPT >= 0) {
					left = ExprNodeFactory.createMemberFunctionCall(
							f.getFuncName(), ExprNodeFactory.createAT(objExpr,
									startPPT), realArgs);
					
					ExprNode eqExpr;
					// privateMem uses an EQMinusNewMem node with the start point. Any other
					// attribute uses attr(obj@start) == value@start.
					if(f.getFuncName().equals("privateMem")){
						eqExpr = ExprNodeFactory.createEQMinusNewMemExprNode(left, nValueKernel, startPPT);
					}
					else{
						eqExpr = ExprNodeFactory
						.create("==", left, ExprNodeFactory.createAT(nValueKernel, startPPT));
					}
					
					ExprNode fexpr = ConstructAllEleFromLambda(template, eqExpr);					
					
					Formula fExit = new Formula(-1, fexpr, 4, 1, 9, true);

					realF = FormulaUtils.InsertFormula( endPPT, fExit);
					
					for(Object depF: dependencies){
						realF.addProvedByObj(depF);
					}
					// The attribute's Function object is recorded as a proof object as well, next
					// to the dependencies.
					realF.addProvedByObj(f);
				}

				List<String> mtdParas = new ArrayList<String>();
				if (mtdDec != null) {
					List<SingleVariableDeclaration> paras = mtdDec.parameters();
					for (SingleVariableDeclaration svd : paras) {
						mtdParas.add(svd.getName().getIdentifier());
					}
				}
				// this is an allowed name unless the method is static. A null declaration counts
				// as non-static here.
				if (mtdDec == null || (mtdDec.getModifiers() & Modifier.STATIC) == 0) {
					mtdParas.add("this");
				}

				nValue.buildSymTabRecursively(null);

				Set<Object> deps3 = new HashSet<Object>();
				// Rewrites the kernel using only constants, these names and the class's attribute
				// functions. On success, a second exit formula proved by the first and a
				// postcondition at marker 0 are added.
				ExprNode nValueForAttrib = ExprNodeUtils
						.getEquivExprWithConstParaAndAttOnly(nValueKernel,
								mtdParas, funcs, null, true, deps3);

				if (nValueForAttrib != null) {
					System.out
							.println("The outer expression of the attribute "
									+ f.getFuncName()
									+ " is "
									+ nValueForAttrib.toString());

					Formula realPostF = null;					
					if (startPPT >= 0) {
						left = ExprNodeFactory.createMemberFunctionCall(
								f.getFuncName(), ExprNodeFactory.createAT(objExpr,
										startPPT), realArgs);
						
						ExprNode postExpr;
						if(f.getFuncName().equals("privateMem")){
							postExpr  = ExprNodeFactory.createEQMinusNewMemExprNode(left, nValueForAttrib, startPPT);
						}
						else{
						    postExpr = ExprNodeFactory.create("==",
								left, ExprNodeFactory.createAT(nValueForAttrib,
										startPPT));
						}
						
						ExprNode fpostExpr = ConstructAllEleFromLambda(template, postExpr);
						
						Formula formPost = new Formula(-1, fpostExpr, 4, 1, 9, true);
						realPostF = FormulaUtils.InsertFormula(endPPT, formPost);
						// The identity check keeps a formula from being listed as its own proof
						// when InsertFormula returns the very same stored object.
						if(realPostF != realF)
						    realPostF.addProvedByObj(realF);
						
						for(Object o : deps3){
							realPostF.addProvedByObj(o);
						}
					}
					
					left = ExprNodeFactory.createMemberFunctionCall(
							f.getFuncName(), ExprNodeFactory.createAT(objExpr,
									0), realArgs);
					ExprNode postConExpr;
					if(f.getFuncName().equals("privateMem")){
						postConExpr = ExprNodeFactory.createEQMinusNewMemExprNode(left, nValueForAttrib, 0);
					}
					else{
					    postConExpr = ExprNodeFactory.create("==", left,
								ExprNodeFactory.createAT(nValueForAttrib, 0));
					}
					
					ExprNode fpostConExpr = ConstructAllEleFromLambda(template, postConExpr);

					Postcondition psc = new Postcondition(fpostConExpr.getText2(), false, fpostConExpr);

					// The postcondition returned by addPostcondition is marked with status true.
					// It is linked to the exit formula when one was inserted.
					Postcondition realPsc = PrePostConditionUtils.addPostcondition(mtdId, psc, -1);
					realPsc.setStatus(true);
					
					if(realPostF != null)
						realPsc.addProvedByObj(realPostF);
				}

			}

		}
	}
	
	
	/**
	 * Handles a reference piece. It computes the new value, applies the constructor adjustments
	 * and inserts the exit formula *(mmem@entrance) == value@entrance. It then adds an outer-form
	 * formula and a postcondition at marker 0.
	 */
	static void analysisNewValuesOfModifiedMemories_RefMemory(String mtdId, MethodDeclaration mtd, ExprNode mmem, 
			int pptEntrance, int pptExit, ASTNode enclosingTypeOrEnum, ClassModel cm){
		ExprNode mem = MemoryUtils.getKenerlMemoryExpr(mmem);
		ExprNode template = mmem.copy();
		
		// The class id comes from the declaration's binding. Without a declaration,
		// enclosingTypeOrEnum must be a TypeDeclaration.
		String clsId;
		if(mtd != null){
			clsId = mtd.resolveBinding().getDeclaringClass().getQualifiedName();
		}
		else{
			clsId = ((TypeDeclaration)enclosingTypeOrEnum).resolveBinding().getQualifiedName();
		}
		
		Set<Object> dependencies = new HashSet<Object>();

		// mem must be a RefExprNode, which analysisNewValuesOfModifiedMemories checks before
		// calling.
		ExprNode nValue = getValueOfModifiedMem_SingleMem(mtdId, pptEntrance, pptExit, (RefExprNode)mem, template, dependencies);
		
		
		// Only a null declaration or a real constructor takes this path. isDefaultConstructor is
		// not consulted here, unlike the member-call variant.
		if (mtd == null || mtd.isConstructor()) {
			int pptBeginOfFieldInitialization = Demo.project.getClsInitPPT(clsId);
			int pptEndOfFieldInitialization = Demo.project.getClsPreConstructorPPT(clsId);

			if (pptBeginOfFieldInitialization >= 0
					&& pptEndOfFieldInitialization >= 0) {
				nValue = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(
						nValue, pptEndOfFieldInitialization,
						pptBeginOfFieldInitialization, false, dependencies);
			}

			if (enclosingTypeOrEnum instanceof TypeDeclaration) {
				nValue = preConstructorEquivExprNode((TypeDeclaration)enclosingTypeOrEnum, nValue, dependencies);
			} else {
				System.err.println("The kinds of enclosing type " + enclosingTypeOrEnum.toString()
						+ " is not supported!");
			}
		}

		// A null value from any earlier stage ends the analysis for this piece without inserting a
		// formula.
		if (nValue == null) {
			return;
		}

		System.out.println("The new value related to " + mmem.toString() + " is "
				+ nValue.toString());
		ExprNode nValueKenerl = MemoryUtils.getKenerlMemoryExpr(nValue);

		// The left side is built from mmem itself rather than from the kernel, so any wrapper
		// around the reference appears under the dereference.
		ExprNode leftHand = ExprNodeFactory.create("*",
				ExprNodeFactory.createAT(mmem.copy(), pptEntrance));
		ExprNode rightHand = ExprNodeFactory.createAT(nValueKenerl, pptEntrance);
		ExprNode eqExpr = ExprNodeFactory.create("==", leftHand, rightHand);
		eqExpr.setParathesis();
		
		ExprNode fexpr = ConstructAllEleFromLambda(template, eqExpr);
		
		Formula fExit = new Formula(-1, fexpr, 4, 1, 9, true);

		Formula realF = FormulaUtils.InsertFormula(pptExit, fExit);
		
		for(Object depF: dependencies){
			realF.addProvedByObj(depF);
		}

		List<String> mtdParas = new ArrayList<String>();
		if (mtd != null) {
			List<SingleVariableDeclaration> paras = mtd.parameters();
			for (SingleVariableDeclaration svd : paras) {
				mtdParas.add(svd.getName().getIdentifier());
			}
		}
		// this is added only for a non-null, non-static declaration. Without a declaration, the
		// rewrite may use constants and attribute functions only.
		if (mtd != null && (mtd.getModifiers() & Modifier.STATIC) == 0) {
			mtdParas.add("this");
		}

		nValue.buildSymTabRecursively(null);

		Set<Object> deps1 = new HashSet<Object>();
		// The rewrite uses the attribute functions of cm, the model of the enclosing class, so cm
		// must not be null here.
		ExprNode nOuterValue = ExprNodeUtils
				.getEquivExprWithConstParaAndAttOnly(nValueKenerl,
						mtdParas, cm.getFunctions(), null, true, deps1);

		if (nOuterValue != null) {

			leftHand = ExprNodeFactory.create("*",
					ExprNodeFactory.createAT(mmem.copy(), pptEntrance));
			rightHand = ExprNodeFactory.createAT(nOuterValue.copy(), pptEntrance);
			eqExpr = ExprNodeFactory.create("==", leftHand, rightHand);
			eqExpr.setParathesis();
			fexpr = ConstructAllEleFromLambda(template, eqExpr);
			
			Formula fOuterInExit = new Formula(-1, fexpr, 4, 1, 9, true);
		
			Formula realOuterExitF = FormulaUtils.InsertFormula(pptExit, fOuterInExit);
			
			if(realOuterExitF != realF){
				realOuterExitF.addProvedByObj(realF);
			}
			
			for(Object o: deps1){
				realOuterExitF.addProvedByObj(o);
			}
			
			leftHand = ExprNodeFactory.create("*",
					ExprNodeFactory.createAT(mmem.copy(), 0));
			rightHand = ExprNodeFactory.createAT(nOuterValue, 0);
			eqExpr = ExprNodeFactory.create("==", leftHand, rightHand);
			eqExpr.setParathesis();
			fexpr = ConstructAllEleFromLambda(template, eqExpr);
			
			Postcondition psc = new Postcondition(fexpr.getText2(), false, fexpr);
			Postcondition realPsc = PrePostConditionUtils.addPostcondition(mtdId, psc, -1);
			realPsc.setStatus(true);
			realPsc.addProvedByObj(realOuterExitF);
		}
	}
	

	/**
	 * To analysis the new value of the modified memory.
	 * @param mtdId
	 * @param m
	 * @param flatterredMemExpr
	 * @param enclosingTypeOrEnum
	 * @param cm
	 * @return
	 */
	private static boolean analysisNewValuesOfModifiedMemories(String mtdId, MethodDeclaration m, 
			List<ExprNode> flatterredMemExpr, ASTNode enclosingTypeOrEnum, ClassModel cm) {
		
		int entrancePPT;
		int exitPPT;
		
		entrancePPT = Demo.project.getMethodEntrance(mtdId);       
		exitPPT = Demo.project.getMethodExit(mtdId);

		for (ExprNode mmem : flatterredMemExpr) {
			
			// Old type information is cleared and each piece is retyped. This happens at the
			// entrance point when a declaration exists, otherwise through the enclosing class's
			// nameTable property, which requires a TypeDeclaration.
			ExprNodeUtils.clearTypeInfo(mmem);
			
			if(m != null)
				TypeCheck.assignTypeToExprInPPT(mmem, entrancePPT,null);
			else{
				String clsId =  ((TypeDeclaration)enclosingTypeOrEnum).resolveBinding().getQualifiedName(); 
				TypeCheck.assignTypeToExpr(mmem, clsId, (NameTable)enclosingTypeOrEnum.getProperty("nameTable"), null, null);
			}
			ExprNode mem = MemoryUtils.getKenerlMemoryExpr(mmem);
			// A single makeSet(ref) takes the path of its bare ref, as in BasicAnalysisMethod.
			if (mmem instanceof MakeSetExprNode)
				mem = mmem = mmem.getOpndNoCopy(0);

			mmem.copy();

			// A reference kernel goes to the reference handler and a member-call kernel to the
			// member-call handler. Any other kind is only reported.
			if (mem instanceof RefExprNode) {
				analysisNewValuesOfModifiedMemories_RefMemory(mtdId, m, mmem, 
						entrancePPT, exitPPT, enclosingTypeOrEnum, cm);
			} else if (mem instanceof MemberFunctionCallExprNode) {
				
			    analysisNewValuesOfModifiedMemories_MemberFunCall(mtdId, m, mmem, entrancePPT, exitPPT, enclosingTypeOrEnum,
				cm);
			} 
			else {
				System.out.println("Unsupported kinds of modified memory: "
						+ mmem.toString());
			}

		} // End of for (ExprNode mem : flatterredMemExpr)
		
		// Returns true after every piece, including pieces reported as unsupported, so callers
		// cannot detect a partial result.
		return true;
	}
	

	private static ExprNode getOuterMemExprFromInnerMemExpr(ExprNode simpModiExpr,
			MethodDeclaration m, ClassModel cm, Set<Object> dependencies) {
		
		// Starts from vset, which is returned unchanged when the input is vset.
		ExprNode outExpr = ExprNodeFactory.createConst("vset");
		
		ExprNode privateMemExpr = MethodUtils.getPrivateMemExpr(cm);
		
		if (!simpModiExpr.equals(ExprNodeFactory.createConst("vset"))) {
			ExprNode diffExp = MemoryUtils.MemoryExpreMinus(simpModiExpr,
					privateMemExpr);

			List<String> mtdParas = new ArrayList<String>();
			if (m != null) {
				List<SingleVariableDeclaration> paras = m.parameters();
				for (SingleVariableDeclaration svd : paras) {
					mtdParas.add(svd.getName().getIdentifier());
				}
			}
			diffExp.buildSymTabRecursively(null);

			outExpr = ExprNodeUtils
					.getEquivExprWithConstParaAndAttOnly(diffExp,
							mtdParas, cm
							.getFunctions(), null, true, dependencies);
			
			if (outExpr == null)
				return null;
			
			
			// The class's private memory is subtracted first and the rest is rewritten, with null
			// returned on failure. When the subtraction changed anything, this.privateMem() is put
			// back: alone if the rest is vset, otherwise joined with +. Example: m + pm, with pm
			// removed and m rewritten to m', gives m' + this.privateMem().
			if (!(diffExp.equals(simpModiExpr))) {
				if (outExpr.equals(ExprNodeFactory.vsetExprNode))
					outExpr = ExprNodeFactory.createMemberFunctionCall(
							"privateMem", ExprNodeFactory
									.createID("this", null), null);
				else
					outExpr = ExprNodeFactory.create("+", outExpr,
							ExprNodeFactory.createMemberFunctionCall(
									"privateMem", ExprNodeFactory.createID(
											"this", null), null));
			}
		}
		
		return outExpr;
	}


	/**
	 * Get the attrib value list if expr is of the form <attrib 1> ==... &&
	 * ...&& <attrib n> == ... ...
	 * 
	 * @param nValue
	 * @return
	 */
	public static List<ExprNode> getAttributeValueList(ExprNode nValue) {
		// Conjunctions are split recursively; if either side is not an equation the whole result
		// is null.
		if (nValue instanceof AndExprNode) {
			// Both sides are collected into fresh lists, so the first can be extended in place.
			// Example: a() == 1 && b() == x gives [a() == 1, b() == x], while a() == 1 && flag
			// gives null.
			List<ExprNode> ret = getAttributeValueList(nValue.getOpndNoCopy(0));
			List<ExprNode> ret1 = getAttributeValueList(nValue.getOpndNoCopy(1));
			if (ret == null || ret1 == null) {
				return null;
			}

			ret.addAll(ret1);
			return ret;
		} else if (nValue instanceof EQExprNode) {
			List<ExprNode> ret = new ArrayList<ExprNode>();
			ret.add(nValue.copy());
			return ret;
		} else if (nValue instanceof EQMinusNewMemExprNode) {
			List<ExprNode> ret = new ArrayList<ExprNode>();
			ret.add(nValue.copy());
			return ret;
		}

		else {
			return null;
		}
	}

	
	
	/**
	 * Get the new value of the single memory mmem (of type RefExprNode),
	 * computed from pptEnd back to pptStart.
	 * 
	 * @param methodId
	 *            The Id of the method, used in messages
	 * @param pptStart
	 *            the start ppt of the WPC calculation
	 * @param pptEnd
	 *            the end ppt of the WPC calculation
	 * @param mmem
	 *            the modified memory
	 * @param template
	 *            the expression in which mmem is replaced by its value
	 * @param dependencies
	 *            the collected dependencies
	 * @return the simplified new value, or null if it can not be computed
	 */
	public static ExprNode getValueOfModifiedMem_SingleMem(String methodId, int pptStart, int pptEnd, RefExprNode mmem,  
			ExprNode template, Set<Object> dependencies){
		
		ExprNode memAT = ExprNodeFactory.createAT(mmem.copy(), pptStart);
		
		ExprNode valueKernel = ExprNodeFactory.create("*", memAT);

		// The template has mmem replaced by *(mmem@start). If the template is mmem itself, the
		// value is just *(mmem@start).
		ExprNode value = SubstitutionUtils.substitute(template, mmem, valueKernel);
		
		// The pushed-back value then has the start marker cleared and is simplified at the start
		// point.
		ExprNode nValue = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(value, pptEnd, pptStart, false, dependencies);
		if(nValue==null){
			System.err.println("Can not the find new value of " + value.getText2() + " in " + methodId);
			return null;
		}
		
		ExprNode simpNValue = ExprNodeSimplification.simplifyAtPPT(ExprNodeUtils.clearAT(nValue, pptStart), pptStart, new ArrayList<>() , true, dependencies);
		
		return simpNValue;
	}

	public static void computeTheWPCOfInvariant(String methodId, MethodDeclaration mtd){
		String clsName = Demo.project.getClassOrEnumOfMethod(methodId);
		
		ClassModel cm = Demo.projectExt.classModels
				.get(clsName);
		
		List<Function> funcs = 	cm.getFunctions();
		
		// The first function named invariant supplies the definition. An undefined invariant, or
		// one equal to the true node, ends the method with nothing recorded.
		ExprNode invExpr = null;
		Function invFunc = null;
		for(Function f:funcs){
			if(f.getFuncName().equals("invariant")){
				invExpr = f.getDefExprNode();
				invFunc = f;
				break;
			}
		}
		
		if(invExpr == null){
			System.out.println("The invariant of " + clsName + " has not been defined yet." );
			return;
		} 
		if(invExpr.equals(ExprNodeFactory.trueExprNode)){
			System.out.println("The invariant of " + clsName + " is trival." );
			return;
		}
		
		int pptEntrance = Demo.project.getMethodEntrance(methodId);
		int pptExit = Demo.project.getMethodExit(methodId);
		
		Set<Object> deps = new HashSet<Object>();

		ExprNode wpcForInv = invExpr;
		
		// Without both an entrance and an exit, the invariant itself stands in as the precondition
		// before the constructor step.
		if (pptEntrance != -1 && pptExit != -1) {
			wpcForInv = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(invExpr, pptExit, pptEntrance, false, deps);
			
			if(wpcForInv == null){
				System.out.println("Can not get the preconditoin of " + methodId + "w.r.t. the invariant " + invExpr.toString());
				return;
			}
		}
		
		int clsInitPPT = -1, pptBeforeConstruct = -1;
		
		// We should compute the predecessors for the constructor.
		if (mtd == null || mtd.isConstructor()) {
			// Constructors, or a null declaration, continue the backward pass from the
			// pre-constructor point to the class init point. Field defaults are then substituted
			// when the class is a TypeDeclaration.
			clsInitPPT = Demo.project.getClsInitPPT(clsName);
			pptBeforeConstruct = Demo.project.getClsPreConstructorPPT(clsName);

			if (clsInitPPT != -1 || pptBeforeConstruct != -1) {
				wpcForInv = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(wpcForInv,
						pptBeforeConstruct, clsInitPPT, false, deps);
			}
			
			if(wpcForInv == null){
				System.out.println("Can not get the preconditoin of " + methodId + "w.r.t. the invariant " + invExpr.toString());
				return;
			}
			
			ASTNode clsNode = Demo.project.getClassByName(clsName);
			
			if(clsNode instanceof TypeDeclaration){
				wpcForInv = preConstructorEquivExprNode(
						(TypeDeclaration) clsNode, wpcForInv, deps);
			}
			
		}
		
		// The post-condition of the method.
		ExprNode invMemberFuncCall = ExprNodeFactory.createMemberFunctionCall("invariant", ExprNodeFactory.createID("this", null), new ArrayList<ExprNode>());
		
		int id = FormulaUtils.generateFormId();
		Formula invForm = new Formula(id, invExpr, 0, 3, 3, true);
		
		Formula invF;
		// The invariant formula goes to the exit point, or to the class init point when there is
		// no exit. With neither, no formula is inserted, but the postcondition is still added.
		if(pptExit != -1){
			invF = FormulaUtils.InsertFormula(pptExit, invForm);
		}
		else if(clsInitPPT != -1){
			invF = FormulaUtils.InsertFormula(clsInitPPT, invForm);
		}
		else{
			invF = null;
		}
		
		if(invF != null){
			for(Object d: deps){
				invF.addProvedByObj(d);
			}
		}
		
		Postcondition psc = new Postcondition(invMemberFuncCall.getText2(), true, invMemberFuncCall.copy());		
		Postcondition realPsc = PrePostConditionUtils.addPostcondition(methodId, psc, -1);
		realPsc.setStatus(true);
		if(invF != null)
			realPsc.addProvedByObj(invF);
		
		realPsc.addProvedByObj(invFunc);
		
		id = FormulaUtils.generateFormId();
		// The computed precondition is inserted at the entrance and becomes a proof of the
		// invariant formula whenever that formula was inserted.
		Formula wpcForm = new Formula(id, wpcForInv, 0, 3, 3, false);
		Formula realWPCForm = FormulaUtils.InsertFormula(pptEntrance, wpcForm);
		if(invF != null)
			invF.addProvedByObj(realWPCForm);
	}

	
	/**
	 * 
	 * @param methodId the method whose pptEntrance (or pptExit) will be used to get the equivalent expression of the attName
	 * @param mtdDec
	 * @param mmem
	 * @param template
	 * @param attName
	 * @param dependencies
	 * @return
	 */
	public static ExprNode getValueOfModifiedMem_PrivateMem_AttName(String methodId, MethodDeclaration mtdDec,
			MemberFunctionCallExprNode  mmem,  
			ExprNode template, String attName, Set<Object> dependencies) {

		// Works like the other value helpers, with an attribute in place of a reference: the
		// template with mmem replaced is pushed from exit to entrance.
		int pptEntrance = Demo.project.getMethodEntrance(methodId);
		int pptExit = Demo.project.getMethodExit(methodId);
		
		
		ExprNode theTotalExprNode = null;
		
		ExprNode objExpr =  mmem.getObjectExp();
		TypeForExprNode objT = objExpr.getType();
        
		if (TypeUtils.isBadType(objT)) {
			System.err
					.println("We can not get the new value for the modified memory \n"
							+ mmem.getText2() + ": unknown class type");
			return null;
		}
		
		if (!objT.isClass()) {
			System.err
					.println("We can not get the new value for the modified memory \n"
							+ mmem.getText2() + ": not class-typed");
			return null;
		}

		List<ExprNode> realArgs = new ArrayList<ExprNode>();

		ExprNode attExpr;
		// For this, the attribute's own definition from the class model is used. A missing model
		// or attribute yields the constant unknown rather than null, so callers receive an
		// expression. For any other object, attName(obj) is used as it stands.
		if (objExpr.equals(ExprNodeFactory.createID("this", null))) {
			// Get the result of the current class("this")
			if (!Demo.projectExt.classModels.containsKey(objT.getDefName())) {
				System.out.println("The current type dec is not a class!");
				return ExprNodeFactory.createConst("unknown");
			}
			ClassModel clsMod = Demo.projectExt.classModels.get(objT.getDefName());
			List<Function> funcs = clsMod.getFunctions();
			attExpr = null;
			for (Function f : funcs) {
				if (f.getFuncName().equals(attName)) {
					attExpr = f.getDefExprNode();
					break;
				}
			}
			
			if (attExpr == null) {
				System.out.println("The attribute " + attName + " is not defined!");
				return ExprNodeFactory.createConst("unknown");
			}
   
		} else {
			attExpr = ExprNodeFactory.createMemberFunctionCall(
					attName, objExpr.copy(), realArgs);
		}
		
		boolean bMinusNewMem = false;

		// privateMem is pushed back with the new-memory flag set to true. Every other attribute
		// uses false.
		if (attName.equals("privateMem")) {
			bMinusNewMem = true;
		}

		ExprNode value = SubstitutionUtils.substitute(template, mmem, attExpr);

		ExprNode nValueForAttrib = WPCalculationUtils
				.SimpleWPCAcrossTreatedLoops(value, pptExit, pptEntrance, bMinusNewMem,
						dependencies);

		if (nValueForAttrib == null) {
			System.out.println("Can not get the equiv expression of "
					+ value.getText2());
			return null;
		}

		// For privateMem of this, in a constructor or with no declaration, every field address of
		// the class is subtracted from the result.
		if (objExpr.equals(ExprNodeFactory.createID("this",
				null))
				&& bMinusNewMem) {
			if (mtdDec == null || mtdDec.isConstructor()) {
				List<ExprNode> fieldAddrs = MethodUtils
						.getFieldAddressOfClass(objT.getDefName());
				for (ExprNode addr : fieldAddrs) {
					nValueForAttrib = MemoryUtils.MemoryExpreMinus(nValueForAttrib,	addr);
				}
			}
		}

		ExprNode simpNValueForAtt = null;
		// The entrance marker is cleared and the result is simplified at the entrance, collecting
		// further dependencies.
		if (nValueForAttrib != null) {
			simpNValueForAtt = ExprNodeSimplification
					.simplifyAtPPT(ExprNodeUtils.clearAT(nValueForAttrib,
							pptEntrance), pptEntrance, new ArrayList<>(), true,
							dependencies);
		}
		
		return simpNValueForAtt;
	}
	
	/**
	 * Get the new value of "mmem" MakeSetExprNode(RefExprNode) or
	 * obj.privateMem()
	 * 
	 * @param mtd
	 *            the method to be analysied
	 * @param mmem
	 *            the modifed memory
	 * @param dependencies
	 *            the collected dependencies
	 * @return
	 */
	@SuppressWarnings("unused")
	public static ExprNode getValueOfModifiedMem(MethodDeclaration mtd, ExprNode mmem, Set<Object> dependencies) {

		String methodId = MethodUtils.getMethodIdStr(mtd);
		int pptEntrance = Demo.project.getMethodEntrance(methodId);
		int pptExit = Demo.project.getMethodExit(methodId);
		
		
		ExprNode theTotalExprNode = null;
		// For mkset(ref), *(ref@entrance) is pushed back with the new-memory flag true, unlike
		// getValueOfModifiedMem_SingleMem, which passes false.
		if(mmem instanceof MakeSetExprNode && mmem.getOpndNoCopy(0) instanceof RefExprNode ){
			ExprNode memAT = ExprNodeFactory.createAT(mmem.getOpndNoCopy(0).copy(), pptEntrance);
			ExprNode value = ExprNodeFactory.create("*", memAT);
			
			ExprNode nValue = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(value, pptExit, pptEntrance, true, dependencies);
			if(nValue==null){
				System.err.println("Can not the find new value of " + value.getText2() + " in " + methodId);
				return null;
			}
			
			ExprNode simpNValue = ExprNodeSimplification.simplifyAtPPT(ExprNodeUtils.clearAT(nValue, pptEntrance), pptEntrance, new ArrayList<>() , true, dependencies);
			return simpNValue;
		}
		else if(mmem instanceof MemberFunctionCallExprNode && ((MemberFunctionCallExprNode)mmem).getFuncName().equals("privateMem")){
			// memory of the form obj.privateMem()
			ExprNode objExpr =  ((MemberFunctionCallExprNode)mmem).getObjectExp();
			TypeForExprNode objT = objExpr.getType();
			
			if (TypeUtils.isBadType(objT)) {
				System.err
						.println("We can not get the new value for the modified memory \n"
								+ mmem.getText2() + ": unknown class type");
				return null;
			}

			if (!objT.isClass()) {
				System.err
						.println("We can not get the new value for the modified memory \n"
								+ mmem.getText2() + ": not class-typed");
				return null;
			}

			// get the class type
			if (Demo.projectExt.classModels.containsKey(objT
					.getDefName())) {
				// A class model with the object's type name takes precedence over an interface
				// model of the same name.
				ClassModel clsMod = Demo.projectExt.classModels.get(objT.getDefName());
				List<Function> funcs = clsMod.getFunctions();
				for(Function f:funcs){
					if(!f.getSymbolType().equals("attrib")){
						continue;
					}
					
					List<ExprNode> realArgs = new ArrayList<ExprNode>();
					
					ExprNode attExpr;
					// For this, the definition is used. When the backward pass changed it, it is
					// rewritten over constants, parameters and attributes; an unchanged definition
					// becomes attr(this) itself.
					if(objExpr.equals(ExprNodeFactory.createID("this", null))){
						// Get the result of the current class("this")
						attExpr = f.getDefExprNode();
						
						if(attExpr ==null){
							System.out.println("The attribute " + f.getFuncName() + " is not defined!");
							continue;
						}
					}
					else
					   attExpr =ExprNodeFactory.createMemberFunctionCall(f.getFuncName(), objExpr.copy(), realArgs);
					
					// A failed computation becomes the constant unknown, so every attribute that
					// has a definition contributes an equation.
					ExprNode nValueForAttrib = WPCalculationUtils.SimpleWPC(attExpr, pptExit, pptEntrance, dependencies);
					
					if(nValueForAttrib != null && objExpr.equals(ExprNodeFactory.createID("this", null))){
						if(!attExpr.equals(nValueForAttrib)){
							List<String> mtdParas = new ArrayList<String>();
							List<SingleVariableDeclaration> paras = mtd.parameters();
							for(SingleVariableDeclaration svd: paras){
								mtdParas.add(svd.getName().getIdentifier());
							}
						    nValueForAttrib.buildSymTabRecursively(null);
						    nValueForAttrib = ExprNodeUtils.getEquivExprWithConstParaAndAttOnly(nValueForAttrib, mtdParas, funcs, null, true, dependencies);
						}
						else{
							nValueForAttrib = ExprNodeFactory.createMemberFunctionCall(f.getFuncName(), objExpr.copy(), null);
						}
					}

					ExprNode simpNValueForAtt;
					if(nValueForAttrib == null){
						simpNValueForAtt =ExprNodeFactory.createConst("unknown");
					}
					else{
						simpNValueForAtt = ExprNodeSimplification.simplifyAtPPT(ExprNodeUtils.clearAT(nValueForAttrib, pptEntrance), pptEntrance, new ArrayList<>(), true, dependencies);
					}
					
					// Equations attr(obj) == value are chained left-nested with &&. A model with
					// no attribute functions leaves the result null.
					ExprNode attbFuncValueEQExprNode = ExprNodeFactory.create("==", ExprNodeFactory.createMemberFunctionCall(f.getFuncName(), objExpr, null), simpNValueForAtt)	;
				
					if(theTotalExprNode == null){
						theTotalExprNode = attbFuncValueEQExprNode;
					}
					else{
						theTotalExprNode = ExprNodeFactory.create("&&", theTotalExprNode,attbFuncValueEQExprNode );
					}
				}
				return theTotalExprNode;
			} // end if

			// The interface path pushes back attr(obj) directly, without the rewrite used for this
			// in the class path.
			if (Demo.projectExt.interfaceModels.containsKey(objT
					.getDefName())) {
				InterfaceModel intfMod = Demo.projectExt.interfaceModels.get(objT.getDefName());
				List<FuncSymbol> funcs = intfMod.getFunctionSymbols();
				for(FuncSymbol f:funcs){
					if(!f.getSymbolType().equals("attrib")){
						continue;
					}
					List<ExprNode> realArgs = new ArrayList<ExprNode>();
					ExprNode attExpr =ExprNodeFactory.createMemberFunctionCall(f.getFuncName(), objExpr.copy(), realArgs);
					ExprNode nValueForAttrib = WPCalculationUtils.SimpleWPC(attExpr, pptExit, pptEntrance, dependencies);
					
					ExprNode simpNValueForAtt;
					if(nValueForAttrib == null){
						simpNValueForAtt =ExprNodeFactory.createConst("unknown");
					}
					else{
						simpNValueForAtt = ExprNodeSimplification.simplifyAtPPT(ExprNodeUtils.clearAT(nValueForAttrib, pptEntrance), pptEntrance, new ArrayList<>(), true, dependencies);
					}
					
					ExprNode attbFuncValueEQExprNode = ExprNodeFactory.create("==", ExprNodeFactory.createMemberFunctionCall(f.getFuncName(), objExpr, null), simpNValueForAtt)	;
					
					if(theTotalExprNode == null){
						theTotalExprNode = attbFuncValueEQExprNode;
					}
					else{
						theTotalExprNode = ExprNodeFactory.create("&&", theTotalExprNode,attbFuncValueEQExprNode );
					}
				}
				return theTotalExprNode;
			} // end if

            System.err
					.println("We can not get the new value for the modified memory \n"
							+ mmem.getText2() + ": class info not found");
			return null;
		}
		else{
			System.err.println("We can not get the new value for the modified memory " + mmem.getText2());
		    return null;
		}
	}

	private static ExprNode ComposeExprNode(List<ExprNode> comExprs,
			List<ExprNode> conExprLst) {
		// Joins copies of the common pieces, then the conditional pieces, into a left-nested +
		// chain. Both lists empty gives null. Example: [a, b] and [c] give (a + b) + c.
		ExprNode resultExpr = null;

		for (ExprNode comExpr : comExprs) {
			if (resultExpr == null) {
				resultExpr = comExpr.copy();
			} else {
				resultExpr = ExprNodeFactory.create("+", resultExpr,
						comExpr.copy());
			}
		}

		for (ExprNode comExpr : conExprLst) {
			if (resultExpr == null) {
				resultExpr = comExpr.copy();
			} else {
				resultExpr = ExprNodeFactory.create("+", resultExpr,
						comExpr.copy());
			}
		}

		return resultExpr;
	}

	private static void FlatAddExprs(ExprNode exp, List<ExprNode> commonExpLst,
			List<ExprNode> conditionalExpLst) {
		// Splits a + tree into leaves. Set constructors and member calls go to commonExpLst unless
		// an Equivalent one is already there. Conditionals always go to conditionalExpLst, and
		// anything else is reported and dropped. Example: mkset(p) + (c ? q : r) + mkset(p) gives
		// common [mkset(p)] and conditional [c ? q : r].
		if (exp instanceof AddExprNode) {
			ExprNode left = exp.getOpndNoCopy(0), right = exp.getOpndNoCopy(1);

			FlatAddExprs(left, commonExpLst, conditionalExpLst);
			FlatAddExprs(right, commonExpLst, conditionalExpLst);
			return;
		} else if (exp instanceof MakeSetExprNode
				|| exp instanceof MemberFunctionCallExprNode) {
			for (ExprNode e : commonExpLst) {
				if (Equivalent(exp, e)) {
					return;
				}
			}

			commonExpLst.add(exp);
		} else if (exp instanceof ConditionExprNode) {
			conditionalExpLst.add(exp);
		} else {
			System.err.println("Unexpected ExprNode of type "
					+ exp.getClass().getName());
		}
	}

	private static boolean Equivalent(ExprNode e1, ExprNode e2) {
		// Basic nodes are compared only by their getText2 text. Other nodes must share the class
		// name and operand count, and their operands must be pairwise Equivalent.
		if ((e1 instanceof BasicExprNode) && (e2 instanceof BasicExprNode)) {
			return (((BasicExprNode) e2).getText2().equals(e1.getText2()));
		}
		if (!e1.getClass().getName().equals(e2.getClass().getName())) {
			return false;
		}

		if (e1.getOperantsNoCopy().size() != e2.getOperantsNoCopy().size()) {
			return false;
		}

		// for basic expresion nodes e1.equals(e2) is not true.

		for (int i = 0; i < e1.getOperantsNoCopy().size(); i++) {
			if (!Equivalent((ExprNode) e1.getOperantsNoCopy().get(i), (ExprNode) e2
					.getOperantsNoCopy().get(i))) {
				return false;
			}
		}

		return true;
	}

	public static ExprNode simplifyMemoryExpr(ExprNode exp) {
		// existingSet starts empty. The result lists the common pieces first and the conditional
		// pieces after them, or is null when the expression yields neither.
		List<ExprNode> existingSet = new ArrayList<ExprNode>();
		List<ExprNode> comExprs = new ArrayList<ExprNode>();
		List<ExprNode> condExprs = new ArrayList<ExprNode>();

		InnerSimplifyMemoryExpr(exp, existingSet, comExprs, condExprs);
		return ComposeExprNode(comExprs,condExprs);
	}

	/**
	 * In this function, the common expressions are gotten into comExprs ;
	 * comExprs = +_{i\in [1 ... k]}^{op} expr_i; whle op is
	 * either can be "+"/"cup"(for sets)
	 * 
	 * the condition expression is stored into condExprs; condExprs =
	 * ?-:-exprs. Note that the exprs may be a function call as well.
	 * 
	 * The real value is represented by comExprs + condExprs
	 * 
	 * @param exp
	 * @param existingSet
	 * @param comExprs
	 * @param condExprs
	 */
	public static void InnerSimplifyMemoryExpr(ExprNode exp,
			List<ExprNode> existingSet, List<ExprNode> comExprs,
			List<ExprNode> condExprs) {

		// A set constructor or a member call is copied into comExprs. Any kind other than +, set
		// constructor, member call or conditional adds nothing.
		List<ExprNode> condLst = new ArrayList<ExprNode>();

		if ((exp instanceof MakeSetExprNode)
				|| (exp instanceof MemberFunctionCallExprNode)) {
			comExprs.add(exp.copy());
		} else if (exp instanceof AddExprNode) {
			// After flattening, each conditional leaf is simplified recursively. Its common pieces
			// land directly in comExprs, and its rebuilt conditionals are appended to condExprs.
			condLst = new ArrayList<ExprNode>();
			FlatAddExprs(exp, comExprs, condLst);

			// Now we combine all common expressions together
			List<ExprNode> allExistingList = new ArrayList<ExprNode>();
			allExistingList.addAll(existingSet);
			allExistingList.addAll(comExprs);

			List<ExprNode> conExprLst = new ArrayList<ExprNode>();

			for (ExprNode conditionExp : condLst) {
				InnerSimplifyMemoryExpr(conditionExp, allExistingList, comExprs,
						conExprLst);
				allExistingList.addAll(comExprs);
			}
			condExprs.addAll(conExprLst);

		} else if (exp instanceof ConditionExprNode) {
			// A conditional is rebuilt from its simplified branches, keeping the original
			// condition node.
			ExprNode conExpr = exp.getOpndNoCopy(0);
			ExprNode thenBranch = exp.getOpndNoCopy(1);
			ExprNode elseBranch = exp.getOpndNoCopy(2);

			List<ExprNode> thenCompExprs = new ArrayList<ExprNode>();
			List<ExprNode> thenConExprs = new ArrayList<ExprNode>();
			InnerSimplifyMemoryExpr(thenBranch, existingSet, thenCompExprs,
					thenConExprs);

			List<ExprNode> elseCompExprs = new ArrayList<ExprNode>();
			List<ExprNode> elseConExprs = new ArrayList<ExprNode>();
			InnerSimplifyMemoryExpr(elseBranch, existingSet, elseCompExprs,
					elseConExprs);

			List<ExprNode> commonExprs = FindCommonExprsAndRemove(
					thenCompExprs, elseCompExprs);
			comExprs.addAll(commonExprs);

			ExprNode vsetExpr = ExprNodeFactory.createConst("vset");
			ExprNode t = ComposeExprNode(thenCompExprs, thenConExprs);
			ExprNode e = ComposeExprNode(elseCompExprs, elseConExprs);
			// If both branches reduce to nothing, the conditional is dropped. A single empty
			// branch becomes vset. Example: c ? mkset(p) : (nothing) gives c ? mkset(p) : vset.
			if (t == null && e == null) {
				return;
			} else {
				if (t == null) {
					t = vsetExpr.copy();
				}
				if (e == null) {
					e = vsetExpr.copy();
				}
			}

			ExprNode c = ExprNodeFactory.create(conExpr, t, e);

			condExprs.add(c);

		}

	}

	private static List<ExprNode> FindCommonExprsAndRemove(
			List<ExprNode> thenCompExprs, List<ExprNode> elseCompExprs) {

		// Currently no common expressions are extracted.
		List<ExprNode> delList = new ArrayList<ExprNode>();

		// Both input lists are left unchanged, and the returned list is always empty.
		return delList;
	}

	/**
	 * Maps a single JDT expression at program point ppt to the memory it writes. Assignments and
	 * prefix or postfix ++/-- give mkset(&operand). Annotations, array initialisers, instance
	 * creations, method and super method calls, and any unlisted kind print a message and give
	 * null. The remaining listed kinds give vset without inspecting their operands.
	 */
	private static ExprNode getModifiedMemoryOfAnExpression(Expression exp,
			int ppt) {

		// Annotation
		if (exp instanceof Annotation) {
			System.out.println("Expressions of the type "
					+ exp.getClass().getName() + " is not supported!");
			return null;
		}

		// ArrayAccess
		if (exp instanceof ArrayAccess) {
			return ExprNodeFactory.createConst("vset");
		}

		// ArrayCreation
		if (exp instanceof ArrayCreation) {
			return ExprNodeFactory.createConst("vset");
		}

		// ArrayInitializer
		if (exp instanceof ArrayInitializer) {
			System.out.println("Expressions of the type "
					+ exp.getClass().getName() + " is not supported!");
			return null;
		}

		// Assignment
		if (exp instanceof Assignment) {

			// Only the left-hand side is turned into an expression node; the right-hand side is
			// not inspected.
			Expression leftExp = ((Assignment) exp).getLeftHandSide();

			ExprNode leftExpNode = ExprNodeUtils.constructAntlrExprNode(
					leftExp, ppt);

			// Currently we assume that, all class types may be modified
			ExprNode addrExp = ExprNodeFactory.create("&", leftExpNode);
			ExprNode addrSet = ExprNodeFactory.createMakeSetExprNode(addrExp);

			return addrSet;
		}

		// BooleanLiteral
		if (exp instanceof BooleanLiteral) {
			return ExprNodeFactory.createConst("vset");
		}

		// CastExpression
		if (exp instanceof CastExpression) {
			return ExprNodeFactory.createConst("vset");
		}

		// CharacterLiteral
		if (exp instanceof CharacterLiteral) {
			return ExprNodeFactory.createConst("vset");
		}

		// ClassInstanceCreation
		if (exp instanceof ClassInstanceCreation) {
			System.out.println("Expressions of the type "
					+ exp.getClass().getName() + " is not supported!");
			return null;
		}

		// ConditionalExpression
		if (exp instanceof ConditionalExpression) {
			return ExprNodeFactory.createConst("vset");
		}

		// FieldAccess
		if (exp instanceof FieldAccess) {
			return ExprNodeFactory.createConst("vset");
		}

		// InfixExpression
		if (exp instanceof InfixExpression) {
			return ExprNodeFactory.createConst("vset");
		}

		// InstanceofExpression
		if (exp instanceof InstanceofExpression) {
			return ExprNodeFactory.createConst("vset");
		}

		// MethodInvocation
		if (exp instanceof MethodInvocation) {
			System.out.println("Expressions of the type "
					+ exp.getClass().getName() + " is not supported!");
			return null;
		}

		// Name
		if (exp instanceof Name) {
			return ExprNodeFactory.createConst("vset");
		}

		// NullLiteral
		if (exp instanceof NullLiteral) {
			return ExprNodeFactory.createConst("vset");
		}

		// NumberLiteral
		if (exp instanceof NumberLiteral) {
			return ExprNodeFactory.createConst("vset");
		}

		// ParenthesizedExpression
		if (exp instanceof ParenthesizedExpression) {

			return ExprNodeFactory.createConst("vset");

		}

		// PostfixExpression
		if (exp instanceof PostfixExpression) {
			ExprNode e = ExprNodeUtils.constructAntlrExprNode(
					((PostfixExpression) exp).getOperand(), ppt);
			ExprNode addrExp = ExprNodeFactory.create("&", e);
			ExprNode addrSet = ExprNodeFactory.createMakeSetExprNode(addrExp);

			return addrSet;
		}

		// PrefixExpression
		if (exp instanceof PrefixExpression) {

			// Unary ~, -, ! and + give vset. The remaining prefix operators, ++ and --, give the
			// address set of their operand.
			if (((PrefixExpression) exp).getOperator() == PrefixExpression.Operator.COMPLEMENT
					|| ((PrefixExpression) exp).getOperator() == PrefixExpression.Operator.MINUS
					|| ((PrefixExpression) exp).getOperator() == PrefixExpression.Operator.NOT
					|| ((PrefixExpression) exp).getOperator() == PrefixExpression.Operator.PLUS) {
				return ExprNodeFactory.createConst("vset");
			} else {
				ExprNode e = ExprNodeUtils.constructAntlrExprNode(
						((PrefixExpression) exp).getOperand(), ppt);
				ExprNode addrExp = ExprNodeFactory.create("&", e);
				ExprNode addrSet = ExprNodeFactory.createMakeSetExprNode(addrExp);

				return addrSet;
			}
		}

		// StringLiteral
		if (exp instanceof StringLiteral) {
			return ExprNodeFactory.createConst("vset");
		}

		// SuperFieldAccess
		if (exp instanceof SuperFieldAccess) {
			return ExprNodeFactory.createConst("vset");
		}

		// SuperMethodInvocation
		if (exp instanceof SuperMethodInvocation) {
			System.out.println("Expressions of the type "
					+ exp.getClass().getName() + " is not supported!");
			return null;
		}

		// ThisExpression
		if (exp instanceof ThisExpression) {
			return ExprNodeFactory.createConst("vset");
		}

		// TypeLiteral
		if (exp instanceof TypeLiteral) {
			return ExprNodeFactory.createConst("vset");
		}

		// VariableDeclarationExpression
		if (exp instanceof VariableDeclarationExpression) {
			return ExprNodeFactory.createConst("vset");
		}

		System.out.println("Expressions of the type "
				+ exp.getClass().getName() + " is not supported!");

		return null;

	}

	@SuppressWarnings("unused")
	static void getMethodReturnValueInClass(TypeDeclaration type, File file,
			Project pro) {
		// Prints the return expression and the modified-memory result for every method declared
		// directly in the type.
		for (MethodDeclaration mtd : type.getMethods()) {
			System.out
					.println("++++++++++++++++++++++++++++++++++++++++++++++++++");

			System.out.println("Now analysis the method "
					+ mtd.getName().getFullyQualifiedName());

			// Constructors, whose return type is null, and void methods skip the return-value
			// step. Every method still gets its modified memory and new values analysed.
			if (mtd.getReturnType2() != null
					&& (!mtd.getReturnType2().isPrimitiveType() || ((PrimitiveType)mtd.getReturnType2()).getPrimitiveTypeCode() != PrimitiveType.VOID)) {

				Set<Object> dependencies = new HashSet<Object>();
				String mtdId = MethodUtils.getMethodIdStr(mtd);
				ExprNode retval = GetReturnValueExpression(mtdId, mtd, dependencies);
				
				if (retval == null) {
					System.out.println("Can not find return value expression");
				} else {
					System.out.println("The return expression: "
							+ retval.toString());
				}
			}

			List<ExprNode> modiMemoryList = GetModifiedMemoryExpressionAndNewValues(MethodUtils.getMethodIdStr(mtd), type, mtd);

			if (modiMemoryList == null) {
				System.out.println("Can not find the modified memory expression;");
			} else {
				System.out.println("The modified memory expression : " + modiMemoryList.toString());
			}

			System.out
					.println("End of analysis results the method "
							+ mtd.getName().getFullyQualifiedName());
			System.out
					.println("++++++++++++++++++++++++++++++++++++++++++++++++++");

			System.out.println();
			System.out.println();
		}
	}

	@SuppressWarnings("unused")
	static void getMethodReturnValueInCU(CompilationUnit cu, File file,
			Project pro) {
		@SuppressWarnings("unchecked")
		List<Object> typeList = cu.types();

		for (Object typeObj : typeList) {
			// Only top-level TypeDeclarations whose binding is a class are visited; interfaces and
			// other kinds of type are skipped.
			if (!(typeObj instanceof TypeDeclaration)) {
				continue;
			}
			TypeDeclaration type = (TypeDeclaration) typeObj;

			if (type.resolveBinding().isClass()) {
				getMethodReturnValueInClass(type, file, pro);
			}
		}
	}

	@SuppressWarnings("unused")
	static void getMethodReturnValueInFile(File file, Project pro) {
		CompilationUnit cu = Demo.getCUByFilePath(file.getAbsolutePath());
		getMethodReturnValueInCU(cu, file, pro);
	}

	static void getMethodReturnValueInFiles(File path, Project pro) {
		// Entries whose names match the DirFilter pattern are listed. A listed entry that is a
		// directory is descended into, and any other entry is analysed as a source file.
		String[] files = path.list(new DirFilter("\\w+.java"));

		for (String filePath : files) {
			File file = new File(path + Demo.fileDelima + filePath);
			if (file.isDirectory()) {
				getMethodReturnValueInFiles(file, pro);
			} else {
				getMethodReturnValueInFile(file, pro);
			}
		}
	}

	static void getMethodReturnValueInDir(File path, Project pro) {

		// Files directly under path are analysed first, and then each subdirectory is visited
		// recursively.
		File[] files = path.listFiles();
		if (path.getAbsolutePath().equalsIgnoreCase(path.getAbsolutePath())) {
			getMethodReturnValueInFiles(path, pro);
		}

		for (File file : files) {
			if (file.isDirectory()) {
				getMethodReturnValueInDir(file, pro);
			}
		}
	}

	public static void getMethodReturnValueForProject(Project pro) {
		// Starts the walk at the project's root file.
		File rootFile = pro.getProjectFile();
		getMethodReturnValueInDir(rootFile, pro);
	}

	/**
	 * This is the function for generating "real" formulas in a method.
	 * 
	 * 1. check whether the statement points is discharged, 
	 * 2. calculate the weakest 
	 * precondition of the mandatory fromula.
	 * 
	 * @param mtd
	 */
	public static void AnalysisMandatoryFrmulasInMethod(MethodDeclaration mtd) {
		// Program points are processed in list order. A null list aborts with a message.
		List<Integer> ppts = MethodUtils.getPPTsInMethod(mtd);

		if (ppts == null) {
			System.err.println("There is not ppts in the method"
					+ MethodUtils.getMethodIdStr(mtd));
			return;
		}
		for (Integer pid : ppts) {
			AnalysisMandatoryFormulas(pid.intValue(), mtd);
		}
	}

	/**
	 * get the nearest meet point of treated loops from curPPT to its previous
	 * ppt, with name prevPPT. return -1 if not found.
	 * 
	 * @param curPPT
	 * @return
	 */
	public static int getNearestMeetPPT(int curPPT, int prevPPT, int entrancePPT) {
		// Walks backward from curPPT. Reaching the entrance yields -1; this is checked first, so
		// it wins even when the entrance equals prevPPT. Reaching prevPPT or a meet point of
		// treated loops yields that point. A point right after a loop jumps to the point before
		// it, and otherwise the first predecessor is followed.
		if(curPPT == entrancePPT){
			return -1;
		}
		if (prevPPT == curPPT) {
			return curPPT;
		} else if (Demo.project.isMeetPointOfTreatedLoops(curPPT)) {
			return curPPT;
		} else {

			// Example: point 20 right after a loop that starts at 15, where 15 is not a meet point
			// but its first predecessor 14 is, returns 14. Predecessors other than the first are
			// never examined.
			Statement st = Demo.project.getStBeforePPT(curPPT);
			if (st != null && StatementUtils.isLoop(st)) {
				int pPPT = Demo.project.getPPTBeforeStatement(st);
				return getNearestMeetPPT(pPPT, prevPPT, entrancePPT);
			} else {
				List<Integer> prevPPTs = Demo.project.getPreds(curPPT);
				if (prevPPTs == null || prevPPTs.size() == 0) {
					return -1;
				} else {
					return getNearestMeetPPT(prevPPTs.get(0), prevPPT,
							entrancePPT);
				}
			}
		}
	}

	/**
	 * from curPPT to prePPT, bExpr cross some loops, from the exit of one loop
	 * to the after, calculate the weakest condition. Finally, we can "at" it
	 * w.r.t. the prePPT.
	 * 
	 * @param curPPT
	 * @param prevPPT
	 * @param bExpr
	 * @return
	 */
	public static ExprNode WPCThroughTreatedLoop(MethodDeclaration mtd,
			int curPPT, int prevPPT, int entrancePPT, ExprNode bExpr, Set<Object> dependencies) {

		// Repeats the following until -1, the entrance or prevPPT is reached, or a step fails.
		// From the current point back to the nearest meet point: compute the precondition, guard
		// it with the loop-free path condition, clear the marker, simplify, then push it before
		// the loop.
		int curPid = curPPT;
		
		String mtdId = MethodUtils.getMethodIdStr(mtd);

		// The search starts at curPPT itself, so a curPPT that is already a meet point is its own
		// first stop.
		int pptStop = getNearestMeetPPT(curPid, prevPPT, entrancePPT);

		ExprNode curExpr = bExpr;
		while (pptStop != -1 && pptStop != entrancePPT && pptStop != prevPPT
				&& curExpr != null) {

			TypeCheck.assignTypeToExprInPPT(curExpr, curPid,null);

			ExprNode equivExpr = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(
					curExpr, curPid, pptStop, false, dependencies);
			if (equivExpr == null) {
				System.out.println("We can not calculate the precondition at "
								+ pptStop
								+ " of "
								+ curExpr
								+ " at "
								+ curPid);
				return null;
			}

			ExprNode pathCondition = PathAnalysisUtils.getPathWOLoopCondition(curPid, pptStop, mtdId, dependencies);

			ExprNode stopWPC;

			if (pathCondition == null) {
				stopWPC = equivExpr;
			} else {

				// Example: a path condition i < n and an equivalent expression x > 0 give i < n =>
				// x > 0, which is then stripped of its marker at the stop point.
				stopWPC = ExprNodeFactory.create("=>", pathCondition, equivExpr);
			}
			stopWPC = ExprNodeUtils.clearAT(stopWPC, pptStop);

			stopWPC = ExprNodeUtils.SimplifyBySyntax(stopWPC);

			// The stop point must be the meet point of some loop statement. Otherwise the whole
			// computation returns null.
			Statement loopSt = Demo.project.getLoopsFromMeetPoint(pptStop);
			if (loopSt == null) {
				System.out.println("The program point " + pptStop
						+ " is not a meet point of some loop");
				System.out.println("Fail to get preconditoin of " + bExpr
						+ " at " + curPPT);
				return null;
			}

			// push all conditions to the location before the loop
			curExpr = EnhancedForStatementAnalysis
					.PreconditionBeforeLoopWRTmeetCondition(mtd, loopSt,
							stopWPC, dependencies);

			if (curExpr == null) {
				System.out.println("We can not calculate the precondition of "
						+ stopWPC.getText2() + " at the before ");
				System.out.println(loopSt.toString());
				return null;
			}

			// The next iteration continues from the point just before that loop, with the
			// expression simplified there.
			curPid = Demo.project.getPPTBeforeStatement(loopSt);

			curExpr = ExprNodeSimplification.simplifyAtPPT(curExpr, curPid,
					new ArrayList<>(), true, dependencies);

			pptStop = getNearestMeetPPT(curPid, prevPPT, entrancePPT);
		}

		// If no loop was crossed, curExpr is still bExpr and curPid is still curPPT.
		TypeCheck.assignTypeToExprInPPT(curExpr, curPid,null);

		ExprNode wpc = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(curExpr,
				curPid, entrancePPT, false, dependencies);

		// The final step goes from the current point to the entrance and is guarded by the path
		// condition across treated loops. A failure of either part gives null.
		ExprNode pathCon = PathAnalysisUtils.getPathConditionAcrossTreatedLoop(
				 curPid, entrancePPT, mtdId, dependencies);

		if (wpc == null || pathCon == null) {
			return null;
		}

		ExprNode finalWPC = ExprNodeFactory.create(
				"=>", pathCon, wpc);
		finalWPC.setParathesis();

		finalWPC = ExprNodeSimplification.simplifyAtPPT(finalWPC, entrancePPT,
				new ArrayList<>(), false, dependencies);

		return finalWPC;
	}

	

	/**
	 * For every formula at pid that is not yet proved, computes its weakest
	 * precondition at the entrance of the method, inserts it there and marks
	 * the formula as proved by it.
	 * 
	 * @param pid
	 * @param mtd
	 */
	public static void AnalysisMandatoryFormulas(int pid, MethodDeclaration mtd) {

		// Formulas located at the entrance itself are not processed.
		int entrancePPT = Demo.project.getMethodEntrance(MethodUtils
				.getMethodIdStr(mtd));

		if (pid == entrancePPT) {
			return;
		}

		ProgramPointModel pmodel = Demo.projectExt.pptModels
				.get(pid);

		if (pmodel == null) {
			return;
		}

		List<Formula> pptForms = pmodel.getFormulas();

		if (pptForms == null) {
			return;
		}

		// For every formula, we just compute the weakest precondition of
		// "formula" generated from it.
		for (Formula f : pptForms) {
			// Formulas already marked true are skipped, so a rerun only handles the ones still
			// open.
			if (f.getStatus()) {
				continue;
			}

			ExprNode manFExpr = f.getExprWithType();
			if (manFExpr == null) {
				continue;
			}

			System.err.println("Now we compute WP of " + f.getFormula()
					+ " at " + pid);

			Set<Object> dependencies = new HashSet<Object>();

			// prevPPT and the entrance are both the entrance point here, so the walk runs back to
			// the entrance.
			ExprNode wpc = WPCThroughTreatedLoop(mtd, pid, entrancePPT,
					entrancePPT, manFExpr, dependencies);

			if (wpc == null) {
				System.err.println("Weakest pre-codnition not found!");
				continue;
			} else {
				System.err.println("Weakest pre-condition of "
						+ f.getFormula() + " at " + pid + " is "
						+ wpc.getText2());

				// On success the formula is marked true and the precondition is inserted at the
				// entrance with status false. The inserted formula and every dependency become its
				// proof objects.
				f.setStatus(true);
				f.setProvedbyType(0);

				Formula form = new Formula();
				form.setFormula(wpc);
				form.setType(1);
				form.setStatus(false);
				form.setProvedbyType(0);
				form.setGroupby(9);

				// realWPC is the formula inserted.
				Formula realWPC = FormulaUtils.InsertFormula( entrancePPT, form);

				f.addProvedByObj(realWPC);
				for (Object d : dependencies) {
					f.addProvedByObj(d);
				}

				System.out.println(wpc.getText2() + " inserted at "
						+ entrancePPT);
			}
		}
	}

}
