/*
 * Propagates the formula selected in a program point's formula table forward across a treated
 * statement. Column 0 of the table model must hold Integer ids, since the value is cast directly.
 * A null id or -1 marks a row with no formula. If the transfer reports success, a confirmation is
 * shown and the view is reloaded to display the result.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.TransferUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

class TransferAcrossTreatedStatementActionListener implements ActionListener{

	JTableWithPreferredColumnWidths formulasTable;
	ProgramPointView pptv;
	public TransferAcrossTreatedStatementActionListener(ProgramPointView view, JTableWithPreferredColumnWidths table) {
		formulasTable = table;
		pptv = view;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		
		int rowid = formulasTable.getSelectedRow();
		// -1 from getSelectedRow means no row is selected.
		if(rowid ==-1){
			JOptionPane.showMessageDialog(null, "请选中一个需要传播的公式.");
			return;
		}
		DefaultTableModel formulasModel = (DefaultTableModel)formulasTable.getModel();
		Integer formulaId = (Integer) formulasModel.getValueAt(rowid, 0);
		if(formulaId == null || formulaId ==-1){
			JOptionPane.showMessageDialog(null, "没有公式可以传播.");
			return;
		}
		// On failure no message is shown and the view is not reloaded.
		boolean success = TransferUtils.transferForwardAccrossTreatedStatement(formulaId, pptv.getProgramPointId());
		if(success){
			JOptionPane.showMessageDialog(null, "传播成功");
			pptv.loadModel();
		}
	}
	
}
