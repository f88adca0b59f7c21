package edu.melnevan.cs.util.WeakestPrecondition;

import static edu.melnevan.cs.ui.JobGui.click;
import static edu.melnevan.cs.ui.JobGui.edt;
import static edu.melnevan.cs.ui.JobGui.find;
import static edu.melnevan.cs.ui.JobGui.frame;
import static edu.melnevan.cs.ui.JobGui.showPpt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.Statement;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import edu.melnevan.cs.TestProjects;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.Postcondition;
import edu.melnevan.cs.model.ProgramPoint;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.FileOpenListener;
import edu.melnevan.cs.util.AssertionVariableUtils;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.ExprSimplificationUtils.ExprNodeSimplification;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.PrePostConditionUtils;
import edu.melnevan.cs.util.StatementUtils;
import edu.melnevan.cs.util.TransferUtils;
import edu.melnevan.cs.util.TypeUtils;

/**
 * The weakest-precondition jobs, started from the program-point, method and class views of the
 * main window on a small project, and the rules of the calculation they rest on.
 */
public class WPCalculationJobsTest {
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	static final String ACC = "package demo;\n"
			+ "public class Acc {\n"
			+ "\tprivate int x;\n"
			+ "\tpublic int getX() {\n\t\treturn x;\n\t}\n"
			+ "\tpublic void inc() {\n\t\tx = x + 1;\n\t}\n"
			+ "\tpublic int twice(int a) {\n\t\tint b = a + a;\n\t\treturn b;\n\t}\n"
			+ "\tpublic int post(int a) {\n\t\tint b = a++ + a;\n\t\treturn b;\n\t}\n"
			+ "\tpublic void branch(int v) {\n\t\tif (v > 0) {\n\t\t\tx = v;\n\t\t} else {\n\t\t\tx = 0;\n\t\t}\n\t}\n"
			+ "\tpublic int pick(int k) {\n\t\tint r = 0;\n\t\tswitch (k) {\n\t\tcase 1:\n\t\t\tr = 10;\n\t\t\tbreak;\n"
			+ "\t\tdefault:\n\t\t\tr = 20;\n\t\t}\n\t\treturn r;\n\t}\n"
			+ "\tpublic int useGet() {\n\t\tint y = this.getX();\n\t\treturn y;\n\t}\n"
			+ "\tpublic void useInc(Acc o) {\n\t\to.inc();\n\t\tthis.inc();\n\t}\n"
			+ "\tpublic int div(int d) {\n\t\tint t = d + 1;\n\t\treturn 10 / t;\n\t}\n"
			+ "\tpublic int sum(int n) {\n\t\tint s = 0;\n\t\tfor (int i = 0; i < n; i++) {\n\t\t\ts = s + 1;\n\t\t}\n\t\treturn s;\n\t}\n"
			+ "\tpublic int count(int n) {\n\t\tint j = 0;\n\t\twhile (j < n) {\n\t\t\tj++;\n\t\t}\n\t\treturn j;\n\t}\n"
			+ "\tpublic int seek(int n) {\n\t\tint j = 0;\n\t\twhile (j < n) {\n\t\t\tif (j == 7)\n\t\t\t\tbreak;\n\t\t\tj++;\n\t\t}\n\t\treturn j;\n\t}\n"
			+ "\tpublic int div3(int x, int y, int z) {\n\t\treturn x / y / z;\n\t}\n"
			+ "\tpublic int down(int n) {\n\t\tint s = 0;\n\t\tfor (int i = n; i > 0; i--) {\n\t\t\ts = s + 1;\n\t\t}\n\t\treturn s;\n\t}\n"
			+ "\tpublic int flip(int n) {\n\t\tint s = 0;\n\t\tfor (int i = n; i > 0; i = 1 - i) {\n\t\t\ts = s + 1;\n\t\t}\n\t\treturn s;\n\t}\n"
			+ "}\n";

	static final String CELL = "package demo;\n"
			+ "public class Cell {\n"
			+ "\tprivate int val;\n"
			+ "\tpublic int get() {\n\t\treturn val;\n\t}\n"
			+ "\tpublic void set(int v) {\n\t\tval = v + 1;\n\t}\n"
			+ "}\n";

