/*
 * Drives the method view's specification jobs and checks their results in two places: the pane's
 * table models, and the formulas stored at a method's entrance and exit program points. Before
 * every test, the sample project is reopened and ADD is loaded into Demo.methodPane, so the tests
 * share only the Demo statics and start from the same state. Conditions and assertion variables
 * inserted through the util classes do not show in the tables until loadModel or loadMethod runs.
 * For that reason the tests insert first, reload next, and only then select rows or click.
 */
package edu.melnevan.cs.ui;

import static edu.melnevan.cs.ui.JobGui.ADD;
import static edu.melnevan.cs.ui.JobGui.click;
import static edu.melnevan.cs.ui.JobGui.column;
import static edu.melnevan.cs.ui.JobGui.edt;
import static edu.melnevan.cs.ui.JobGui.formula;
import static edu.melnevan.cs.ui.JobGui.formulas;
import static edu.melnevan.cs.ui.JobGui.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import edu.melnevan.cs.TestProjects;
import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.Precondition;
import edu.melnevan.cs.ui.view.window.WindowAddPostcondition;
import edu.melnevan.cs.ui.view.window.WindowAddAssertionVariable;
import edu.melnevan.cs.ui.view.window.WindowAddPrecondition;
import edu.melnevan.cs.util.AssertionVariableUtils;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.PrePostConditionUtils;

/** Method-level specification jobs of the method view. */
public class MethodJobsTest {
	/**
	 * A GUI job that hangs fails its test after 120 seconds instead of stalling the run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	/**
	 * Counter's no-argument constructor, written as package.Class.method(parameter types) like the
	 * other method ids here; preConstructorProperties loads it.
	 */
	static final String CTOR = "demo.Counter.Counter()";

	/**
	 * Runs before each test, so no test sees conditions, formulas or windows left by another;
	 * tests that work on another method load it afterwards.
	 */
	@Before
	public void openAddMethodView() throws Exception {
		JobGui.openSample();
		edt(() -> Demo.methodPane.loadMethod(ADD));
	}

	/**
	 * The table is fetched from the pane on each call rather than kept in a field.
	 */
	private static JTable pre() {
		return Demo.methodPane.getPreconditionTable();
	}

	private static JTable post() {
		return Demo.methodPane.getPostconditionTable();
	}

	/** The precondition window's confirm adds a row; the popup's delete removes it. */
	@Test
	public void editPreconditions() throws Exception {
		edt(() -> {
			WindowAddPrecondition w = new WindowAddPrecondition(ADD, Demo.jf, Demo.methodPane, 0);
			w.displayPrecon("v > 0");
			JobGui.find(w, JButton.class, "confirm").doClick();
		});
		// Column 2 holds the condition text and column 1 its origin: "original" when typed into
		// this window, "inherited" when copied by the inherit button.
		assertEquals("v > 0", pre().getModel().getValueAt(0, 2));
		assertEquals("original", pre().getModel().getValueAt(0, 1));

		select(pre(), 0);
		JobGui.popupItem(Demo.methodPane, "popupMenuPrecon", "delete");
		// Deleting the only condition leaves row 0 readable with no condition text, and the check
		// relies on that.
		assertNull(pre().getModel().getValueAt(0, 2));
	}

	@Test
	public void editPostconditions() throws Exception {
		edt(() -> {
			WindowAddPostcondition w = new WindowAddPostcondition(ADD, Demo.jf, Demo.methodPane, 0);
			w.displayPostcon("this.count >= 0");
			JobGui.find(w, JButton.class, "confirm").doClick();
		});
		assertEquals("this.count >= 0", post().getModel().getValueAt(0, 2));
		// Column 3 of a new postcondition is "N"; instantiatePrePostConditions shows it becoming
		// "Y".
		assertEquals("N", post().getModel().getValueAt(0, 3));

		select(post(), 0);
		JobGui.popupItem(Demo.methodPane, "popupMenuPostcon", "delete");
		assertNull(post().getModel().getValueAt(0, 2));
	}

