/*
 * Action bound to a program point view; when fired, it reads that view's program point id and does
 * nothing further with it.
 */
package edu.melnevan.cs.ui.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NodeSetActionListener implements ActionListener{
 
    ProgramPointView pptView;
    public NodeSetActionListener(ProgramPointView programPointView) {
		pptView = programPointView;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		pptView.getProgramPointId();
	}

}
