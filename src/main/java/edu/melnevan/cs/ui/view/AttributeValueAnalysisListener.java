/*
 * Action listener that runs MethodUtils' attribute-values-modified analysis for the method shown
 * in a method view, then reloads that view.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.MethodUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AttributeValueAnalysisListener implements ActionListener{
	
	MethodView methodView;

	public AttributeValueAnalysisListener(MethodView mview){
		this.methodView = mview;
	}
	
	public void actionPerformed(ActionEvent e){
		
		String methodId = methodView.getMethodId();
		
		MethodUtils.AttributeValuesModifiedByMethod(methodId);
		
		methodView.loadModel();
	}
}
