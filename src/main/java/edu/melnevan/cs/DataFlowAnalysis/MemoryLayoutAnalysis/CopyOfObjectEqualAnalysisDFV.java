/*
 * Tracks which pairs of expressions are known to refer to the same object, known to differ, or
 * unknown, as a dataflow value for the analysis framework's DFV. Each transfer method clones the
 * value and dispatches on the JDT expression kind: assignments, object or array creation, method
 * calls and declarations with initializers. It then rewrites the pair list, while meet combines
 * values from merging paths and toFormulas turns the result into equality and inequality formulas.
 * Nullness facts and postconditions come from formulas stored per program point in
 * Demo.projectExt, and program points come from Demo.project. The list of known simple expressions
 * is shared by every clone of a value, so an expression registered during one transfer is seen by
 * all later ones.
 */
package edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFV;
import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFVUtils;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.NewMemExprNode;
import edu.melnevan.cs.antlr.OrExprNode;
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
 * Type of DataFlowValue for Object Equal Analysis
 * 
 */
public class CopyOfObjectEqualAnalysisDFV extends DFV {

	/**
	 * Left null by the no-argument constructor; clone copies it from the source value.
	 */
	MethodDeclaration mtdDec; // mtd of this program point
	/**
	 * Built once in the method constructor and shared by reference with every clone.
	 */
	DFVUtils mtdDfvInfo;
	/**
	 * Holds the method's local names plus its member and static variables, gathered in the
	 * constructor; clones share this list.
	 */
	List<VariableInfo> variables; // variables should be in the scope at this program point
		
	List<ExprNode> AlreadyKnowSimpleExprNodes; // there are some simpleExpr st we have already known, we can replace all appearance of such v with v itself
	/**
	 * The current facts as (equalProbability, opd1, opd2) triples. equalProbability 1 becomes an
	 * == formula, 2 becomes "opd1 != opd2 or one side is null", 3 yields no formula, and 0 is
	 * reported as an error by toFormulas. The pair is unordered: lookups try both operand orders.
	 */
	List<ObjectEqualProperty> DFValues;
	/**
	 * True means the value holds no information yet. meet treats it as the identity, and the
	 * assertion there expects DFValues to be empty while it is set.
	 */
	boolean isTop;

