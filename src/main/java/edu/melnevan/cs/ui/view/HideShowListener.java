/*
 * On each action it only reads the ProgramPointView's program point id and discards it, so the
 * view and its tables stay unchanged.
 */
package edu.melnevan.cs.ui.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HideShowListener implements ActionListener {
	ProgramPointView pptView;

	public HideShowListener(ProgramPointView programPointView) {
		this.pptView = programPointView;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		pptView.getProgramPointId();
	}

}
