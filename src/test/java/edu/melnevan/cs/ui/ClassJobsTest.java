package edu.melnevan.cs.ui;

import static edu.melnevan.cs.ui.JobGui.ADD;
import static edu.melnevan.cs.ui.JobGui.click;
import static edu.melnevan.cs.ui.JobGui.column;
import static edu.melnevan.cs.ui.JobGui.formula;
import static edu.melnevan.cs.ui.JobGui.formulas;
import static edu.melnevan.cs.ui.JobGui.row;
import static edu.melnevan.cs.ui.JobGui.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import edu.melnevan.cs.TestProjects;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.smtSover.Z3.Z3Solver;
import edu.melnevan.cs.ui.view.window.WindowConstraint;
import edu.melnevan.cs.util.ConstraintUtils;
import edu.melnevan.cs.util.FunctionUtils;
import edu.melnevan.cs.util.PrePostConditionUtils;

/** Class-level specification jobs, started from the class view or the project tree's class popup. */
public class ClassJobsTest {
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	static final String CLS = "demo.Counter";

	@Before
	public void openCounterClassView() throws Exception {
		JobGui.openSample();
		JobGui.edt(() -> {
			Demo.classPane.loadClass(CLS);
			Demo.classPane.getTabbedPane().setSelectedIndex(0);
		});
	}

	@Test
	public void markAndToggleVerificationStatus() throws Exception {
		click(Demo.classPane, "Mark as Verified");
		assertTrue(Demo.project.isVerified(CLS));
		assertNotNull(JobGui.find(Demo.classPane, JButton.class, "Mark as UnVerified"));
		JobGui.treeItem("methodMenu", ADD, "Toggle verification status");
		assertTrue(Demo.project.isVerified(ADD));
		JobGui.treeItem("classMenu", CLS, "Toggle verification status");
		assertFalse(Demo.project.isVerified(CLS));
	}

	@Test
	public void generateSimpleBasicDefinitions() throws Exception {
		click(Demo.classPane, "Generate Simple Basic Definitions");
		List<String> rows = column(Demo.classPane.getFunctionsTable(), 1);
		assertTrue(rows.toString(), rows.contains("attrib int get_count() := this.count"));
		assertTrue(rows.toString(), row(Demo.classPane.getFunctionsTable(), 1, "privateMem() := ") >= 0);
		assertTrue(rows.toString(), rows.contains("attrib boolean invariant() := true"));
	}

	/** A function symbol, a constraint template and a precondition of the interface reach the class. */
	@Test
	public void inheritFromInterface() throws Exception {
		FuncSymbol weight = FunctionUtils.getFuncSymbolFromStr("int weight()");
		weight.setFuncType("attrib");
		FunctionUtils.insertFuncSymbol("demo.Shape", weight);
		assertNotNull(ConstraintUtils.insertConstraintTemplate(-1, "this.weight() >= 0", "demo.Shape"));
		assertNotNull(PrePostConditionUtils.insertPrecondition("v > 0", "demo.Shape.add(int)", false, -1));

		click(Demo.classPane, "Inherite Functions/Constraints/Method Specs");

		List<String> constraints = column(Demo.classPane.getPropertiesTable(), 1);
		assertTrue(constraints.toString(), constraints.contains("this.weight() >= 0"));
		assertEquals("v > 0", Demo.projectExt.methodModels.get(ADD).getPreconditions().get(0).getPreconditionStr());
		assertNotNull(FunctionUtils.findFunctionByName(CLS, "weight"));
	}

	/** An interface in its own file, the usual layout, reaches its implementation too. */
	@Test
	public void inheritFromInterfaceInItsOwnFile() throws Exception {
		TestProjects.open("demo/Shape.java", "package demo;\npublic interface Shape {\n}\n",
				"demo/Counter.java", "package demo;\npublic class Counter implements Shape {\n}\n");
		assertNotNull(ConstraintUtils.insertConstraintTemplate(-1, "this.invariant()", "demo.Shape"));
		JobGui.edt(() -> Demo.classPane.loadClass(CLS));
		click(Demo.classPane, "Inherite Functions/Constraints/Method Specs");
		assertTrue(column(Demo.classPane.getPropertiesTable(), 1).contains("this.invariant()"));
	}

