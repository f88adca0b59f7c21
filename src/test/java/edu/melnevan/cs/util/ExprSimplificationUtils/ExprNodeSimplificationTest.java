package edu.melnevan.cs.util.ExprSimplificationUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import edu.melnevan.cs.TestProjects;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.FormulaUtils;

/**
 * The simplification rules the weakest-precondition jobs rest on, at the entrance of f(int a,
 * int b).
 */
public class ExprNodeSimplificationTest {
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	static final String NUM = "package demo;\n"
			+ "public class Num {\n"
			+ "\tpublic int f(int a, int b) {\n\t\treturn a + b;\n\t}\n"
			+ "}\n";

	private int ppt;

	@Before
	public void openNum() throws Exception {
		TestProjects.open("demo/Num.java", NUM);
		ppt = Demo.project.getMethodEntrance("demo.Num.f(int, int)");
	}

	private ExprNode typed(String text) {
		ExprNode e = ExprNodeUtils.GetExprNodeFromString(text);
		TypeCheck.assignTypeToExprInPPT(e, ppt, null);
		return e;
	}

	private Formula formula(String text, boolean proved) {
		return FormulaUtils.InsertFormula(ppt, new Formula(-1, text, proved));
	}

	private ExprNode simplify(String text, boolean bUseProvedFormOnly, Set<Object> deps) {
		return ExprNodeSimplification.simplifyAtPPT(typed(text), ppt, null, bUseProvedFormOnly, deps);
	}

	/** A proved formula decides a condition, and its != form refutes the equality; it is a dependency. */
	@Test
	public void provedFormulaGivesTheKnownValue() throws Exception {
		Formula positive = formula("a > 0", true);
		Formula notOne = formula("a != 1", true);
		Set<Object> deps = new HashSet<>();
		assertEquals(typed("a"), simplify("a > 0 ? a : 0", true, deps));
		assertEquals(typed("false"), simplify("a == 1", true, deps));
		assertTrue(deps.contains(positive));
		assertTrue(deps.contains(notOne));
	}

	/** An unproved formula is a premise only when unproved formulas are allowed. */
	@Test
	public void unprovedFormulaOnlyWhenAllowed() throws Exception {
		formula("b > 0", false);
		assertEquals(typed("b > 0"), simplify("b > 0", true, new HashSet<>()));
		assertEquals(typed("true"), simplify("b > 0", false, new HashSet<>()));
	}

	/**
	 * A conjunct of an extra condition or of a formula is implied; only the formula is a
	 * dependency.
	 */
	@Test
	public void impliedConjunctIsRecognised() throws Exception {
		List<ExprNode> extra = Collections.singletonList(typed("a > 0 && b > 1"));
		Set<Object> deps = new HashSet<>();
		assertTrue(ExprNodeSimplification.ImpliedByExtraConditionsAndFormulas(typed("b > 1"), extra, null, true, deps));
		assertTrue(deps.isEmpty());
		Formula both = formula("a > 2 && b > 3", true);
		List<Formula> forms = Demo.projectExt.pptModels.get(ppt).getFormulas();
		assertTrue(ExprNodeSimplification.ImpliedByExtraConditionsAndFormulas(typed("a > 2"), null, forms, true, deps));
		assertTrue(deps.contains(both));
		assertFalse(ExprNodeSimplification.ImpliedByExtraConditionsAndFormulas(typed("b > 0"), extra, forms, true, deps));

		assertTrue(ExprNodeSimplification.eqToSubExprOfAndExprNode(typed("a > 0 && b > 1"), typed("a > 0 && b > 1")));
		assertFalse(ExprNodeSimplification.eqToSubExprOfAndExprNode(typed("b > 1"), typed("a > 0 || b > 1")));
	}

	/** The simplifier pushes branch conditions on the extra conditions, which callers may pass as null. */
	@Test
	public void conditionalsWithoutExtraConditions() throws Exception {
		assertEquals(typed("a > 0"), simplify("a > 0 ? a > 0 : false", true, new HashSet<>()));
		assertNull(ExprNodeSimplification.simplifyAtPPT(null, ppt, null, true, new HashSet<>()));
	}

	/**
	 * Over the empty set a forall is true and an exists false, whatever the body; a false body
	 * over another set decides nothing. A constant past the int range stays in its sum.
	 */
	@Test
	public void quantifiersAndSums() throws Exception {
		assertEquals(typed("true"), simplify("allele (x) in (vset) (false)", true, new HashSet<>()));
		assertEquals(typed("false"), simplify("existele (x) in (vset) (true)", true, new HashSet<>()));
		assertEquals(typed("allele (x) in (intv(a, b)) (false)"), simplify("allele (x) in (intv(a, b)) (false)", true, new HashSet<>()));
		assertEquals(typed("a + 3000000000 == b"), simplify("a + 3000000000 == b", true, new HashSet<>()));
	}

	/**
	 * != against a conditional keeps != on both branches; a reference to a conditional is not
	 * decided and comes back unchanged. Not in a lambda set is a forall whose fresh bound id is
	 * renamed in call arguments too.
	 */
	@Test
	public void referenceComparisons() throws Exception {
		assertEquals(typed("a > 0 ? (& a) != (& b) : (& a) != (& a)"), simplify("(& a) != (a > 0 ? & b : & a)", true, new HashSet<>()));
		assertEquals(typed("(& (a > 0 ? a : b)) == (& b)"), simplify("(& (a > 0 ? a : b)) == (& b)", true, new HashSet<>()));
		String all = simplify("not ((& a) isIn (lambda (int i)(& g(i, this.f(i, b))) in (intv(0, b))))", true, new HashSet<>()).toString();
		assertTrue(all, all.matches(".*allele \\((SimpNewId\\d+)\\).*g\\(\\1, this\\.f\\(\\1, b\\)\\).*"));
	}

	/** No pattern rewrites a + b, so the very same node comes back. */
	@Test
	public void patternsLeaveOtherExpressionsAlone() throws Exception {
		ExprNode e = typed("a + b");
		assertSame(e, ExprSimplificationByPatterns.Simplify(e));
	}
}
