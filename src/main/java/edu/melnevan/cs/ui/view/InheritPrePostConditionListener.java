/*
 * Asks MethodUtils to inherit the specification for the MethodView's method by its id, then calls
 * loadModel so the view shows the result.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.MethodUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InheritPrePostConditionListener implements ActionListener {
	private MethodView methodView;

	public InheritPrePostConditionListener(MethodView mview) {
		this.methodView = mview;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String methodId = methodView.getMethodId();
		
		MethodUtils.inheritSpecification(methodId);
		methodView.loadModel();
	}

}
