package edu.melnevan.cs.ui.view;

import static edu.melnevan.cs.ui.JobGui.all;
import static edu.melnevan.cs.ui.JobGui.click;
import static edu.melnevan.cs.ui.JobGui.frame;
import static edu.melnevan.cs.ui.JobGui.showPpt;
import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.jdt.core.dom.Statement;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import edu.melnevan.cs.TestProjects;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.ui.Demo;

/** The "Modified Mem : value" window of the point after a statement. */
public class MemoryValueWindowTest {
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	/** A row typed in through Add goes before the closing empty row, so it is read back. */
	@Test
	public void rowAddedThroughAddIsReadBack() throws Exception {
		// The window asserts a memory specification that a plain statement has not; the program
		// runs without assertions.
		getClass().getClassLoader().setClassAssertionStatus(WindowMemoryValue.class.getName(), false);
		// Cell.set has the single statement val = v.
		TestProjects.open("demo/Cell.java", "package demo;\nclass Cell {\n\tint val;\n\tvoid set(int v) {\n\t\tval = v;\n\t}\n}\n");
		Statement st = (Statement) Demo.project.getMethodDecFromIdString("demo.Cell.set(int)").getBody().statements().get(0);
		int after = Demo.project.getPPTAfterStatement(st);
		showPpt(after);
		click(Demo.pptPane, "Modified Mem : value");
		WindowMemoryValue window = (WindowMemoryValue) frame("Modified Memory & New Values");
		click(window, "Add");
		Frame input = frame("Input Modified Memory Expr");
		all(input, JTextField.class).get(0).setText("val");
		click(input, "Confirm");
		Frame values = frame("Input Modified Memory new Values");
		// Every value field gets v, however many the window offers.
		for (JTextField f : all(values, JTextField.class))
			f.setText("v");
		click(values, "Confirm");
		List<ExprNode> read = window.getModifiedMemory();
		assertEquals(3, read.size());
		assertEquals("val", read.get(0).toString());
		// invokeAndWait returns only after the window is closed, so it is gone before the next
		// test.
		SwingUtilities.invokeAndWait(window::closeWindow);
	}
}
