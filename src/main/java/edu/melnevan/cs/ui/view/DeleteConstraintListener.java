/*
 * Deletes the constraints in the selected rows of a class view's properties table when the button
 * fires. It then prints how many were removed and reloads the class view.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.ConstraintUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

class DeleteConstraintListener implements ActionListener {

	private ClassView classView;
	
	public DeleteConstraintListener(ClassView cview) {
		classView = cview;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String classId = classView.getClassId();
		
		JTabbedPane tabbedPane = classView.getTabbedPane();
		int selectIndex = tabbedPane.getSelectedIndex();
		// Only tab index 1 is handled; on any other tab the button returns at once without a
		// message.
		if (selectIndex != 1)
			return;
		
		JTable propertiesTable = classView.getPropertiesTable();
		
		int[] rowids = propertiesTable.getSelectedRows();
		// getSelectedRows returns an empty array when nothing is selected, and that case shows the
		// prompt instead.
		if (rowids == null || rowids.length == 0){
			JOptionPane.showMessageDialog(null, "请选中需要删除的约束");
		}else{
			// 选中的约束
			int count = 0;
			for(int rowid : rowids){
				// Null, empty or whitespace-only ids mark blank rows and are skipped.
				Object constrIdObj = propertiesTable.getModel().getValueAt(rowid, 0);
				String constrIdStr = constrIdObj == null ? null : constrIdObj.toString();
				if(null != constrIdStr && !constrIdStr.trim().equals("")) {
					// The id must parse as an int; otherwise parseInt throws and the rest of the
					// selection is not processed.
					int constrId = Integer.parseInt(constrIdStr);
					String result = null;
					if (result == null) {				
						// 删除约束
						if (ConstraintUtils.deleteConstraint(classId, constrId)) {
							// Only successful deletions are counted. The reload below runs even
							// when the count is 0.
							count ++;
						}
					}
				}
			}
			
			// 提示删除结果
			System.out.println("Totally "+count+" contraints deleted!");
			// 重新加载该区域
			classView.loadModel();			
		}
	}

}
