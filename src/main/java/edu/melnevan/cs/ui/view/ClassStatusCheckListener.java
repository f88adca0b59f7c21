/*
 * Runs a proof-status check on the type shown in a class or interface view when triggered, then
 * refreshes all views. The view's ID is resolved through the shared Demo.project, and anything
 * that is not a TypeDeclaration ends the handler quietly.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.RefereshStatusOfProject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ClassStatusCheckListener implements ActionListener {
	
	JPanel theView;

	ClassStatusCheckListener(JPanel mview){
		theView = mview;
	}
	
	public void actionPerformed(ActionEvent actionevent) {
		
		ASTNode tpDec = null;
		
		if (theView instanceof ClassView) {
			 tpDec = Demo.project.getTypeDecByName(((ClassView)theView).getClassId());
		}
		else if (theView instanceof InterfaceView) {
			tpDec = Demo.project.getTypeDecByName(((InterfaceView)theView).getInterfaceId());
		}
		if (tpDec == null || !(tpDec instanceof TypeDeclaration)) 
			return;
		RefereshStatusOfProject.checkProofStatusOfType((TypeDeclaration)tpDec);
		Demo.refreshViews();
	}

}