	/**
	 * Membership by ObjectEqualProperty.equals, so a property with the same operands but a
	 * different probability is not found here; getObjectEqualProperty is the pair lookup.
	 */
	private static boolean isIn(ObjectEqualProperty en, List<ObjectEqualProperty> vs) {
		for (ObjectEqualProperty p : vs) {
			if (en.equals(p)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the property for the unordered pair {opd1, opd2}, so (a, b) matches a stored (b, a).
	 * Returns the first match in list order, or null when the pair has no property.
	 */
	private static ObjectEqualProperty getObjectEqualProperty(ExprNode opd1, ExprNode opd2,
			List<ObjectEqualProperty> vs) {
		for (ObjectEqualProperty p : vs) {
			if (p.opd1.equals(opd1)) {
				if (p.opd2.equals(opd2)) {
					return p;
				}
			}
			if (p.opd1.equals(opd2)) {
				if (p.opd2.equals(opd1)) {
					return p;
				}
			}

		}
		return null;
	}

	private static List<ExprNode> union(List<ExprNode> opds1, List<ExprNode> opds2) {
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
	 * Appends p unless an equal property is already present, keeping the list free of duplicates
	 * that equals would otherwise count.
	 */
	private void add(ObjectEqualProperty p, List<ObjectEqualProperty> list) {
		if (!isIn(p, list)) {
			list.add(p);
		}
	}

	/**
	 * Adds each property of from into to, skipping ones already present; to is changed in place.
	 */
	private void add(List<ObjectEqualProperty> from, List<ObjectEqualProperty> to) {
		for (ObjectEqualProperty p : from) {
			add(p, to);
		}
	}

	/**
	 * Linear search by ExprNode.equals, used to keep AlreadyKnowSimpleExprNodes free of repeats.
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
	 * Set equality: each side must contain every element of the other, so order and repeats are
	 * ignored. For example, [p, p] and [p] compare equal, while [p] and [p, q] do not.
	 */
	private static boolean equal(List<ObjectEqualProperty> vs1, List<ObjectEqualProperty> vs2) {
		for (ObjectEqualProperty p : vs1) {
			if (!isIn(p, vs2)) {
				return false;
			}
		}
		for (ObjectEqualProperty p : vs2) {
			if (!isIn(p, vs1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies the list but not its elements, so the new list holds the same property objects as vs;
	 * adding to or removing from one list leaves the other intact.
	 */
	private static List<ObjectEqualProperty> clone(List<ObjectEqualProperty> vs) {
		List<ObjectEqualProperty> ret = new ArrayList<ObjectEqualProperty>();
		for (ObjectEqualProperty p : vs) {
			ret.add(p);
		}
		return ret;
	}

	/**
	 * Collects properties where opd is exactly one of the two operands, in list order; a property
	 * in which opd is only a subexpression is not included.
	 */
	private static List<ObjectEqualProperty> getPropertiesOfOpd(ExprNode opd, List<ObjectEqualProperty> vs) {
		List<ObjectEqualProperty> ret = new ArrayList<ObjectEqualProperty>();
		for (ObjectEqualProperty p : vs) {
			if (p.opd1.equals(opd) || p.opd2.equals(opd)) {
				ret.add(p);
			}
		}
		return ret;
	}

	private static List<ObjectEqualProperty> getPropertiesOfContain(ExprNode e, List<ObjectEqualProperty> vs) {
		List<ObjectEqualProperty> ret = new ArrayList<ObjectEqualProperty>();
		for (ObjectEqualProperty p : vs) {
			if (p.opd1.contains(e) || p.opd2.contains(e)) {
				ret.add(p);
			}
		}
		return ret;
	}

	/**
	 * Compares only DFValues as sets, so a top value and a non-top value with no properties
	 * compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CopyOfObjectEqualAnalysisDFV)) {
			return false;
		} else {
			CopyOfObjectEqualAnalysisDFV dfv = (CopyOfObjectEqualAnalysisDFV) obj;
			return equal(dfv.DFValues, this.DFValues);
		}
	}

	/**
	 * The variable list combines the name table with the member and static entries of the wider
	 * table, and each variable becomes a typed ExprNode in AlreadyKnowSimpleExprNodes. The value
	 * starts as top with no properties.
	 */
	public CopyOfObjectEqualAnalysisDFV(MethodDeclaration mtd) {
		this.mtdDec = mtd;
		this.variables = DFVUtils.getAllNameTable(mtd);
		// Only entries flagged as member or static variables are taken from this wider table and
		// appended to the list read above.
		List<VariableInfo> tmp = DFVUtils.getAllNameAndMemberVariableTable(mtd);
		for (VariableInfo v : tmp) {
			if (v.isMemberVariable() || v.isStaticVar())
				variables.add(v);
		}

		System.out.println(variables);

		// Each in-scope variable starts as a known simple expression, so allocation, null and
		// unknown assignments can relate the left side to all of them from the start.
		this.AlreadyKnowSimpleExprNodes = new ArrayList<ExprNode>();
		for (VariableInfo v : variables) {
			ExprNode en = VariableInfoToExprNode(v);

			this.AlreadyKnowSimpleExprNodes.add(en);
		}

		this.DFValues = new ArrayList<ObjectEqualProperty>();
		this.isTop = true;

		this.mtdDfvInfo = new DFVUtils(this.mtdDec);
	}

	/**
	 * Only DFValues and isTop are set here; clone fills in the remaining fields right after
	 * calling this constructor.
	 */
	public CopyOfObjectEqualAnalysisDFV() {
		this.DFValues = new ArrayList<ObjectEqualProperty>();
		this.isTop = true;
	}

	/**
	 * Merges dfv into this and reports whether this changed. A pair present on both sides is
	 * combined by ObjectEqualProperty.meet, and a pair present on only one side becomes unknown
	 * (3). Example: this {(a,b,1)} met with {(b,a,2),(c,d,1)} gives {meet of the two (a,b)
	 * properties, (c,d,3)}.
	 */
	@Override
	public boolean meet(DFV dfv) {
		CopyOfObjectEqualAnalysisDFV objeqDFV = (CopyOfObjectEqualAnalysisDFV) dfv;
		boolean modified = false;
		// Two top values merge to top, with nothing changed.
		if (this.isTop && objeqDFV.isTop) {
			assert this.DFValues.size() == 0 && objeqDFV.DFValues.size() == 0;
			modified = false;
			return modified;
		}
		// Top is the identity, so this takes a copy of the other side's list and stops being top.
		if (this.isTop) {
			this.DFValues = clone(objeqDFV.DFValues);
			this.isTop = false;
			modified = true;
			return modified;
		}
		// Merging with a top value adds no information, so this is left as it is.
		if (objeqDFV.isTop) {
			modified = false;
			return modified;
		}
		// usedP2 records which of dfv's properties were matched, so the second loop only handles
		// pairs this value lacks.
		List<ObjectEqualProperty> tmpDFValues = new ArrayList<ObjectEqualProperty>();
		List<ObjectEqualProperty> usedP2 = new ArrayList<ObjectEqualProperty>();
		for (ObjectEqualProperty p1 : this.DFValues) {
			ObjectEqualProperty p2 = getObjectEqualProperty(p1.opd1, p1.opd2, objeqDFV.DFValues);
			if (p2 == null) {
				tmpDFValues.add(new ObjectEqualProperty(3, p1.opd1, p1.opd2));
			} else {
				usedP2.add(p2);
				ObjectEqualProperty r = p1.meet(p2);
				assert (r != null);
				tmpDFValues.add(r);
			}
		}
		// A pair known only on the incoming path is unknown after the merge, because the other
		// path says nothing about it.
		for (ObjectEqualProperty p2 : objeqDFV.DFValues) {
			if (!isIn(p2, usedP2)) {
				tmpDFValues.add(new ObjectEqualProperty(3, p2.opd1, p2.opd2));
			}
		}
		// Set comparison, so a reordered but otherwise equal result does not count as a change.
		modified = !equal(tmpDFValues, this.DFValues);
		this.DFValues = tmpDFValues;
		return modified;
	}

	String getNameofSimpleName(SimpleName exp, NameTable nTable) {
		return exp.getIdentifier();
	}

	/**
	 * The list is shared with every clone, so an expression registered by one transfer widens the
	 * set used by all later transfers.
	 */
	private void addToAlreadyKnowSimpleExprNodes(ExprNode simpleExprNode) {
		if (!isIn(simpleExprNode, this.AlreadyKnowSimpleExprNodes))
			this.AlreadyKnowSimpleExprNodes.add(simpleExprNode);

	}

	/**
	 * Parses the variable name into an ExprNode. The cast assumes the parse yields a
	 * BasicExprNode, so a member variable can be flagged and rewritten through
	 * replaceMemberVarByThis.
	 */
	private ExprNode VariableInfoToExprNode(VariableInfo v) {
		ExprNode en = ExprNodeUtils.GetExprNodeFromString(v.getName());
		if (v.isMemberVariable()) {
			BasicExprNode ben = (BasicExprNode) en;
			ben.setMemberVariableFlag(true);
			en = ExprNodeUtils.replaceMemberVarByThis(en, en.text);
		}
		// The type must be set because isTypeCompatible compares the getType values of both
		// operands.
		en.setType(v.getType()); // already know the type of variable v
		return en;
	}

	// if true, do not construct an ExprNode, and use original name
	private boolean isSimpleExpression(Expression exp) // if e is true, do not construct an ExprNode, and use original name; otherwise use the method  to construct an opd
	{

		// Accepts simple names, the null literal, and field accesses, qualified names or array
		// accesses whose parts are simple in turn. For example, a.b[i] is accepted, while a.f().g
		// and a[0] are rejected, because method calls and number literals fall through to the
		// final error branch.
		if (exp instanceof ArrayAccess) {
			ArrayAccess arrayAccess = (ArrayAccess) exp;
			boolean arrayNodeIsSimpleExpression = isSimpleExpression(arrayAccess.getArray());
			boolean indexNodeIsSimpleExpression = isSimpleExpression(arrayAccess.getIndex());
			if (arrayNodeIsSimpleExpression && indexNodeIsSimpleExpression) {
				return true;
			}
			return false;
		} else if (exp instanceof FieldAccess) // obj.name
		{
			FieldAccess fidAccess = (FieldAccess) exp;
			boolean objExprIsSimpleExpression = isSimpleExpression(fidAccess.getExpression());
			if (!objExprIsSimpleExpression) {
				return false;
			}
			String fldName = fidAccess.getName().getIdentifier();
			if (fldName == null) {
				return false;
			}
			return true;
		} else if (exp instanceof Name) {
			if (exp instanceof SimpleName)
			{
				String vName = ((SimpleName) exp).getIdentifier();
				if (vName == null)
					return false;
				return true;

			} else if (exp instanceof QualifiedName) // qualifier.name
			{
				QualifiedName qfname = (QualifiedName) exp;
				boolean objExprIsSimpleExpression = isSimpleExpression(qfname.getQualifier());
				if (!objExprIsSimpleExpression) {
					return false;
				}
				String fldName = qfname.getName().getIdentifier();
				if (fldName == null) {
					return false;
				}
				return true;
			} else {
				System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
				return false;
			}
		} else if (exp instanceof NullLiteral) {
			return true;
		} else if (exp instanceof SuperFieldAccess) // super.name OR classname.super.name
		{
			System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
			return false;
		} else if (exp instanceof ThisExpression) // classname.this
		{
			System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
			return false;
		}
		System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
		return false;

	}

	/**
	 * Builds the ExprNode only for expressions isSimpleExpression accepts and attaches the type
	 * from the JDT binding; any other expression is logged and yields null.
	 */
	private ExprNode JDTExpression2ExprNode(Expression exp, int ppt) {

		if (isSimpleExpression(exp)) {
			ExprNode ret = ExprNodeUtils.constructAntlrExprNode(exp);
			TypeForExprNode type = TypeUtils.getTypeFromJDTType(exp.resolveTypeBinding());
			ret.setType(type);
			return ret;
		}
		System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
		return null;

	}

	/**
	 * Models x1 = x2. Both sides are registered as known expressions and related to fresh
	 * allocations. Every property involving the left side is then dropped, the right side's
	 * relations are copied onto the left, and finally left and right are related according to what
	 * is known about the right side's nullness at ppt.
	 */
	private boolean processAssignment_Name_Name(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv, int ppt) {

		ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);
		ExprNode rightExprNode = JDTExpression2ExprNode(right, ppt);
		if (leftExprNode == null && rightExprNode == null) {
			return false;
		}
		this.addToAlreadyKnowSimpleExprNodes(leftExprNode);
		this.addToAlreadyKnowSimpleExprNodes(rightExprNode);
		List<ObjectEqualProperty> pre, pos;
		// This list belongs to retDfv, the clone being built. The helpers return new lists, so it
		// is not changed in place.
		pre = retDfv.DFValues;

		// Runs before the removal below so that facts derived for the left side from allocations
		// still use the incoming properties.
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, leftExprNode);
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, rightExprNode);

		// Removing the old facts about the left side first is required; otherwise they would
		// survive next to the facts copied from the right side.
		pos = new ArrayList<ObjectEqualProperty>();
		for (ObjectEqualProperty p : pre) {
			if (!p.contain(leftExprNode)) {
				pos.add(p);
			}
		}

		// getPropertiesOfOpd returns a separate list, so adding to pos inside the loop neither
		// changes what is iterated nor raises a concurrent-modification error.
		List<ObjectEqualProperty> rightRelevantProp = getPropertiesOfOpd(rightExprNode, pos);
		for (ObjectEqualProperty p : rightRelevantProp) {
			// the left side inherits every relation of the right side
			if (p.opd1.equals(rightExprNode)) {
				pos.add(new ObjectEqualProperty(p.equalProbability, p.opd2, leftExprNode));
			} else {
				pos.add(new ObjectEqualProperty(p.equalProbability, p.opd1, leftExprNode));

			}
		}

		// A known non-null right side makes the two sides equal (1); unknown nullness gives
		// unknown (3). A known null right side gives 2, whose formula holds because one side is
		// null.
		int isNull = isNULL(ppt, rightExprNode);
		if (isNull == -1) {
			pos.add(new ObjectEqualProperty(1, leftExprNode, rightExprNode));
		} else if (isNull == 0) {
			pos.add(new ObjectEqualProperty(3, leftExprNode, rightExprNode));
		} else if (isNull == 1) {
			pos.add(new ObjectEqualProperty(2, leftExprNode, rightExprNode));
		}
		retDfv.DFValues = pos;
		return true;

	}

	/**
	 * For each property stating that an allocation equals (1) some expression e, adds (2, e,
	 * ordinaryExpr) when the two are type compatible. This happens unless ordinaryExpr already has
	 * a property with that allocation whose probability is 1 or 3. The input list is not changed
	 * and a copy is returned. Example: from (1, new@5, x), with no property between y and new@5,
	 * it adds (2, x, y).
	 */
	private List<ObjectEqualProperty> preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(List<ObjectEqualProperty> values,
			ExprNode ordinaryExpr) {
		List<ObjectEqualProperty> ret = clone(values);

		// Iterates the original values and looks pairs up there too, so properties added to ret in
		// this loop do not feed later iterations.
		for (ObjectEqualProperty p : values) {
			if (p.opd1 instanceof NewMemExprNode && p.equalProbability == 1) {
				ObjectEqualProperty ordinaryExprRelevantProp = getObjectEqualProperty(ordinaryExpr, p.opd1, values);
				if (ordinaryExprRelevantProp != null) {
					// An equal or unknown relation with the allocation means ordinaryExpr may be
					// that object, so no inequality is added.
					if ((ordinaryExprRelevantProp.equalProbability == 3) || (ordinaryExprRelevantProp.equalProbability == 1)) {

					} else {
						if (isTypeCompatible(p.opd2, ordinaryExpr)) {
							ret.add(new ObjectEqualProperty(2, p.opd2, ordinaryExpr));
						}
					}
				} else {
					if (isTypeCompatible(p.opd2, ordinaryExpr)) {
						ret.add(new ObjectEqualProperty(2, p.opd2, ordinaryExpr));
					}
				}

			}
			if (p.opd2 instanceof NewMemExprNode && p.equalProbability == 1) {

				ObjectEqualProperty ordinaryExprRelevantProp = getObjectEqualProperty(ordinaryExpr, p.opd2, values);
				if (ordinaryExprRelevantProp != null) {
					if ((ordinaryExprRelevantProp.equalProbability == 3) || (ordinaryExprRelevantProp.equalProbability == 1)) {

					} else {
						if (isTypeCompatible(p.opd1, ordinaryExpr)) {
							ret.add(new ObjectEqualProperty(2, p.opd1, ordinaryExpr));
						}
					}
				} else {
					if (isTypeCompatible(p.opd1, ordinaryExpr)) {
						ret.add(new ObjectEqualProperty(2, p.opd1, ordinaryExpr));
					}
				}

			}

		}
		return ret;
	}

	/**
	 * For an allocation node, drops every property involving it and then marks it different (2)
	 * from each known simple expression. Any other node returns values itself, not a copy.
	 */
	private List<ObjectEqualProperty> preocessSpecialExprBeforeOrdinaryProcess(List<ObjectEqualProperty> values, ExprNode specialExpr) {
		List<ObjectEqualProperty> ret = new ArrayList<ObjectEqualProperty>();
		if (specialExpr instanceof NewMemExprNode) {
			for (ObjectEqualProperty p : values) {
				if (!p.contain(specialExpr)) {
					ret.add(p);
				}
			}

			// The known expressions are gathered before the allocation, so none of them can refer
			// to the new object.
			for (ExprNode v : this.AlreadyKnowSimpleExprNodes) {
				ret.add(new ObjectEqualProperty(2, v, specialExpr));
			}
			return ret;
		} else {
			return values;
		}

	}

	/**
	 * Models x = new T(...), x = new T[...] or x = call(). The left side's old facts are removed
	 * first. For a creation, the left side then takes over the type-compatible relations already
	 * recorded for the allocation node at ppt and is recorded as equal (1) to that node.
	 */
	private boolean processAssignment_Name_MethodCategory(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv,
			int ppt) {
		ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);
		if (leftExprNode == null) {
			return false;
		}
		this.addToAlreadyKnowSimpleExprNodes(leftExprNode);
		List<ObjectEqualProperty> pre = retDfv.DFValues;
		List<ObjectEqualProperty> pos = new ArrayList<ObjectEqualProperty>();
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, leftExprNode);
		// contain drops properties that involve the left side, because its old value is
		// overwritten.
		for (ObjectEqualProperty p : pre) {
			if (!p.contain(leftExprNode)) {
				pos.add(p);
			}
		}
		// A method call result gets no new facts here, so the left side keeps only what was
		// derived for it from allocations above.
		if (right instanceof ClassInstanceCreation || right instanceof ArrayCreation) {
			ExprNode rightExprNode = null;
			List<ObjectEqualProperty> rightRelevantProp = new ArrayList<ObjectEqualProperty>();

			// The allocation node is keyed by the program point, so it matches the node that
			// process_MethodCategory creates for the same point.
			rightExprNode = ExprNodeFactory.createNewMemExprNode(ExprNodeFactory.createStringConst("_ret_"), ppt);
			rightRelevantProp = getPropertiesOfOpd(rightExprNode, pos);
			for (ObjectEqualProperty p : rightRelevantProp) {
				if (p.opd1.equals(rightExprNode)) {
					if (isTypeCompatible(leftExprNode, p.opd2))
						pos.add(new ObjectEqualProperty(p.equalProbability, p.opd2, leftExprNode));
				} else {
					if (isTypeCompatible(leftExprNode, p.opd1)) {
						pos.add(new ObjectEqualProperty(p.equalProbability, p.opd1, leftExprNode));
					}
				}
			}

			// A freshly created object is never null, so the left side is recorded as plainly
			// equal to it.
			pos.add(new ObjectEqualProperty(1, leftExprNode, rightExprNode));

			Demo.project.getPPTBeforeExp(right);

		} else if (right instanceof MethodInvocation) {
			Demo.project.getPPTBeforeExp(right);
		}

		retDfv.DFValues = pos;
		return true;
	}

	private List<ObjectEqualProperty> instantiate_MethodCategoryResultProperties(ExprNode left, int ppt,
			List<ObjectEqualProperty> pre) {
		List<ObjectEqualProperty> instantiateResultRelevantProp = new ArrayList<ObjectEqualProperty>();
		ExprNode result = ExprNodeFactory.createResultExprNode(ppt, null);
		ExprNode resultAtExpr = ExprNodeFactory.createAT(result, ppt);
		List<ObjectEqualProperty> resultRelevantProp = new ArrayList<ObjectEqualProperty>();
		resultRelevantProp = getPropertiesOfContain(resultAtExpr, pre);
		for (ObjectEqualProperty p : resultRelevantProp) {
			List<ExprNode> realParas = new ArrayList<ExprNode>();
			realParas.add(left);
			List<String> formalParasNames = new ArrayList<String>();
			formalParasNames.add("result@" + ppt);
			ExprNode instantiatedOpd1, instantiatedOpd2;
			instantiatedOpd1 = SubstitutionUtils.substituteExprsInOneStep(p.opd1, formalParasNames, realParas);
			instantiatedOpd2 = SubstitutionUtils.substituteExprsInOneStep(p.opd2, formalParasNames, realParas);

			instantiateResultRelevantProp.add(new ObjectEqualProperty(p.equalProbability, instantiatedOpd1, instantiatedOpd2));

		}
		return instantiateResultRelevantProp;
	}

	/**
	 * Models x = null. The left side's old facts are dropped, and it is marked as differing (2)
	 * from every other type-compatible known expression; the 2 formula holds because x is null.
	 * Example: with known x and y of the same class type, this adds (2, x, y).
	 */
	private boolean processAssignment_Name_NullLiteral(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv,
			int ppt) {
		ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);
		if (leftExprNode == null) {
			return false;
		}
		this.addToAlreadyKnowSimpleExprNodes(leftExprNode);
		List<ObjectEqualProperty> pre, pos;
		pre = retDfv.DFValues;
		// Both helper calls run before the removal below, so their derived facts about the left
		// side are also removed.
		pre = preocessSpecialExprBeforeOrdinaryProcess(pre, ExprNodeFactory.createConst("null"));
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, leftExprNode);

		pos = new ArrayList<ObjectEqualProperty>();
		for (ObjectEqualProperty p : pre) {
			if (!p.contain(leftExprNode)) {
				pos.add(p);
			}
		}

		// The left side itself is skipped so no property pairs x with x, and type-incompatible
		// expressions, such as a primitive variable, get no property.
		for (ExprNode v : this.AlreadyKnowSimpleExprNodes) {
			if (v.equals(leftExprNode) || (!isTypeCompatible(leftExprNode, v))) {
				continue;
			}

			ObjectEqualProperty p;
			p = new ObjectEqualProperty(2, leftExprNode, v);
			pos.add(p);
		}

		retDfv.DFValues = pos;
		return true;
	}

	/**
	 * Handles right sides that the dispatcher did not match, such as x = a + b.
	 */
	private boolean processAssignment_Name_Otherwise(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv, int ppt) {
		System.out.println("*************************************" + ppt);
		ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);
		if (leftExprNode == null) {
			return false;
		}
		this.addToAlreadyKnowSimpleExprNodes(leftExprNode);
		List<ObjectEqualProperty> pre, pos;
		pre = retDfv.DFValues;
		// relate the left side to the objects known to be newly allocated before the ordinary process
		pre = preocessSpecialExprForOrdinaryExprBeforeOrdinaryProcess(pre, leftExprNode);
		// As in the other handlers, facts about the old value of the left side are removed before
		// new ones are added.
		pos = new ArrayList<ObjectEqualProperty>();
		for (ObjectEqualProperty p : pre) {
			if (!p.contain(leftExprNode)) {
				pos.add(p);
			}
		}

		// the new value of the left side is unknown, so its relation to every
		// compatible known expression is conservatively marked as unknown
		for (ExprNode v : this.AlreadyKnowSimpleExprNodes) {
			if (isTypeCompatible(leftExprNode, v))
			{
				ObjectEqualProperty p;
				p = new ObjectEqualProperty(3, leftExprNode, v);
				pos.add(p);
			}

		}
		retDfv.DFValues = pos;
		return true;
	}