	static final String BAG = "package demo;\n"
			+ "import java.util.HashSet;\n"
			+ "import java.util.Set;\n"
			+ "public class Bag {\n"
			+ "\tprivate int x;\n"
			+ "\tprivate Set<Bag> items;\n"
			+ "\tpublic void inc() {\n\t\tx = x + 1;\n\t}\n"
			+ "\tpublic void reset() {\n\t\titems = new HashSet<Bag>();\n\t}\n"
			+ "\tpublic void keep(Bag e, Bag c) {\n\t\titems.add(e);\n\t\tc.inc();\n\t}\n"
			+ "\tpublic void lose(Bag e, Bag o) {\n\t\titems.add(e);\n\t\to.reset();\n\t}\n"
			+ "}\n";

	static final String INC = "demo.Acc.inc()";
	static final String SUM = "demo.Acc.sum(int)";

	@Before
	public void openProject() throws Exception {
		TestProjects.open("demo/Acc.java", ACC, "demo/Cell.java", CELL, "demo/Bag.java", BAG);
	}

	// ------------------------------------------------------------------ helpers

	/** Puts the formula at the point, shows the point and selects the formula's row. */
	static Formula showAndSelect(int ppt, String text) throws Exception {
		Formula f = FormulaUtils.InsertFormula(ppt, new Formula(-1, text, false));
		showPpt(ppt);
		JTable table = find(Demo.pptPane, JTable.class, null);
		int row = -1;
		for (int r = 0; r < table.getModel().getRowCount(); r++)
			if (Integer.valueOf(f.getId()).equals(table.getModel().getValueAt(r, 0)))
				row = r;
		assertTrue("no row for " + text, row >= 0);
		int selected = row;
		edt(() -> table.setRowSelectionInterval(selected, selected));
		return f;
	}

	static ExprNode expr(String text) {
		return ExprNodeUtils.GetExprNodeFromString(text);
	}

	/** The formula at the point whose expression equals text, or null. */
	static Formula formula(int ppt, String text) {
		ProgramPointModel m = Demo.projectExt.pptModels.get(ppt);
		if (m == null)
			return null;
		for (Formula f : m.getFormulas())
			if (expr(text).equals(f.getExpr()))
				return f;
		return null;
	}

	static String formulasAt(int ppt) {
		ProgramPointModel m = Demo.projectExt.pptModels.get(ppt);
		List<String> texts = new ArrayList<>();
		if (m != null)
			for (Formula f : m.getFormulas())
				texts.add(f.getFormula());
		return texts.toString();
	}

	static int entrance(String mtd) {
		return Demo.project.getMethodEntrance(mtd);
	}

	static int exit(String mtd) {
		return Demo.project.getMethodExit(mtd);
	}

	/** The point after the first statement of a method whose second statement is its return. */
	static int afterFirstStatement(String mtd) {
		int ret = Demo.project.getPreds(exit(mtd)).get(0);
		Statement first = (Statement) Demo.project.getMethodDecFromIdString(mtd).getBody().statements().get(0);
		int after = Demo.project.getPPTAfterStatement(first);
		assertTrue(after > 0 && after != ret);
		return after;
	}

	static MethodDeclaration method(String mtd) {
		return Demo.project.getMethodDecFromIdString(mtd);
	}

	// ------------------------------------------------------------------ jobs

	/** x = x + 1 carries this.x == 2 back one step to this.x + 1 == 2. */
	@Test
	public void wpcSingleStep() throws Exception {
		int afterAssign = Demo.project.getPreds(exit(INC)).get(0);
		Formula goal = showAndSelect(afterAssign, "this.x == 2");
		click(Demo.pptPane, "WPC:Single Step");
		Formula pre = formula(entrance(INC), "this.x + 1 == 2");
		assertNotNull(formulasAt(entrance(INC)), pre);
		assertTrue(goal.getStatus());
	}

	/** Across int b = a++ + a, whose ++ gives the old value and then a new a. */
	@Test
	public void wpcOneStatement() throws Exception {
		String mtd = "demo.Acc.post(int)";
		Formula goal = showAndSelect(afterFirstStatement(mtd), "b == 5");
		click(Demo.pptPane, "WPC:one statement");
		assertNotNull(formulasAt(entrance(mtd)), formula(entrance(mtd), "a + a + 1 == 5"));
		assertTrue(goal.getStatus());
	}

