/*
 * Runs the new-value analysis on modified memory for the method shown in a method view, then
 * reloads that view. The reload follows the analysis so it picks up the analysis output.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.ClassAndMethodAnalysis.MethodInfoAnalysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewValueAnalysisListener implements ActionListener {

	MethodView methodView;
	
	public NewValueAnalysisListener(MethodView mview){
		methodView = mview;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
        
		String methodId = methodView.getMethodId();
		MethodInfoAnalysis.getNewValueOfModiMemByAssertionVariable(methodId);
		
		methodView.loadModel();
		
	}


	
}
