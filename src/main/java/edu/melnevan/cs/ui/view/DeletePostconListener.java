/*
 * Deletes the postconditions selected in the table given at construction, under the MethodView's
 * method id. Each column-0 id is parsed as an int and passed to
 * PrePostConditionUtils.deletePostcondition, and each true result is counted. With no rows
 * selected, the loop runs zero times but the view is still reloaded.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.PrePostConditionUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

class DeletePostconListener implements ActionListener {
  private MethodView methodView;
  private JTable postconTable;

  public DeletePostconListener(MethodView mview, JTable postconditionsTable) {
    this.methodView = mview;
    this.postconTable = postconditionsTable;
  }

  @Override
  public void actionPerformed(ActionEvent arg0) {
    String methodId = methodView.getMethodId();
    int[] rows = postconTable.getSelectedRows();
    
    int count = 0;
    for(int rowid : rows){
      // 跳过id为null或空字符串的行
      if(postconTable.getModel().getValueAt(rowid, 0) == null || 
          postconTable.getModel().getValueAt(rowid, 0).toString().trim().equals("")) continue;
      
      String postconIdStr = postconTable.getModel().getValueAt(rowid, 0).toString();
      
      // Text that is not blank but is not a number makes parseInt throw, which stops the loop
      // before loadModel.
      int postconId = Integer.parseInt(postconIdStr);
      
      if(PrePostConditionUtils.deletePostcondition(methodId, postconId)) count++;
    }

    System.out.println("Totally " + count + " post-conditions deleted!");
    methodView.loadModel();
  }
}