	/** The field named x in the formula is the this.x the statement assigns. */
	@Test
	public void wpcToBeginning() throws Exception {
		Formula goal = showAndSelect(exit(INC), "x == 2");
		click(Demo.pptPane, "WPC: to beginning");
		assertNotNull(formulasAt(entrance(INC)), formula(entrance(INC), "this.x + 1 == 2"));
		assertTrue(goal.getStatus());
	}

	/** b right after int b = a + a is a + a at the entrance. */
	@Test
	public void equivalentExpressionAtBeginning() throws Exception {
		String mtd = "demo.Acc.twice(int)";
		int after = afterFirstStatement(mtd);
		showPpt(after);
		click(Demo.pptPane, "Equivalent expression at beginning");
		Frame w = frame("Input common sub-expression");
		edt(() -> find(w, JTextArea.class, null).setText("b"));
		click(w, "confirm");
		Formula f = formula(after, "b == (a + a)@" + entrance(mtd));
		assertNotNull(formulasAt(after), f);
		assertTrue(f.getStatus());
		assertEquals(f.getFormula(), find(Demo.pptPane, JTable.class, null).getModel().getValueAt(0, 1));
	}

	/**
	 * One iteration of the for loop, s = s + 1, is carried back to its meet point, from which
	 * the value of s at the loop exit follows.
	 */
	@Test
	public void prepareLoopsForWPC() throws Exception {
		edt(() -> Demo.methodPane.loadMethod(SUM));
		click(Demo.methodPane, "Prepare loops for WPC");
		assertTrue(LoopStatementUtils.allLoopsPrepared(method(SUM)));
		Statement loop = (Statement) method(SUM).getBody().statements().get(1);
		int meet = LoopStatementUtils.getPPTBeforeIteration(loop);
		int loopEntrance = LoopStatementUtils.getPPTLoopEntrance(loop);
		assertNotNull(formulasAt(meet), formula(meet,
				"not (i < n) => (*((& s)@" + loopEntrance + ") == (s + (i <= n ? n - i : 0))@" + loopEntrance + ")"));
	}

	/**
	 * A loop counting i down from n to 1 adds one to s per value in [i + 1, n] so far and in
	 * [1, n] at its end; a step of 1 - i alternates, so it is no count-down.
	 */
	@Test
	public void prepareCountDownLoop() throws Exception {
		String down = "demo.Acc.down(int)";
		edt(() -> Demo.methodPane.loadMethod(down));
		click(Demo.methodPane, "Prepare loops for WPC");
		Statement loop = (Statement) method(down).getBody().statements().get(1);
		int meet = LoopStatementUtils.getPPTBeforeIteration(loop);
		int at = LoopStatementUtils.getPPTLoopEntrance(loop);
		assertNotNull(formulasAt(meet), formula(meet,
				"not (i > 0) => (intv(i + 1, i@" + at + ") == intv(0@" + at + " + 1, i@" + at + "))"));
		assertNotNull(formulasAt(meet), formula(meet,
				"not (i > 0) => (*((& s)@" + at + ") == (s + (1 <= i + 1 ? i : 0))@" + at + ")"));

		String flip = "demo.Acc.flip(int)";
		edt(() -> Demo.methodPane.loadMethod(flip));
		click(Demo.methodPane, "Prepare loops for WPC");
		assertFalse(LoopStatementUtils.allLoopsPrepared(method(flip)));
	}

	/** A loop that breaks has no quit condition until it is prepared; then it quits on either exit. */
	@Test
	public void prepareLoopWithBreak() throws Exception {
		String seek = "demo.Acc.seek(int)";
		Statement loop = (Statement) method(seek).getBody().statements().get(1);
		assertNull(LoopStatementUtils.getQuitConditionExpr(loop));
		edt(() -> Demo.methodPane.loadMethod(seek));
		click(Demo.methodPane, "Prepare loops for WPC");
		assertTrue(LoopStatementUtils.allLoopsPrepared(method(seek)));
		assertEquals(expr("not (j < n) || j == 7"), LoopStatementUtils.getQuitConditionExpr(loop));
	}

