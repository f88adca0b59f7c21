/*
 * Opens the deduce-and-prove window for the formula selected in a program point view's table when
 * the table is clicked. The formula id is read from column 0 of the selected row and resolved to a
 * Formula. A proven formula only gets a message. For an unproven one, the formulas of its program
 * point are collected and passed with it to a WindowDeduceProve parented to Demo.jf.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.window.WindowDeduceProve;
import edu.melnevan.cs.util.FormulaUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

class DeduceProveMouseListener  extends MouseAdapter {
	
	private ProgramPointView pview;
	private JTable formulasTable;

	public DeduceProveMouseListener(ProgramPointView programPointView, JTableWithPreferredColumnWidths formTable) {
		pview = programPointView;
		formulasTable = formTable;
	}

	@Override
	public void mouseClicked(MouseEvent e){
		int rowid = formulasTable.getSelectedRow();
		if (rowid == -1) {
			JOptionPane.showMessageDialog(null, "Please select a formula first.");
		} else {
			DefaultTableModel formulasModel = (DefaultTableModel)formulasTable.getModel();
			Integer formulaId = (Integer)formulasModel.getValueAt(rowid, 0);
			// A null or -1 id means the row holds no formula. This shares its message with a
			// lookup that finds nothing.
			if (formulaId == null || formulaId == -1) {
				JOptionPane.showMessageDialog(null, "The formula not found. There must be some error in this tool.");
			} else {
				Formula formToDeduce = FormulaUtils.findFormulaByFormId(formulaId);
				if (formToDeduce == null) {
					JOptionPane.showMessageDialog(null, "The formula not found. There must be some error in this tool.");
				} else {
					// A true status counts as proven, and no window is opened.
					boolean proven = formToDeduce.getStatus();
					if (proven) {
						JOptionPane.showMessageDialog(null, "The formul has already been proven");
					} else {
						int pid = formToDeduce.getPid();

						// Uses the cached model of the formula's own program point, which may
						// differ from pview's. When none is cached, a fresh ProgramPointModel for
						// that pid is used and not stored back into pptModels.
						ProgramPointModel pptmodel = Demo.projectExt.pptModels.get(pid);
						if (pptmodel == null)
							pptmodel = new ProgramPointModel(pid);	
						List<Formula> formulas = pptmodel.getFormulas();

						WindowDeduceProve window = new WindowDeduceProve(pview, formulas, formToDeduce, null, Demo.jf);	
						window.show();
					}
				}
			}
		}
	}
}
