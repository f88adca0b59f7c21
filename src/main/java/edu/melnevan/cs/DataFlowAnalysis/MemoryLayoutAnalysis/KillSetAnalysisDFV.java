/*
 * Computes, for one method, the set of memory locations (names, field accesses and array elements,
 * held as ExprNodes) that may be written on paths reaching a point, as a forward data-flow value.
 * Each transferAndGenerate call clones the incoming value and adds what the statement writes. An
 * assignment or an initialized declaration adds its left-hand side. A method call or constructor
 * call adds the callee's summary set, taken from the interprocedural analysis, with the actual
 * arguments substituted for the formals. meet takes the union, so values only grow. The
 * method-context fields are shared by reference between clones, while the kill set is copied on
 * every transfer.
 */
package edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFV;
import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFVUtils;
import edu.melnevan.cs.antlr.ArrayExprNode;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.MemberFieldAccessExprNode;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.SubstitutionUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;


public class KillSetAnalysisDFV extends DFV {

	/**
	 * Method being analyzed; instantiateMethodInvocation compares its class with the callee's
	 * class to decide which member variables carry over.
	 */
	MethodDeclaration mtdDec;

	/**
	 * Built from the method in the full constructor and handed by reference to every clone.
	 */
	DFVUtils mtdDfvInfo;
	/**
	 * Local names of the method, followed by the member and static variables from the wider table.
	 */
	List<VariableInfo> variables;
	/**
	 * Source of callee summaries; getMethodPos is asked for the value of each called method
	 * declared in the project.
	 */
	KillSetInterproceduralAnalysis interproceduralAnalysis;

	/**
	 * Accepts only chains built from simple names, qualified names, field accesses, array accesses
	 * and the null literal, checked recursively on every sub-part. For example, a.b[i] passes: the
	 * array part a.b is a QualifiedName and the index i is a SimpleName. a[0] fails because a
	 * NumberLiteral index is rejected, and so does any call or arithmetic anywhere in the chain.
	 */
	private static boolean isSimpleExpression(Expression exp) {
		if (exp instanceof ArrayAccess) {
			ArrayAccess arrayAccess = (ArrayAccess) exp;
			boolean arrayNodeIsSimpleExpression = isSimpleExpression(arrayAccess.getArray());
			boolean indexNodeIsSimpleExpression = isSimpleExpression(arrayAccess.getIndex());
			if (arrayNodeIsSimpleExpression && indexNodeIsSimpleExpression) {
				return true;
			} else {
				return false;
			}
		} else if (exp instanceof FieldAccess) {
			// A field access passes only when its object expression passes, so this.f and foo().f
			// are both rejected.
			FieldAccess fidAccess = (FieldAccess) exp;
			boolean objExprIsSimpleExpression = isSimpleExpression(fidAccess.getExpression());
			if (!objExprIsSimpleExpression) {
				return false;
			} else {
				String fldName = fidAccess.getName().getIdentifier();
				if (fldName == null)
					return false;
			}
			return true;
		} else if (exp instanceof Name) {
			if (exp instanceof SimpleName) {
				String vName = ((SimpleName) exp).getIdentifier();
				if (vName == null)
					return false;
				else
					return true;
			} else if (exp instanceof QualifiedName) {
				// The qualifier is checked recursively, so x.y.z passes when x.y passes.
				QualifiedName qfname = (QualifiedName) exp;
				boolean objExprIsSimpleExpression = isSimpleExpression(qfname.getQualifier());
				if (!objExprIsSimpleExpression) {
					return false;
				} else {
					String fldName = qfname.getName().getIdentifier();
					if (fldName == null)
						return false;
				}
				return true;
			} else {
				System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
				return false;
			}

		} else if (exp instanceof NullLiteral) {
			// null is allowed so that it can stand as an argument when actuals are mapped to
			// formals.
			return true;
		} else if (exp instanceof SuperFieldAccess) {
			System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
			return false;
		} else if (exp instanceof ThisExpression) {
			System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
			return false;
		} else {
			System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
			return false;
		}
	}


