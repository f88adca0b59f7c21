/*
 * Deletes the function symbols selected in an InterfaceView, working only on its basic tab (index
 * 0) or inherited tab (index 2). Ids come from column 0 of the table for that tab and are parsed
 * as int. Each id is passed with the interface id to FunctionUtils.deleteFuncSymbol, and the view
 * is reloaded once after all deletions.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.FunctionUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

class DeleteFuncSymbolListener implements ActionListener {
  private InterfaceView interfaceView;
  
  public DeleteFuncSymbolListener(InterfaceView ifview) {
    this.interfaceView = ifview;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String interfaceId = interfaceView.getInterfaceId();
    JTabbedPane tabbedPane = this.interfaceView.getTabbedPane();
    
    int selectIndex = tabbedPane.getSelectedIndex();
    
    // 只在基本属性页面和继承属性页面删除函数符号
    if(selectIndex != 0 && selectIndex != 2) return;
    
    // Tab 2 uses the inherited-functions table; tab 0 uses the interface's own functions table.
    JTable functionsTable = selectIndex==2 ? interfaceView.getInheritFunctionsTable() : 
      interfaceView.getFunctionsTable();
    
    int[] rowids = functionsTable.getSelectedRows();
    
    if(rowids == null||rowids.length==0)JOptionPane.showMessageDialog(null,"请选中一个函数符号");
    else
    {
      int count = 0;
      for(int rowid : rowids){
        Object funcIdObj = functionsTable.getModel().getValueAt(rowid, 0);
        String funcIdStr = funcIdObj == null ? null : funcIdObj.toString();
        // A null or blank id marks an empty row and is skipped. Any other text must parse as an
        // int, or parseInt throws NumberFormatException.
        if(funcIdStr != null && !funcIdStr.trim().equals("")){
          int funcId = Integer.parseInt(funcIdStr);
          if(FunctionUtils.deleteFuncSymbol(interfaceId, funcId)) count++;
          
        }
      }

      System.out.println("Totally " + count + " function symbol deleted!");
      interfaceView.loadModel();
    }
  }
}
