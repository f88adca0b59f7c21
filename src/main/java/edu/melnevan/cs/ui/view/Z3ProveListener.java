package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.BindingException;
import edu.melnevan.cs.util.WeakestPrecondition.LoopStatementUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Prepares the loop just before the program point (and the loops inside it) for weakest
 * precondition calculation.
 */
class Z3ProveListener implements ActionListener {

	ProgramPointView pptView;
	
	public Z3ProveListener(ProgramPointView v) {
		pptView = v;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		int pptId = pptView.getProgramPointId();
		try {
			LoopStatementUtils.findLoopStatementAndPrepare_Rec(Demo.project.getMethodDecOfPPT(pptId), Demo.project.getStBeforePPT(pptId));
		} catch (BindingException ex) {
			ex.printStackTrace();
		}
		pptView.loadModel();
	}
}
