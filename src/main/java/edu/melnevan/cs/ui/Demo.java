/*
 * Builds the tool's main Swing window and holds the application-wide state in static fields that
 * listeners, views and other classes read and write. main picks the library specification folder
 * and creates a single Demo on the event dispatch thread. The constructor builds the text and
 * table widgets, the tabbed pane, the menus (through initMenuFile), split panes and views, then
 * shows a 1200x800 frame plus a hidden operation window. A tab change listener keeps filePath and
 * jta pointing at the selected tab's file. getCUByFilePath and refreshViews give other code access
 * to the parsed units and the views.
 */
package edu.melnevan.cs.ui;

import edu.melnevan.cs.ui.view.ClassView;
import edu.melnevan.cs.ui.view.EmptyOperationPanel;
import edu.melnevan.cs.ui.view.InterfaceView;
import edu.melnevan.cs.ui.view.MethodView;
import edu.melnevan.cs.ui.view.ModelSync;
import edu.melnevan.cs.ui.view.ProgramPointView;
import edu.melnevan.cs.util.info.LoopInfoGatherListener;
import edu.melnevan.cs.util.persistence.LibStateInFiles;
import edu.melnevan.cs.util.persistence.ProjectStateInOneFile;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.jdt.core.dom.CompilationUnit;

public class Demo implements java.awt.event.ActionListener {
	/**
	 * Set by the constructor from the folder main chose; null until a Demo is built.
	 */
	static public String libDirName = null;

	static public String osName = java.lang.System.getProperty("os.name");

	/**
	 * main builds a Demo only while this is null, so at most one instance comes from main.
	 */
	public static Demo theDemoInstance = null;

	/**
	 * A backslash when the "os.name" property starts with "Win" (e.g. "Windows"), otherwise "/".
	 */
	public static String fileDelima = java.lang.System.getProperty("os.name").startsWith("Win") ? "\\" : "/";
	// variables about parsing

	public static int curPosInFile;
	public static int AssertCount = 0;
	public static int FuncSymbolCount = 0;
	public static int FunctionCount = 0;
	public static int ConstraintTemplateCount = 0;
	public static int ConstraintCount = 0;
	public static int PreconditionCount = 0;
	public static int PostconditionCount = 0;
	public static int AssertionVariableCount = 0;
	public static boolean rightPaneHidden = true;
	public static int divideLocation = 400;
	public static double proportionalLocation = 1.0;
	public static double northeastSplitPaneDividerLocation = 0.5;//0~1
	public static JPanel jscrollPaneForTmpJta;
	public static JScrollPane jscrollPaneForSearch;
	public static JTextArea pptInfo;
	public static SearchPanel searchPanel;
	public static JPanel bottomPane;
	public static JTable globPropTable;
	public static JTable funDefTable;
	public static JTabbedPane tabPane = null;


	public static String fileContent = null;
	public static CompilationUnit fileCU = null;
	public static String fileName = null;
	public static String fileDir = null;

	public static JFrame jf;
	public static JSplitPane jSplitPane;
	public static JSplitPane rightSplitPane;
	public static JSplitPane northeastSplitPane;
	public static JPanel operationPane;
	public static JPanel nOperationPane;
	/**
	 * The text area of the selected tab; the tab change listener reassigns it together with
	 * filePath.
	 */
	public static JTextArea jta = null;

	public static JScrollPane jscrollPaneForJTA;
	public static JScrollPane jscrollPaneJTree;
	public static JScrollPane jscrollPane3;
	public static JTree projectTree;
	public static JTree fileTree;
	// menu bar
	public static JMenuBar mBar;
	// menu -> file
	public static JMenu menuFile;
	public static JMenu menuEdit;
	public static JMenuItem openProject;
	public static JMenuItem doEncapAnalysis;
	public static JMenuItem mntmSave;
	public static JMenuItem setLib;
	public static JMenuItem setZ3File;
	public static JMenuItem loadLibSpec;
	public static JMenuItem loopInfo;

	public static String projectPath;

	public static edu.melnevan.cs.model.Project project;
	public static edu.melnevan.cs.model.ExtProjectInfo projectExt;

