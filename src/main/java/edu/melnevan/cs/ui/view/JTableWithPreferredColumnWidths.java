/*
 * JTable that lays out its columns from a width array and shows cell text as tool tips. doLayout
 * gives each column with a positive entry that width and shares what is left among the other
 * columns.
 */
package edu.melnevan.cs.ui.view;

import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class JTableWithPreferredColumnWidths extends JTable {

	/**
	 * Indexed by column, so it needs at least as many entries as the table has columns.
	 */
	int[] widths = {30, -1, 40, 40, 40, 40, 40, 40};
		
	void setPreferredColumnWidths(int[] ws){
		widths = ws;
	}
	
 public String getToolTipText(MouseEvent e) {
 	int row = rowAtPoint(e.getPoint());
 	int col = columnAtPoint(e.getPoint());
 	if(row >=0 && col >= 0) {
 		Object val = getValueAt(row, col);
 		if ( val != null ) {
 			String tip = val.toString();
 			
 			if(tip.length() == 0)
 				return null;
 			// Text of 200 characters or more is cut to its first 200 followed by "... ...".
 			if(tip.length() < 200)
 				return tip;
 			else return tip.substring(0, 200) + "... ...";
 			}
 	}
 	return null;
 }

	
	public JTableWithPreferredColumnWidths(){
		super();
	}
	
	public JTableWithPreferredColumnWidths(int[] wds){
		super();
		setPreferredColumnWidths(wds);
	}
	
	public void doLayout(){
		int totalW = this.getWidth();		
		
		// First set the defined columns
		int wd = 0;
		int negWidth = 0;
		for(int i=0; i<this.getColumnCount(); i++){
			if(widths[i] > 0){
				wd += widths[i];
				this.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
			}
			else{
				negWidth += widths[i];
			}
		}
		
		// Then determine the remaining columns
		int restW = totalW - wd;
		// If the non-positive entries sum to zero, those columns keep their earlier widths.
		if(negWidth != 0){
			for(int i=0; i<this.getColumnCount(); i++){
				if(widths[i] <= 0){
					// Each share is restW times the entry over negWidth: entries -1 and -2 with
					// 300 px left give 100 and 200.
					int tmp = restW * widths[i] / negWidth;
					this.getColumnModel().getColumn(i).setPreferredWidth(tmp);
				}
			}
		}		
		
		super.doLayout();
	}
	
	
}
