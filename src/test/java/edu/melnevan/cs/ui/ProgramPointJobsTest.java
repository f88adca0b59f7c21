package edu.melnevan.cs.ui;

import static edu.melnevan.cs.ui.JobGui.ADD;
import static edu.melnevan.cs.ui.JobGui.SIZE;
import static edu.melnevan.cs.ui.JobGui.click;
import static edu.melnevan.cs.ui.JobGui.edt;
import static edu.melnevan.cs.ui.JobGui.formula;
import static edu.melnevan.cs.ui.JobGui.formulas;
import static edu.melnevan.cs.ui.JobGui.pptTable;
import static edu.melnevan.cs.ui.JobGui.row;
import static edu.melnevan.cs.ui.JobGui.select;
import static edu.melnevan.cs.ui.JobGui.showPpt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTable;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.WhileStatement;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import edu.melnevan.cs.TestProjects;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.MethodInvocInfo;
import edu.melnevan.cs.smtSover.Z3.Z3Solver;
import edu.melnevan.cs.ui.view.window.WindowAddFormula;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.PrePostConditionUtils;
import edu.melnevan.cs.util.ProgramPointUtils;
import edu.melnevan.cs.util.TransferUtils;

/** Program-point-level jobs of the PPT view. */
public class ProgramPointJobsTest {
	/**
	 * Each test drives Swing dialogs and some call Z3; the timeout turns a hung dialog or solver
	 * into a failure instead of a stalled run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	private int entrance;

	@Before
	public void openAddEntrance() throws Exception {
		JobGui.openSample();
		// Runs before every test, after openSample; the prove jobs below call the solver at this
		// path.
		Z3Solver.Z3Loc = "/usr/bin/z3";
		entrance = Demo.project.getMethodEntrance(ADD);
	}

	/** Types the formula into the formula window opened on the shown point and presses Insert. */
	private static void insertFormula(String text) throws Exception {
		edt(() -> {
			// The window is given Demo.pptPane, so Insert adds to the point that pane shows;
			// callers must call showPpt first.
			WindowAddFormula w = new WindowAddFormula(Demo.jf, new String[] { Formula.FORMULATYPE[1] }, 0,
					Demo.pptPane);
			w.getJtfFomulaInput().setText(text);
			JobGui.find(w, JButton.class, "Insert").doClick();
		});
	}

	@Test
	public void addFormula() throws Exception {
		showPpt(entrance);
		insertFormula("v > 0");
		// Column 1 holds the formula text; a typed formula shows UserInput in column 4 and starts
		// unproved in column 6.
		int r = row(pptTable(), 1, "v > 0");
		assertEquals("UserInput", pptTable().getModel().getValueAt(r, 4));
		assertEquals("unproved", pptTable().getModel().getValueAt(r, 6));
		// The table row is not enough: the formula must also be stored at the point.
		assertNotNull(formula(entrance, "v > 0"));
	}

	@Test
	public void deleteFormula() throws Exception {
		showPpt(entrance);
		insertFormula("v > 0");
		select(pptTable(), row(pptTable(), 1, "v > 0"));
		click(Demo.pptPane, "Delete Formula");
		assertTrue(formulas(entrance).isEmpty());
		// row gives -1 when nothing matches, so the formula has left the view as well as the
		// store.
		assertEquals(-1, row(pptTable(), 1, "v > 0"));
	}

	/** V > 0 follows from the selected premise v > 1, which Z3 confirms. */
	@Test
	public void deduceProveWithZ3() throws Exception {
		showPpt(entrance);
		// The premise is inserted first so it is already listed when the premise dialog opens for
		// v > 0.
		insertFormula("v > 1");
		insertFormula("v > 0");
		select(pptTable(), row(pptTable(), 1, "v > 0"));
		JobGui.mouseClick(Demo.pptPane, "Deduce Prove");
		Frame w = JobGui.frame("Select the premises of the formula");
		JTable premises = JobGui.find(w, JTable.class, null);
		select(premises, row(premises, 1, "v > 1"));
		click(w, "Confirm");
		int r = row(pptTable(), 1, "v > 0");
		assertEquals("proved", pptTable().getModel().getValueAt(r, 6));
		// Column 3 records how the formula was proved.
		assertEquals("Deducted", pptTable().getModel().getValueAt(r, 3));
	}

