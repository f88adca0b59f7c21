/*
 * Swing panel that shows one class of the loaded project: a read-only ID field, centre tabs with a
 * functions table and a constraints table, and a lower set of tabbed operation buttons whose
 * listeners are given this panel so they can read its class ID and tables. loadClass fills the
 * tables from Demo.projectExt.classModels and records the class ID. The cell renderers later use
 * that ID to colour each row by whether its function is implemented or its constraint proved.
 * showPopupMenu offers, for table rows, the same delete and verify actions as the buttons.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.view.Method;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ConstraintUtils;
import edu.melnevan.cs.util.FunctionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class ClassView extends JPanel implements ModelSync {
	/**
	 * Centre tabs holding the functions and constraints panes, reachable by listeners through
	 * getTabbedPane.
	 */
	private JTabbedPane tabbedPane;
	private JPanel functionsPane;
	private JPanel propertiesPane;
	private JPanel methodsPane;
	/**
	 * Both tables get a brand-new model from setModel on every load, so anything tied to the old
	 * model does not survive a reload; listeners reach the tables through the getters.
	 */
	private JTable functionsTable;
	private JTable propertiesTable;
	private JTextField textClassId;
	/**
	 * Operation buttons; SwitchToLibraryView and SwitchToClassView enable or disable several of
	 * them together.
	 */
	private JButton genGetterMethodBtn;
	private JButton deleteBtn;
	private JButton verifyBtn;
	private JButton findPureBtn;
	private JButton findEncapBtn;
	private JButton inheritBtn;
	private JButton distInvariantBtn;

	private JButton fieldInitAnalysisBtn;
	private JButton markVerStatusBtn;
	private JButton InnerBasicAnalysis;

	private JButton spontanFormGenBtn;
	private JButton statusCheckBtn;

	/**
	 * Set only by loadClass and null until then, which makes loadModel() and saveModel() do
	 * nothing; the renderers read it on every paint to look up rows.
	 */
	private String classId;
	private JButton genPrivateMemDefBtn;
	/**
	 * Built once in the constructor and reused by every showPopupMenu call.
	 */
	private JPopupMenu popupMenu;


	/**
	 * Two-column ID/text model; unlike the other two models it keeps DefaultTableModel's editable
	 * cells.
	 */
	private final class MethodTableModel extends DefaultTableModel {
		Class[] columnTypes = new Class[] { Integer.class, String.class };

		private MethodTableModel(Object[][] data, Object[] columnNames) {
			super(data, columnNames);
		}

		public Class getColumnClass(int columnIndex) {
			return columnTypes[columnIndex];
		}

	}

	/**
	 * Five columns matching the headers loadModel uses: ID, constraint text, proved, proved-by,
	 * inherited. Returning false from isCellEditable makes the table read-only.
	 */
	private final class PropertyTableModel extends DefaultTableModel {
		Class[] columnTypes = new Class[] { Integer.class, String.class,
				String.class, String.class, String.class };

		private PropertyTableModel(Object[][] data, Object[] columnNames) {
			super(data, columnNames);
		}

		/**
		 * The column class is read from columnTypes by index, so a model with more columns than
		 * the array would throw ArrayIndexOutOfBoundsException when the table asks for a later
		 * column.
		 */
		public Class getColumnClass(int columnIndex) {
			return columnTypes[columnIndex];
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

	}

	/**
	 * Four columns matching loadModel's ID, Function, Category and Proved headers, and read-only
	 * like the constraints model.
	 */
	public final class FunctionTableModel extends DefaultTableModel {
		Class[] columnTypes = new Class[] { Integer.class, String.class,
				String.class, String.class };

		private FunctionTableModel(Object[][] data, Object[] columnNames) {
			super(data, columnNames);
		}

		public Class getColumnClass(int columnIndex) {
			return columnTypes[columnIndex];
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

	}

	public String getClassId() {
		return classId;
	}
	
	/**
	 * Disables the actions that change a class for library classes. findPureBtn and findEncapBtn
	 * are null-checked because nothing in this class assigns them; the other three are assumed
	 * created by createButtons.
	 */
	public void SwitchToLibraryView(){
	    genGetterMethodBtn.setEnabled(false);
	    verifyBtn.setEnabled(false);
	    if (findPureBtn != null)
	        findPureBtn.setEnabled(false);
	    if (findEncapBtn != null)
	        findEncapBtn.setEnabled(false);	
	    fieldInitAnalysisBtn.setEnabled(false);
	}
	
	/**
	 * Re-enables the three buttons that SwitchToLibraryView always disables.
	 */
	public void SwitchToClassView(){
	    genGetterMethodBtn.setEnabled(true);
	    verifyBtn.setEnabled(true);
	    fieldInitAnalysisBtn.setEnabled(true);
	}

	/**
	 * Create the panel.
	 */
	public ClassView() {
		// Builds the top ID bar, then the buttons and popup menu, then the centre tabs.
		// createButtons must have run before any loadModel call, because loadModel writes
		// markVerStatusBtn's text.
		setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();
		add(panel, BorderLayout.SOUTH);
		panel.setLayout(new BorderLayout(0, 0));

		JPanel topPanel = new JPanel();
		add(topPanel, BorderLayout.NORTH);
		topPanel.setLayout(new BorderLayout(0, 0));

		JLabel lblId = new JLabel("ID:");
		topPanel.add(lblId, BorderLayout.WEST);

		textClassId = new JTextField();
		textClassId.setEditable(false);
		topPanel.add(textClassId, BorderLayout.CENTER);
		textClassId.setColumns(10);
		
		createButtons();
		
		popupMenu = createPopupMenu();

		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		add(tabbedPane);

		functionsPane = new JPanel();
		tabbedPane.addTab("Functions", null, functionsPane, null);
		functionsPane.setLayout(new BorderLayout(0, 0));

		JScrollPane scrollPane = new JScrollPane();
		functionsPane.add(scrollPane);

		// The widths array goes to the table class; the first two columns also get preferred
		// widths directly below and again in adjustColumnsWidth after each model change.
		int[] clmnWidthForFunctions = new int[] { 40, -1, 40, 40 };
		functionsTable = new JTableWithPreferredColumnWidths(
				clmnWidthForFunctions);
		functionsTable.addMouseListener(new ClassFunctionMouseListener(this,functionsTable));
		// Placeholder with three empty rows until loadClass supplies real data; loadModel swaps in
		// a new model with its own headers.
		functionsTable.setModel(new FunctionTableModel(new Object[][] {
				new Object[] { null, null, null },
				new Object[] { null, null, null },
				new Object[] { null, null, null }, }, new String[] { "ID",
				"Inhrited", "Function" }));
		functionsTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		functionsTable.getColumnModel().getColumn(1).setPreferredWidth(400);
		
		// Colours every cell of a row by its function. A row stays white when its ID cell is null
		// (the padding row, or an ID of -1) or when no function with that ID is found for classId.
		// Otherwise it turns red if the function is not implemented and green if it is.
		functionsTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer () {
		    @Override
		     public Component getTableCellRendererComponent(JTable table, Object value,
		          boolean isSelected, boolean hasFocus, int row, int column) {
		      Component comp = super.getTableCellRendererComponent(table, value,
		          isSelected, hasFocus, row, column);
		          // The background is reset first because this renderer instance paints every
		          // cell, so the previous row's colour would otherwise carry over.
		          comp.setBackground(Color.white);
		          
		          if (table.getModel().getValueAt(row, 0) == null)
		        		  return comp;
	           
		          // The cast holds because loadModel only puts Integer IDs or null in model column
		          // 0.
		          Integer funcid = (Integer) table.getModel().getValueAt(row, 0);
		          Function fs = FunctionUtils.findFunctionById(classId, funcid);
		          
		    	  if (fs != null && !fs.isImplemented()) {
		    	      comp.setBackground(Color.red);
		    	  } else if (fs != null && fs.isImplemented()){
		    	      comp.setBackground(Color.green);
		    	  }
		          
		      return comp;
		     }
		    });

		scrollPane.setViewportView(functionsTable);

		propertiesPane = new JPanel();
		tabbedPane.addTab("Constraints", null, propertiesPane, null);
		propertiesPane.setLayout(new BorderLayout(0, 0));

		JScrollPane scrollPane_1 = new JScrollPane();
		propertiesPane.add(scrollPane_1, BorderLayout.CENTER);

		int[] clmnWidthsForProperty = new int[] { 30, -1, 30, 30, 30 };
		propertiesTable = new JTableWithPreferredColumnWidths(
				clmnWidthsForProperty);
		propertiesTable.addMouseListener(new ClassConstraintMouseListener(this,propertiesTable));
		propertiesTable
				.setModel(new PropertyTableModel(new Object[][] {
						new Object[] { null, null, null, null, null },
						new Object[] { null, null, null, null, null },
						new Object[] { null, null, null, null, null }, },
						new String[] { "ID", "Constraint", "proved",
								"ProvedBy", "Inherited" }));
		propertiesTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		propertiesTable.getColumnModel().getColumn(1).setPreferredWidth(400);
		
		// Same scheme as the functions table, but keyed on the constraint's proved flag and looked
		// up through ConstraintUtils for classId. For example, a row with ID 5 whose constraint is
		// proved turns green, and an unproved one turns red.
		propertiesTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer () {
		    @Override
		  public Component getTableCellRendererComponent(JTable table, Object value,
		        boolean isSelected, boolean hasFocus, int row, int column) {
		      Component comp = super.getTableCellRendererComponent(table, value,
		          isSelected, hasFocus, row, column);
		          comp.setBackground(Color.white);
		         
		          if (table.getModel().getValueAt(row, 0) == null)
		        		  return comp;
	           
		          Integer constrid = (Integer) table.getModel().getValueAt(row, 0);
		          Constraint ct = ConstraintUtils.findConstraintByIdClass(classId, constrid);
		          
		    	  if (ct != null && !ct.isProved()) {
		    	      comp.setBackground(Color.red);
		    	  } else if (ct != null && ct.isProved()){
		    	      comp.setBackground(Color.green);
		    	  }
		          
		      return comp;
		     }
		    });

		scrollPane_1.setViewportView(propertiesTable);
	}
	
	/**
	 * Each item carries both a function listener and a constraint listener, so one click notifies
	 * both; which table each one acts on is left to those listeners.
	 */
	private JPopupMenu createPopupMenu() {
		JPopupMenu popupMenu = new JPopupMenu();
		
		JMenuItem deleteItem = new JMenuItem("Delete");
		deleteItem.addActionListener(new DeleteFunctionListener(this));
		deleteItem.addActionListener(new DeleteConstraintListener(this));
		popupMenu.add(deleteItem);
		
		JMenuItem verifyItem = new JMenuItem("verify");
		verifyItem.addActionListener(new VerifyFunctionListener(this));
		verifyItem.addActionListener(new VerifyConstraintListener(this));
		popupMenu.add(verifyItem);
	
		return popupMenu;
	}
	
	/**
	 * Builds three operation tabs, each a 4x2 grid. Buttons fill the grid in the order they are
	 * added, so reordering the add calls moves them. Every listener receives this panel so it can
	 * read classId and the tables when clicked.
	 */
	private void createButtons() {
	
		JTabbedPane tabbedOpPane = new JTabbedPane(JTabbedPane.TOP);
		add(tabbedOpPane,BorderLayout.SOUTH);
		
		JPanel basicOpPanel = new JPanel();
		basicOpPanel.setLayout(new GridLayout(4,2));
		tabbedOpPane.addTab("Basic Operations", null,basicOpPanel, null);
		
		JPanel wpcOpPanel = new JPanel();
		wpcOpPanel.setLayout(new GridLayout(4,2));
		tabbedOpPane.addTab("WPC Operations", null,wpcOpPanel, null);

		JPanel dfaOpPanel = new JPanel();
		dfaOpPanel.setLayout(new GridLayout(4,2));
		tabbedOpPane.addTab("DFA Operations", null,dfaOpPanel, null);
		
		// Delete and Verify each register a function listener and a constraint listener, like the
		// popup menu items.
		deleteBtn = new JButton("Delete");
		deleteBtn.addActionListener(new DeleteFunctionListener(this));
		deleteBtn.addActionListener(new  DeleteConstraintListener(this));
		deleteBtn.setToolTipText("删除函数定义或者函数约束");
		basicOpPanel.add(deleteBtn);
	
		verifyBtn = new JButton("Verify");
		verifyBtn.addActionListener(new VerifyFunctionListener(this));
		verifyBtn.addActionListener(new VerifyConstraintListener(this)); 
		verifyBtn.setToolTipText("对于attribute函数，证明该函数的MemScope是PrivateMem()的子集\n" +
				                  "对于约束，证明相应的函数定义满足约束");
		basicOpPanel.add(verifyBtn);
		
		
		genGetterMethodBtn = new JButton("Generate Simple Basic Definitions");
		genGetterMethodBtn.setToolTipText("为类的各个私有field生成Getter函数");
		genGetterMethodBtn.addActionListener(new GenGettersAndPrivateMemDefListener(this));
		basicOpPanel.add(genGetterMethodBtn);

		inheritBtn = new JButton("Inherite Functions/Constraints/Method Specs");
		inheritBtn.addActionListener(new InheritFromInterfaceListener(this)); 
		inheritBtn.setToolTipText("Inherite function symbols, constraints, method specification from\r\n"
				+ " superclass and super interfaces implemented by this class");
		basicOpPanel.add(inheritBtn);
	
		distInvariantBtn = new JButton("Distribute Invariant");
		distInvariantBtn.addActionListener(new DistributeInvariantListener(this));
		distInvariantBtn.setToolTipText("将类的对象Invariant分配到各个相关method到前后置条件中，以及constructor到后置条件，将static invariant插入到静态初始化最后到程序点");
		basicOpPanel.add(distInvariantBtn);

		spontanFormGenBtn = new JButton("Generate spontaneous formulas");
		spontanFormGenBtn.addActionListener(new ClassSpontaneousFormGenerationListener(this));
		spontanFormGenBtn.setToolTipText("为这个类中的各个Method生产Spontaneous公式");
		basicOpPanel.add(spontanFormGenBtn);

		fieldInitAnalysisBtn = new JButton("Analize Field Initializer");
		fieldInitAnalysisBtn.addActionListener(new FieldInitializerAnalysisListener(this));
		fieldInitAnalysisBtn.setToolTipText("Analizer the field initializations in the class(Not finished yet");
		wpcOpPanel.add(fieldInitAnalysisBtn);

		markVerStatusBtn = new JButton("Mark as Verified/Unverified");
		markVerStatusBtn.addActionListener(new MarkVerifiecationStatusListener(this));
		markVerStatusBtn.setToolTipText("Mark the verification state of a class,\n" +
				" Just for memo.");;
		basicOpPanel.add(markVerStatusBtn);

		statusCheckBtn = new JButton("Check the status of type declaration verification");
		statusCheckBtn.setToolTipText("检查Type中的函数定义/验证、约束 的验证、以及各个Method的验证");

		// The status check listener looks up the type by getClassId, so it works only after
		// loadClass.
		statusCheckBtn.addActionListener(new ClassStatusCheckListener(this));
		basicOpPanel.add(statusCheckBtn);
		
		InnerBasicAnalysis = new JButton("Internal Method Analysis");
		InnerBasicAnalysis.addActionListener(new ClassInternalBasicAnalysisListener(this));
		InnerBasicAnalysis.setToolTipText("Perform basic analysis on each methods\n" +
				" and record the results at the entrance/exit ppts");
		wpcOpPanel.add(InnerBasicAnalysis);
		

	}

	/**
	 * Requires a non-null name. The tables are filled through loadModel(name) before classId and
	 * the ID field are updated.
	 */
	public void loadClass(String name) {
		assert name != null;
		loadModel(name);
		textClassId.setText(name);
		classId = name;
	}

	/**
	 * Reloads the current class; it does nothing before loadClass has set classId.
	 */
	@Override
	public void loadModel() {
		if (classId != null)
			loadModel(classId);
	}

	/**
	 * Delegates only once a class is loaded; saveModel(String) has an empty body.
	 */
	@Override
	public void saveModel() {
		if (classId != null)
			saveModel(classId);
	}

	/**
	 * Rebuilds the tables from the class model stored under id. The function and constraint arrays
	 * get size+1 rows, leaving one all-null row at the end, which showPopupMenu relies on being
	 * last. An ID of -1 is shown as an empty cell, which the renderers also leave white. For
	 * example, functions with IDs 4 and -1 give ID cells 4, null and null.
	 */
	public void loadModel(String id) {
		
	    	   	    	
		// The button text offers the opposite of the class's current verified state.
		if (Demo.project.isVerified(id))
			markVerStatusBtn.setText("Mark as UnVerified");
		else 
			markVerStatusBtn.setText("Mark as Verified");
	
		ClassModel classModel = Demo.projectExt.classModels.get(id);
		int[] widths = new int[] { 10, 20, 70 };
		if (classModel != null) {
			List<Function> functions = classModel.getFunctions();
			final int size = functions.size();
			Object objects[][] = new Object[size + 1][4];
			for (int i = 0; i < size; i++) {
				Function func = functions.get(i);
                if (func.getId()==-1)
                	objects[i][0] = null;
                else
				    objects[i][0] = func.getId();
				// Category records only whether the function has an inherit-from source.
				objects[i][2] = func.getInheritFrom() == null ? "not inherited"
						: "inherited";

				objects[i][1] = func.toString();
				objects[i][3] = String.valueOf(func.getStatus());
			}
			functionsTable.setModel(new FunctionTableModel(objects,
					new String[] { "ID", "Function", "Category", "Proved" }));
			functionsTable.repaint();

			List<Constraint> properties = classModel.getConstraints();
			final int size1 = properties.size();
			Object[][] objects1 = new Object[size1 + 1][5];
			for (int i = 0; i < size1; i++) {
				Constraint prop = properties.get(i);
				if (prop.getId()==-1) 
					objects1[i][0] = null;
				else
				   objects1[i][0] = prop.getId();
				objects1[i][1] = prop.getPropertyStr();
				objects1[i][2] = prop.isProved() ? "Yes" : "No";
				// ProvedBy stays blank for unproved constraints.
				objects1[i][3] = prop.isProved() ? prop.getProvedByStr() : "";
				objects1[i][4] = prop.isInherited() ? "Y" : "N";
			}
			propertiesTable
					.setModel(new PropertyTableModel(objects1, new String[] {
							"ID", "Constraint", "Proved", "ProvedBy",
							"Inherited" }));

			List<Method> methods = classModel.getMethods();
			final int size2 = methods.size();
			Object[][] objects2 = new Object[size2][2];
			for (int i = 0; i < size2; i++) {
				Method method = methods.get(i);
				if (method.getId() == -1)
					objects2[i][0] = null;
				else
				   objects2[i][0] = method.getId();
				objects2[i][1] = method.getMethodStr();
			}

		} else {
			// Without a class model, both tables fall back to three empty placeholder rows.
			Object[][] objectsmethod = new Object[][] {
					new Object[] { null, null }, new Object[] { null, null },
					new Object[] { null, null }, };
			Object[][] objectfunction = new Object[][] {
					new Object[] { null, null, null, null },
					new Object[] { null, null, null, null },
					new Object[] { null, null, null, null }, };
			Object[][] objectconstraint = new Object[][] {
					new Object[] { null, null, null },
					new Object[] { null, null, null },
					new Object[] { null, null, null }, };
			functionsTable.setModel(new FunctionTableModel(objectfunction,
					new String[] { "ID", "Function", "Category", "Proved"}));
			propertiesTable.setModel(new PropertyTableModel(objectconstraint,
					new String[] { "ID", "Constraint", "Proved"}));

		}
		adjustColumnsWidth();
	}

	public void saveModel(String name) {

	}
	
	/**
	 * setModel rebuilds a table's columns when autoCreateColumnsFromModel is on, as it is by
	 * default for JTable, which drops earlier preferred widths. loadModel calls this afterwards to
	 * restore the ID and text widths.
	 */
	void adjustColumnsWidth() {

		functionsTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		functionsTable.getColumnModel().getColumn(1).setPreferredWidth(400);

		propertiesTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		propertiesTable.getColumnModel().getColumn(1).setPreferredWidth(400);

	}
	
	/**
	 * With at most one row selected, the row under the pointer becomes the selection. The menu
	 * opens only for a real data row: a click outside any row returns, and so does a click on the
	 * last row, the padding row loadModel appends. For example, with three functions the table has
	 * four rows, so a click on row 3 selects it but opens no menu. With several rows selected, the
	 * menu opens and the selection is left unchanged.
	 */
	public void showPopupMenu(MouseEvent e) {	
		
		/*
		 Prepare to multiple selection*/
		int[] rowsPrecon = functionsTable.getSelectedRows();
		if (rowsPrecon.length <= 1 ) {
			int row = functionsTable.rowAtPoint(e.getPoint());
			if (row == -1)
				return;
		    functionsTable.setRowSelectionInterval(row, row);
		    if (row >= functionsTable.getRowCount()-1)
		    	return;	
		    popupMenu.show(e.getComponent(), e.getX(), e.getY());
		} else {
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
		
	}

	public JTable getFunctionsTable () {
		return functionsTable;
	}
	
	public JTable getPropertiesTable () {
		return propertiesTable;
	}
	
	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}
	
	/**
	 * Lets listeners set the verified-mark text, which loadModel otherwise sets from the project's
	 * state.
	 */
	public void setMarkBtnText(String str) {	
		markVerStatusBtn.setText(str);
	}
}
