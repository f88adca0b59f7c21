/*
 * On each action it asks the stored program point view for its id and discards the value, so
 * firing it changes no state.
 */
package edu.melnevan.cs.ui.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WPForLoopListener implements ActionListener
{
	ProgramPointView pptView = null;
	
	public WPForLoopListener(ProgramPointView programPointView)
	{
		pptView = programPointView;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// get the program point id
		pptView.getProgramPointId();
	}
	 
}
