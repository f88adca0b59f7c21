/*
 * Handles mouse clicks on the project tree. A single left click opens the file behind a file node,
 * or shows details for a library type node, and then saves the current model. A right click on a
 * class or method node records that node's ID and pops up the matching menu. Both popup menus are
 * built once, when the listener is constructed, and every menu action reads its target back
 * through Demo.getCurToggleID(), so that ID must be set before a menu is shown. Each action hands
 * its work to the project's analysis and specification utilities, and many then reload Demo panes
 * so they show the changed model.
 */
package edu.melnevan.cs.ui;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.ForwardAnalysisAlgorithm;
import edu.melnevan.cs.DataFlowAnalysis.NullPointerDFV;
import edu.melnevan.cs.DataFlowAnalysis.SimplePointerAliasDFV;
import edu.melnevan.cs.library.LibTypeNodeInfo;
import edu.melnevan.cs.library.LibUtility;
import edu.melnevan.cs.model.FileNodeInfo;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.MethodInfoAnalysis;
import edu.melnevan.cs.util.ClassInterfaceUtils;
import edu.melnevan.cs.util.MandantoryFormGenerationVisitor;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.RefereshStatusOfProject;
import edu.melnevan.cs.util.SpontaneousFormGenerationVisitor;
import edu.melnevan.cs.util.WeakestPrecondition.LoopStatementUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * One instance serves the whole tree, and its two menus are reused for every right click, so the
 * menus hold no per-node state of their own.
 */
public class ProjectTreeMouseListener extends MouseAdapter {
	/**
	 * Built in the constructor rather than here; by then the field initializers have already
	 * created classMenu.
	 */
	private JPopupMenu methodMenu; // "Right Click" menu for Method Info
							// Node
	private JPopupMenu classMenu = createClassPopupMenu(); // "Right Click"
														   // menu for Class Info

