/*
 * Opens a project chosen by the user and rebuilds all analysis and tree state for it, keeping
 * everything in the static fields of Demo. actionPerformed finds the src and lib subdirectories
 * and stores their paths. It then runs a fixed sequence: reset counters, clear extension info,
 * parse compilation units into per-package name tables, load or generate program points, load
 * saved project and library states, build interface/class relations, check mandatory function
 * symbols, rebuild the tree, and register library methods. The directory last opened is kept in
 * the user preference node "/edu/melnevan/env" under "lastPath".
 */
package edu.melnevan.cs.ui;

import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.model.Project;
import edu.melnevan.cs.util.FileManager;
import edu.melnevan.cs.util.FunctionUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.ProgramPointUtils;
import edu.melnevan.cs.util.ProjectCompilationUnitGenerator;
import edu.melnevan.cs.util.ProjectImplementRelationGenerator;
import edu.melnevan.cs.util.ProjectTreeNodeGenerator;
import edu.melnevan.cs.util.VariableNameVisitor;
import edu.melnevan.cs.util.persistence.LibStateInFiles;
import edu.melnevan.cs.util.persistence.ProjectStateInOneFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.dom4j.DocumentException;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.PackageDeclaration;

public class ProjectOpenListenerr implements ActionListener {
	public static String input = null;
	/**
	 * One chooser is reused for the project and src dialogs, so each dialog opens in the directory
	 * the previous one was showing.
	 */
	public JFileChooser fileChooserDialog = null;
	public JFrame parent = null;

	public ProjectOpenListenerr() {
		iniJFileChooser();
	}

	/**
	 * The demo argument is not read; the dialog parent is taken from the static Demo.jf.
	 */
	public ProjectOpenListenerr(Demo demo) {
		iniJFileChooser();
		parent = Demo.jf;
	}

	/**
	 * Starts the chooser at the "lastPath" preference that actionPerformed writes; when no path
	 * has been saved yet, the chooser's own default directory is used.
	 */
	private void iniJFileChooser() {
		Preferences pref;
		pref = Preferences.userRoot().node("/edu/melnevan/env");
		String lastPath = pref.get("lastPath", "");
		if (!lastPath.equals("")) {
			fileChooserDialog = new JFileChooser(lastPath);
		} else
			fileChooserDialog = new JFileChooser();
	}

