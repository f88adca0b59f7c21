/*
 * Passes the view's method id to MethodUtils.analysisNewMemory. Afterwards it reloads the view's
 * model so the table shows whatever the utility changed.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.MethodUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DFANewMemActionLisener implements ActionListener {

	MethodView mtdv;
	public DFANewMemActionLisener(MethodView mv) {
		mtdv = mv;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		String mtdId = mtdv.getMethodId();
		
		MethodUtils.analysisNewMemory(mtdId);
		mtdv.loadModel();
		
	}

}
