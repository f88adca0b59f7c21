/*
 * Proves the formula selected in a program point's table by computing its weakest precondition
 * back to the entrance point of the enclosing method. actionPerformed finds the Formula named by
 * the id in column 0 of the selected row and runs MethodInfoAnalysis.WPCThroughTreatedLoop from
 * the point to the entrance. It then marks the formula proved with type 2 and records the
 * collected dependencies. When the result is not the true node, it is inserted as an unproved
 * group-3 formula at the entrance, and a method precondition over constant parameters and
 * attributes is derived from it before the view reloads.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.Precondition;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.MethodInfoAnalysis;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.PrePostConditionUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import org.eclipse.jdt.core.dom.MethodDeclaration;

public class WPCStartActionListener implements ActionListener
{
	ProgramPointView pview;
	JTableWithPreferredColumnWidths ftable;
	public WPCStartActionListener(ProgramPointView pptv, JTableWithPreferredColumnWidths jtable)
	{
		pview = pptv;
		ftable = jtable;
	}
	@SuppressWarnings("unchecked")
	@Override
	public void actionPerformed(ActionEvent e)
	{
		int pptId = pview.getProgramPointId();
		int rowid = ftable.getSelectedRow();
		// getSelectedRow returns -1 when no row is selected, so the user is prompted and nothing
		// is computed.
		if (rowid==-1)
		{
			JOptionPane.showMessageDialog(null,"请选中要证明的公式.");
			return;
		}
		DefaultTableModel formulasModel = (DefaultTableModel)ftable.getModel();
		Integer formulaId = (Integer) formulasModel.getValueAt(rowid, 0);
		// An id of null or -1 in the first column counts as no formula and is reported the same
		// way as a failed lookup.
		if (formulaId!=null && formulaId!=-1)
		{
			//find the formula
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
			// Already proved formulas are left untouched, so running the action twice does not
			// insert a second precondition.
			if (theForm.getStatus())
			{
				JOptionPane.showMessageDialog(null,"The formula has already been proved.");
				return;
			}
			
			ExprNode theFormExpr = theForm.getExprWithType();
			
			//WPC
			MethodDeclaration m = Demo.project.getMethodDecOfPPT(pptId);
			String mtdId = MethodUtils.getMethodIdStr(m);
			int pptEntrance = Demo.project.getMethodEntrance(mtdId);
			
			Set<Object> deps = new HashSet<Object>();
			// The entrance id is passed for two arguments; deps starts empty, and whatever the
			// call puts into it is attached to the formula below as proof sources.
			ExprNode equivExpr = MethodInfoAnalysis.WPCThroughTreatedLoop(m, pptId,pptEntrance, pptEntrance, theFormExpr, deps);
			if (equivExpr!=null)
			{
				equivExpr = ExprNodeUtils.clearAT(equivExpr, pptEntrance);
				System.out.println("The preconditoin at the entrance ppt "+pptEntrance+" is " + equivExpr.toString());
			}else
			{
				JOptionPane.showMessageDialog(null,"Can not get the weakest precondition");
				return;
			}
			
			//Modify the formula status
			theForm.setStatus(true);
			// The formula is marked proved before the precondition is inserted, so it stays proved
			// even when no method precondition can be generated.
			theForm.setProvedbyType(2);
			for (Object d : deps)
			{
				theForm.addProvedByObj(d);
			}
			//Insert the precondition
			if (!equivExpr.equals(ExprNodeFactory.trueExprNode))
			{
				// A true precondition needs no further proof, so only a non-trivial result becomes
				// a new formula at the entrance.
				Formula pre = new Formula();
				pre.setFormula(equivExpr);
				pre.setStatus(false);
				pre.setGroupby(3);
				Formula realPre = FormulaUtils.InsertFormula(pptEntrance, pre);
				theForm.addProvedByObj(realPre);
				
				//Insert the method precondition
				deps = new HashSet<Object>();
				// A fresh set keeps these dependencies apart from the ones already attached to
				// theForm; they are attached to realPre instead.
				ExprNode mtdPre = ExprNodeUtils.getEquivExprWithConstParaAndAttOnly(equivExpr, m, true, deps);
				if (mtdPre!=null)
				{
					Precondition realPst = PrePostConditionUtils.insertPrecondition(mtdPre.getText2(),mtdId,false, -1);
					realPre.addProvedByObj(realPst);
					for (Object d : deps)
					{
						realPre.addProvedByObj(d);
					}
					System.out.println("The corresponding precondition of the method is " + mtdPre.toString());
				}else{
					System.out.println("Can not generate the method preconditoin!");
				}
			}
			
		}else{
			JOptionPane.showMessageDialog(null,"Can not find the formula.");
			return;
		}
		
		// Reached only on success; every early return skips the reload.
		pview.loadModel();
	}
	
}
