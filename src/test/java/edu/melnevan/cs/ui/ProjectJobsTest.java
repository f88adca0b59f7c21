/*
 * Runs the menu-bar jobs and source navigation on small projects written to disk by
 * TestProjects.open, or on the sample from JobGui.openSample. Each test opens its own project or
 * starts the application fresh, since opening replaces the Demo statics. The checks go through the
 * project model where they can: tree nodes, information and program points at text offsets, loop
 * counts, and formulas at points. For the GUI, they look at what the job leaves behind, namely the
 * shown frame, the caret position, the saved file and the stored preference.
 */
package edu.melnevan.cs.ui;

import static edu.melnevan.cs.ui.JobGui.ADD;
import static edu.melnevan.cs.ui.JobGui.click;
import static edu.melnevan.cs.ui.JobGui.edt;
import static edu.melnevan.cs.ui.JobGui.formula;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import edu.melnevan.cs.TestProjects;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.Information;
import edu.melnevan.cs.smtSover.Z3.Z3Solver;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.info.LoopInfo;

/** Project-level jobs of the menu bar, and the navigation in an opened project. */
public class ProjectJobsTest {
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	/**
	 * sum holds one basic for loop and one while loop; gatherLoopInfo's expected counts of 2, 1
	 * and 1 come from these two loops.
	 */
	private static final String LOOPS = "package demo;\n"
			+ "class Loops {\n"
			+ "\tint sum(int[] a) {\n"
			+ "\t\tint s = 0;\n"
			+ "\t\tfor (int i = 0; i < a.length; i++) { s = s + a[i]; }\n"
			+ "\t\twhile (s > 10) { s--; }\n"
			+ "\t\treturn s;\n"
			+ "\t}\n"
			+ "}\n";

	/** The node of the tree, found by its label path under the root. */
	private static DefaultMutableTreeNode node(String... labels) {
		// Descends from Demo.projectRoot one level per label, matching each label against a child
		// at that level.
		DefaultMutableTreeNode cur = Demo.projectRoot;
		for (String label : labels) {
			DefaultMutableTreeNode found = null;
			for (int i = 0; i < cur.getChildCount(); i++) {
				DefaultMutableTreeNode c = (DefaultMutableTreeNode) cur.getChildAt(i);
				// Children are compared by their user object's text. The loop does not stop early,
				// so when two children share a label the last one wins.
				if (label.equals(c.getUserObject().toString()))
					found = c;
			}
			// The label is the failure message, naming the level at which the path broke off.
			assertNotNull(label, found);
			cur = found;
		}
		return cur;
	}

	/**
	 * Each piece of information becomes "type detail", for example "class demo.Counter".
	 */
	private static List<String> info(File file, int pos) {
		List<String> found = new ArrayList<>();
		for (Information i : Demo.project.getInfo(file.getAbsolutePath(), pos))
			found.add(i.getType() + " " + i.getDetail());
		return found;
	}

	/** The tree lists packages, files, classes and methods; points and information exist. */
	@Test
	public void openJavaProject() throws Exception {
		// open takes path and content pairs, here two files in package demo.
		File dir = TestProjects.open("demo/Counter.java", JobGui.COUNTER, "demo/Loops.java", LOOPS);
		assertNotNull(node("demo", "Counter.java", "Counter", "add"));
		File counter = TestProjects.source(dir, "demo/Counter.java");
		// The offsets are computed from the COUNTER text itself, so they point into the file
		// because that file was written from this text.
		assertEquals(List.of("class demo.Counter"), info(counter, JobGui.COUNTER.indexOf("Counter implements")));
		// lastIndexOf takes the last occurrence of "add(int v)" in the source.
		assertEquals(List.of("method " + ADD), info(counter, JobGui.COUNTER.lastIndexOf("add(int v)")));
		int entrance = Demo.project.getMethodEntrance(ADD);
		assertEquals(counter.getAbsolutePath(), Demo.project.getFilenameByPPT(entrance));
		// An offset inside a statement maps to at least one program point.
		assertTrue(Demo.project.getProgramPoint(counter.getAbsolutePath(), JobGui.COUNTER.indexOf("inc();")).size() > 0);
	}

