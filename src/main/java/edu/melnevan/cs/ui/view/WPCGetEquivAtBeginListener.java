/*
 * Action that opens a WindowGetEquivExprAtBegin for the program point view it was created with.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.ui.view.window.WindowGetEquivExprAtBegin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class WPCGetEquivAtBeginListener implements ActionListener {

	ProgramPointView pptv;

	WPCGetEquivAtBeginListener(ProgramPointView pv) {
		pptv = pv;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		new WindowGetEquivExprAtBegin(pptv);

	}

}
