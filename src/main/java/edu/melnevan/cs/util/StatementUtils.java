/*
 * Builds and looks up frame-style specification formulas around statements: a disjointness formula
 * "memory scope of rho at pptBefore * modified memory == vset" stored before a statement, and a
 * rho_{pptBefore} formula stored after it and proved by that formula. Each lookup takes the
 * ProgramPointModel for a point from Demo.projectExt.pptModels and scans its formula list,
 * matching expressions with ExprNodeUtils.MatchPattern or equals. Other helpers turn
 * modified-memory and new-value lists into equality constraints labelled with the pre-statement
 * point, and wrap constraints in allEle quantifiers for lambda memory. All methods share the
 * global point maps in Demo.project and Demo.projectExt, so lookups return null until models and
 * formulas exist for those points.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.EQMinusNewMemExprNode;
import edu.melnevan.cs.antlr.EUnionExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.LambdaExprNode;
import edu.melnevan.cs.antlr.MakeSetExprNode;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.RefExprNode;
import edu.melnevan.cs.antlr.RhoAtPPTExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.MethodInfoAnalysis;
import edu.melnevan.cs.util.WeakestPrecondition.LoopStatementUtils;
import edu.melnevan.cs.util.WeakestPrecondition.MemoryUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.WhileStatement;

public class StatementUtils {

	/**
	 * Joins mmemLst with "+" in list order, so [a,b,c] gives ((a+b)+c); an empty list yields the
	 * constant vset. It then inserts the disjointness formula at pptBefore and rho_{pptBefore} at
	 * pptAfter.
	 */
	public static void setModifiedMemoryOfStatementAsSpec(Statement st, List<ExprNode> mmemLst,
			Set<Object> deps) {
		int pptBefore = Demo.project.getPPTBeforeStatement(st);
		int pptAfter = Demo.project.getPPTAfterStatement(st);
		RhoAtPPTExprNode rhoExpr = ExprNodeFactory.createRhoAtPPT(pptBefore);
		ExprNode memScpOfRhoExpr = ExprNodeFactory.createMSCVExprNode(rhoExpr);

		ExprNode memExpr = null;
		for (ExprNode m : mmemLst) {
			if (memExpr == null) {
				memExpr = m.copy();
				continue;
			}
			memExpr = ExprNodeFactory.create("+", memExpr, m.copy());
		}
		if (memExpr == null) {
			memExpr = ExprNodeFactory.createConst("vset");
		}
		// memScpOfRhoExpr * memExpr == vset && rho_{pptBefore} ==>
		// rho_{pptAfter}

		ExprNode disjointMemScpExprNode = ExprNodeFactory.create("==",
				ExprNodeFactory.create("*", memScpOfRhoExpr, memExpr), ExprNodeFactory.createConst("vset"));
		Formula disjointForm = new Formula(FormulaUtils.generateFormId(), disjointMemScpExprNode, 2, 1, 3, false);
		// The Formula returned by InsertFormula, not the local object, is the one that receives
		// the proof links below.
		Formula realDisjointForm = FormulaUtils.InsertFormula(pptBefore, disjointForm);
		Formula rhoForm = new Formula(FormulaUtils.generateFormId(), ExprNodeFactory.createRhoAtPPT(pptBefore), 2, 1, 3,
				true);
		Formula realRhoForm = FormulaUtils.InsertFormula(pptAfter, rhoForm);

		for (Object f : deps) {
			realRhoForm.addProvedByObj(f);
		}
		// The disjointness formula is linked last, after every caller dependency, so the rho fact
		// rests on both.
		realRhoForm.addProvedByObj(realDisjointForm);
	}

	/**
	 * Returns the first formula at ppt whose expression fits mscv(rho_ppt) * X == vset, where
	 * parameter 0 accepts any memory expression. Returns null when the point has no model, no
	 * formula list or no match.
	 */
	public static Formula getModifeMemFormulaAtPPT(int ppt) {
		RhoAtPPTExprNode rhoExpr = ExprNodeFactory.createRhoAtPPT(ppt);
		ExprNode memScpOfRhoExpr = ExprNodeFactory.createMSCVExprNode(rhoExpr);
		ExprNode pattern = ExprNodeFactory.create("==",
				ExprNodeFactory.create("*", memScpOfRhoExpr, ExprNodeFactory.createParameter(0)),
				ExprNodeFactory.createConst("vset"));
		ProgramPointModel pptM = Demo.projectExt.pptModels.get(ppt);
		if (pptM == null) {
			return null;
		}
		List<Formula> forms = pptM.getFormulas();
		if (forms == null)
			return null;

		for (Formula f : forms) {
			ExprNode fexpr = f.getExpr();
			if (fexpr == null)
				continue;
			ExprNode[] result = ExprNodeUtils.MatchPattern(pattern, fexpr, 1);
			if (result != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Finds the first formula at pptCur whose expression equals rhoExpr under ExprNode.equals.
	 * Returns null if the point has no model or list.
	 */
	public static Formula getRhoAtPrevPPTFormula(int pptCur, RhoAtPPTExprNode rhoExpr) {
		ProgramPointModel ppm = Demo.projectExt.pptModels.get(pptCur);
		if (ppm == null)
			return null;
		List<Formula> formulas = ppm.getFormulas();
		if (formulas == null)
			return null;

		for (Formula f : formulas) {
			ExprNode fExpr = f.getExpr();
			if (fExpr == null)
				continue;
			if (fExpr.equals(rhoExpr)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Matches any RhoAtPPTExprNode formula whose point number equals pptPrev; its sub-number is
	 * not compared here.
	 */
	public static Formula getRhoAtPrevPPTFormula(int pptCur, int pptPrev) {
		ProgramPointModel ppm = Demo.projectExt.pptModels.get(pptCur);
		if (ppm == null)
			return null;
		List<Formula> formulas = ppm.getFormulas();
		if (formulas == null)
			return null;

		for (Formula f : formulas) {
			ExprNode fExpr = f.getExpr();
			if (fExpr == null)
				continue;
			if (fExpr instanceof RhoAtPPTExprNode) {
				RhoAtPPTExprNode fCurRho = ((RhoAtPPTExprNode) fExpr);
				if (fCurRho.getPPT() == pptPrev) {
					return f;
				}
			}
		}
		return null;
	}

	// 该方法用来判断重数护场景里用到的循环，当循环已处理完毕返回true当时，不能判断出是否存在rho_{pptBefourIteration} 返回false
	public static boolean isTreatedLoopStatement(Statement st) {
		// Only while, for and enhanced-for loops are checked; a do-while returns false here,
		// though isLoop accepts it.
		if (st instanceof WhileStatement || st instanceof ForStatement || st instanceof EnhancedForStatement) {
			int pptLoopEntrance = LoopStatementUtils.getPPTLoopEntrance(st);
			int pptBeforeIteration = LoopStatementUtils.getPPTBeforeIteration(st);
			// 在单项规约里找rho_{pptLoopEntrance} 与 rho_{pptBeforeIteration}这两个符号修改到的内存的等式关系

			List<ExprNode> mmems = StatementUtils.getRhoDisjointModifiedMemoryFormulaFromSpec(pptLoopEntrance,
					pptBeforeIteration, null);
			// No disjointness implication for the loop entrance was found at the before-iteration
			// point.
			if(mmems == null){
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Searches formulas at pptWithRho for AT(mscv(P0) * P1 == vset, ppt) => P2, with P0 and P2
	 * both RhoAtPPTExprNode. It returns the flattened sum P1 from the first formula that passes
	 * every check, and records that formula in formsForModiMem when the set is non-null. Returns
	 * null if no formula qualifies.
	 */
	public static List<ExprNode> getRhoDisjointModifiedMemoryFormulaFromSpec(int ppt, int pptWithRho,
			Set<Object> formsForModiMem) {
		ExprNode rhoExprParameter = ExprNodeFactory.createParameter(0, "RhoAtPPTExprNode");
		ExprNode memScpOfRhoExprParameter = ExprNodeFactory.createMSCVExprNode(rhoExprParameter);
		ExprNode patternDisjointVset = ExprNodeFactory.create("==",
				ExprNodeFactory.create("*", memScpOfRhoExprParameter, ExprNodeFactory.createParameter(1)),
				ExprNodeFactory.createConst("vset"));
		ExprNode pattern = ExprNodeFactory.create("=>", ExprNodeFactory.createAT(patternDisjointVset, ppt),
				ExprNodeFactory.createParameter(2, "RhoAtPPTExprNode"));

		ProgramPointModel pptM = Demo.projectExt.pptModels.get(pptWithRho);
		if (pptM == null) {
			return null;
		}
		List<Formula> forms = pptM.getFormulas();
		if (forms == null)
			return null;

		for (Formula f : forms) {
			ExprNode fexpr = f.getExpr();
			if (fexpr == null)
				continue;
			ExprNode[] result = ExprNodeUtils.MatchPattern(pattern, fexpr, 3);
			if (result == null)
				continue;
			RhoAtPPTExprNode rhoExpr = (RhoAtPPTExprNode) result[0];
			ExprNode mmemExpr = result[1];
			RhoAtPPTExprNode rhoExpr1 = (RhoAtPPTExprNode) result[2];
			// Both rho nodes must agree on point and sub-number; for example rho at point 5 with
			// sub-number 0 against rho at point 5 with sub-number 1 is skipped.
			if (rhoExpr.getPPT() != rhoExpr1.getPPT() || rhoExpr.getSubNo() != rhoExpr1.getSubNo()) {
				continue;
			}

			// Only memory built from "+" can be flattened into a list; other shapes are logged and
			// the next formula is tried.
			if (!MemoryUtils.isAllPlusMemoryExprNode(mmemExpr)) {
				System.out.println("The memory expression " + mmemExpr + " can not be transformed to list!");
				continue;
			}
			List<ExprNode> flatteredMem = MemoryUtils.FlatterMemExpr(mmemExpr);
			if (flatteredMem == null)
				continue;

			if (formsForModiMem != null) {
				formsForModiMem.add(f);
			}
			return flatteredMem;
		}
		return null;
	}

	public static List<Formula> getFormulasFromMemAndNewValueList(List<ExprNode> memLst, List<ExprNode> newValueLst,
			Statement st, Set<Object> dependencies) {
		// The two lists are paired by index, so their sizes must match; otherwise null is
		// returned.
		if (memLst.size() != newValueLst.size())
			return null;

		Demo.project.getPPTBeforeStatement(st);
		Demo.project.getPPTAfterStatement(st);

		List<Formula> ret = new ArrayList<Formula>();
		for (int i = 0; i < memLst.size(); i++) {
			ExprNode mmem = memLst.get(i);
			ExprNode nValue = newValueLst.get(i);

			// A null or "unknown" new value gives no constraint for that memory entry.
			if (nValue == null || nValue.equals(ExprNodeFactory.createConst("unknown"))) {
				continue;
			}

			System.out.println("The new value related to " + mmem.toString() + " is " + nValue.toString());

			List<ExprNode> conList = getConstraintListFromMemAndNewValueList(mmem, nValue, st);
			for (ExprNode conExpr : conList) {
				// Each constraint becomes its own formula carrying every dependency. The formulas
				// are only returned here, not inserted at any point.
				Formula form = new Formula(FormulaUtils.generateFormId(), conExpr, 2, 1, 3, true);

				for (Object d : dependencies) {
					form.addProvedByObj(d);
				}
				ret.add(form);
			}
		}
		return ret;
	}

	/**
	 * 
	 * @param mmem
	 *            可能添加已经被修改的内存表达式变量，包括普通变量，数组和集合的how表达式
	 * @param nValue
	 *            可能对内存进行修改后的值，包括普通变量，不需要支持数组的，因为分离逻辑原因，不应出现，集合不允许是修改过的集合，即，不能是where表达式返回的。
	 * @param st
	 *            语句
	 */
	private static List<ExprNode> getConstraintListFromMemAndNewValueList(ExprNode mmem, ExprNode nValue, Statement st) {
		// Handles three memory shapes: a set of one reference becomes *(ref@pptBefore) ==
		// nValue@pptBefore; privateMem of an object gives one equation per known attribute; a
		// lambda recurses on its body and quantifies the result with allEle. Any other shape
		// yields an empty list.
		List<ExprNode> ret = new ArrayList<>();
		int pptBefore = Demo.project.getPPTBeforeStatement(st);
		Demo.project.getPPTAfterStatement(st);
		if (mmem instanceof MakeSetExprNode && mmem.getOpndNoCopy(0) instanceof RefExprNode) {
			ExprNode leftHand = ExprNodeFactory
					.create("*", ExprNodeFactory.createAT(mmem.getOpndNoCopy(0).copy(), pptBefore));
			ExprNode rightHand = ExprNodeFactory.createAT(nValue, pptBefore);
			ExprNode eqExpr = ExprNodeFactory.create("==", leftHand, rightHand);
			eqExpr.setParathesis();
			ret.add(eqExpr);
		} else if (mmem instanceof MemberFunctionCallExprNode) {// 若被修改的是对象的属性，则返回各属性新值的等式，只处理privateMem
			MemberFunctionCallExprNode mfMem = (MemberFunctionCallExprNode) mmem;
			// Member calls other than privateMem give no constraints.
			if(!mfMem.getFuncName().equals("privateMem")){
				return ret;
			}

			// The new value must break into obj.attr() == value pairs; without them no equations
			// are produced.
			List<ExprNode> attValueList = MethodInfoAnalysis.getAttributeValueList(nValue);

			if (attValueList == null) {
				System.out.println("Can not get attribute-value pairs for " + nValue.toString());
				return ret;
			}
			for (ExprNode attValuePair : attValueList) {
				if (!(attValuePair instanceof EQExprNode || attValuePair instanceof EQMinusNewMemExprNode)) {
					System.out.println("The attribute-value pair expression should be EQExprNode or EQMinusNewMemExprNode: "
							+ attValuePair);
					continue;
				}

				if (!(attValuePair.getOpndNoCopy(0) instanceof MemberFunctionCallExprNode)) {
					System.err.println("The left side is not of the form : obj.attributeName()");
					continue;
				}
				String attName = ((MemberFunctionCallExprNode) attValuePair.getOpndNoCopy(0)).getFuncName();
				if (attValuePair.getOpndNoCopy(1).getText2().equals("unknown")) {
					System.out.println("The new value of " + mmem.getOpndNoCopy(0).toString() + "." + attName
							+ " is unknown!");
					continue;
				}
				// The object is the receiver of the left-hand call, so obj.attr() becomes
				// attr(obj@pptBefore).
				ExprNode objExpr = attValuePair.getOpndNoCopy(0).getOpndNoCopy(0).copy();
				ExprNode leftHand = ExprNodeFactory.createMemberFunctionCall(attName,
						ExprNodeFactory.createAT(objExpr, pptBefore), null);
				ExprNode eqExpr;
				// For EQMinusNewMem the right side is copied unlabelled and pptBefore is passed to
				// the factory; a plain equality labels the right side with AT pptBefore.
				if (attValuePair instanceof EQMinusNewMemExprNode) {
					eqExpr = ExprNodeFactory.createEQMinusNewMemExprNode(leftHand,
							attValuePair.getOpndNoCopy(1).copy(), pptBefore);
				} else {
					ExprNode rightHand = ExprNodeFactory.createAT(attValuePair.getOpndNoCopy(1).copy(), pptBefore);
					eqExpr = ExprNodeFactory.create("==", leftHand, rightHand);
				}
				ret.add(eqExpr);
			}
		} else if (mmem instanceof LambdaExprNode) {
			ExprNode mmemEle = mmem.getOpndNoCopy(0).copy();
			List<ExprNode> eleConstraint = getConstraintListFromMemAndNewValueList(mmemEle, nValue, st);

			ExprNode constraintConjunction = null;
			// Later constraints go on the left, so [c1,c2,c3] becomes c3 && (c2 && c1).
			for (ExprNode con : eleConstraint) {
				if (constraintConjunction == null) {
					constraintConjunction = con.copy();
					continue;
				}
				constraintConjunction = ExprNodeFactory.create("&&", con.copy(), constraintConjunction);
			}
			// Operand 1 of a lambda is the set it ranges over, operand 0 its element body, and its
			// symbol becomes the bound variable of allEle.
			ExprNode setExpr = mmem.getOpndNoCopy(1).copy();
			List<String> symbols = new ArrayList<String>();
			symbols.add(((LambdaExprNode) mmem).getSym().getText());
			ExprNode allEleConstraintExpr = ExprNodeFactory.createAllEleSet(symbols, setExpr, constraintConjunction);

			ret.add(allEleConstraintExpr);
		}
		return ret;
	}

	/**
	 * 构造的语句是allEle(S,noLambda(mmem)), where mmem contains lambda; 该方法会递归处理mmem
	 * 以及其中的lambda表达式。该方法也可以用于处理嵌套循环， in which mmem does not contains lambda.
	 */
	public static ExprNode ConstructAllEleExprNode_Rec(ExprNode mmem, ExprNode combinedExpr, int pptBefore) {
		// Each lambda layer adds one allEle over its set, and a lambda inside the body nests
		// another allEle. At a non-lambda leaf the body is dropped and a copy of combinedExpr is
		// used, so the result is allEle(S1, allEle(S2, combinedExpr)). pptBefore is only passed
		// down.
		if (mmem instanceof LambdaExprNode) {
			// ，需要被处理的像是testObj.{|i643|class Test::ElementData|},而不是τ{|i643|class
			// Test::ElementData|}[s]
			String sym = mmem.getSym().getText();
			List<String> symbols = new ArrayList<String>();
			symbols.add(sym);

			ExprNode setExpr = mmem.getOpndNoCopy(1).copy();
			ExprNode coreExpr = mmem.getOpndNoCopy(0).copy();
			ExprNode setWAtExpr = setExpr;
			ExprNode ret = ExprNodeFactory.createAllEleSet(symbols, setWAtExpr,
					ConstructAllEleExprNode_Rec(coreExpr, combinedExpr, pptBefore));
			return ret;
		} else if (mmem instanceof EUnionExprNode && mmem.getOpndNoCopy(0) instanceof LambdaExprNode) {
			// 这是由于lambda表达式变量没有和数组修改对应上引起的，虽然从lambda表达式来看没有错误，
			// 常见为：(|@342|{arr[][]}〈0x0,garbage〉 ∪ |i425|{i424|λ →val arr[]}∪{i427|λ}([@342,i425])[i427])
			// 这种形式的修改特点是形式为S∪{|x|{binder|λ →coreExpr(x)} ∪
			// T∪{y|λ}()[y]其中T为集合表达式.
			// 转化为forall(y<-T,coreExpr(y))∪S
			ExprNode lmdExpr = mmem.getOpndNoCopy(0);
			String sym = lmdExpr.getSym().getText();
			List<String> symbols = new ArrayList<String>();
			symbols.add(sym);

			ExprNode setExpr = lmdExpr.getOpndNoCopy(1).copy();
			ExprNode coreExpr = lmdExpr.getOpndNoCopy(0).copy();
			ExprNode setWAtExpr = setExpr;
			ExprNode ret = ExprNodeFactory.createAllEleSet(symbols, setWAtExpr,
					ConstructAllEleExprNode_Rec(coreExpr, combinedExpr, pptBefore));
			return ret;
		} else {
			// The leaf always returns a fresh copy, so the same combinedExpr can be reused by
			// several callers.
			return combinedExpr.copy();
		}
	}

	/**
	 * 构造的语句是allEle(S,noLambda(mmem)), where mmem contains lambda; 该方法会递归处理mmem以及其中的lambda表达式。
	 * 对应的是privateMem方式的修改 has no ppt label.
	 */
	public static ExprNode ConstructAllEleExprNodeWOPpt_Rec(ExprNode mmem, ExprNode combinedExpr) {
		// Same nesting as ConstructAllEleExprNode_Rec, but with no union case and no point
		// argument.
		if (mmem instanceof LambdaExprNode) {
			String sym = mmem.getSym().getText();
			List<String> symbols = new ArrayList<String>();
			symbols.add(sym);

			ExprNode setExpr = mmem.getOpndNoCopy(1).copy();
			ExprNode coreExpr = mmem.getOpndNoCopy(0).copy();
			ExprNode setWAtExpr = setExpr;
			ExprNode ret = ExprNodeFactory.createAllEleSet(symbols, setWAtExpr,
					ConstructAllEleExprNodeWOPpt_Rec(coreExpr, combinedExpr));
			return ret;
		} else {
			return combinedExpr.copy();
		}
	}

	/**
	 * Treats enhanced-for, for, while and do-while statements as loops; every other statement kind
	 * returns false.
	 */
	public static boolean isLoop(Statement st) {
		if (st instanceof EnhancedForStatement) {
			return true;
		}
		if (st instanceof ForStatement) {
			return true;
		}
		if (st instanceof WhileStatement) {
			return true;
		}
		if (st instanceof DoStatement) {
			return true;
		}
		return false;
	}

	public static List<String> genModifiedKeys(String memoryExpr) {
		// memoryExpr is not parsed; a fixed key list is returned
		List<String> keys = new ArrayList<String>();
		keys.add("theValue");
		keys.add("attr1");
		keys.add("attr2");
		return keys;
	}

	/**
	 * Returns true only if the point after st holds a rho_{pptBefore} formula, the point before st
	 * holds a disjointness formula for that rho, and MethodInfoAnalysis.CheckMExpPat accepts its
	 * memory expression.
	 */
	public static boolean hasBeenPretreatedForWPC(Statement st) {
		int pptBeforeSt = Demo.project.getPPTBeforeStatement(st);
		int pptAfterSt = Demo.project.getPPTAfterStatement(st);
		ProgramPointModel ppmAfter = Demo.projectExt.pptModels.get(pptAfterSt);
		if (ppmAfter == null) {
			return false;
		} else {
			boolean found = false;
			for (Formula f : ppmAfter.getFormulas()) {
				ExprNode e = f.getExpr();
				if (e == null) {
					continue;
				} else {
					if (e instanceof RhoAtPPTExprNode) {
						RhoAtPPTExprNode r = (RhoAtPPTExprNode) e;
						if (r.getPPT() == pptBeforeSt) {
							found = true;
							continue;
						}
					}
				}
			}
			if (!found) {
				return false;
			} else {
				// Same disjointness pattern as getModifeMemFormulaAtPPT, with parameter 0 standing
				// for the modified memory.
				ExprNode pat = ExprNodeFactory.create("==",
						ExprNodeFactory.create("*",
								ExprNodeFactory.createMSCVExprNode(ExprNodeFactory.createRhoAtPPT(pptBeforeSt)),
								ExprNodeFactory.createParameter(0)),
						ExprNodeFactory.createConst("vset"));
				ProgramPointModel ppmBefore = Demo.projectExt.pptModels.get(pptBeforeSt);
				if (ppmBefore == null) {
					return false;
				} else {
					ExprNode[] matchResult = null;
					for (Formula f : ppmBefore.getFormulas()) {
						ExprNode e = f.getExpr();
						if (e == null) {
							continue;
						} else {
							matchResult = ExprNodeUtils.MatchPattern(pat, e, 1);
							if (matchResult != null) {
								// The first matching formula is kept; the break stops later
								// formulas from replacing matchResult.
								break;
							} else {
								continue;
							}
						}
					}
					if (matchResult != null) {
						// Slot 0 holds the memory expression that was bound to parameter 0.
						ExprNode mExp = matchResult[0];
						if (MethodInfoAnalysis.CheckMExpPat(mExp)) {
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
			}
		}
	}
}
