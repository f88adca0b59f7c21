/*
 * Rewrites assertions about \result that hold after an array is built, either from a brace
 * initializer or from `new T[c0][c1]...` with dimension expressions, into equivalent assertions
 * before that step. It also generates the assertions that hold right after such a step. The three
 * getEquiv... methods walk an ExprNode tree and replace a few recognised shapes directly: an
 * indexed \result, the .length of an indexed \result, an indexed \result compared with null, and
 * M(...) of an indexed \result. Every other node is rebuilt from its rewritten operands and
 * signature arguments, and a null from any child aborts the whole rewrite. The gen... methods fill
 * lists with newness, length, distinctness, element and default-value assertions; the initializer
 * variant reads the shared Demo.project to find the program point before each nested initializer.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.ArrayExprNode;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.MakeSetExprNode;
import edu.melnevan.cs.antlr.MemberFieldAccessExprNode;
import edu.melnevan.cs.antlr.RefExprNode;
import edu.melnevan.cs.antlr.ResultExprNode;
import edu.melnevan.cs.model.Project;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprSimplificationUtils.ExprNodeSimplification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Helpers that rewrite assertions over \result across array initializers and
 * array creations, and that generate the assertions holding right after them.
 */
public class ArrayASTUtils {
	/**
	 * @param exp: given array invariant
	 * @param prevPPT: the preceding ppt for curPPT
	 * @param arrInit: the ast node for the ArrayInitializer
	 * @param bMinusNewMem: if bMinusNewMem = TRUE, M(\result[...]) will be
	 * replaced by vset
	 */
	public static ExprNode getEquivBeforeInitializer(ExprNode exp, int curPPT,
			int prevPPT, Project pro, ArrayInitializer arrInit,
			boolean bMinusNewMem) {
		// check format
		if (isIndexedResult(exp)) {
			// The constant subscripts are followed down the initializer. If they land on a nested
			// initializer, that sub-array is fresh memory with no earlier counterpart. Otherwise
			// the element expression is the equivalent; for example, \result[1][0] over
			// {{1,2},{3}} resolves to the literal 3.
			Expression initExp = EquivExprForIndexedResult(exp, arrInit);
			if (initExp instanceof ArrayInitializer) {
				System.err.println(exp.toString()
						+ " is a newly allocated array, no equivalent expr before!");
				return null;
			} else {
				return ExprNodeUtils.constructAntlrExprNode(initExp);
			}
		}

		// With bMinusNewMem set, M(\result[...]) (a MakeSet over a Ref of an indexed \result)
		// collapses to the constant vset, as the parameter doc states.
		if (bMinusNewMem && exp instanceof MakeSetExprNode
				&& exp.getOpndNoCopy(0) instanceof RefExprNode
				&& isIndexedResult(exp.getOpndNoCopy(0).getOpndNoCopy(0)))
			return ExprNodeFactory.createConst("vset");

		// .length of an indexed \result becomes the element count of the matching nested
		// initializer, or null when that count cannot be found.
		if (isLengthOfIndexResult(exp))
			return EquivExprForLengthOfIndexResult(exp, arrInit);

		// A bare \result has no value before the array exists, so null is returned, and each
		// recursive caller passes it up and abandons the whole assertion.
		if (exp instanceof ResultExprNode) {
			return null;
		}

		// Null may stand on either side of the comparison, so the operands are sorted first so
		// that arrExpr always holds the array access.
		if (isIndexResultEQNullExpr(exp)) {
			ExprNode arrExpr, nullExpr;
			if (exp.getOpndNoCopy(0).equals(ExprNodeFactory.nullExprNode)) {
				nullExpr = exp.getOpndNoCopy(0);
				arrExpr = exp.getOpndNoCopy(1);
			} else {
				arrExpr = exp.getOpndNoCopy(0);
				nullExpr = exp.getOpndNoCopy(1);
			}
			Expression initExp = EquivExprForIndexedResult(arrExpr, arrInit);
			if (initExp == null) {
				System.err.println("Can not find initilizer for "
						+ exp.toString());
				return null;
			}
			// A nested initializer is a freshly allocated array and so is never null: == folds to
			// false and != folds to true.
			if (initExp instanceof ArrayInitializer) {
				if (exp.getOperator().equals("=="))
					return ExprNodeFactory.createConst("false");
				return ExprNodeFactory.createConst("true");
			}
			// For a leaf element, the element expression itself is compared with null, keeping the
			// original operator.
			ExprNode iExpr = ExprNodeUtils.constructAntlrExprNode(initExp);
			return ExprNodeFactory.create(exp.getOperator(), iExpr,
					ExprNodeFactory.createConst("null"));
		}

		// Generic case: only the root is copied, and each operand is rewritten recursively. A null
		// from any operand returns null at once, so no partly rewritten assertion escapes.
		ExprNode nExpr = exp.copyRootNodeOnly();
		List<ExprNode> opnds = exp.getOperantsNoCopy();
		List<ExprNode> nOpnds = new ArrayList<ExprNode>();
		if (opnds != null) {
			for (ExprNode opnd : opnds) {
				ExprNode nOpnd = getEquivBeforeInitializer(opnd, curPPT,
						prevPPT, pro, arrInit, bMinusNewMem);
				if (nOpnd == null)
					return null;

				nOpnds.add(nOpnd);
			}

			nExpr.setOprnts(nOpnds);
		}

		// Signature arguments are rewritten under the same rule; both exits return the same
		// rebuilt node.
		List<ExprNode> args = exp.getSigni();
		List<ExprNode> nArgs = new ArrayList<ExprNode>();
		if (args != null) {
			for (ExprNode arg : args) {
				ExprNode nArg = getEquivBeforeInitializer(arg, curPPT, prevPPT,
						pro, arrInit, bMinusNewMem);
				if (nArg == null)
					return null;
				nArgs.add(nArg);
			}
			nExpr.setSig(nArgs);
			return nExpr;
		}

		return nExpr;
	}