	/**
	 * Converts a simple expression into an ExprNode and stores the type resolved from the JDT
	 * binding on it. Returns null for anything isSimpleExpression rejects; assignment handlers
	 * then return false without touching the kill set, while argument conversion puts the null
	 * into the actual-parameter list.
	 */
	private static ExprNode JDTExpression2ExprNode(Expression exp) {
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
	 * Copies only the set: the new set holds the same ExprNode objects, but adding or removing
	 * entries in one set does not affect the other.
	 */
	private static Set<ExprNode> clone(Set<ExprNode> s) {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		for (ExprNode p : s) {
			ret.add(p);
		}
		return ret;
	}

	/**
	 * Locations that may have been written on some path to this point; only ever added to, never
	 * removed from.
	 */
	Set<ExprNode> killSet;

	/**
	 * Full constructor for a method's entry value, starting with an empty kill set.
	 */
	public KillSetAnalysisDFV(MethodDeclaration mtd, KillSetInterproceduralAnalysis interproceduralAnalysis) {
		this.mtdDec = mtd;
		this.variables = DFVUtils.getAllNameTable(mtd);
		List<VariableInfo> tmp = DFVUtils.getAllNameAndMemberVariableTable(mtd);
		for (VariableInfo v : tmp) {
			// Entries from the wider table that are neither member nor static variables are
			// skipped, so only fields are appended after the local names.
			if (!(v.isMemberVariable() || v.isStaticVar())) {
				continue;
			}
			variables.add(v);
		}

		this.killSet = new HashSet<ExprNode>();
		this.mtdDfvInfo = new DFVUtils(mtd);
		this.interproceduralAnalysis = interproceduralAnalysis;
	}

	/**
	 * Lightweight constructor used by clone; the method-context fields stay null until clone
	 * copies them in.
	 */
	public KillSetAnalysisDFV(KillSetInterproceduralAnalysis interproceduralAnalysis) {
		this.killSet = new HashSet<ExprNode>();
		this.interproceduralAnalysis = interproceduralAnalysis;
	}

	/**
	 * Two values are equal when their kill sets are equal; the method context is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof KillSetAnalysisDFV)){
			return false;
		}else{
			KillSetAnalysisDFV dfv = ((KillSetAnalysisDFV) obj);
			return dfv.killSet.equals(this.killSet);
		}
	}
	
	/**
	 * Set union that reports change. For example, with this = {x} and other = {x, a.f}, the result
	 * is {x, a.f} and the return is true; merging the same other again returns false. The cast
	 * throws if a different DFV type is passed.
	 */
	@Override
	public boolean meet(DFV dfv) {
		KillSetAnalysisDFV other = (KillSetAnalysisDFV) dfv;
		boolean modified = false;

		Set<ExprNode> tmpKillSet = clone(this.killSet);
		tmpKillSet.addAll(other.killSet);
		modified = !tmpKillSet.equals(this.killSet);
		// A new set replaces the old one rather than changing it in place, so a set that another
		// clone still holds is not altered.
		this.killSet = tmpKillSet;

		return modified;
	}

	@Override
	public DFV transferAndGenerate(Expression exp) {
		// Works on a clone, so the incoming value stays unchanged for other successors.
		KillSetAnalysisDFV retDfv = (KillSetAnalysisDFV) this.clone();
		int beforeppt = Demo.project.getPPTBeforeExp(exp);
		System.out.println("before process " + exp.toString() + " : " + retDfv.toString());

		if (exp instanceof Assignment) {
			Expression left = ((Assignment) exp).getLeftHandSide();
			Expression right = ((Assignment) exp).getRightHandSide();

			this.processAssignment(left, right, retDfv, beforeppt);
		} else if ((exp instanceof ClassInstanceCreation) || (exp instanceof ArrayCreation)
				|| (exp instanceof MethodInvocation)) {
			// Bare calls and creations pull in callee effects; an assignment whose right side is a
			// call goes through processAssignment instead.
			process_MethodCategory(exp, retDfv, beforeppt);
		} else {

			process_Otherwise(exp, retDfv);

		}

		System.out.println("after process " + exp.toString() + " : " + retDfv.toString());
		return retDfv;
	}

	/**
	 * Used for any expression that is not an assignment, creation or call; the kill set comes out
	 * with the same contents.
	 */
	private boolean process_Otherwise(Expression exp, KillSetAnalysisDFV retDfv) {
		Set<ExprNode> pre = retDfv.killSet;
		Set<ExprNode> pos = new HashSet<ExprNode>();
		pos.addAll(pre);
		retDfv.killSet = pos;
		return true;
	}

	private boolean process_MethodCategory(Expression exp, KillSetAnalysisDFV retDfv, int ppt) {
		Set<ExprNode> pre = retDfv.killSet;
		Set<ExprNode> pos = new HashSet<ExprNode>();
		pos.addAll(pre);
		// An array creation falls into this branch but adds nothing; only constructor and method
		// calls consult a callee summary.
		if (exp instanceof ClassInstanceCreation || exp instanceof ArrayCreation) {
			if (exp instanceof ClassInstanceCreation) {
				pos.addAll(instantiateMethodInvocation(exp));
			}
		} else if (exp instanceof MethodInvocation) {
			pos.addAll(instantiateMethodInvocation(exp));
		}
		retDfv.killSet = pos;
		return true;
	}

	/**
	 * Maps a callee's kill set into the caller's terms. It finds the callee declaration, then
	 * builds two lists aligned by position: formal names ("this" first when there is a receiver
	 * expression, then the parameters) and actual ExprNodes (receiver, then arguments). It then
	 * keeps only callee entries that can be seen from the caller, and substitutes the actuals into
	 * each kept entry. For example, with formals [this, a] and actuals [p, buf], a callee entry
	 * a[k] becomes buf[k].
	 */
	public Set<ExprNode> instantiateMethodInvocation(Expression callee) {
		Set<ExprNode> result = new HashSet<ExprNode>();
		MethodDeclaration md = findDeclarationFor(callee);
		// Callees that are not found in the project, such as library methods, contribute an empty
		// set.
		if (md == null) {
			System.err.println("we can not find MethodDeclaration of " + callee.toString());
			return result;
		}

		// The callee's summary value; for a recursive or not-yet-finished callee this is whatever
		// the interprocedural analysis currently holds.
		KillSetAnalysisDFV dfv = (KillSetAnalysisDFV) this.interproceduralAnalysis.getMethodPos(md);
		Set<ExprNode> calleePos = dfv.killSet;

		List<SingleVariableDeclaration> formalParas = md.parameters();
		List<Expression> args;
		List<ExprNode> realParas = new ArrayList<ExprNode>();
		List<String> formalParasNames = new ArrayList<String>();

		if (callee instanceof MethodInvocation) {
			args = ((MethodInvocation) callee).arguments();

			Expression objExp = ((MethodInvocation) callee).getExpression();
			ExprNode objExprNode = null;
			// With an implicit receiver (a plain call such as foo()), no "this" pair is added, so
			// this-based entries are left without a substitution.
			if (objExp != null) {
				objExprNode = JDTExpression2ExprNode(objExp);
				realParas.add(objExprNode);
				formalParasNames.add("this");
			}
		} else if (callee instanceof ClassInstanceCreation) {
			// Constructors have no receiver to map, so only their parameters are paired with
			// arguments.
			args = ((ClassInstanceCreation) callee).arguments();
		} else {
			System.err.println(callee.toString() + "is not MethodInvocation/ClassInstanceCreation!");
			return result;
		}

		for (SingleVariableDeclaration svd : formalParas) {
			formalParasNames.add(svd.getName().getIdentifier());
		}

		for (Expression arg : args) {
			ExprNode argNode = JDTExpression2ExprNode(arg);
			realParas.add(argNode);
		}

		// Array elements and field accesses are kept. Plain variables are kept only if they are
		// fields. Instance fields carry over only when caller and callee are in the same class,
		// while static fields carry over from any class. The callee's locals and parameters
		// written directly are dropped, because the caller cannot see them.
		List<ExprNode> filteringPos = new ArrayList<ExprNode>();
		for (ExprNode e : calleePos) {
			if (e instanceof ArrayExprNode) {
				filteringPos.add(e);
			} else if (e instanceof MemberFieldAccessExprNode) {
				filteringPos.add(e);
			} else if (e instanceof BasicExprNode) {
				if (((BasicExprNode) e).isMemberVar() || ((BasicExprNode) e).isStaticMemberVar()) {
					if (Demo.project.getClassOrEnumOfMethod(MethodUtils.getMethodIdStr(this.mtdDec)).equals(Demo.project.getClassOrEnumOfMethod(MethodUtils.getMethodIdStr(md)))){
						filteringPos.add(e);
					}else if(((BasicExprNode) e).isStaticMemberVar()){
						filteringPos.add(e);
					}
				}
			}
		}

		for (ExprNode e : filteringPos) {
			ExprNode instantiatedExpr = SubstitutionUtils.substituteExprsInOneStep(e, formalParasNames, realParas);
			result.add(instantiatedExpr);
		}

		return result;
	}

	/**
	 * Resolves the call's binding to an id string and looks it up in the project; returns null for
	 * anything other than a constructor or method call, or when the lookup finds nothing.
	 */
	private static MethodDeclaration findDeclarationFor(Expression exp) {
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
		} else {
			return null;
		}
	}

