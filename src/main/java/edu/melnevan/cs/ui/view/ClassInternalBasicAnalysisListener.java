/*
 * Action listener that runs MethodInfoAnalysis's basic analysis over every method declared in the
 * class a ClassView shows. For any other kind of panel the action does nothing.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.MethodInfoAnalysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ClassInternalBasicAnalysisListener implements ActionListener
{
	JPanel view;

	ClassInternalBasicAnalysisListener(JPanel v)
	{
		view = v;
	}

	public void actionPerformed(ActionEvent arg0) 
	{
		if(view instanceof ClassView)
		{
			String id = ((ClassView)view).getClassId();
			// The class id is resolved through the global project, and the result is cast to a JDT
			// TypeDeclaration.
			TypeDeclaration clsDec = (TypeDeclaration) Demo.project.getClassByName(id);
			
			// getMethods yields the method declarations in this type's body, each analysed in
			// declaration order.
			MethodDeclaration[] mtdDecs = clsDec.getMethods();
			for(MethodDeclaration mtd : mtdDecs)
				MethodInfoAnalysis.BasicAnalysisMethod(mtd);
		}
		
	}

}
