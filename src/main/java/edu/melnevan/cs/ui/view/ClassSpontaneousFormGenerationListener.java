package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.SpontaneousFormGenerationVisitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Generates spontaneous formulas for the class or the method shown in the given view.
 */
public class ClassSpontaneousFormGenerationListener implements ActionListener {

	/**
	 * Exactly one of the two views is set, depending on which constructor built this listener; the
	 * class view is checked first.
	 */
	ClassView clsView;
	MethodView mtdView;
	
	public ClassSpontaneousFormGenerationListener(ClassView cv){
		clsView=cv;
	}
	
	public ClassSpontaneousFormGenerationListener(MethodView mtdv){
		mtdView=mtdv;
	}
	
	/* use adhoc visitor to get spontaneous formulas*/
	public void actionPerformed(ActionEvent actionevent) {

		// A class view takes precedence; the method view branch runs only when no class view was
		// given.
		if (clsView!=null){
			String clsID = clsView.getClassId();
			ASTNode  clsDec = Demo.project.getClassByName(clsID); 
			// An interface or other declaration found under this name is rejected, so the visitor
			// only ever runs on a TypeDeclaration.
			if (!(clsDec instanceof TypeDeclaration)) {
				System.err.println(clsID + " is not a class");
				return;
			}

			SpontaneousFormGenerationVisitor visitor = new SpontaneousFormGenerationVisitor();
			clsDec.accept(visitor);
		}
		else if (mtdView!=null){
			// If it is in the method view, only applies to the method under inquiry.
			String mtdID = mtdView.getMethodId();
			MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(mtdID);
			if (mtdDec !=null){
				
				SpontaneousFormGenerationVisitor visitor = new SpontaneousFormGenerationVisitor();
				mtdDec.accept(visitor);
			}
			else {
				System.err.println("Can not find the method declaration for " + mtdID);
			}
		}
	}
	
}