	/** This.count == (v + 0)@E follows from the proved this.count == v@E and v + 0 == v at E. */
	@Test
	public void bridgeProveWithZ3() throws Exception {
		int exit = Demo.project.getMethodExit(ADD);
		// The premise goes in already proved and the goal unproved, so only the bridge job can
		// turn the goal's status true.
		FormulaUtils.InsertFormula(exit, new Formula(-1, "this.count == v@" + entrance, true));
		Formula goal = FormulaUtils.InsertFormula(exit, new Formula(-1, "this.count == (v + 0)@" + entrance, false));
		showPpt(exit);
		// Only the goal contains "(v + 0)", so this selects it and not the premise.
		select(pptTable(), row(pptTable(), 1, "(v + 0)"));
		JobGui.mouseClick(Demo.pptPane, "Bridge Prove");
		// Confirmed without picking any premise in the dialog.
		click(JobGui.frame("Select the premises of the formula"), "Confirm");
		// The result is read from the object InsertFormula returned, which the test takes to be
		// the stored formula.
		assertTrue(goal.getStatus());
	}

	/** (v > 0)@E is proved by v > 0 at E. */
	@Test
	public void atProve() throws Exception {
		// The plain v > 0 must already sit at E for @Prove to use it.
		FormulaUtils.InsertFormula(entrance, new Formula(-1, "v > 0", false));
		Formula at = FormulaUtils.InsertFormula(entrance, new Formula(-1, "(v > 0)@" + entrance, false));
		showPpt(entrance);
		// Only the second formula contains "@", so the plain v > 0 is not selected.
		select(pptTable(), row(pptTable(), 1, "@"));
		click(Demo.pptPane, "@Prove");
		assertTrue(at.getStatus());
		assertEquals("@.Deducted", pptTable().getModel().getValueAt(row(pptTable(), 1, "@"), 3));
	}

	/** At c.add(1) the callee's precondition is to be shown before, its postcondition holds after. */
	@Test
	public void instantiateCalleePrePostAtInvocation() throws Exception {
		assertNotNull(PrePostConditionUtils.insertPrecondition("v > 0", ADD, false, -1));
		assertTrue(PrePostConditionUtils.insertPostcondition("this.count >= 0", ADD, false, -1) > 0);
		// With v bound to the argument 1, the precondition v > 0 becomes 1 > 0 at the point before
		// the call.
		Formula pre = instantiateAtCallOf(ADD, "1 > 0");
		// The instantiated precondition is only a goal there, so it stays unproved; the
		// postcondition after the call holds with this renamed to the receiver c.
		assertFalse(pre.getStatus());
		assertTrue(formula(afterCallOf(ADD), "c.count >= 0").getStatus());
	}

	/** At inc(), a call without a receiver, which is the call on this. */
	@Test
	public void instantiateCalleePrePostAtCallWithoutReceiver() throws Exception {
		String inc = "demo.Counter.inc()";
		assertNotNull(PrePostConditionUtils.insertPrecondition("this.count >= 0", inc, false, -1));
		assertTrue(PrePostConditionUtils.insertPostcondition("this.count > 0", inc, false, -1) > 0);
		// With no receiver, this stays this in both instantiated conditions.
		assertFalse(instantiateAtCallOf(inc, "this.count >= 0").getStatus());
		assertTrue(formula(afterCallOf(inc), "this.count > 0").getStatus());
	}

	/** Inserts the formula at the point, selects it in the PPT view and clicks Continuously Transfer. */
	private static void continuouslyTransfer(int ppt, String text) throws Exception {
		FormulaUtils.InsertFormula(ppt, new Formula(-1, text, false));
		showPpt(ppt);
		select(pptTable(), row(pptTable(), 1, text));
		click(Demo.pptPane, "Continuously Transfer ");
	}

	/** The program point after the (last) call of the method. */
	private static int afterCallOf(String mtd) {
		// Keeps overwriting, so with several calls the last entry the map yields wins; -1 when mtd
		// is never called.
		int after = -1;
		for (Map.Entry<Integer, MethodInvocInfo> e : Demo.projectExt.pptToMinvoc.entrySet())
			if (mtd.equals(e.getValue().getMethodInvocName()))
				after = e.getKey();
		return after;
	}

