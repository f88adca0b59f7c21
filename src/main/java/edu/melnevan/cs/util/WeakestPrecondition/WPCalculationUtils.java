package edu.melnevan.cs.util.WeakestPrecondition;

import edu.melnevan.cs.antlr.ATExprNode;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.MakeSetExprNode;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.NewMemExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.model.Project;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ArrayASTUtils;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.ExprSimplificationUtils.ExprNodeSimplification;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.ProgramPointUtils;
import edu.melnevan.cs.util.SubstitutionUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Weakest-precondition calculation over the program-point graph. An expression that holds (or has
 * a value) at a later point is carried back to an equivalent expression at an earlier point, one
 * edge at a time, with treated loops crossed as a whole through their specifications. A null
 * result always means that the equivalent expression can not be computed. The dependencies sets
 * collect the specification objects (formulas, pre/postconditions, assertion variables) that a
 * result relies on.
 */
public class WPCalculationUtils {

	/**
	 * One weakest-precondition step across the single edge prevPPT -> curPPT: returns an expression
	 * at prevPPT equal to e at curPPT. It may still contain @prevPPT parts, which callers clear.
	 * Sub-expressions the edge does not modify come back structurally equal. Returns null when
	 * prevPPT is not a predecessor of curPPT or the edge can not be handled. With bMinusNewMem,
	 * the private memory of the objects allocated on the edge is removed from memory sets first.
	 */
	public static ExprNode EquivalentExpressionAtPrevPPT(ExprNode e, int curPPT, int prevPPT, Project pro,
			boolean bMinusNewMem, Set<Object> dependencies) {
		if (e == null)
			return null;
		// Data-flow callers pass the points around a whole call, which need not be adjacent.
		List<Integer> preds = pro.getPreds(curPPT);
		// Only a direct edge is accepted; no path between the two points is searched.
		if (preds == null || !preds.contains(prevPPT)) {
			System.out.println(prevPPT + " is not a predecessor of " + curPPT);
			return null;
		}

		// @curPPT marks are dropped first, since the expression is read at curPPT.
		ExprNode orig = ExprNodeUtils.clearAT(e, curPPT);
		typeAtPPT(orig, curPPT);
		ExprNode expr = writeMemberVariablesWithThis(orig, curPPT);
		// Taken before the new memory is subtracted, so a result that differs only by that
		// subtraction still counts as changed.
		ExprNode withThis = expr;
		if (bMinusNewMem) {
			expr = minusNewMemoryExprInPPT(expr, curPPT, prevPPT);
		}

		int conType = pro.getConnectionType(prevPPT, curPPT);
		ExprNode ret;
		switch (conType) {
		case ProgramPointUtils.MEET_POINT:
		case ProgramPointUtils.CON_BRANCH_TRUE:
		case ProgramPointUtils.CON_BRANCH_FALSE:
		case ProgramPointUtils.CASE_BRANCH:
		case ProgramPointUtils.AFTER_PURE_EXP:
		case ProgramPointUtils.AFTER_CAST_EXP:
		case ProgramPointUtils.EnhancedCondExpr:
		case ProgramPointUtils.CON_BRANCH_FALSE_MEET:
		case ProgramPointUtils.CASE_DEFAULT_MEET_POINT:
		case ProgramPointUtils.AFTER_ARRAYCREATION:
			// No memory is modified. After an array creation \result names the new array, which
			// has no other name before it, so it stays as it is.
			ret = expr;
			break;
		case ProgramPointUtils.AFTER_PREFIX_EXP: {
			PrefixExpression preExp = (PrefixExpression) pro.getConnectionExp(prevPPT, curPPT);
			PrefixExpression.Operator op = preExp.getOperator();
			// The other prefix operators (+, -, ~, !) modify no memory.
			if (op != PrefixExpression.Operator.INCREMENT && op != PrefixExpression.Operator.DECREMENT) {
				ret = expr;
				break;
			}
			// The value of ++x is the new value of x.
			ret = getEquivBeforeIncDec(expr, curPPT, prevPPT, preExp.getOperand(),
					op == PrefixExpression.Operator.INCREMENT, false, dependencies);
			break;
		}
		case ProgramPointUtils.AFTER_POSTFIX_EXP: {
			PostfixExpression postExp = (PostfixExpression) pro.getConnectionExp(prevPPT, curPPT);
			// A postfix operator is always ++ or --, so no other case is handled.
			PostfixExpression.Operator op = postExp.getOperator();
			// The value of x++ is the old value of x.
			ret = getEquivBeforeIncDec(expr, curPPT, prevPPT, postExp.getOperand(),
					op == PostfixExpression.Operator.INCREMENT, true, dependencies);
			break;
		}
		case ProgramPointUtils.AFTER_ASSIGNMENT:
			ret = getEquivBeforeAssignment(expr, curPPT, prevPPT,
					(Assignment) pro.getConnectionExp(prevPPT, curPPT), dependencies);
			break;
		case ProgramPointUtils.AFTER_VAR_INIT: {
			VariableDeclarationFragment vdf = (VariableDeclarationFragment) pro.getConnectionInfoAst(prevPPT, curPPT);
			// The declared name is in scope only after the declaration, the initializer before it.
			ExprNode varExpr = ExprNodeUtils.constructAntlrExprNode(vdf.getName(), curPPT);
			ExprNode initExpr = ExprNodeUtils.constructAntlrExprNode(vdf.getInitializer(), prevPPT);
			if (varExpr == null || initExpr == null) {
				System.err.println("Can not construct the expressions for " + vdf.toString());
				return null;
			}
			ret = EquivExpUtils.getEquivExpAtPreState_SingleMemModified(expr, curPPT, prevPPT,
					ExprNodeFactory.create("&", varExpr), initExpr, dependencies);
			break;
		}
		case ProgramPointUtils.AFTER_METHOD_INVOCATION: {
			MethodInvocation invExp = (MethodInvocation) pro.getConnectionExp(prevPPT, curPPT);
			Expression objExp = invExp.getExpression();
			ExprNode exprForThis;
			if (objExp != null) {
				// The receiver is read at the point after its own evaluation, not at prevPPT.
				exprForThis = ExprNodeUtils.constructAntlrExprNode(objExp, pro.getPPTAfterExp(objExp));
			} else {
				// An unqualified call runs on this.
				exprForThis = ExprNodeFactory.createID("this", null);
			}
			String methodIDString = MethodUtils.getMethodIdStr(invExp.resolveMethodBinding());
			ret = getEquivBeforeInvocation(expr, curPPT, prevPPT, methodIDString, invExp.arguments(),
					exprForThis, true, bMinusNewMem, dependencies);
			break;
		}
		case ProgramPointUtils.AFTER_CONSTRUCTOR_INVOCATION:
		case ProgramPointUtils.AFTER_SUPERCON_INVOCATION: {
			Statement st = pro.getConnectionSt(prevPPT, curPPT);
			String methodIDString;
			List<Expression> realArgs;
			if (st instanceof ConstructorInvocation) {
				methodIDString = MethodUtils.getMethodIdStr(((ConstructorInvocation) st).resolveConstructorBinding());
				realArgs = ((ConstructorInvocation) st).arguments();
			} else if (st instanceof SuperConstructorInvocation) {
				methodIDString = MethodUtils.getMethodIdStr(((SuperConstructorInvocation) st).resolveConstructorBinding());
				realArgs = ((SuperConstructorInvocation) st).arguments();
			} else {
				System.err.println("The connection type and the type of statement do not match!");
				return null;
			}
			ret = getEquivBeforeInvocation(expr, curPPT, prevPPT, methodIDString, realArgs,
					ExprNodeFactory.createID("this", null), false, bMinusNewMem, dependencies);
			break;
		}
		case ProgramPointUtils.AFTER_CLASS_INST: {
			ClassInstanceCreation cicExp = (ClassInstanceCreation) pro.getConnectionExp(prevPPT, curPPT);
			String methodIDString = MethodUtils.getMethodIdStr(cicExp.resolveConstructorBinding());
			// The constructed object is \result of the creation, and it plays "this" for the
			// constructor's specification.
			ExprNode newObj = ExprNodeFactory.createResultExprNode(curPPT, null);
			ret = getEquivBeforeInvocation(expr, curPPT, prevPPT, methodIDString, cicExp.arguments(),
					newObj, false, bMinusNewMem, dependencies);
			break;
		}
		case ProgramPointUtils.AFTER_ARRAYINITIALIZER:
			ret = ArrayASTUtils.getEquivBeforeSingleArrayInitializer(expr, curPPT, prevPPT, pro,
					(ArrayInitializer) pro.getConnectionExp(prevPPT, curPPT), bMinusNewMem, dependencies);
			break;
		default:
			System.err.println("The weakest precondition across the connection "
					+ ProgramPointUtils.getConnectionTypeString(conType) + " from " + prevPPT + " to "
					+ curPPT + " is not supported!");
			return null;
		}
		// Any step that fails makes the whole edge fail.
		if (ret == null)
			return null;
		// An expression the edge leaves as it is comes back in its own form, so callers can test
		// it with equals; only a changed one keeps the this.f form of its fields.
		if (ret.equals(withThis))
			ret = orig;
		// The result is now read at prevPPT, so it is typed there.
		typeAtPPT(ret, prevPPT);
		return ret;
	}

