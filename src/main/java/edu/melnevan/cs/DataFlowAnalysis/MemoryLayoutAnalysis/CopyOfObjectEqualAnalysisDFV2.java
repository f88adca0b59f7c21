/*
 * Forward dataflow value that tracks relations between pairs of simple expressions inside one
 * method: equal (code 1), unequal (code 2), or code 3, which meet and opaque assignments produce
 * and which toFormulas does not emit. The facts live in DFValues, and isTop marks the universal
 * value. For each assignment, declaration or call, transferAndGenerate clones the value, branches
 * on the JDT node kinds of the two sides, removes facts that mention the assigned expression and
 * adds new ones. At join points, meet merges two values. Allocations are stood for by
 * NewMemExprNode nodes keyed by program point, and calls bring in facts from the callee's
 * instantiated postcondition formulas. toFormulas turns the final facts back into proven formulas.
 */
package edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFV;
import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFVUtils;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.NewMemExprNode;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.SubstitutionUtils;
import edu.melnevan.cs.util.TypeUtils;
import edu.melnevan.cs.util.WeakestPrecondition.WPCalculationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class CopyOfObjectEqualAnalysisDFV2 extends DFV {
	/**
	 * The method under analysis. It is set only by the full constructor and handed on by reference
	 * in clone.
	 */
	MethodDeclaration mtdDec;
	DFVUtils mtdDfvInfo;
	List<VariableInfo> variables;// include the MemberVariable and Parameter
	/**
	 * Every simple expression the analysis has met so far: all variables, the null constant and
	 * each converted side of a processed assignment. Entries are only ever added, never removed.
	 * Clones share this list, so an addition made through one value is seen by all values cloned
	 * from it. Allocations are marked unequal to every entry, and opaque assignments get a code 3
	 * fact against each compatible entry.
	 */
	List<ExprNode> AlreadyKnowSimpleExprNodes;
	/**
	 * Facts about pairs of expressions, kept duplicate-free through isIn and add. A pair is
	 * unordered: getObjectEqualProperty finds (x,y) when asked for (y,x).
	 */
	List<ObjectEqualProperty2> DFValues;
	/**
	 * True for the universal value, which holds no facts. meet treats it as the identity, and
	 * toString prints it as "universal".
	 */
	boolean isTop;

	/**
	 * Linear membership test by equals. It lets plain lists act as sets of facts.
	 */
	private static boolean isIn(ObjectEqualProperty2 en, List<ObjectEqualProperty2> vs) {
		for (ObjectEqualProperty2 p : vs)
			if (en.equals(p))
				return true;
		return false;
	}

	/**
	 * Returns the first fact about the unordered pair, or null if there is none. For example,
	 * asking for (x,y) returns a stored fact (y,x).
	 */
	private static ObjectEqualProperty2 getObjectEqualProperty(ExprNode opd1, ExprNode opd2,
			List<ObjectEqualProperty2> vs) {
		for (ObjectEqualProperty2 p : vs)
			if (p.opd1.equals(opd1) && p.opd2.equals(opd2))
				return p;
			else if (p.opd1.equals(opd2) && p.opd2.equals(opd1))
				return p;
		return null;
	}

	/**
	 * Keeps opds1 whole and in order, then appends only those entries of opds2 that are not yet
	 * present. Duplicates already inside opds1 are kept.
	 */
	private static List<ExprNode> union(List<ExprNode> opds1, List<ExprNode> opds2) {
		List<ExprNode> ret = new ArrayList<ExprNode>();
		for (ExprNode en : opds1)
			ret.add(en);
		for (ExprNode en : opds2)
			if (!isIn(en, ret))
				ret.add(en);
		return ret;
	}

	private static boolean isIn(ExprNode en, List<ExprNode> opds) {
		for (ExprNode en1 : opds)
			if (en.equals(en1))
				return true;
		return false;
	}

	/**
	 * Set equality by mutual containment, ignoring order and repeats. For example, [a,a,b] is
	 * equal to [b,a].
	 */
	private static boolean equal(List<ObjectEqualProperty2> vs1, List<ObjectEqualProperty2> vs2) {
		for (ObjectEqualProperty2 p : vs1)
			if (!isIn(p, vs2))
				return false;
		for (ObjectEqualProperty2 p : vs2)
			if (!isIn(p, vs1))
				return false;
		return true;
	}

	private void add(ObjectEqualProperty2 p, List<ObjectEqualProperty2> list) {
		if (!isIn(p, list))
			list.add(p);
	}

	private void add(List<ObjectEqualProperty2> from, List<ObjectEqualProperty2> to) {
		for (ObjectEqualProperty2 p : from)
			add(p, to);
	}

	/**
	 * Shallow copy: the list is new but the fact objects are shared. For this reason the transfer
	 * code always builds new ObjectEqualProperty2 objects instead of changing existing ones.
	 */
	private static List<ObjectEqualProperty2> clone(List<ObjectEqualProperty2> vs) {
		List<ObjectEqualProperty2> ret = new ArrayList<ObjectEqualProperty2>();
		for (ObjectEqualProperty2 p : vs)
			ret.add(p);
		return ret;
	}

	/**
	 * Matches only facts in which opd is a whole operand. getPropertiesOfContain below also
	 * matches facts where the expression appears nested inside an operand.
	 */
	private static List<ObjectEqualProperty2> getPropertiesOfOpd(ExprNode opd, List<ObjectEqualProperty2> vs) {
		List<ObjectEqualProperty2> ret = new ArrayList<ObjectEqualProperty2>();
		for (ObjectEqualProperty2 p : vs)
			if (p.opd1.equals(opd) || p.opd2.equals(opd))
				ret.add(p);
		return ret;
	}

	/**
	 * Uses contains, so facts that hold the expression anywhere within an operand are returned.
	 * This is how facts about a callee's result@ppt node are found.
	 */
	private static List<ObjectEqualProperty2> getPropertiesOfContain(ExprNode e, List<ObjectEqualProperty2> vs) {
		List<ObjectEqualProperty2> ret = new ArrayList<ObjectEqualProperty2>();
		for (ObjectEqualProperty2 p : vs)
			if (p.opd1.contains(e) || p.opd2.contains(e))
				ret.add(p);
		return ret;
	}

	/**
	 * Compares only the fact sets. isTop and the shared fields are ignored, so a top value and an
	 * empty non-top value compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CopyOfObjectEqualAnalysisDFV2))
			return false;
		CopyOfObjectEqualAnalysisDFV2 dfv = (CopyOfObjectEqualAnalysisDFV2) obj;

		return equal(dfv.DFValues, this.DFValues);
	}

	/**
	 * Parses the variable name into an ExprNode. A member variable's parsed node is cast to
	 * BasicExprNode, so the name must parse to a single basic node. It is flagged and then
	 * rewritten through replaceMemberVarByThis. The variable's declared type is attached so that
	 * isTypeCompatible can compare it later.
	 */
	private ExprNode VariableInfoToExprNode(VariableInfo v) {

		ExprNode en = ExprNodeUtils.GetExprNodeFromString(v.getName());
		if (v.isMemberVariable()) {
			BasicExprNode ben = (BasicExprNode) en;
			ben.setMemberVariableFlag(true);
			en = ExprNodeUtils.replaceMemberVarByThis(en, en.text);
		}
		en.setType(v.getType());
		return en;
	}

	/**
	 * Recursive test for the shapes this analysis can represent. It accepts simple names,
	 * qualified names, field accesses and array accesses whose parts are all simple, plus the null
	 * literal. For example, a.b[i] passes, while a[i+1] and a[0] fail because InfixExpression and
	 * NumberLiteral reach the final else. this.f also fails, because its ThisExpression is
	 * rejected.
	 */
	private boolean isSimpleExpression(Expression exp) {
		if (exp instanceof org.eclipse.jdt.core.dom.ArrayAccess) {
			org.eclipse.jdt.core.dom.ArrayAccess arrayAccess = (org.eclipse.jdt.core.dom.ArrayAccess) exp;
			boolean arrayNodeIsSimpleExpression = isSimpleExpression(arrayAccess.getArray());
			boolean indexNodeIsSimpleExpression = isSimpleExpression(arrayAccess.getIndex());
			if (arrayNodeIsSimpleExpression && indexNodeIsSimpleExpression)
				return true;
			else
				return false;
		} else if (exp instanceof org.eclipse.jdt.core.dom.FieldAccess) {
			org.eclipse.jdt.core.dom.FieldAccess fidAccess = (org.eclipse.jdt.core.dom.FieldAccess) exp;
			boolean objExprIsSimpleExpression = this.isSimpleExpression(fidAccess.getExpression());
			if (!objExprIsSimpleExpression)
				return false;
			String fldName = fidAccess.getName().getIdentifier();
			if (fldName == null)
				return false;
			else
				return true;
		} else if (exp instanceof org.eclipse.jdt.core.dom.Name) {
			if (exp instanceof org.eclipse.jdt.core.dom.SimpleName) {
				String vName = ((SimpleName) exp).getIdentifier();
				if (vName == null)
					return false;
				else
					return true;
			} else if (exp instanceof org.eclipse.jdt.core.dom.QualifiedName) {
				org.eclipse.jdt.core.dom.QualifiedName qfname = (org.eclipse.jdt.core.dom.QualifiedName) exp;
				boolean objExprIsSimpleExpression = isSimpleExpression(qfname.getQualifier());
				if (!objExprIsSimpleExpression)
					return false;
				String fldName = qfname.getName().getIdentifier();
				if (fldName == null)
					return false;
				else
					return true;
			} else {
				System.err.println(
						"error in JDTExpression2ExprNode: we can not convert " + exp.toString());
				return false;
			}
		} else if (exp instanceof org.eclipse.jdt.core.dom.NullLiteral) {
			return true;
		} else if (exp instanceof org.eclipse.jdt.core.dom.SuperFieldAccess) {
			System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
			return false;
		} else if (exp instanceof org.eclipse.jdt.core.dom.ThisExpression) {
			System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
			return false;
		} else {
			System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
			return false;
		}

	}

	/**
	 * Converts only simple expressions and types the result from the resolved JDT binding.
	 * Otherwise it prints an error and returns null, so every caller checks for null.
	 */
	private ExprNode JDTExpression2ExprNode(Expression exp, int ppt) {
		if (isSimpleExpression(exp)) {
			ExprNode ret = ExprNodeUtils.constructAntlrExprNode(exp);
			TypeForExprNode type = TypeUtils.getTypeFromJDTType(exp.resolveTypeBinding());
			ret.setType(type);
			return ret;
		} else {
			System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
			return null;
		}

	}

	/**
	 * Builds the variable list, seeds the known-expression list with each variable and the null
	 * constant, and starts at top with no facts.
	 */
	public CopyOfObjectEqualAnalysisDFV2(MethodDeclaration mtd) {

		mtdDec = mtd;

		// get the variables table
		variables = DFVUtils.getAllNameTable(mtd);
		// Only the member and static entries of this second table are appended to variables.
		List<VariableInfo> tmp = DFVUtils.getAllNameAndMemberVariableTable(mtd);

		for (VariableInfo v : tmp) {
			if (v.isMemberVariable() || v.isStaticVar())
				variables.add(v);
		}

		System.out.println(variables);

		AlreadyKnowSimpleExprNodes = new ArrayList<ExprNode>();
		for (VariableInfo v : variables) {
			ExprNode en = VariableInfoToExprNode(v);
			AlreadyKnowSimpleExprNodes.add(en);
		}

		// Registering null makes allocations and opaque assignments relate to null like any
		// variable.
		ExprNode nullNode = ExprNodeFactory.createConst("null");
		addToAlreadyKnowSimpleExprNodes(nullNode);

		DFValues = new ArrayList<ObjectEqualProperty2>();
		isTop = true;

		mtdDfvInfo = new DFVUtils(mtd);
	}

	/**
	 * Used by clone. The shared fields stay null here until clone copies them in.
	 */
	public CopyOfObjectEqualAnalysisDFV2() {
		DFValues = new ArrayList<ObjectEqualProperty2>();
		isTop = true;
	}

	/**
	 * Returns whether DFValues changed. Top is the identity element. Otherwise, a pair present on
	 * both sides gets p1.meet(p2), and a pair present on only one side becomes code 3. For
	 * example, this={x==y(1)} and other={y==x(1), a!=null(2)} give {meet of the two x/y facts,
	 * (3,a,null)}.
	 */
	@Override
	public boolean meet(DFV dfv) {

		CopyOfObjectEqualAnalysisDFV2 objeqDFV = (CopyOfObjectEqualAnalysisDFV2) dfv;
		boolean modified = false;

		if (isTop && objeqDFV.isTop) {
			// A top value never carries facts.
			assert (DFValues.size() == 0) && objeqDFV.DFValues.size() == 0;
			return false;
		}
		if (isTop) {
			DFValues = clone(objeqDFV.DFValues);// Shallow Copy is ok
			isTop = false;
			return true;
		}
		if (objeqDFV.isTop)
			return false;

		List<ObjectEqualProperty2> tmpDFValues = new ArrayList<ObjectEqualProperty2>();
		// Tracks which of the other side's facts were matched, so that the second loop turns only
		// the unmatched ones into code 3. Matching is by unordered pair.
		List<ObjectEqualProperty2> usedP2 = new ArrayList<ObjectEqualProperty2>();
		for (ObjectEqualProperty2 p1 : DFValues) {
			ObjectEqualProperty2 p2 = getObjectEqualProperty(p1.opd1, p1.opd2, objeqDFV.DFValues);
			if (p2 == null) {
				tmpDFValues.add(new ObjectEqualProperty2(3, p1.opd1, p1.opd2));
			} else {
				usedP2.add(p2);
				ObjectEqualProperty2 r = p1.meet(p2);
				assert r != null;
				tmpDFValues.add(r);
			}
		}

		for (ObjectEqualProperty2 p2 : objeqDFV.DFValues) {
			if (!isIn(p2, usedP2))
				tmpDFValues.add(new ObjectEqualProperty2(3, p2.opd1, p2.opd2));
		}

		// Set comparison, so a change in order alone does not count as a modification.
		modified = !equal(tmpDFValues, DFValues);

		DFValues = tmpDFValues;
		return modified;
	}

	String getNameofSimpleName(SimpleName exp, NameTable nTable) {
		return exp.getIdentifier();
	}

	/**
	 * Keeps the shared known-expression list free of duplicates by equals.
	 */
	private void addToAlreadyKnowSimpleExprNodes(ExprNode simpleExprNode) {

		if (!isIn(simpleExprNode, AlreadyKnowSimpleExprNodes)) {
			AlreadyKnowSimpleExprNodes.add(simpleExprNode);
		}
	}

	// define x=y;
	private boolean processAssignment_Name_Name(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV2 retDfv,
			int ppt) {
		// x = y. Facts for which contain(x) holds are removed. Each fact about y is copied onto x
		// with the same code, and x==y (code 1) is added. For example, pre={y!=null(2), x==z(1)}
		// gives {y!=null, x!=null, x==y}.
		ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);
		ExprNode rightExprNode = JDTExpression2ExprNode(right, ppt);

		// Returns false only when neither side converts.
		if (leftExprNode == null && rightExprNode == null)
			return false;
		addToAlreadyKnowSimpleExprNodes(leftExprNode);

		addToAlreadyKnowSimpleExprNodes(rightExprNode);

		// pre aliases retDfv.DFValues. The preprocessing returns new lists, and retDfv.DFValues is
		// replaced only at the end.
		List<ObjectEqualProperty2> pre = retDfv.DFValues;

		// deal with the case new M; l = r;
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, leftExprNode);
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, rightExprNode);

		List<ObjectEqualProperty2> pos = new ArrayList<ObjectEqualProperty2>();

		// Kill step: old facts about x no longer hold after the assignment.
		for (ObjectEqualProperty2 p : pre) {
			if (!p.contain(leftExprNode))
				pos.add(p);
		}

		// Facts about y are read from pos after the kill step, so facts that held only for the old
		// x are not carried over.
		List<ObjectEqualProperty2> rightRelevantProp = getPropertiesOfOpd(rightExprNode, pos);
		for (ObjectEqualProperty2 p : rightRelevantProp) {
			if (p.opd1.equals(rightExprNode)) {
				pos.add(new ObjectEqualProperty2(p.equalProbability, leftExprNode, p.opd2));
			} else
				pos.add(new ObjectEqualProperty2(p.equalProbability, leftExprNode, p.opd1));
		}

		pos.add(new ObjectEqualProperty2(1, leftExprNode, rightExprNode));

		retDfv.DFValues = pos;
		return true;

	}

	/**
	 * For each code 1 fact e==n, where n is an allocation node, this adds e!=ordinaryExpr (code 2)
	 * if the types are compatible. It does so unless the existing fact between ordinaryExpr and n
	 * has code 1 or 3. For example, {a==new@5(1)} with no fact on (b,new@5) adds a!=b, and so does
	 * b!=new@5(2). b==new@5(1) adds nothing. The input facts are kept as they are.
	 */
	private List<ObjectEqualProperty2> preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(
			List<ObjectEqualProperty2> values, ExprNode ordinaryExpr) {
		List<ObjectEqualProperty2> ret = clone(values);
		for (ObjectEqualProperty2 p : values) {
			if (p.opd1 instanceof NewMemExprNode && p.equalProbability == 1) {
				ObjectEqualProperty2 ordinaryExprRelevantProp = getObjectEqualProperty(ordinaryExpr, p.opd1, values);
				if (ordinaryExprRelevantProp != null) {
					if (ordinaryExprRelevantProp.equalProbability != 3
							&& ordinaryExprRelevantProp.equalProbability != 1) {
						if (isTypeCompatible(p.opd2, ordinaryExpr))
							ret.add(new ObjectEqualProperty2(2, p.opd2, ordinaryExpr));
					}

				} else {
					if (isTypeCompatible(p.opd2, ordinaryExpr))
						ret.add(new ObjectEqualProperty2(2, p.opd2, ordinaryExpr));
				}

			}
			// Same rule with the allocation node in the second operand.
			if (p.opd2 instanceof NewMemExprNode && p.equalProbability == 1) {
				ObjectEqualProperty2 ordinaryExprRelevantProp = getObjectEqualProperty(ordinaryExpr, p.opd2, values);
				if (ordinaryExprRelevantProp != null) {
					if (ordinaryExprRelevantProp.equalProbability != 3
							&& ordinaryExprRelevantProp.equalProbability != 1) {
						if (isTypeCompatible(p.opd1, ordinaryExpr))
							ret.add(new ObjectEqualProperty2(2, p.opd1, ordinaryExpr));
					}

				} else {
					if (isTypeCompatible(p.opd1, ordinaryExpr))
						ret.add(new ObjectEqualProperty2(2, p.opd1, ordinaryExpr));
				}

			}
		}

		return ret;
	}

	private List<ObjectEqualProperty2> preocessSpecialExprBeforeOrdinaryProcess(List<ObjectEqualProperty2> values,
			ExprNode specialExpr) {// specialExpr is : NewMemExprNode , then
		// pos:= prop(NewMemExprNode simply amount to
		// 0)+{NewMemExprNode!=simpleExpr}

		List<ObjectEqualProperty2> ret = new ArrayList<ObjectEqualProperty2>();

		// Facts about the allocation node are dropped, then the node is marked unequal to every
		// known expression. For example, known {x,y,null} gives x!=new@7, y!=new@7 and
		// null!=new@7. Any other kind of expression returns the input list itself.
		if (specialExpr instanceof NewMemExprNode) {
			for (ObjectEqualProperty2 p : values) {
				if (!p.contain(specialExpr))
					ret.add(p);
			}
			for (ExprNode v : AlreadyKnowSimpleExprNodes) {
				ret.add(new ObjectEqualProperty2(2, v, specialExpr));
			}
			return ret;
		} else {
			return values;
		}

	}

	private boolean processAssignment_Name_MethodCategory(Expression left, Expression right,
			CopyOfObjectEqualAnalysisDFV2 retDfv, int ppt) {
		// x = new ..., x = new T[...], or x = call(). Old facts for which contain(x) holds are
		// dropped first, then facts for the right side are added.
		ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);

		if (leftExprNode == null)
			return false;
		addToAlreadyKnowSimpleExprNodes(leftExprNode);

		List<ObjectEqualProperty2> pre = clone(retDfv.DFValues);
		List<ObjectEqualProperty2> pos = new ArrayList<ObjectEqualProperty2>();

		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, leftExprNode);
		for (ObjectEqualProperty2 p : pre) {
			if (!p.contain(leftExprNode))
				pos.add(p);
		}

		if (right instanceof org.eclipse.jdt.core.dom.ClassInstanceCreation
				|| right instanceof org.eclipse.jdt.core.dom.ArrayCreation) {
			ExprNode rightExprNode = null;
			List<ObjectEqualProperty2> rightRelevantProp = new ArrayList<ObjectEqualProperty2>();
			// The allocation node is keyed by ppt. Facts already in pos about that node are copied
			// onto x when the types are compatible, then x==node (code 1) is added.
			rightExprNode = ExprNodeFactory.createNewMemExprNode(ExprNodeFactory.createStringConst("_ret_"), ppt);
			rightRelevantProp = getPropertiesOfOpd(rightExprNode, pos);
			for (ObjectEqualProperty2 p : rightRelevantProp) {
				if (p.opd1.equals(rightExprNode)) {
					if (isTypeCompatible(leftExprNode, p.opd2))
						pos.add(new ObjectEqualProperty2(p.equalProbability, p.opd2, leftExprNode));
				} else {
					if (isTypeCompatible(leftExprNode, p.opd1))
						pos.add(new ObjectEqualProperty2(p.equalProbability, p.opd1, leftExprNode));
				}
			}
			pos.add(new ObjectEqualProperty2(1, leftExprNode, rightExprNode));

			Demo.project.getPPTBeforeExp(right);

		} else if (right instanceof org.eclipse.jdt.core.dom.MethodInvocation) {
			// For a call, the program point before the call names the callee's result node. Facts
			// about that node are instantiated with x in its place.
			int beforMethodPpt = Demo.project.getPPTBeforeExp(right);
			List<ObjectEqualProperty2> instantiateResultRelevantProp = instantiate_MethodCategoryResultProperties(
					leftExprNode, beforMethodPpt, pos);
			add(instantiateResultRelevantProp, pos);
		}
		retDfv.DFValues = pos;
		return true;
	}

	/**
	 * Builds result@ppt and collects every fact that contains it anywhere. In both operands, the
	 * formal name "result"+ppt is replaced by left, and the fact's code is kept. For ppt 12, the
	 * name replaced is result12.
	 */
	private List<ObjectEqualProperty2> instantiate_MethodCategoryResultProperties(ExprNode left, int ppt,
			List<ObjectEqualProperty2> pre) {
		System.out.println(pre);
		List<ObjectEqualProperty2> instantiateResultRelevantProp = new ArrayList<ObjectEqualProperty2>();
		ExprNode result = ExprNodeFactory.createResultExprNode(ppt, null);
		ExprNode resultAtExpr = ExprNodeFactory.createAT(result, ppt);
		List<ObjectEqualProperty2> resultRelevantProp = new ArrayList<ObjectEqualProperty2>();
		resultRelevantProp = getPropertiesOfContain(resultAtExpr, pre);

		System.out.println(resultRelevantProp);
		System.out.println(resultAtExpr);
		for (ObjectEqualProperty2 p : resultRelevantProp) {
			System.out.println(p);
			List<ExprNode> realParas = new ArrayList<ExprNode>();
			realParas.add(left);
			List<String> formalParasNames = new ArrayList<String>();
			formalParasNames.add("result" + ppt);
			ExprNode instantiatedOpd1 = SubstitutionUtils.substituteExprsInOneStep(p.opd1, formalParasNames, realParas);
			ExprNode instantiatedOpd2 = SubstitutionUtils.substituteExprsInOneStep(p.opd2, formalParasNames, realParas);
			System.out.println(instantiatedOpd1);
			System.out.println(instantiatedOpd2);

			instantiateResultRelevantProp
					.add(new ObjectEqualProperty2(p.equalProbability, instantiatedOpd1, instantiatedOpd2));
		}
		return instantiateResultRelevantProp;
	}

	/**
	 * Keeps only the facts for which canTransferforwardPassMethodCall holds. Facts it rejects are
	 * dropped, not weakened.
	 */
	private List<ObjectEqualProperty2> transferforwardPassMethodCall(Expression methodCall,
			List<ObjectEqualProperty2> pre) {
		List<ObjectEqualProperty2> pos = new ArrayList<ObjectEqualProperty2>();
		for (ObjectEqualProperty2 p : pre) {

			if (canTransferforwardPassMethodCall(methodCall, p, pre))
				pos.add(p);
		}
		return pos;

	}

	private boolean canTransferforwardPassMethodCall(Expression methodCall, ObjectEqualProperty2 p,
			List<ObjectEqualProperty2> pre) {
		// Each operand that is not an allocation node is mapped from the program point after the
		// call back to the one before it. The fact survives only if both operands map back equal
		// to themselves. For example, x==y is dropped if the call changes what x denotes.
		// Allocation nodes are exempt from this check.
		int beforeppt = Demo.project.getPPTBeforeExp(methodCall);
		int afterppt = Demo.project.getPPTAfterExp(methodCall);

		ExprNode afterOpd1 = p.opd1;
		ExprNode afterOpd2 = p.opd2;

		if (!(afterOpd1 instanceof NewMemExprNode)) {
			ExprNode beforeOpd1 = WPCalculationUtils.EquivalentExpressionAtPrevPPT(afterOpd1, afterppt, beforeppt,
					Demo.project, false, new HashSet<>());
			System.out.println(afterOpd1);
			System.out.println(beforeOpd1);
			if (!afterOpd1.equals(beforeOpd1))
				return false;
		}

		if (!(afterOpd2 instanceof NewMemExprNode)) {

			ExprNode beforeOpd2 = WPCalculationUtils.EquivalentExpressionAtPrevPPT(afterOpd2, afterppt, beforeppt,
					Demo.project, false, new HashSet<>());
			System.out.println(afterOpd2);
			System.out.println(beforeOpd2);
			if (!afterOpd2.equals(beforeOpd2))
				return false;
		}
		return true;
	}

	private boolean processAssignment_Name_NullLiteral(Expression left, Expression right,
			CopyOfObjectEqualAnalysisDFV2 retDfv, int ppt) {
		// x = null. Facts for which contain(x) holds are removed, and x==null (code 1) is added.
		ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);
		ExprNode nullExprNode = JDTExpression2ExprNode(right, ppt);

		if (leftExprNode == null)
			return false;
		addToAlreadyKnowSimpleExprNodes(leftExprNode);

		addToAlreadyKnowSimpleExprNodes(nullExprNode);

		List<ObjectEqualProperty2> pre = retDfv.DFValues;

		pre = preocessSpecialExprBeforeOrdinaryProcess(pre, ExprNodeFactory.createConst("null"));
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, leftExprNode);

		List<ObjectEqualProperty2> pos = new ArrayList<ObjectEqualProperty2>();

		for (ObjectEqualProperty2 p : pre) {
			if (!p.contain(leftExprNode))
				pos.add(p);
		}

		ObjectEqualProperty2 p = new ObjectEqualProperty2(1, leftExprNode, nullExprNode);
		pos.add(p);

		retDfv.DFValues = pos;
		return true;
	}

	// define x:= otherwise
	private boolean processAssignment_Name_Otherwise(Expression left, Expression right,
			CopyOfObjectEqualAnalysisDFV2 retDfv, int ppt) {
		// x = any expression not handled elsewhere, for example x = a + b. Old facts about x are
		// removed, and x gets code 3 with every known expression of compatible type. This includes
		// x itself, because it was just added to the known list.
		System.out.println("*************************************" + ppt);
		ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);

		if (leftExprNode == null)
			return false;
		addToAlreadyKnowSimpleExprNodes(leftExprNode);

		List<ObjectEqualProperty2> pre = retDfv.DFValues;
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, leftExprNode);
		List<ObjectEqualProperty2> pos = new ArrayList<ObjectEqualProperty2>();

		for (ObjectEqualProperty2 p : pre) {
			if (!p.contain(leftExprNode))
				pos.add(p);
		}

		for (ExprNode v : AlreadyKnowSimpleExprNodes) {
			if (isTypeCompatible(leftExprNode, v)) {
				ObjectEqualProperty2 p = new ObjectEqualProperty2(3, leftExprNode, v);
				pos.add(p);
			}

		}

		retDfv.DFValues = pos;
		return true;
	}

	// define t.a=x;
	private boolean processAssignment_FieldAccess_(Expression left, Expression right,
			CopyOfObjectEqualAnalysisDFV2 retDfv) {

		return true;
	}

	// define t={otherwise}
	private boolean processAssignment_Otherwise_(Expression left, Expression right,
			CopyOfObjectEqualAnalysisDFV2 retDfv) {

		return true;
	}

	// define x=t. a;
	private boolean processAssignment_Name_SuperFieldAccess(Expression left, Expression right,
			CopyOfObjectEqualAnalysisDFV2 retDfv) {

		return true;
	}

	// define x=t. a;
	private boolean processAssignment_Name_FieldAccess(Expression left, Expression right,
			CopyOfObjectEqualAnalysisDFV2 retDfv) {

		return true;
	}

	// define x=this;
	private boolean processAssignment_Name_ThisExpression(Expression left, Expression right,
			CopyOfObjectEqualAnalysisDFV2 retDfv) {

		return true;
	}

	// define x= (t)
	private boolean processAssignment_Name_ParenthesizedExpression(Expression left, Expression right,
			CopyOfObjectEqualAnalysisDFV2 retDfv) {

		return true;
	}

	// x= c0?e1:e2;
	private boolean processAssignment_Name_ConditionalExpression(Expression left, Expression right,
			CopyOfObjectEqualAnalysisDFV2 retDfv) {

		return true;
	}

	// define x=non-nullliteral
	private boolean processAssignment_Name_NonNullLiteralCategory(Expression left, Expression right,
			CopyOfObjectEqualAnalysisDFV2 retDfv) {

		return true;
	}

	// define x=(t)f();
	private boolean processAssignment_Name_CastExpression(Expression left, Expression right,
			CopyOfObjectEqualAnalysisDFV2 retDfv) {

		return true;
	}

	// define x:=y[i]
	private boolean processAssignment_Name_ArrayAccess(Expression left, Expression right,
			CopyOfObjectEqualAnalysisDFV2 retDfv) {

		return true;
	}

	// x=c[b]{a0,a1,a2}
	private boolean processAssignment_Name_ArrayInitializer(Expression left, Expression right,
			CopyOfObjectEqualAnalysisDFV2 retDfv) {

		return true;
	}

	/**
	 * Two non-null nodes are compatible only if their getType() values are equal. The null
	 * constant is compatible with a node whose type is a class or interface. For example, null and
	 * a String variable are compatible, while null and a variable whose type is not a class or
	 * interface are not.
	 */
	private boolean isTypeCompatible(ExprNode v1, ExprNode v2) {
		ExprNode nullNode = ExprNodeFactory.createConst("null");

		if (!v1.equals(nullNode) && !v2.equals(nullNode))
			return v1.getType().equals(v2.getType());
		else if (v1.equals(nullNode) && v2.getType().isClassOrInterface())
			return true;
		else if (v2.equals(nullNode) && v1.getType().isClassOrInterface())
			return true;
		else {
			assert (v2.equals(nullNode) || v1.equals(nullNode));
			return false;
		}
	}

	/**
	 * Branches on the JDT node class of each side. Facts change only for a Name on the left with a
	 * Name, allocation, call, null, or unmatched right side. The other handlers return true
	 * without touching retDfv, and the handlers' results are ignored, so this method always
	 * returns true.
	 */
	private boolean processAssignment(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV2 retDfv,
			int beforeppt) {

		if (left instanceof org.eclipse.jdt.core.dom.Name) {
			if (right instanceof org.eclipse.jdt.core.dom.Name) {
				// define x=y;
				processAssignment_Name_Name(left, right, retDfv, beforeppt);
				System.out.println("**********processAssignment_Name_Name");

			} else if (right instanceof org.eclipse.jdt.core.dom.ClassInstanceCreation
					|| right instanceof org.eclipse.jdt.core.dom.ArrayCreation
					|| right instanceof org.eclipse.jdt.core.dom.MethodInvocation) {
				// define x:= [classname] new classname(parameters) /new classname[] {} {}
				// or define x:=method(parameters);
				processAssignment_Name_MethodCategory(left, right, retDfv, beforeppt);
			} else if (right instanceof org.eclipse.jdt.core.dom.NullLiteral) {
				// define x=null;
				processAssignment_Name_NullLiteral(left, right, retDfv, beforeppt);

			} else if (right instanceof org.eclipse.jdt.core.dom.ArrayInitializer) {
				// define x=[computername]new typename []{a1,a2,...,an};
				processAssignment_Name_ArrayInitializer(left, right, retDfv);

			} else if (right instanceof org.eclipse.jdt.core.dom.ArrayAccess) {
				// define x:=y[i];
				processAssignment_Name_ArrayAccess(left, right, retDfv);

			} else if (right instanceof org.eclipse.jdt.core.dom.CastExpression) {
				// define x=(t)f();
				processAssignment_Name_CastExpression(left, right, retDfv);

			} else if (right instanceof org.eclipse.jdt.core.dom.NumberLiteral
					|| right instanceof org.eclipse.jdt.core.dom.BooleanLiteral
					|| right instanceof org.eclipse.jdt.core.dom.CharacterLiteral
					|| right instanceof org.eclipse.jdt.core.dom.StringLiteral) {
				// define x=nonNullLiteral;
				processAssignment_Name_NonNullLiteralCategory(left, right, retDfv);

			} else if (right instanceof org.eclipse.jdt.core.dom.ConditionalExpression) {
				// define x=c0?c1:c2;
				processAssignment_Name_ConditionalExpression(left, right, retDfv);

			} else if (right instanceof org.eclipse.jdt.core.dom.ParenthesizedExpression) {
				// define x=(t);
				processAssignment_Name_ParenthesizedExpression(left, right, retDfv);

			} else if (right instanceof org.eclipse.jdt.core.dom.ThisExpression) {
				// define x=this;
				processAssignment_Name_ThisExpression(left, right, retDfv);

			} else if (right instanceof org.eclipse.jdt.core.dom.FieldAccess) {
				// define x=t.a; or define T.a;
				processAssignment_Name_FieldAccess(left, right, retDfv);
				System.out.println("**********processAssignment_Name_FieldAccess");

			} else if (right instanceof org.eclipse.jdt.core.dom.SuperFieldAccess) {
				// define x=t.a;
				processAssignment_Name_SuperFieldAccess(left, right, retDfv);

			} else {
				// define a=otherwise
				System.out.println("------------------------" + left + "=" + right);
				// Catch-all for right sides such as infix, prefix or postfix expressions.
				processAssignment_Name_Otherwise(left, right, retDfv, beforeppt);
			}
		} else if (left instanceof org.eclipse.jdt.core.dom.FieldAccess) {
			// define a.b=otherwise or Ta=otherwise
			processAssignment_FieldAccess_(left, right, retDfv);
			System.out.println("**********processAssignment_FieldAccess_");

		} else if (left instanceof org.eclipse.jdt.core.dom.SuperFieldAccess) {
			// define t.a;
			processAssignment_Name_SuperFieldAccess(left, right, retDfv);

		} else {
			// x[i]= otherwise
			processAssignment_Otherwise_(left, right, retDfv);
		}
		return true;
	}

	/**
	 * Handles a call or allocation used as a statement. For an allocation, the node at this ppt is
	 * first reset and marked unequal to every known expression. If the callee's declaration is
	 * found, facts unchanged by the call are kept and the callee's postcondition facts are added.
	 * An allocation also gets node!=null. Otherwise, pre passes through unchanged.
	 */
	private boolean process_MethodCategory(Expression exp, CopyOfObjectEqualAnalysisDFV2 retDfv, int ppt) {

		List<ObjectEqualProperty2> pre = clone(retDfv.DFValues);
		List<ObjectEqualProperty2> pos = new ArrayList<ObjectEqualProperty2>();

		if (exp instanceof org.eclipse.jdt.core.dom.ClassInstanceCreation
				|| exp instanceof org.eclipse.jdt.core.dom.ArrayCreation) {
			ExprNode rightExprNode = ExprNodeFactory.createNewMemExprNode(ExprNodeFactory.createStringConst("_ret_"),
					ppt);

			pre = preocessSpecialExprBeforeOrdinaryProcess(pre, rightExprNode);

		}

		// findDeclarationFor returns null for ArrayCreation, so array allocations take the else
		// branch and keep the facts from the first step.
		if (findDeclarationFor(exp) != null) {

			pos = transferforwardPassMethodCall(exp, pre);
			add(getPosCinditionFor(exp), pos);

			if (exp instanceof org.eclipse.jdt.core.dom.ClassInstanceCreation
					|| exp instanceof org.eclipse.jdt.core.dom.ArrayCreation) {

				ExprNode rightExprNode = ExprNodeFactory.createNewMemExprNode(ExprNodeFactory.createStringConst("_ret_"),
						ppt);
				ExprNode nullNode = ExprNodeFactory.createConst("null");
				add(new ObjectEqualProperty2(2, rightExprNode, nullNode), pos);

			}
		} else
			pos = pre;

		retDfv.DFValues = pos;
		return true;
	}

	private boolean process_Otherwise(Expression exp, CopyOfObjectEqualAnalysisDFV2 retDfv) {

		return true;
	}

	@Override
	public DFV transferAndGenerate(Expression exp) {

		// Works on a copy so that the incoming value is left as it was.
		CopyOfObjectEqualAnalysisDFV2 retDfv = (CopyOfObjectEqualAnalysisDFV2) this.clone();// shallow copy
		// A value that has passed through a statement is no longer universal, so meet merges it
		// fact by fact.
		retDfv.isTop = false;
		int beforeppt = Demo.project.getPPTBeforeExp(exp);
		System.out.println("before process " + exp.toString() + " : " + retDfv.toString());

		// exp is a assignment
		if (exp instanceof org.eclipse.jdt.core.dom.Assignment) {

			Expression left = ((org.eclipse.jdt.core.dom.Assignment) exp).getLeftHandSide();
			Expression right = ((org.eclipse.jdt.core.dom.Assignment) exp).getRightHandSide();

			processAssignment(left, right, retDfv, beforeppt);
		} else if (exp instanceof org.eclipse.jdt.core.dom.ClassInstanceCreation
				|| exp instanceof org.eclipse.jdt.core.dom.ArrayCreation
				|| exp instanceof org.eclipse.jdt.core.dom.MethodInvocation) {
			process_MethodCategory(exp, retDfv, beforeppt);
		} else {

			// Expressions of any other kind leave the cloned facts as they are.
			process_Otherwise(exp, retDfv);
		}

		System.out.println("after process " + exp.toString() + " : " + retDfv.toString());
		return retDfv;
	}

	/**
	 * Resolves a constructor or method binding to an id string and looks it up in the project. Any
	 * other expression gives null, and process_MethodCategory treats null as "no declaration
	 * available".
	 */
	private MethodDeclaration findDeclarationFor(Expression exp) {
		if (exp instanceof ClassInstanceCreation) {
			IMethodBinding binding = ((ClassInstanceCreation) exp).resolveConstructorBinding();
			String methodStr = MethodUtils.getMethodIdStr(binding);
			MethodDeclaration de = Demo.project.getMethodDecFromIdString(methodStr);

			return de;
		} else if (exp instanceof MethodInvocation) {
			IMethodBinding binding = (IMethodBinding) ((MethodInvocation) exp).getName().resolveBinding();
			String methodStr = MethodUtils.getMethodIdStr(binding);
			MethodDeclaration de = Demo.project.getMethodDecFromIdString(methodStr);

			return de;
		}
		return null;
	}

	public List<ObjectEqualProperty2> Formula2ObjectEqualProperty(Integer ppt) {

		List<Formula> forms = getFormulas(ppt);
		return Formula2ObjectEqualProperty(forms);
	}

	/**
	 * Looking up a program point with no model creates and registers an empty one in the shared
	 * map. A read can therefore add an entry.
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

	/**
	 * Instantiates the callee's pre- and postconditions for this call, then reads the formulas
	 * recorded at the program point after it.
	 */
	private List<ObjectEqualProperty2> getPosCinditionFor(Expression exp) {

		MethodUtils.InstantiatePrePostForMethodInvocatoin(exp);
		int afterppt = Demo.project.getPPTAfterExp(exp);

		return Formula2ObjectEqualProperty((Integer) afterppt);
	}

	private List<ObjectEqualProperty2> Formula2ObjectEqualProperty(List<Formula> formulas) {
		System.out.println("---------posCondition is--------------: ");
		List<ObjectEqualProperty2> result = new ArrayList<ObjectEqualProperty2>();
		for (Formula f : formulas) {
			ObjectEqualProperty2 o = Formula2ObjectEqualProperty(f);
			if (o != null)
				result.add(o);
		}
		return result;
	}

	/**
	 * Only formulas with status true whose expression is an EQExprNode are converted: "==" gives
	 * code 1 and "!=" gives code 2. The operands are used in stored order without copying, and
	 * every other formula gives null.
	 */
	private ObjectEqualProperty2 Formula2ObjectEqualProperty(Formula f) {
		ObjectEqualProperty2 result = null;
		if (!f.getStatus())
			return null;

		ExprNode fexp = f.getExpr();

		if (fexp instanceof EQExprNode) {
			if (fexp.getOperator().equals("=="))
				result = new ObjectEqualProperty2(1, (ExprNode) fexp.getOperantsNoCopy().get(0),
						(ExprNode) fexp.getOperantsNoCopy().get(1));
			else if (fexp.getOperator().equals("!="))
				result = new ObjectEqualProperty2(2, (ExprNode) fexp.getOperantsNoCopy().get(0),
						(ExprNode) fexp.getOperantsNoCopy().get(1));

		}

		return result;
	}

	/**
	 * Scans true equality formulas at ppt for e compared with a literal null on either side. It
	 * returns 1 for "==" and -1 for "!=". For example, "x != null" with e=x gives -1. The first
	 * match wins, and 0 means no such formula exists.
	 */
	public int isNULL(Integer ppt, ExprNode e) {
		ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
		if (ppm == null) {
			ppm = new ProgramPointModel(ppt);
			Demo.projectExt.pptModels.put(ppt, ppm);
		}
		List<Formula> forms = ppm.getFormulas();

		for (Formula f : forms) {

			if (!f.getStatus())
				continue;
			ExprNode fexp = f.getExpr();
			if (!(fexp instanceof EQExprNode))
				continue;
			if (((ExprNode) fexp.getOperantsNoCopy().get(0)).equals(e)
					&& ((ExprNode) fexp.getOperantsNoCopy().get(1)).getText2().equals("null")) {
				if (fexp.getOperator().equals("=="))
					return 1;
				else if (fexp.getOperator().equals("!="))
					return -1;
			}
			if (((ExprNode) fexp.getOperantsNoCopy().get(1)).equals(e)
					&& ((ExprNode) fexp.getOperantsNoCopy().get(0)).getText2().equals("null")) {
				if (fexp.getOperator().equals("=="))
					return 1;
				else if (fexp.getOperator().equals("!="))
					return -1;
			}
		}

		return 0;
	}

	@Override
	public DFV transferAndGenerate(VariableDeclarationFragment exp) {
		CopyOfObjectEqualAnalysisDFV2 retDfv = (CopyOfObjectEqualAnalysisDFV2) this.clone();// shallow copy
		retDfv.isTop = false;
		Name left = exp.getName();
		Expression right = exp.getInitializer();
		if (right != null) {
			int beforeppt = Demo.project.getPPTBeforeExp(right);
			processAssignment(left, right, retDfv, beforeppt);

		}

		return retDfv;
	}

	@Override
	public void lift(Integer ppt) {

	}

	@Override
	public DFV clone() {
		// The fact list is new, but the facts, the variable list, the known-expression list and
		// the method info are shared by reference.
		CopyOfObjectEqualAnalysisDFV2 retDfv = new CopyOfObjectEqualAnalysisDFV2();
		for (ObjectEqualProperty2 p : DFValues) {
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
		// Each fact is bracketed and followed by ", ". An empty non-top value prints as an empty
		// string.
		String ret = "";
		if (isTop)
			return "universal";
		for (ObjectEqualProperty2 p : DFValues)
			ret += "[" + p.toString() + "], ";
		return ret;
	}

	@Override
	public List<Formula> toFormulas(int ppt) {
		List<Formula> retFs = new ArrayList<Formula>();
		ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
		NameTable nTable = (NameTable) ast.getProperty("nameTable");

		// Facts with an allocation node are skipped. Codes 1 and 2 become formulas marked true
		// with provedbyType 5. Code 3 produces nothing, and code 0 is reported on stderr.
		for (ObjectEqualProperty2 p : DFValues) {

			if (p.opd1 instanceof NewMemExprNode || p.opd2 instanceof NewMemExprNode)
				continue;

			if (p.equalProbability == 1) {
				ExprNode fobjEqualExpr = normalization2ExprNode(p);
				Formula fobjEqual = new Formula();
				fobjEqual.setFormula(fobjEqualExpr);
				fobjEqual.setStatus(true);
				fobjEqual.setProvedbyType(5);
				retFs.add(fobjEqual);
			}
			if (p.equalProbability == 2) {
				ExprNode fobjEqualExpr = normalization2ExprNode(p);
				Formula fobjEqual = new Formula();
				fobjEqual.setFormula(fobjEqualExpr);
				fobjEqual.setStatus(true);
				fobjEqual.setProvedbyType(5);
				retFs.add(fobjEqual);
			}
			if (p.equalProbability == 0) {
				System.err.println("The TOP value should not appear after data analysis");
				System.err.println("Something is wrong");
			}
		}

		return retFs;
	}

	/**
	 * Applies the same conversion as toFormulas to any list of facts.
	 */
	private List<Formula> ObjectEqualProperty2Formula(List<ObjectEqualProperty2> props) {
		List<Formula> retFs = new ArrayList<Formula>();

		for (ObjectEqualProperty2 p : props) {

			if (p.opd1 instanceof NewMemExprNode || p.opd2 instanceof NewMemExprNode)
				continue;

			if (p.equalProbability == 1) {
				ExprNode fobjEqualExpr = normalization2ExprNode(p);
				Formula fobjEqual = new Formula();
				fobjEqual.setFormula(fobjEqualExpr);
				fobjEqual.setStatus(true);
				fobjEqual.setProvedbyType(5);
				retFs.add(fobjEqual);
			}
			if (p.equalProbability == 2) {
				ExprNode fobjEqualExpr = normalization2ExprNode(p);
				Formula fobjEqual = new Formula();
				fobjEqual.setFormula(fobjEqualExpr);
				fobjEqual.setStatus(true);
				fobjEqual.setProvedbyType(5);
				retFs.add(fobjEqual);
			}
			if (p.equalProbability == 0) {
				System.err.println("The TOP value should not appear after data analysis");
				System.err.println("Something is wrong");
			}

		}
		return retFs;
	}

	/**
	 * Builds "==" for code 1 and "!=" for code 2, always with a null operand on the right. For
	 * example, (1, null, x) gives x == null, and (2, a, b) gives a != b. Any other code gives
	 * null.
	 */
	ExprNode normalization2ExprNode(ObjectEqualProperty2 p) {

		if (p.equalProbability == 1) {
			ExprNode fobjEqualExpr = null;
			if (p.opd1.getText2().equals("null"))
				fobjEqualExpr = ExprNodeFactory.create("==", p.opd2, p.opd1);
			else if (p.opd2.getText2().equals("null"))
				fobjEqualExpr = ExprNodeFactory.create("==", p.opd1, p.opd2);
			else
				fobjEqualExpr = ExprNodeFactory.create("==", p.opd1, p.opd2);

			return fobjEqualExpr;
		}
		if (p.equalProbability == 2) {
			ExprNode fobjEqualExpr = null;
			if (p.opd1.getText2().equals("null"))
				fobjEqualExpr = ExprNodeFactory.create("!=", p.opd2, p.opd1);
			else if (p.opd2.getText2().equals("null"))
				fobjEqualExpr = ExprNodeFactory.create("!=", p.opd1, p.opd2);
			else
				fobjEqualExpr = ExprNodeFactory.create("!=", p.opd1, p.opd2);

			return fobjEqualExpr;
		}
		return null;
	}

	/**
	 * Ignores origDfv and returns every formula of this value.
	 */
	@Override
	public List<Formula> toFormulasDiff(DFV origDfv, int ppt) {
		return toFormulas(ppt);
	}

	/**
	 * Boundary value: a non-top copy with the same facts. On a value fresh from the constructor,
	 * that means an empty fact set.
	 */
	@Override
	public DFV getBoundary() {
		CopyOfObjectEqualAnalysisDFV2 retDfv = (CopyOfObjectEqualAnalysisDFV2) this.clone();
		retDfv.isTop = false;
		return retDfv;
	}

}
