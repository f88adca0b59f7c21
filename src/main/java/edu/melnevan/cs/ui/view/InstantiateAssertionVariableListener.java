/*
 * Passes the MethodView's method id to MethodUtils.instantiateAssertionVariable when the action
 * fires. Unlike InheritPrePostConditionListener, it does not call loadModel afterwards.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.MethodUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InstantiateAssertionVariableListener implements ActionListener {
	private MethodView methodView;

	public InstantiateAssertionVariableListener(MethodView mview) {
		this.methodView = mview;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String methodId = methodView.getMethodId();
		
		MethodUtils.instantiateAssertionVariable(methodId);
	}

}
