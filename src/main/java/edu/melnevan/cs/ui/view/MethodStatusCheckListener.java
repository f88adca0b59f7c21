/*
 * Menu action that rechecks the proof status of the method shown in a method view. It resolves the
 * view's method id to a JDT MethodDeclaration through the global project. If found, it runs the
 * check and then refreshes every view. If not, it prints an error and changes nothing.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.RefereshStatusOfProject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.eclipse.jdt.core.dom.MethodDeclaration;

/* The listener to process the 'check Proof Status of Method' entry in the popupMenu */
public class MethodStatusCheckListener implements ActionListener{

	MethodView theMView;
	
	MethodStatusCheckListener(MethodView mview){
		theMView = mview;
	}
	

	@Override
	public void actionPerformed(ActionEvent e) {
		MethodDeclaration mDec = Demo.project.getMethodDecFromIdString(theMView.getMethodId());
		if(mDec !=null){
			RefereshStatusOfProject.checkProofStatusOfMethod(mDec);
			// The refresh comes after the check so the views show the recomputed status.
			Demo.refreshViews();
		}else{
			System.err.println("Can not find the method declaration for "+theMView.getMethodId());
		}
	}

}
