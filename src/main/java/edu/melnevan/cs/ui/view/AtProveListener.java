/*
 * Action listener that proves an AT formula of a program point by finding a twin. The formula
 * selected in the table counts as proven when its expression is an ATExprNode and another formula
 * of the same program point model equals its unwrapped operand. Problems with the selection are
 * shown in dialogs, while malformed or non-AT formulas are only reported on the console. A
 * successful proof updates the formula and reloads the view; when no twin exists nothing visible
 * happens.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.antlr.ATExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

class AtProveListener implements ActionListener{

  ProgramPointView pptView;
  JTableWithPreferredColumnWidths ftable;
  
  public AtProveListener(ProgramPointView v, JTableWithPreferredColumnWidths t){
    pptView = v;
    ftable = t;
  }
  
  public void actionPerformed(ActionEvent e){
     
    int pptId = pptView.getProgramPointId();
    
    // getSelectedRow gives -1 with no selection; column 0 of the table model holds the formula id
    // as an Integer.
    int rowid = ftable.getSelectedRow();       
    
    if(rowid == -1){
      JOptionPane.showMessageDialog(null, "请选中要证明的公式.");
    }else{
      DefaultTableModel formulasModel = (DefaultTableModel)ftable.getModel();
      Integer formulaId = (Integer)formulasModel.getValueAt(rowid, 0);
      if(formulaId == null||formulaId == -1){
        JOptionPane.showMessageDialog(null, "Can not find the formula.");
      }else{
          
          ProgramPointModel ppm = Demo.projectExt.pptModels.get(pptId);
          List<Formula> forms = ppm.getFormulas();
          
          // The id is looked up again among the formulas of this view's program point model, so a
          // formula from another point is never found here.
          Formula theForm = null;
          for(Formula f: forms){
              if(f.getId()==formulaId){
                  theForm = f;
                  break;
              }
          }
          
          if(theForm == null){
              JOptionPane.showMessageDialog(null, "Can not find the formula.");
              return;
          }
          ExprNode theFormExpr = theForm.getExpr();
          if (theFormExpr==null){
              System.out.println("The formula " + theForm.toString() + " is not well-formed!");
              return;
          }
          if (!(theFormExpr instanceof ATExprNode)){
              System.out.println("The formula " + theForm.toString() + " is not an AT-formula!");
              return;
          }

          // Operand 0 of the AT node is the formula without its AT wrapper; a copy of it is what
          // the other formulas are compared against.
          ExprNode theFormExprWOAt = theFormExpr.getOpndNoCopy(0).copy();
          // Find the one that has this expression.
          for(Formula f : forms){
              // The selected formula is skipped so it cannot prove itself; for an AT formula over
              // E, any other formula whose expression equals E qualifies.
              if (f==theForm) continue;
              ExprNode fexpr = f.getExpr();
              if (fexpr==null) continue;
              if (fexpr.equals(theFormExprWOAt)){
                  // Only the first matching formula is recorded: status true, proof type 5, and
                  // the proving formula, before the view reloads to show it.
                  theForm.setStatus(true);
                  theForm.setProvedbyType(5);
                  theForm.addProvedByObj(f);
                  pptView.loadModel();
                  return;
              }
          }
      }
    }
  }
  
  
}
