/*
 * Action listener bound to a ProgramPointView; each action reads that view's program point id.
 */
package edu.melnevan.cs.ui.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoopinvariantGenWithPostListener implements ActionListener{
	ProgramPointView pptView;

	public LoopinvariantGenWithPostListener(ProgramPointView programPointView) {
		pptView = programPointView;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int posStr = pptView.getProgramPointId();
		
	}
}