	/**
	 * Dispatches on the shape of the left side, then of the right side. Every Name-target branch
	 * ends by adding the left name, because the right side is not otherwise examined; a qualified
	 * name such as a.f counts as a Name. A left side that is an array access, such as a[i] = v,
	 * falls to the last branch and adds nothing.
	 */
	private boolean processAssignment(Expression left, Expression right, KillSetAnalysisDFV retDfv, int beforeppt) {
		if ((left instanceof Name)) {
			if (right instanceof Name) {
				processAssignment_Name_Name(left, right, retDfv, beforeppt);
				System.out.println("**********processAssignment_Name_Name");
			} else if ((right instanceof ClassInstanceCreation) || (right instanceof ArrayCreation)
					|| (right instanceof MethodInvocation)) {
				// Only the assigned name is added here; the called method's own kill set is not
				// merged for x = foo().
				processAssignment_Name_MethodCategory(left, right, retDfv, beforeppt);
			} else if (right instanceof NullLiteral) {
				processAssignment_Name_NullLiteral(left, right, retDfv, beforeppt);
			} else if (right instanceof ArrayInitializer) {
				processAssignment_Name_ArrayInitializer(left, right, retDfv, beforeppt);
			} else if (right instanceof ArrayAccess) {
				processAssignment_Name_ArrayAccess(left, right, retDfv, beforeppt);
			} else if (right instanceof CastExpression) {
				processAssignment_Name_CastExpression(left, right, retDfv, beforeppt);
			} else if ((right instanceof BooleanLiteral) || (right instanceof CharacterLiteral)
					|| (right instanceof NumberLiteral) || (right instanceof StringLiteral)) {
				processAssignment_Name_NonNullLiteralCategory(left, right, retDfv, beforeppt);
			} else if (right instanceof ConditionalExpression) {
				processAssignment_Name_ConditionalExpression(left, right, retDfv, beforeppt);
			} else if (right instanceof ParenthesizedExpression) {
				processAssignment_Name_ParenthesizedExpression(left, right, retDfv, beforeppt);
			} else if (right instanceof ThisExpression) {
				processAssignment_Name_ThisExpression(left, right, retDfv, beforeppt);
			} else if (right instanceof FieldAccess) {
				processAssignment_Name_FieldAccess(left, right, retDfv, beforeppt);
				System.out.println("**********processAssignment_Name_FieldAccess");
			} else if (right instanceof SuperFieldAccess) {
				processAssignment_Name_SuperFieldAccess(left, right, retDfv, beforeppt);
			} else {
				System.out.println("------------------------" + left + "=" + right);
				processAssignment_Name_Otherwise(left, right, retDfv, beforeppt);
			}

		} else if (left instanceof FieldAccess) {
			processAssignment_FieldAccess_(left, right, retDfv, beforeppt);
			System.out.println("**********processAssignment_FieldAccess_");
		} else if (left instanceof SuperFieldAccess) {
			// super.f on the left goes through the Name handler, but isSimpleExpression rejects
			// SuperFieldAccess, so the kill set is not changed.
			processAssignment_Name_SuperFieldAccess(left, right, retDfv, beforeppt);

		} else {
			processAssignment_Otherwise_(left, right, retDfv);
		}
		return true;
	}