	/** From the class view: public methods get the invariant as pre and post, a constructor only as post. */
	@Test
	public void distributeInvariantFromClassView() throws Exception {
		click(Demo.classPane, "Distribute Invariant");
		assertInvariantDistributed();
	}

	/** From the project tree's class popup. */
	@Test
	public void distributeInvariantFromTreePopup() throws Exception {
		JobGui.treeItem("classMenu", CLS, "Distribute Invariant");
		assertInvariantDistributed();
	}

	private static void assertInvariantDistributed() {
		MethodModel add = Demo.projectExt.methodModels.get(ADD);
		assertEquals("this.invariant()", add.getPreconditions().get(0).getPreconditionStr());
		assertEquals("this.invariant()", add.getPostconditions().get(0).getPostconditionStr());
		MethodModel ctor = Demo.projectExt.methodModels.get("demo.Counter.Counter()");
		assertTrue(ctor.getPreconditions().isEmpty());
		assertEquals(1, ctor.getPostconditions().size());
		MethodModel inc = Demo.projectExt.methodModels.get("demo.Counter.inc()");
		assertTrue(inc == null || inc.getPreconditions().isEmpty() && inc.getPostconditions().isEmpty());
	}

	/** The condition of the if holds before its then-branch, its negation before the else-branch. */
	@Test
	public void generateSpontaneousFormulas() throws Exception {
		click(Demo.classPane, "Generate spontaneous formulas");
		MethodDeclaration add = Demo.project.getMethodDecFromIdString(ADD);
		IfStatement ifSt = (IfStatement) add.getBody().statements().get(0);
		assertTrue(formula(Demo.project.getPPTBeforeStatement(ifSt.getThenStatement()), "v > 0").getStatus());
		assertTrue(formula(Demo.project.getPPTBeforeStatement(ifSt.getElseStatement()), "not (v > 0)").getStatus());
	}

	/** Past a for loop without a condition: the if after it still gets its condition. */
	@Test
	public void generateSpontaneousFormulasAfterEndlessFor() throws Exception {
		TestProjects.open("demo/Spin.java", "package demo;\nclass Spin {\n\tint f(int i) {\n\t\tfor (;;) {\n\t\t\ti++;\n"
				+ "\t\t\tif (i > 3)\n\t\t\t\tbreak;\n\t\t}\n\t\tif (i > 5)\n\t\t\ti = 5;\n\t\treturn i;\n\t}\n}\n");
		JobGui.edt(() -> Demo.classPane.loadClass("demo.Spin"));
		click(Demo.classPane, "Generate spontaneous formulas");
		IfStatement ifSt = (IfStatement) Demo.project.getMethodDecFromIdString("demo.Spin.f(int)").getBody().statements().get(1);
		assertTrue(formula(Demo.project.getPPTBeforeStatement(ifSt.getThenStatement()), "i > 5").getStatus());
	}

	/** After new Box(3) the constructor's postcondition holds of the new object, not of this. */
	@Test
	public void generateSpontaneousFormulasAfterNew() throws Exception {
		TestProjects.open("demo/Box.java", "package demo;\nclass Box {\n\tint v;\n\tBox(int w) {\n\t\tv = w;\n\t}\n"
				+ "\tvoid make() {\n\t\tBox b = new Box(3);\n\t}\n}\n");
		assertTrue(PrePostConditionUtils.insertPostcondition("this.v == w", "demo.Box.Box(int)", false, -1) > 0);
		JobGui.edt(() -> Demo.classPane.loadClass("demo.Box"));
		click(Demo.classPane, "Generate spontaneous formulas");
		VariableDeclarationStatement decl = (VariableDeclarationStatement) Demo.project.getMethodDecFromIdString("demo.Box.make()")
				.getBody().statements().get(0);
		int after = Demo.project.getPPTAfterExp(((VariableDeclarationFragment) decl.fragments().get(0)).getInitializer());
		assertTrue(formula(after, "<result:" + after + ">.v == 3").getStatus());
		assertNull(formula(after, "this.v == 3"));
	}

	/** The new-memory facts of the field initialisers hold at the pre-constructor program point. */
	@Test
	public void analyseFieldInitializers() throws Exception {
		click(Demo.classPane, "Analize Field Initializer");
		int pre = Demo.project.getClsPreConstructorPPT(CLS);
		List<Formula> facts = formulas(pre);
		assertEquals(facts.toString(), 1, facts.size());
		assertEquals("NewMemory(tag," + pre + ")", facts.get(0).getFormula());
		assertTrue(facts.get(0).getStatus());
	}