	private boolean processAssignment_FieldAccess_(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Otherwise_(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_SuperFieldAccess(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_FieldAccess(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_ThisExpression(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_ParenthesizedExpression(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv) {

		return true;
	}

	private boolean processAssignment_Name_ConditionalExpression(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_NonNullLiteralCategory(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_CastExpression(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv) {
		return true;

	}

	private boolean processAssignment_Name_ArrayAccess(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv) {
		return true;
	}

	private boolean processAssignment_Name_ArrayInitializer(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv) {
		return true;
	}

	/**
	 * The null constant is compatible with any class or interface type on the other side.
	 * Otherwise the two ExprNode types must be equal, so both operands need a type set. Example:
	 * null against an int variable gives false.
	 */
	private boolean isTypeCompatible(ExprNode v1, ExprNode v2) {
		ExprNode nullNode = ExprNodeFactory.createConst("null");
		if (v1.equals(nullNode) || v2.equals(nullNode)) {
			if (v1.equals(nullNode) && v2.getType().isClassOrInterface()) {
				return true;
			} else if (v2.equals(nullNode) && v1.getType().isClassOrInterface()) {
				return true;
			} else {
				assert (v2.equals(nullNode) || v1.equals(nullNode));
				return false;
			}
		} else {
			return v1.getType().equals(v2.getType());
		}
	}

	/**
	 * Dispatches on the AST kind of the left side and then of the right side. The else-if order
	 * matters: a qualified name o.f on the left is a Name, while this.f is a FieldAccess. A
	 * parenthesized right side such as (y) reaches its own branch, not the fallback. Handler
	 * results are not used, and true is always returned.
	 */
	private boolean processAssignment(Expression left, Expression right, CopyOfObjectEqualAnalysisDFV retDfv, int beforeppt) {
		if (left instanceof Name) {

			// Only this branch, creation or call, null, and the final fallback run handlers that
			// rewrite retDfv's properties.
			if (right instanceof Name) // x1=x2
			{
				processAssignment_Name_Name(left, right, retDfv, beforeppt);
				System.out.println("**********processAssignment_Name_Name");
			} else if (right instanceof ClassInstanceCreation || right instanceof ArrayCreation || right instanceof MethodInvocation) {
				processAssignment_Name_MethodCategory(left, right, retDfv, beforeppt);
			} else if (right instanceof NullLiteral) {
				processAssignment_Name_NullLiteral(left, right, retDfv, beforeppt);
			} else if (right instanceof ArrayInitializer) {
				processAssignment_Name_ArrayInitializer(left, right, retDfv);
			} else if (right instanceof ArrayAccess) {
				processAssignment_Name_ArrayAccess(left, right, retDfv);
			} else if (right instanceof CastExpression) {
				processAssignment_Name_CastExpression(left, right, retDfv);
			} else if (right instanceof BooleanLiteral || right instanceof CharacterLiteral || right instanceof NumberLiteral
					|| right instanceof StringLiteral) {
				processAssignment_Name_NonNullLiteralCategory(left, right, retDfv);
			} else if (right instanceof ConditionalExpression) {
				processAssignment_Name_ConditionalExpression(left, right, retDfv);
			} else if (right instanceof ParenthesizedExpression) {
				processAssignment_Name_ParenthesizedExpression(left, right, retDfv);
			} else if (right instanceof ThisExpression) {
				processAssignment_Name_ThisExpression(left, right, retDfv);
			} else if (right instanceof FieldAccess) {
				processAssignment_Name_FieldAccess(left, right, retDfv);
				System.out.println("**********processAssignment_Name_FieldAccess");
			} else if (right instanceof SuperFieldAccess) {
				processAssignment_Name_SuperFieldAccess(left, right, retDfv);
			} else {
				System.out.println("------------------------" + left + "=" + right);
				// Right sides not listed above, such as an infix expression, are modelled as an
				// unknown value.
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

		// The result does not report whether any handler succeeded.
		return true;
	}

	/**
	 * Keeps, in order, only the properties that canTransferforwardPassMethodCall says are
	 * unaffected by the call.
	 */
	private List<ObjectEqualProperty> transferforwardPassMethodCall(Expression methodCall, List<ObjectEqualProperty> pre) {
		List<ObjectEqualProperty> pos = new ArrayList<ObjectEqualProperty>();
		for (ObjectEqualProperty p : pre) {
			if (canTransferforwardPassMethodCall(methodCall, p)) {
				pos.add(p);
			}
		}
		return pos;
	}

	/**
	 * Rewrites each operand from the point after the call to the point before it via
	 * WPCalculationUtils.EquivalentExpressionAtPrevPPT. If the rewritten expression differs, the
	 * call may have changed that operand, so the property cannot pass. Allocation nodes are not
	 * rewritten.
	 */
	private boolean canTransferforwardPassMethodCall(Expression methodCall, ObjectEqualProperty p) // true means this status of this property will no change due to method call, otherwise will (we are conservative)
	{

		int beforeppt = Demo.project.getPPTBeforeExp(methodCall);
		int afterppt = Demo.project.getPPTAfterExp(methodCall);
		ExprNode afterOpd1 = p.opd1;
		ExprNode afterOpd2 = p.opd2;
		ExprNode beforeOpd1, beforeOpd2;
		if (!(afterOpd1 instanceof NewMemExprNode)) {
			beforeOpd1 = WPCalculationUtils.EquivalentExpressionAtPrevPPT(afterOpd1, afterppt, beforeppt, Demo.project, false,
					new HashSet<>());
			// Returning early means a property with a changed first operand is dropped without
			// checking the second.
			if (!afterOpd1.equals(beforeOpd1)) {
				return false;
			}
		}
		if (!(afterOpd2 instanceof NewMemExprNode)) {
			beforeOpd2 = WPCalculationUtils.EquivalentExpressionAtPrevPPT(afterOpd2, afterppt, beforeppt, Demo.project, false,
					new HashSet<>());

			if (!afterOpd2.equals(beforeOpd2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * For a creation, the new allocation node first gets inequality facts against all known
	 * expressions. If the callee's declaration is found, only properties unaffected by the call
	 * are kept and the postconditions at the point after the call are added. Array creation has no
	 * declaration, so its list is kept with the allocation facts.
	 */
	private boolean process_MethodCategory(Expression exp, CopyOfObjectEqualAnalysisDFV retDfv, int ppt) {
		// Working on a copy means retDfv keeps its list until the result is assigned at the end.
		List<ObjectEqualProperty> pre = clone(retDfv.DFValues);
		List<ObjectEqualProperty> pos = new ArrayList<ObjectEqualProperty>();
		if (exp instanceof ClassInstanceCreation || exp instanceof ArrayCreation) {
			ExprNode newExprNode = ExprNodeFactory.createNewMemExprNode(ExprNodeFactory.createStringConst("_ret_"), ppt);
			pre = preocessSpecialExprBeforeOrdinaryProcess(pre, newExprNode);

		}
		MethodDeclaration de;

		de = findDeclarationFor(exp);
		if (de != null) // we have the method information, we use its precondition and postCondition
		{

			// Postconditions are added after the filtering, so they are not removed by the
			// unchanged-operand check.
			pos = transferforwardPassMethodCall(exp, pre);
			add(getPosCinditionFor(exp), pos);

		} else {
			pos = pre;
		}

		retDfv.DFValues = pos;

		return true;
	}

	private boolean process_Otherwise(Expression exp, CopyOfObjectEqualAnalysisDFV retDfv) {
		return true;
	}

	/**
	 * Always works on a clone, so this value stays as the input of the transfer. The clone is
	 * marked non-top even when this was top, because the program point is reached.
	 */
	@Override
	public DFV transferAndGenerate(Expression exp) {
		CopyOfObjectEqualAnalysisDFV retDfv = (CopyOfObjectEqualAnalysisDFV) this.clone();
		retDfv.isTop = false;
		// The point before the expression is used for the nullness and allocation lookups in every
		// handler.
		int beforeppt = Demo.project.getPPTBeforeExp(exp);
		System.out.println("before process " + exp.toString() + " : " + retDfv.toString());
		if (exp instanceof Assignment) // x=y.z, may be assignment to member of this
		{
			Expression left = ((Assignment) exp).getLeftHandSide();
			Expression right = ((Assignment) exp).getRightHandSide();
			processAssignment(left, right, retDfv, beforeppt);
		} else if (exp instanceof ClassInstanceCreation || exp instanceof ArrayCreation || exp instanceof MethodInvocation) {
			process_MethodCategory(exp, retDfv, beforeppt);
		} else {
			process_Otherwise(exp, retDfv);
		}
		System.out.println("after process " + exp.toString() + " : " + retDfv.toString());
		return retDfv;

	}

	/**
	 * Resolves the constructor or method binding, turns it into an id string and looks the
	 * declaration up in the project; other expression kinds, including array creation, give null.
	 */
	private MethodDeclaration findDeclarationFor(Expression exp) {
		if (exp instanceof ClassInstanceCreation) {
			IMethodBinding binding = ((ClassInstanceCreation) exp).resolveConstructorBinding();
			String methodStr = MethodUtils.getMethodIdStr(binding);
			MethodDeclaration de = Demo.project.getMethodDecFromIdString(methodStr);
			return de;
		}
		if (exp instanceof MethodInvocation) {
			IMethodBinding binding = (IMethodBinding) ((MethodInvocation) exp).getName().resolveBinding();
			String methodStr = MethodUtils.getMethodIdStr(binding);
			MethodDeclaration de = Demo.project.getMethodDecFromIdString(methodStr);
			return de;
		}
		return null;
	}

	/**
	 * Reads the formulas stored at ppt and converts those that match an equality or inequality
	 * shape.
	 */
	public List<ObjectEqualProperty> Formula2ObjectEqualProperty(Integer ppt) {

		List<Formula> forms = this.getFormulas(ppt);
		return Formula2ObjectEqualProperty(forms, ppt);
	}

	/**
	 * Creates and registers an empty ProgramPointModel when none exists, so later lookups at ppt
	 * find the same model.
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
	 * InstantiatePrePostForMethodInvocatoin runs before the formulas at the point after exp are
	 * read and converted.
	 */
	private List<ObjectEqualProperty> getPosCinditionFor(Expression exp) {
		MethodUtils.InstantiatePrePostForMethodInvocatoin(exp);
		int afterppt = Demo.project.getPPTAfterExp(exp);
		List<ObjectEqualProperty> posConditionFormConvertedFromDaikons = Formula2ObjectEqualProperty(afterppt);

		return posConditionFormConvertedFromDaikons;
	}

	/**
	 * Formulas that do not convert are skipped, so the result may be shorter than the input.
	 */
	private List<ObjectEqualProperty> Formula2ObjectEqualProperty(List<Formula> formulas, int ppt) {
		System.out.println("---------posCondition is: " + formulas);
		List<ObjectEqualProperty> result = new ArrayList<ObjectEqualProperty>();

		for (Formula f : formulas) {
			ObjectEqualProperty o;
			o = Formula2ObjectEqualProperty(f, ppt);
			if (o != null) {
				result.add(o);
			}
		}
		return result;

	}

	/**
	 * Formulas whose status is false are ignored. a == b becomes equal (1) only if both operands
	 * are known non-null at ppt; a != b becomes 2. A disjunction becomes 2 only when it is exactly
	 * the shape built by constructedObjectNEqFormula in either operand order, mirroring
	 * normalization2ExprNode. Example: x != y || (x == null || y == null) gives (2, x, y).
	 */
	private ObjectEqualProperty Formula2ObjectEqualProperty(Formula f, int ppt) {
		ObjectEqualProperty result = null;
		if (!f.getStatus()) {
			return null;
		}
		ExprNode fexp = f.getExpr();
		if (fexp instanceof EQExprNode) {
			if (fexp.getOperator().equals("==")) {

				// only when both operands are known to be non-null
				if ((isNULL(ppt, (ExprNode) fexp.getOperantsNoCopy().get(0)) == -1)
						&& (isNULL(ppt, (ExprNode) fexp.getOperantsNoCopy().get(1)) == -1)) {
					result = new ObjectEqualProperty(1, (ExprNode) fexp.getOperantsNoCopy().get(0),
							(ExprNode) fexp.getOperantsNoCopy().get(1));
				}
			} else if (fexp.getOperator().equals("!=")) {
				result = new ObjectEqualProperty(2, (ExprNode) fexp.getOperantsNoCopy().get(0),
						(ExprNode) fexp.getOperantsNoCopy().get(1));
			}

		} else if (fexp instanceof OrExprNode) {
			// Only the first operand of the disjunction is inspected to find the pair; the full
			// shape is then checked with fexp.equals.
			ExprNode neqExpr = (ExprNode) fexp.getOperantsNoCopy().get(0);
			if (neqExpr instanceof EQExprNode && neqExpr.getOperator().equals("!=")) {
				ExprNode v1 = (ExprNode) neqExpr.getOperantsNoCopy().get(0);
				ExprNode v2 = (ExprNode) neqExpr.getOperantsNoCopy().get(1);
				ExprNode neq1 = constructedObjectNEqFormula(v1, v2);
				ExprNode neq2 = constructedObjectNEqFormula(v2, v1);
				if (fexp.equals(neq1) || fexp.equals(neq2)) {
					result = new ObjectEqualProperty(2, v1, v2);
				}
			}
		}
		return result;
	}

	/**
	 * Builds the same disjunction that normalization2ExprNode produces for probability 2, so
	 * stored formulas can be read back as properties.
	 */
	private ExprNode constructedObjectNEqFormula(ExprNode v1, ExprNode v2) {
		ExprNode fobjEqualExpr1 = ExprNodeFactory.create("!=", v1, v2); // v1!=v2
		ExprNode opd1Enull = ExprNodeFactory.create("==", v1, ExprNodeFactory.createConst("null")); // v1==null
		ExprNode opd2Enull = ExprNodeFactory.create("==", v2, ExprNodeFactory.createConst("null")); // v2==null
		ExprNode or1 = ExprNodeFactory.create("||", opd1Enull, opd2Enull); // v1==null || v2==null
		ExprNode or = ExprNodeFactory.create("||", fobjEqualExpr1, or1); // v1!=v2 || (v1==null || v2==null)
		return or;
	}

	/**
	 * Returns 1 if a formula with true status at ppt says e == null, -1 if it says e != null, and
	 * 0 if no such formula exists. The null may be on either side, and the first matching formula
	 * decides. A missing model is created and registered, as in getFormulas.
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
			if (fexp instanceof EQExprNode) {
				// Other operators between e and null match neither case, so the search goes on to
				// the next formula.
				if (((ExprNode) fexp.getOperantsNoCopy().get(0)).equals(e)) {
					if (((ExprNode) fexp.getOperantsNoCopy().get(1)).getText2().equals("null")) {
						if (fexp.getOperator().equals("=="))
							return 1;
						else if (fexp.getOperator().equals("!="))
							return -1;
					}

				}
				if (((ExprNode) fexp.getOperantsNoCopy().get(1)).equals(e)) {
					if (((ExprNode) fexp.getOperantsNoCopy().get(0)).getText2().equals("null")) {
						if (fexp.getOperator().equals("=="))
							return 1;
						else if (fexp.getOperator().equals("!="))
							return -1;
					}

				}
			}
		}
		return 0;

	}

	/**
	 * A declaration with an initializer is treated as an assignment to the declared name at the
	 * point before the initializer. Without one, only the top flag changes.
	 */
	@Override
	public DFV transferAndGenerate(VariableDeclarationFragment vdf) {
		CopyOfObjectEqualAnalysisDFV retDfv = (CopyOfObjectEqualAnalysisDFV) this.clone();
		retDfv.isTop = false;

		Name left = vdf.getName();
		Expression right = vdf.getInitializer();
		if (right != null) {
			int beforeppt = Demo.project.getPPTBeforeExp(right);
			processAssignment(left, right, retDfv, beforeppt);
		}

		return retDfv;
	}

	@Override
	public void lift(Integer ppt) {

	}

	/**
	 * DFValues gets a new list holding the same property objects, while the variable list, the
	 * known-expression list and mtdDfvInfo are shared by reference with the source.
	 */
	@Override
	public DFV clone() {
		CopyOfObjectEqualAnalysisDFV retDfv = new CopyOfObjectEqualAnalysisDFV();
		for (ObjectEqualProperty p : this.DFValues) {
			retDfv.DFValues.add(p);
		}
		retDfv.isTop = this.isTop;
		retDfv.mtdDec = this.mtdDec;
		retDfv.variables = this.variables; // 	e.variables are not changable by program
		// Shared on purpose: every clone sees expressions registered by any transfer.
		retDfv.AlreadyKnowSimpleExprNodes = this.AlreadyKnowSimpleExprNodes;
		// mtdDfvInfo is shared rather than cloned
		retDfv.mtdDfvInfo = this.mtdDfvInfo;
		return retDfv;
	}

	/**
	 * Top prints as "universal"; otherwise each property is printed in brackets followed by ", ",
	 * and an empty non-top value prints as an empty string.
	 */
	@Override
	public String toString() {
		String ret = "";
		if (this.isTop) {
			return "universal";
		} else {
			for (ObjectEqualProperty p : this.DFValues) {
				ret += "[" + p.toString() + "], ";
			}
			return ret;
		}
	}

	/**
	 * Properties involving an allocation node are skipped because they have no source expression.
	 * Equal (1) and different (2) properties become formulas with true status, while unknown (3)
	 * ones produce nothing.
	 */
	@Override
	public List<Formula> toFormulas(int ppt) {
		List<Formula> retFs = new ArrayList<Formula>();
		ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
		NameTable nTable = (NameTable) ast.getProperty("nameTable");
		for (ObjectEqualProperty p : this.DFValues) {
			if ((p.opd1 instanceof NewMemExprNode) || (p.opd2 instanceof NewMemExprNode)) {
				continue;
			}
			if (p.equalProbability == 1) {
				ExprNode fobjEqualExpr = normalization2ExprNode(p);

				Formula fobjEqual = new Formula();
				fobjEqual.setFormula(fobjEqualExpr);
				fobjEqual.setStatus(true);
				fobjEqual.setProvedbyType(5);
				retFs.add(fobjEqual);
			}
			if (p.equalProbability == 2) {
				ExprNode or = normalization2ExprNode(p);
				Formula fobjEqual = new Formula();
				fobjEqual.setFormula(or);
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

	private List<Formula> ObjectEqualProperty2Formula(List<ObjectEqualProperty2> props) {
		List<Formula> retFs = new ArrayList<Formula>();
		for (ObjectEqualProperty p : this.DFValues) {
			if ((p.opd1 instanceof NewMemExprNode) || (p.opd2 instanceof NewMemExprNode)) {
				continue;
			}
			if (p.equalProbability == 1) {
				ExprNode fobjEqualExpr = normalization2ExprNode(p);

				Formula fobjEqual = new Formula();
				fobjEqual.setFormula(fobjEqualExpr);
				fobjEqual.setStatus(true);
				fobjEqual.setProvedbyType(5);
				retFs.add(fobjEqual);
			}
			if (p.equalProbability == 2) {
				ExprNode or = normalization2ExprNode(p);

				Formula fobjEqual = new Formula();
				fobjEqual.setFormula(or);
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
	 * Probability 1 gives an == formula with any null constant moved to the right, so null == x
	 * and x == null both become x == null. Probability 2 gives the null-tolerant inequality, and
	 * any other value gives null.
	 */
	ExprNode normalization2ExprNode(ObjectEqualProperty p) {
		if (p.equalProbability == 1) {
			ExprNode fobjEqualExpr = null;
			if (p.opd1.getText2().equals("null")) {
				fobjEqualExpr = ExprNodeFactory.create("==", p.opd2, p.opd1);
			} else if (p.opd2.getText2().equals("null")) {
				fobjEqualExpr = ExprNodeFactory.create("==", p.opd1, p.opd2);

			} else {
				fobjEqualExpr = ExprNodeFactory.create("==", p.opd1, p.opd2);
			}
			return fobjEqualExpr;
		}
		if (p.equalProbability == 2) {

			ExprNode fobjEqualExpr1 = ExprNodeFactory.create("!=", p.opd1, p.opd2); // opd1!=opd2
			ExprNode opd1Enull = ExprNodeFactory.create("==", p.opd1, ExprNodeFactory.createConst("null")); // opd1==null
			ExprNode opd2Enull = ExprNodeFactory.create("==", p.opd2, ExprNodeFactory.createConst("null")); // opd2==null
			ExprNode or1 = ExprNodeFactory.create("||", opd1Enull, opd2Enull); // opd1==null || opd2==null
			ExprNode or = ExprNodeFactory.create("||", fobjEqualExpr1, or1); // opd1!=opd2 || (opd1==null || opd2==null)

			return or;
		}
		return null;
	}

	/**
	 * Returns the same list as toFormulas(ppt), built from this value alone.
	 */
	@Override
	public List<Formula> toFormulasDiff(DFV origDfv, int ppt) {
		return toFormulas(ppt);
	}

	/**
	 * A non-top copy with the same properties. For a freshly constructed value that is an empty
	 * non-top set, which behaves unlike top in meet: meeting it with {(a,b,1)} gives {(a,b,3)}.
	 */
	@Override
	public DFV getBoundary() {
		CopyOfObjectEqualAnalysisDFV retDfv = (CopyOfObjectEqualAnalysisDFV) this.clone();
		retDfv.isTop = false;
		return retDfv;
	}

}
