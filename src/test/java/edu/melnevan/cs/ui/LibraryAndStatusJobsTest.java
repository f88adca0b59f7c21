package edu.melnevan.cs.ui;

import static edu.melnevan.cs.ui.JobGui.ADD;
import static edu.melnevan.cs.ui.JobGui.SIZE;
import static edu.melnevan.cs.ui.JobGui.click;
import static edu.melnevan.cs.ui.JobGui.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import edu.melnevan.cs.TestProjects;
import edu.melnevan.cs.library.LibTypeNodeInfo;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.Precondition;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.PrePostConditionUtils;

/** Browsing a library type from the project tree, and checking the verification status. */
public class LibraryAndStatusJobsTest {
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	static final String BAG = "package demo;\n"
			+ "import java.util.ArrayList;\n"
			+ "public class Bag {\n"
			+ "\tprivate ArrayList<Integer> items = new ArrayList<Integer>();\n"
			+ "\tpublic int size() {\n\t\treturn items.size();\n\t}\n"
			+ "}\n";

	static final String LIST = "java.util.ArrayList";
	static final String GET = LIST + ".get(int)";

	/** The library view turns the method view's analysis buttons off; a source caret turns them on. */
	@After
	public void leaveLibraryView() throws Exception {
		edt(Demo.methodPane::SwitchToOrdinaryView);
	}

	/** Clicks the component at the rectangle once with the left button. */
	private static void leftClick(Component c, Rectangle r) throws Exception {
		edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 1, r.y + 1, 1, false,
				MouseEvent.BUTTON1)));
	}

	/**
	 * A click on the library type in the tree lists its public methods in a new tab; a click
	 * on the header row shows the class, one on a method row the method in the library view.
	 */
	@Test
	public void browseLibraryType() throws Exception {
		TestProjects.open("demo/Bag.java", BAG);
		TreePath node = null;
		for (Enumeration<?> e = ((DefaultMutableTreeNode) Demo.projectTree.getModel().getRoot())
				.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			if (n.getUserObject() instanceof LibTypeNodeInfo && LIST.equals(((LibTypeNodeInfo) n.getUserObject()).getName()))
				node = new TreePath(n.getPath());
		}
		assertNotNull(node);
		TreePath path = node;
		edt(() -> Demo.projectTree.makeVisible(path));
		leftClick(Demo.projectTree, Demo.projectTree.getPathBounds(path));

		JScrollPane tab = (JScrollPane) Demo.tabPane.getComponentAt(Demo.projectExt.file2tab.get(LIST));
		JListWithAdditionalInfo list = (JListWithAdditionalInfo) tab.getViewport().getView();
		assertTrue(((String) list.getModel().getElementAt(0)).startsWith(LIST + "<"));
		edt(() -> list.setSelectedIndex(0));
		leftClick(list, list.getCellBounds(0, 0));
		assertEquals(LIST, Demo.classPane.getClassId());

		int size = -1;
		for (int i = 1; i < list.getModel().getSize(); i++)
			if (((String) list.getModel().getElementAt(i)).endsWith("\t" + LIST + ".size()"))
				size = i;
		assertTrue(size > 0);
		int row = size;
		edt(() -> list.setSelectedIndex(row));
		leftClick(list, list.getCellBounds(row, row));
		assertEquals(LIST + ".size()", Demo.methodPane.getMethodId());
		assertFalse(JobGui.find(Demo.methodPane, JButton.class, "DFA: null pointer").isEnabled());
	}

	/**
	 * File > Set library folder after "save first": the class mark and the library spec typed
	 * before are loaded into the reloaded project, whose library methods take new specs.
	 */
	@Test
	public void setLibraryFolderKeepsSpecs() throws Exception {
		TestProjects.open("demo/Bag.java", BAG);
		edt(() -> Demo.classPane.loadClass("demo.Bag"));
		click(Demo.classPane, "Mark as Verified");
		assertNotNull(PrePostConditionUtils.insertPrecondition("param0 > 1", GET, false, -1));
		TestProjects.answerDialogs(JOptionPane.YES_OPTION, JOptionPane.OK_OPTION,
				Files.createTempDirectory("lib").toFile());
		click(Demo.menuFile.getPopupMenu(), "Set library folder");
		assertTrue(Demo.project.isVerified("demo.Bag"));
		assertTrue(preconditions().contains("param0 > 1"));
		assertNotNull(PrePostConditionUtils.insertPrecondition("param0 < 100", GET, false, -1));
	}

	/**
	 * A library method's verified mark comes back after File > Save and a new open,
	 * and a precondition added then gets a new id, not one of the loaded.
	 */
	@Test
	public void libraryMethodSpecsAfterSaveAndOpen() throws Exception {
		TestProjects.open("demo/Bag.java", BAG);
		Precondition first = PrePostConditionUtils.insertPrecondition("param0 >= 0", GET, false, -1);
		edt(() -> Demo.methodPane.loadMethod(GET));
		click(Demo.methodPane, "Mark as Verified");
		click(Demo.menuFile.getPopupMenu(), "Save");
		TestProjects.open("demo/Bag.java", BAG);
		assertTrue(Demo.project.isVerified(GET));
		Precondition added = PrePostConditionUtils.insertPrecondition("param0 < 50", GET, false, -1);
		for (Precondition p : Demo.projectExt.methodModels.get(GET).getPreconditions())
			assertTrue(p == added || p.getId() < added.getId());
		assertTrue(preconditions().contains(first.getPreconditionStr()));
	}

	private static List<String> preconditions() {
		List<String> texts = new ArrayList<>();
		for (Precondition p : Demo.projectExt.methodModels.get(GET).getPreconditions())
			texts.add(p.getPreconditionStr());
		return texts;
	}

	/** A proved formula at the exit of the method, proved by a premise at its entrance. */
	private static Formula provedByPremise(String mtd, String premiseText, String text) {
		Formula premise = FormulaUtils.InsertFormula(Demo.project.getMethodEntrance(mtd), new Formula(-1, premiseText, true));
		Formula f = FormulaUtils.InsertFormula(Demo.project.getMethodExit(mtd), new Formula(-1, text, true));
		f.addProvedByObj(premise);
		FormulaUtils.deleteFormula(premise.getId(), Demo.project.getMethodEntrance(mtd));
		return f;
	}

	/**
	 * Formulas whose premise was deleted turn unproved when the status of their method, or of
	 * the type that declares it, is checked.
	 */
	@Test
	public void checkVerificationStatus() throws Exception {
		JobGui.openSample();
		Formula inAdd = provedByPremise(ADD, "v > 0", "v >= 0");
		Formula inSize = provedByPremise(SIZE, "this.count > 0", "this.count >= 0");
		edt(() -> Demo.methodPane.loadMethod(ADD));
		click(Demo.methodPane, "Check the status of method verification");
		assertFalse(inAdd.getStatus());
		assertTrue(inSize.getStatus());
		edt(() -> Demo.classPane.loadClass("demo.Counter"));
		click(Demo.classPane, "Check the status of type declaration verification");
		assertFalse(inSize.getStatus());
	}
}