	/** The loop just before the shown point is prepared; after the return nothing is. */
	@Test
	public void prepareLoopAtProgramPoint() throws Exception {
		List<?> body = method(SUM).getBody().statements();
		Statement loop = (Statement) body.get(1);
		showPpt(Demo.project.getPPTAfterStatement((Statement) body.get(2)));
		click(Demo.pptPane, "WPC: prepare for Loop");
		assertFalse(StatementUtils.isTreatedLoopStatement(loop));
		showPpt(Demo.project.getPPTAfterStatement(loop));
		click(Demo.pptPane, "WPC: prepare for Loop");
		assertTrue(StatementUtils.isTreatedLoopStatement(loop));
	}

	/** The divisor t != 0 is discharged by d + 1 != 0 at the entrance. */
	@Test
	public void generateMandatoryFormula() throws Exception {
		String mtd = "demo.Acc.div(int)";
		edt(() -> Demo.methodPane.loadMethod(mtd));
		click(Demo.methodPane, "Generate Mandatory Formula");
		Formula man = formula(afterFirstStatement(mtd), "t != 0");
		assertNotNull(formulasAt(afterFirstStatement(mtd)), man);
		assertTrue(man.getStatus());
		assertNotNull(formulasAt(entrance(mtd)), formula(entrance(mtd), "d + 1 != 0"));
	}

	/** On x / y / z: each divisor gets its obligation. */
	@Test
	public void generateMandatoryFormulaForEveryDivisor() throws Exception {
		String mtd = "demo.Acc.div3(int, int, int)";
		edt(() -> Demo.methodPane.loadMethod(mtd));
		click(Demo.methodPane, "Generate Mandatory Formula");
		InfixExpression div = (InfixExpression) ((ReturnStatement) method(mtd).getBody().statements().get(0)).getExpression();
		int afterY = Demo.project.getPPTAfterExp(div.getRightOperand());
		int afterZ = Demo.project.getPPTAfterExp((Expression) div.extendedOperands().get(0));
		assertNotNull(formulasAt(afterY), formula(afterY, "y != 0"));
		assertNotNull(formulasAt(afterZ), formula(afterZ, "z != 0"));
	}

	/** The return value of sum crosses the prepared for loop. */
	@Test
	public void attributeValueAnalysis() throws Exception {
		LoopStatementUtils.findLoopStatementAndPrepare(method(SUM));
		edt(() -> Demo.methodPane.loadMethod(SUM));
		click(Demo.methodPane, "Attribute Value Analysis");
		List<String> posts = new ArrayList<>();
		for (Postcondition p : Demo.projectExt.methodModels.get(SUM).getPostconditions())
			posts.add(p.getExprNode().toString());
		assertTrue(posts.toString(), posts.contains(expr("ret == (0 <= n ? n : 0)@0").toString()));
	}

	/**
	 * The memory each method modifies is recorded at its entrance: this.val for set, none for
	 * get; the field's new value, well typed, at the exit of set.
	 */
	@Test
	public void internalMethodAnalysis() throws Exception {
		edt(() -> Demo.classPane.loadClass("demo.Cell"));
		click(Demo.classPane, "Internal Method Analysis");
		String setId = "demo.Cell.set(int)";
		String set = formulasAt(entrance(setId));
		String get = formulasAt(entrance("demo.Cell.get()"));
		assertTrue(set, set.contains("* makeSet(& this.val) == vset"));
		assertTrue(get, get.contains("* vset == vset"));
		int exit = Demo.project.getMethodExit(setId);
		String value = "* (& this.val)@" + entrance(setId) + " == (v + 1)@" + entrance(setId);
		assertNotNull(formulasAt(exit), formula(exit, value));
		Formula reread = new Formula(-1, value, true);
		reread.setPid(exit);
		assertFalse(TypeUtils.isBadType(reread.getExprWithType().getType()));
	}

	/** With the attribute get_x of x, inc gives get_x() the new value get_x() + 1. */
	@Test
	public void newValueAnalysis() throws Exception {
		edt(() -> Demo.classPane.loadClass("demo.Acc"));
		click(Demo.classPane, "Generate Simple Basic Definitions");
		AssertionVariableUtils.addAssertionVariable(INC, new AssertionVariable("m", "this.privateMem()", "true", INC), false);
		edt(() -> Demo.methodPane.loadMethod(INC));
		click(Demo.methodPane, "New Value Analysis");
		List<String> posts = new ArrayList<>();
		for (Postcondition p : Demo.projectExt.methodModels.get(INC).getPostconditions())
			posts.add(p.getExprNode().toString());
		assertTrue(posts.toString(), posts.contains(expr("this@0.get_x() == (this.get_x() + 1)@0").toString()));
	}

