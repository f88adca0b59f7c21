/*
 * Modal dialog that lists the given assertion variables in a read-only table and lets the user
 * pick one. The dialog is modal and made visible at the end of the constructor, so the constructor
 * returns only after the user confirms, cancels or closes it. The caller then reads the choice
 * through getSelectedAV(). Confirm stores the selected row's variable, while cancel and closing
 * leave it null. Both buttons re-enable the main frame and reload the program point view before
 * hiding.
 */
package edu.melnevan.cs.ui.view.window;

import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.ProgramPointView;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * 用户选择某个（作为函数调用参数中）左值作为函数的参数
 */
public class WindowTransferPassMethodCall extends JDialog {
	private static final long serialVersionUID = 417405799232478653L;
	private ProgramPointView pptview;
	List<AssertionVariable> assertionVariables;
	/**
	 * Null unless the user confirmed a selection; read it after the constructor has returned.
	 */
	public AssertionVariable getSelectedAV() {
		return selectedAV;
	}
	private final class AssertionVariableTableModel extends DefaultTableModel {
		/**
		 * Every column is reported as String, so the id column is drawn with the text renderer.
		 */
		Class[] columnTypes = new Class[] { String.class,String.class,String.class, String.class };
		private AssertionVariableTableModel(Object[][] data, Object[] columnNames) {
			super(data, columnNames);
		}
		public Class getColumnClass(int columnIndex) {
			return (Class) columnTypes[columnIndex];
		}
		/**
		 * No cell can be edited; the table is only for choosing a row.
		 */
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}
	AssertionVariable selectedAV = null;
	Integer formulaId;
	int programPointId;
	private JButton confirmButton;
	private JButton cancelButton;
	private JTable assertionVariablesTable;

	public WindowTransferPassMethodCall(ProgramPointView pview, List<AssertionVariable> avs, Integer fid, int pid)
	{
		super(Demo.jf, "Select a funciton", true);
		this.pptview = pview;
		this.assertionVariables = avs;
		this.formulaId = fid;
		this.programPointId = pid;
		selectedAV = null; 
		setLocation(5,5);
		setLocationRelativeTo(Demo.jf);
		setSize(400,150);
		addWindowListener(
				new WindowAdapter() {
			        public void windowClosing(WindowEvent e) {
			        	Demo.jf.setEnabled(true);
			        }
			    }
			  );
		setLayout(new BorderLayout());
		
		JPanel assertionVariablesPanel = new JPanel();
		assertionVariablesPanel.setLayout(new BorderLayout(0, 0));
		
		JScrollPane scrollPane_2 = new JScrollPane();
		assertionVariablesPanel.add(scrollPane_2, BorderLayout.CENTER);
		
		assertionVariablesTable = new JTable();
		scrollPane_2.setViewportView(assertionVariablesTable);
		int size = assertionVariables.size();
		// One row per assertion variable in list order, with columns id, name, expm and expc; an
		// empty list gives an empty table.
		Object[][] objects = new Object[size][4];
		for (int i = 0; i < assertionVariables.size(); i++) {
			AssertionVariable assertionVariable = assertionVariables.get(i);
			objects[i][0] = assertionVariable.getId();
			objects[i][1] = assertionVariable.getName();
			objects[i][2] = assertionVariable.getExpm();
			objects[i][3] = assertionVariable.getExpc();
		}
		// Single selection means getSelectedRow names at most one variable.
		assertionVariablesTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		assertionVariablesTable.setModel(new AssertionVariableTableModel(objects, new String[]{"id", "name", "expm", "expc"}));
		add(assertionVariablesPanel, BorderLayout.CENTER);
		
		JPanel btnPanel = new JPanel();
		confirmButton = new JButton("Confirm");
		confirmButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The row index is used directly as a list index. This holds because rows were
				// filled in list order and no sorter is installed.
				int selectedInd = assertionVariablesTable.getSelectedRow();
				// -1 means no row is selected; the dialog stays open after the message.
				if (selectedInd == -1) {
					JOptionPane.showMessageDialog(null, "请选择一个Assertion Variable");
					return;
				}
				AssertionVariable av = assertionVariables.get(selectedInd);
				
				selectedAV = av;
				Demo.jf.setEnabled(true);
				pptview.loadModel();
				setVisible(false);
			}
		});
		btnPanel.add(confirmButton);
		
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Demo.jf.setEnabled(true);
				pptview.loadModel();
				setVisible(false);
			}
		});
		btnPanel.add(cancelButton);
		add(btnPanel, BorderLayout.SOUTH);

		// modal: blocks until the dialog is closed, so it is shown only once fully built
		setVisible(true);
	}
	
	public void show() 
	{ 
		super.show(); 	    		 
	}
}
