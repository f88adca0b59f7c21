/*
 * Runs mandatory form generation for the method shown in a MethodView when an action fires. The
 * method id is resolved to a JDT MethodDeclaration through Demo.project, a visitor walks that
 * declaration, the counts are printed to the console, and the open method and program point panes
 * are reloaded.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.MandantoryFormGenerationVisitor;
import edu.melnevan.cs.util.WeakestPrecondition.LoopStatementUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.eclipse.jdt.core.dom.MethodDeclaration;

class MandatoryGenAndCheckListener implements ActionListener{
	
	private MethodView methodView;

	public MandatoryGenAndCheckListener(MethodView mview) {
		methodView = mview;
	}
	
	public void actionPerformed(ActionEvent e) {

		String methodId = methodView.getMethodId();
		MethodDeclaration mthdDec = Demo.project.getMethodDecFromIdString(methodId);
		
		if(mthdDec == null){
			System.err.println("Can not find the method declaration for " + methodId);
			return;
		}
		
		// Generation is refused until every loop in the method passes allLoopsPrepared; this early
		// return also skips reloading the panes.
		if(!LoopStatementUtils.allLoopsPrepared(mthdDec))
		{
			System.out.println("Some loops in this method have not been treated. Mandatory generation aborted!");
			return;
		}
		
		MandantoryFormGenerationVisitor manFormVisitor 
			= new MandantoryFormGenerationVisitor(Demo.project,true, true, true);
		manFormVisitor.setMethodDec(mthdDec);
		mthdDec.accept(manFormVisitor);
		
		int cntNewForm = manFormVisitor.getNewManFormNum();
		if(cntNewForm > 0)
			System.out.println("Totally " + cntNewForm + " new mandatory form generated!\n and " 
									+ manFormVisitor.getDischargedCnt() + " have(s) been discharged!");
		else{
			System.out.println("No new mandatory form is generated");
		}
		
		// Either pane may be null, so each is reloaded only when it exists.
		if(Demo.methodPane!=null) 
			Demo.methodPane.loadModel();
		if(Demo.pptPane != null)
			Demo.pptPane.loadModel();
		
	}
	
}
