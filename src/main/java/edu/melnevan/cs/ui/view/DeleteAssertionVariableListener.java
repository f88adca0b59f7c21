/*
 * Deletes the assertion variables in the selected rows of a method view's table, reading each id
 * from column 0, and then reloads the view.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.AssertionVariableUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

public class DeleteAssertionVariableListener implements ActionListener {
	// 被删除的区域
	MethodView theView;
	JTable theAVTable;
	
	DeleteAssertionVariableListener(MethodView mv, JTable avTable){
		theView = mv;
		theAVTable = avTable;
	}
	
	public void actionPerformed(ActionEvent arg0) {
		String methodId = theView.getMethodId();
		// 获取要删除行
		int[] rows = theAVTable.getSelectedRows();
		// 删除
		int count = 0;
		for(int rowid : rows){
			// Null or blank ids mark empty rows and are skipped. Any other value must parse as an
			// int, or parseInt throws and the remaining rows are not processed.
			if (theAVTable.getModel().getValueAt(rowid, 0) == null ||  theAVTable.getModel().getValueAt(rowid, 0).toString().trim().equals("")){
				continue;
			}
			String avIdStr = theAVTable.getModel().getValueAt(rowid, 0).toString();
			int avId = Integer.parseInt(avIdStr);
			
			// Only deletions that the utility reports as successful are counted, so an id that was
			// already gone does not raise the total.
			if (AssertionVariableUtils.deleteAssertionVariable(methodId, avId)) {
				count ++;
			}
		}
		// 提示删除结果
		System.out.println("Totally "+count+" assertion variables deleted!");
		// 重新加载该区域
		theView.loadModel();
	}

}
