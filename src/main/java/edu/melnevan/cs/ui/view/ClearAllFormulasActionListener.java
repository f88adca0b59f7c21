/*
 * Resets the method shown in a MethodView to a state with no formulas, conditions or assert
 * variables. It resolves the view's method ID twice, to the JDT declaration and to the stored
 * method model, and passes both to MethodUtils. It then reloads the view, and the shared
 * program-point pane when one exists, so both show the cleared state.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.MethodUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Clears all formulas, conditions and assert variables of the method shown in the view.
 */
public class ClearAllFormulasActionListener implements ActionListener {

	MethodView mtdView;
	
	public ClearAllFormulasActionListener(MethodView mv){
		mtdView=mv;
	}
	public void actionPerformed(ActionEvent actionevent) {
		String mtdId = mtdView.getMethodId();
		MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(mtdId);
		if (mtdDec == null) {
			System.err.println("The method is not defined in the project: " + mtdId);
			return;
		}
		MethodModel mm = Demo.projectExt.methodModels.get(mtdId);
		MethodUtils.clearAllFormulasConditionsAssertVarsInMethod(mtdDec, mm);
		mtdView.loadModel();
		if(Demo.pptPane !=null)
	    	 Demo.pptPane.loadModel();
	}
	
}
