/*
 * Propagates the formula selected in a program point view's formula table when the button fires.
 * The formula id comes from column 0 of the selected row. It is passed with the view's program
 * point id to the transfer utility. Each program point that the utility returns is printed, and
 * then the view's model is reloaded.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.TransferUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

class CountinouslyTransferActionListener implements ActionListener {

	JTableWithPreferredColumnWidths formulasTable;
	ProgramPointView pptv;
	
	public CountinouslyTransferActionListener(ProgramPointView view, JTableWithPreferredColumnWidths table) {
		formulasTable = table;
		pptv = view;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		int rowid = formulasTable.getSelectedRow();
		// getSelectedRow gives -1 when nothing is selected, so the user is asked to pick a
		// formula.
		if(rowid == -1) {
			JOptionPane.showMessageDialog(null, "请选中一个需要传播的公式.");
		} else {
			// 选中的公式
			DefaultTableModel formulasModel = (DefaultTableModel)formulasTable.getModel();
			Integer formulaId = (Integer)formulasModel.getValueAt(rowid, 0);
			// A null or -1 id marks a row with no formula, and both lead to the no-formula
			// message.
			if (formulaId != null && formulaId != -1) {
				Set <Integer> insertedPPTs = TransferUtils.contineuouslyTransfer(pptv.getProgramPointId(), formulaId);
				// A null result skips the printout and leaves the view as it is.
				if (insertedPPTs != null) {
					System.out.println("公式被传播到如下的程序点：");
					for(int ppt : insertedPPTs){
						System.out.println(ppt+"");
					}
					pptv.loadModel();
				}
			}else{
				JOptionPane.showMessageDialog(null, "没有公式可以传播.");				
			}
		}
	}

}
