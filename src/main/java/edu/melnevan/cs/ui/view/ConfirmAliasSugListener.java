/*
 * Turns the user's choices in the alias suggestion window into preconditions of the window's
 * method when confirm is pressed. For each suggested expression, the selected button's position in
 * its group decides the outcome. Position 0 keeps a copy of the expression. Position 1 builds the
 * same comparison with the opposite operator. Any other position is logged as undecided and
 * skipped. Each kept or flipped expression is added as a precondition of the method, and then the
 * window is closed.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.model.Precondition;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.PrePostConditionUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

class ConfirmAliasSugListener implements ActionListener {

	WindowAliasSuggestion winAS = null;
	
	public ConfirmAliasSugListener(WindowAliasSuggestion win) {
		winAS = win;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		HashMap<ExprNode, ButtonGroup> decision = winAS.getDecision();
		String mtdId = winAS.getMethodView().getMethodId();
		Demo.project.getMethodDecFromIdString(mtdId);
		for (ExprNode relink : decision.keySet()) {
			ButtonGroup btns = decision.get(relink);
			Enumeration<AbstractButton> buttons = btns.getElements();
			// ind ends as the zero-based position of the selected button, or as the group's button
			// count when no button is selected.
			int ind = 0;
			AbstractButton abtn;
			ExprNode optResult;
			while(buttons.hasMoreElements()) {
				abtn = buttons.nextElement();
				if (abtn.isSelected()) {
					break;
				}
				ind ++;
			}
			if (ind == 0) {
				System.out.println("ExprNode: "+relink.getText2()+" alias yes");
				optResult = relink.copy();
			}
			else if (ind == 1){
				System.out.println("ExprNode: "+relink.getText2()+" alias no");
				String op = relink.getOperator();
				// Only == becomes !=, and every other operator becomes ==. For example, a != b
				// turns into a == b. Operands 0 and 1 are copied so the new node shares no
				// subtrees with the suggestion.
				if (op.equals("=="))
					op = "!=";
				else
					op = "==";
				optResult = ExprNodeFactory.create(op, 
						relink.getOpndNoCopy(0).copy(), 
						relink.getOpndNoCopy(1).copy());
			}
			else {
				System.out.println("ExprNode: "+relink.getText2()+" alias undecided");
				continue;
			}
			Precondition pre = new Precondition(optResult, false);
			pre.setExpr(optResult);
			PrePostConditionUtils.addPrecondition(mtdId, pre, -1);
		}
		
		System.out.println("All Aliases selected");
		winAS.closeWindow();
	}
}
