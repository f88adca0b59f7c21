/*
 * Deletes the functions selected in a ClassView's functions table, and acts only while the first
 * tab is shown. Each row's column-0 id is parsed and passed with the class id to
 * FunctionUtils.deleteFunction. Successful deletions are counted for the console message, and
 * loadModel refreshes the view afterwards.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.FunctionUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

class DeleteFunctionListener implements ActionListener {
  private ClassView classView;

  public DeleteFunctionListener(ClassView cview) {
    this.classView = cview;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String classId = classView.getClassId();
    JTable functionsTable = classView.getFunctionsTable();
    JTabbedPane tabbedPane = classView.getTabbedPane();
    
    int selectIndex = tabbedPane.getSelectedIndex();
    
    // 只在“声明函数”页面删除函数
    if( selectIndex != 0) return;
    
    int[] rowids = functionsTable.getSelectedRows();
    
    if(rowids == null||rowids.length==0)JOptionPane.showMessageDialog(null,"请选中需要删除的函数");
    else
    {
      int count = 0;
      for(int rowid : rowids){
        Object funcIdObj = functionsTable.getModel().getValueAt(rowid, 0);
        String funcIdStr = funcIdObj == null ? null : funcIdObj.toString();
        // A null or blank id marks an empty row and is skipped. Other text must parse as an int,
        // or parseInt throws.
        if(funcIdStr != null && !funcIdStr.trim().equals("")){
          int funcId = Integer.parseInt(funcIdStr);
          if(FunctionUtils.deleteFunction(classId, funcId)) count++;
          
        }
      }

      System.out.println("Totally " + count + " functions deleted!");
      classView.loadModel();
    }
  }
}
