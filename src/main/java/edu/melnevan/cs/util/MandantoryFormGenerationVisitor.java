/*
 * Walks a method's JDT syntax tree and, for each array access, field access, division, constructor
 * call and method call, builds a mandatory formula. Such a formula is one of: array not null with
 * its index inside 0..length, receiver not null, divisor not zero, or each callee precondition
 * with the actual arguments put in. Each formula is guarded by the condition under which the
 * expression really runs, found from the enclosing ?:, && and || operators. A formula already
 * present at its program point is skipped; a new one is optionally inserted, then discharged by
 * simplifying it to true or, if verify-in-time is on, by a weakest precondition taken back to the
 * method entrance. setMethodDec must run first, since that discharge uses the method and entrance
 * point it stores.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.ErrorExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.Precondition;
import edu.melnevan.cs.model.Project;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.MethodInfoAnalysis;
import edu.melnevan.cs.util.ExprSimplificationUtils.ExprNodeSimplification;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.TypeLiteral;

public class MandantoryFormGenerationVisitor extends ASTVisitor {

	Project proj;
	/**
	 * When false, new formulas are only counted; they are never typed, inserted or discharged.
	 */
	boolean bInsertFormula = true;
	boolean bShowSteps = false;
	/**
	 * When true, a formula that does not simplify to true is discharged at once through a weakest
	 * precondition at the method entrance.
	 */
	boolean bVerifyInTime = false;
	MethodDeclaration mtd;
	/**
	 * Program point of the method entrance, set by setMethodDec; weakest preconditions are
	 * computed back to it and inserted there.
	 */
	int entrancePPT;
	
	/**
	 * Counts formulas not already present at their point, including those counted while insertion
	 * is off.
	 */
	int manFormCnt = 0;
	int dischargedCnt = 0;

	public int getManFormulaCnt() {
		return manFormCnt;
	}

	public int getDischargedCnt() {
		return dischargedCnt;
	}

	public void setMethodDec(MethodDeclaration m) {
		mtd = m;
		// The entrance is looked up through the global Demo.project, not through proj.
		entrancePPT = Demo.project.getMethodEntrance(MethodUtils.getMethodIdStr(m));
	}

	/**
	 * Incremented together with manFormCnt, at the same places.
	 */
	int cntNewManFormGenerated = 0;
	/**
	 * Expression whose execution condition guards instantiated callee preconditions; each call
	 * visitor sets it first, to null for this(...) and super(...) statements.
	 */
	private Expression invocationExp = null;

	/**
	 * Climbs from exp through its expression ancestors and ANDs together the condition under which
	 * each child is evaluated, innermost first; it stops at the first non-expression ancestor, so
	 * if and loop conditions are not included. For the division in x != 0 && y / x > 1, the > adds
	 * nothing and the && adds x != 0. Returns null when nothing guards exp.
	 */
	private ExprNode genConditionOfExecuteOfExpression(Expression exp) {
		ExprNode condition = null;
		ASTNode cur = exp.getParent();
		ASTNode prev = exp;
		while (cur != null && cur instanceof Expression) {
			ExprNode curCon = null;
			if (cur instanceof ConditionalExpression) {
				ConditionalExpression con = (ConditionalExpression) cur;
				Expression c = con.getExpression();
				Expression t = con.getThenExpression();
				Expression e = con.getElseExpression();

				// When exp lies in the condition itself it always runs, so curCon stays null.
				if (prev != c) {
					curCon = ExprNodeUtils.constructAntlrExprNode(c);
				}

				// The else branch runs only when the condition is false.
				if (prev == e) {
					curCon = ExprNodeFactory.create("not", curCon);
				}
			} else if (cur instanceof InfixExpression) {
				InfixExpression.Operator op = ((InfixExpression) cur).getOperator();
				Expression lOpnd = ((InfixExpression) cur).getLeftOperand();
				Expression rOpnd = ((InfixExpression) cur).getRightOperand();
				// The right operand of && runs only when the left is true, and that of || only
				// when the left is false.
				if (op.equals(InfixExpression.Operator.CONDITIONAL_AND) && prev == rOpnd) {
					curCon = ExprNodeUtils.constructAntlrExprNode(lOpnd);
				} else if (op.equals(InfixExpression.Operator.CONDITIONAL_OR) && prev == rOpnd) {
					curCon = ExprNodeFactory.create("not", ExprNodeUtils.constructAntlrExprNode(lOpnd));
				}
			}
			// The walk moves up before combining, so the next pass sees this node as prev.
			prev = cur;
			cur = cur.getParent();
			if (curCon != null) {
				if (condition == null) {
					condition = curCon;
				} else {
					condition = ExprNodeFactory.create("&&", condition, curCon);
				}// end of if(condition==null)
			}// end of if(curCon!=null)
		}
		return condition;
	}

	public MandantoryFormGenerationVisitor(Project pro, boolean bShow, boolean vit, boolean insertForm) {
		super();
		this.proj = pro;
		bShowSteps = bShow;
		bVerifyInTime = vit;
		this.bInsertFormula = insertForm;
	}

	/**
	 * Stores the formula as type 2, unproved, in group 10; later status and proof links are set on
	 * the object InsertFormula returns.
	 */
	private Formula generateManFormulaAndInsert(int Pid, ExprNode form_expr) {
		Formula form = new Formula();
		form.setFormula(form_expr);
		form.setType(2);
		form.setStatus(false);
		form.setGroupby(10);
		Formula real = FormulaUtils.InsertFormula(Pid, form);
		return real;
	}

	private void geneateMandatoryFormulaAndDischarge(MethodDeclaration mtdDec, ExprNode mandatoryExpr, int pid) {
		if (bShowSteps)
			System.out.println("The mandatory formula " + mandatoryExpr.getText2() + " generated at " + pid);
		// A formula already present at pid is not counted again.
		if (!FormulaUtils.formulaExists(pid, mandatoryExpr)) {
			manFormCnt++;
			cntNewManFormGenerated++;

			if (!bInsertFormula)
				return;

			// Add mandatory formula and the constraints
			TypeCheck.assignTypeToExprInPPT(mandatoryExpr, pid, null);
			// Gathers whatever the simplifier relied on; these become proof links only if the
			// result is true.
			Set<Object> dependencies = new HashSet<Object>();
			ExprNode simpManExpr = ExprNodeSimplification.simplifyAtPPT(mandatoryExpr, pid, new ArrayList<>(),
					false, dependencies);
			// The stored formula is a copy of the unsimplified expression.
			Formula fMan = generateManFormulaAndInsert(pid, mandatoryExpr.copy());

			if (ExprNodeFactory.trueExprNode.equals(simpManExpr)) {
				System.out.println("The mandatory formula is true by simplification!");
				dischargedCnt++;
				fMan.setStatus(true);
				for (Object o : dependencies)
					fMan.addProvedByObj(o);
			} else {
				// Otherwise the formula stays unproved unless verify-in-time is on.
				if (bVerifyInTime) {
					generateWPCAtEntranceOfFormula(mtdDec, fMan, pid);
				}
			}
			// generated a new formula
		} else {
			if (bShowSteps)
				System.out
						.println("                The mandatory formula exists already!" + "\n "
								+ "**************************************" + "\n\n\n");
		}
	}

	/**
	 * Computes a weakest precondition of the formula from pid back to the entrance, using mtd from
	 * setMethodDec. On success it marks the formula proved, records the precondition at the
	 * entrance, and tries to lift it to a method-level precondition.
	 */
	private void generateWPCAtEntranceOfFormula(MethodDeclaration mtdDec, Formula fMan, int pid) {
		Set<Object> deps = new HashSet<Object>();
		ExprNode manExpr = fMan.getExpr().copy();
		// At the entrance itself nothing is propagated, and the status is left as it is.
		if (pid == entrancePPT)// it can be proved by itself at the entrance
			return;
		TypeCheck.assignTypeToExprInPPT(manExpr, pid, null);
		ExprNode wpc = MethodInfoAnalysis.WPCThroughTreatedLoop(mtd, pid, entrancePPT, entrancePPT, manExpr, deps);

		// A null or error result means no precondition was found, and the formula stays unproved.
		if (wpc != null && !(wpc instanceof ErrorExprNode)) {
			dischargedCnt++;
			fMan.setStatus(true);
			// A precondition that is just true needs no entrance formula.
			if (!wpc.equals(ExprNodeFactory.trueExprNode)) {
				// the precondition is not a trivial truth
				Formula fWPC = constructFormulaAndInsert(entrancePPT, wpc);
				fMan.addProvedByObj(fWPC);
				if (bShowSteps)
					System.out.println(wpc.getText2() + " inserted at the entrance program point " + entrancePPT);
				/*
				 * Method-level formulas and formulas at the entrance are two separate sets
				 * of formulas. A WPC at entrance is lifted as a precondition at the method
				 * level.
				 */
				Set<Object> deps2 = new HashSet<Object>();
				// Rewrites the precondition using only constants, parameters and attributes; if
				// that gives null, the entrance formula stays unproved.
				ExprNode wpcOfMtd = ExprNodeUtils.getEquivExprWithConstParaAndAttOnly(wpc, mtdDec, true, deps2);
				if (mtdDec != null && wpcOfMtd != null) {
					String mtdId = MethodUtils.getMethodIdStr(mtdDec);
					Precondition pre = new Precondition(wpcOfMtd, false);
					pre.setExpr(wpcOfMtd);
					Precondition precon = PrePostConditionUtils.addPrecondition(mtdId, pre, -1);
					fWPC.setStatus(true);
					fWPC.addProvedByObj(precon);

					for (Object d : deps2) {
						fWPC.addProvedByObj(d);
					}

				}

			}
			if (bShowSteps) {
				System.out.println("The mandatory formula is discharged!\n" + "**************************************"
						+ "\n\n\n");
			}
			// The dependencies of the weakest precondition are linked to the mandatory formula
			// whether or not one was inserted.
			for (Object d : deps) {
				fMan.addProvedByObj(d);
			}
		} else {
			System.out.println("Weakest pre-codnition at method entrance of (" + manExpr.getText2() + ")@" + pid + " not found!\n"
									+ "**************************************" + "\n\n\n");
		}
	}

	/**
	 * Inserts at entrancePPT as type 1, unproved, group 9; the only caller passes entrancePPT as
	 * pid.
	 */
	private Formula constructFormulaAndInsert(int pid, ExprNode expr) {
		Formula form = new Formula();
		form.setFormula(expr);
		form.setType(1);
		form.setStatus(false);
		form.setProvedbyType(0);
		form.setGroupby(9);
		Formula fWPC = FormulaUtils.InsertFormula(entrancePPT, form);
		return fWPC;
	}

	/**
	 * Produces two formulas; for a[i] they are a != null before the whole access, and i >= 0 && i
	 * < a.length() just after i is evaluated. Returning true lets nested accesses such as a[b[j]]
	 * get their own formulas.
	 */
	public boolean visit(ArrayAccess exp) {
		Expression array = exp.getArray();
		Expression index = exp.getIndex();
		// Each operand is built at the point just after its own evaluation.
		ExprNode arrayExpr = ExprNodeUtils.constructAntlrExprNode(array, proj.getPPTAfterExp(array));
		ExprNode indexExpr = ExprNodeUtils.constructAntlrExprNode(index, proj.getPPTAfterExp(index));
		int pid = proj.getPPTBeforeExp(exp);
		// With no point before the access, both formulas are skipped but children are still
		// visited.
		if (pid < 0) {
			System.err.println("Can not find the ppt before " + exp.toString());
			return true;
		}

		// Generate mandatory formula for array non-null
		ExprNode nonNullArrayExpr = ExprNodeFactory.create("!=", arrayExpr.copy(),
				ExprNodeFactory.createConst("null"));
		ExprNode exeCon = genConditionOfExecuteOfExpression(exp);
		if (exeCon != null) {
			nonNullArrayExpr = ExprNodeFactory.create("=>", exeCon, nonNullArrayExpr);
		}
		MethodDeclaration mtdDec = MethodUtils.getEnclosingMethod(exp);
		geneateMandatoryFormulaAndDischarge(mtdDec, nonNullArrayExpr, pid);

		// Generate mandatory formula for array index constraints
		// 0<=exp && exp <array.length
		ExprNode indexGE0 = ExprNodeFactory.create(">=", indexExpr.copy(), ExprNodeFactory.createInt("0"));
		ExprNode indexLESize = ExprNodeFactory.create("<", indexExpr.copy(),
				ExprNodeFactory.createMemberFunctionCall("length", arrayExpr.copy(),
						new ArrayList<>()));

		ExprNode manFormlaIndex = ExprNodeFactory.create("&&", indexGE0, indexLESize);
		int pptAfterIndex = proj.getPPTAfterExp(index);

		// Only the bounds formula is skipped here; the non-null formula has already been
		// generated.
		if (pptAfterIndex < 0) {
			System.out.println("Can not find the ppt after array index of " + exp.toString());
			return true;
		}
		if (exeCon != null) {
			manFormlaIndex = ExprNodeFactory.create("=>", exeCon, manFormlaIndex);
		}
		geneateMandatoryFormulaAndDischarge(mtdDec, manFormlaIndex, pptAfterIndex);
		return true;
	}

	public boolean visit(FieldAccess exp) {
		// Generate null pointer mandatory expression "exp!=null"
		Expression objExp = exp.getExpression();
		ExprNode expr = ExprNodeUtils.constructAntlrExprNode(objExp, proj.getPPTAfterExp(objExp));
		// A field read through this needs no null check.
		if (expr.getText2().equals("this")) {
			return true;
		}
		ExprNode manForm = ExprNodeFactory.create("!=", expr.copy(), ExprNodeFactory.createConst("null"));
		// The check sits just after the receiver is evaluated.
		int pid = proj.getPPTAfterExp(objExp);
		if (pid < 0) {
			System.err.println("Can not find the ppt before " + exp.toString());
			return true;
		}
		MethodDeclaration mtdDec = MethodUtils.getEnclosingMethod(exp);

		ExprNode exeCon = genConditionOfExecuteOfExpression(exp);
		if (exeCon != null) {
			manForm = ExprNodeFactory.create("=>", exeCon, manForm);
		}

		geneateMandatoryFormulaAndDischarge(mtdDec, manForm, pid);
		return true;
	}

	/**
	 * For a / b / c the extended operands give b != 0 and c != 0, each placed after its own
	 * divisor; the guard comes from the whole division expression.
	 */
	public boolean visit(InfixExpression infixExp) {

		if (infixExp.getOperator() == InfixExpression.Operator.DIVIDE) {
			// Start generating mandatory expression, first generate N!=0

			List<Expression> divisors = new ArrayList<Expression>();
			divisors.add(infixExp.getRightOperand());
			divisors.addAll(infixExp.extendedOperands());
			for (Expression right : divisors) {
			ExprNode rExpr = ExprNodeUtils.constructAntlrExprNode(right, proj.getPPTAfterExp(right));
			ExprNode nonZeroDivider = ExprNodeFactory.create("!=", rExpr.copy(), ExprNodeFactory.createInt("0"));
			int pid = proj.getPPTAfterExp(right);

			if (bShowSteps)
				System.out.println("The mandatory formula " + nonZeroDivider.getText2() + " generated at " + pid);

			ExprNode exeCon = genConditionOfExecuteOfExpression(infixExp);
			if (exeCon != null) {
				nonZeroDivider = ExprNodeFactory.create("=>", exeCon, nonZeroDivider);
			}

			MethodDeclaration mtdDec = MethodUtils.getEnclosingMethod(infixExp);
			geneateMandatoryFormulaAndDischarge(mtdDec, nonZeroDivider, pid);
			}
		}
		return true;
	}

	/**
	 * A this(...) statement has no enclosing expression, so its preconditions get no execution
	 * guard; the points are those around the statement.
	 */
	public boolean visit(ConstructorInvocation ci) {

		IMethodBinding m = ci.resolveConstructorBinding();
		List<Expression> args = ci.arguments();
		Expression objExp = null;

		invocationExp = null;
		int pptBeforeInvocation = Demo.project.getPPTBeforeStatement(ci);
		int pptAfterInvocation = Demo.project.getPPTAfterStatement(ci);
		MethodDeclaration mtdDec = MethodUtils.getEnclosingMethod(ci);
		return generateManFormForPreConditions(pptBeforeInvocation, pptAfterInvocation, mtdDec, m, objExp, args);
	}

	/**
	 * Handled like this(...), with the points around the super(...) statement.
	 */
	public boolean visit(SuperConstructorInvocation scv) {

		IMethodBinding m = scv.resolveConstructorBinding();
		List<Expression> args = scv.arguments();
		Expression objExp = null;
		invocationExp = null;
		int pptBeforeInvocation = Demo.project.getPPTBeforeStatement(scv);
		int pptAfterInvocation = Demo.project.getPPTAfterStatement(scv);
		MethodDeclaration mtdDec = MethodUtils.getEnclosingMethod(scv);
		return generateManFormForPreConditions(pptBeforeInvocation, pptAfterInvocation, mtdDec, m, objExp, args);
	}

	/**
	 * Unlike the constructor statements, new keeps the expression so its preconditions are guarded
	 * by where it runs.
	 */
	public boolean visit(ClassInstanceCreation cic) {
		IMethodBinding m = cic.resolveConstructorBinding();
		List<Expression> args = cic.arguments();
		Expression objExp = null;

		invocationExp = cic;
		int pptBeforeInvocation = Demo.project.getPPTBeforeExp(cic);
		int pptAfterInvocation = Demo.project.getPPTAfterExp(cic);
		MethodDeclaration mtdDec = MethodUtils.getEnclosingMethod(cic);
		return generateManFormForPreConditions(pptBeforeInvocation, pptAfterInvocation, mtdDec, m, objExp, args);
	}

	/**
	 * Builds actuals [receiver, result, arguments...] parallel to formals ["this", "ret",
	 * parameters...], puts them into each callee precondition, guards it and generates it at
	 * pptBeforeInvocation. For a precondition x > 0 on foo(int x) called as foo(n + 1), this gives
	 * n + 1 > 0.
	 */
	private boolean generateManFormForPreConditions(int pptBeforeInvocation, int pptAfterInvocation,
			MethodDeclaration enclosingMtdDec, IMethodBinding m, Expression objExp, List<Expression> args) {
		List<ExprNode> realParas = new ArrayList<ExprNode>();
		ExprNode objExprNode;
		// With no receiver expression, this is typed as the declaring class of the callee.
		if (objExp == null) {
			TypeForExprNode t = TypeUtils.getTypeFromJDTType(m.getDeclaringClass());
			objExprNode = ExprNodeFactory.createID("this", t);
		} else {
			objExprNode = ExprNodeUtils.constructAntlrExprNode(objExp);
		}
		realParas.add(objExprNode);
		// The result node at the point after the call takes the place of ret.
		realParas.add(ExprNodeFactory.createResultExprNode(pptAfterInvocation, null));
		for (Expression arg : args) {
			int pArg = Demo.project.getPPTAfterExp(arg);
			ExprNode argNode = ExprNodeUtils.constructAntlrExprNode(arg);
			realParas.add(argNode);
		}

		String methodInvocName = MethodUtils.getMethodIdStr(m);
		MethodDeclaration md = Demo.projectExt.methodName2Dec.get(methodInvocName);
		MethodModel mmodel = Demo.projectExt.methodModels.get(methodInvocName);
		// Returning false here also stops the visit of the call's children.
		if (mmodel == null) {
			System.err.println("Cannot find method model for " + methodInvocName);
			return false;
		}
		List<String> formalParasNames = new ArrayList<String>();
		formalParasNames.add("this");
		formalParasNames.add("ret");

		// Without a declaration the names param0, param1 and so on are used, so such preconditions
		// match only if written with them.
		if (md != null) {
			List<SingleVariableDeclaration> formalParas = md.parameters();
			for (SingleVariableDeclaration svd : formalParas) {
				formalParasNames.add(svd.getName().getIdentifier());
			}
		} else {// no declaration available (e.g. library methods): use placeholder parameter names
			ITypeBinding[] paras = m.getParameterTypes();
			for (int i = 0; i < paras.length; i++) {
				formalParasNames.add("param" + i);
			}
		}
		List<Precondition> precons = mmodel.getPreconditions();
		for (Precondition precon : precons) {
			ExprNode preconExpr = precon.getExpr();
			ExprNode instantiatedExpr = SubstitutionUtils.substituteExprsInOneStep(preconExpr, formalParasNames,
					realParas);
			// The same guard applies to every precondition of the call.
			ExprNode exeCon = invocationExp == null ? null : genConditionOfExecuteOfExpression(invocationExp);
			if (exeCon != null) {
				instantiatedExpr = ExprNodeFactory.create("=>", exeCon, instantiatedExpr);
			}
			geneateMandatoryFormulaAndDischarge(enclosingMtdDec, instantiatedExpr, pptBeforeInvocation);
		}
		return true;
	}

	/**
	 * Adds a non-null formula for a receiver that is an expression, then checks the callee's
	 * preconditions just before control enters the call.
	 */
	public boolean visit(MethodInvocation miExp) {

		Expression oExp = miExp.getExpression();
		int pptAfterMi = proj.getPPTAfterExp(miExp);
		MethodDeclaration mtdDec = MethodUtils.getEnclosingMethod(miExp);
		if (oExp != null && !(oExp instanceof TypeLiteral)) {

			if (pptAfterMi < 0) {
				System.err.println("Wrong ppt after method invocation");
				return false;
			}
			// The point before the call must be the single predecessor of the point after it;
			// otherwise the receiver check, preconditions and children are all skipped.
			List<Integer> prevs = proj.getPreds(pptAfterMi);
			if (prevs == null || prevs.size() > 1) {
				System.err.println("Error in find the ppt before invocation");
				return false;
			}
			int pptBefore = prevs.get(0);

			ExprNode oExpr = ExprNodeUtils.constructAntlrExprNode(oExp, pptBefore);
			// Receivers this and super, bad types, and static type names such as a class qualifier
			// need no null check.
			if (!oExpr.getText2().equals("this") && !oExpr.getText2().equals("super")
					&& !TypeUtils.isBadType(oExpr.getType()) && !oExpr.getType().isStaticType()) {
				ExprNode nonNullReceiver = ExprNodeFactory.create("!=", oExpr, ExprNodeFactory.createConst("null"));
				ExprNode exeCon = genConditionOfExecuteOfExpression(miExp);
				if (exeCon != null) {
					nonNullReceiver = ExprNodeFactory.create("=>", exeCon, nonNullReceiver);
				}

				if (bShowSteps)
					System.out.println("The mandatory formula " + nonNullReceiver.getText2() + " generated!");
				// The receiver node is built at pptBefore, but the formula is placed just after
				// the receiver is evaluated.
				int pid = proj.getPPTAfterExp(oExp);
				geneateMandatoryFormulaAndDischarge(mtdDec, nonNullReceiver, pid);
			} else {
				if (oExpr == null || TypeUtils.isBadType(oExpr.getType())) {
					System.err.println("Errors in get the the object expression nodes!");
				}
			}
		}

		// check the parameters
		IMethodBinding m = miExp.resolveMethodBinding();
		List<Expression> args = miExp.arguments();
		Expression objExp = miExp.getExpression();
		invocationExp = miExp;
		int pptBeforeInvocation = Demo.project.getPPTBeforeExp(miExp);
		int pptAfterInvocation = Demo.project.getPPTAfterExp(miExp);
		// Starts after the receiver, or before the call when there is none, and ends at the point
		// after the last argument; for o.m(a, b) that is the point after b.
		int pptJustBeforeInv = objExp == null ? pptBeforeInvocation : Demo.project.getPPTAfterExp(objExp);
		for (Expression arg : args) {
			int ppt = Demo.project.getPPTAfterExp(arg);
			if (ppt != pptJustBeforeInv)
				pptJustBeforeInv = ppt;
		}
		return generateManFormForPreConditions(pptJustBeforeInv, pptAfterInvocation, mtdDec, m, objExp, args);

	}

	public int getNewManFormNum() {
		return cntNewManFormGenerated;
	}

	/**
	 * Returns the same counter as getDischargedCnt.
	 */
	public int getChargedCnt() {
		return dischargedCnt;
	}

}
