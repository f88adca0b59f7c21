/*
 * Table whose layout takes fixed widths from an eight-entry array and stretches column 1 to the
 * table width minus 170, the sum of the fixed widths of columns 0 and 2 to 6.
 */
package edu.melnevan.cs.ui.view;

import javax.swing.JTable;

public class JTableForFormulas extends JTable{

	public JTableForFormulas(){
		super();
	}
	
	public void doLayout(){
		int[] widths = new int[]{20, 100, 30, 30, 30, 30, 30, 30};
		int wd = this.getWidth();
		
		for(int i=0; i< this.getColumnCount(); i++){
			this.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
		}
		
		int sum = widths[0] + widths[2] + widths[3] + widths[4] + widths[5] + widths[6];
		
		this.getColumnModel().getColumn(1).setPreferredWidth(wd - sum);
		
		super.doLayout();
	}
	
}
