package edu.melnevan.cs.ui.view;

import javax.swing.table.DefaultTableModel;

/**
 * The modified memory / key / new value table of WindowMemoryValue. Its rows end with an
 * all-null row, where the readers stop, so an added row goes before that row.
 */
class MemValueTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	MemValueTableModel(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
	}

	/**
	 * Every column is reported as String, so cells are shown and edited as text.
	 */
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public void addRow(Object[] rowData) {
		int last = getRowCount() - 1;
		// With no rows, or when the last row has a first cell, the row goes at the end.
		if (last >= 0 && getValueAt(last, 0) == null)
			insertRow(last, rowData);
		else
			super.addRow(rowData);
	}
}