	/** What the assertion-variable window adds after its checks; the popup's delete removes it. */
	@Test
	public void editAssertionVariables() throws Exception {
		// The variable is added directly, skipping the window's checks, and a positive result
		// means success; the table does not see it until loadModel runs on the next line.
		assertTrue(AssertionVariableUtils.addAssertionVariable(ADD,
				new AssertionVariable("m", "makeSet(& this.count)", "v > 0", ADD), false) > 0);
		edt(Demo.methodPane::loadModel);
		JTable avs = JobGui.field(Demo.methodPane, "assertionVariablesTable");
		assertEquals("m", avs.getModel().getValueAt(0, 1));
		assertEquals("makeSet(& this.count)", avs.getModel().getValueAt(0, 2));
		// Column 4 of a freshly added assertion variable reads "N".
		assertEquals("N", avs.getModel().getValueAt(0, 4));

		select(avs, 0);
		JobGui.popupItem(Demo.methodPane, "popupMemuAV", "delete");
		assertNull(avs.getModel().getValueAt(0, 1));
	}

	/**
	 * Through the assertion-variable window: a memory expression that is no set of
	 * pointers is refused, makeSet(& this.count) is added, and the new value analysis gives the
	 * field's value at the exit of inc().
	 */
	@Test
	public void assertionVariableWindowAndNewValue() throws Exception {
		String inc = "demo.Counter.inc()";
		edt(() -> Demo.methodPane.loadMethod(inc));
		// A one-element array lets the lambdas passed to edt store and then reuse the window,
		// since a local captured by a lambda must be effectively final.
		WindowAddAssertionVariable[] w = new WindowAddAssertionVariable[1];
		edt(() -> w[0] = new WindowAddAssertionVariable(inc, Demo.jf, Demo.methodPane, 0));
		JTable avs = JobGui.field(Demo.methodPane, "assertionVariablesTable");
		// The same window is filled twice. "this.count + 1" is no set of pointers and is refused,
		// while "makeSet(& this.count)" is accepted.
		for (String mexp : new String[] { "this.count + 1", "makeSet(& this.count)" }) {
			edt(() -> w[0].displayAssertionVariable(new AssertionVariable("m", mexp, "true", inc)));
			// Dialog answers are queued before each confirm so an option pane it raises is
			// answered OK rather than blocking the click.
			TestProjects.answerDialogs(JOptionPane.OK_OPTION);
			click(w[0], "confirm");
		}
		// Only the accepted expression is in column 2, followed by the empty row's null, which
		// shows the refused one never got in.
		assertEquals(Arrays.asList("makeSet(& this.count)", null), column(avs, 2));
		click(Demo.methodPane, "New Value Analysis");
		// Values at the entrance are written with an @ and its id. With an entrance id of 5, the
		// expected exit formula is "* (& this.count)@5 == (this.count + 1)@5".
		int entrance = Demo.project.getMethodEntrance(inc);
		assertNotNull(formula(Demo.project.getMethodExit(inc),
				"* (& this.count)@" + entrance + " == (this.count + 1)@" + entrance));
	}

	/** The interface method's pre/postconditions are copied, marked inherited. */
	@Test
	public void inheritPrePostConditions() throws Exception {
		// The conditions go onto demo.Shape.add(int), not onto ADD. A non-null precondition and a
		// positive postcondition result mean each was inserted.
		assertNotNull(PrePostConditionUtils.insertPrecondition("v > 0", "demo.Shape.add(int)", false, -1));
		assertTrue(PrePostConditionUtils.insertPostcondition("v >= 0", "demo.Shape.add(int)", false, -1) > 0);
		// ADD is reloaded after the insertions so the view is current before the button copies the
		// conditions into row 0.
		edt(() -> Demo.methodPane.loadMethod(ADD));
		click(Demo.methodPane, "Inherit Pre/Post-conditions");
		assertEquals("v > 0", pre().getModel().getValueAt(0, 2));
		assertEquals("inherited", pre().getModel().getValueAt(0, 1));
		assertEquals("v >= 0", post().getModel().getValueAt(0, 2));
		assertEquals("inherited", post().getModel().getValueAt(0, 1));
	}

	/** Selected conditions become formulas at the entrance (assumed) and the exit (to prove). */
	@Test
	public void instantiatePrePostConditions() throws Exception {
		assertNotNull(PrePostConditionUtils.insertPrecondition("v > 0", ADD, false, -1));
		assertTrue(PrePostConditionUtils.insertPostcondition("this.count >= 0", ADD, false, -1) > 0);
		edt(Demo.methodPane::loadModel);
		// Both rows are selected because the instantiate job works on the selected conditions.
		select(pre(), 0);
		select(post(), 0);
		click(Demo.methodPane, "Instantiate Pre/Post");

		// At the entrance the precondition is assumed, so its status is true. At the exit the
		// postcondition remains to be proved, so its status is false.
		assertTrue(formula(Demo.project.getMethodEntrance(ADD), "v > 0").getStatus());
		assertFalse(formula(Demo.project.getMethodExit(ADD), "this.count >= 0").getStatus());
		assertEquals("Y", post().getModel().getValueAt(0, 3));
	}

