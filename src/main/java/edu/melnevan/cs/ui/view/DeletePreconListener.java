/*
 * Deletes the preconditions selected in the table given at construction, under the MethodView's
 * method id. Ids from column 0 go through Integer.parseInt to
 * PrePostConditionUtils.deletePrecondition. Unlike the formula and function listeners, an empty
 * selection shows no message; the loop simply runs zero times before loadModel reloads the view.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.PrePostConditionUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

class DeletePreconListener implements ActionListener {
  private MethodView methodView;
  private JTable preconTable;

  public DeletePreconListener(MethodView mview, JTable preconditionsTable) {
    this.methodView = mview;
    this.preconTable = preconditionsTable;
  }

  @Override
  public void actionPerformed(ActionEvent arg0) {
    String methodId = methodView.getMethodId();
    int[] rows = preconTable.getSelectedRows();
    
    int count = 0;
    for(int rowid : rows){
      // 跳过id为null或空字符串的行
      if(preconTable.getModel().getValueAt(rowid, 0) == null || 
          preconTable.getModel().getValueAt(rowid, 0).toString().trim().equals("")) continue;
      
      String preconIdStr = preconTable.getModel().getValueAt(rowid, 0).toString();
      
      int preconId = Integer.parseInt(preconIdStr);
      
      if(PrePostConditionUtils.deletePrecondition(methodId, preconId)) count++;
    }

    System.out.println("Totall " + count + " deleted!");
    methodView.loadModel();
  }

}
