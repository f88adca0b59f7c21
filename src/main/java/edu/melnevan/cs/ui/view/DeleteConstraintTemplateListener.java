/*
 * Deletes constraint templates chosen in an interface view when the button fires. It acts only on
 * tab 1, which holds the interface's own templates, and tab 3, which holds inherited ones. The
 * selected tab decides both which table the ids are read from and which delete call is used. It
 * then prints how many were removed and reloads the view.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.ConstraintUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

class DeleteConstraintTemplateListener implements ActionListener {

	private InterfaceView interfaceView;
	
	public DeleteConstraintTemplateListener(InterfaceView ifview) {
		interfaceView = ifview;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String interfaceId = interfaceView.getInterfaceId();
		
		JTabbedPane tabbedPane = interfaceView.getTabbedPane();
		int selectIndex = tabbedPane.getSelectedIndex();
		// On any other tab the listener returns silently, without a prompt or reload.
		if (selectIndex != 1 && selectIndex != 3)
			return;
		
		// Tab 3 reads the inherited properties table and tab 1 the own properties table. This
		// keeps each id paired with the delete call for the same tab.
		JTable propertiesTable = selectIndex == 3 ? interfaceView.getInheritPropertiesTable() : interfaceView.getPropertiesTable();
		
		int[] rowids = propertiesTable.getSelectedRows();
		if (rowids == null || rowids.length == 0){
			JOptionPane.showMessageDialog(null, "请选中需要删除的约束模板");
		}else{
			// 选中的约束模板
			int count = 0;
			for(int rowid : rowids){
				// Null, empty or whitespace-only ids mark blank rows and are skipped.
				Object constrIdObj = propertiesTable.getModel().getValueAt(rowid, 0);
				String constrIdStr = constrIdObj == null ? null : constrIdObj.toString();
				if(null != constrIdStr && !constrIdStr.trim().equals("")) {
					// The id must parse as an int; otherwise parseInt throws and the remaining
					// rows are skipped.
					int constrId = Integer.parseInt(constrIdStr);
					
					boolean result = false;
					if (selectIndex == 1) {
						// 删除约束模板
						result = ConstraintUtils.deleteConstraintTemplate(interfaceId, constrId);	
					} else if (selectIndex == 3) {
						// 删除继承的约束模板
						result = ConstraintUtils.deleteInheritConstraintTemplate(interfaceId, constrId);	
					}
					// Only deletions that the utility reports as successful add to the count. The
					// reload below runs regardless of the count.
					if (result) {
						count ++;
					}
				}
			}
			
			// 提示删除结果
			System.out.println("Totally "+count+" constraints template deleted!");
			// 重新加载该区域
			interfaceView.loadModel();			
		}
	}

}