	/**
	 * ++/-- on operand: the operand's address gets operand +/- 1. \result of the edge is the old
	 * value for postfix and the new value for prefix. It is replaced after the modification, since
	 * both values are already expressions at prevPPT.
	 */
	private static ExprNode getEquivBeforeIncDec(ExprNode expr, int curPPT, int prevPPT, Expression operand,
			boolean bIncrement, boolean bPostfix, Set<Object> dependencies) {
		ExprNode opndExpr = ExprNodeUtils.constructAntlrExprNode(operand, prevPPT);
		if (opndExpr == null) {
			System.err.println("Can not construct an expressions for " + operand.toString());
			return null;
		}
		// Copies keep newValue and the address from sharing nodes with opndExpr, which may itself
		// replace \result.
		ExprNode newValue = ExprNodeFactory.create(bIncrement ? "+" : "-", opndExpr.copy(),
				ExprNodeFactory.createInt("1"));
		ExprNode ret = EquivExpUtils.getEquivExpAtPreState_SingleMemModified(expr, curPPT, prevPPT,
				ExprNodeFactory.create("&", opndExpr.copy()), newValue, dependencies);
		if (ret == null)
			return null;
		// For i++ with i equal to 3 before the edge, &i gets i + 1, and \result becomes i (3); for
		// ++i it becomes i + 1 (4).
		return SubstitutionUtils.substitute(ret, ExprNodeFactory.createResultExprNode(curPPT, null),
				bPostfix ? opndExpr : newValue);
	}

	/**
	 * lhs = rhs, or lhs op= rhs taken as lhs = lhs op rhs. The address is built from the left-hand
	 * side as it reads after it was evaluated.
	 */
	private static ExprNode getEquivBeforeAssignment(ExprNode expr, int curPPT, int prevPPT, Assignment assign,
			Set<Object> dependencies) {
		Expression left = assign.getLeftHandSide();
		// The address is read after the left side is evaluated. When there is no such point,
		// prevPPT is used.
		int pptAfterLeft = Demo.project.getPPTAfterExp(left);
		if (pptAfterLeft < 0)
			pptAfterLeft = prevPPT;
		ExprNode leftExpr = ExprNodeUtils.constructAntlrExprNode(left, pptAfterLeft);
		// The right side is read at prevPPT.
		ExprNode value = ExprNodeUtils.constructAntlrExprNode(assign.getRightHandSide(), prevPPT);
		if (leftExpr == null || value == null) {
			System.err.println("Can not construct the expressions for " + assign.toString());
			return null;
		}
		if (assign.getOperator() != Assignment.Operator.ASSIGN) {
			// "+=" gives "+", ">>=" gives ">>", and so on.
			String opStr = assign.getOperator().toString();
			value = ExprNodeFactory.create(opStr.substring(0, opStr.length() - 1), leftExpr.copy(), value);
			// A null from the factory makes the step fail.
			if (value == null)
				return null;
		}
		return EquivExpUtils.getEquivExpAtPreState_SingleMemModified(expr, curPPT, prevPPT,
				ExprNodeFactory.create("&", leftExpr), value, dependencies);
	}