	/** Clicks the PPT view's instantiate button after the call; the precondition's formula before it. */
	private static Formula instantiateAtCallOf(String mtd, String pre) throws Exception {
		int after = afterCallOf(mtd);
		showPpt(after);
		click(Demo.pptPane, "Instantiate Pre/Post condition of Invocation");
		// The precondition is looked up at the point before the call's expression, not at the
		// point after it.
		return formula(Demo.project.getPPTBeforeExp(Demo.projectExt.pptToMinvoc.get(after).getMIExpression()), pre);
	}

	/** A formula at the entrance of size() holds, transferred, at every successor. */
	@Test
	public void transferForward() throws Exception {
		int sizeEntrance = Demo.project.getMethodEntrance(SIZE);
		Formula f = FormulaUtils.InsertFormula(sizeEntrance, new Formula(-1, "this.count >= 0", false));
		assertTrue(TransferUtils.transferforward(f.getId(), sizeEntrance));
		List<Integer> succs = ProgramPointUtils.getSuccProgramPoints(sizeEntrance);
		// Guards against the loop below passing with no successors.
		assertFalse(succs.isEmpty());
		for (int succ : succs) {
			Formula moved = formula(succ, "this.count >= 0");
			assertTrue(moved.getStatus());
			assertEquals(Formula.PROVEDBYTYPE_TRANSFERRED, moved.getProvedbyType());
		}
	}

	/** The formula travels from the entrance of size() down to its exit. */
	@Test
	public void continuousTransfer() throws Exception {
		continuouslyTransfer(Demo.project.getMethodEntrance(SIZE), "this.count >= 0");
		assertNotNull(formula(Demo.project.getMethodExit(SIZE), "this.count >= 0"));
	}

	/** Through an if without else: the meet point after it waits for both paths in, then the exit. */
	@Test
	public void continuousTransferThroughIfWithoutElse() throws Exception {
		String scoped = "demo.User.scoped(int)";
		continuouslyTransfer(Demo.project.getMethodEntrance(scoped), "a >= 0");
		assertNotNull(formula(Demo.project.getMethodExit(scoped), "a >= 0"));
	}

	/** Through c.add(1), whose method has no assertion variables: the formula stops before it. */
	@Test
	public void continuousTransferStopsAtCallWithoutAssertionVariables() throws Exception {
		String run = "demo.User.run(demo.Counter)";
		continuouslyTransfer(Demo.project.getMethodEntrance(run), "c != null");
		// The formula must not reach the exit.
		assertNull(formula(Demo.project.getMethodExit(run), "c != null"));
	}

	/** From the entrance after the formula already came round the loop body to the loop head. */
	@Test
	public void continuousTransferAroundALoop() throws Exception {
		TestProjects.open("demo/Loop.java", "package demo;\nclass Loop {\n\tint count(int n) {\n\t\tint j = 0;\n"
				+ "\t\twhile (j < n) {\n\t\t\tj++;\n\t\t}\n\t\treturn n;\n\t}\n}\n");
		String count = "demo.Loop.count(int)";
		// Statement 0 is int j = 0; statement 1 is the while.
		WhileStatement loop = (WhileStatement) Demo.project.getMethodDecFromIdString(count).getBody().statements().get(1);
		// Order matters: the run from inside the body comes first, so the formula is already at
		// the loop head when the run from the entrance arrives.
		continuouslyTransfer(Demo.project.getPPTBeforeStatement(loop.getBody()), "n >= 0");
		continuouslyTransfer(Demo.project.getMethodEntrance(count), "n >= 0");
		assertNotNull(formula(Demo.project.getMethodExit(count), "n >= 0"));
	}

	/** A formula over a block's local is not carried out of the block (nor does the job crash). */
	@Test
	public void continuousTransferStopsWhereAVariableLeavesScope() throws Exception {
		MethodDeclaration scoped = Demo.project.getMethodDecFromIdString("demo.User.scoped(int)");
		// Statement 0 of scoped is the if; the point after the first statement of its then-block
		// lies inside that block.
		Block then = (Block) ((IfStatement) scoped.getBody().statements().get(0)).getThenStatement();
		int inBlock = Demo.project.getPPTAfterStatement((Statement) then.statements().get(0));
		continuouslyTransfer(inBlock, "k == a");
		for (int succ : ProgramPointUtils.getSuccProgramPoints(inBlock))
			assertNull(formula(succ, "k == a"));
	}
}
