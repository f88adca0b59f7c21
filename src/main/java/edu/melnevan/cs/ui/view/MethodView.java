/*
 * Shows one method's preconditions, postconditions and assertion variables in three read-only
 * tables, with buttons that pass this view to separate action listeners. loadMethod is the entry
 * point. It fills the tables from the shared model map in Demo.projectExt and labels the
 * verification button from Demo.project. It then stores the id in methodId and decides whether
 * inheriting conditions is possible. The no-argument loadModel and saveModel from ModelSync reuse
 * that stored id, so they only do work after loadMethod has run once. The show*PopUpMenu methods
 * decide when each table's delete menu appears on a right-click.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.Postcondition;
import edu.melnevan.cs.model.Precondition;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.OtherUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * The panel is built once and refilled for each method through loadMethod. The table objects never
 * change after construction; only their models are swapped.
 */
public class MethodView extends JPanel implements ModelSync {
	private JTable preconditionsTable;
	private JTable postconditionsTable;
	private JTextField textMethodId;
	private JTable assertionVariablesTable;

	/**
	 * One delete menu per table. Each menu item's listener is bound to its table object in the
	 * constructor, and that object survives every reload, so the menus stay attached to the right
	 * tables.
	 */
	private JPopupMenu popupMenuPrecon;
	private JPopupMenu popupMenuPostcon;
	private JPopupMenu popupMemuAV;

	private JButton inheritBtn;
	private JButton genAndCheckMandatoryFormBtn;
	private JButton instantiateBtn;
	private JButton statusCheckBtn;
	private JButton instanAssertionVariableBtn;
	private JButton attributeValueAnalysisBtn;
	private JButton newValueAnalysisBtn;
	private JButton DFANullAnalysisBtn;
	private JButton DFAAliasAnalysisBtn;
	private JButton clearFormulasBtn;
	private JButton pre_constructorBtn;
	private JButton DFANewMemAnalysisBtn;
	private JButton aliasSuegestionBtn;
	private JButton DFAObjectEqualAnalysisBtn;
	private JButton DFAIsInAnalysisBtn;
	private JButton DFADisjointAnalysisBtn;
	private JButton DFADistinctAnalysisBtn;
	private JButton AliasSuggestionBtn;
	/**
	 * Null until the first loadMethod call; loadModel() and saveModel() check for that and only
	 * print an error.
	 */
	private String methodId;
	private JButton spontanFormGenBtn;
	private JButton copyFromPostInitializationBtn;
	private JButton markVerStatusBtn;

	/**
	 * Six String columns in the order id, name, expm, expc, Prvd, Prvd By. getColumnClass indexes
	 * columnTypes directly, so a model given more than six column names would throw
	 * ArrayIndexOutOfBoundsException when the table asks for an extra column's class.
	 */
	private final class AssertionVariableTableModel extends DefaultTableModel {
		Class[] columnTypes = new Class[] {
			String.class, String.class, String.class, String.class, String.class, String.class
		};

		private AssertionVariableTableModel(Object[][] data, Object[] columnNames) {
			super(data, columnNames);
		}

		@Override
		public Class getColumnClass(int columnIndex) {
			return columnTypes[columnIndex];
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// No cell is editable in place; the rows only change when loadModel builds and
			// installs a new model.
			return false;
		}
	}

	/**
	 * Five String columns matching ID, Type, Postcondition, Prvd and Prvd By as set by loadModel;
	 * the same direct indexing into columnTypes applies.
	 */
	private final class PostconditionTableModel extends DefaultTableModel {
		Class[] columnTypes = new Class[] {
			String.class, String.class, String.class, String.class, String.class
		};

		private PostconditionTableModel(Object[][] data, Object[] columnNames) {
			super(data, columnNames);
		}

		@Override
		public Class getColumnClass(int columnIndex) {
			return columnTypes[columnIndex];
		}

		@Override
		public boolean isCellEditable(int row, int colomun) {
			return false;
		}
	}

	/**
	 * Three String columns matching ID, Type and Precondition as set by loadModel.
	 */
	private final class PreconditionTableModel extends DefaultTableModel {
		Class[] columnTypes = new Class[] {
			String.class, String.class, String.class
		};