	@Test
	public void gatherLoopInfo() throws Exception {
		TestProjects.open("demo/Loops.java", LOOPS);
		LoopInfo li = MethodUtils.getLoopInfoForMethodsInProject();
		assertEquals(2, li.getLoopMethodCount());
		assertEquals(1, li.getBasicForloopMethodCount());
		assertEquals(1, li.getWhileloopMethodCount());
	}

	/** The frame starts from User, which nothing refers to, and lists Counter under it. */
	@Test
	public void showClassReference() throws Exception {
		JobGui.openSample();
		// The menu item is reached through the Edit menu's popup.
		click(Demo.menuEdit.getPopupMenu(), "Show class reference");
		javax.swing.JTree tree = null;
		// The class-reference frame is recognised as a showing frame with an empty title; if none
		// matches, tree stays null and the next line fails.
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof java.awt.Frame && w.isShowing() && ((java.awt.Frame) w).getTitle().isEmpty())
				tree = JobGui.find((java.awt.Frame) w, javax.swing.JTree.class, null);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		// User is the first child of the root because nothing refers to it, and Counter, which
		// User refers to, hangs under it.
		assertEquals("demo.User", root.getChildAt(0).toString());
		assertEquals("demo.Counter", root.getChildAt(0).getChildAt(0).toString());
		java.awt.Window shown = javax.swing.SwingUtilities.getWindowAncestor(tree);
		// The frame is disposed so it does not linger into later tests.
		edt(shown::dispose);
	}

	/**
	 * The caret in a statement shows the points there, Next steps to the next one;
	 * the caret on a method's header opens its method view.
	 */
	@Test
	public void inspectProgramPointsAtTheCaret() throws Exception {
		File dir = TestProjects.open("demo/Counter.java", JobGui.COUNTER);
		File counter = TestProjects.source(dir, "demo/Counter.java");
		int pos = JobGui.COUNTER.indexOf("inc();");
		// The ids are sorted so that get(0) is the smallest, which the view must show first, and
		// get(1) the one Next moves to.
		List<Integer> ppts = Demo.project.getProgramPoint(counter.getAbsolutePath(), pos);
		Collections.sort(ppts);
		assertTrue(ppts.size() > 1);
		edt(() -> {
			// filePath is set inside the same edt call, before parseFile reads the file at the
			// caret offset.
			Demo.filePath = counter.getAbsolutePath();
			FileOpenListener.parseFile(counter, pos);
		});
		assertTrue(Demo.InfoAndOperatoinWindow.isVisible());
		assertEquals((int) ppts.get(0), Demo.pptPane.getProgramPointId());
		JobGui.mouseClick(Demo.pptPane, "Next");
		assertEquals((int) ppts.get(1), Demo.pptPane.getProgramPointId());
		// Only the caret moves here; landing on add's header alone must switch the method view to
		// ADD.
		edt(() -> Demo.jta.setCaretPosition(JobGui.COUNTER.lastIndexOf("add(int v)")));
		assertEquals(ADD, Demo.methodPane.getMethodId());
	}

	/** Save writes the formula, Reload reads it back, a backslash before n included. */
	@Test
	public void saveAndReloadSpecifications() throws Exception {
		File dir = TestProjects.open("demo/Counter.java", JobGui.COUNTER);
		int entrance = Demo.project.getMethodEntrance(ADD);
		Formula f = FormulaUtils.InsertFormula(entrance, new Formula(FormulaUtils.generateFormId(), "v != 0", false));
		// The Java literal gives the text "a\nb" != "c" with a real backslash followed by n, which
		// must survive saving and reloading unchanged.
		String slash = "\"a\\nb\" != \"c\"";
		FormulaUtils.InsertFormula(entrance, new Formula(FormulaUtils.generateFormId(), slash, false));
		click(Demo.menuFile.getPopupMenu(), "Save");
		// Save writes the specifications to src/scl_specification.xml under the project folder.
		String saved = new String(Files.readAllBytes(new File(dir, "src/scl_specification.xml").toPath()));
		assertTrue(saved, saved.contains("v != 0"));
		// Only the first formula is deleted in memory, so its return after Reload can only come
		// from the saved file.
		FormulaUtils.deleteFormula(f.getId(), entrance);
		assertNull(formula(entrance, "v != 0"));
		click(Demo.menuFile.getPopupMenu(), "Reload");
		assertNotNull(formula(entrance, "v != 0"));
		assertNotNull(formula(entrance, slash));
	}

	/** The chosen executable is used and remembered. */
	@Test
	public void setZ3Executable() throws Exception {
		// The application starts without any project, since the Z3 path job does not need one.
		TestProjects.start();
		String before = Z3Solver.Z3Loc;
		try {
			// The file chooser is answered with /usr/bin/z3.
			TestProjects.answerDialogs(new File("/usr/bin/z3"));
			click(Demo.menuFile.getPopupMenu(), "Set Z3 executable file path");
			assertEquals("/usr/bin/z3", Z3Solver.Z3Loc);
			// The path is also stored under the user preference node and key "Z3Solver.Z3Loc". The
			// finally block restores the static field only, not this entry.
			assertEquals("/usr/bin/z3", Preferences.userRoot().node("Z3Solver.Z3Loc").get("Z3Solver.Z3Loc", null));
		} finally {
			Z3Solver.Z3Loc = before;
		}
	}

	/** From the point after c.add(1), the source of Counter opens at add's declaration. */
	@Test
	public void goToMethodDeclaration() throws Exception {
		File dir = TestProjects.open("demo/Counter.java", JobGui.COUNTER, "demo/User.java", JobGui.USER);
		int after = -1;
		// Program point ids run from 1 to getProgramPointNum. The last point preceded by a call
		// named add is kept, and after stays -1 if there is none.
		for (int p = 1; p <= Demo.project.getProgramPointNum(); p++) {
			Expression e = Demo.project.getExpressionBeforePPT(p);
			if (e instanceof MethodInvocation && ((MethodInvocation) e).getName().getIdentifier().equals("add"))
				after = p;
		}
		JobGui.showPpt(after);
		click(Demo.pptPane, "Go to method declaration");
		File counter = TestProjects.source(dir, "demo/Counter.java");
		assertEquals(counter.getAbsolutePath(), Demo.filePath);
		// The caret must land at the start of add's declaration.
		assertEquals(JobGui.COUNTER.indexOf("public void add"), Demo.jta.getCaretPosition());
	}

	/** File > Set library folder: the project is reloaded against the jars of the chosen folder. */
	@Test
	public void setLibraryFolder() throws Exception {
		File dir = TestProjects.open("demo/Counter.java", JobGui.COUNTER);
		File lib = Files.createTempDirectory("lib").toFile();
		// The jar that holds antlr.CommonAST is copied in, so the folder contains one real jar.
		File jar = new File(antlr.CommonAST.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.copy(jar.toPath(), new File(lib, "antlr.jar").toPath());
		Object before = Demo.project;
		// The answers are queued in order: NO_OPTION for the first dialog, then lib for the folder
		// chooser.
		TestProjects.answerDialogs(JOptionPane.NO_OPTION, lib);
		click(Demo.menuFile.getPopupMenu(), "Set library folder");
		assertEquals(new File(lib, "antlr.jar").getAbsolutePath(), Demo.libPath[0]);
		// Identity comparison: the job must have built a new project object rather than reusing
		// the old one.
		assertTrue(before != Demo.project);
		assertTrue(Demo.project.getMethodEntrance(ADD) > 0);
		assertNotNull(node("demo", "Counter.java", "Counter", "add"));
		// The project path is the src folder inside the opened directory.
		assertEquals(dir.getAbsolutePath() + File.separator + "src", Demo.projectPath);
	}
}
