/*
 * Proves the selected formula by carrying it backwards across the single statement that precedes
 * the program point. It locates that statement and the point before it, finds the Formula named by
 * column 0 of the selected row, and calls WPCalculationUtils.SimpleWPCAcrossTreatedLoops from the
 * current point to the earlier one. The result is inserted as an unproved group-3 formula at the
 * earlier point and becomes the obligation that proves the original, which is then marked proved
 * with type 2.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.WeakestPrecondition.WPCalculationUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import org.eclipse.jdt.core.dom.Statement;

public class WPCStatementActionListener implements ActionListener
{
	protected ProgramPointView pview;
	protected JTableWithPreferredColumnWidths ftable;
	public WPCStatementActionListener(ProgramPointView pptv, JTableWithPreferredColumnWidths jtable)
	{
		pview = pptv;
		ftable = jtable;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void actionPerformed(ActionEvent e)
	{
		int pptId = pview.getProgramPointId();
		//find the statement before the point
		Statement st = Demo.project.getStBeforePPT(pptId);
		// A null statement means the point does not follow a statement, so there is nothing to
		// cross.
		if (st==null)
		{
			JOptionPane.showMessageDialog(null,"This point is not after a statement.");
			return;
		}
		//find the ppt before the statement
		int pptBefore = Demo.project.getPPTBeforeStatement(st);
		// A negative id means no program point was found before the statement.
		if (pptBefore<0)
		{
			JOptionPane.showMessageDialog(null,"The ppt before the statement not found.");
			return;
		}
		//get the selected formula row
		int rowid = ftable.getSelectedRow();
		if (rowid==-1)
		{
			JOptionPane.showMessageDialog(null,"请选中要证明的公式.");
			return;
		}
		DefaultTableModel formulasModel = (DefaultTableModel)ftable.getModel();
		Integer formulaId = (Integer) formulasModel.getValueAt(rowid, 0);
		//find the formula
		if (formulaId!=null && formulaId!=-1)
		{
			ProgramPointModel ppm = Demo.projectExt.pptModels.get(pptId);
			List<Formula> forms = ppm.getFormulas();
			Formula theForm = null;
			for (Formula f : forms)
			{
				if (f.getId() == formulaId)
				{
					theForm=f;
					break;
				}
			}
			if (theForm ==null)
			{
				JOptionPane.showMessageDialog(null,"Can not find the formula.");
				return;
			}
			if (theForm.getStatus())
			{
				JOptionPane.showMessageDialog(null,"The formula has already been proved.");
				return;
			}
			
			// Unlike the entrance-based listener, this reads getExpr rather than getExprWithType.
			ExprNode theFormExpr = theForm.getExpr();
			
			//WPC
			Demo.project.getMethodDecOfPPT(pptId);
			
			Set<Object> deps = new HashSet<Object>();
			// deps starts empty, and whatever this call puts into it is attached to the formula
			// afterwards.
			ExprNode equivExpr = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(theFormExpr, pptId, pptBefore,false,deps);
			if (equivExpr!=null)
			{
				equivExpr = ExprNodeUtils.clearAT(equivExpr, pptBefore);
			}else
			{
				JOptionPane.showMessageDialog(null,"Can not get the weakest precondition");
				return;
			}
			
			//Insert the precondition
			Formula pre = new Formula();
			// The result is inserted even when it is the true node, unlike the entrance-based
			// listener, which skips that case.
			pre.setFormula(equivExpr);
			pre.setStatus(false);
			pre.setGroupby(3);
			Formula realPre = FormulaUtils.InsertFormula(pptBefore, pre);
			theForm.addProvedByObj(realPre);
			
			for (Object d : deps)
			{
				theForm.addProvedByObj(d);
			}
			
			//Modify the formula status
			theForm.setStatus(true);
			// Status is set only after insertion, so an early return above leaves the formula
			// unproved.
			theForm.setProvedbyType(2);
		}else{
			JOptionPane.showMessageDialog(null,"Can not find the formula.");
			return;
		}
		
		// Reloads only when the whole sequence succeeded.
		pview.loadModel();
	}
}
