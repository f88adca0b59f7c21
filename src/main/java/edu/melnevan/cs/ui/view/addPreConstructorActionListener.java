/*
 * Button handler on a method view: finds the declaration for the view's method id, adds
 * pre-constructor conditions to it through MethodUtils, then reloads the view so they show. An
 * unknown id prints an error and changes nothing.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.MethodUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.eclipse.jdt.core.dom.MethodDeclaration;

public class addPreConstructorActionListener implements ActionListener {
	MethodView mtdView;
	String methodId;
	addPreConstructorActionListener(MethodView mtdV) {
		mtdView = mtdV;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		methodId = mtdView.getMethodId();
		MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(methodId);
		if (mtdDec == null) {
			System.err.println("The method is not defined in the project: " + methodId);
			return;
		}
		MethodUtils.addPreConstructorConditions(methodId, mtdDec);
		mtdView.loadModel();
	}

}