	/**
	 * Matches an EQExprNode with the constant null on one side and an indexed \result on the
	 * other; callers read getOperator to tell == from !=.
	 */
	private static boolean isIndexResultEQNullExpr(ExprNode exp) {
		if (!(exp instanceof EQExprNode))
			return false;
		ExprNode left = exp.getOpndNoCopy(0);
		ExprNode right = exp.getOpndNoCopy(1);
		if (right.equals(ExprNodeFactory.createConst("null"))
				&& isIndexedResult(left))
			return true;
		if (left.equals(ExprNodeFactory.createConst("null"))
				&& isIndexedResult(right))
			return true;
		return false;
	}

	private static ExprNode EquivExprForLengthOfIndexResult(ExprNode exp,
			ArrayInitializer arrInit) {
		// Only .length is handled. The walk meets the innermost subscript first, so indexes are
		// stored innermost-first and read backwards below. Example: \result[2][0].length gives
		// indexes [0,2]; the loop takes expressions().get(2), then get(0), and returns that
		// initializer's size.
		if (exp instanceof MemberFieldAccessExprNode
				&& exp.getFieldName().equals("length")) {
			List<Integer> indexes = new ArrayList<Integer>();
			ExprNode curExpr = ((MemberFieldAccessExprNode) exp)
					.getObjectExp();
			while (curExpr instanceof ArrayExprNode) {
				ExprNode index = curExpr.getOpndNoCopy(1);
				// Only constant int literals can be mapped onto initializer positions; any
				// symbolic subscript gives null.
				if (!(index instanceof BasicExprNode))
					return null;
				if (!index.isConst() || !index.getType().isInt())
					return null;
				int i = Integer.valueOf(index.getText2());
				indexes.add(i);
				curExpr = curExpr.getOpndNoCopy(0);

			}
			Expression curInitExp = arrInit;
			for (int dim = indexes.size() - 1; dim >= 0; dim--) {
				if (!(curInitExp instanceof ArrayInitializer))
					return null;
				curInitExp = (Expression) ((ArrayInitializer) curInitExp).expressions()
						.get(indexes.get(dim));
			}
			// If the addressed element is not itself an initializer, its length is not visible
			// here, so null is returned.
			if (!(curInitExp instanceof ArrayInitializer))
				return null;
			int len = ((ArrayInitializer) curInitExp).expressions().size();
			ExprNode ret = ExprNodeFactory.createInt((new Integer(len))
					.toString());
			return ret;
		}
		return null;
	}

	/**
	 * True only when the object of .length is \result with at least one subscript.
	 */
	private static boolean isLengthOfIndexResult(ExprNode exp) {
		if (exp instanceof MemberFieldAccessExprNode
				&& exp.getFieldName().equals("length")) {
			ExprNode objExpr = ((MemberFieldAccessExprNode) exp)
					.getObjectExp();
			return isIndexedResult(objExpr);
		}
		return false;
	}

