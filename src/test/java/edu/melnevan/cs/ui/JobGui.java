package edu.melnevan.cs.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import edu.melnevan.cs.TestProjects;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPoint;
import edu.melnevan.cs.model.ProgramPointModel;

/**
 * The sample project of the job tests and the few Swing steps they share: clicking a labelled
 * button or menu item, reading a table column, showing one program point in the PPT view.
 */
public final class JobGui {
	/**
	 * Shape and Counter share one file. In add(int), the then branch calls inc() without a
	 * receiver, which the Distinct test depends on.
	 */
	static final String COUNTER = "package demo;\n"
			+ "interface Shape {\n"
			+ "\tint size();\n"
			+ "\tvoid add(int v);\n"
			+ "}\n"
			+ "public class Counter implements Shape {\n"
			+ "\tprivate int count = 0;\n"
			+ "\tprivate Object tag = null;\n"
			+ "\tpublic Counter() {\n"
			+ "\t\tcount = 0;\n"
			+ "\t}\n"
			+ "\tpublic int size() {\n"
			+ "\t\treturn count;\n"
			+ "\t}\n"
			+ "\tpublic void add(int v) {\n"
			+ "\t\tif (v > 0) {\n"
			+ "\t\t\tinc();\n"
			+ "\t\t} else {\n"
			+ "\t\t\tcount = 0;\n"
			+ "\t\t}\n"
			+ "\t}\n"
			+ "\tprivate void inc() {\n"
			+ "\t\tcount = count + 1;\n"
			+ "\t}\n"
			+ "}\n";
	/**
	 * run(Counter) calls Counter's methods from another class. In scoped(int), k is declared
	 * inside the if block.
	 */
	static final String USER = "package demo;\n"
			+ "class User {\n"
			+ "\tint run(Counter c) {\n"
			+ "\t\tc.add(1);\n"
			+ "\t\treturn c.size();\n"
			+ "\t}\n"
			+ "\tint scoped(int a) {\n"
			+ "\t\tif (a > 0) {\n"
			+ "\t\t\tint k = a;\n"
			+ "\t\t}\n"
			+ "\t\treturn a;\n"
			+ "\t}\n"
			+ "}\n";

	static final String ADD = "demo.Counter.add(int)";
	static final String SIZE = "demo.Counter.size()";

	private JobGui() {
	}

	public static void openSample() throws Exception {
		TestProjects.open("demo/Counter.java", COUNTER, "demo/User.java", USER);
	}

	/**
	 * Unlike Runnable, a Step may throw checked exceptions, which edt passes on to the test.
	 */
	public interface Step {
		void run() throws Exception;
	}

	/** Runs the step on the event dispatch thread, as a user action would. */
	public static void edt(Step step) throws Exception {
		// A one-slot array carries the exception out of the lambda, which can capture only
		// effectively final locals. The exception is rethrown on the test thread. invokeAndWait
		// throws an Error when called on the dispatch thread, so edt must never be nested inside a
		// step.
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
	}

	/**
	 * Depth-first search that returns the first match in component order, or null. A null text
	 * matches any component of the type. A non-null text matches only a button or menu item whose
	 * label equals it exactly.
	 */
	public static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (text == null
					|| (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Clicks the enabled button or menu item with this label. */
	public static void click(Container root, String label) throws Exception {
		AbstractButton b = find(root, AbstractButton.class, label);
		assertNotNull(label, b);
		// The enabled check comes first because doClick on a disabled button fires nothing, and
		// the test would go on silently.
		assertTrue(label + " is disabled", b.isEnabled());
		edt(b::doClick);
	}

	/** Clicks a button whose job hangs on a mouse listener instead of an action listener. */
	public static void mouseClick(Container root, String label) throws Exception {
		AbstractButton b = find(root, AbstractButton.class, label);
		assertNotNull(label, b);
		// A single left click at (2,2) of the button, with no enabled check.
		edt(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false,
				MouseEvent.BUTTON1)));
	}

	/** All components of the type, in layout order. */
	public static <T extends Component> List<T> all(Container root, Class<T> type) {
		// Pre-order: a matching container is listed before the matches inside it.
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	/** A private field of a view (a table or popup menu the view offers no getter for). */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField looks only in the runtime class itself. A field declared in a
		// superclass throws NoSuchFieldException, and the name must match the declaration exactly.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** Clicks an item of a view's popup menu (as after a right click on a table row). */
	static void popupItem(Object view, String menuField, String label) throws Exception {
		click(JobGui.<Container>field(view, menuField), label);
	}

	/** Clicks an item of the project tree's class or method popup for the type or method id. */
	static void treeItem(String menuField, String id, String label) throws Exception {
		for (MouseListener l : Demo.projectTree.getMouseListeners())
			if (l instanceof ProjectTreeMouseListener) {
				// The id is set before the popup item is clicked, because the item acts on the
				// current toggle id.
				Demo.setCurToggleID(id);
				popupItem(l, menuField, label);
				return;
			}
		throw new AssertionError("no project tree listener");
	}

	static List<String> column(JTable table, int col) {
		List<String> values = new ArrayList<>();
		for (int r = 0; r < table.getModel().getRowCount(); r++) {
			Object v = table.getModel().getValueAt(r, col);
			// Null cells stay null, so list indexes match row indexes.
			values.add(v == null ? null : v.toString());
		}
		return values;
	}

	/** The first row whose cell in col contains text, or -1. */
	static int row(JTable table, int col, String text) {
		List<String> values = column(table, col);
		for (int r = 0; r < values.size(); r++)
			if (values.get(r) != null && values.get(r).contains(text))
				return r;
		return -1;
	}

	static void select(JTable table, int row) throws Exception {
		// Guards against row() having returned -1.
		assertTrue("no such row", row >= 0);
		edt(() -> table.setRowSelectionInterval(row, row));
	}

	/** The shown frame whose title starts with the prefix. */
	public static Frame frame(String titlePrefix) {
		// Returns the first showing frame in Window.getWindows() order.
		for (Window w : Window.getWindows())
			if (w instanceof Frame && w.isShowing() && ((Frame) w).getTitle().startsWith(titlePrefix))
				return (Frame) w;
		throw new AssertionError("no window " + titlePrefix);
	}

	public static List<Formula> formulas(int ppt) {
		ProgramPointModel m = Demo.projectExt.pptModels.get(ppt);
		// A point with no model yields an empty list, never null.
		return m == null ? Collections.<Formula>emptyList() : m.getFormulas();
	}

	/**
	 * Exact text match. Returns null when no formula at the point has that text.
	 */
	public static Formula formula(int ppt, String text) {
		for (Formula f : formulas(ppt))
			if (text.equals(f.getFormula()))
				return f;
		return null;
	}

	/** Shows the program point in the PPT view, as the caret listener of its source tab does. */
	public static void showPpt(int ppt) throws Exception {
		// The file and focus segment are read before the EDT step. seg holds the start at index 0
		// and the end at index 1.
		File file = new File(Demo.project.getFilenameByPPT(ppt));
		List<Integer> seg = Demo.project.getFocusSeg(ppt);
		edt(() -> {
			Demo.filePath = file.getAbsolutePath();
			FileOpenListener.parseFile(file, -1);
			Demo.pptPane.loadProgramPoints(Collections.singletonList(
					new ProgramPoint(ppt, Demo.project.getFocusString(ppt), seg.get(0), seg.get(1))));
		});
	}

	/** The formula table of the PPT view. */
	static JTable pptTable() {
		return find(Demo.pptPane, JTable.class, null);
	}
}