	/**
	 * A call of the method methodIDString, given by its specification: the formulas instantiated at
	 * curPPT from its postconditions, of the form lhs == rhs@prevPPT, are used first; then the
	 * memory it modifies gets its new values; last \result (when it is the return value) is replaced
	 * by the return value. The assertion variable that bounds the modified memory, and the
	 * postconditions when they changed the expression, are dependencies.
	 */
	private static ExprNode getEquivBeforeInvocation(ExprNode expr, int curPPT, int prevPPT, String methodIDString,
			List<Expression> realArgs, ExprNode exprForThis, boolean bResultIsReturnValue, boolean bMinusNewMem,
			Set<Object> dependencies) {
		// Keyed by the id string from MethodUtils.getMethodIdStr.
		MethodModel mmodel = Demo.projectExt.methodModels.get(methodIDString);
		if (mmodel == null) {
			System.err.println("Can not find the information of " + methodIDString);
			return null;
		}
		// The postcondition equations are applied first, while the expression still reads memory
		// after the call, where their left sides are.
		ExprNode ret = substituteByEquationsWithPrevPPT(expr, curPPT, prevPPT, dependencies);
		// Kept to tell later whether the modification or return-value steps changed the
		// expression.
		ExprNode beforeSpec = ret;

		boolean bPure = mmodel.isPureMethod();
		if (!bPure) {
			List<ExprNode> modiMems = mmodel.getModiMemList();
			// A null list means the specification is unfinished and the step fails; an empty list
			// just modifies nothing.
			if (modiMems == null) {
				System.err.println("The specification of " + methodIDString + " has not been finished");
				return null;
			}
			List<ExprNode> mems = new ArrayList<ExprNode>();
			List<ExprNode> values = new ArrayList<ExprNode>();
			List<ExprNode> privateMems = new ArrayList<ExprNode>();
			for (ExprNode mem : modiMems) {
				if (mem instanceof MemberFunctionCallExprNode
						&& ((MemberFunctionCallExprNode) mem).getFuncName().equals("privateMem")) {
					privateMems.add(mem);
					continue;
				}
				// {&v} is modified at the address &v.
				ExprNode addr = (mem instanceof MakeSetExprNode) ? mem.getOpndNoCopy(0) : mem;
				List<ExprNode> oneMem = new ArrayList<ExprNode>();
				oneMem.add(addr);
				// New values are asked for one address at a time, so mems and values stay paired
				// by index.
				List<ExprNode> newValues = MethodUtils.getNewValueOfModiMemList(methodIDString, oneMem);
				if (newValues == null)
					return null;
				// Formal parameters and this in the specification are replaced by the real
				// arguments and exprForThis.
				mems.add(SubstitutionUtils.substituteWithRealArgs(addr, methodIDString, realArgs, exprForThis));
				values.add(SubstitutionUtils.substituteWithRealArgs(newValues.get(0), methodIDString, realArgs, exprForThis));
			}
			// The new values are placed at prevPPT by this step, so the private-memory steps below
			// leave them alone.
			if (!mems.isEmpty()) {
				// All plain addresses are handled in one call.
				ret = EquivExpUtils.getEquivExpAtPreState_MultiMemModified(ret, mems, values, prevPPT, dependencies);
				if (ret == null)
					return null;
			}
			for (ExprNode mem : privateMems) {
				ret = EquivExpUtils.getEquivAtPreState_BeforePrivateMemModified(ret, methodIDString, prevPPT,
						realArgs, exprForThis, mem, mmodel, bMinusNewMem);
				if (ret == null)
					return null;
			}
		}

		if (bResultIsReturnValue) {
			ExprNode resultExpr = ExprNodeFactory.createResultExprNode(curPPT, null);
			// The return value is needed only when \result@curPPT occurs, so an unspecified return
			// value fails only an expression that uses it.
			if (mentions(ret, resultExpr)) {
				ExprNode retValue = mmodel.getReturnExprNode(methodIDString);
				if (retValue == null) {
					System.out.println("The return value of " + methodIDString + " is not specified");
					return null;
				}
				ret = SubstitutionUtils.substitute(ret, resultExpr,
						SubstitutionUtils.substituteWithRealArgs(retValue, methodIDString, realArgs, exprForThis));
			}
		}

		if (dependencies != null) {
			// The frame is recorded even when the expression did not change.
			AssertionVariable frame = getUnconditionalAssertionVariable(mmodel, bPure);
			if (frame != null)
				dependencies.add(frame);
			if (!ret.equals(beforeSpec))
				dependencies.addAll(mmodel.getPostconditions());
		}
		return ret;
	}