		private PreconditionTableModel(Object[][] data, Object[] columnNames) {
			super(data, columnNames);
		}

		@Override
		public Class getColumnClass(int columnIndex) {
			return columnTypes[columnIndex];
		}

		@Override
		public boolean isCellEditable(int row, int colomun) {
			return false;
		}
	}

	/**
	 * Returns the table object itself, which stays the same for the life of the panel, whereas its
	 * model is replaced on every load.
	 */
	public JTable getPreconditionTable() {
		return preconditionsTable;
	}

	public JTable getPostconditionTable() {
		return postconditionsTable;
	}

	/**
	 * Disables fourteen operation buttons. statusCheckBtn, newValueAnalysisBtn,
	 * aliasSuegestionBtn, spontanFormGenBtn and markVerStatusBtn keep whatever state they had.
	 */
	public void SwitchToLibraryView() {
		inheritBtn.setEnabled(false);
		genAndCheckMandatoryFormBtn.setEnabled(false);
		instantiateBtn.setEnabled(false);
		instanAssertionVariableBtn.setEnabled(false);
		attributeValueAnalysisBtn.setEnabled(false);
		DFANullAnalysisBtn.setEnabled(false);
		DFAObjectEqualAnalysisBtn.setEnabled(false);
		DFAIsInAnalysisBtn.setEnabled(false);
		DFADisjointAnalysisBtn.setEnabled(false);
		DFADistinctAnalysisBtn.setEnabled(false);
		DFAAliasAnalysisBtn.setEnabled(false);
		clearFormulasBtn.setEnabled(false);
		pre_constructorBtn.setEnabled(false);
		DFANewMemAnalysisBtn.setEnabled(false);
	}

	/**
	 * Re-enables the same buttons, including inheritBtn without any check. Only
	 * adjustMethodViewState, run from loadMethod, disables inheritBtn when nothing can be
	 * inherited. Calling this after loadMethod can therefore leave inheritBtn enabled for a method
	 * with nothing to inherit.
	 */
	public void SwitchToOrdinaryView() {
		inheritBtn.setEnabled(true);
		genAndCheckMandatoryFormBtn.setEnabled(true);
		instantiateBtn.setEnabled(true);
		instanAssertionVariableBtn.setEnabled(true);
		attributeValueAnalysisBtn.setEnabled(true);
		DFANullAnalysisBtn.setEnabled(true);
		DFAObjectEqualAnalysisBtn.setEnabled(true);
		DFAIsInAnalysisBtn.setEnabled(true);
		DFADisjointAnalysisBtn.setEnabled(true);
		DFADistinctAnalysisBtn.setEnabled(true);
		DFAAliasAnalysisBtn.setEnabled(true);
		clearFormulasBtn.setEnabled(true);
		pre_constructorBtn.setEnabled(true);
		DFANewMemAnalysisBtn.setEnabled(true);
	}

	public String getMethodId() {
		return methodId;
	}