	/**
	 * Leaves the kill set contents unchanged for targets that none of the branches above handle.
	 */
	private boolean processAssignment_Otherwise_(Expression left, Expression right, KillSetAnalysisDFV retDfv) {
		Set<ExprNode> pre = retDfv.killSet;
		Set<ExprNode> pos = new HashSet<ExprNode>();
		pos.addAll(pre);
		retDfv.killSet = pos;
		return true;
	}

	
	/**
	 * Adds the field access being written. Because ThisExpression is rejected during conversion,
	 * this.f = v yields a null node and returns false with the set unchanged.
	 */
	private boolean processAssignment_FieldAccess_(Expression left, Expression right, KillSetAnalysisDFV retDfv,
			int ppt) {
		ExprNode leftExprNode = JDTExpression2ExprNode(left);
		if (leftExprNode == null)
			return false;
		
		Set<ExprNode> pre = retDfv.killSet;
		Set<ExprNode> pos = new HashSet<ExprNode>();
		pos.addAll(pre);
		pos.add(leftExprNode);
		
		retDfv.killSet = pos;
		return true;
	}
	
	/**
	 * Shared handler for most Name targets: converts the left side and adds it. For example, {a}
	 * followed by b = 3 gives {a, b}.
	 */
	private boolean processAssignment_Name_Otherwise(Expression left, Expression right, KillSetAnalysisDFV retDfv,
			int ppt) {
		
		ExprNode leftExprNode = JDTExpression2ExprNode(left);
		if (leftExprNode == null)
			return false;
		
		Set<ExprNode> pre = retDfv.killSet;
		Set<ExprNode> pos = new HashSet<ExprNode>();
		pos.addAll(pre);
		pos.add(leftExprNode);
		
		retDfv.killSet = pos;
		
		return true;
	}