	/**
	 * Replaces every left side of a proved formula lhs == rhs@prevPPT at curPPT by its right side.
	 * The formulas used are dependencies.
	 */
	private static ExprNode substituteByEquationsWithPrevPPT(ExprNode expr, int curPPT, int prevPPT,
			Set<Object> dependencies) {
		ProgramPointModel pptm = Demo.projectExt.pptModels.get(curPPT);
		if (pptm == null)
			return expr;
		ExprNode ret = expr;
		for (Formula f : pptm.getFormulas()) {
			// Only proved formulas are used.
			if (!f.getStatus())
				continue;
			ExprNode fExpr = f.getExpr();
			// An EQExprNode with an operator other than == is not an equation and is skipped.
			if (!(fExpr instanceof EQExprNode) || !fExpr.getOperator().equals("=="))
				continue;
			ExprNode rightExpr = fExpr.getOpndNoCopy(1);
			// The whole right side must be an @prevPPT expression.
			if (!(rightExpr instanceof ATExprNode) || rightExpr.getAtNum() != prevPPT)
				continue;
			// Formulas are applied in order, each to the result of the ones before. Only a formula
			// that changes the expression is recorded.
			ExprNode substituted = SubstitutionUtils.substitute(ret, fExpr.getOpndNoCopy(0), rightExpr);
			if (!substituted.equals(ret)) {
				ret = substituted;
				if (dependencies != null)
					dependencies.add(f);
			}
		}
		return ret;
	}

	/**
	 * The assertion variable whose memory is the one getModiMemList reports, or, for a pure method,
	 * the one with memory vset.
	 */
	private static AssertionVariable getUnconditionalAssertionVariable(MethodModel mmodel, boolean bPure) {
		for (AssertionVariable av : mmodel.getAssertionVariables()) {
			// The condition is compared as text, so only an exact "true" counts as unconditional.
			if (!av.getExpc().equals("true"))
				continue;
			if (bPure) {
				if (av.getExpm().equals("vset"))
					return av;
			} else if (MemoryUtils.FlatterMemExpr(av.getMemExpr()) != null) {
				return av;
			}
		}
		return null;
	}

	/**
	 * True if sub occurs in e, in an operand or an argument.
	 */
	private static boolean mentions(ExprNode e, ExprNode sub) {
		if (e == null)
			return false;
		// Structural equality, as for the other equals tests in this class.
		if (e.equals(sub))
			return true;
		if (e.getOperantsNoCopy() != null) {
			for (ExprNode opnd : e.getOperantsNoCopy()) {
				if (mentions(opnd, sub))
					return true;
			}
		}
		if (e.getSigniNoCopy() != null) {
			for (ExprNode arg : e.getSigniNoCopy()) {
				if (mentions(arg, sub))
					return true;
			}
		}
		return false;
	}

	private static void typeAtPPT(ExprNode expr, int ppt) {
		// Without a name table at ppt the expression stays untyped; the check's result is ignored.
		if (Demo.project.getInnerMostASTWithNameTable(ppt) != null)
			TypeCheck.assignTypeToExprInPPT(expr, ppt, null);
	}

	/**
	 * Statements name a field f as this.f (ExprNodeUtils.constructAntlrExprNode), while a typed
	 * formula may name it f. Both are written this.f here, so that the addresses modified by a
	 * statement are recognised. An expression without such names is returned as it is.
	 */
	private static ExprNode writeMemberVariablesWithThis(ExprNode expr, int ppt) {
		if (!hasMemberVariable(expr))
			return expr;
		AbstractTypeDeclaration cls = Demo.project.getEnclosingCls(ppt);
		// Null when ppt has no enclosing class.
		String clsName = (cls == null) ? null : cls.getName().getFullyQualifiedName();
		ExprNode ret = ExprNodeUtils.replaceMemberVarByThis(expr, clsName);
		typeAtPPT(ret, ppt);
		return ret;
	}

	private static boolean hasMemberVariable(ExprNode expr) {
		// A leaf counts only through its member-variable flag.
		if (expr instanceof BasicExprNode)
			return ((BasicExprNode) expr).isMemberVar();
		if (expr.getOperantsNoCopy() != null) {
			for (ExprNode opnd : expr.getOperantsNoCopy()) {
				if (hasMemberVariable(opnd))
					return true;
			}
		}
		if (expr.getSigniNoCopy() != null) {
			for (ExprNode arg : expr.getSigniNoCopy()) {
				if (hasMemberVariable(arg))
					return true;
			}
		}
		return false;
	}

	/**
	 * Removes from mem the private memory of the objects allocated between prevPPT and ppt, as
	 * recorded by NewMemExprNode formulas at ppt. Expressions that are not memory sets come back
	 * unchanged.
	 */
	private static ExprNode minusNewMemoryExprInPPT(ExprNode mem, int ppt, int prevPPT) {
		ProgramPointModel pptM = Demo.projectExt.pptModels.get(ppt);
		if (pptM == null)
			return mem;
		ExprNode curMem = mem;
		for (Formula f : pptM.getFormulas()) {
			ExprNode fexp = f.getExpr();
			// Only objects allocated on this very edge, that is, after prevPPT, are taken.
			if (!(fexp instanceof NewMemExprNode) || ((NewMemExprNode) fexp).getPPTBeforeAlloc() != prevPPT)
				continue;
			ExprNode nObjPrvMem = ExprNodeFactory.createMemberFunctionCall("privateMem",
					fexp.getOpndNoCopy(0), null);
			// The private memory of each such object is subtracted in turn.
			curMem = MemoryUtils.MemoryExpreMinus(curMem, nObjPrvMem);
		}
		return curMem;
	}

	/**
	 * The ppts on the paths from pathStart to pathEnd, with treated loops taken as single steps, in
	 * reverse topological order: every ppt comes after its successors, pathEnd comes first and
	 * pathStart last. Returns null when an untreated loop remains on these paths or pathStart does
	 * not reach pathEnd.
	 */
	public static ArrayList<Integer> PPTTopSortOverTreatedLoopsInMethod(int pathEnd, int pathStart) {
		List<Integer> ends = new ArrayList<Integer>();
		ends.add(pathEnd);
		return PPTTopSortOverTreatedLoopsInMethod_FromMultiPPTs(ends, pathStart);
	}

