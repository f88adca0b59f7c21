/*
 * Handles mouse clicks on a program point's formula table. A left double click opens a
 * WindowAddFormula filled from the clicked row. A left single click enables or disables the view's
 * deduce, transfer and delete menu items to suit the row. A right click shows the table's popup
 * menu. Cells are read by fixed model columns: 0 id, 3 implied-by, 4 type, 5 group, 6 status.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.window.WindowAddFormula;
import edu.melnevan.cs.util.FormulaUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class FormulaTabMouseListener extends MouseAdapter {
  private JTableWithPreferredColumnWidths jtable = null;
  private ProgramPointView view = null;
  public FormulaTabMouseListener(ProgramPointView pptv,JTableWithPreferredColumnWidths jtff) {
    jtable = jtff;
    this.view = pptv;
  }
  @Override
  public void mouseClicked(MouseEvent e) {
    if (e.getButton() == MouseEvent.BUTTON1)
    {
      if (e.getClickCount() == 2)
      {
        int row=jtable.getSelectedRow();
        int chosen=0;
        String[] choices;
        
        // When the row has a type, it becomes the only choice. Otherwise the list holds just
        // FORMULATYPE[1], so index 0, selected below, is always that single entry.
        if(jtable.getModel().getValueAt(row, 4)!=null && jtable.getModel().getValueAt(row, 4).toString()!="")
        {
          choices=new String[] { jtable.getModel().getValueAt(row, 4).toString()};
        }
        else
        {
          choices=new String[] { Formula.FORMULATYPE[1]};
        }
        WindowAddFormula formulaWindow = new WindowAddFormula(Demo.jf,choices,row,view);
        formulaWindow.getJtfTypeInput().setSelectedIndex(chosen);
        // A non-blank column 1 marks an existing formula, which is fetched by id and its id and
        // text put in the window. If the lookup returns null, the method returns and the window is
        // never shown.
        if(jtable.getModel().getValueAt(row, 1)!=null && !jtable.getModel().getValueAt(row,1).toString().trim().equals(""))
        {
          String formIdStr = jtable.getModel().getValueAt(row, 0).toString();
          int formId = Integer.parseInt(formIdStr);
          Formula f = FormulaUtils.findFormula(view.getProgramPointId(),formId);
          if(f==null)  return;
          formulaWindow.setId(formId);
          formulaWindow.getJtfFomulaInput().setText(f.getFormula());
        }   
        formulaWindow.getJtfImpliedByInput().setText(jtable.getModel().getValueAt(row, 3)==null?"":jtable.getModel().getValueAt(row, 3).toString());
        formulaWindow.getJtfGroupInput().setText(jtable.getModel().getValueAt(row, 5)==null?"":jtable.getModel().getValueAt(row, 5).toString());
        // Status shows "false" when the cell is null or "false", and "true" for any other value.
        // For example, "TRUE" or "yes" both show as "true".
        formulaWindow.getJtfStatusInput().setText(jtable.getModel().getValueAt(row, 6)==null?"false":(jtable.getModel().getValueAt(row, 6).toString().equals("false")?"false":"true"));
        
        String type = jtable.getModel().getValueAt(row, 4)==null?"":jtable.getModel().getValueAt(row, 4).toString();
        // Rows of FORMULATYPE 2, 3 or 4 open with the confirm action disabled.
        if(type.equals(Formula.FORMULATYPE[2]) || type.equals(Formula.FORMULATYPE[3]) || type.equals(Formula.FORMULATYPE[4])){
          formulaWindow.disableConfirm();       
        }
        formulaWindow.show();
      }
      else if (e.getClickCount() == 1)
      {
        int row=jtable.getSelectedRow();

        // 如果ID列为null或空字符串，说明是空行，禁用推断、转移和删除菜单
        if(jtable.getModel().getValueAt(row,0) == null || jtable.getModel().getValueAt(row,0).toString().trim().equals("")){
          view.disableDeduce();
          view.disableTransfer();
          view.disableDelete();
          return;
        }
        String formIdStr = jtable.getModel().getValueAt(row, 0).toString();
        int formId = Integer.parseInt(formIdStr);
        Formula f = FormulaUtils.findFormula(view.getProgramPointId(),formId);
        // If the formula is missing from the store, the menu items stay as they were.
        if(f==null)  return;
        view.enableTransfer();
        view.enableDelete();
        
        // 如果要推断的公式是精炼后的公式，禁用推断菜单项
        if(f.getStatus()) view.disableDeduce();
        
        else view.enableDeduce();
        
        view.getProgramPointId();
      }
    }
    else if(SwingUtilities.isRightMouseButton(e)) view.showFormuTabPopUpMenu(e);
  } 
}