	/** An assertion variable becomes a formula at the exit and is marked instantiated. */
	@Test
	public void instantiateAssertionVariable() throws Exception {
		// The object is kept so its status can be read after the button has run.
		AssertionVariable av = new AssertionVariable("m", "makeSet(& this.count)", "true", ADD);
		assertTrue(AssertionVariableUtils.addAssertionVariable(ADD, av, false) > 0);
		click(Demo.methodPane, "Instantiate Assertion Variable");
		List<Formula> atExit = formulas(Demo.project.getMethodExit(ADD));
		// ADD's exit must hold exactly this one formula after the job, whose text contains "MSCV".
		assertEquals(1, atExit.size());
		assertTrue(atExit.get(0).getFormula(), atExit.get(0).getFormula().contains("MSCV"));
		assertTrue(av.getStatus());
	}

	/**
	 * set2 writes a.val and b.val, so a == b is suggested; the answer no becomes the
	 * precondition a != b.
	 */
	@Test
	public void aliasSuggestions() throws Exception {
		// A one-file project holding only Node is opened. set2 writes val through both parameters,
		// which matters only if they are the same object.
		TestProjects.open("demo/Node.java", "package demo;\n"
				+ "public class Node {\n"
				+ "\tprivate int val;\n"
				+ "\tpublic void set2(Node a, Node b) {\n\t\ta.val = 1;\n\t\tb.val = 2;\n\t}\n"
				+ "}\n");
		String set2 = "demo.Node.set2(demo.Node, demo.Node)";
		edt(() -> Demo.methodPane.loadMethod(set2));
		// click finds the button by its exact label text, spelling included.
		click(Demo.methodPane, "Get Alias-Precondition Sugestions");
		Frame w = JobGui.frame("Alias Suggestions");
		List<JTextField> keys = JobGui.all(w, JTextField.class);
		// One text field per suggested equality; set2 yields only "(a == b)".
		assertEquals(1, keys.size());
		assertEquals("(a == b)", keys.get(0).getText());
		// The second radio button is the "no" answer, turning the suggestion into the precondition
		// a != b.
		choose(JobGui.all(w, JRadioButton.class).get(1));
		click(w, "Confirm");
		List<String> pres = new ArrayList<>();
		for (Precondition p : Demo.projectExt.methodModels.get(set2).getPreconditions())
			pres.add(p.getPreconditionStr());
		assertEquals(Arrays.asList("a != b"), pres);
		// After Confirm the main frame must be enabled again.
		assertTrue(Demo.jf.isEnabled());
	}

	/**
	 * Clicks the radio button through edt, like every other Swing call in these tests.
	 */
	private static void choose(JRadioButton b) throws Exception {
		edt(b::doClick);
	}

	@Test
	public void clearAll() throws Exception {
		int entrance = Demo.project.getMethodEntrance(ADD);
		assertNotNull(PrePostConditionUtils.insertPrecondition("v > 0", ADD, false, -1));
		FormulaUtils.InsertFormula(entrance, new Formula(-1, "v > 1", false));
		edt(Demo.methodPane::loadModel);
		// One button clears both the formula stored at the entrance and the precondition shown in
		// the table.
		click(Demo.methodPane, "Clear all formulas/pre/post-conditions");
		assertTrue(formulas(entrance).isEmpty());
		assertNull(pre().getModel().getValueAt(0, 2));
	}

	/** The facts before the constructor hold, proved, at the constructor's entrance. */
	@Test
	public void preConstructorProperties() throws Exception {
		// A proved formula (status true) stored at the class's pre-constructor point must reach
		// the constructor's entrance still proved.
		int preCtor = Demo.project.getClsPreConstructorPPT("demo.Counter");
		FormulaUtils.InsertFormula(preCtor, new Formula(-1, "this.count == 0", true));
		edt(() -> Demo.methodPane.loadMethod(CTOR));
		click(Demo.methodPane, "Get pre-constructor property");
		Formula copied = formula(Demo.project.getMethodEntrance(CTOR), "this.count == 0");
		assertNotNull(copied);
		assertTrue(copied.getStatus());
	}
}