	/**
	 * Create the panel.
	 */
	public MethodView() {
		setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();
		add(panel, BorderLayout.SOUTH);
		panel.setLayout(new BorderLayout(0, 0));

		JPanel topPanel = new JPanel();
		add(topPanel, BorderLayout.NORTH);
		topPanel.setLayout(new BorderLayout(0, 0));

		JLabel lblNewLabel = new JLabel("ID:");
		topPanel.add(lblNewLabel, BorderLayout.WEST);

		// Read-only display of the loaded method's id, written by loadMethod.
		textMethodId = new JTextField();
		textMethodId.setEditable(false);
		topPanel.add(textMethodId, BorderLayout.CENTER);
		textMethodId.setColumns(10);

		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		add(tabbedPane);

		JPanel prepostConditions = new JPanel();
		// GridLayout with two rows and zero columns stacks the precondition and postcondition
		// tables in two equal halves.
		tabbedPane.addTab("Pre-/Post-conditions", null, prepostConditions, null);
		prepostConditions.setLayout(new GridLayout(2, 0, 0, 0));

		JScrollPane scrollPane = new JScrollPane();
		prepostConditions.add(scrollPane);

		// One width per column, in the order ID, Type, Precondition that loadModel installs.
		int[] prefWidths = {30, 40, -1};

		preconditionsTable = new JTableWithPreferredColumnWidths();

		((JTableWithPreferredColumnWidths) preconditionsTable).setPreferredColumnWidths(prefWidths);

		// Placeholder with three empty rows so the table shows something before any method is
		// loaded; loadModel replaces it.
		preconditionsTable.setModel(new PreconditionTableModel(
			new Object[][]{
				new Object[3],
				new Object[3],
				new Object[3],
			},
			new String[]{
				"Precondition"
			}
		));

		// The listener is given both this view and the table.
		preconditionsTable.addMouseListener(new MethodPreconditionMouseListener(this, preconditionsTable));

		scrollPane.setViewportView(preconditionsTable);

		JScrollPane scrollPane_1 = new JScrollPane();
		prepostConditions.add(scrollPane_1);

		// Widths for ID, Type, Postcondition, Prvd and Prvd By, in that order.
		int[] prefWidthForPostCon = {30, 40, -1, 20, 20};

		postconditionsTable = new JTableWithPreferredColumnWidths();

		((JTableWithPreferredColumnWidths) postconditionsTable).setPreferredColumnWidths(prefWidthForPostCon);

		postconditionsTable.setModel(new PostconditionTableModel(
			new Object[][]{
				new Object[5],
				new Object[5],
				new Object[5],
			},
			new String[]{
				"Postcondition"
			}
		));

		postconditionsTable.addMouseListener(new MethodPostconditionMouseListener(this, postconditionsTable));

		scrollPane_1.setViewportView(postconditionsTable);

		JPanel assertionVariables = new JPanel();
		tabbedPane.addTab("Assertion Variables", null, assertionVariables, null);
		assertionVariables.setLayout(new BorderLayout(0, 0));

		JScrollPane scrollPane_2 = new JScrollPane();
		assertionVariables.add(scrollPane_2, BorderLayout.CENTER);

		// Widths in the column order id, name, expm, expc, Prvd, Prvd By.
		int[] prefClmWidthsForAV = {30, 100, -1, -1, 30, 30};
		assertionVariablesTable = new JTableWithPreferredColumnWidths();
		((JTableWithPreferredColumnWidths) assertionVariablesTable).setPreferredColumnWidths(prefClmWidthsForAV);

		assertionVariablesTable.addMouseListener(new MethodAssertionVariableMouseListener(this, assertionVariablesTable));
		assertionVariablesTable.setModel(new AssertionVariableTableModel(
			new Object[][]{
				new Object[6],
				new Object[6],
				new Object[6],
			},
			new String[]{
				"id", "name", "expm", "expc", "Prvd", "Prvd By"
			}
		));
		scrollPane_2.setViewportView(assertionVariablesTable);

		JTabbedPane tabbedOpPane = new JTabbedPane(JTabbedPane.TOP);
		add(tabbedOpPane, BorderLayout.SOUTH);

		JPanel basicOpPanel = new JPanel();
		// With a nonzero row count, GridLayout ignores the given column count and derives it from
		// the number of components. The nine buttons later added here over four rows give three
		// columns.
		basicOpPanel.setLayout(new GridLayout(4, 2));
		tabbedOpPane.addTab("Basic Operations", null, basicOpPanel, null);

		JPanel wpcOpPanel = new JPanel();
		wpcOpPanel.setLayout(new GridLayout(4, 2));
		tabbedOpPane.addTab("WPC Operations", null, wpcOpPanel, null);

		JPanel dfaOpPanel = new JPanel();
		dfaOpPanel.setLayout(new GridLayout(4, 2));
		tabbedOpPane.addTab("DFA Operations", null, dfaOpPanel, null);

		/* *************************************************************
		 *                for basic operations pane
		 *************************************************************** */
		inheritBtn = new JButton("Inherit Pre/Post-conditions");
		inheritBtn.setToolTipText("继承父类或者Interface中相应Method中的前后置条件");
		// Each operation button gets its own listener built with this view, so the listener can
		// reach the current method through getMethodId and the table getters.
		inheritBtn.addActionListener(new InheritPrePostConditionListener(this));
		
		basicOpPanel.add(inheritBtn);

		genAndCheckMandatoryFormBtn = new JButton("Generate Mandatory Formula");
		genAndCheckMandatoryFormBtn.setToolTipText("生成并检查Method中的各个Mandatory Formula的状态");
		genAndCheckMandatoryFormBtn.addActionListener(new MandatoryGenAndCheckListener(this));
		basicOpPanel.add(genAndCheckMandatoryFormBtn);

		instantiateBtn = new JButton("Instantiate Pre/Post");
		instantiateBtn.setToolTipText("在方法实现中实例化前后置条件并插入程序点");
		instantiateBtn.addActionListener(new InstantiatePrePostConditionListener(this));
		basicOpPanel.add(instantiateBtn);

		statusCheckBtn = new JButton("Check the status of method verification");
		statusCheckBtn.setToolTipText("检查Method中的公式／后置条件／");
		statusCheckBtn.addActionListener(new MethodStatusCheckListener(this));
		basicOpPanel.add(statusCheckBtn);

		instanAssertionVariableBtn = new JButton("Instantiate Assertion Variable");
		instanAssertionVariableBtn.setToolTipText("实例化AssertionVariable");
		instanAssertionVariableBtn.addActionListener(new InstantiateAssertionVariableListener(this));
		basicOpPanel.add(instanAssertionVariableBtn);

		spontanFormGenBtn = new JButton("Generate spontaneous formulas");
		spontanFormGenBtn.addActionListener(new ClassSpontaneousFormGenerationListener(this));
		spontanFormGenBtn.setToolTipText("为这个Method生产Spontaneous公式");
		basicOpPanel.add(spontanFormGenBtn);
		
		markVerStatusBtn = new JButton("Mark as Verified/Unverified");
		markVerStatusBtn.addActionListener(new MarkVerifiecationStatusListener(this));
		markVerStatusBtn.setToolTipText("Mark the verification state of a class,\n Just for memo.");
		basicOpPanel.add(markVerStatusBtn);

		/* *************************************************************
		 *                for WPC operations pane
		 *************************************************************** */

		attributeValueAnalysisBtn = new JButton("Attribute Value Analysis");
		attributeValueAnalysisBtn.setToolTipText("分析类的各个Attribute的新值");
		attributeValueAnalysisBtn.addActionListener(new AttributeValueAnalysisListener(this));
		wpcOpPanel.add(attributeValueAnalysisBtn);

		newValueAnalysisBtn = new JButton("New Value Analysis");
		newValueAnalysisBtn.setToolTipText("根据Assertion Variable设定的修改内存来分析相关的新值");
		newValueAnalysisBtn.addActionListener(new NewValueAnalysisListener(this));
		wpcOpPanel.add(newValueAnalysisBtn);
		attributeValueAnalysisBtn = new JButton("Prepare loops for WPC");
		attributeValueAnalysisBtn.setToolTipText("对Method中的循环进行预处理");
		attributeValueAnalysisBtn.addActionListener(new PrepareWPCListener(this));
		wpcOpPanel.add(attributeValueAnalysisBtn);
	
		
		aliasSuegestionBtn = new JButton("Get Alias-Precondition Sugestions");
		aliasSuegestionBtn.setToolTipText("给出Method前置条件中关于各个指针的alias建议");
		aliasSuegestionBtn.addActionListener(new AliasSuggestionGeneratorListener(this));
		wpcOpPanel.add(aliasSuegestionBtn);
		
		/* *************************************************************
		 *                for DFA operations pane
		 *************************************************************** */
		DFANullAnalysisBtn = new JButton("DFA: null pointer");
		DFANullAnalysisBtn.setToolTipText("数据流分析：分析指针的null情况");
		DFANullAnalysisBtn.addActionListener(new DFANullPointerActionLisener(this));
		dfaOpPanel.add(DFANullAnalysisBtn);


		DFAAliasAnalysisBtn = new JButton("DFA: Alias");
		DFAAliasAnalysisBtn.setToolTipText("数据流分析：分析变量之间的别名情况");
		DFAAliasAnalysisBtn.addActionListener(new DFASimpleAliasActionLisener(this));
		dfaOpPanel.add(DFAAliasAnalysisBtn);
		
		DFANewMemAnalysisBtn = new JButton("DFA: New Memory Analysis");
		DFANewMemAnalysisBtn.setToolTipText("数据流分析：分析Method新创建的内存");
		DFANewMemAnalysisBtn.addActionListener(new DFANewMemActionLisener(this));
		dfaOpPanel.add(DFANewMemAnalysisBtn);

		clearFormulasBtn = new JButton("Clear all formulas/pre/post-conditions");
		clearFormulasBtn.setToolTipText("清除这个Method的所有公式，重新开始验证");
		clearFormulasBtn.addActionListener(new ClearAllFormulasActionListener(this));

		// clearFormulasBtn and pre_constructorBtn are created among the DFA buttons but added to
		// basicOpPanel. GridLayout fills cells in add order, so moving these add calls changes
		// their grid position.
		basicOpPanel.add(clearFormulasBtn);

		pre_constructorBtn = new JButton("Get pre-constructor property");
		pre_constructorBtn.setToolTipText("分析构造函数之前成立的性质，主要是Field initalization所具有的性质");
		pre_constructorBtn.addActionListener(new addPreConstructorActionListener(this));

		basicOpPanel.add(pre_constructorBtn);

		DFAObjectEqualAnalysisBtn = new JButton("DFA: object equal");
		DFAObjectEqualAnalysisBtn.setToolTipText("数据流分析：分析对象之间的等于关系");
		DFAObjectEqualAnalysisBtn.addActionListener(new DFAObjectEqualActionLisener(this));
		dfaOpPanel.add(DFAObjectEqualAnalysisBtn);

		DFAIsInAnalysisBtn = new JButton("DFA: isIn");
		DFAIsInAnalysisBtn.setToolTipText("数据流分析：分析对象和容器类对象之间的等于关系");
		DFAIsInAnalysisBtn.addActionListener(new DFAIsInActionLisener(this));
		dfaOpPanel.add(DFAIsInAnalysisBtn);

		DFADisjointAnalysisBtn = new JButton("DFA: disjoint");
		DFADisjointAnalysisBtn.setToolTipText("数据流分析：容器类对象之间的不相交关系分析");
		DFADisjointAnalysisBtn.addActionListener(new DFADisjointActionLisener(this));
		dfaOpPanel.add(DFADisjointAnalysisBtn);

		DFADistinctAnalysisBtn = new JButton("DFA: Distinct");
		DFADistinctAnalysisBtn.setToolTipText("数据流分析：容器类对象内部对象之间的区分性分析");
		DFADistinctAnalysisBtn.addActionListener(new DFADistinctActionLisener(this));
		dfaOpPanel.add(DFADistinctAnalysisBtn);

		/*****************************************************************
		 *                POP_UP MENUs
		 *
		 */

		popupMenuPrecon = new JPopupMenu();
		JMenuItem deleteItemPrecon = new JMenuItem("delete");
		// Each delete item's listener receives this view and the table it acts on, mirroring the
		// mouse listeners installed above.
		deleteItemPrecon.addActionListener(new DeletePreconListener(this, preconditionsTable));
		popupMenuPrecon.add(deleteItemPrecon);

		popupMenuPostcon = new JPopupMenu();
		JMenuItem deleteItemPostcon = new JMenuItem("delete");
		deleteItemPostcon.addActionListener(new DeletePostconListener(this, postconditionsTable));
		popupMenuPostcon.add(deleteItemPostcon);

		popupMemuAV = new JPopupMenu();
		JMenuItem deleteItemAV = new JMenuItem("delete");
		deleteItemAV.addActionListener(new DeleteAssertionVariableListener(this, assertionVariablesTable));
		popupMemuAV.add(deleteItemAV);
	}

