/*
 * Implements a forward data-flow value that records, for ordered pairs of container expressions
 * (arrays, Lists, Sets, Maps), whether their contents are disjoint (1), overlap (2) or are unknown
 * (3). A value starts as top with no pairs. transferAndGenerate clones it and dispatches on the
 * JDT expression: assignments, declarations with initializers, object or array creation, and
 * method calls, with List and Set mutators handled by method name. The handlers that change a
 * container or variable first drop every pair that mentions it and then re-derive its pairs.
 * Membership facts come from the formulas stored per program point in Demo.projectExt.pptModels.
 * meet merges two values pair by pair, and toFormulas writes the pairs back as formulas a*b ==
 * vset or a*b != vset.
 */
package edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFV;
import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFVUtils;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.IsInExprNode;
import edu.melnevan.cs.antlr.NewMemExprNode;
import edu.melnevan.cs.antlr.NotExprNode;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.TypeUtils;
import edu.melnevan.cs.util.WeakestPrecondition.WPCalculationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Holds the pair list DFValues together with a list of known simple expressions that every clone
 * shares by reference. A node registered while processing one statement is therefore visible to
 * later transfers and meets of all copies taken from the same constructed value.
 */
public class CopyOfContainerDisjointAnalysisDFV extends DFV {

	MethodDeclaration mtdDec;

	/**
	 * Locals from the method's name table plus its member and static variables, built once in the
	 * constructor and shared with clones.
	 */
	List<VariableInfo> variables;

	DFVUtils mtdDfvInfo;

	/**
	 * Every simple expression the analysis has met, seeded from variables and grown by
	 * addToAlreadyKnowSimpleExprNodes. Clear, null assignment and allocation pair the changed
	 * expression with entries of this list, so its contents decide which new pairs appear. One
	 * list object is shared by all clones.
	 */
	List<ExprNode> AlreadyKnowSimpleExprNodes;

	/**
	 * Pairs of operands with a state: 1 disjoint, 2 overlapping, 3 unknown. Pairs are ordered, so
	 * (a,b) and (b,a) are distinct for getDisjointProperty and meet, while getPropertiesOfOpd
	 * matches an operand on either side.
	 */
	List<DisjointProperty> DFValues;

	/**
	 * A top value holds no pairs, and meet treats it as the identity; transfers, a non-top meet
	 * and getBoundary clear the flag.
	 */
	boolean isTop;

