/*
 * Flips the verified flag of the project element whose id Demo.getCurToggleID reports, then
 * repaints the project tree so the new status is drawn; it needs Demo.project to be loaded.
 */
package edu.melnevan.cs.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleVerificationStatusActionListener implements ActionListener{

	@Override
	public void actionPerformed(ActionEvent arg0) {
		String id = Demo.getCurToggleID();
		
		if(Demo.project.isVerified(id)){
			Demo.project.setVerified(id,false);
		}else{
			Demo.project.setVerified(id, true);
		}
		Demo.projectTree.repaint();
	}

}