	/**
	 * The same as PPTTopSortOverTreatedLoopsInMethod for several ends, which come first in the given
	 * order. The ends are taken as the last points of the paths, so their own successors are not
	 * followed, and paths that come back to pathStart are not followed either: from a loop meet
	 * point this gives one iteration. Ends that pathStart does not reach are left out.
	 */
	public static ArrayList<Integer> PPTTopSortOverTreatedLoopsInMethod_FromMultiPPTs(List<Integer> pathEnds,
			int pathStart) {
		// A null list or a negative start gives no order. Null and negative ends are dropped.
		if (pathEnds == null || pathStart < 0)
			return null;
		Set<Integer> ends = new HashSet<Integer>();
		for (Integer end : pathEnds) {
			if (end != null && end >= 0)
				ends.add(end);
		}

		// The successors of every ppt reachable from pathStart.
		Map<Integer, List<Integer>> succsOf = new LinkedHashMap<Integer, List<Integer>>();
		Deque<Integer> work = new ArrayDeque<Integer>();
		// A depth-first walk, with the deque used as a stack.
		work.push(pathStart);
		while (!work.isEmpty()) {
			int ppt = work.pop();
			if (succsOf.containsKey(ppt))
				continue;
			List<Integer> succs = new ArrayList<Integer>();
			// Ends are not expanded, so nothing past them is followed.
			if (!ends.contains(ppt)) {
				List<Integer> candidates = new ArrayList<Integer>(getSuccPPTsCrossLoops(ppt));
				// The start itself may be the meet point or the point before a treated loop, from
				// which the paths into the loop are wanted as well.
				if (ppt == pathStart)
					candidates.addAll(getSuccs(ppt));
				for (int s : candidates) {
					// Edges back to pathStart are dropped, which cuts a loop's back edge when
					// pathStart is its meet point. Negative and repeated successors are dropped
					// too.
					if (s >= 0 && s != pathStart && !succs.contains(s))
						succs.add(s);
				}
			}
			succsOf.put(ppt, succs);
			for (int s : succs) {
				if (!succsOf.containsKey(s))
					work.push(s);
			}
		}

		// Keep the ppts from which an end is reachable.
		Map<Integer, List<Integer>> predsOf = new HashMap<Integer, List<Integer>>();
		for (Map.Entry<Integer, List<Integer>> entry : succsOf.entrySet()) {
			for (int s : entry.getValue()) {
				List<Integer> preds = predsOf.get(s);
				if (preds == null) {
					preds = new ArrayList<Integer>();
					predsOf.put(s, preds);
				}
				preds.add(entry.getKey());
			}
		}
		List<Integer> orderedEnds = new ArrayList<Integer>();
		for (Integer end : pathEnds) {
			// Ends that were not reached are dropped, as are repeated ones; the given order is
			// kept.
			if (end != null && succsOf.containsKey(end) && !orderedEnds.contains(end))
				orderedEnds.add(end);
		}
		Set<Integer> onPaths = new HashSet<Integer>(orderedEnds);
		work.addAll(orderedEnds);
		while (!work.isEmpty()) {
			int ppt = work.pop();
			List<Integer> preds = predsOf.get(ppt);
			if (preds == null)
				continue;
			for (int p : preds) {
				// add is false for a ppt already on the paths, so each ppt is pushed once.
				if (onPaths.add(p))
					work.push(p);
			}
		}
		if (!onPaths.contains(pathStart)) {
			System.out.println(pathStart + " does not reach " + pathEnds);
			return null;
		}

		// Emit a ppt once all its successors on the paths are emitted.
		Map<Integer, Integer> pending = new HashMap<Integer, Integer>();
		// Each ppt waits for its successors on the paths. Ends have none, so they are ready at
		// once.
		for (int ppt : onPaths) {
			int cnt = 0;
			for (int s : succsOf.get(ppt)) {
				if (onPaths.contains(s))
					cnt++;
			}
			pending.put(ppt, cnt);
		}
		ArrayList<Integer> topList = new ArrayList<Integer>();
		// Seeding with the ends in their given order makes them come first.
		Deque<Integer> ready = new ArrayDeque<Integer>(orderedEnds);
		while (!ready.isEmpty()) {
			int ppt = ready.poll();
			topList.add(ppt);
			List<Integer> preds = predsOf.get(ppt);
			if (preds == null)
				continue;
			for (int p : preds) {
				if (!onPaths.contains(p))
					continue;
				int cnt = pending.get(p) - 1;
				pending.put(p, cnt);
				if (cnt == 0)
					ready.add(p);
			}
		}
		// A cycle keeps its ppts pending forever. For example, 5 ppts on the paths with 2 on an
		// untreated cycle give 3 emitted ppts and a null result.
		if (topList.size() != onPaths.size()) {
			System.out.println("Untreated loop(s) between " + pathStart + " and " + pathEnds);
			return null;
		}
		return topList;
	}

	/**
	 * The successors of ppt, empty for a ppt without any.
	 */
	private static List<Integer> getSuccs(int ppt) {
		if (Demo.project.getFocusFile(ppt) == null)
			return new ArrayList<Integer>();
		List<Integer> succs = Demo.project.getSuccs(ppt);
		if (succs == null)
			return new ArrayList<Integer>();
		return succs;
	}

	/**
	 * LoopStatementUtils.getSuccPPTsCrossLoops, empty for a ppt without successors.
	 */
	private static List<Integer> getSuccPPTsCrossLoops(int ppt) {
		if (Demo.project.getFocusFile(ppt) == null)
			return new ArrayList<Integer>();
		List<Integer> succs = LoopStatementUtils.getSuccPPTsCrossLoops(ppt);
		if (succs == null)
			return new ArrayList<Integer>();
		return succs;
	}