	/**
	 * Returns the AST expression that the constant subscripts reach, taken outermost-first. It may
	 * be a nested ArrayInitializer or a leaf element. It is null when a subscript is not a
	 * constant int or an intermediate element is not an initializer.
	 */
	private static Expression EquivExprForIndexedResult(ExprNode exp,
			ArrayInitializer arrInit) {
		List<Integer> indexes = new ArrayList<Integer>();
		ExprNode curExpr = exp;
		while (curExpr instanceof ArrayExprNode) {
			ExprNode index = curExpr.getOpndNoCopy(1);
			if (!(index instanceof BasicExprNode))
				return null;
			if (!index.isConst() || !index.getType().isInt())
				return null;
			int i = Integer.valueOf(index.getText2());
			indexes.add(i);
			curExpr = curExpr.getOpndNoCopy(0);

		}
		Expression curInitExp = arrInit;
		for (int dim = indexes.size() - 1; dim >= 0; dim--) {
			if (!(curInitExp instanceof ArrayInitializer))
				return null;
			curInitExp = (Expression) ((ArrayInitializer) curInitExp).expressions().get(
					indexes.get(dim));
		}
		return curInitExp;
	}

	/**
	 * Recurses down operand 0 through any number of subscripts until it reaches \result. Example:
	 * \result[i][0] is true, while x[0] and a bare \result are false.
	 */
	private static boolean isIndexedResult(ExprNode exp) {
		if (exp instanceof ArrayExprNode) {
			ExprNode arr = exp.getOpndNoCopy(0);
			ExprNode ind = exp.getOpndNoCopy(1);
			if (arr instanceof ResultExprNode)
				return true;
			return isIndexedResult(arr);
		}
		return false;
	}

	/**
	 * Generates the assertions holding right after an array initializer.
	 * 
	 * array = new int[][]{{1,2,3}, {1},{}}
	 * 1. M(\result), \result.length == 3, distinct(\result[index])
	 * 2. M(\result[0]), \result[0].length == 3
	 * 3. \result[0][0] == 1, \result[0][1] == 2, \result[0][2] == 3
	 * 4. M(\result[1]), \result[1].length == 1, \result[1][0] == 1
	 * 5. M(\result[2]), \result[2].length == 0
	 * 
	 * @return null if some element can not be translated
	 **/
	public static List<ExprNode> genAssertionAfterArrayInitializer(
			ArrayInitializer arrInit, int curPPT, int prevPPT) {

		List<ExprNode> ret = new ArrayList<ExprNode>();

		// The prefix starts as \result at curPPT; each recursion level appends [num] for the
		// element it descends into.
		ExprNode prefix = ExprNodeFactory.createResultExprNode(curPPT, null);

		// A false from any level discards the whole list instead of returning a partial set of
		// assertions.
		boolean b = genAssertionAfterArrayInitializer_rec(prefix, arrInit, ret);
		if (!b)
			return null;
		return ret;
	}

