/*
 * Action listener bound to one ProgramPointView at construction; on each action it reads that
 * view's current program point id.
 */
package edu.melnevan.cs.ui.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InstantiateGPListener implements ActionListener {
	
	ProgramPointView pptView;
	public InstantiateGPListener(ProgramPointView programPointView) {
		pptView=programPointView;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		
		pptView.getProgramPointId();
		
	}
	
}
