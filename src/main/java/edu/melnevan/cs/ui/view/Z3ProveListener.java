package edu.melnevan.cs.ui.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Only reads the program point id; it has no other effect.
 */
class Z3ProveListener implements ActionListener {

	ProgramPointView pptView;
	
	public Z3ProveListener(ProgramPointView v) {
		pptView = v;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		pptView.getProgramPointId();
	}
}