	/**
	 * @param prefix
	 *            : \\result[1]
	 * @param arrInit
	 *            : {1,2,3}
	 * @param forms
	 *            : [M(\\result[1]), \\result[1].length == 3,
	 *            \\result[1][0] == 1, \\result[1][1] == 2, \\result[1][2] == 3]
	 * @return false if some element can not be translated
	 */
	private static boolean genAssertionAfterArrayInitializer_rec(
			ExprNode prefix, ArrayInitializer arrInit, List<ExprNode> forms) {
		// Element positions in source order become the constant subscripts of the generated
		// assertions.
		List<Expression> exps = arrInit.expressions();

		// Each M(prefix) is tied to the program point before this initializer, which is looked up
		// in the shared Demo.project.
		int pptBeforeInit = Demo.project
				.getPPTBeforeExp(arrInit);
		ExprNode newMemExprNode = ExprNodeFactory.createNewMemExprNode(
				prefix.copy(), pptBeforeInit);

		// The length equals the element count; for example, {1,2,3} yields prefix.length == 3, and
		// {} yields prefix.length == 0.
		ExprNode lengthEQExprNode = ExprNodeFactory.create(
				"==",
				ExprNodeFactory
						.createFieldAccessExpr("length", prefix.copy()),
				ExprNodeFactory.createInt((new Integer(exps.size()))
						.toString()));

		forms.add(newMemExprNode);
		forms.add(lengthEQExprNode);

		// Distinctness is asserted only when every element is a nested initializer, because each
		// of them is fresh memory. For an empty {} no element breaks the loop, so a distinct
		// assertion over an empty range is still emitted.
		boolean allNew = true;

		for (Expression e : exps) {
			if (!(e instanceof ArrayInitializer)) {
				allNew = false;
				break;
			}
		}

		// all sub-arrays are freshly allocated, hence pairwise distinct
		if (allNew) {

			List<String> ids = new ArrayList<String>();
			ids.add("index");
			// The bound variable index ranges over the interval from 0 to prefix.length.
			ExprNode intv = ExprNodeFactory.createIntv(
					ExprNodeFactory.createInt("0"),
					ExprNodeFactory.createFieldAccessExpr("length",
							prefix.copy()));
			List<ExprNode> lContainers = new ArrayList<ExprNode>();
			lContainers.add(intv);

			ExprNode disExpr = ExprNodeFactory.create("[", prefix.copy(),
					ExprNodeFactory.createID("index", null));
			ExprNode distinctExprNode = ExprNodeFactory.createDistinct(ids,
					lContainers, disExpr);
			forms.add(distinctExprNode);
		}

		int num = 0;
		// num tracks the element position. Nested initializers recurse with prefix[num]; any other
		// element yields prefix[num] == element.
		for (Expression exp : exps) {
			if (exp instanceof ArrayInitializer) {
				ExprNode newPrefix = ExprNodeFactory.create("[", prefix,
						ExprNodeFactory.createInt((new Integer(num)).toString()));
				boolean b = genAssertionAfterArrayInitializer_rec(newPrefix,
						(ArrayInitializer) exp, forms);
				if (!b)
					return false;

			} else {
				// An element that constructAntlrExprNode cannot translate makes the whole
				// generation fail with false.
				ExprNode right = ExprNodeUtils.constructAntlrExprNode(exp);
				ExprNode left = ExprNodeFactory.create("[", prefix,
						ExprNodeFactory.createInt((new Integer(num)).toString()));
				if (left == null || right == null)
					return false;
				ExprNode assertion = ExprNodeFactory.create("==", left, right);
				forms.add(assertion);
			}

			num++;
		}

		return true;
	}

	/**
	 * Simplify an array access expr by a new array creation expression.
	 * Note that only the expr like \result[0] is concerned.
	 * 
	 * @param exp
	 * @param curPPT
	 * @param prevPPT
	 * @param pro
	 * @param arrCreation
	 * @param bMinusNewMem
	 */
	public static ExprNode getEquivBeforeArrayCreationWithDimExps(
			ExprNode exp, int curPPT, int prevPPT, Project pro,
			ArrayCreation arrCreation, boolean bMinusNewMem) {
		// With dimension expressions, every element is either a fresh sub-array or a default
		// value, so an indexed \result needs no initializer walk; its subscripts may be symbolic.
		if (isIndexedResult(exp))
			return EquivExprBeforeDimInitForIndexedResult(exp, arrCreation);

		if (isLengthOfIndexResult(exp))
			return EquivExprBeforeDimInitForLengthOfIndexResult(exp,
					arrCreation);

		if (exp instanceof ResultExprNode) {
			return null;
		}

		if (bMinusNewMem && exp instanceof MakeSetExprNode
				&& exp.getOpndNoCopy(0) instanceof RefExprNode
				&& isIndexedResult(exp.getOpndNoCopy(0).getOpndNoCopy(0)))
			return ExprNodeFactory.createConst("vset");

		if (isIndexResultEQNullExpr(exp)) {
			ExprNode arrExpr, nullExpr;
			if (exp.getOpndNoCopy(0).equals(ExprNodeFactory.nullExprNode)) {
				nullExpr = exp.getOpndNoCopy(0);
				arrExpr = exp.getOpndNoCopy(1);
			} else {
				arrExpr = exp.getOpndNoCopy(0);
				nullExpr = exp.getOpndNoCopy(1);
			}
			// \\result[1] == null
			int dimNum = GetDimNum(arrExpr);
			int dimOfInitializer = arrCreation.dimensions().size();
			boolean isNonNull;
			if (dimNum < dimOfInitializer)
				isNonNull = true;
			else
				isNonNull = false;

			// whether the operator is "=="
			boolean bEq = exp.getOperator().equals("==");
			// == is true when the value is null, and != is true when it is non-null; the other two
			// combinations fold to false.
			if (bEq && !isNonNull || !bEq && isNonNull)
				return ExprNodeFactory.createConst("true");
			return ExprNodeFactory.createConst("false");
		}

		ExprNode nExpr = exp.copyRootNodeOnly();
		List<ExprNode> opnds = exp.getOperantsNoCopy();
		List<ExprNode> nOpnds = new ArrayList<ExprNode>();
		if (opnds != null) {
			for (ExprNode opnd : opnds) {
				ExprNode nOpnd = getEquivBeforeArrayCreationWithDimExps(opnd,
						curPPT, prevPPT, pro, arrCreation, bMinusNewMem);
				if (nOpnd == null)
					return null;

				nOpnds.add(nOpnd);
			}

			nExpr.setOprnts(nOpnds);
		}

		List<ExprNode> args = exp.getSigni();
		List<ExprNode> nArgs = new ArrayList<ExprNode>();
		if (args != null) {
			for (ExprNode arg : args) {
				ExprNode nArg = getEquivBeforeArrayCreationWithDimExps(arg,
						curPPT, prevPPT, pro, arrCreation, bMinusNewMem);
				if (nArg == null)
					return null;
				nArgs.add(nArg);
			}
			nExpr.setSig(nArgs);
			return nExpr;
		}

		return nExpr;

	}