	/**
	 * Path of the file in the selected tab, kept in step with jta by the tab change listener.
	 */
	public  static String filePath;
	public static String[] libPath;
	public static String text;
	public static String preChar;
	public static DefaultMutableTreeNode root;
	public static DefaultMutableTreeNode projectRoot;
	public static DefaultMutableTreeNode fileRoot;
	public static int row = -1; //the row for cursor
	public static int column = -1; //the column for cursor
	public static int position = -1; //the position for cursor
	public static InterfaceView interfacePane;
	public static ClassView  classPane;
	public static MethodView methodPane;
	public static ProgramPointView pptPane;
	public static JFrame InfoAndOperatoinWindow = null;
	public static boolean northeastSplitPaneExpand = false;


	public static ModelSync currentModel ;
	/**
	 * init menu File
	 */
	public void initMenuFile(){
		/* ----------------------MENU BAR -------------------------- */
		mBar = new JMenuBar();

		menuFile = new JMenu("File");
		// open project menu item.
		openProject = new JMenuItem("Open Java Project");
		// The listener is given this instance so it can reach the frame's state when a project is
		// opened.
		openProject.addActionListener(new ProjectOpenListenerr(this));
		menuFile.add(openProject);
		mBar.add(menuFile);
		// doEncapAnalysis menu item.
		doEncapAnalysis = new JMenuItem("Encapsulation Analysis");
		doEncapAnalysis.addActionListener(new EncapAnalysisListener());
		menuFile.add(doEncapAnalysis);
		// set Z3 file
		setZ3File = new JMenuItem("Set Z3 executable file path");
		setZ3File.addActionListener(new SetZ3FileListener());
		menuFile.add(setZ3File);
		// set library folder
		setLib = new JMenuItem("Set library folder");
		setLib.addActionListener(new SetLibListener(this));
		menuFile.add(setLib);
		// save menu item.
		mntmSave = new JMenuItem("Save");
		mntmSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					System.out.println("Saving Specs");
					// Project state is saved before library state; the library save still runs
					// if the project save throws.
					try {
						// Both saves are new objects each time, so they read whatever static state
						// exists when Save is clicked.
						new ProjectStateInOneFile().save();
					} finally {
						new LibStateInFiles().save();
					}
				} catch (IOException e1) {
					// An IOException from either save ends up here; if both throw, the one from
					// the library save propagates and the project one is lost. Other exception
					// types are not caught here.
					e1.printStackTrace();
					JOptionPane.showMessageDialog(jf, "Saving failed: " + e1.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		menuFile.add(mntmSave);
		loadLibSpec = new JMenuItem("Reload");
		loadLibSpec.setToolTipText("Load library specification to current project");
		loadLibSpec.addActionListener(new LoadLibrarySpecificationListener(this));

		menuFile.add(loadLibSpec);

		menuEdit = new JMenu("Edit");
		loopInfo = new JMenuItem("Gather Loop Info");
		loopInfo.addActionListener(new LoopInfoGatherListener());
		menuEdit.add(loopInfo);
		// The loopInfo field is reused for the second Edit item; the first item stays in the menu
		// because it was already added, but the field now refers only to "Show class reference".
		loopInfo = new JMenuItem("Show class reference");
		loopInfo.addActionListener(new ShowClassReferenceListener());
		menuEdit.add(loopInfo);
		mBar.add(menuEdit);
	}


	public Demo(String dirName) {
		libDirName = dirName;

		// Created before the tab listener is registered; the listener reads its tab2file and
		// file2Jta at event time.
		projectExt = new edu.melnevan.cs.model.ExtProjectInfo();

		jf = new JFrame("Accumulator----------Accumulating techniques to verify code efficiently");
		Container contentPane = jf.getContentPane();
		contentPane.setLayout(new java.awt.BorderLayout());

		pptInfo = new JTextArea();		
		searchPanel = new SearchPanel();
		JScrollPane JScrollPanePPTInfo = new JScrollPane(pptInfo);
		globPropTable = new JTable();
		globPropTable.setName("Global Property");
		funDefTable = new JTable();
		funDefTable.setName("Function Definition");	
		jscrollPaneForTmpJta = new JPanel();
		jscrollPaneForTmpJta.setLayout(new GridLayout());
		jscrollPaneForTmpJta.add(JScrollPanePPTInfo);
		jscrollPaneForTmpJta.setVisible(true);
		tabPane = new JTabbedPane();
		// keep the current file and text area in step with the selected tab
		tabPane.addChangeListener(new ChangeListener(){
			@Override
			public void stateChanged(javax.swing.event.ChangeEvent e) {
				// The index is looked up in tab2file, then that path in file2Jta; if either lookup
				// gives null, the previous filePath and jta are kept.
				int index = tabPane.getSelectedIndex();
				String filePath = projectExt.tab2file.get(index);
				if (filePath == null) {
					// do nothing.
					return;
				}
				JTextArea jta = projectExt.file2Jta.get(filePath);
				if (jta == null) {
					// do nothing.
					return;
				}
				Demo.filePath = filePath;
				Demo.jta = jta;			
			}			
		});
		tabPane.setTabPlacement(JTabbedPane.TOP);
		// mBar is null until initMenuFile runs, so this call has to come before mBar is added to
		// the content pane.
		initMenuFile();
		contentPane.add(mBar, "North");

		jSplitPane = new JSplitPane();		
		rightSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		
		northeastSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// These panes and views are kept in static fields; refreshViews reaches the four views
		// through them.
		operationPane = new EmptyOperationPanel();
		nOperationPane = new EmptyOperationPanel();
		interfacePane = new InterfaceView();
		classPane = new ClassView();
		methodPane = new MethodView();
		pptPane = new ProgramPointView();

		jf.setSize(1200, 800);
		jf.setLocationRelativeTo(null);
		jf.setVisible(true);
		InfoAndOperatoinWindow = new JFrame("The operation pane");
		InfoAndOperatoinWindow.setSize(800,800);
		InfoAndOperatoinWindow.setLocation(1200, 200);
		// This centres the window over jf, replacing the position set just above.
		InfoAndOperatoinWindow.setLocationRelativeTo(jf);
		InfoAndOperatoinWindow.setVisible(false);
		// getContentPane now returns operationPane, so the next line changes operationPane's own
		// layout to BorderLayout.
		InfoAndOperatoinWindow.setContentPane(operationPane);
		InfoAndOperatoinWindow.getContentPane().setLayout(new BorderLayout());
		
		jf.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the main window ends the JVM, which also closes the operation window.
				System.exit(0);
			}
		});
	}

	// Main function, creating an object
	public static void main(String[] args) {
		try {
			// If this fails, the trace is printed and Swing keeps its default look and feel.
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The window is built on the event dispatch thread; main returns right after queuing this.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// Falls back to "lib_spec" under the working directory, using the platform
					// separator, e.g. ".\lib_spec" on Windows.
					String libDir = System.getenv("AccumulatorLibSpecPath");
					if (libDir == null)
						libDir = "." + java.io.File.separator + "lib_spec";
					System.out.println("Library Spec dir is " + libDir);
					if (theDemoInstance == null)
						theDemoInstance = new Demo(libDir);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void actionPerformed(ActionEvent arg0) {
	}

	/**
	 * Returns null when filePath has no parsed unit, and also when the key is present but mapped
	 * to null.
	 */
	public static CompilationUnit getCUByFilePath(String filePath) {
		if (projectExt.projectUnits.containsKey(filePath)) {			
			return projectExt.projectUnits.get(filePath);
		} else {
			return null;
		}
	}

	/**
	 * Reloads the program point, method, class and interface views in that order, skipping any
	 * still null.
	 */
	public static void refreshViews(){
		if(pptPane != null)
			pptPane.loadModel();
		if(methodPane != null)
			methodPane.loadModel();
		if(classPane != null)
			classPane.loadModel();
		if(interfacePane != null)
			interfacePane.loadModel();
	}

	/**
	 * Package-visible, null until setCurToggleID is called.
	 */
	static String curToggleID;

	public static void setCurToggleID(String id) {
		curToggleID = id;
	}

	public static String getCurToggleID(){
		return curToggleID;
	}

}