	/**
	 * The equivalent expression at toPPT of e at fromPPT, computed backward over the paths between
	 * them with treated loops crossed through their specifications, and simplified at toPPT.
	 * bMinusNewMem is passed to every step.
	 */
	public static ExprNode SimpleWPCAcrossTreatedLoops(ExprNode e, int fromPPT, int toPPT, boolean bMinusNewMem,
			Set<Object> dependencies) {
		if (e == null)
			return null;
		// A copy, so the caller may change the result without touching e.
		if (fromPPT == toPPT)
			return e.copy();
		// The order runs backward: fromPPT is the end of the paths and toPPT their start.
		ArrayList<Integer> topList = PPTTopSortOverTreatedLoopsInMethod(fromPPT, toPPT);
		if (topList == null) {
			System.out.println("Loop(s) between " + toPPT + " and " + fromPPT + " or " + toPPT
					+ " does not reach " + fromPPT);
			return null;
		}
		List<Integer> ends = new ArrayList<Integer>();
		ends.add(fromPPT);
		HashMap<Integer, ExprNode> equivExprAtPPTs = new HashMap<Integer, ExprNode>();
		equivExprAtPPTs.put(fromPPT, ExprNodeUtils.clearAT(e, fromPPT));
		return computeEquivOverTopList(topList, ends, toPPT, equivExprAtPPTs, bMinusNewMem, dependencies);
	}

	/**
	 * The same as SimpleWPCAcrossTreatedLoops with e holding at every one of fromPPTs, for example
	 * the ends of a loop iteration carried back to the loop's meet point.
	 */
	public static ExprNode SimpleWPCAcrossTreatedLoops_FromMultiPPTs(ExprNode e, List<Integer> fromPPTs, int toPPT,
			boolean bMinusNewMem, Set<Object> dependencies) {
		if (e == null)
			return null;
		ArrayList<Integer> topList = PPTTopSortOverTreatedLoopsInMethod_FromMultiPPTs(fromPPTs, toPPT);
		if (topList == null) {
			System.out.println("Loop(s) between " + toPPT + " and " + fromPPTs + " or " + toPPT
					+ " does not reach " + fromPPTs);
			return null;
		}
		HashMap<Integer, ExprNode> equivExprAtPPTs = new HashMap<Integer, ExprNode>();
		// Every from ppt is seeded, including ones left out of the order because toPPT does not
		// reach them.
		for (int from : fromPPTs) {
			equivExprAtPPTs.put(from, ExprNodeUtils.clearAT(e, from));
		}
		return computeEquivOverTopList(topList, fromPPTs, toPPT, equivExprAtPPTs, bMinusNewMem, dependencies);
	}

	/**
	 * The weakest precondition without the new-memory handling, for stretches such as loop
	 * initializers.
	 */
	public static ExprNode SimpleWPC(ExprNode e, int fromPPT, int toPPT, Set<Object> dependencies) {
		return SimpleWPCAcrossTreatedLoops(e, fromPPT, toPPT, false, dependencies);
	}

	/**
	 * Fills equivExprAtPPTs along topList, where the ends are already seeded, and returns the entry
	 * of toPPT without its @toPPT marks. A ppt before a treated loop whose point after the loop is known crosses the loop;
	 * the others are computed from their successors. Any failure makes the result null, since a
	 * missing branch would otherwise be read as a branch that does not reach the ends.
	 */
	private static ExprNode computeEquivOverTopList(List<Integer> topList, List<Integer> ends, int toPPT,
			HashMap<Integer, ExprNode> equivExprAtPPTs, boolean bMinusNewMem, Set<Object> dependencies) {
		for (int i : topList) {
			// Ends are already seeded.
			if (ends.contains(i))
				continue;
			// Meet points of treated loops get no entry: the ppt before the loop crosses the whole
			// loop instead. Only a meet point that is toPPT itself is computed from its
			// successors.
			if (Demo.project.isMeetPointOfTreatedLoops(i) && i != toPPT)
				continue;
			ExprNode equivExpr = null;
			List<Integer> succsCrossLoop = getSuccPPTsCrossLoops(i);
			if (Demo.project.isPPTBeforeTreatedLoop(i) && !succsCrossLoop.isEmpty()
					&& equivExprAtPPTs.get(succsCrossLoop.get(0)) != null) {
				equivExpr = getEquivBeforeTreatedLoop(i, succsCrossLoop.get(0), equivExprAtPPTs, bMinusNewMem,
						dependencies);
				if (equivExpr != null)
					equivExprAtPPTs.put(i, equivExpr);
			} else if (ComputeEquivBasedOnSuccs(i, equivExprAtPPTs, bMinusNewMem, dependencies)) {
				equivExpr = equivExprAtPPTs.get(i);
			}
			// Stopping at the first failure keeps a missing value from being read later as an
			// unreached branch.
			if (equivExpr == null) {
				System.out.println("Fail to compute the equivalent expression at " + i);
				return null;
			}
		}
		// The value at toPPT is read at toPPT, so @toPPT marks are dropped.
		ExprNode equivAtTo = ExprNodeUtils.clearAT(equivExprAtPPTs.get(toPPT), toPPT);
		// Only proved formulas are used in the final simplification.
		return ExprNodeSimplification.simplifyAtPPT(equivAtTo, toPPT, new ArrayList<ExprNode>(), true, dependencies);
	}