	public void loadMethod(String id) {
		assert id != null;
		loadModel(id);
		textMethodId.setText(id);
		// Verified methods are offered "Mark as Unverified", unverified ones "Mark as Verified",
		// so the label names the opposite of the current state.
		if (Demo.project.isVerified(id)) {
			markVerStatusBtn.setText("Mark as Unverified");
		} else {
			markVerStatusBtn.setText("Mark as Verified");
		}
		// Must come before adjustMethodViewState, which reads the field rather than the argument;
		// swapping the order would check inheritance for the previously loaded method, or use a
		// null id on the first load.
		methodId = id;
		adjustMethodViewState();
	}

	/**
	 * Enables inheritBtn only if some class from findInherits has a method model with at least one
	 * precondition or postcondition. That model is looked up under the id formed by swapping the
	 * class id. A null list, no matching model, or only empty models leave it disabled.
	 */
	private void adjustMethodViewState() {
		boolean enableInherit = false;
		String classId = OtherUtils.getClassId(methodId);
		List<String> inherits = Demo.project.findInherits(classId);
		if (inherits != null) {
			for (String inhClassId: inherits) {
				// String.replace swaps every occurrence of classId in the method id, not only the
				// first one.
				String inhMethodId = methodId.replace(classId, inhClassId);
				if (Demo.projectExt.methodModels.containsKey(inhMethodId)) {
					MethodModel mmodel = Demo.projectExt.methodModels.get(inhMethodId) ;
					if (!mmodel.getPreconditions().isEmpty() || !mmodel.getPostconditions().isEmpty()) {
						enableInherit = true;
						// One inheritable source is enough, so the search stops at the first hit.
						break;
					}
				}
			}
		}
		if  (enableInherit) {
			inheritBtn.setEnabled(true);
		} else {
			inheritBtn.setEnabled(false);
		}
	}
	