	/**
	 * Like the handlers below, this one only delegates; the right-hand side kind does not change
	 * what is added.
	 */
	private boolean processAssignment_Name_SuperFieldAccess(Expression left, Expression right,
			KillSetAnalysisDFV retDfv, int ppt) {
		return processAssignment_Name_Otherwise(left, right, retDfv, ppt);
	}

	private boolean processAssignment_Name_FieldAccess(Expression left, Expression right, KillSetAnalysisDFV retDfv,
			int ppt) {
		return processAssignment_Name_Otherwise(left, right, retDfv, ppt);
	}

	private boolean processAssignment_Name_ThisExpression(Expression left, Expression right, KillSetAnalysisDFV retDfv,
			int ppt) {
		return processAssignment_Name_Otherwise(left, right, retDfv, ppt);
	}

	private boolean processAssignment_Name_ParenthesizedExpression(Expression left, Expression right,
			KillSetAnalysisDFV retDfv, int ppt) {
		return processAssignment_Name_Otherwise(left, right, retDfv, ppt);
	}

	private boolean processAssignment_Name_ConditionalExpression(Expression left, Expression right,
			KillSetAnalysisDFV retDfv, int ppt) {
		return processAssignment_Name_Otherwise(left, right, retDfv, ppt);
	}

	private boolean processAssignment_Name_NonNullLiteralCategory(Expression left, Expression right,
			KillSetAnalysisDFV retDfv, int ppt) {
		return processAssignment_Name_Otherwise(left, right, retDfv, ppt);
	}

	private boolean processAssignment_Name_CastExpression(Expression left, Expression right, KillSetAnalysisDFV retDfv,
			int ppt) {
		return processAssignment_Name_Otherwise(left, right, retDfv, ppt);
	}

	private boolean processAssignment_Name_ArrayAccess(Expression left, Expression right, KillSetAnalysisDFV retDfv,
			int ppt) {
		return processAssignment_Name_Otherwise(left, right, retDfv, ppt);
	}

	private boolean processAssignment_Name_ArrayInitializer(Expression left, Expression right,
			KillSetAnalysisDFV retDfv, int ppt) {
		return processAssignment_Name_Otherwise(left, right, retDfv, ppt);
	}

	private boolean processAssignment_Name_NullLiteral(Expression left, Expression right, KillSetAnalysisDFV retDfv,
			int ppt) {
		return processAssignment_Name_Otherwise(left, right, retDfv, ppt);
	}

	/**
	 * Adds the left name just as processAssignment_Name_Otherwise does.
	 */
	private boolean processAssignment_Name_MethodCategory(Expression left, Expression right, KillSetAnalysisDFV retDfv,
			int ppt) {

		ExprNode leftExprNode = JDTExpression2ExprNode(left);
		if (leftExprNode == null)
			return false;
		Set<ExprNode> pre = retDfv.killSet;
		Set<ExprNode> pos = new HashSet<ExprNode>();
		pos.addAll(pre);
		pos.add(leftExprNode);
		retDfv.killSet = pos;
		return true;
	}

	
	private boolean processAssignment_Name_Name(Expression left, Expression right, KillSetAnalysisDFV retDfv, int ppt) {
		return processAssignment_Name_Otherwise(left, right, retDfv, ppt);
	}