	/**
	 * The ppt before a treated loop, from the expression at the point after the loop. The values at
	 * the loop's return points are passed on when all of them are known.
	 */
	@SuppressWarnings("unchecked")
	private static ExprNode getEquivBeforeTreatedLoop(int ppt, int sucPPT, HashMap<Integer, ExprNode> equivExprAtPPTs,
			boolean bMinusNewMem, Set<Object> dependencies) {
		Statement st = Demo.project.getStAfterPPT(ppt);
		// The value after the loop is read at sucPPT, so its marks are dropped and it is typed
		// there.
		ExprNode sucExp = ExprNodeUtils.clearAT(equivExprAtPPTs.get(sucPPT), sucPPT);
		typeAtPPT(sucExp, sucPPT);

		List<Integer> retList = (List<Integer>) st.getProperty("ReturnList");
		List<ExprNode> retExps = null;
		if (retList != null && retList.size() > 0) {
			int known = 0;
			for (int rppt : retList) {
				if (equivExprAtPPTs.get(rppt) != null)
					known++;
			}
			// With all return values known they are passed on, and with none known retExps stays
			// null. A mix fails: 2 known out of 3 returns gives null.
			if (known == retList.size()) {
				retExps = new ArrayList<ExprNode>();
				for (int rppt : retList) {
					retExps.add(equivExprAtPPTs.get(rppt));
				}
			} else if (known > 0) {
				System.out.println("The return list in a loop should all-in or all-out.");
				return null;
			}
		}
		ExprNode equivExpr = ComputeEquivExprNodeBeforeTreatedLoop(st, sucExp, retExps, bMinusNewMem, dependencies);
		if (equivExpr == null)
			return null;
		return ExprNodeSimplification.simplifyAtPPT(equivExpr, ppt, new ArrayList<ExprNode>(), true, dependencies);
	}

	/**
	 * The expression before a treated loop equivalent to sucExp after it, given by the loop
	 * summaries: for loops, while loops (the interval form when there is no break or return) and
	 * enhanced-for loops over a set or a list/array. retExps, which may be null, are the values at
	 * the loop's return points in the order of its "ReturnList". The summaries have no new-memory
	 * variant, so bMinusNewMem is not used here.
	 */
	@SuppressWarnings("unchecked")
	public static ExprNode ComputeEquivExprNodeBeforeTreatedLoop(Statement loopSt, ExprNode sucExp,
			List<ExprNode> retExps, boolean bMinusNewMem, Set<Object> dependencies) {
		if (loopSt == null || sucExp == null)
			return null;
		if (loopSt instanceof ForStatement) {
			return LoopStatementUtils.ComputEquivExprNodeBeforeTreatedLoop(loopSt, sucExp, retExps, dependencies);
		}
		// The method is found through the ppt before the loop.
		MethodDeclaration mtd = Demo.project.getMethodDecOfPPT(Demo.project.getPPTBeforeStatement(loopSt));
		if (loopSt instanceof WhileStatement) {
			List<Integer> breakList = (List<Integer>) loopSt.getProperty("BreakList");
			List<Integer> returnList = (List<Integer>) loopSt.getProperty("ReturnList");
			// Unset properties also lead to the general loop summary.
			if (breakList != null && returnList != null && breakList.isEmpty() && returnList.isEmpty()) {
				return WhileStatementUtils.ComputEquivExprNodeBeforeTreatedLoopWhileOverInterv(mtd,
						(WhileStatement) loopSt, sucExp, retExps, dependencies);
			}
			return LoopStatementUtils.ComputEquivExprNodeBeforeTreatedLoop(loopSt, sucExp, retExps, dependencies);
		}
		if (loopSt instanceof EnhancedForStatement) {
			EnhancedForStatement efst = (EnhancedForStatement) loopSt;
			ITypeBinding containerType = efst.getExpression().resolveTypeBinding();
			// getTypeDeclaration().getErasure() turns Set<String> into java.util.Set. Only that
			// interface takes the set form; any other container type, including a Set
			// implementation, takes the list/array form.
			if (containerType != null && containerType.getTypeDeclaration().getErasure().getQualifiedName()
					.equals("java.util.Set")) {
				return EnhancedForStatementUtils.ComputeEquivExprNodeBeforeTreatedLoopIteSet(mtd, efst, sucExp,
						retExps, dependencies);
			}
			return EnhancedForStatementUtils.ComputeEquivExprNodeBeforeTreatedLoopIteList(mtd, efst, sucExp, retExps,
					dependencies);
		}
		System.out.println("The loop " + loopSt.toString() + " can not be treated!");
		return null;
	}

	/**
	 * Carries e back along topoList, a chain of ppts each the single predecessor of the one before
	 * it, from fromPPT to toPPT; both must be in the list, fromPPT first.
	 */
	public static ExprNode SimpleWPCForTopolist(List<Integer> topoList, ExprNode e, int fromPPT, int toPPT,
			Set<Object> dependencies) {
		int fromIdx = topoList.indexOf(fromPPT);
		int toIdx = topoList.indexOf(toPPT);
		// A toPPT missing from the list gives index -1, below fromIdx, so the result is null.
		if (e == null || fromIdx < 0 || toIdx < fromIdx)
			return null;
		ExprNode cur = ExprNodeUtils.clearAT(e, fromPPT);
		// When fromPPT equals toPPT, e comes back with its @fromPPT marks dropped.
		for (int k = fromIdx; k < toIdx; k++) {
			int curPPT = topoList.get(k);
			int prevPPT = topoList.get(k + 1);
			// No new-memory handling along such a chain.
			cur = EquivalentExpressionAtPrevPPT(cur, curPPT, prevPPT, Demo.project, false, dependencies);
			if (cur == null)
				return null;
			cur = ExprNodeUtils.clearAT(cur, prevPPT);
			cur = ExprNodeSimplification.simplifyAtPPT(cur, prevPPT, new ArrayList<ExprNode>(), true, dependencies);
		}
		return cur;
	}

