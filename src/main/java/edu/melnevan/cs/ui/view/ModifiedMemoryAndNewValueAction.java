/*
 * Action that opens a WindowMemoryValue owned by the main frame for the given program point view,
 * then calls forceConcentrate on it.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.ui.Demo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ModifiedMemoryAndNewValueAction implements ActionListener {
	
	/**
	 * Set once by the constructor; passed to each window this action opens.
	 */
	private ProgramPointView pptview = null;
	
	public ModifiedMemoryAndNewValueAction(ProgramPointView pview){
		pptview = pview;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
        WindowMemoryValue wmv = new WindowMemoryValue(Demo.jf, pptview);
        wmv.forceConcentrate();
	}

}
