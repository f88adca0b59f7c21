/*
 * Lets the user pick premise formulas and asks Z3 whether they prove a target formula or an
 * expression. The constructor filters the given formulas, dropping the target and any formula
 * whose proved-by entries resolve to the target object. It fills a read-only seven-column table
 * with the rest. Confirm maps selected rows back to Formula objects and builds a Z3Solver. On
 * success it replaces the target's proved-by list with the solver's premises and marks the target
 * proved. Confirm, with either outcome, and Cancel re-enable the owner, reload the
 * ProgramPointView and hide the window.
 */
package edu.melnevan.cs.ui.view.window;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.smtSover.Z3.Z3Solver;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.JTableWithPreferredColumnWidths;
import edu.melnevan.cs.ui.view.ProgramPointView;
import edu.melnevan.cs.util.DependenceUtils;
import edu.melnevan.cs.util.FormulaUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class WindowDeduceProve extends JFrame{
	
	private ProgramPointView pptview;
	private List<Formula> formulas;
	// if the matter of proving concerns only a expression, then set this expression to exprToVerify
	private ExprNode exprToVerify;	
	// if the matter of Deduction concerns the the deduction of a formula, then set this formula to formToDeduce
	private Formula formToDeduce;
	private JFrame myOwner;
	private JTableWithPreferredColumnWidths formulasTable;
	private JButton btnConfirm;
	private JButton btnCancel;
	
	
	private final class DeduceFormTableModel extends DefaultTableModel {
		/**
		 * These are the column classes JTable uses to pick a renderer, one per header below. Only
		 * the ID column is Integer.
		 */
		Class<?>[] columnTypes = new Class[] {
			Integer.class, String.class, String.class, String.class, String.class, String.class, String.class
		};
		private DeduceFormTableModel(Object[][] data, Object[] columnNames) {
			super(data, columnNames);
			
		}
		public Class<?> getColumnClass(int columnIndex) {
			return columnTypes[columnIndex];
		}
		/**
		 * Every cell is read-only, so the table serves only to select premise rows.
		 */
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}
	
	/**
	 * ftd must not be null, since its id and, when eTV is null, its expression are read here. eTV
	 * overrides the expression to verify.
	 */
	public WindowDeduceProve(ProgramPointView pview, List<Formula> formulas, Formula ftd, ExprNode eTV, JFrame jf) {
		this.pptview = pview;
		this.formulas = formulas;
		// Because exprToVerify falls back to ftd.getExpr(), Confirm reaches the formula-based
		// Z3Solver constructor only when that expression is itself null.
		if(eTV == null)
			this.exprToVerify = ftd.getExpr();
		else 
			this.exprToVerify = eTV;
		this.formToDeduce = ftd;
		this.myOwner = jf;
		this.setLayout(new BorderLayout());
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent e) {
		        WindowDeduceProve.this.myOwner.setEnabled(true);
		    }
		});
		this.setTitle("Select the premises of the formula " + this.formToDeduce.getId());
		JLabel usageLabel = new JLabel("Select the premises, and press 'confirm' button.");
		add(usageLabel, BorderLayout.NORTH);
		
        /*
         * filter the formulas that can be used to prove the formula formToDeduce:
         * those formulas cannot be proved by formToDeduce.
         */
		List<Formula> dependableFormulas = new ArrayList<>();
		for(Formula form : formulas){
			List<String> provedby = form.getProvedby();
			// The match is by id, so any formula sharing the target's id is excluded even if it is
			// a different object.
			if(form.getId() == formToDeduce.getId())
				continue;
			if(provedby == null || provedby.isEmpty()){
				dependableFormulas.add(form);
				continue;
			}else{
				boolean dependon = false;
				for(String pb : provedby){
					Object o = DependenceUtils.resolveDepString(pb);
					// This is a reference comparison that checks direct dependence only. A formula
					// proved by some other formula that was itself proved by the target stays
					// selectable.
					if(o == formToDeduce){
						dependon = true;
						break;
					}
				}
				if(!dependon){
					dependableFormulas.add(form);
					continue;
				}
			}
		}
		
		
		formulasTable = new JTableWithPreferredColumnWidths();
		int size = dependableFormulas.size();
		Object[][] objects = new Object[size][7];
		for(int i = 0; i < size; i++){
			Formula formula = dependableFormulas.get(i);
			// Id -1 shows as an empty cell; such a row is taken from dependableFormulas on Confirm.
			if(formula.getId() == -1) objects[i][0] = null;
			else objects[i][0] = formula.getId();
			objects[i][1] = formula.getFormula();
			String provedBy = "";
			// Entries are joined with ", ", so a list ["a", "b"] becomes "a, b". A null or empty
			// list gives an empty cell.
			if ((formula.getProvedby() != null) && (formula.getProvedby().size() != 0)) {
				provedBy += formula.getProvedby().get(0);
				for (int sz = 1; sz < formula.getProvedby().size(); sz++) {
					provedBy += ", ";
					provedBy += formula.getProvedby().get(sz);
				}	
			}
			objects[i][2] = provedBy;
			// The proved-by type is shown only for formulas whose status is true. The type, group
			// and proved-by type values index the static name arrays on Formula.
			if(formula.getStatus())
				objects[i][3] = Formula.PROVEDBYTYPE[formula.getProvedbyType()];
			
			else objects[i][3] = "";
			objects[i][4] = Formula.FORMULATYPE[formula.getType()];
			objects[i][5] = Formula.GROUPBY[formula.getGroupby()];
			objects[i][6] = formula.getStatus();
		}
		
		formulasTable.setModel(new DeduceFormTableModel(objects,
				new String[]{
						"ID","Formula", "Proved By", "Proved By Type", "Type", "Group", "Status"
				}));
		// Multiple-interval selection lets any set of rows be chosen together as premises.
		formulasTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		formulasTable.getColumnModel().getColumn(0).setPreferredWidth(30);
		formulasTable.getColumnModel().getColumn(1).setPreferredWidth(190);
		formulasTable.getColumnModel().getColumn(2).setPreferredWidth(80);
		formulasTable.getColumnModel().getColumn(3).setPreferredWidth(120);
		formulasTable.getColumnModel().getColumn(4).setPreferredWidth(50);
		formulasTable.getColumnModel().getColumn(5).setPreferredWidth(50);
		formulasTable.getColumnModel().getColumn(6).setPreferredWidth(50);

		
		JPanel formulasPanel = new JPanel();
		formulasPanel.setLayout(new BorderLayout(0, 0));
		JScrollPane scrollPane = new JScrollPane();
		formulasPanel.add(scrollPane);
		scrollPane.setViewportView(formulasTable);
		add(formulasPanel, BorderLayout.CENTER);
				
		JPanel btnPanel = new JPanel();
		btnConfirm =new JButton("Confirm");
		btnConfirm.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent e) {
				List<Integer> selectedFormToDepend = new ArrayList<>();
				List<Formula> selectedForms = new ArrayList<>();
				//The selected rows below are indices of the table view
				for(int rowInd : formulasTable.getSelectedRows()){
					// rowInd is used as a model row and as an index into dependableFormulas. The
					// two line up because the model rows were built in that list's order.
					Object formIdCell = formulasTable.getModel().getValueAt(rowInd, 0);
					if(formIdCell == null){
						selectedForms.add(dependableFormulas.get(rowInd));
						continue;
					}
					String formIdStr = formIdCell.toString();
					Integer formId = Integer.parseInt(formIdStr.trim());
					selectedFormToDepend.add(formId);
					// Rows with an id are re-fetched through FormulaUtils by that id rather than
					// taken from the filtered list.
					selectedForms.add(FormulaUtils.findFormulaByFormId(formId));
				}
				// The class owning the program point is looked up from the project and passed to
				// the solver with the selected premises.
				String clsId = Demo.project.getClassIdByPpt(pptview.getProgramPointId());

				Z3Solver solver;
				if(exprToVerify!=null)
					solver = new Z3Solver(selectedForms, null, exprToVerify, clsId, formToDeduce.getId());
				else 
					solver = new Z3Solver(selectedForms, null, formToDeduce, clsId);
				
				
				if(solver.solve()){
					int provedFormId = formToDeduce.getId();
					// The proved-by list is cleared first, so the premises the solver reports
					// replace earlier justifications instead of being merged with them.
					List<Object> prems = solver.getPremises(provedFormId);
					formToDeduce.clearProvedbyList();
					for(Object pre : prems){
						FormulaUtils.addFormulaProvedBy(formToDeduce, pre);
					}
					// Status is set to true after the proved type, which matches the table showing
					// a proved-by type only for formulas whose status is true.
					FormulaUtils.setProvedType(formToDeduce.getId(), 2);
					FormulaUtils.setFormulaStatus(formToDeduce.getId(), true);
					System.out.println("The formula: "+formToDeduce.getId()+ " is proved");
					
					myOwner.setEnabled(true);
					pptview.loadModel(); // reload the view of the model
					setVisible(false);	
				}else{
					// A failed proof leaves the target untouched but still closes the window, so
					// trying other premises means opening it again.
					System.out.println("The formula: "+ formToDeduce.toString() + "is not proved");
					myOwner.setEnabled(true);
					pptview.loadModel(); // reload the view of the model
					setVisible(false);	
				}
				
			}
		});
		
		btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent e) {
				myOwner.setEnabled(true);
				pptview.loadModel(); // reload the view of the model
				setVisible(false);	
			}
		});
		
		btnPanel.add(btnConfirm);
		btnPanel.add(btnCancel);
		add(btnPanel, BorderLayout.SOUTH);

		
		
		this.setSize(570, 350);
		this.setVisible(true);
		setLocationRelativeTo(null);
	}
	
	@Override
	public void show() {
		// The owner is disabled before the frame appears. The constructor's setVisible(true) also
		// reaches this method.
		myOwner.setEnabled(false);
		super.show();
	}
	
}