	/**
	 * Computes the entry of ppt in equivExprAtPPTs from the entries of its successors, so ppts must
	 * be visited in reverse topological order. One successor: one step back across the edge. An
	 * if-branch: the condition chooses between the two branch values, or the only branch that has a
	 * value is used. A switch: nested conditionals over switch == case, the default branch
	 * innermost. An enhanced-for test: the successor that has a value. The result is simplified at
	 * ppt. Returns false, leaving the entry unset, when it can not be computed.
	 */
	public static boolean ComputeEquivBasedOnSuccs(int ppt, HashMap<Integer, ExprNode> equivExprAtPPTs,
			boolean bMinusNewMem, Set<Object> dependencies) {
		List<Integer> succs = getSuccs(ppt);
		// A ppt without successors has nothing to compute from.
		if (succs.isEmpty())
			return false;
		ExprNode equivExpr = null;
		if (succs.size() == 1) {
			int sucPPT = succs.get(0);
			ExprNode sucExp = equivExprAtPPTs.get(sucPPT);
			if (sucExp == null)
				return false;
			equivExpr = EquivalentExpressionAtPrevPPT(sucExp, sucPPT, ppt, Demo.project, bMinusNewMem, dependencies);
			if (equivExpr == null) {
				System.out.println("Failed when calculate Equiv Expression at " + ppt + " from " + sucPPT
						+ " for " + sucExp.toString());
				return false;
			}
		} else {
			// An if or an enhanced-for test needs exactly two successors; a switch may have any
			// number. A ppt with mixed edge types fits none of them.
			boolean bIfBranch = succs.size() == 2;
			boolean bSwitch = true;
			boolean bEnhancedForTest = succs.size() == 2;
			for (int s : succs) {
				int conType = Demo.project.getConnectionType(ppt, s);
				if (conType != ProgramPointUtils.CON_BRANCH_TRUE && conType != ProgramPointUtils.CON_BRANCH_FALSE
						&& conType != ProgramPointUtils.CON_BRANCH_FALSE_MEET)
					bIfBranch = false;
				if (conType != ProgramPointUtils.CASE_BRANCH && conType != ProgramPointUtils.CASE_DEFAULT_MEET_POINT)
					bSwitch = false;
				if (conType != ProgramPointUtils.EnhancedCondExprTrue
						&& conType != ProgramPointUtils.EnhancedCondExprFalse)
					bEnhancedForTest = false;
			}
			if (bIfBranch) {
				equivExpr = getEquivBeforeIfBranch(ppt, succs.get(0), succs.get(1), equivExprAtPPTs);
			} else if (bSwitch) {
				equivExpr = getEquivBeforeSwitch(ppt, succs, equivExprAtPPTs);
			} else if (bEnhancedForTest) {
				for (int s : succs) {
					// The first successor with a value is used, in getSuccs order; the other one
					// is not looked at.
					if (equivExprAtPPTs.get(s) != null) {
						equivExpr = ExprNodeUtils.clearAT(equivExprAtPPTs.get(s), s);
						break;
					}
				}
			} else {
				System.err.println("Unknown branch type at " + ppt);
			}
			if (equivExpr == null)
				return false;
		}
		// Every computed entry is simplified at ppt, with proved formulas only.
		equivExpr = ExprNodeSimplification.simplifyAtPPT(equivExpr, ppt, new ArrayList<ExprNode>(), true, dependencies);
		equivExprAtPPTs.put(ppt, equivExpr);
		return true;
	}

	private static ExprNode getEquivBeforeIfBranch(int ppt, int s0, int s1, HashMap<Integer, ExprNode> equivExprAtPPTs) {
		ExprNode branch0 = ExprNodeUtils.clearAT(equivExprAtPPTs.get(s0), s0);
		ExprNode branch1 = ExprNodeUtils.clearAT(equivExprAtPPTs.get(s1), s1);
		// With both branches unknown this returns null.
		if (branch0 == null)
			return branch1;
		// Equal branches need no condition.
		if (branch1 == null || branch0.equals(branch1))
			return branch0;
		// The condition is read at ppt from the edge to s0.
		ExprNode conExpr = ExprNodeUtils.constructAntlrExprNode(Demo.project.getConnectionExp(ppt, s0), ppt);
		if (conExpr == null)
			return null;
		// The true branch goes first, so the order is swapped when s0 is the false branch.
		if (Demo.project.getConnectionType(ppt, s0) == ProgramPointUtils.CON_BRANCH_TRUE)
			return ExprNodeFactory.create(conExpr, branch0, branch1);
		return ExprNodeFactory.create(conExpr, branch1, branch0);
	}

	private static ExprNode getEquivBeforeSwitch(int ppt, List<Integer> succs, HashMap<Integer, ExprNode> equivExprAtPPTs) {
		ExprNode curExpr = null;
		for (int s : succs) {
			// The default edge has no case expression, and its value becomes the innermost part of
			// the chain.
			if (Demo.project.getConnectionExp(ppt, s) == null && equivExprAtPPTs.get(s) != null)
				curExpr = ExprNodeUtils.clearAT(equivExprAtPPTs.get(s), s);
		}
		// The switch statement is taken from the edge to the first successor.
		SwitchStatement theSwitchSt = (SwitchStatement) Demo.project.getConnectionSt(ppt, succs.get(0));
		ExprNode switchExpr = ExprNodeUtils.constructAntlrExprNode(theSwitchSt.getExpression(), ppt);
		if (switchExpr == null)
			return null;
		for (int s : succs) {
			Expression caseExpression = Demo.project.getConnectionExp(ppt, s);
			if (caseExpression == null || equivExprAtPPTs.get(s) == null)
				continue;
			ExprNode branchExpr = ExprNodeUtils.clearAT(equivExprAtPPTs.get(s), s);
			// Without a default value, the first case with a value is the base, taken without its
			// test.
			if (curExpr == null) {
				curExpr = branchExpr;
				continue;
			}
			// The case label is read at its own branch point.
			ExprNode caseExprNode = ExprNodeUtils.constructAntlrExprNode(caseExpression, s);
			if (caseExprNode == null)
				return null;
			// With cases 1 and 2 in that order and a default d this builds s == 2 ? v2 : (s == 1 ?
			// v1 : d).
			curExpr = ExprNodeFactory.create(ExprNodeFactory.create("==", switchExpr.copy(), caseExprNode),
					branchExpr, curExpr);
		}
		return curExpr;
	}
}