	/**
	 * The .length of \result[i0]...[ik-1] equals the dimension expression ck. Example: for new
	 * int[n][m], \result[0].length gives dimNum 2 and returns m.
	 */
	private static ExprNode EquivExprBeforeDimInitForLengthOfIndexResult(
			ExprNode exp, ArrayCreation arrCreation) {
		ITypeBinding arrType = arrCreation.resolveTypeBinding();
		ExprNode objExpr = exp.getOpndNoCopy(0);
		ITypeBinding objExprType = GetExpType(objExpr, arrType);
		// One is added because .length addresses the level below the last subscript.
		int dimNum = GetDimNum(objExpr) + 1;
		List<Expression> dims = arrCreation.dimensions();
		// Asking for a level with no dimension expression returns null, because that length is not
		// fixed by the creation. Example: \result[0].length on new int[n][].
		if (dimNum > dims.size()) {
			System.err.println("Too many dimensions in " + exp.toString());
			return null;
		}
		if (objExprType == null)
			return null;
		if (!objExprType.isArray()) {
			System.err.println(exp.toString() + " is not an array!");
			return null;
		}
		// dimNum counts the subscripts plus the .length level, so dimNum - 1 is the indexed level.
		Expression dimExpression = dims.get(dimNum - 1);
		return ExprNodeUtils.constructAntlrExprNode(dimExpression);
	}

	/**
	 * Only full-depth accesses are rewritten. Fewer subscripts than dimension expressions name a
	 * fresh sub-array and yield null. At full depth, int yields 0 and boolean yields false; any
	 * other primitive or reference type is reported and yields null.
	 */
	private static ExprNode EquivExprBeforeDimInitForIndexedResult(
			ExprNode exp, ArrayCreation arrCreation) {
		ITypeBinding arrType = arrCreation.resolveTypeBinding();
		ITypeBinding expType = GetExpType(exp, arrType);
		int dimNum = GetDimNum(exp);
		List<Expression> dims = arrCreation.dimensions();
		if (dimNum > dims.size()) {
			System.err.println("Too many dimensions in " + exp.toString());
			return null;
		}
		if (dimNum < dims.size()) {
			System.err.println(exp.toString()
					+ " represents a newly allocated array");
			return null;
		}
		if (expType == null)
			return null;

		ExprNode defaultNode = ExprNodeUtils.getDefaultValueOfType(expType);
		if (expType.isPrimitive()) {
			if (expType.getName().equals("int"))
				return ExprNodeFactory.createInt("0");
			else if (expType.getName().equals("boolean"))
				return ExprNodeFactory.createConst("false");
			System.err.println("The primitive type " + expType.getName()
					+ " can not be treated now!");
			return null;
		} else
			System.err.println("The type " + expType.toString()
					+ " can not be treated!");
		return null;
	}

	/**
	 * Counts the subscripts applied to the base expression; \result alone gives 0.
	 */
	private static int GetDimNum(ExprNode exp) {
		int cnt = 0;
		ExprNode curExpr = exp;
		while (curExpr instanceof ArrayExprNode) {
			cnt++;
			curExpr = curExpr.getOpndNoCopy(0);
		}
		return cnt;
	}

