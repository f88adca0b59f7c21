/*
 * Menu action that prepares the loop statements of a method for weakest-precondition work. It
 * resolves the method view's id to a JDT MethodDeclaration. If the id is unknown, it prints an
 * error and stops. Otherwise it hands the declaration to LoopStatementUtils.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.WeakestPrecondition.LoopStatementUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.eclipse.jdt.core.dom.MethodDeclaration;

public class PrepareWPCListener implements ActionListener {

	MethodView mtdView;
	PrepareWPCListener(MethodView mtdV){
		mtdView = mtdV;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		String mtdId = mtdView.getMethodId();
		MethodDeclaration mtd = Demo.project.getMethodDecFromIdString(mtdId);
		if(mtd ==null){
			System.err.println("The method is not defined in the project: "+mtdId);
			return;
		}
	    LoopStatementUtils.findLoopStatementAndPrepare(mtd);		
	}

}
