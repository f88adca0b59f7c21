/*
 * Shows one interface from the shared project model in a Swing panel: a read-only ID field at the
 * top, a tab of operation buttons at the bottom, and four read-only tables in the middle for the
 * interface's own and inherited function symbols and constraint templates. loadInterface(id) fills
 * the tables from Demo.projectExt.interfaceModels, creates an empty model for an id that has none,
 * sets the verify button label from Demo.project, and then remembers the id. The no-argument
 * loadModel reloads that remembered id and does nothing before the first loadInterface. Button,
 * menu and mouse listeners receive this view when they are built and reach the id and tables
 * through the getters.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.model.ConstraintTemplate;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.ui.Demo;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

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

public class InterfaceView extends JPanel implements ModelSync{
	/**
	 * Null until loadInterface runs; the no-argument loadModel and saveModel skip their work while
	 * it is null.
	 */
	private String interfaceId; // Id of the interface
	private static final long serialVersionUID = 1L;

	private JTable inheritFunctionsTable;
	private JTextField txtInterfaceID;
	private JTable inheritPropertiesTable;
	private JTable functionsTable;
	private JTable propertiesTable;
	private JTabbedPane tabbedPane;
	private JButton deleteBtn;
	private JButton markVerStatusBtn;
	private JButton inheritBtn;
	/**
	 * Holds one delete item wired to the same two delete listeners as the Delete button;
	 * showPopupMenu decides when it appears.
	 */
	private JPopupMenu thePopupMenu;
	private JButton statusCheckBtn;
	
	public void SwitchToLibraryView() {
		
	}

	/**
	 * Read-only two-column model for constraint tables: an Integer id and the constraint text.
	 * getColumnClass indexes columnTypes directly, so a model built from it must have at most two
	 * columns.
	 */
	private final class PropertyTableModel extends DefaultTableModel {
		Class[] columnTypes = new Class[] {
			Integer.class, String.class		};
		private PropertyTableModel(Object[][] data, Object[] columnNames) {
			super(data, columnNames);
		}
		public Class getColumnClass(int columnIndex) {
			return columnTypes[columnIndex];
		}
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}
	
	/**
	 * Read-only model for function symbol tables with an Integer id, the signature and a proved
	 * status column; as with PropertyTableModel, the column count may not exceed the three column
	 * types.
	 */
	private final class FunctionTableModel extends DefaultTableModel {
		Class[] columnTypes = new Class[] {
			Integer.class, String.class, String.class
		};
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
	public String getInterfaceId() {
		return interfaceId;
	}
	
	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	public JTable getFunctionsTable() {
		return functionsTable;
	}

	public JTable getInheritFunctionsTable() {
		return inheritFunctionsTable;
	}

	public JTable getPropertiesTable() {
		return propertiesTable;
	}

	public JTable getInheritPropertiesTable() {
		return inheritPropertiesTable;
	}

	/**
	 * Create the panel.
	 */
	public InterfaceView() {
		// The ID row goes to NORTH and the operations tabs to SOUTH; the data tabs added later
		// without a constraint fill CENTER and so take all the remaining height.
		setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		add(panel, BorderLayout.NORTH);
		panel.setLayout(new BorderLayout(0, 0));
		
		JLabel lblInterfaceName = new JLabel("ID:");
		panel.add(lblInterfaceName, BorderLayout.WEST);
		
		txtInterfaceID = new JTextField();
		// The id is set only through loadInterface and cannot be typed by the user.
		txtInterfaceID.setEditable(false);
		panel.add(txtInterfaceID, BorderLayout.CENTER);
		txtInterfaceID.setColumns(10);
		
		JTabbedPane tabbedOpPane = new JTabbedPane(JTabbedPane.TOP);
		add(tabbedOpPane, BorderLayout.SOUTH);
		
		JPanel basicOpPanel = new JPanel();
		basicOpPanel.setLayout(new GridLayout(4, 2));
		tabbedOpPane.addTab("Basic Operations", null, basicOpPanel, null);
		
		deleteBtn = new JButton("Delete");
		deleteBtn.setToolTipText("删除函数符号/规约");
		// Both delete listeners are registered on the same button, so each click is delivered to
		// both of them; the popup's delete item is wired the same way.
		deleteBtn.addActionListener(new DeleteConstraintTemplateListener(this)); 
		deleteBtn.addActionListener(new DeleteFuncSymbolListener(this));
		basicOpPanel.add(deleteBtn);
		
		markVerStatusBtn = new JButton("Mark as Verified/Unverified");
		markVerStatusBtn.addActionListener(new MarkVerifiecationStatusListener(this));
		markVerStatusBtn.setToolTipText("Mark the verification state.");
		basicOpPanel.add(markVerStatusBtn);
		
		inheritBtn = new JButton("Inherite Functions/Constraints/Method Specs");
		inheritBtn.addActionListener(new InheritFromInterfaceListener(this));
		inheritBtn.setToolTipText("Inherite function symbols, constraints, preconditions from\r\n superclass and the interfaces implemented by this interface");
		basicOpPanel.add(inheritBtn);
		
		statusCheckBtn = new JButton("Check the status of type declaration verification");
		statusCheckBtn.setToolTipText("检查Type中的函数定义/验证、约束 的验证、以及各个Method的验证");
		statusCheckBtn.addActionListener(new ClassStatusCheckListener(this));
		basicOpPanel.add(statusCheckBtn);
		
		thePopupMenu = new JPopupMenu();
		JMenuItem deleteItem = new JMenuItem("delete");
		deleteItem.addActionListener(new DeleteConstraintTemplateListener(this));
		deleteItem.addActionListener(new DeleteFuncSymbolListener(this));
		thePopupMenu.add(deleteItem);
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		
		add(tabbedPane);
		
		JPanel inheritFunctionsPane = new JPanel();
		inheritFunctionsPane.setLayout(new BorderLayout(0, 0));
		
		JScrollPane scrollPane = new JScrollPane();
		
		inheritFunctionsPane.add(scrollPane);
		
		// Positive entries are fixed pixel widths and -1 marks the column that takes the rest: in
		// a 500 px table with three columns, the layout gives 30, 440 and 30.
		int[] clmWidthForInheritFunctions = new int[] {30, -1, 30, 30};
		inheritFunctionsTable = new JTableWithPreferredColumnWidths(clmWidthForInheritFunctions);
		// Starts with three empty rows; loadModel replaces this model once an interface is loaded.
		inheritFunctionsTable.setModel(new FunctionTableModel(
				new Object[][] {
					new Object[2],
					new Object[2],
					new Object[2],
				},
				new String[] {
					"ID", "Function"
				}
			));
		// setModel rebuilds the table's columns, so preferred widths are set after each model
		// change; adjustColumnsWidth repeats this inside loadModel.
		inheritFunctionsTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		inheritFunctionsTable.getColumnModel().getColumn(1).setPreferredWidth(400);
		scrollPane.setViewportView(inheritFunctionsTable);
		
		JPanel inheritPropertiesPane = new JPanel();
		inheritPropertiesPane.setLayout(new BorderLayout(0, 0));
		
		JScrollPane scrollPane_1 = new JScrollPane();
		inheritPropertiesPane.add(scrollPane_1, BorderLayout.CENTER);
		
		int[] clmWidthsForProperty = new int[] {30,-1,30,30};
		inheritPropertiesTable = new JTableWithPreferredColumnWidths(clmWidthsForProperty);
		inheritPropertiesTable.setModel(new PropertyTableModel(
			new Object[][] {
				new Object[2],
				new Object[2],
				new Object[2],
			},
			new String[] {
				"ID", "Property"
			}
		));
		inheritPropertiesTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		inheritPropertiesTable.getColumnModel().getColumn(1).setPreferredWidth(400);
		scrollPane_1.setViewportView(inheritPropertiesTable);
		
		JPanel functionsPane = new JPanel();
		tabbedPane.addTab("FuncSyms", null, functionsPane, null);
		functionsPane.setLayout(new BorderLayout(0, 0));
		
		JScrollPane scrollPane_2 = new JScrollPane();
		functionsPane.add(scrollPane_2, BorderLayout.CENTER);
		
		int[] clmWdForFunc = new int[] {30, -1, 30, 30};
		functionsTable = new JTableWithPreferredColumnWidths(clmWdForFunc);
		functionsTable.setModel(new FunctionTableModel(
				new Object[][] {
					new Object[2],
					new Object[2],
					new Object[2],
				},
				new String[] {
					"ID", "Function"
				}
			));
		functionsTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		functionsTable.getColumnModel().getColumn(1).setPreferredWidth(400);
		// Only the two tables for the interface's own content get mouse listeners; the inherited
		// tables are display-only.
		functionsTable.addMouseListener(new InterfaceFuncSymbolMouseListener(this, functionsTable));
		scrollPane_2.setViewportView(functionsTable);
		
		JPanel propertiesPane = new JPanel();
		tabbedPane.addTab("Constrs", null, propertiesPane, null);
		propertiesPane.setLayout(new BorderLayout(0, 0));
		
		JScrollPane scrollPane_3 = new JScrollPane();
		propertiesPane.add(scrollPane_3, BorderLayout.CENTER);
		
		int[] clmWdForProp = new int[] {30, -1, 30, 30};
		propertiesTable = new JTableWithPreferredColumnWidths(clmWdForProp);
		propertiesTable.setModel(new PropertyTableModel(
			new Object[][] {
				new Object[2],
				new Object[2],
				new Object[2],
			},
			new String[] {
				"ID", "Constraint Template"
			}
		));
		propertiesTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		propertiesTable.getColumnModel().getColumn(1).setPreferredWidth(400);
		propertiesTable.addMouseListener(new InterfaceConstraintTemplateMouseListener(this, propertiesTable));
		scrollPane_3.setViewportView(propertiesTable);
		// The inherited panes were built first but are added last, so the tab order is FuncSyms,
		// Constrs, Inherited FuncSyms, Inherited Constrs.
		tabbedPane.addTab("Inherited FuncSyms", null, inheritFunctionsPane, null);
		tabbedPane.addTab("Inherited Constrs", null, inheritPropertiesPane, null);

	}
	public void loadInterface(String id) {
		// Precondition: id is non-null; the assert enforces this only when the JVM runs with
		// assertions enabled.
		assert id!=null;
		// The tables are filled before interfaceId changes, so once this returns the stored id
		// names the interface now on screen.
		loadModel(id);
		txtInterfaceID.setText(id);
		interfaceId = id;
	}

	@Override
	public void loadModel() {
		if(interfaceId != null) {
			loadModel(interfaceId);
		}
		
	}

	@Override
	public void saveModel() {
		if(interfaceId != null) {
			saveModel(interfaceId);
		}
		
	}

	public void loadModel(String id) {
		// The button label names the action the next click performs: a verified id offers Mark as
		// UnVerified.
		if(Demo.project.isVerified(id))
		{
			markVerStatusBtn.setText("Mark as UnVerified");
		}else{
			markVerStatusBtn.setText("Mark as Verified");
		}
		Map<String,InterfaceModel> ifmodel = Demo.projectExt.interfaceModels;
		InterfaceModel interfaceModel = Demo.projectExt.interfaceModels.get(id);
		// An id with no model gets a new empty one stored in the shared map, so later loads and
		// listeners find the same object and all four tables show their empty state.
		if(interfaceModel == null){
			interfaceModel = new InterfaceModel();
			Demo.projectExt.interfaceModels.put(id, interfaceModel);
		}
		
		List<FuncSymbol> inheritFuncs = interfaceModel.getInheritFunctionSymbols();
		Object[][] objects;
		if(inheritFuncs != null && inheritFuncs.size() != 0){
			int size = inheritFuncs.size();
			objects = new Object[size][4];
			for(int i = 0; i < size; i ++){
				FuncSymbol func = inheritFuncs.get(i);
				// An id of -1 is shown as an empty ID cell.
				if(func.getId() == -1)
					objects[i][0] = null;
				else
					objects[i][0] = func.getId();
				// Unlike the table of the interface's own functions, this table stores the status
				// as its string form.
				objects[i][2] = String.valueOf(func.getStatus());
				objects[i][1] = func.getSignature();
			}
			inheritFunctionsTable.setModel(new FunctionTableModel(
					objects,
					new String[] {
						"ID", "Function", "Proved"
					}
				));
		}else{
			objects = null;
			inheritFunctionsTable.setModel(new FunctionTableModel(
					objects,
					new String[] {
						"ID", "Function", "Proved"
					}
				));
		}
		
		List<FuncSymbol> funcs = interfaceModel.getFunctionSymbols();
		if(funcs != null && funcs.size() != 0){
			int size = funcs.size();
			// Allocating one row more than there are symbols leaves a blank last row: with 2
			// symbols the table has 3 rows, and showPopupMenu gives that last row no popup.
			objects = new Object[size + 1][3];
			for(int i=0; i<size; i++){
				FuncSymbol func = funcs.get(i);
				if(func.getId() == -1)
					objects[i][0] = null;
				else
					objects[i][0] = func.getId();
				objects[i][2] = func.getStatus();
				objects[i][1] = func.getSignature();
			}
			functionsTable.setModel(new FunctionTableModel(
					objects,
					new String[] {
						"ID", "Function", "Proved"
					}
				));
		}else{
			// With no symbols, the table shows three blank rows.
			objects = new Object[][]{
				new Object[3],
				new Object[3],
				new Object[3],
			};
			functionsTable.setModel(new FunctionTableModel(
					objects,
					new String[] {
							"ID", "Function", "Proved"
					}
				));
		}
		
		List<ConstraintTemplate> inheritProps = interfaceModel.getInheritConstraints();
		if(inheritProps != null && inheritProps.size() != 0){
			int size = inheritProps.size();
			// Inherited constraints get exactly one row each, with no blank trailing row.
			objects = new Object[size][2];
			for(int i = 0; i < size; i ++){
				ConstraintTemplate prop = inheritProps.get(i);
				if(prop.getId() == -1)
					objects[i][0] = null;
				else
					objects[i][0] = prop.getId();
				objects[i][1] = prop.getPropertyStr();
			}
			inheritPropertiesTable.setModel(new PropertyTableModel(
					objects,
					new String[] {
						"ID", "Constraint"
					}
				));
		}else{
			objects = new Object[][] {
					new Object[2],
					new Object[2],
					new Object[2],
				};
			inheritPropertiesTable.setModel(new FunctionTableModel(
					objects,
					new String[] {
							"ID", "Constraint"
					}
				));
		}
		
		List<ConstraintTemplate> props = interfaceModel.getConstraints();
		if(props != null && props.size() != 0){
			int size = props.size();
			// As in the function table, the extra row stays blank after the last constraint.
			objects = new Object[size + 1 ][2];
			for(int i=0; i<size; i ++){
				ConstraintTemplate prop = props.get(i);
				if(prop.getId() == -1)
					objects[i][0] = null;
				else
					objects[i][0] = prop.getId();
				objects[i][1] = prop.getPropertyStr();
			}
			propertiesTable.setModel(new PropertyTableModel(
					objects,
					new String[] {
						"ID", "Constraint Template"
					}
				));
		}else{
			objects = new Object[][]{
				new Object[2],
				new Object[2],
				new Object[2],
			};
			propertiesTable.setModel(new FunctionTableModel(
					objects,
					new String[] {
							"ID", "Constraint"
					}
				));
		}
		
		// Each setModel above rebuilt the columns, so the 40/400 preferred widths are applied
		// again.
		adjustColumnsWidth();
	}

	public void saveModel(String id) {
	}
	
	/**
	 * Sets the ID column to 40 and the text column to 400 in each of the four tables; after
	 * loadModel every table has at least two columns, so index 1 exists.
	 */
	private void adjustColumnsWidth(){
		inheritFunctionsTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		inheritFunctionsTable.getColumnModel().getColumn(1).setPreferredWidth(400);
		functionsTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		functionsTable.getColumnModel().getColumn(1).setPreferredWidth(400);
		inheritPropertiesTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		inheritPropertiesTable.getColumnModel().getColumn(1).setPreferredWidth(400);
		propertiesTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		propertiesTable.getColumnModel().getColumn(1).setPreferredWidth(400);
	}
	/**
	 * Called by MarkVerifiecationStatusListener after it toggles the verified flag.
	 */
	public void setMarkBtnText(String text)
	{
		markVerStatusBtn.setText(text);
	}
	public void showPopupMenu(MouseEvent e ){

		// With several rows selected, the popup opens at once and the selection is kept, so delete
		// applies to all of them.
		int[] rowsPrecon = functionsTable.getSelectedRows();
		if(rowsPrecon.length > 1){
			thePopupMenu.show(e.getComponent(),e.getX(),e.getY());
		}else{
			// rowAtPoint gives -1 outside any row, so the selection is only changed over a row.
			int r = functionsTable.rowAtPoint(e.getPoint());
			if (r != -1) functionsTable.setRowSelectionInterval(r, r);
			// The last row is skipped because loadModel leaves it blank: with 2 symbols the row
			// count is 3, so only rows 0 and 1 open the menu, though row 2 is still selected.
			if(r != -1 && r < functionsTable.getRowCount() - 1)
				thePopupMenu.show(e.getComponent(),e.getX(),e.getY());

		}
	}

}
