/*
 * Removes from the memory-value table every row whose "Modified Memory" cell equals that cell in
 * the selected row. The key is read once, then the table is scanned top to bottom and matching
 * rows are removed in place. Finally the model is set back on the table and the table is
 * repainted.
 */
package edu.melnevan.cs.ui.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class DeleteMemoryValueActionListener implements ActionListener 
{
	WindowMemoryValue winMV = null;

	public DeleteMemoryValueActionListener(WindowMemoryValue windowMemoryValue) {
		this.winMV = windowMemoryValue;
	}

	@Override
	public void actionPerformed(ActionEvent event) 
	{
		 
		int rowToDelete = winMV.memValueTable.getSelectedRow();
		if(rowToDelete !=-1)
		{
			MemValueTableModel mvTableModel = (MemValueTableModel)winMV.memValueTable.getModel();
			int iClmMem = mvTableModel.findColumn("Modified Memory");
			// Example: if rows 0, 2 and 3 all hold "a.x", all three are removed, not just the
			// selected row. If the selected cell is null, equals never matches and no row is
			// removed.
			String key = (String)mvTableModel.getValueAt(rowToDelete,iClmMem);
			int i=0;
			while(i<mvTableModel.getRowCount())
			{
				if(mvTableModel.getValueAt(i, iClmMem) != null 
						&& ((String)mvTableModel.getValueAt(i, iClmMem)).equals(key))
				{
					// the next row has moved up to index i, so check i again
					mvTableModel.removeRow(i);
					continue;
				}
				// The index advances only when nothing was removed at i. Rows with a null key are
				// never removed.
				i++;
			}
			
			winMV.memValueTable.setModel(mvTableModel);
			winMV.memValueTable.repaint();
		}
		else JOptionPane.showMessageDialog(null,"Select a row to delete");
	}
}