	/**
	 * Builds new models instead of updating the current ones, so every call replaces all rows. The
	 * row count is the item count plus one blank trailing row, or three blank rows when the list
	 * is empty. For example, two preconditions give three rows: rows 0 and 1 hold data, row 2
	 * stays null.
	 */
	public void loadModel(String id){
		MethodModel methodModel = Demo.projectExt.methodModels.get(id);
		if (methodModel != null) {
			List<Precondition> preconditions = methodModel.getPreconditions();
			int size = preconditions.size() == 0 ? 3 : preconditions.size() + 1;
			Object[][] objects = new Object[size][3];
			for (int i = 0; i < preconditions.size(); i++) {
				Precondition precondition = preconditions.get(i);
				objects[i][0] = precondition.getId();
				// The Type column shows "inherited" or "original" from the precondition's flag.
				objects[i][1] = precondition.isInherited() ? "inherited" : "original";
				objects[i][2] = precondition.getPreconditionStr();
			}
			preconditionsTable.setModel(new PreconditionTableModel(objects, new String[] { "ID", "Type", "Precondition" }));

			List <Postcondition> postconditions = methodModel.getPostconditions();
			int size1 = postconditions.size() == 0 ? 3 : postconditions.size() + 1;
			Object[][] objects1 = new Object[size1][5];
			for (int i = 0; i < postconditions.size(); i++) {
				Postcondition postcondition = postconditions.get(i) ;
				objects1[i][0] = postcondition.getId();
				objects1[i][1] = postcondition.isInherited() ? "inherited" : "original";
				objects1[i][2] = postcondition.getPostconditionStr();
				// The boolean status is shown as "Y" or "N"; the assertion variable table below
				// uses the same encoding.
				objects1[i][3] = postcondition.getStatus() ? "Y" : "N" ;
				objects1[i][4] = postcondition.getProvedByString();
			}
			postconditionsTable.setModel(new PostconditionTableModel(objects1, new String[] { "ID", "Type", "Postcondition", "Prvd", "Prvd By" }));

			List<AssertionVariable> assertionVariables = methodModel.getAssertionVariables();
			int size2 = assertionVariables.size() == 0 ? 3 : assertionVariables.size() + 1;
			Object[][] objects2 = new Object[size2][6] ;
			for (int i = 0; i < assertionVariables.size(); i++) {
				AssertionVariable assertionVariable = assertionVariables.get(i);
				objects2[i][0] = assertionVariable.getId();
				objects2[i][1] = assertionVariable.getName();
				objects2[i][2] = assertionVariable.getExpm();
				objects2[i][3] = assertionVariable.getExpc();
				objects2[i][4] = assertionVariable.getStatus() ? "Y" : "N";
				objects2[i][5] = assertionVariable.getProvedby();
			}
			assertionVariablesTable.setModel(new AssertionVariableTableModel(objects2, new String[]{ "id", "name", "expm", "expc", "Prvd", "Prvd By" }));


		} else {
			// No model exists for this id: every table falls back to three blank rows under its
			// full headers.
			Object[][] objects = {
				new Object[3] ,
				new Object[3] ,
				new Object[3]
			};
			preconditionsTable.setModel(new PreconditionTableModel(objects, new String[] { "ID", "Type", "Precondition" }));

			// DefaultTableModel pads each row to the number of column names, so these
			// three-element rows still span all five postcondition columns.
			Object[][] objects1 = {
				new Object[3] ,
				new Object[3] ,
				new Object[3]
			};
			postconditionsTable.setModel(new PostconditionTableModel(objects1, new String[] { "ID", "Type", "Postcondition", "Prvd", "Prvd By" }));

			Object[][] objects2 = {
				new Object[6] ,
				new Object[6] ,
				new Object[6]
			};
			assertionVariablesTable.setModel(new AssertionVariableTableModel(objects2, new String[] { "id", "name", "expm", "expc", "Prvd", "Prvd By" }));
		}
	}

