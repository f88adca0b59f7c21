/*
 * Deletes the formulas selected in a program point's formula table, then refreshes the view. Each
 * selected row's id is read from model column 0 and passed, with the view's program point id, to
 * FormulaUtils.deleteFormula. loadModel runs once after the loop so the table shows what remains.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.FormulaUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class DeleteFormulaListener implements ActionListener {
  JTableWithPreferredColumnWidths formulasTable = null;
  ProgramPointView pptv = null;
  public DeleteFormulaListener(JTableWithPreferredColumnWidths tab,ProgramPointView pv,int curPpt)
  {
    formulasTable = tab;
    pptv = pv;
  }
 @Override
 public void actionPerformed(ActionEvent e) {
   int[] rowids = formulasTable.getSelectedRows();
   if(rowids == null||rowids.length==0)JOptionPane.showMessageDialog(null,"请选中需要删除的公式.");
   else
   {
     DefaultTableModel formulasModel = (DefaultTableModel)formulasTable.getModel();
     int count=0;
     for(int rowid:rowids)
     {
       // Rows whose id is null or -1 are skipped and not counted. The cast requires column 0 to
       // hold Integer values.
       Integer formulaId = (Integer)formulasModel.getValueAt(rowid, 0);
       if(formulaId!=null && formulaId.intValue()!=-1 && FormulaUtils.deleteFormula(formulaId, pptv.getProgramPointId())) count++;        
     }

     System.out.println("Totally " + count + " formulas deleted!");
     pptv.loadModel();
   }
 }
}
