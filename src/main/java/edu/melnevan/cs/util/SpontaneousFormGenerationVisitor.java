/*
 * Walks a JDT syntax tree and inserts spontaneous formulas at program points (ppts). It inserts a
 * branch or loop condition before the code it guards, and its negation before an else branch. It
 * inserts switch-equals-case after each case label, and non-null for each catch parameter. After
 * each method or constructor call it inserts that callee's postconditions, rewritten in terms of
 * the call's receiver, result and arguments. All ppt lookups and method models come from the
 * static state in Demo.project and Demo.projectExt, and all formulas go through
 * FormulaUtils.InsertFormula. Every visit returns false, so this visitor does not descend into the
 * children of a handled node.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.Postcondition;
import edu.melnevan.cs.ui.Demo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

public class SpontaneousFormGenerationVisitor extends ASTVisitor{
	/**
	 * For each non-default case, builds switchExpr == caseExpr and inserts it at the ppt after
	 * that case's expression. For example, switch(x){case 1: ... case 2: ...} yields x == 1 after
	 * the label expression 1 and x == 2 after 2.
	 */
	public boolean visit(SwitchStatement swst){
		List<Expression> caseexps = new ArrayList<Expression>();
		Expression swexp = swst.getExpression();
		boolean hasDefault = true;
		List<Statement> sts = swst.statements();
		for (int i=0; i<sts.size(); i++){
			Statement s = sts.get(i);
			// Default labels have no expression and the case bodies are plain statements, so only
			// non-default SwitchCase entries produce a formula.
			if (s instanceof SwitchCase && !((SwitchCase) s).isDefault()){
				Expression exp = ((SwitchCase) s).getExpression();
				caseexps.add(exp);
				
				//SpontaneousForm:  the_expression_in_switch == the_expression_in_case
				ExprNode condExpr = ExprNodeFactory.create("==", 
						ExprNodeUtils.constructAntlrExprNode(swexp), ExprNodeUtils.constructAntlrExprNode(((SwitchCase) s).getExpression()));
				// The provedbyType 4, status true, groupby 10 triple is set the same way for every
				// condition- and catch-derived formula in this class.
				Formula SponFormBeforeThen = new Formula();
				SponFormBeforeThen.setFormula(condExpr);
				SponFormBeforeThen.setProvedbyType(4);
				SponFormBeforeThen.setStatus(true);
				SponFormBeforeThen.setGroupby(10);
				FormulaUtils.InsertFormula(Demo.project.getPPTAfterExp(exp), SponFormBeforeThen);
			}
		}
		return false;
	}
	/**
	 * Inserts the loop condition as true at the ppt before the body.
	 */
	public boolean visit(ForStatement fst){
		Statement body = fst.getBody();
		Expression exp = fst.getExpression();
		
		//SpontaneousForm:  condition in for = true
		int pptBeforeBody = Demo.project.getPPTBeforeStatement(body);
		// A for without a condition, such as for(;;), has a null expression, so nothing is
		// inserted for it.
		ExprNode condExpr = (exp == null) ? null : ExprNodeUtils.constructAntlrExprNode(exp);
		if (condExpr != null){
			Formula SponFormBeforeThen = new Formula();
			SponFormBeforeThen.setFormula(condExpr);
			SponFormBeforeThen.setProvedbyType(4);
			SponFormBeforeThen.setStatus(true);
			SponFormBeforeThen.setGroupby(10);
			FormulaUtils.InsertFormula(pptBeforeBody, SponFormBeforeThen);
		}
		return false;
	}
	/**
	 * Inserts the condition before the then branch and its negation before the else branch. For
	 * example, if (a > 0) ... else ... gives a > 0 before then and not(a > 0) before else.
	 */
	public boolean visit(IfStatement ifst){
		Statement thenSt = ifst.getThenStatement();
		Statement elseSt = ifst.getElseStatement();
		Expression controlExp = ifst.getExpression();
		// A null result from the conversion skips both insertions below.
		ExprNode condExpr = ExprNodeUtils.constructAntlrExprNode(controlExp);
		
		//SpontaneousForm:  condition in if = true
		if (thenSt != null && condExpr != null){
			Formula SponFormBeforeThen = new Formula();
			// Each formula gets its own copy, so the then formula and the wrapped else formula
			// never share one node tree.
			SponFormBeforeThen.setFormula(condExpr.copy());
			SponFormBeforeThen.setProvedbyType(4);
			SponFormBeforeThen.setStatus(true);
			SponFormBeforeThen.setGroupby(10);
			FormulaUtils.InsertFormula(Demo.project.getPPTBeforeStatement(thenSt), SponFormBeforeThen);
		}
		
		//SpontaneousForm:  condition in else = false
		if (elseSt!=null && condExpr!=null){
			ExprNode notcond = ExprNodeFactory.create("not", condExpr.copy());
			Formula SponFormBeforeElse = new Formula();
			SponFormBeforeElse.setFormula(notcond);
			SponFormBeforeElse.setProvedbyType(4);
			SponFormBeforeElse.setStatus(true);
			SponFormBeforeElse.setGroupby(10);
			FormulaUtils.InsertFormula(Demo.project.getPPTBeforeStatement(elseSt), SponFormBeforeElse);
		}
		return false;
	}
	/**
	 * Inserts the condition as true before the loop body; no negated formula is added after the
	 * loop.
	 */
	public boolean visit(WhileStatement whst){
		Expression exp = whst.getExpression();
		Statement body = whst.getBody();
		
		//SpontaneousForm:  condition in while = true
		ExprNode condExpr = ExprNodeUtils.constructAntlrExprNode(exp);
		if (condExpr != null){
			Formula SponFormBeforeThen = new Formula();
			SponFormBeforeThen.setFormula(condExpr);
			SponFormBeforeThen.setProvedbyType(4);
			SponFormBeforeThen.setStatus(true);
			SponFormBeforeThen.setGroupby(10);
			FormulaUtils.InsertFormula(Demo.project.getPPTBeforeStatement(body), SponFormBeforeThen);
		}
		
		return false;
	}
	/**
	 * 1) Instantiate the postcondition of the pointcut method at the ppt after this invocation, 
	 *    and then insert these instantiated postcondition;
	 *    Instantiate: from the property of the function to that property for the invocation at the ppt
	 * 
	 * 2) Assumption:  
	 *   we assume that the invocation satisfies the precondition of the invoked method;
	 */
	@Override
	public boolean visit(ConstructorInvocation ci){
		// this(...) is a statement, so the ppt is taken after the statement, unlike new C(...),
		// which is an expression.
		int pptAfterInvocation = Demo.project.getPPTAfterStatement(ci);
		IMethodBinding m = ci.resolveConstructorBinding();
		List<Expression> args = ci.arguments();
		return addSpontanceousFormForPostConditions(pptAfterInvocation, m, null, args);
	}
	@Override
	public boolean visit(SuperConstructorInvocation scv){
		// super(...) is handled exactly like this(...): a null object expression makes the helper
		// use "this" as the receiver.
		int pptAfterInvocation = Demo.project.getPPTAfterStatement(scv);
		IMethodBinding m = scv.resolveConstructorBinding();
		List<Expression> args = scv.arguments();
		return addSpontanceousFormForPostConditions(pptAfterInvocation, m, null, args);
	}
	@Override
	public boolean visit(ClassInstanceCreation cic){
		// Passing the creation node itself as objExpr makes the helper use the result node as the
		// receiver.
		int pptAfterInvocation = Demo.project.getPPTAfterExp(cic);
		IMethodBinding m = cic.resolveConstructorBinding();
		List<Expression> args = cic.arguments();
		return addSpontanceousFormForPostConditions(pptAfterInvocation, m, cic, args);
	}
	/**
	 * Builds the actual-value list in the order receiver, result, then arguments. It builds the
	 * matching formal names in the order this, ret, then parameters. It then rewrites each
	 * postcondition of the callee's model from formals to actuals and inserts the result at
	 * pptAfterInvocation. It always returns false.
	 */
	private boolean addSpontanceousFormForPostConditions(int pptAfterInvocation, IMethodBinding m, Expression objExpr, List<Expression> args){
		List<ExprNode> realParas = new ArrayList<ExprNode>();
		ExprNode objExprNode;
		// this(...) and super(...) pass no receiver, so "this" typed as the declaring class stands
		// in for the receiver slot; for new C(...) the receiver is the created object, the result.
		if (objExpr instanceof ClassInstanceCreation){
			objExprNode = ExprNodeFactory.createResultExprNode(pptAfterInvocation, null);
		}else if (objExpr == null){
			TypeForExprNode t = TypeUtils.getTypeFromJDTType(m.getDeclaringClass());
			objExprNode = ExprNodeFactory.createID("this", t);
		}else{
			objExprNode = ExprNodeUtils.constructAntlrExprNode(objExpr);
		}
		
		realParas.add(objExprNode);
		// The second actual is the call's result. For new C(...), the receiver and the result are
		// therefore the same result node.
		realParas.add(ExprNodeFactory.createResultExprNode(pptAfterInvocation, null));
		for (Expression arg : args) {
			Demo.project.getPPTAfterExp(arg);
			ExprNode argNode = ExprNodeUtils.constructAntlrExprNode(arg);
			realParas.add(argNode);
		
		}
		String methodInvocName = MethodUtils.getMethodIdStr(m);
		MethodDeclaration md = Demo.projectExt.methodName2Dec.get(methodInvocName);
		MethodModel mmodel = Demo.projectExt.methodModels.get(methodInvocName);
		// Without a model for the callee, nothing is inserted and the call's subtree is not
		// visited.
		if (mmodel == null){
			System.err.println("Cannot find method model for " + methodInvocName);
			return false;
		}
		// Formal names must line up with realParas index by index. For f(int a, int b) called as
		// o.f(x, y), the formals are [this, ret, a, b] and the actuals are [o, result, x, y].
		List<String> formalParasNames = new ArrayList<String>();
		formalParasNames.add("this");
		formalParasNames.add("ret");
		if (md != null){
			List<SingleVariableDeclaration> formalParas = md.parameters();
			for (SingleVariableDeclaration svd : formalParas){
				formalParasNames.add(svd.getName().getIdentifier());
			}
		}else{//md is null when only the binary of the invoked class is available
			// The positional names param0, param1, ... pair with the arguments in the same order.
			ITypeBinding[] paras = m.getParameterTypes();
			for (int i=0; i<paras.length; i++){
				formalParasNames.add("param" + i);
			}
		}
		
		List<Postcondition> postcons = mmodel.getPostconditions();
		for (Postcondition postcon : postcons){
			ExprNode preconExpr = postcon.getExprNode();
			// Each postcondition is instantiated separately and inserted as its own formula.
			ExprNode instantiatedExpr = SubstitutionUtils.substituteExprsInOneStep(preconExpr, formalParasNames, realParas);
			// Built through the constructor rather than the setters, so it carries different
			// fields from the condition-derived formulas.
			Formula ftmp = new Formula(-1, instantiatedExpr, 0, 3, 
					9, true);
			Formula realF = FormulaUtils.InsertFormula(pptAfterInvocation, ftmp);
			// InsertFormula returns the formula that the ppt keeps. The postcondition is linked as
			// proof only when that formula is ftmp itself; a different returned object is left
			// unchanged.
			if (ftmp == realF){
				realF.addProvedByObj(postcon);
			}
		}
		return false;
	}
	public boolean visit(SingleVariableDeclaration svd){
		// Only catch-clause parameters have a ppt here. Method parameters and other declarations
		// get null and are skipped.
		Integer ppt = Demo.project.getPPTofCatchClauseSVD(svd);
		if (ppt != null){
			String vid = svd.getName().getIdentifier();
			TypeForExprNode t = TypeUtils.getTypeFromJDTType(svd.getType());
			// Builds vid != null, with vid typed from the declared exception type.
			ExprNode nonNullExpr = ExprNodeFactory.create("!=", ExprNodeFactory.createID(vid, t), ExprNodeFactory.createConst("null"));
			Formula SponFormForExeceptionSVD = new Formula();
			SponFormForExeceptionSVD.setFormula(nonNullExpr.copy());
			SponFormForExeceptionSVD.setProvedbyType(4);
			SponFormForExeceptionSVD.setStatus(true);
			SponFormForExeceptionSVD.setGroupby(10);
			FormulaUtils.InsertFormula(ppt.intValue(), SponFormForExeceptionSVD);
		}
		return false;
	}
	/**
	 * Does the same postcondition instantiation as the constructor helper, using the call's own
	 * receiver. For example, list.get(i) gives the actuals [list, result, i], inserted after the
	 * invocation expression.
	 */
	public boolean visit(MethodInvocation miExp){
		IMethodBinding m = miExp.resolveMethodBinding();
		int pptAfterMi = Demo.project.getPPTAfterExp(miExp);
		List<Expression> args = miExp.arguments();
		
		List<ExprNode> realParas = new ArrayList<ExprNode>();
		Expression objExp = miExp.getExpression();
		ExprNode objExprNode;
		// An unqualified call such as foo(x) has no receiver expression, so "this", typed as the
		// method's declaring class, fills the receiver slot.
		if (objExp == null){
			TypeForExprNode t = TypeUtils.getTypeFromJDTType(m.getDeclaringClass());
			objExprNode = ExprNodeFactory.createID("this", t);
		}else{
			objExprNode = ExprNodeUtils.constructAntlrExprNode(objExp);
		}
		
		realParas.add(objExprNode);
		realParas.add(ExprNodeFactory.createResultExprNode(pptAfterMi, null));
		for (Expression arg : args) {
			Demo.project.getPPTAfterExp(arg);
			ExprNode argNode = ExprNodeUtils.constructAntlrExprNode(arg);
			realParas.add(argNode);
		}
		String methodInvocName = MethodUtils.getMethodIdStr(m);
		MethodDeclaration md = Demo.projectExt.methodName2Dec.get(methodInvocName);
		MethodModel mmodel = Demo.projectExt.methodModels.get(methodInvocName);
		// Without a model for the callee, nothing is inserted.
		if (mmodel == null){
			System.err.println("Cannot find method model for " + methodInvocName);
			return false;
		}
		
		// As in the constructor helper, this name order must match realParas position by position.
		List<String> formalParasNames = new ArrayList<String>();
		formalParasNames.add("this");
		formalParasNames.add("ret");
		if (md != null){
			List<SingleVariableDeclaration> formalParas = md.parameters();
			for (SingleVariableDeclaration svd : formalParas){
				formalParasNames.add(svd.getName().getIdentifier());
			}
		}else{//md is null when only the binary of the invoked class is available
			ITypeBinding[] paras = m.getParameterTypes();
			for (int i=0; i<paras.length; i++){
				formalParasNames.add("param" + i);
			}
		}
		
		List<Postcondition> postcons = mmodel.getPostconditions();
		for (Postcondition postcon : postcons){
			ExprNode preconExpr = postcon.getExprNode();
			ExprNode instantiatedExpr = SubstitutionUtils.substituteExprsInOneStep(preconExpr, formalParasNames, realParas);
			Formula ftmp = new Formula(-1, instantiatedExpr, 0, 3, 
					9, true);
			// The formula is inserted at the ppt after the whole invocation expression, the same
			// ppt used for its result node.
			Formula realF = FormulaUtils.InsertFormula(pptAfterMi, ftmp);
			if (ftmp == realF){
				realF.addProvedByObj(postcon);
			}
		}
		return false;
	}
}
