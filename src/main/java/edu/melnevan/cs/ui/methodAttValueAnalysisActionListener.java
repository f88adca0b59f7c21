/*
 * Runs MethodUtils.AttributeValuesModifiedByMethod on the element whose id Demo.getCurToggleID
 * reports, then repaints the project tree and reloads the method pane's model so both reflect the
 * analysis.
 */
package edu.melnevan.cs.ui;

import edu.melnevan.cs.util.MethodUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class methodAttValueAnalysisActionListener implements ActionListener{
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		String id = Demo.getCurToggleID();
		MethodUtils.AttributeValuesModifiedByMethod(id);
		Demo.projectTree.repaint();
		Demo.methodPane.loadModel();
	}

}