	/**
	 * Peels subscripts until the base is reached or the declared dimension count is used up.
	 * Example with int[][]: \result[1] stops at cnt 1 and gives int[], \result[1][2] reaches cnt 2
	 * and gives int, and a third subscript leaves an ArrayExprNode behind, so null is returned.
	 */
	private static ITypeBinding GetExpType(ExprNode exp, ITypeBinding arrType) {
		int cnt = 0;
		ExprNode curExp = exp;
		ITypeBinding curIType = arrType;
		int dim = arrType.getDimensions();
		while (cnt < dim) {
			cnt++;
			curExp = ((ArrayExprNode) curExp).getOpndNoCopy(0);
			if (!(curExp instanceof ArrayExprNode))
				break;
		}
		if (curExp instanceof ArrayExprNode) {
			System.err.println(exp.getText2() + " has too many dimensions!");
			return null;
		}
		if (cnt == dim)
			return arrType.getElementType();
		return arrType.getElementType().createArrayType(dim - cnt);
	}

	// Assertions after "new T[c0][c1]...[c(n-1)]", for every level i:
	// all ind0..ind(i-1) in range ==> \\result[ind0]...[ind(i-1)].length == ci,
	// \\result[ind0]...[ind(i-1)] != null and M(\\result[ind0]...[ind(i-1)]);
	// the sub-arrays are distinct, and every leaf equals the default value.
	public static List<ExprNode> genAssertionAfterArrayCreationWithDims(
			ArrayCreation arrCreate, int postArrayCreationPPT,
			int preArrayCreationPPT) {
		List<Expression> dims = arrCreate.dimensions();
		List<ExprNode> flist = new ArrayList<ExprNode>();
		// Each level contributes three assertions. For new int[a][b], level 0 gives \result.length
		// == a, \result != null and M(\result) with no quantifier. Level 1 states the same facts
		// for \result[ind0], quantified over ind0 in [0, a).
		for (int i = 0; i < dims.size(); i++)// i: the dimension which
												// \result[...] currently
												// occurs in
		{
			// For level i the index variables ind0..ind(i-1) are used; lengthExpr ends on the
			// prefix one level above curExpr.
			ExprNode resArr = ExprNodeFactory.createResultExprNode(
					postArrayCreationPPT, null);
			ExprNode curExpr = resArr;
			ExprNode lengthExpr = null;
			for (int j = 0; j < i; j++) {
				ExprNode indexVar = ExprNodeFactory.createID(
						"ind" + ((Integer) j).toString(), null);
				lengthExpr = curExpr;
				curExpr = ExprNodeFactory.create("[", curExpr, indexVar);
			}

			if (lengthExpr != null)
				lengthExpr = ExprNodeFactory.createFieldAccessExpr("length",
						lengthExpr);

			// x = \\result[ind0]...[ind(i-1)]: x != null, x.length == ci, M(x)
			ExprNode nonNull = ExprNodeFactory.create("!=", curExpr,
					ExprNodeFactory.createID("null", null));
			ExprNode lengthExprNode = ExprNodeFactory.create("==",
					ExprNodeFactory.createFieldAccessExpr("length",
							curExpr.copy()),
					ExprNodeUtils.constructAntlrExprNode(dims.get(i)));
			ExprNode newMemAssertExprNode = ExprNodeFactory.createNewMemExprNode(
					curExpr.copy(), preArrayCreationPPT);

			// quantify the index variables from the innermost one outwards
			ExprNode curNonNullExpr = nonNull;
			ExprNode curLengthExpr = lengthExprNode;
			ExprNode curNewMemAssertionExpr = newMemAssertExprNode;
			// Each wrap bounds its variable by the matching dimension expression.
			// Tighter quantifiers are built first so ind0 ends outermost; at i = 0 the loop body
			// never runs.
			for (int j = i - 1; j >= 0; j--) {
				// Each index variable is bounded by its dimension expression, not by a runtime
				// length, so the assertions can be read in terms of the creation's operands.
				ExprNode dimExpr = ExprNodeUtils
						.constructAntlrExprNode(dims.get(j));

				ExprNode intvExpr = ExprNodeFactory.createIntv(
						ExprNodeFactory.createInt("0"), dimExpr);

				List<String> vars = new ArrayList<String>();
				vars.add("ind" + ((Integer) j).toString());
				ExprNode alleleLengthExpr = ExprNodeFactory.createAllEleSet(
						vars, intvExpr.copy(), curLengthExpr);

				curLengthExpr = alleleLengthExpr;

				vars = new ArrayList<String>();
				vars.add("ind" + ((Integer) j).toString());
				ExprNode alleleExpr = ExprNodeFactory.createAllEleSet(vars,
						intvExpr, curNonNullExpr);
				curNonNullExpr = alleleExpr;
				vars = new ArrayList<String>();
				vars.add("ind" + ((Integer) j).toString());
				ExprNode alleleNewMemExpr = ExprNodeFactory.createAllEleSet(
						vars, intvExpr, curNewMemAssertionExpr);
				curNewMemAssertionExpr = alleleNewMemExpr;
			}

			flist.add(curLengthExpr);
			flist.add(curNonNullExpr);
			flist.add(curNewMemAssertionExpr);
		}
		// distinct(ind0,...ind(n-2) in [0, c0], ..., [0, c(n-2)]) |= \\result[ind0][..][ind(n-2)]

		// 1. get distinct kernel. (\\result[ind0][...][ind(n-2)])
		// 2. get the containers: the same number as the ids
		// 3. get ids (ind0, ind1, ...)

		ExprNode distinctKernelExpr = ExprNodeFactory.createResultExprNode(
				postArrayCreationPPT, null);
		List<String> ids = new ArrayList<String>();
		List<ExprNode> containerList = new ArrayList<ExprNode>();
		// Distinctness covers every level except the last one, whose elements are leaves. A
		// one-dimensional new int[n] leaves ids empty, so no distinct assertion is added.
		for (int j = 0; j < dims.size() - 1; j++) {
			String idName = "ind" + ((Integer) j).toString();
			ids.add(idName);
			ExprNode indexVarExpr = ExprNodeFactory.createID(idName, null);
			ExprNode containerExpr = ExprNodeFactory.createIntv(
					ExprNodeFactory.createInt("0"),
					ExprNodeUtils.constructAntlrExprNode(dims.get(j)));
			containerList.add(containerExpr);
			distinctKernelExpr = ExprNodeFactory.create("[", distinctKernelExpr,
					indexVarExpr);

		}

		if (ids.size() > 0) {
			ExprNode distinctExpr = ExprNodeFactory.createDistinct(ids,
					containerList, distinctKernelExpr);
			flist.add(distinctExpr);
		}
		// 所有的元素都为缺省值 If the leaf is also an array, then default value is null

		ITypeBinding arrType = arrCreate.resolveTypeBinding();
		// If the type has more dimensions than there are dimension expressions, as in new
		// int[3][], the leaves are unallocated arrays and default to null. Otherwise the element
		// type's default is used.
		int arrDims = arrType.getDimensions();
		ExprNode defaultValueExpr;
		if (arrDims > dims.size())
			defaultValueExpr = ExprNodeFactory.createConst("null");
		else
			defaultValueExpr = ExprNodeUtils.getDefaultValueOfType(arrType
					.getElementType());
		// all ind0..ind(n-1) in range ==> \\result[ind0]...[ind(n-1)] == default value.

		ExprNode resArr = ExprNodeFactory.createResultExprNode(
				postArrayCreationPPT, null);
		ExprNode curExpr = resArr;
		for (int j = 0; j < dims.size(); j++) {
			ExprNode indexVar = ExprNodeFactory.createID("ind"
					+ ((Integer) j).toString(), null);
			curExpr = ExprNodeFactory.create("[", curExpr, indexVar);
		}
		ExprNode eqDefExprNode = ExprNodeFactory.create("==", curExpr,
				defaultValueExpr);

		// Here each bound is the .length of the enclosing prefix, found by stepping up one operand
		// per level. For two dimensions, ind1 ranges up to \result[ind0].length and ind0 ranges up
		// to \result.length.
		ExprNode curArr = curExpr;
		for (int j = dims.size() - 1; j >= 0; j--) {
			curArr = curArr.getOpndNoCopy(0);
			ExprNode upBndExpr = ExprNodeFactory.createFieldAccessExpr("length",
					curArr);

			ExprNode intvExpr = ExprNodeFactory.createIntv(
					ExprNodeFactory.createInt("0"), upBndExpr);

			List<String> vars = new ArrayList<String>();
			vars.add("ind" + ((Integer) j).toString());
			ExprNode alleleExpr = ExprNodeFactory.createAllEleSet(vars, intvExpr,
					eqDefExprNode);

			eqDefExprNode = alleleExpr;
		}

		flist.add(eqDefExprNode);
		return flist;

	}

