/*
 * Keeps a program point view and, on each action, reads its program point id without using the
 * value.
 */
package edu.melnevan.cs.ui.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ContinuousTransferListener implements ActionListener {
	ProgramPointView pptView;
	public ContinuousTransferListener(ProgramPointView pptView) {
		this.pptView = pptView;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		pptView.getProgramPointId();
	}
}