	/**
	 * A declaration is treated as an assignment to the declared name; a declaration without an
	 * initializer, such as int x;, leaves the value as the clone made it.
	 */
	@Override
	public DFV transferAndGenerate(VariableDeclarationFragment vdf) {
		KillSetAnalysisDFV retDfv = (KillSetAnalysisDFV) this.clone();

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
	 * Copies the kill set but shares the method, the variable list and mtdDfvInfo with the source.
	 */
	@Override
	public DFV clone() {
		KillSetAnalysisDFV retDfv = new KillSetAnalysisDFV(this.interproceduralAnalysis);
		retDfv.killSet = KillSetAnalysisDFV.clone(this.killSet);
		retDfv.mtdDec = this.mtdDec;
		retDfv.variables = this.variables;
		retDfv.mtdDfvInfo = this.mtdDfvInfo;
		return retDfv;
	}

	@Override
	public String toString() {

		String ret = "";

		// Gives the set's text, as seen in the before/after lines that transferAndGenerate prints.
		return this.killSet.toString();
	}

	@Override
	public List<Formula> toFormulas(int ppt) {
		// Always returns an empty list, so this analysis adds no formulas.
		List<Formula> retFs = new ArrayList<Formula>();
		return retFs;
	}

	@Override
	public List<Formula> toFormulasDiff(DFV dfv, int ppt) {
		// Ignores the other value and returns the same empty list.
		return toFormulas(ppt);
	}

	@Override
	public DFV getBoundary() {
		// The boundary value is a copy of this instance's current value.
		KillSetAnalysisDFV retDfv = (KillSetAnalysisDFV) this.clone();
		return retDfv;
	}

	// Same as the instance version, with the analysis and the calling method passed in explicitly.
	public static Set<ExprNode> instantiateMethodInvocation(Expression callee,
			KillSetInterproceduralAnalysis interproceduralAnalysis, MethodDeclaration mtdDec) {
		Set<ExprNode> result = new HashSet<ExprNode>();
		MethodDeclaration md = findDeclarationFor(callee);
		if (md == null) {
			System.err.println("we can not find MethodDeclaration of " + callee.toString());
			return result;
		}

		// Unlike the instance version, the result is used without a cast. The class comparison
		// below uses the mtdDec passed in, not a field.
		KillSetAnalysisDFV dfv = interproceduralAnalysis.getMethodPos(md);
		Set<ExprNode> calleePos = dfv.killSet;

		List<SingleVariableDeclaration> formalParas = md.parameters();
		List<Expression> args;
		List<ExprNode> realParas = new ArrayList<ExprNode>();
		List<String> formalParasNames = new ArrayList<String>();

		if (callee instanceof MethodInvocation) {
			args = ((MethodInvocation) callee).arguments();

			Expression objExp = ((MethodInvocation) callee).getExpression();
			ExprNode objExprNode = null;
			if (objExp != null) {
				objExprNode = JDTExpression2ExprNode(objExp);
				realParas.add(objExprNode);
				formalParasNames.add("this");
			}
		} else if (callee instanceof ClassInstanceCreation) {
			args = ((ClassInstanceCreation) callee).arguments();
		} else {
			System.err.println(callee.toString() + "is not MethodInvocation/ClassInstanceCreation!");
			return result;
		}

		for (SingleVariableDeclaration svd : formalParas) {
			formalParasNames.add(svd.getName().getIdentifier());
		}

		for (Expression arg : args) {
			ExprNode argNode = JDTExpression2ExprNode(arg);
			realParas.add(argNode);
		}

		List<ExprNode> filteringPos = new ArrayList<ExprNode>();
		for (ExprNode e : calleePos) {
			if (e instanceof ArrayExprNode) {
				filteringPos.add(e);
			} else if (e instanceof MemberFieldAccessExprNode) {
				filteringPos.add(e);
			} else if (e instanceof BasicExprNode) {
				if (((BasicExprNode) e).isMemberVar() || ((BasicExprNode) e).isStaticMemberVar()) {
					// Compares the classes of the given caller and callee. Instance fields pass
					// only on a match, while static fields pass in either case.
					if (Demo.project.getClassOrEnumOfMethod(MethodUtils.getMethodIdStr(mtdDec)).equals(Demo.project.getClassOrEnumOfMethod(MethodUtils.getMethodIdStr(md)))){
						filteringPos.add(e);
					}else if(((BasicExprNode) e).isStaticMemberVar()){
						filteringPos.add(e);
					}
				}
			}
		}

		for (ExprNode e : filteringPos) {
			ExprNode instantiatedExpr = SubstitutionUtils.substituteExprsInOneStep(e, formalParasNames, realParas);
			result.add(instantiatedExpr);
		}

		return result;
	}
}