	/**
	 * Obtain the assertion before execute a single array initializer
	 * of form array = {a,b,c}. Special expression is like this:
	 * \result[0]
	 * 
	 */
	public static ExprNode getEquivBeforeSingleArrayInitializer(
			ExprNode expr, int curPPT, int prevPPT, Project pro,
			ArrayInitializer arrInit, boolean bMinusNewMem,
			Set<Object> dependencies) {
		// For a one-level initializer {a,b,c}, the subscript may be any expression. The loop nests
		// the elements as create(idx==2, c, create(idx==1, b, a)), so the last element ends up
		// outermost and the first element is the fallback.
		if (expr instanceof ArrayExprNode
				&& expr.getOpndNoCopy(0) instanceof ResultExprNode) {
			ExprNode indexExprNode = expr.getOpndNoCopy(1);
			List<Expression> elements = arrInit.expressions();
			ExprNode eqExpr = null;
			int cnt = 0;

			for (Expression e : elements) {
				if (cnt == 0)
					eqExpr = ExprNodeUtils.constructAntlrExprNode(e);
				else
					eqExpr = ExprNodeFactory.create(ExprNodeFactory.create("==",
							indexExprNode.copy(),
							ExprNodeFactory.createInt(new Integer(cnt)
									.toString())), ExprNodeUtils
									.constructAntlrExprNode(e), eqExpr);
				// An element that cannot be translated aborts the rewrite of this assertion.
				if (eqExpr == null)
					return null;
				cnt++;
			}

			// The chain is simplified at the program point before the initializer, and whatever it
			// depends on is recorded in the caller's dependencies set.
			eqExpr = ExprNodeSimplification.simplifyAtPPT(eqExpr, prevPPT,
					new ArrayList<>(), true, dependencies);
			return eqExpr;
		}
		// TODO vset preserved?
		else if (bMinusNewMem && expr instanceof MakeSetExprNode
				&& expr.getOpndNoCopy(0) instanceof RefExprNode
				&& isIndexedResult(expr.getOpndNoCopy(0).getOpndNoCopy(0)))
			return ExprNodeFactory.createConst("vset");

		// \\result.length should be treated specially
		else if (expr instanceof MemberFieldAccessExprNode
				&& expr.getOpndNoCopy(0) instanceof ResultExprNode
				&& expr.getFieldName().equals("length")) {

			// \result.length before the initializer equals its element count.
			return ExprNodeFactory.createInt(new Integer(arrInit.expressions()
					.size()).toString());
		} else if (expr instanceof ResultExprNode) {
			return null;
		} else if (expr instanceof EQExprNode
				&& ((expr.getOpndNoCopy(0) instanceof ResultExprNode && expr
						.getOpndNoCopy(1).getText2().equals("null")) || (expr
						.getOpndNoCopy(1) instanceof ResultExprNode && expr
						.getOpndNoCopy(0).getText2().equals("null")))) {
			// The newly created array is never null, so == null folds to false and != null folds
			// to true.
			if (expr.getOperator().equals("==")) {
				return ExprNodeFactory.createConst("false");
			} else {
				return ExprNodeFactory.createConst("true");
			}
		}

		// Operands are rewritten with getEquivBeforeInitializer, not with this method. Nested
		// occurrences therefore get the constant-subscript rules rather than the element chain
		// built above.
		ExprNode nExpr = expr.copyRootNodeOnly();
		List<ExprNode> opnds = expr.getOperantsNoCopy();
		List<ExprNode> nOpnds = new ArrayList<ExprNode>();
		if (opnds != null) {
			for (ExprNode opnd : opnds) {
				ExprNode nOpnd = getEquivBeforeInitializer(opnd, curPPT,
						prevPPT, pro, arrInit, bMinusNewMem);
				if (nOpnd == null)
					return null;
				nOpnds.add(nOpnd);
			}
			nExpr.setOprnts(nOpnds);
		}
		List<ExprNode> args = expr.getSigni();
		List<ExprNode> nArgs = new ArrayList<ExprNode>();
		if (args != null) {
			for (ExprNode arg : args) {
				ExprNode nArg = getEquivBeforeInitializer(arg, curPPT, prevPPT,
						pro, arrInit, bMinusNewMem);
				if (nArg == null)
					return null;
				nArgs.add(nArg);
			}
			nExpr.setSig(nArgs);
			return nExpr;
		}
		return nExpr;
	}
}