	/**
	 * Distinct elements of items stay distinct across c.inc(), which modifies only c.x, but not
	 * across o.reset(), which may assign this.items.
	 */
	@Test
	public void distinctAnalysisAcrossCalls() throws Exception {
		AssertionVariableUtils.addAssertionVariable("demo.Bag.inc()",
				new AssertionVariable("m", "makeSet(& this.x)", "true", "demo.Bag.inc()"), false);
		AssertionVariableUtils.addAssertionVariable("demo.Bag.reset()",
				new AssertionVariable("m", "makeSet(& this.items)", "true", "demo.Bag.reset()"), false);
		String distinct = "Distinct (x in this.items)(this.items.get(x))";
		for (String mtd : new String[] { "demo.Bag.keep(demo.Bag, demo.Bag)", "demo.Bag.lose(demo.Bag, demo.Bag)" }) {
			edt(() -> Demo.methodPane.loadMethod(mtd));
			click(Demo.methodPane, "DFA: Distinct");
		}
		int afterKeep = Demo.project.getPreds(exit("demo.Bag.keep(demo.Bag, demo.Bag)")).get(0);
		int afterLose = Demo.project.getPreds(exit("demo.Bag.lose(demo.Bag, demo.Bag)")).get(0);
		assertNotNull(formulasAt(afterKeep), formula(afterKeep, distinct));
		assertNull(formulasAt(afterLose), formula(afterLose, distinct));
	}

	/** n >= 0 holds after the prepared loop, which does not modify n. */
	@Test
	public void transferAcrossTreatedStatement() throws Exception {
		LoopStatementUtils.findLoopStatementAndPrepare(method(SUM));
		Statement loop = (Statement) method(SUM).getBody().statements().get(1);
		int before = Demo.project.getPPTBeforeStatement(loop);
		Formula f = FormulaUtils.InsertFormula(before, new Formula(-1, "n >= 0", false));
		assertTrue(TransferUtils.transferForwardAccrossTreatedStatement(f.getId(), before));
		Formula moved = formula(Demo.project.getPPTAfterStatement(loop), "n >= 0");
		assertNotNull(formulasAt(Demo.project.getPPTAfterStatement(loop)), moved);
		assertTrue(moved.getStatus());
	}

	// ------------------------------------------------------------------ rules

	static ExprNode wpc(String mtd, int from, String text, Set<Object> deps) {
		ExprNode e = FormulaUtils.InsertFormula(from, new Formula(-1, text, false)).getExprWithType();
		return WPCalculationUtils.SimpleWPCAcrossTreatedLoops(e, from, entrance(mtd), false, deps);
	}

	/** The branches of an if are joined by its condition, those of a switch by the case tests. */
	@Test
	public void branchesAreJoinedByTheirConditions() throws Exception {
		String branch = "demo.Acc.branch(int)";
		assertEquals(expr("v > 0 ? v >= 0 : true"), wpc(branch, exit(branch), "this.x >= 0", new HashSet<>()));
		String pick = "demo.Acc.pick(int)";
		int ret = Demo.project.getPreds(exit(pick)).get(0);
		assertEquals(expr("k == 1"), wpc(pick, ret, "r == 10", new HashSet<>()));
	}

