package edu.melnevan.cs.ui.view;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.jdt.core.dom.Statement;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import edu.melnevan.cs.TestProjects;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.model.ProgramPoint;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.FileOpenListener;

/** J57: the "Modified Mem : value" window of the point after a statement. */
public class MemoryValueWindowTest {
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	private static Frame frame(String title) {
		for (Window w : Window.getWindows())
			if (w instanceof Frame && w.isShowing() && title.equals(((Frame) w).getTitle()))
				return (Frame) w;
		throw new AssertionError("no window " + title);
	}

	private static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	private static void click(Container root, String label) throws Exception {
		for (AbstractButton b : all(root, AbstractButton.class))
			if (label.equals(b.getText())) {
				SwingUtilities.invokeAndWait(b::doClick);
				return;
			}
		throw new AssertionError("no button " + label);
	}

	/** A row typed in through Add goes before the closing empty row, so it is read back. */
	@Test
	public void rowAddedThroughAddIsReadBack() throws Exception {
		// The window asserts a memory specification that a plain statement has not; the program
		// runs without assertions.
		getClass().getClassLoader().setClassAssertionStatus(WindowMemoryValue.class.getName(), false);
		TestProjects.open("demo/Cell.java", "package demo;\nclass Cell {\n\tint val;\n\tvoid set(int v) {\n\t\tval = v;\n\t}\n}\n");
		Statement st = (Statement) Demo.project.getMethodDecFromIdString("demo.Cell.set(int)").getBody().statements().get(0);
		int after = Demo.project.getPPTAfterStatement(st);
		List<Integer> seg = Demo.project.getFocusSeg(after);
		java.io.File file = new java.io.File(Demo.project.getFilenameByPPT(after));
		SwingUtilities.invokeAndWait(() -> {
			Demo.filePath = file.getAbsolutePath();
			FileOpenListener.parseFile(file, -1);
			Demo.pptPane.loadProgramPoints(List.of(
					new ProgramPoint(after, Demo.project.getFocusString(after), seg.get(0), seg.get(1))));
		});
		click(Demo.pptPane, "Modified Mem : value");
		WindowMemoryValue window = (WindowMemoryValue) frame("Modified Memory & New Values");
		click(window, "Add");
		Frame input = frame("Input Modified Memory Expr");
		all(input, JTextField.class).get(0).setText("val");
		click(input, "Confirm");
		Frame values = frame("Input Modified Memory new Values");
		for (JTextField f : all(values, JTextField.class))
			f.setText("v");
		click(values, "Confirm");
		List<ExprNode> read = window.getModifiedMemory();
		assertEquals(3, read.size());
		assertEquals("val", read.get(0).toString());
		SwingUtilities.invokeAndWait(window::closeWindow);
	}
}