	public void actionPerformed(ActionEvent arg0) {
		fileChooserDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooserDialog
				.setDialogTitle("Choose an Project directory(with src & lib subdirectory)");
		// With the no-argument constructor parent stays null, so the dialog is not tied to any
		// frame.
		int index = fileChooserDialog.showOpenDialog(parent);
		if (index == JFileChooser.APPROVE_OPTION) {
			File file = fileChooserDialog.getSelectedFile();
			String fname = null;
			boolean hasSrc = false;
			boolean hasLib = false;
			// Only immediate children are checked, and a match needs the separator before the
			// name: /home/p/src matches, but /home/p/mysrc does not.
			for (File sub : file.listFiles()) {
				if (sub.isDirectory()
						&& sub.getAbsolutePath().endsWith(
								Demo.fileDelima + "src")) {
					hasSrc = true;
					fname = sub.getAbsolutePath();
					Demo.projectPath = fname;
					Demo.fileDir = fname;
					Preferences pref = Preferences.userRoot().node(
							"/edu/melnevan/env");
					// Remembers the chosen project directory, not its src child, so the next open
					// starts beside both src and lib.
					pref.put("lastPath", file.getAbsolutePath());
				}
				if (sub.isDirectory()
						&& sub.getAbsolutePath().endsWith(
								Demo.fileDelima + "lib")) {
					hasLib = true;
					// libPath becomes every jar found anywhere under lib, collected by genLibPath.
					Demo.libPath = genLibPath(sub);
				}
			}
			// Repeats the src prompt until a directory is approved; cancelling returns without
			// opening anything. Any other dialog result shows the message again.
			while (!hasSrc) {
				if (!hasSrc) {
					JOptionPane.showMessageDialog(null, "This porject has no src subdir,\n"
						+ "Please choose a src directory");
					int srcindex = fileChooserDialog.showOpenDialog(parent);
					if (srcindex == JFileChooser.APPROVE_OPTION) {
						file = fileChooserDialog.getSelectedFile();
						fname = null;
						hasSrc = true;
						fname = file.getAbsolutePath();
						Demo.projectPath = fname;
						Demo.fileDir = fname;
						Preferences pref = Preferences.userRoot().node(
								"/edu/melnevan/env");
						// In this path lastPath holds the src directory that was picked directly.
						pref.put("lastPath", file.getPath());
					} else if (srcindex == JFileChooser.CANCEL_OPTION)
						return;
				}
				// continue re-tests the loop condition, which is now false, so the loop ends
				// either here or at the break below.
				if (hasLib)
					continue;
				// asking for a lib directory is switched off
				int needlib = JOptionPane.NO_OPTION;
				if (needlib == JOptionPane.YES_OPTION) {
					int libindex = fileChooserDialog.showOpenDialog(parent);
					if (libindex == JFileChooser.APPROVE_OPTION) {
						file = fileChooserDialog.getSelectedFile();
						fname = null;
						hasLib = true;
						fname = file.getAbsolutePath();
						Demo.libPath = genLibPath(file);
					}
					else if(libindex == JFileChooser.CANCEL_OPTION)
						break;
				} else
					break;
			}

			// Counters and extension info are reset before parsing. This way a second open does
			// not mix with numbering or units from the previous project.
			init();
			Demo.projectExt.clearExtProjectInfo();
			// Fills projectUnits and packageTypes, which the implement-relation step below reads.
			initCompilationUnits();
			Project pro = null;
			try {
				// Looks up saved program points for the src path. Any exception is printed and
				// leaves pro null, which falls through to fresh generation.
				pro = FileManager.getPPTs(fname);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// With no saved state, program points are generated for a new Project and then saved,
			// so the next open of this directory can load them.
			if (pro == null) {
				pro = new Project(Demo.projectPath);
				Demo.project = pro;
				try {
					ProgramPointUtils.generateProgramPointForPro(pro);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Map<String, InterfaceModel> ifmodel = Demo.projectExt.interfaceModels;
				InterfaceModel model = ifmodel.get("test2.MyComparable");
				try {
					FileManager.savePPTs(pro);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				// The boolean result is ignored, and a DocumentException is only printed, so
				// opening continues either way.
				loadModels();
			} catch (DocumentException e2) {
				e2.printStackTrace();
			}

			// generate interface-class relationship.
			ProjectImplementRelationGenerator.createImplementRelation(
					new File(Demo.fileDir), Demo.projectExt.projectUnits);
			System.out.println("Interface/class hierarchy generated!");
			
			// test FunctionUtils
		 	FunctionUtils.testAndGenerateMandatoryFuncSymbols();

			// create tree;
			initProjectTree();
			
			// Runs last, reading the library types recorded on Demo.project.
			initLibMethods();
		}
	}
	
	/**
	 * Walks every library type known to the project, skipping names the project itself declares.
	 * Each declared method is registered under the id MethodUtils builds for it, so project types
	 * never contribute library methods.
	 */
	static void initLibMethods(){
		List<IMethodBinding> imbs = new ArrayList<IMethodBinding>();
		Hashtable<String, ITypeBinding> usedlibs = Demo.project.getLibraryTypes();
		Enumeration<String> keys = usedlibs.keys();
		while(keys.hasMoreElements()){
			String typeName = keys.nextElement();
			if(!Demo.project.projectContainType(typeName)){
				ITypeBinding itb = usedlibs.get(typeName);
				for(IMethodBinding imb:itb.getDeclaredMethods()){
					String methodId = MethodUtils.getMethodIdStr(imb);
					Demo.project.addLibMethod(methodId, imb);
				}
			}
		}
	}

	/**
	 * Collects jars depth-first: lib/a.jar and lib/ext/b.jar both end up in the array, in the
	 * order listFiles returns them.
	 */
	public static String[] genLibPath(File libdir) {
		List<String> paths = new ArrayList<String>();
		genLibPathRecur(libdir, paths);
		return paths.toArray(new String[0]);
	}

	private static void genLibPathRecur(File libdir, List<String> paths) {
		if(libdir.isDirectory()){
			for(File sub : libdir.listFiles()){
				genLibPathRecur(sub, paths);
			}
		}else if(libdir.getAbsolutePath().endsWith(".jar")){
			paths.add(libdir.getAbsolutePath());
		}
	}
	
	/**
	 * Zeroes the numbering counters so ids for the new project start again from zero.
	 */
	static void init() {
		Demo.AssertCount = 0;
		Demo.FuncSymbolCount = 0;
		Demo.FunctionCount = 0;
		Demo.ConstraintCount = 0;
		Demo.ConstraintTemplateCount = 0;
		Demo.PreconditionCount = 0;
		Demo.PostconditionCount = 0;
		Demo.AssertionVariableCount = 0;
	}
	
	/**
	 * initialize compilation units;
	 */
	static void initCompilationUnits(){
		ProjectCompilationUnitGenerator.createCompilationUnit(
				new File(Demo.fileDir), Demo.projectExt.projectUnits,
				Demo.projectExt.packageTypes);
		// The units of one package fill the one NameTable stored under its package name; units
		// without a package declaration are not stored.
		for (String cuName : Demo.projectExt.projectUnits.keySet()) {
			CompilationUnit cu = Demo.projectExt.projectUnits.get(cuName);
			PackageDeclaration pd = cu.getPackage();
			String packName = null;
			if (pd != null) {
				packName = pd.getName().getFullyQualifiedName();
			}
			// getOrDefault followed by put stores a new table for the first unit of a package and
			// reuses it for later units. Units without a package still get visited, but into a
			// throwaway table.
			NameTable pack = packName == null ? new NameTable()
					: Demo.projectExt.packageTypes.getOrDefault(packName, new NameTable());
			cu.accept(new VariableNameVisitor(cuName, pack));
			if (packName != null)
				Demo.projectExt.packageTypes.put(packName, pack);
		}
	}


	/**
	 * initialize project tree.
	 */
	static void initProjectTree(){
		// The root node is labelled with the src path, and both root fields point to it.
		Demo.root = new DefaultMutableTreeNode(Demo.fileDir);
		Demo.projectRoot = Demo.root;
		ProjectTreeNodeGenerator.createTotalTree(new File(Demo.fileDir),
				Demo.projectRoot);

		// On a later open the tree and scroll pane are rebuilt and the split panes reassembled; on
		// the first open they are created fresh. Both branches end with the same layout.
		if (Demo.projectTree != null) {
			Demo.projectTree.removeAll();
			Demo.projectTree = new JTree(Demo.root);
			Demo.projectTree.setCellRenderer(new ProjectTreeRenderer());
			Demo.projectTree.getSelectionModel().setSelectionMode(
					TreeSelectionModel.SINGLE_TREE_SELECTION);
			Demo.projectTree.addMouseListener(new ProjectTreeMouseListener());
			Demo.projectTree.setVisible(true);
			Demo.jscrollPaneJTree.removeAll();
			Demo.jscrollPaneJTree = new JScrollPane(Demo.projectTree);
			Demo.jscrollPaneJTree.setMinimumSize(new Dimension(300, 600));
			Demo.jf.getContentPane().remove(Demo.jscrollPaneJTree);
			Demo.jf.getContentPane().repaint();
			// Gives the tree pane a fifth of the split width.
			Demo.jSplitPane.setDividerLocation(0.2);
			Demo.jSplitPane.add(Demo.jscrollPaneJTree, JSplitPane.LEFT);
			Demo.northeastSplitPane.add(Demo.tabPane, JSplitPane.LEFT);
			Demo.northeastSplitPane.add(Demo.operationPane, JSplitPane.RIGHT);
			Demo.rightSplitPane.add(Demo.northeastSplitPane, JSplitPane.TOP);
			Demo.rightSplitPane.add(Demo.jscrollPaneForTmpJta,
					JSplitPane.BOTTOM);
			// A right pane the user has hidden stays hidden after the rebuild.
			if (Demo.rightPaneHidden)
				Demo.rightSplitPane.setVisible(false);
			Demo.jSplitPane.add(Demo.rightSplitPane, JSplitPane.RIGHT);
			Demo.jf.getContentPane().add(Demo.jSplitPane, BorderLayout.CENTER);
			Demo.jf.setVisible(true);
			Demo.jscrollPaneJTree.updateUI();
			Demo.projectTree.updateUI();
		} else {
			Demo.projectTree = new JTree(Demo.root);
			Demo.projectTree.setCellRenderer(new ProjectTreeRenderer());
			Demo.projectTree.getSelectionModel().setSelectionMode(
					TreeSelectionModel.SINGLE_TREE_SELECTION);
			Demo.projectTree.addMouseListener(new ProjectTreeMouseListener());
			Demo.projectTree.setVisible(true);
			Demo.jscrollPaneJTree = new JScrollPane(Demo.projectTree);
			Demo.jscrollPaneJTree.setMinimumSize(new Dimension(300, 600));
			Demo.jSplitPane.add(Demo.jscrollPaneJTree, JSplitPane.LEFT);
			Demo.northeastSplitPane.add(Demo.tabPane, JSplitPane.LEFT);
			Demo.northeastSplitPane.add(Demo.operationPane, JSplitPane.RIGHT);
			Demo.rightSplitPane.add(Demo.northeastSplitPane, JSplitPane.TOP);
			Demo.rightSplitPane.add(Demo.jscrollPaneForTmpJta,
					JSplitPane.BOTTOM);
			if (Demo.rightPaneHidden)
				Demo.rightSplitPane.setVisible(false);
			Demo.jSplitPane.add(Demo.rightSplitPane, JSplitPane.RIGHT);
			Demo.jf.getContentPane().add(Demo.jSplitPane, BorderLayout.CENTER);
			Demo.jf.setVisible(true);
			Demo.jscrollPaneJTree.updateUI();
			Demo.projectTree.updateUI();
		}
		// The operation pane starts hidden after every open.
		Demo.operationPane.setVisible(false);
	}

	/**
	 * load the saved project state and the library specifications.
	 * 
	 * @throws DocumentException
	 */
	static boolean loadModels() throws DocumentException {
		// Both loads are always attempted, and the type check runs whatever they return. The
		// method returns true only when both the project and library states loaded.
		boolean projectLoaded = new ProjectStateInOneFile().load();
		if (projectLoaded)
			System.out.println("Project Loaded");
		boolean libLoaded = new LibStateInFiles().load();
		if (libLoaded)
			System.out.println("Library specifications loaded");
		Demo.project.CheckTheTypeOfFuncDefinitions();
		if (projectLoaded && libLoaded)
			return true;
		return false;
	}
}
