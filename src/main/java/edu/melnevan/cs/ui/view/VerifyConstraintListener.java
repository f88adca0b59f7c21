/*
 * Proves one class constraint from a class view, but only while the view's tabbed pane is on index
 * 1. The id is read from column 0 of the selected properties-table row and parsed as an int. The
 * constraint is proved through ConstraintUtils, and the class view is then reloaded to show the
 * result. A missing selection or a blank id shows a message and stops.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.ConstraintUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

class VerifyConstraintListener implements ActionListener {

	ClassView classView;
	
	public VerifyConstraintListener(ClassView cview){
		classView = cview;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		final String classId = classView.getClassId();
		final JTabbedPane tabbedPane = classView.getTabbedPane();
        int selectIndex = tabbedPane.getSelectedIndex();
        // Any other tab makes the action a silent no-op.
        if(selectIndex !=1){
        	return;//nothing happened if the tabbedpane is not on the constraints page
        }
        final JTable propertiesTable = classView.getPropertiesTable();
       
		
        int rowid = propertiesTable.getSelectedRow();
        // A selected row with a null id cell is handled the same as no selection.
        if(rowid ==-1|| propertiesTable.getModel().getValueAt(rowid, 0) ==null){
     	   //no selected row or the propertiesTable is empty
        	JOptionPane.showMessageDialog(null, "请选中一个Constraint");
        	return;
        }
     
        String  constrIdStr= propertiesTable.getModel().getValueAt(rowid, 0).toString();
        if(constrIdStr ==null || constrIdStr.trim().equals("")){
     	   //no constraint is selected
     	   JOptionPane.showMessageDialog(null, "没有选中的Constraint");
     	   return;
        }
	    // parseInt throws NumberFormatException if the cell text is not a whole number.
	    int constrId = Integer.parseInt(constrIdStr);		
		ConstraintUtils.proveConstraint(classId, constrId);
		
		// Reloading after the proof lets the table show the updated constraint.
		classView.loadModel();
		
		
	}

}