	/**
	 * Linear membership test by DisjointProperty.equals; because equal() calls it for every pair,
	 * comparing two values is quadratic in their size.
	 */
	private static boolean isIn(DisjointProperty en, List<DisjointProperty> vs) {
		for (DisjointProperty p : vs) {
			if (en.equals(p)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first pair whose operands match in exactly this order, or null. A pair stored as
	 * (opd2, opd1) is not found, and the pair's state plays no part in the match.
	 */
	private static DisjointProperty getDisjointProperty(ExprNode opd1,
			ExprNode opd2, List<DisjointProperty> vs) {
		for (DisjointProperty p : vs) {
			if (p.opd1.equals(opd1) && p.opd2.equals(opd2)) {
				return p;
			}
		}
		return null;
	}

	private static List<ExprNode> union(List<ExprNode> opds1,
			List<ExprNode> opds2) {
		List<ExprNode> ret = new ArrayList<ExprNode>();
		for (ExprNode en : opds1) {
			ret.add(en);
		}
		for (ExprNode en : opds2) {
			if (!isIn(en, ret)) {
				ret.add(en);
			}
		}
		return ret;
	}

	/**
	 * Linear membership by ExprNode.equals, used to keep the known-expression list free of
	 * repeats.
	 */
	private static boolean isIn(ExprNode en, List<ExprNode> opds) {
		for (ExprNode en1 : opds) {
			if (en.equals(en1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set equality that ignores order and multiplicity: each pair of one list must occur somewhere
	 * in the other, so [p, p] equals [p]. meet uses it to report change, and equals uses it to
	 * compare values.
	 */
	private static boolean equal(List<DisjointProperty> vs1,
			List<DisjointProperty> vs2) {
		for (DisjointProperty p : vs1) {
			if (!isIn(p, vs2)) {
				return false;
			}
		}
		for (DisjointProperty p : vs2) {
			if (!isIn(p, vs1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shallow copy: a new list holding the same DisjointProperty objects, so one copy's list can
	 * be replaced without touching the other, but the pair objects are shared.
	 */
	private static List<DisjointProperty> clone(List<DisjointProperty> vs) {
		List<DisjointProperty> ret = new ArrayList<DisjointProperty>();
		for (DisjointProperty p : vs) {
			ret.add(p);
		}
		return ret;
	}

	/**
	 * Collects the pairs where opd appears on either side, in list order. The transfer handlers
	 * apply it to the pre-state to find the pairs they must re-derive after dropping them.
	 */
	private static List<DisjointProperty> getPropertiesOfOpd(ExprNode opd,
			List<DisjointProperty> vs) {
		List<DisjointProperty> ret = new ArrayList<DisjointProperty>();
		for (DisjointProperty p : vs) {
			if (p.opd1.equals(opd) || p.opd2.equals(opd)) {
				ret.add(p);
			}
		}
		return ret;
	}

	/**
	 * Registers an expression at most once. Since the list is shared by all clones, the addition
	 * is visible beyond the value being built.
	 */
	private void addToAlreadyKnowSimpleExprNodes(ExprNode simpleExprNode) {
		if (!isIn(simpleExprNode, AlreadyKnowSimpleExprNodes)) {
			AlreadyKnowSimpleExprNodes.add(simpleExprNode);
		}
	}

	/**
	 * Compares only the pair sets through equal. isTop is not consulted, so a top value and a
	 * non-top value with no pairs compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CopyOfContainerDisjointAnalysisDFV)) {
			return false;
		}
		CopyOfContainerDisjointAnalysisDFV dfv = (CopyOfContainerDisjointAnalysisDFV) obj;
		return equal(dfv.DFValues, DFValues);
	}

	/**
	 * Builds the initial top value for a method. Locals come from getAllNameTable, then member and
	 * static variables are appended from the wider table. Each variable becomes an ExprNode in the
	 * known list, with members rewritten to this-qualified form by VariableInfoToExprNode.
	 */
	public CopyOfContainerDisjointAnalysisDFV(MethodDeclaration mtd) {
		// 获取函数声明节点
		mtdDec = mtd;
		// 获取函数中定义的局部变量
		variables = DFVUtils.getAllNameTable(mtd);
		// 获取包含成员变量的名字表
		List<VariableInfo> tmp = DFVUtils.getAllNameAndMemberVariableTable(mtd);
		for (VariableInfo v : tmp) { //把成员变量和静态变量也放入其中。
			if (v.isMemberVariable() || v.isStaticVar()) {
				variables.add(v);
			}
		}
		// 输出函数中的变量
		System.out.println(variables);
		// Seeds the known list without the duplicate check of addToAlreadyKnowSimpleExprNodes, so
		// a variable listed twice in variables appears twice here.
		AlreadyKnowSimpleExprNodes = new ArrayList<ExprNode>();
		for (VariableInfo v : variables) {
			// 将变量转为表达式节点，相较于原程序的代码，成员变量被转换为了 this.xxx 的形式。
			ExprNode en = VariableInfoToExprNode(v);
			// 添加一个元素到当前方法中的变量数组中。储存的是表达式节点。
			AlreadyKnowSimpleExprNodes.add(en);
		}
		DFValues = new ArrayList<DisjointProperty>();
		// Starts at top, so the first meet with a concrete value simply copies that value's pairs.
		isTop = true;

		mtdDfvInfo = new DFVUtils(mtd);
	}

	/**
	 * Sets only DFValues and isTop and leaves mtdDec, variables, mtdDfvInfo and the known list
	 * null. clone fills these in from its source value, and the handlers that iterate the known
	 * list need them set.
	 */
	public CopyOfContainerDisjointAnalysisDFV() {
		DFValues = new ArrayList<DisjointProperty>();
		isTop = true;
	}

	/**
	 * 交汇运算符。
	 */
	public boolean meet(DFV dfv) {
		// The cast assumes that both sides of the meet are values of this class.
		CopyOfContainerDisjointAnalysisDFV disjointDFV = (CopyOfContainerDisjointAnalysisDFV) dfv;
		boolean modified = false;
		// Top is the identity of meet: top meet top stays top and reports no change. The assert
		// checks that top values carry no pairs.
		if (isTop && disjointDFV.isTop) {
			assert (DFValues.size() == 0 && disjointDFV.DFValues.size() == 0);
			return false;
		}
		if (isTop) { //如果当前值无穷，则进行复制，直接等于对方的值
			DFValues = clone(disjointDFV.DFValues);
			isTop = false;
			return true;
		}
		if (disjointDFV.isTop) { //如果对方无穷，则保持不变。
			return false;
		}
		// For two non-top inputs the result is built afresh. Each pair of this value is merged
		// with the same ordered pair of the other, and a pair present on only one side becomes
		// unknown (3). Example: this {(a,b):1, (a,c):2} and other {(a,b):1, (b,c):1} give
		// {(a,b):merged, (a,c):3, (b,c):3}.
		List<DisjointProperty> tmpDFValues = new ArrayList<DisjointProperty>();
		// Records which of the other's pairs found a partner, so the second loop turns only the
		// leftovers into unknown pairs.
		List<DisjointProperty> usedP2 = new ArrayList<DisjointProperty>();

		//找到与p1的操作数一致的disjoint集合，然后进行join操作的计算。
		for (DisjointProperty p1 : DFValues) {
			DisjointProperty p2 = getDisjointProperty(p1.opd1, p1.opd2,
					disjointDFV.DFValues);
			if (p2 == null) { //如果没有找到，则是D_Unknown
				tmpDFValues.add(new DisjointProperty(
						3, p1.opd1, p1.opd2));
				continue;
			}
			usedP2.add(p2); //找到了，添加到usedP2中。
			DisjointProperty r = p1.meet(p2);
			assert (r != null);
			tmpDFValues.add(r);
		}

		for (DisjointProperty p2 : disjointDFV.DFValues) {
			if (!isIn(p2, usedP2)) {
				tmpDFValues.add(new DisjointProperty(
						3, p2.opd1, p2.opd2));
			}
		}
		// Change is judged as set equality, so a result that differs from the old list only in
		// order is reported as unchanged.
		modified = !equal(tmpDFValues, DFValues);
		DFValues = tmpDFValues;
		return modified;
	}

	/**
	 * The List, Set, Map and Iterator tests compare the string form of the expression's type by
	 * prefix, so any type string beginning with the given qualified name matches.
	 */
	private boolean isMapType(ExprNode vi) {
		return vi.getType().toString().startsWith("java.util.Map");
	}

	private boolean isSetType(ExprNode vi) {
		return vi.getType().toString().startsWith("java.util.Set");
	}

	private boolean isListType(ExprNode vi) {
		return vi.getType().toString().startsWith("java.util.List");
	}

	private boolean isIteratorType(ExprNode vi) {
		return vi.getType().toString().startsWith("java.util.Iterator");
	}

	/**
	 * Arrays are recognised only by the exact type string Array, unlike the prefix tests.
	 */
	private boolean isArrayType(ExprNode vi) {
		return vi.getType().toString().equals("Array");
	}

	/**
	 * Iterator types are not counted as containers, so they never get pairs from clear, null
	 * assignment or the copying of creation pairs.
	 */
	private boolean isContainer(ExprNode vi) {
		boolean ret = isArrayType(vi) || isListType(vi) || isSetType(vi)
				|| isMapType(vi);
		return ret;
	}

	private boolean isElementTypeOfContainer(ExprNode v, ExprNode container) {
		return v.getType().isElementTypeOf(container.getType());
	}

	/**
	 * Requires identical types, so a List and a Set, or two expressions whose types compare
	 * unequal, are never paired. The order of the two arguments makes no difference.
	 */
	private boolean isTypeCompatibleAndIsContainer(ExprNode v1, ExprNode v2) {
		if (v1.getType().equals(v2.getType()) && isContainer(v1)
				&& isContainer(v2)) {
			return true;
		}
		return false;
	}

	/**
	 * The name table argument is ignored; both overloads return the identifier.
	 */
	private String getNameofSimpleName(SimpleName exp, NameTable nTable) {
		return exp.getIdentifier();
	}

	private String getNameofSimpleName(SimpleName exp) {
		return exp.getIdentifier();
	}

	/**
	 * Decides recursively whether an expression can become an ExprNode. Only these are accepted:
	 * simple names; qualified names and field accesses over a convertible receiver; array accesses
	 * whose array and index both convert; and null. Because ThisExpression is rejected, a
	 * FieldAccess written as this.f is rejected too. Non-null literals and calls are also
	 * rejected, each with a message on standard error.
	 */
	private boolean isSimpleExpression(Expression exp) {
		if (exp instanceof ArrayAccess) {
			ArrayAccess arrayAccess = (ArrayAccess) exp;
			boolean arrayNodeIsSimpleExpression = isSimpleExpression(arrayAccess
					.getArray());
			boolean indexNodeIsSimpleExpression = isSimpleExpression(arrayAccess
					.getIndex());
			if (arrayNodeIsSimpleExpression && indexNodeIsSimpleExpression) {
				return true;
			} else {
				return false;
			}
		} else if (exp instanceof FieldAccess) {
			FieldAccess fidAccess = (FieldAccess) exp;
			boolean objExprIsSimpleExpression = isSimpleExpression(fidAccess
					.getExpression());
			if (!objExprIsSimpleExpression) {
				return false;
			}
			String fldName = getNameofSimpleName(fidAccess.getName()); //简单名称：只有最内层的名称。
			if (fldName == null) {
				return false;
			}
			return true;
		} else if (exp instanceof Name) {
			if (exp instanceof SimpleName) {
				String vName = getNameofSimpleName((SimpleName) exp);
				if (vName == null) {
					return false;
				}
				return true;
			} else if (exp instanceof QualifiedName) { // 最完整的名字：所有类名的完整标识。
				QualifiedName qfname = (QualifiedName) exp;
				boolean objExprIsSimpleExpression = isSimpleExpression(qfname
						.getQualifier());
				if (!objExprIsSimpleExpression) {
					return false;
				}
				String fldName = getNameofSimpleName(qfname.getName());
				if (fldName == null) {
					return false;
				}
				return true;
			}
			System.err
					.println("error in JDTExpression2ExprNode: we can not convert "
							+ exp.toString());
			return false;
		} else if (exp instanceof NullLiteral) {
			return true;
		} else if (exp instanceof SuperFieldAccess) {
			System.err
					.println("error in JDTExpression2ExprNode: we can not convert "
							+ exp.toString());
			return false;
		} else if (exp instanceof ThisExpression) {
			System.err
					.println("error in JDTExpression2ExprNode: we can not convert "
							+ exp.toString());
			return false;
		}
		System.err
				.println("error in JDTExpression2ExprNode: we can not convert "
						+ exp.toString());
		return false;
	}

	/**
	 * 变量信息转化为表达式节点。
	 */
	private ExprNode VariableInfoToExprNode(VariableInfo v) {
		// 获取变量的表达式节点
		ExprNode en = ExprNodeUtils.GetExprNodeFromString(v.getName());
		// 如果是成员变量，则将该变量的表达式节点转为 this.xxx形式
		if (v.isMemberVariable()) {
			BasicExprNode ben = (BasicExprNode) en;
			ben.setMemberVariableFlag(true);
			en = ExprNodeUtils.replaceMemberVarByThis(en, en.text);
		}
		// 设置变量的类型
		en.setType(v.getType());

		return en;
	}

	/**
	 * 获取该表达式所表示的内容。
	 */
	private ExprNode JDTExpression2ExprNode(Expression exp, int ppt) {// transfer
																		// JDT
																		// expression
																		// into
																		// specific
																		// ExprNode
		if (isSimpleExpression(exp)) {
			ExprNode ret = ExprNodeUtils.constructAntlrExprNode(exp); //获取一个表达式节点。
			TypeForExprNode type = TypeUtils.getTypeFromJDTType(exp
					.resolveTypeBinding());
			ret.setType(type); //给该节点配置类型。
			return ret;
		} else {
			System.err
					.println("error in JDTExpression2ExprNode: we can not convert "
							+ exp.toString());
		}
		return null;
	}

	/**
	 * Scans the formulas recorded for ppt and returns 1 if an active formula states e == null, -1
	 * if one states e != null, and 0 otherwise. null may stand on either side, and the first
	 * matching formula with status true decides. A missing program-point model is created and
	 * stored, so even this query adds to Demo.projectExt.pptModels.
	 */
	public int isNULL(Integer ppt, ExprNode e) {
		ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
		if (ppm == null) {
			ppm = new ProgramPointModel(ppt);
			Demo.projectExt.pptModels.put(ppt, ppm);
		}
		List<Formula> forms = ppm.getFormulas();
		for (Formula f : forms) {
			if (f.getStatus() == false) {
				continue;
			}
			ExprNode fexp = f.getExpr();
			if (fexp instanceof EQExprNode) {
				if (fexp.getOperantsNoCopy().get(0).equals(e)
						&& fexp.getOperantsNoCopy().get(1).getText2()
								.equals("null")) {
					if (fexp.getOperator().equals("==")) {
						return 1;
					}
					if (fexp.getOperator().equals("!=")) {
						return -1;
					}
				}
				if (fexp.getOperantsNoCopy().get(1).equals(e)
						&& fexp.getOperantsNoCopy().get(0).getText2()
								.equals("null")) {
					if (fexp.getOperator().equals("==")) {
						return 1;
					}
					if (fexp.getOperator().equals("!=")) {
						return -1;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Three-valued membership from the formulas at ppt: 1 for an active IsIn(vi, container), -1
	 * for an active Not(IsIn(vi, container)), 0 otherwise. The first match wins, and the operands
	 * must match in that order. Like isNULL, it creates the program-point model if it is absent.
	 */
	private int isIn(Integer ppt, ExprNode vi, ExprNode container) { // 判断is_in关系
		ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
		if (ppm == null) {
			ppm = new ProgramPointModel(ppt);
			Demo.projectExt.pptModels.put(ppt, ppm);
		}
		List<Formula> forms = ppm.getFormulas();
		for (Formula f : forms) {
			if (f.getStatus() == false) {
				continue;
			}
			ExprNode fexp = f.getExpr();
			if (fexp instanceof IsInExprNode) {
				if (fexp.getOperantsNoCopy().get(0).equals(vi)
						&& fexp.getOperantsNoCopy().get(1).equals(container)) {
					return 1;
				}
			} else if (fexp instanceof NotExprNode
					&& fexp.getOperantsNoCopy().get(0) instanceof IsInExprNode) {
				IsInExprNode isinexpr = (IsInExprNode) fexp.getOperantsNoCopy()
						.get(0);
				if (isinexpr.getOperantsNoCopy().get(0).equals(vi)
						&& isinexpr.getOperantsNoCopy().get(1)
								.equals(container)) {
					return -1;
				}
			}
		}
		return 0;
	}

	/**
	 * Works on a shallow clone, so the incoming value's list is never edited. Clearing isTop means
	 * even a statement with no effect yields a concrete value. beforeppt is the point whose
	 * formulas the membership checks read and at which fresh allocation nodes are named.
	 */
	@Override
	public DFV transferAndGenerate(Expression exp) { // tansfer function
		CopyOfContainerDisjointAnalysisDFV retDfv = (CopyOfContainerDisjointAnalysisDFV) clone(); //brief copy
		retDfv.isTop = false;

		int beforeppt = Demo.project.getPPTBeforeExp(exp); //获取该表达式之前的ppt位置

		System.out.println("before process " + exp.toString() + " : "
				+ retDfv.toString());

		if (exp instanceof Assignment) {
			Expression left = ((Assignment) exp).getLeftHandSide();
			Expression right = ((Assignment) exp).getRightHandSide();
			processAssignment(left, right, retDfv, beforeppt);
		} else if (exp instanceof ClassInstanceCreation
				|| exp instanceof ArrayCreation
				|| exp instanceof MethodInvocation) {
			// Calls and creations used as statements go to process_MethodCategory. Any other
			// expression, such as a prefix increment or a bare name, leaves the pairs as they are.
			process_MethodCategory(exp, retDfv, beforeppt);
		} else {
			process_Otherwise(exp, retDfv);
		}

		System.out.println("after process " + exp.toString() + " : "
				+ retDfv.toString());
		return retDfv;
	}

	private void process_Otherwise(Expression exp,
			CopyOfContainerDisjointAnalysisDFV retDfv) {
		return;
	}

	/**
	 * Handles a call or creation whose value is not assigned. An unqualified call, or a call on a
	 * receiver that is neither a List nor a Set, keeps only the pairs that pass through the call
	 * and adds the call's postcondition pairs. It keeps every pair when no declaration is found in
	 * the project. A receiver that cannot be converted leaves the state untouched and returns
	 * false.
	 */
	private boolean process_MethodCategory(Expression exp,
			CopyOfContainerDisjointAnalysisDFV retDfv, int ppt) {
		if (exp instanceof MethodInvocation) {
			Expression caller = ((MethodInvocation) exp).getExpression(); //调用此方法的运算对象
			if (caller == null) { //没有调用此方法的运算对象
				List<DisjointProperty> pre = clone(retDfv.DFValues);
				List<DisjointProperty> pos = new ArrayList<DisjointProperty>();
				if (findDeclarationFor(exp) != null) {
					pos = transferforwardPassMethodCall(exp, pre); 
					add(getPosCinditionFor(exp), pos);
				} else {
					pos = pre;
				}
				retDfv.DFValues = pos;
				return true;
			}
			ExprNode callerExprNode = JDTExpression2ExprNode(caller, ppt);
			if (callerExprNode == null) {
				return false;
			}

			// Only List and Set receivers get per-method handling; a Map or array receiver falls
			// to the general branch.
			if (isListType(callerExprNode)) {
				process_ListMethodCategory(exp, retDfv, ppt);
			} else if (isSetType(callerExprNode)) {
				process_SetMethodCategory(exp, retDfv, ppt);
			} else {// like memberVariable Or static Variable， 一般方法分析：
				List<DisjointProperty> pre = clone(retDfv.DFValues);
				List<DisjointProperty> pos = new ArrayList<DisjointProperty>();

				if (findDeclarationFor(exp) != null) {
					pos = transferforwardPassMethodCall(exp, pre); //只保留调用前后不变的属性
					add(getPosCinditionFor(exp), pos);
				} else {
					pos = pre;
				}
				retDfv.DFValues = pos;
				return true;
			}
		} else if (exp instanceof ClassInstanceCreation
				|| exp instanceof ArrayCreation) {
			// A creation is modelled as a fresh memory node named _ret_ at this ppt.
			// preocessSpecialExprBeforeOrdinaryProcess makes it disjoint from every known
			// expression before the constructor's own effect is applied.
			List<DisjointProperty> pre = clone(retDfv.DFValues);
			List<DisjointProperty> pos = new ArrayList<DisjointProperty>();

			ExprNode newExprNode = ExprNodeFactory.createNewMemExprNode(
					ExprNodeFactory.createStringConst("_ret_"), ppt); //构造新的内存表达式模型。
			pre = preocessSpecialExprBeforeOrdinaryProcess(pre, newExprNode); //处理NEW关键字

			// ArrayCreation has no declaration, so for arrays the fresh-node pairs are kept as
			// they are. Constructor calls filter them through canTransferforwardPassMethodCall,
			// which skips the equivalence check for the fresh-node operand.
			if (findDeclarationFor(exp) != null) {
				pos = transferforwardPassMethodCall(exp, pre);
				add(getPosCinditionFor(exp), pos);
			} else {
				pos = pre;
			}
			retDfv.DFValues = pos;
			return true;
		}
		return true;
	}

	/**
	 * 处理new关键字
	 */
	private List<DisjointProperty> preocessSpecialExprBeforeOrdinaryProcess(
			List<DisjointProperty> values, ExprNode specialExpr) {
		List<DisjointProperty> ret = new ArrayList<DisjointProperty>();
		if (specialExpr instanceof NewMemExprNode) {
			for (DisjointProperty p : values) {
				if (!p.contain(specialExpr)) {
					ret.add(p);
				}
			}
			for (ExprNode v : AlreadyKnowSimpleExprNodes) {
				ret.add(new DisjointProperty(1, v,
						specialExpr));
			}
			return ret;
		}
		return values;
	}

	private boolean process_SetMethodCategory(Expression exp,
			CopyOfContainerDisjointAnalysisDFV retDfv, int ppt) {
		Expression caller = ((MethodInvocation) exp).getExpression(); //调用此方法的对象
		assert (caller != null);
		ExprNode callerExprNode = JDTExpression2ExprNode(caller, ppt);
		assert (callerExprNode != null);

		// Set methods share the List handlers, since the disjointness effect of add, remove and
		// addAll does not depend on ordering. Set clear goes to the clear handler.
		String methodName = ((MethodInvocation) exp).getName().getIdentifier();//方法名字
		if (methodName.equals("add")) {
			process_List_AddMethod(exp, retDfv, ppt);
		} else if (methodName.equals("remove")) {//从此 set 中移除指定元素（如果存在）（可选操作）。
			this.process_Set_RemoveMethod(exp, retDfv, ppt);
		} else if (methodName.equals("addAll")) {//将指定 set 中的所有元素都添加到此 set 中（可选操作）
			process_List_AddAllMethod(exp, retDfv, ppt);
		} else if (methodName.equals("removeAll")) {//移除此 set 中那些包含在指定 set 中的所有元素（可选操作）。
			process_Set_RemoveAllMethod(exp, retDfv, ppt);
		} else if (methodName.equals("clear")) {//removeal of the array elements. 
			process_List_ClearMethod(exp, retDfv, ppt);
		} else if (methodName.equals("toArray")) {
			process_Set_ToArrayMethod(exp, retDfv, ppt);
		}
		return true;
	}

	private boolean process_Set_ToArrayMethod(Expression exp,
			CopyOfContainerDisjointAnalysisDFV retDfv, int ppt) {
		return true;
	}

	private boolean process_Set_RemoveAllMethod(Expression exp,
			CopyOfContainerDisjointAnalysisDFV retDfv, int ppt) {
		return this.process_List_RemoveAllMethod(exp, retDfv, ppt);
	}

	private boolean process_Set_RemoveMethod(Expression exp,
			CopyOfContainerDisjointAnalysisDFV retDfv, int ppt) {
		return this.process_List_RemoveMethod(exp, retDfv, ppt);
	}

	/**
	 * Routes List calls by simple method name without checking the argument count. get only
	 * registers the receiver, set is handled by the add rule, and unlisted names leave the state
	 * as it was.
	 */
	private boolean process_ListMethodCategory(Expression exp,
			CopyOfContainerDisjointAnalysisDFV retDfv, int ppt) {
		String methodName = ((MethodInvocation) exp).getName().getIdentifier();
		if (methodName.equals("add")) {
			process_List_AddMethod(exp, retDfv, ppt);
		} else if (methodName.equals("remove")) {
			process_List_RemoveMethod(exp, retDfv, ppt);
		} else if (methodName.equals("addAll")) {
			process_List_AddAllMethod(exp, retDfv, ppt);
		} else if (methodName.equals("removeAll")) {
			process_List_RemoveAllMethod(exp, retDfv, ppt);
		} else if (methodName.equals("clear")) {
			process_List_ClearMethod(exp, retDfv, ppt);
		} else if (methodName.equals("get")) {
			process_List_GetMethod(exp, retDfv, ppt);
		} else if (methodName.equals("set")) {//Replaces the element at the specified position in this list with the specified element (optional operation).
			process_List_SetMethod(exp, retDfv, ppt);
		} else if (methodName.equals("toArray")) {
			process_Set_ToArrayMethod(exp, retDfv, ppt);
		}
		return true;
	}

	/**
	 * Models receiver.add(x), with x taken from the first argument. The receiver's pairs are
	 * rebuilt, and only a disjoint pair (1) can change, because adding an element cannot undo an
	 * overlap. The pair stays 1 if x is known not to be in the other container, becomes 2 if x is
	 * known to be in it, and becomes 3 otherwise. Example: (l, m):1 with an active Not(IsIn(x, m))
	 * keeps (l, m):1.
	 */
	private boolean process_List_AddMethod(Expression exp,
			CopyOfContainerDisjointAnalysisDFV retDfv, int ppt) {
		Expression caller = ((MethodInvocation) exp).getExpression(); //调用此方法的对象
		assert (caller != null);
		ExprNode callerExprNode = JDTExpression2ExprNode(caller, ppt); //获取表达式节点
		assert (callerExprNode != null);

		List argumentExprs = ((MethodInvocation) exp).arguments();
		Expression argument = (Expression) argumentExprs.get(0);
		ExprNode argumentExprNode = JDTExpression2ExprNode(argument, ppt);
		if (argumentExprNode == null) {
			return false;
		}
		// Both expressions join the shared known list, so later clear, null or allocation steps
		// can pair with them.
		addToAlreadyKnowSimpleExprNodes(callerExprNode);
		addToAlreadyKnowSimpleExprNodes(argumentExprNode);

		// pre aliases the current list but is only read; the result is built in a new list that
		// replaces it at the end.
		List<DisjointProperty> pre = retDfv.DFValues;
		List<DisjointProperty> pos = new ArrayList<DisjointProperty>();
		for (DisjointProperty p : pre) {
			if (!(p.contain(callerExprNode))) {
				pos.add(p);
			}
		}

		// The relevant pairs are taken from pre, because pos has just had them removed.
		List<DisjointProperty> callerExprNodeRelevantProp = getPropertiesOfOpd(
				callerExprNode, pre);

		for (DisjointProperty p : callerExprNodeRelevantProp) {
			if (p.opd1.equals(callerExprNode)) {// list have already disjoint
												// with p.opd2, and now we add
												// one element to list: and we
												// have to check the determined
												// disjointness between
												// p.opd2's elements and the
												// added element
				if (p.disjointProbability == 1) {
					int isInPossibility = isIn(ppt, argumentExprNode, p.opd2);
					if (isInPossibility == -1) {
						pos.add(new DisjointProperty(
								1, p.opd1, p.opd2));
					} else if (isInPossibility == 0) {
						pos.add(new DisjointProperty(
								3, p.opd1, p.opd2));
					} else if (isInPossibility == 1) {
						pos.add(new DisjointProperty(
								2, p.opd1, p.opd2));
					}
				} else {
					pos.add(p);
				}
			}
			// Same rule with the receiver as the second operand; the rebuilt pair keeps its
			// original operand order.
			if (p.opd2.equals(callerExprNode)) {
				if (p.disjointProbability == 1) {
					int isInPossibility = isIn(ppt, argumentExprNode, p.opd1);
					if (isInPossibility == -1) {
						pos.add(new DisjointProperty(
								1, p.opd1, p.opd2));
					} else if (isInPossibility == 0) {
						pos.add(new DisjointProperty(
								3, p.opd1, p.opd2));
					} else if (isInPossibility == 1) {
						pos.add(new DisjointProperty(
								2, p.opd1, p.opd2));
					}
				} else {
					pos.add(p);
				}
			}
		}
		retDfv.DFValues = pos;
		return true;
	}

	/**
	 * Models receiver.remove(x). Removing can only end an overlap, so only pairs in state 2 are
	 * re-examined. Such a pair stays 2 when x is known not to be in the other container, since the
	 * shared elements are not x and remain. Otherwise it turns unknown (3). States 1 and 3 are
	 * kept.
	 */
	private boolean process_List_RemoveMethod(Expression exp,
			CopyOfContainerDisjointAnalysisDFV retDfv, int ppt) {
		Expression caller = ((MethodInvocation) exp).getExpression();
		assert (caller != null);
		ExprNode callerExprNode = JDTExpression2ExprNode(caller, ppt);
		assert (callerExprNode != null);

		List argumentExprs = ((MethodInvocation) exp).arguments();
		Expression argument = (Expression) argumentExprs.get(0);
		ExprNode argumentExprNode = JDTExpression2ExprNode(argument, ppt);
		if (argumentExprNode == null) {
			return false;
		}
		addToAlreadyKnowSimpleExprNodes(callerExprNode);
		addToAlreadyKnowSimpleExprNodes(argumentExprNode);

		List<DisjointProperty> pre = retDfv.DFValues;
		List<DisjointProperty> pos = new ArrayList<DisjointProperty>();
		for (DisjointProperty p : pre) {
			if (!(p.contain(callerExprNode))) {
				pos.add(p);
			}
		}
		// With an int-typed argument, which List.remove reads as an index, the receiver's pairs
		// were already dropped above and are not re-added. Nothing is then known about the
		// receiver.
		if (!argumentExprNode.getType().isInt()) { //在参数指定了删除的数组索引的情况下，无法计算。
			List<DisjointProperty> callerExprNodeRelevantProp = getPropertiesOfOpd(
					callerExprNode, pre);
			for (DisjointProperty p : callerExprNodeRelevantProp) {
				if (p.opd1.equals(callerExprNode)) {
					if (p.disjointProbability == 2) {
						int isInPossibility = isIn(ppt, argumentExprNode,
								p.opd2);
						if (isInPossibility == -1) {
							pos.add(new DisjointProperty(
									2, p.opd1, p.opd2));
						} else if (isInPossibility == 0) {
							pos.add(new DisjointProperty(
									3, p.opd1,
									p.opd2));
						} else if (isInPossibility == 1) {
							pos.add(new DisjointProperty(
									3, p.opd1,
									p.opd2));
						}
					} else {
						pos.add(p);
					}
				} else {
					if (p.disjointProbability == 2) {
						int isInPossibility = isIn(ppt, argumentExprNode,
								p.opd1);
						if (isInPossibility == -1) {
							pos.add(new DisjointProperty(
									2, p.opd1, p.opd2));
						} else if (isInPossibility == 0) {
							pos.add(new DisjointProperty(
									3, p.opd1,
									p.opd2));
						} else if (isInPossibility == 1) {
							pos.add(new DisjointProperty(
									3, p.opd1,
									p.opd2));
						}
					} else {
						pos.add(p);
					}
				}
			}
		}
		retDfv.DFValues = pos;
		return true;
	}

	private boolean process_List_SetMethod(Expression exp,
			CopyOfContainerDisjointAnalysisDFV retDfv, int ppt) {
		return process_List_AddMethod(exp, retDfv, ppt);
	}

	/**
	 * Reading an element leaves the pairs unchanged, and only the receiver is registered as known.
	 * The first argument must still convert; otherwise false is returned before the receiver is
	 * registered.
	 */
	private boolean process_List_GetMethod(Expression exp,
			CopyOfContainerDisjointAnalysisDFV retDfv, int ppt) {
		Expression caller = ((MethodInvocation) exp).getExpression();
		assert (caller != null);
		ExprNode callerExprNode = JDTExpression2ExprNode(caller, ppt);
		assert (callerExprNode != null);

		List argumentExprs = ((MethodInvocation) exp).arguments();
		Expression argument = (Expression) argumentExprs.get(0);
		ExprNode argumentExprNode = JDTExpression2ExprNode(argument, ppt);
		if (argumentExprNode == null) {
			return false;
		}
		addToAlreadyKnowSimpleExprNodes(callerExprNode);

		return true;
	}

	/**
	 * After clear the receiver is empty, so all its old pairs are dropped. It is then paired as
	 * disjoint (1), as the second operand, with every other known expression of the identical
	 * container type. Example: known [a, s, l], with a of l's List type and s of another type,
	 * gives only (a, l):1.
	 */
	private boolean process_List_ClearMethod(Expression exp,
			CopyOfContainerDisjointAnalysisDFV retDfv, int ppt) {
		Expression caller = ((MethodInvocation) exp).getExpression();
		assert (caller != null);
		ExprNode callerExprNode = JDTExpression2ExprNode(caller, ppt);
		assert (callerExprNode != null);
		addToAlreadyKnowSimpleExprNodes(callerExprNode);

		List<DisjointProperty> pre = retDfv.DFValues;
		List<DisjointProperty> pos = new ArrayList<DisjointProperty>();
		for (DisjointProperty p : pre) {
			if (!(p.contain(callerExprNode))) {
				pos.add(p);
			}
		}

		// The receiver was registered just above, so the loop must skip it to avoid pairing it
		// with itself.
		for (ExprNode v : AlreadyKnowSimpleExprNodes) {
			if (v.equals(callerExprNode)) {
				continue;
			}
			if (isTypeCompatibleAndIsContainer(v, callerExprNode)) {
				DisjointProperty p = new DisjointProperty(
						1, v, callerExprNode);
				pos.add(p);
			}
		}
		retDfv.DFValues = pos;
		return true;
	}

	/**
	 * Models receiver.removeAll(arg). As with remove, only an overlap (2) with another container c
	 * is re-examined. It survives only when (c, arg) is recorded as disjoint, because then the
	 * removed elements were not shared with c; any other case gives 3. Example: (a, c):2 and (c,
	 * b):1, then a.removeAll(b) keeps (a, c):2.
	 */
	private boolean process_List_RemoveAllMethod(Expression exp,
			CopyOfContainerDisjointAnalysisDFV retDfv, int ppt) {
		Expression caller = ((MethodInvocation) exp).getExpression();
		assert (caller != null);
		ExprNode callerExprNode = JDTExpression2ExprNode(caller, ppt);
		assert (callerExprNode != null);

		List argumentExprs = ((MethodInvocation) exp).arguments();
		Expression argument = (Expression) argumentExprs.get(0);
		ExprNode argumentExprNode = JDTExpression2ExprNode(argument, ppt);
		if (argumentExprNode == null) {
			return false;
		}
		addToAlreadyKnowSimpleExprNodes(callerExprNode);
		addToAlreadyKnowSimpleExprNodes(argumentExprNode);

		List<DisjointProperty> pre = retDfv.DFValues;
		List<DisjointProperty> pos = new ArrayList<DisjointProperty>();
		for (DisjointProperty p : pre) {
			if (!(p.contain(callerExprNode))) {
				pos.add(p);
			}
		}

		List<DisjointProperty> callerExprNodeRelevantProp = getPropertiesOfOpd(
				callerExprNode, pre);
		for (DisjointProperty p : callerExprNodeRelevantProp) {
			if (p.opd1.equals(callerExprNode)) {
				if (p.disjointProbability == 2) {
					// The lookup runs on pos, with the operands in the order (other, argument). It
					// returns null when no such pair was recorded, and the result is then unknown (3).
					DisjointProperty disp = getDisjointProperty(p.opd2,
							argumentExprNode, pos);
					if (disp != null && disp.disjointProbability == 1) {
						pos.add(new DisjointProperty(
								2, p.opd1, p.opd2));
					} else if (disp == null || disp.disjointProbability == 3) {
						pos.add(new DisjointProperty(
								3, p.opd1, p.opd2));
					} else if (disp.disjointProbability == 2) {
						pos.add(new DisjointProperty(
								3, p.opd1, p.opd2));
					}
				} else {
					pos.add(p);
				}
			}
			// Mirror case with the receiver second: the lookup uses (p.opd1, arg), again with the
			// other container first.
			if (p.opd2.equals(callerExprNode)) {
				if (p.disjointProbability == 2) {
					DisjointProperty disp = getDisjointProperty(p.opd1,
							argumentExprNode, pos);
					if (disp != null && disp.disjointProbability == 1) {
						pos.add(new DisjointProperty(
								2, p.opd1, p.opd2));
					} else if (disp == null || disp.disjointProbability == 3) {
						pos.add(new DisjointProperty(
								3, p.opd1, p.opd2));
					} else if (disp.disjointProbability == 2) {
						pos.add(new DisjointProperty(
								3, p.opd1, p.opd2));
					}
				} else {
					pos.add(p);
				}
			}
		}
		retDfv.DFValues = pos;
		return true;
	}

	/*
	 * a.addAll(b);
	 */
	private boolean process_List_AddAllMethod(Expression exp,
			CopyOfContainerDisjointAnalysisDFV retDfv, int ppt) {
		Expression caller = ((MethodInvocation) exp).getExpression();
		assert (caller != null);
		ExprNode callerExprNode = JDTExpression2ExprNode(caller, ppt);
		assert (callerExprNode != null);

		List argumentExprs = ((MethodInvocation) exp).arguments();
		Expression argument = (Expression) argumentExprs.get(0);
		ExprNode argumentExprNode = JDTExpression2ExprNode(argument, ppt);
		if (argumentExprNode == null) {
			return false;
		}
		addToAlreadyKnowSimpleExprNodes(callerExprNode);
		addToAlreadyKnowSimpleExprNodes(argumentExprNode);

		List<DisjointProperty> pre = retDfv.DFValues;
		List<DisjointProperty> pos = new ArrayList<DisjointProperty>();
		for (DisjointProperty p : pre) {
			if (!(p.contain(callerExprNode))) {
				pos.add(p);
			}
		}

		List<DisjointProperty> callerExprNodeRelevantProp = getPropertiesOfOpd(
				callerExprNode, pre);
		for (DisjointProperty p : callerExprNodeRelevantProp) {

			if (p.opd1.equals(callerExprNode)) {
				if (p.disjointProbability == 1) {
					DisjointProperty disp = getDisjointProperty(p.opd2,
							argumentExprNode, pos);
					if (disp != null && disp.disjointProbability == 1) {
						pos.add(new DisjointProperty(
								1, p.opd1, p.opd2));
					} else if (disp == null || disp.disjointProbability == 3) {
						pos.add(new DisjointProperty(
								3, p.opd1, p.opd2));
					} else if (disp.disjointProbability == 2) {
						pos.add(new DisjointProperty(
								2, p.opd1, p.opd2));
					}
				} else if (p.disjointProbability == 3) {
					DisjointProperty disp = getDisjointProperty(p.opd2,
							argumentExprNode, pos);
					if (disp != null && disp.disjointProbability == 2) {
						pos.add(new DisjointProperty(
								2, p.opd1, p.opd2));
					}
				} else {//之前是false。
					pos.add(p);
				}
			}
			// Mirror case with the receiver second; the lookups use (p.opd1, arg).
			if (p.opd2.equals(callerExprNode)) {
				if (p.disjointProbability == 1) {
					DisjointProperty disp = getDisjointProperty(p.opd1,
							argumentExprNode, pos);
					if (disp != null && disp.disjointProbability == 1) {
						pos.add(new DisjointProperty(
								1, p.opd1, p.opd2));
					} else if (disp == null || disp.disjointProbability == 3) {
						pos.add(new DisjointProperty(
								3, p.opd1, p.opd2));
					} else if (disp.disjointProbability == 2) {
						pos.add(new DisjointProperty(
								2, p.opd1, p.opd2));
					}
				} else if (p.disjointProbability == 3) {
					DisjointProperty disp = getDisjointProperty(p.opd1,
							argumentExprNode, pos);
					if (disp != null && disp.disjointProbability == 2) {
						pos.add(new DisjointProperty(
								2, p.opd1, p.opd2));
					}
				} else {//原来是false
					pos.add(p);
				}
			}
		}
		retDfv.DFValues = pos;
		return true;
	}

	/**
	 * Dispatches on the shapes of left and right. Only a Name on the left, with a Name, null, or a
	 * call or creation on the right, changes pairs. Every other combination reaches a handler that
	 * returns true without changes.
	 */
	private boolean processAssignment(Expression left, Expression right,
			CopyOfContainerDisjointAnalysisDFV retDfv, int beforeppt) {
		if (left instanceof Name) {
			if (right instanceof Name) {
				processAssignment_Name_Name(left, right, retDfv, beforeppt);
				System.out.println("**********processAssignment_Name_Name");
			} else if (right instanceof ClassInstanceCreation
					|| right instanceof ArrayCreation
					|| right instanceof MethodInvocation) {
				processAssignment_Name_MethodCategory(left, right, retDfv,
						beforeppt);
			} else if (right instanceof NullLiteral) {
				processAssignment_Name_NullLiteral(left, right, retDfv,
						beforeppt);
			} else if (right instanceof ArrayInitializer) { // like:int []a={}
				processAssignment_Name_ArrayInitializer(left, right, retDfv);
			} else if (right instanceof ArrayAccess) { // a=c[i]
				processAssignment_Name_ArrayAccess(left, right, retDfv);
			} else if (right instanceof CastExpression) { // a=(int)b
				processAssignment_Name_CastExpression(left, right, retDfv);
			} else if (right instanceof BooleanLiteral
					|| right instanceof CharacterLiteral
					|| right instanceof NumberLiteral
					|| right instanceof StringLiteral) {
				processAssignment_Name_NonNullLiteralCategory(left, right,
						retDfv);
			} else if (right instanceof ConditionalExpression) {
				processAssignment_Name_ConditionalExpression(left, right, retDfv);
			} else if (right instanceof ParenthesizedExpression) {
				processAssignment_Name_ParenthesizedExpression(left, right, retDfv);
			} else if (right instanceof ThisExpression) {
				processAssignment_Name_ThisExpression(left, right, retDfv);
			} else if (right instanceof FieldAccess) {
				processAssignment_Name_FieldAccess(left, right, retDfv);
				System.out
						.println("**********processAssignment_Name_FieldAccess");
			} else if (right instanceof SuperFieldAccess) {
				processAssignment_Name_SuperFieldAccess(left, right, retDfv);
			} else {
				processAssignment_Name_Otherwise(left, right, retDfv, beforeppt);
			}
		} else if (left instanceof FieldAccess) {
			processAssignment_FieldAccess_(left, right, retDfv);
			System.out.println("**********processAssignment_FieldAccess_");
		} else if (left instanceof SuperFieldAccess) {
			processAssignment_Name_SuperFieldAccess(left, right, retDfv);
		} else {
			processAssignment_Otherwise_(left, right, retDfv);
		}
		return true;
	}

	private boolean processAssignment_Otherwise_(Expression left,
			Expression right, CopyOfContainerDisjointAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_FieldAccess_(Expression left,
			Expression right, CopyOfContainerDisjointAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_Otherwise(Expression left,
			Expression right, CopyOfContainerDisjointAnalysisDFV retDfv,
			int ppt) {
		return true;
	}

	private boolean processAssignment_Name_SuperFieldAccess(Expression left,
			Expression right, CopyOfContainerDisjointAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_FieldAccess(Expression left,
			Expression right, CopyOfContainerDisjointAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_ThisExpression(Expression left,
			Expression right, CopyOfContainerDisjointAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_ParenthesizedExpression(
			Expression left, Expression right,
			CopyOfContainerDisjointAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_ConditionalExpression(
			Expression left, Expression right,
			CopyOfContainerDisjointAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_NonNullLiteralCategory(
			Expression left, Expression right,
			CopyOfContainerDisjointAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_CastExpression(Expression left,
			Expression right, CopyOfContainerDisjointAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_ArrayAccess(Expression left,
			Expression right, CopyOfContainerDisjointAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_ArrayInitializer(Expression left,
			Expression right, CopyOfContainerDisjointAnalysisDFV retDfv) {
		return true;
	}

	/**
	 * x = null drops x's pairs and makes x disjoint (1) from every other known expression of its
	 * identical container type, with x as the first operand. clear puts the receiver second
	 * instead. Example: known [x, y] of one List type gives (x, y):1.
	 */
	private boolean processAssignment_Name_NullLiteral(Expression left,
			Expression right, CopyOfContainerDisjointAnalysisDFV retDfv,
			int ppt) {
		ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);
		if (leftExprNode == null) {
			return false;
		}
		// x is registered before the loop, which is why the loop must skip x itself.
		addToAlreadyKnowSimpleExprNodes(leftExprNode);
		List<DisjointProperty> pre = retDfv.DFValues;
		List<DisjointProperty> pos = new ArrayList<DisjointProperty>();
		for (DisjointProperty p : pre) {
			if (!(p.contain(leftExprNode))) {
				pos.add(p);
			}
		}
		for (ExprNode v : AlreadyKnowSimpleExprNodes) {
			if (v.equals(leftExprNode)) {
				continue;
			}
			if (isTypeCompatibleAndIsContainer(leftExprNode, v)) {
				DisjointProperty p = new DisjointProperty(
						1, leftExprNode, v);
				pos.add(p);
			}
		}
		retDfv.DFValues = pos;
		return true;
	}

	/**
	 * Handles x = creation and x = call, dropping x's old pairs first. For a creation, the fresh
	 * node is rebuilt from _ret_ and ppt, and its pairs are copied onto x with the same states.
	 * Only partners of x's identical container type receive a pair. For a method call nothing is
	 * added, so x ends with no pairs.
	 */
	private boolean processAssignment_Name_MethodCategory(Expression left,
			Expression right, CopyOfContainerDisjointAnalysisDFV retDfv, int ppt) {
		ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);
		if (leftExprNode == null) {
			return false;
		}
		addToAlreadyKnowSimpleExprNodes(leftExprNode);
		List<DisjointProperty> pre = retDfv.DFValues;
		List<DisjointProperty> pos = new ArrayList<DisjointProperty>();
		for (DisjointProperty p : pre) {
			if (!(p.contain(leftExprNode))) {
				pos.add(p);
			}
		}
		if (right instanceof ClassInstanceCreation
				|| right instanceof ArrayCreation) {
			// Pairs are found here only if an equal NewMemExprNode was recorded earlier under this
			// ppt, as process_MethodCategory does for a creation statement.
			ExprNode rightExprNode = ExprNodeFactory.createNewMemExprNode(
					ExprNodeFactory.createStringConst("_ret_"), ppt);
			List<DisjointProperty> rightRelevantProp = getPropertiesOfOpd(
					rightExprNode, pos);

			// Each copy keeps the fresh node's side: (new, c) becomes (x, c) and (c, new) becomes
			// (c, x). The lookup runs on pos, so a pair between the fresh node and x was already
			// dropped and is not copied.
			for (DisjointProperty p : rightRelevantProp) {
				if (p.opd1.equals(rightExprNode)) {
					if (isTypeCompatibleAndIsContainer(leftExprNode, p.opd2)) {
						pos.add(new DisjointProperty(p.disjointProbability,
								leftExprNode, p.opd2));
					}
				} else {
					if (isTypeCompatibleAndIsContainer(p.opd1, leftExprNode)) {
						pos.add(new DisjointProperty(p.disjointProbability,
								p.opd1, leftExprNode));
					}
				}
			}
		} else if (right instanceof MethodInvocation) {

		}

		retDfv.DFValues = pos;
		return true;
	}

	/**
	 * x = y drops x's pairs, then gives x a copy of each of y's pairs, with the same state and x
	 * in y's position. Example: {(y, c):1, (x, d):2} becomes {(y, c):1, (x, c):1}. No
	 * container-type check is made here.
	 */
	private boolean processAssignment_Name_Name(Expression left,
			Expression right, CopyOfContainerDisjointAnalysisDFV retDfv,
			int ppt) {
		ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);
		ExprNode rightExprNode = JDTExpression2ExprNode(right, ppt);
		if (leftExprNode == null && rightExprNode == null) {
			return false;
		}
		addToAlreadyKnowSimpleExprNodes(leftExprNode);
		addToAlreadyKnowSimpleExprNodes(rightExprNode);

		List<DisjointProperty> pre = retDfv.DFValues;
		List<DisjointProperty> pos = new ArrayList<DisjointProperty>();

		for (DisjointProperty p : pre) {
			if (!(p.contain(leftExprNode))) {
				pos.add(p);
			}
		}

		// y's pairs are read from pos, after x's pairs are gone. So x = x drops all pairs of x and
		// none come back, and a pair (x, y) never turns into (x, x).
		List<DisjointProperty> rightRelevantProp = getPropertiesOfOpd(
				rightExprNode, pos);
		for (DisjointProperty p : rightRelevantProp) {
			if (p.opd1.equals(rightExprNode)) {
				pos.add(new DisjointProperty(p.disjointProbability, leftExprNode,
						p.opd2));
			} else {
				pos.add(new DisjointProperty(p.disjointProbability, p.opd1,
						leftExprNode));
			}
		}
		retDfv.DFValues = pos;
		return true;
	}

	/**
	 * Treats T x = init as the assignment x = init, evaluated at the point before the initializer.
	 * A declaration without an initializer only makes the clone non-top and keeps its pairs.
	 */
	@Override
	public DFV transferAndGenerate(VariableDeclarationFragment vdf) {

		CopyOfContainerDisjointAnalysisDFV retDfv = (CopyOfContainerDisjointAnalysisDFV) clone();
		retDfv.isTop = false;

		Name left = vdf.getName();
		Expression right = vdf.getInitializer();
		if (right != null) {
			int beforeppt = Demo.project.getPPTBeforeExp(right);
			processAssignment(left, right, retDfv, beforeppt);
		}
		return retDfv;
	}

	/**
	 * Looks up the project's own declaration through a method id string built from the constructor
	 * or method binding. ArrayCreation and other expressions give null, which callers read as no
	 * callee to instantiate.
	 */
	private MethodDeclaration findDeclarationFor(Expression exp) {
		if (exp instanceof ClassInstanceCreation) {
			IMethodBinding binding = ((ClassInstanceCreation) exp)
					.resolveConstructorBinding();
			String methodStr = MethodUtils.getMethodIdStr(binding);
			MethodDeclaration de = Demo.project
					.getMethodDecFromIdString(methodStr);
			return de;
		}
		else if (exp instanceof MethodInvocation) {
			// The binding is resolved from the method name node and cast to IMethodBinding.
			IMethodBinding binding = (IMethodBinding) ((MethodInvocation) exp)
					.getName().resolveBinding();
			String methodStr = MethodUtils.getMethodIdStr(binding);
			MethodDeclaration de = Demo.project
					.getMethodDecFromIdString(methodStr);
			return de;
		}

		return null;
	}

	/*
	 * Instantiate Pre/Post for method call using some new varialbes return
	 * disjoint pos-condition
	 */
	private List<DisjointProperty> getPosCinditionFor(Expression exp) {
		MethodUtils.InstantiatePrePostForMethodInvocatoin(exp);
		int afterppt = Demo.project.getPPTAfterExp(exp);
		return Formula2DisjointProperty(afterppt);
	}

	private List<DisjointProperty> Formula2DisjointProperty(Integer ppt) {
		List<Formula> forms = getFormulas(ppt);
		return Formula2DisjointProperty(forms);
	}

	/**
	 * Creates the program-point model lazily, the same way isIn and isNULL do.
	 */
	List<Formula> getFormulas(int ppt) {
		ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
		if (ppm == null) {
			ppm = new ProgramPointModel(ppt);
			Demo.projectExt.pptModels.put(ppt, ppm);
		}
		List<Formula> forms = ppm.getFormulas();
		return forms;

	}

	private List<DisjointProperty> Formula2DisjointProperty(
			List<Formula> formulas) {
		return new ArrayList<DisjointProperty>();
	}

	/*
	 * keep DisjointProperty which can be passed in the call
	 */
	private List<DisjointProperty> transferforwardPassMethodCall(
			Expression methodCall, List<DisjointProperty> pre) {
		List<DisjointProperty> pos = new ArrayList<DisjointProperty>();
		for (DisjointProperty p : pre) {
			if (canTransferforwardPassMethodCall(methodCall, p)) {
				pos.add(p);
			}
		}
		return pos;
	}

	/**
	 * A pair survives the call only when each operand that is not a fresh memory node is its own
	 * equivalent at the point before the call. WPCalculationUtils computes that equivalent from
	 * the point after the call. An operand whose equivalent differs drops the pair, and
	 * NewMemExprNode operands are exempt from the check.
	 */
	private boolean canTransferforwardPassMethodCall(Expression methodCall,
			DisjointProperty p) {
		// Both program points are looked up for every pair, because this method is called once per
		// pair.
		int beforeppt = Demo.project.getPPTBeforeExp(methodCall);
		int afterppt = Demo.project.getPPTAfterExp(methodCall);
		ExprNode afterOpd1 = p.opd1;
		ExprNode afterOpd2 = p.opd2;
		if (afterOpd1 instanceof NewMemExprNode) {
		} else {
			ExprNode beforeOpd1 = WPCalculationUtils
					.EquivalentExpressionAtPrevPPT(afterOpd1, afterppt,
							beforeppt, Demo.project, false,
							new HashSet<>());
			if (!afterOpd1.equals(beforeOpd1)) {
				return false;
			}
		}

		if (afterOpd2 instanceof NewMemExprNode) {

		} else {
			ExprNode beforeOpd2 = WPCalculationUtils
					.EquivalentExpressionAtPrevPPT(afterOpd2, afterppt,
							beforeppt, Demo.project, false,
							new HashSet<>());
			if (!afterOpd2.equals(beforeOpd2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Appends each pair of from to to unless an equal pair is already there; to is changed in
	 * place.
	 */
	private void add(List<DisjointProperty> from, List<DisjointProperty> to) {
		for (DisjointProperty p : from) {
			add(p, to);
		}
	}

	private void add(DisjointProperty p, List<DisjointProperty> L) {
		if (!isIn(p, L)) {
			L.add(p);
		}
	}

	@Override
	public void lift(Integer ppt) {

	}

	/**
	 * Copies the pair list into a fresh list but shares mtdDec, variables, mtdDfvInfo and the
	 * known list by reference. Handlers may replace DFValues on the copy freely, while anything
	 * added to the known list is seen by every copy.
	 */
	public DFV clone() {
		CopyOfContainerDisjointAnalysisDFV retDfv = new CopyOfContainerDisjointAnalysisDFV();
		for (DisjointProperty p : DFValues) {
			retDfv.DFValues.add(p);
		}
		retDfv.isTop = isTop;
		retDfv.mtdDec = mtdDec;
		retDfv.variables = variables;
		retDfv.AlreadyKnowSimpleExprNodes = AlreadyKnowSimpleExprNodes;
		retDfv.mtdDfvInfo = mtdDfvInfo;
		return retDfv;
	}

	@Override
	public String toString() {
		// Top prints as universal. Otherwise each pair is bracketed and followed by a comma, so an
		// empty non-top value prints as an empty string.
		String ret = "";
		if (isTop) {
			return "universal";
		}
		for (DisjointProperty p : DFValues) {
			ret += "[" + p.toString() + "], ";
		}
		return ret;
	}

	@Override
	public List<Formula> toFormulas(int ppt) {
		List<Formula> retFs = new ArrayList<Formula>();
		ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
		NameTable nTable = (NameTable) ast.getProperty("nameTable");
		for (DisjointProperty p : DFValues) {
			if (p.opd1 instanceof NewMemExprNode
					|| p.opd2 instanceof NewMemExprNode) {
				continue;
			}
			// 1 is written as a*b == vset and 2 as a*b != vset. Unknown (3) yields no formula.
			if (p.disjointProbability == 1) {
				ExprNode tmp = ExprNodeFactory.create("*", p.opd1, p.opd2);
				ExprNode fdisExpr = ExprNodeFactory.create("==", tmp,
						ExprNodeFactory.createID("vset", null));
				Formula fdis = new Formula();

				fdis.setFormula(fdisExpr);
				fdis.setStatus(true);
				fdis.setProvedbyType(5);
				retFs.add(fdis);
			}
			if (p.disjointProbability == 2) {
				ExprNode tmp = ExprNodeFactory.create("*", p.opd1, p.opd2);
				ExprNode fdisExpr = ExprNodeFactory.create("!=", tmp,
						ExprNodeFactory.createID("vset", null));
				Formula fdis = new Formula();

				fdis.setFormula(fdisExpr);
				fdis.setStatus(true);
				fdis.setProvedbyType(5);
				retFs.add(fdis);
			}
			// State 0 yields no formula, only a warning on standard error.
			if (p.disjointProbability == 0) {
				System.err
						.println("The TOP value should not appear after data analysis");
				System.err.println("Something is wrong");
			}
		}
		return retFs;
	}

	/**
	 * Ignores the other value and returns the full formula list for ppt.
	 */
	public List<Formula> toFormulasDiff(DFV dfv, int ppt) {
		return toFormulas(ppt);
	}

	/**
	 * Returns a non-top copy holding the same pairs; for a freshly constructed value that is an
	 * empty pair list.
	 */
	@Override
	public DFV getBoundary() {
		CopyOfContainerDisjointAnalysisDFV retDfv = (CopyOfContainerDisjointAnalysisDFV) clone();
		retDfv.isTop = false;
		return retDfv;
	}

}