	/**
	 * A call is replaced by the callee's specification: the return value of a pure method, the new
	 * values of the memory a method modifies (this.inc() and o.inc() may modify the same x); the
	 * specification is a dependency. A callee without one gives no result.
	 */
	@Test
	public void callsAreReplacedByTheirSpecification() throws Exception {
		String useGet = "demo.Acc.useGet()";
		int ret = Demo.project.getPreds(exit(useGet)).get(0);
		assertNull(wpc(useGet, ret, "y == 3", new HashSet<>()));

		String getX = "demo.Acc.getX()";
		AssertionVariable pure = new AssertionVariable("m", "vset", "true", getX);
		AssertionVariableUtils.addAssertionVariable(getX, pure, false);
		PrePostConditionUtils.insertPostcondition("ret == this.x", getX, false, -1);
		Set<Object> deps = new HashSet<>();
		assertEquals(expr("this.x == 3"), wpc(useGet, ret, "y == 3", deps));
		assertTrue(deps.contains(pure));
		assertTrue(deps.containsAll(Demo.projectExt.methodModels.get(getX).getPostconditions()));

		AssertionVariableUtils.addAssertionVariable(INC, new AssertionVariable("m", "makeSet(& this.x)", "true", INC), false);
		PrePostConditionUtils.insertPostcondition("*((& this.x)@0) == (this.x + 1)@0", INC, false, -1);
		String useInc = "demo.Acc.useInc(demo.Acc)";
		ExprNode pre = wpc(useInc, exit(useInc), "this.x + o.x == 5", new HashSet<>());
		int en = entrance(useInc);
		List<ExprNode> distinct = Collections.singletonList(expr("o != this"));
		List<ExprNode> same = Collections.singletonList(expr("o == this"));
		TypeCheck.assignTypeToExprInPPT(distinct.get(0), en, null);
		TypeCheck.assignTypeToExprInPPT(same.get(0), en, null);
		assertEquals(expr("this.x + o.x + 2 == 5"),
				ExprNodeSimplification.simplifyAtPPT(pre, en, distinct, true, new HashSet<>()));
		assertEquals(expr("o.x + o.x + 4 == 5"),
				ExprNodeSimplification.simplifyAtPPT(pre, en, same, true, new HashSet<>()));
	}

	/**
	 * The one-edge step only crosses an edge that exists, and gives back an expression the edge does
	 * not modify as it is; a chain of such steps gives the value at its end.
	 */
	@Test
	public void oneEdgeSteps() throws Exception {
		int afterAssign = Demo.project.getPreds(exit(INC)).get(0);
		ExprNode e = FormulaUtils.InsertFormula(exit(INC), new Formula(-1, "this.x == 2", false)).getExprWithType();
		assertNull(WPCalculationUtils.EquivalentExpressionAtPrevPPT(e, exit(INC), entrance(INC), Demo.project, false, new HashSet<>()));
		assertNull(WPCalculationUtils.EquivalentExpressionAtPrevPPT(e, afterAssign, exit(INC), Demo.project, false, new HashSet<>()));
		String twice = "demo.Acc.twice(int)";
		int afterDecl = afterFirstStatement(twice);
		ExprNode field = FormulaUtils.InsertFormula(afterDecl, new Formula(-1, "x == a", false)).getExprWithType();
		assertEquals(field, WPCalculationUtils.EquivalentExpressionAtPrevPPT(field, afterDecl, entrance(twice), Demo.project, false, new HashSet<>()));
		List<Integer> chain = Arrays.asList(exit(INC), afterAssign, entrance(INC));
		assertEquals(expr("this.x + 1 == 2"),
				WPCalculationUtils.SimpleWPCForTopolist(chain, e, exit(INC), entrance(INC), new HashSet<>()));
	}

	/**
	 * An untreated loop leaves no order; once treated, the ppts come after their successors, the
	 * end first and the start last, and j == n after the while loop is carried to the entrance.
	 */
	@Test
	public void loopsAreCrossedOnceTreated() throws Exception {
		String count = "demo.Acc.count(int)";
		assertNull(WPCalculationUtils.PPTTopSortOverTreatedLoopsInMethod(exit(count), entrance(count)));
		LoopStatementUtils.findLoopStatementAndPrepare(method(count));
		List<Integer> order = WPCalculationUtils.PPTTopSortOverTreatedLoopsInMethod(exit(count), entrance(count));
		assertEquals(exit(count), (int) order.get(0));
		assertEquals(entrance(count), (int) order.get(order.size() - 1));
		for (int i = 0; i < order.size(); i++)
			if (order.get(i) != exit(count))
				for (int succ : LoopStatementUtils.getSuccPPTsCrossLoops(order.get(i)))
					assertTrue(order.indexOf(succ) < i);
		int ret = Demo.project.getPreds(exit(count)).get(0);
		assertEquals(expr("(0 <= n ? n : 0) == n"), wpc(count, ret, "j == n", new HashSet<>()));
	}
}
