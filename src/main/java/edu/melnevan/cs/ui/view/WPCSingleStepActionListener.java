/*
 * Performs one weakest-precondition step for a selected unproved formula at a program point. The
 * program point must have exactly one predecessor. The formula's equivalent expression at that
 * predecessor is computed, with the "@" marks for the predecessor cleared, and inserted there as
 * an unproved formula in group 3. The selected formula is then marked proved, with provedby type
 * 2. Its provedBy list holds the inserted formula and every dependency gathered during the
 * calculation. Finally the view is reloaded.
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

public class WPCSingleStepActionListener implements ActionListener {

	
	protected ProgramPointView pview;
	protected JTableWithPreferredColumnWidths ftable;
	
	public WPCSingleStepActionListener(ProgramPointView pptv, JTableWithPreferredColumnWidths jtable) {
		pview = pptv;
		ftable = jtable;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		int pptId = pview.getProgramPointId();
		List<Integer> preds = Demo.project.getPreds(pptId);
		// A single step needs one unique predecessor; zero or several predecessors stop the
		// action.
		if(preds.size()>1){
			JOptionPane.showMessageDialog(null, "There are more then one previous points.");
			return;
		}else if(preds.size()==0){
			JOptionPane.showMessageDialog(null, "There are more then one previous points.");
			return;
		}
		int pptBefore = preds.get(0);
		int rowid = ftable.getSelectedRow();
		if (rowid == -1) {
			JOptionPane.showMessageDialog(null, "请选中要证明的公式.");
			return;
		}
		DefaultTableModel formulasModel = (DefaultTableModel) ftable
				.getModel();
		// Column 0 must hold Integer ids; null or -1 marks a row with no formula.
		Integer formulaId = (Integer) formulasModel.getValueAt(rowid,0);
		if (formulaId == null || formulaId == -1) {
			JOptionPane.showMessageDialog(null, "Can not find the formula.");
			return;
		}
		
		//find the formula and check if it has been proved:
		ProgramPointModel ppm = Demo.projectExt.pptModels.get(pptId);
		List<Formula> forms = ppm.getFormulas();
		Formula theForm = null;
		for (Formula f : forms) {
			if (f.getId() == formulaId) {
				theForm = f;
				break;
			}
		}
		if (theForm == null) {
			JOptionPane.showMessageDialog(null, "Can not find the formula.");
			return;
		}
		// A formula that is already proved is left untouched, so its provedBy list is not extended
		// twice.
		if (theForm.getStatus()) {
			JOptionPane.showMessageDialog(null, "The formula has already been proved.");
			return;
		}
		
		ExprNode theFormExpr = theForm.getExpr();
		// Filled by the calculation with the objects the result depends on; they are added to
		// provedBy below.
		Set<Object> deps = new HashSet<Object>();
		ExprNode equivExpr = WPCalculationUtils.EquivalentExpressionAtPrevPPT(theFormExpr, pptId, pptBefore, Demo.project, false, deps);
		
		if(equivExpr==null){
			JOptionPane.showMessageDialog(null, "Can not get the weakest precondition");
			return;
		}
		//remove the @
		equivExpr = ExprNodeUtils.clearAT(equivExpr, pptBefore);
		
		// The new precondition starts unproved. The selected formula's proof is recorded through
		// provedBy as depending on it.
		Formula pre = new Formula();
		pre.setFormula(equivExpr);
		pre.setStatus(false);
		pre.setGroupby(3);
		
		//the preconditions may be the formulas already existed at pptBefore
		Formula realPre = FormulaUtils.InsertFormula(pptBefore, pre);
		
		// realPre is whatever InsertFormula returned, so provedBy points at the formula actually
		// stored at the predecessor.
		theForm.addProvedByObj(realPre);//added the weakest precondition
		
		//Add the deps to the provedby 
		for(Object f : deps){
			theForm.addProvedByObj(f);
		}
		
		// The formula is marked proved after its provedBy entries are added, and the view is
		// reloaded last so it shows both changes.
		theForm.setStatus(true);
		theForm.setProvedbyType(2);
		
		pview.loadModel();
		
	}

}