	private JPopupMenu createClassPopupMenu() {
		// Runs from the field initializer, so it assigns classMenu itself and also returns that
		// same menu, which the initializer then stores again.
		classMenu = new JPopupMenu();
		// Verification Status Togging Menu Item
		JMenuItem verStatusToggle = new JMenuItem("Toggle verification status");
		// The method menu's toggle item uses the same listener type; both act on whichever ID the
		// last right click stored.
		verStatusToggle.addActionListener(new ToggleVerificationStatusActionListener());
		classMenu.add(verStatusToggle);

		// Generate default getters for each attribute
		JMenuItem genGetterMenuItem = new JMenuItem("Generate Simple Basic Definitions");
		genGetterMenuItem.setToolTipText("为类的各个私有field生成Getter函数");
		genGetterMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each step reads the class ID recorded by mouseClicked. Getters, private member
				// definitions and a simple invariant are generated in that order, and only then is
				// the class pane reloaded, so it shows all three results.
				String classId = Demo.getCurToggleID();
				ClassInterfaceUtils.generateGettersForClass(classId);
				ClassInterfaceUtils.generatePrivateMemDef(classId);
				ClassInterfaceUtils.generateSimpleInvariant(classId);
				Demo.classPane.loadModel();
			}
		});
		classMenu.add(genGetterMenuItem);

		// Inherite specification
		JMenuItem inheritMenuItem = new JMenuItem("Inherite Functions/Constraints/Method Specs");
		inheritMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String typeId = Demo.getCurToggleID();
				// The pane is reloaded after inheriting so it shows the copied function symbols,
				// constraints and method specs.
				ClassInterfaceUtils.inheritSpecsFromInterface(typeId);
				Demo.classPane.loadModel();
			}
		});
		inheritMenuItem.setToolTipText("Inherite function symbols, constraints, method specification from\r\n superclass and super interfaces implemented by this class");
		classMenu.add(inheritMenuItem);

		JMenuItem distInvariantMenuItem = new JMenuItem("Distribute Invariant");
		distInvariantMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String typeId = Demo.getCurToggleID();
				// Does not reload the class pane afterwards.
				ClassInterfaceUtils.distributeInvariantOfClass(typeId);
			}
		});
		distInvariantMenuItem.setToolTipText("将类的对象Invariant分配到各个相关method到前后置条件中，以及constructor到后置条件，将static invariant插入到静态初始化最后到程序点");
		classMenu.add(distInvariantMenuItem);

		JMenuItem spontanFormMenuItem = new JMenuItem("Generate spontaneous formulas");
		spontanFormMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				String clsID = Demo.getCurToggleID();
				// getClassByName may return a node that is not a TypeDeclaration. The instanceof
				// test also rejects null, so in both cases an error is printed and no formulas are
				// generated.
				ASTNode clsDec = Demo.project.getClassByName(clsID);

				if (!(clsDec instanceof TypeDeclaration)) {
					System.err.println(clsID + " is not a class");
				} else {
					// 访问产生公式
					clsDec.accept(new SpontaneousFormGenerationVisitor());
				}
			}
		});
		spontanFormMenuItem.setToolTipText("为这个类中的各个Method生产Spontaneous公式");
		classMenu.add(spontanFormMenuItem);

		JMenuItem fieldInitAnalysisMenuItem = new JMenuItem("Analize Field Initializer");
		fieldInitAnalysisMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				String clsId = Demo.getCurToggleID();
				// Runs the field-initializer analysis only; no pane is reloaded afterwards.
				ClassInterfaceUtils.fieldInitializerAnalysis(clsId);
			}
		});
		fieldInitAnalysisMenuItem.setToolTipText("Analizer the field initializations in the class(Not finished yet");
		classMenu.add(fieldInitAnalysisMenuItem);

		JMenuItem statusCheckMenuItem = new JMenuItem("Check the status of type declaration verification");
		statusCheckMenuItem
				.setToolTipText("检查Type中的函数定义/验证、约束 的验证、以及各个Method的验证");
		statusCheckMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				String clsId = Demo.getCurToggleID();
				// Unlike the other class actions, this lookup goes through getTypeDecByName. A
				// missing or non-class declaration returns without refreshing any view.
				ASTNode tpDec = Demo.project.getTypeDecByName(clsId);
				if (tpDec == null || !(tpDec instanceof TypeDeclaration))
					return;
				RefereshStatusOfProject.checkProofStatusOfType((TypeDeclaration) tpDec);
				// Views are refreshed only after the proof status check, so they show the updated
				// status.
				Demo.refreshViews();
			}
		});
		classMenu.add(statusCheckMenuItem);

		JMenuItem InnerBasicAnalysisMenuItem = new JMenuItem("Internal Method Analysis");
		InnerBasicAnalysisMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				String id = Demo.getCurToggleID();
				// The cast assumes the looked-up node is a TypeDeclaration; only a null result is
				// handled, by returning.
				TypeDeclaration clsDec = (TypeDeclaration) Demo.project.getClassByName(id);
				if (clsDec == null)
					return;
				// getMethods lists only the methods declared directly in this type's body, so
				// inherited methods are not analyzed.
				MethodDeclaration[] mtdDecs = clsDec.getMethods();
				for (MethodDeclaration mtd : mtdDecs) {
					MethodInfoAnalysis.BasicAnalysisMethod(mtd);
				}
			}
		});
		InnerBasicAnalysisMenuItem.setToolTipText("Perform basic analysis on each methods\n and record the results at the entrance/exit ppts");
		classMenu.add(InnerBasicAnalysisMenuItem);

		return classMenu;
	}

	private JPopupMenu createMethodPopupMenu() {
		JPopupMenu methodMenu = new JPopupMenu();
		JMenuItem verStatusToggleMtd = new JMenuItem("Toggle verification status");
		verStatusToggleMtd.addActionListener(new ToggleVerificationStatusActionListener());
		methodMenu.add(verStatusToggleMtd);
		
		JMenuItem attValueAnalysisItem = new JMenuItem("Attribute Value Analysis");
		// This item and the later item with the same label are separate entries. This one
		// delegates to methodAttValueAnalysisActionListener; the later one calls MethodUtils
		// directly and then reloads the method pane.
		attValueAnalysisItem.addActionListener(new methodAttValueAnalysisActionListener());
		methodMenu.add(attValueAnalysisItem);

		JMenuItem inheritMenuItem = new JMenuItem("Inherit Pre/Post-conditions");
		inheritMenuItem.setToolTipText("继承父类或者Interface中相应Method中的前后置条件");
		inheritMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String methodId = Demo.getCurToggleID();
				MethodUtils.inheritSpecification(methodId);
				Demo.methodPane.loadModel();
			}
		});
		methodMenu.add(inheritMenuItem);

		JMenuItem genAndCheckMandatoryFormMenuItem = new JMenuItem("Generate Mandatory Formula");
		genAndCheckMandatoryFormMenuItem
				.setToolTipText("生成并检查Method中的各个Mandatory Formula的状态");
		genAndCheckMandatoryFormMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String methodId = Demo.getCurToggleID();
				MethodDeclaration mthdDec = Demo.project.getMethodDecFromIdString(methodId);
				MandantoryFormGenerationVisitor manFormVisitor = new MandantoryFormGenerationVisitor(
						Demo.project, true, true, true);
				// The visitor must have its method declaration set before accept is called. The
				// three boolean flags are passed unchanged to its constructor.
				manFormVisitor.setMethodDec(mthdDec);
				mthdDec.accept(manFormVisitor);

				// Counts are read from the visitor after traversal. For example, 4 new formulas
				// with 3 discharged prints a two-line summary, while 0 prints only that none were
				// generated and skips the discharge count.
				int cntNewForm = manFormVisitor.getNewManFormNum();
				if (cntNewForm > 0) {
					System.out.println("Totally " + cntNewForm + " new mandatory form generated!\n"
							+ " and " + manFormVisitor.getDischargedCnt() + " have(s) been discharged!");
				} else {
					System.out.println("No new mandatory form is generated");
				}
			}
		});
		methodMenu.add(genAndCheckMandatoryFormMenuItem);

		JMenuItem instantiateMenuItem = new JMenuItem("Instantiate Pre/Post");
		instantiateMenuItem.setToolTipText("在方法实现中实例化前后置条件并插入程序点");
		instantiateMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String methodId = Demo.getCurToggleID();
				ClassInterfaceUtils.instantiatePrePostCondition(methodId);

				// 给出提示
				Integer entrance = Demo.project.getMethodEntrance(methodId);
				// The entrance and exit program points are read after instantiation. If either is
				// missing, a dialog names the missing one and the action returns without reloading
				// the method pane.
				Integer exit = Demo.project.getMethodExit(methodId);
				if (entrance == null) {
					JOptionPane.showMessageDialog(null, "找不到入口程序点");
					return;
				}
				if (exit == null) {
					JOptionPane.showMessageDialog(null, "找不到出口程序点");
					return;
				}
				// With entrance 2 and exit 9, the dialog reports that the precondition went to
				// program point 2 and the postcondition to 9.
				JOptionPane.showMessageDialog(null, "实例化前后置条件完成."
						+ "前置条件插入程序点" + entrance + "，后置条件插入程序点" + exit);
				
				// Guarded because the method pane may not exist yet.
				if(Demo.methodPane !=null)
					Demo.methodPane.loadModel();
				
			}
		});
		methodMenu.add(instantiateMenuItem);

		JMenuItem statusCheckMenuItem = new JMenuItem("Check the status of method verification");
		statusCheckMenuItem
				.setToolTipText("检查Method中的公式／后置条件／");
		statusCheckMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				MethodDeclaration mDec = Demo.project.getMethodDecFromIdString(Demo
						.getCurToggleID());
				// The status check and view refresh run only when the ID resolves to a method
				// declaration.
				if (mDec != null) {
					RefereshStatusOfProject.checkProofStatusOfMethod(mDec);
					Demo.refreshViews();
				}
			}
		});
		methodMenu.add(statusCheckMenuItem);

		JMenuItem instanAssertionVariableMenuItem = new JMenuItem("Instantiate Assertion Variable");
		instanAssertionVariableMenuItem.setToolTipText("实例化AssertionVariable");
		instanAssertionVariableMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String methodId = Demo.getCurToggleID();
				MethodUtils.instantiateAssertionVariable(methodId);
			}
		});
		methodMenu.add(instanAssertionVariableMenuItem);

		JMenuItem spontanFormGenMenuItem = new JMenuItem("Generate spontaneous formulas");
		spontanFormGenMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				String mtdID = Demo.getCurToggleID();
				MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(mtdID);
				if (mtdDec != null) {
					mtdDec.accept(new SpontaneousFormGenerationVisitor());
				}
			}
		});
		spontanFormGenMenuItem.setToolTipText("为这个Method生产Spontaneous公式");
		methodMenu.add(spontanFormGenMenuItem);

		JMenuItem attributeValueAnalysisBtn = new JMenuItem("Attribute Value Analysis");
		attributeValueAnalysisBtn.setToolTipText("分析类的各个Attribute的新值");
		attributeValueAnalysisBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String methodId = Demo.getCurToggleID();
				MethodUtils.AttributeValuesModifiedByMethod(methodId);
				Demo.methodPane.loadModel();
			}
		});
		methodMenu.add(attributeValueAnalysisBtn);

		JMenuItem prepareLoopMenuItem = new JMenuItem("Prepare loops for WPC");
		prepareLoopMenuItem.setToolTipText("对Method中的循环进行预处理");
		prepareLoopMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				String mtdId = Demo.getCurToggleID();
				MethodDeclaration mtd = Demo.project.getMethodDecFromIdString(mtdId);
				// Loop preparation receives the declaration exactly as returned by the lookup, and
				// no pane is reloaded afterwards.
				LoopStatementUtils.findLoopStatementAndPrepare(mtd);
			}
		});
		methodMenu.add(prepareLoopMenuItem);

		JMenuItem clearFormulasMenuItem = new JMenuItem("Clear all formulas/pre/post-conditions");
		clearFormulasMenuItem.setToolTipText("清除这个Method的所有公式，重新开始验证");
		clearFormulasMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				String mtdId = Demo.getCurToggleID();
				MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(mtdId);
				if (mtdDec == null) {
					System.err.println("The method is not defined in the project: " + mtdId);
					return;
				}
				
				// The method model is looked up with the same ID string used for the declaration,
				// and both are handed together to the clearing utility.
				MethodModel mm = Demo.projectExt.methodModels.get(mtdId);
				MethodUtils.clearAllFormulasConditionsAssertVarsInMethod(mtdDec,mm);
				
				// Each pane is reloaded only if it exists, so neither shows the cleared formulas
				// or program point contents afterwards.
				if (Demo.methodPane != null)
					Demo.methodPane.loadModel();
				if (Demo.pptPane != null)
					Demo.pptPane.loadModel();
			}
		});
		methodMenu.add(clearFormulasMenuItem);

		// 获取构造函数之前已经成立的性质，当前主要是Field Initialization导致的性质
		JMenuItem pre_constructorMenuItem = new JMenuItem("Get pre-constructor property");
		pre_constructorMenuItem.setToolTipText("分析构造函数之前成立的性质，主要是Field initalization所具有的性质");
		pre_constructorMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				String methodId = Demo.getCurToggleID();

				MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(methodId);
				if (mtdDec == null) {
					System.err.println("The method is not defined in the project: " + methodId);
					return;
				}

				// Runs only once the declaration has resolved, and receives both the ID and the
				// declaration.
				MethodUtils.addPreConstructorConditions(methodId, mtdDec);
				Demo.methodPane.loadModel();
			}
		});
		methodMenu.add(pre_constructorMenuItem);

		// The separator sets the data-flow analysis items apart from the specification items
		// above.
		methodMenu.addSeparator();

		JMenuItem DFANullAnalysisMenuItem = new JMenuItem("DFA: null pointer");
		DFANullAnalysisMenuItem.setToolTipText("数据流分析：分析指针的null情况");
		DFANullAnalysisMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				String mtdId = Demo.getCurToggleID();
				MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(mtdId);

				// The null-pointer value domain is bound to the method, then the generic forward
				// algorithm runs over the project and that method. The two-phase run must finish
				// before its results are written back.
				NullPointerDFV dfv = new NullPointerDFV(mtdDec);
				ForwardAnalysisAlgorithm faAlg = new ForwardAnalysisAlgorithm(Demo.project, mtdDec, dfv);
				faAlg.TwoPhaseExecution();
				faAlg.WriteBackAfterTwoPhaseExecution();
			}
		});
		methodMenu.add(DFANullAnalysisMenuItem);
		
		JMenuItem DFAAliasAnalysisMenuItem = new JMenuItem("DFA: Alias");
		DFAAliasAnalysisMenuItem.setToolTipText("数据流分析：分析变量之间的别名情况");
		DFAAliasAnalysisMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				String mtdId = Demo.getCurToggleID();
				MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(mtdId);

				// Uses the same driver and call order as the null-pointer item; only the data-flow
				// value type differs.
				SimplePointerAliasDFV dfv = new SimplePointerAliasDFV(mtdDec);
				ForwardAnalysisAlgorithm faAlg = new ForwardAnalysisAlgorithm(Demo.project, mtdDec, dfv);
				faAlg.TwoPhaseExecution();
				faAlg.WriteBackAfterTwoPhaseExecution();
			}
		});
		methodMenu.add(DFAAliasAnalysisMenuItem);

		JMenuItem DFANewMemAnalysisMenuItem = new JMenuItem("DFA: New Memory Analysis");
		DFANewMemAnalysisMenuItem.setToolTipText("数据流分析：分析Method新创建的内存");
		DFANewMemAnalysisMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				String mtdId = Demo.getCurToggleID();
				// Unlike the other DFA items, this one delegates the whole analysis to MethodUtils
				// and then reloads the method pane.
				MethodUtils.analysisNewMemory(mtdId);
				Demo.methodPane.loadModel();
			}
		});
		methodMenu.add(DFANewMemAnalysisMenuItem);

		return methodMenu;
	}

	public ProjectTreeMouseListener() {
		// Field initializers run once super() returns, so classMenu is already built when
		// methodMenu is created here. Both menus exist before the listener sees any click.
		super();
		methodMenu = createMethodPopupMenu(); // Get the right click popmenu for
												// method node
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// getPathForLocation returns null when the click lands outside any row, so clicks on empty
		// tree space are ignored.
		TreePath path = Demo.projectTree.getPathForLocation(e.getX(), e.getY());
		if (path == null) {
			return;
		}
		Object component = path.getLastPathComponent();
		if (component == null)
			return;
		// Assumes every tree node is a DefaultMutableTreeNode; any other node type would throw
		// ClassCastException here.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) component;
		if (node == null)
			return;
		Object nodeInfo = node.getUserObject();

		// Left button single click
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
			if (nodeInfo instanceof FileNodeInfo) {
				// The shared Demo.filePath is set even for a directory, but only a regular file is
				// parsed, at the node's stored caret position.
				Demo.filePath = ((FileNodeInfo) nodeInfo).getPath();
				int pos = ((FileNodeInfo) nodeInfo).getCaretPos();
				File file = new File(Demo.filePath);
				if (!file.isDirectory()) {
					FileOpenListener.parseFile(file, pos);
				}
			} else if (nodeInfo instanceof String) {
				if (((String) nodeInfo).equals("Function Definition")) {
				} else if (((String) nodeInfo).equals("Global Property")) {
				}
			} else if (nodeInfo instanceof LibTypeNodeInfo) {
				String typeName = ((LibTypeNodeInfo) nodeInfo).getName();
				// Library types are looked up by name; the second argument is passed as null.
				LibUtility.DisplayTypeInfo(typeName, null);
			}
			// Any single left click on a node, of whatever kind, saves the current model if one is
			// loaded.
			if (Demo.currentModel != null) {
				Demo.currentModel.saveModel();
			}
		}
		// Right button click
		else if (SwingUtilities.isRightMouseButton(e)) {
			// Only file nodes get a menu; right clicks on other node kinds do nothing.
			if (!(nodeInfo instanceof FileNodeInfo))
				return;
			FileNodeInfo fi = (FileNodeInfo) nodeInfo;

			// Class nodes are checked first. A file node that is neither class nor method info
			// shows no menu, and the stored ID is left unchanged.
			if (fi.isClassInfo()) {
				// The ID must be stored before the menu is shown, because every menu action reads
				// it back when chosen.
				Demo.setCurToggleID(fi.getID());
				classMenu.show(e.getComponent(), e.getX(), e.getY());
			} else if (fi.isMethodInfo()) {
				Demo.setCurToggleID(fi.getID());
				methodMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
}