	public void storeModel(String id) {
	}

	/**
	 * Reloads the tables for the method last passed to loadMethod. It does not rerun
	 * adjustMethodViewState or refresh the mark button label.
	 */
	@Override
	public void loadModel() {
		if (methodId == null) {
			System.err.println("Error: methodId is null!");
		} else {
			loadModel(methodId);
		}
	}

	@Override
	public void saveModel() {
		// Same null guard as loadModel(); storeModel receives the stored id.
		if (methodId == null) {
			System.err.println("Error: methodId is null!");
		} else {
			storeModel(methodId);
		}
	}

	/**
	 * If the table is not on screen, any open menu is hidden and nothing else happens. With at
	 * most one selected row, the click moves the selection to the row under the cursor, and the
	 * menu appears only if that row is not the last. The last row is always blank after loadModel.
	 * With two preconditions and three rows, a click on row 2 selects it but shows no menu. With
	 * several rows selected, the selection is kept and the menu shows wherever the click lands.
	 */
	public void showPreconPopUpMenu(MouseEvent e) {
		if (!preconditionsTable.isShowing()) {
			popupMenuPrecon.hide();
			return;
		}
		else {
			int[] rowsPrecon = preconditionsTable.getSelectedRows();
			if (rowsPrecon.length <= 1) {
				int row = preconditionsTable.rowAtPoint(e.getPoint());
				// A right-click outside any row gives -1, so the selection is only changed when
				// the cursor is over a row.
				if (row != -1) preconditionsTable.setRowSelectionInterval(row, row);
				if (row != -1 && row < preconditionsTable.getRowCount() - 1) {
					popupMenuPrecon.show(e.getComponent(), e.getX(), e.getY());
				}
			} else {
				popupMenuPrecon.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Same rules as showPreconPopUpMenu, applied to the postcondition table and its menu.
	 */
	public void showPostconPopUpMenu(MouseEvent e) {
		if (!postconditionsTable.isShowing()) {
			popupMenuPostcon.hide();
			return;
		}
		else {
			int[] rowsPostcon = postconditionsTable.getSelectedRows();
			if (rowsPostcon.length <= 1) {
				int row = postconditionsTable.rowAtPoint(e.getPoint());
				if (row != -1) postconditionsTable.setRowSelectionInterval(row, row);
				if (row != -1 && row < postconditionsTable.getRowCount() - 1) {
					popupMenuPostcon.show(e.getComponent(), e.getX(), e.getY());
				}
			} else {
				popupMenuPostcon.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Same rules as showPreconPopUpMenu, applied to the assertion variable table and its menu.
	 */
	public void showAVPopUpMenu(MouseEvent e) {
		if (!assertionVariablesTable.isShowing()) {
			popupMemuAV.hide();
			return;
		}
		else {
			int[] rowsAV = assertionVariablesTable.getSelectedRows();
			if (rowsAV.length <= 1) {
				int row = assertionVariablesTable.rowAtPoint(e.getPoint());
				if (row != -1) assertionVariablesTable.setRowSelectionInterval(row, row);
				if (row != -1 && row < assertionVariablesTable.getRowCount() - 1) {
					popupMemuAV.show(e.getComponent(), e.getX(), e.getY());
				}
			} else {
				popupMemuAV.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Sets the label directly; otherwise loadMethod sets it only when a method is loaded.
	 */
	public void setMarkBtnText(String string) {
		markVerStatusBtn.setText(string);
	}
}