	/**
	 * What the function window's insert stores after its checks (it always ends in a message
	 * dialog, so the window itself is not driven); Delete removes the selected row.
	 */
	@Test
	public void editClassFunctions() throws Exception {
		Function twice = FunctionUtils.getFunctionFromStr("int twice() := this.count + this.count");
		twice.setFuncType("attrib");
		assertTrue(FunctionUtils.insertFunction(CLS, twice) > 0);
		JobGui.edt(Demo.classPane::loadModel);
		int r = row(Demo.classPane.getFunctionsTable(), 1, "twice");
		assertEquals("attrib int twice() := this.count + this.count", column(Demo.classPane.getFunctionsTable(), 1).get(r));

		select(Demo.classPane.getFunctionsTable(), r);
		click(Demo.classPane, "Delete");
		assertEquals(-1, row(Demo.classPane.getFunctionsTable(), 1, "twice"));
	}

	/** The constraint window's confirm adds a row; Delete on the constraints tab removes it. */
	@Test
	public void editClassConstraints() throws Exception {
		JobGui.edt(() -> {
			WindowConstraint w = new WindowConstraint(CLS, Demo.jf, Demo.classPane, 0);
			JobGui.find(w, JTextArea.class, null).setText("this.count >= 0");
			JobGui.find(w, JButton.class, "confirm").doClick();
		});
		int r = row(Demo.classPane.getPropertiesTable(), 1, "this.count >= 0");
		assertEquals("No", column(Demo.classPane.getPropertiesTable(), 2).get(r));

		JobGui.edt(() -> Demo.classPane.getTabbedPane().setSelectedIndex(1));
		select(Demo.classPane.getPropertiesTable(), r);
		click(Demo.classPane, "Delete");
		assertEquals(-1, row(Demo.classPane.getPropertiesTable(), 1, "this.count >= 0"));
	}

	/** A getter reads only private memory, which Z3 confirms. */
	@Test
	public void verifyFunctionWithZ3() throws Exception {
		Z3Solver.Z3Loc = "/usr/bin/z3";
		click(Demo.classPane, "Generate Simple Basic Definitions");
		int r = row(Demo.classPane.getFunctionsTable(), 1, "get_count");
		select(Demo.classPane.getFunctionsTable(), r);
		click(Demo.classPane, "Verify");
		assertEquals("true", column(Demo.classPane.getFunctionsTable(), 3).get(r));
	}

	/** A constraint over a getter is proved from the getter's definition. */
	@Test
	public void proveConstraintWithZ3() throws Exception {
		Z3Solver.Z3Loc = "/usr/bin/z3";
		click(Demo.classPane, "Generate Simple Basic Definitions");
		assertEquals("Yes", verifyConstraint("this.get_count() == this.count"));
	}

	/** A constraint is no premise of its own proof, so one the definitions do not imply stays unproved. */
	@Test
	public void constraintThatDoesNotFollowStaysUnproved() throws Exception {
		Z3Solver.Z3Loc = "/usr/bin/z3";
		assertEquals("No", verifyConstraint("this.count > 5"));
	}

	/** With set comparisons: a strict superset is proved, a strict subset is not. */
	@Test
	public void proveSetComparisonWithZ3() throws Exception {
		Z3Solver.Z3Loc = "/usr/bin/z3";
		assertEquals("Yes", verifyConstraint("makeSet(1) + makeSet(2) > makeSet(1)"));
		assertEquals("No", verifyConstraint("makeSet(1) >= makeSet(1) + makeSet(2)"));
	}

	/** Adds the constraint, selects it on the constraints tab and clicks Verify; its proved column. */
	private static String verifyConstraint(String text) throws Exception {
		assertNotNull(ConstraintUtils.insertConstraint(-1, text, CLS));
		JobGui.edt(() -> {
			Demo.classPane.loadModel();
			Demo.classPane.getTabbedPane().setSelectedIndex(1);
		});
		int r = row(Demo.classPane.getPropertiesTable(), 1, text);
		select(Demo.classPane.getPropertiesTable(), r);
		click(Demo.classPane, "Verify");
		return column(Demo.classPane.getPropertiesTable(), 2).get(r);
	}
}
