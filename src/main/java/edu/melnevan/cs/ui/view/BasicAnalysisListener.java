/*
 * Action listener that resolves the method view's id string to its JDT MethodDeclaration through
 * the global project and runs MethodInfoAnalysis's basic analysis on it; the view itself is not
 * reloaded afterwards.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.MethodInfoAnalysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.eclipse.jdt.core.dom.MethodDeclaration;

public class BasicAnalysisListener implements ActionListener
{
	MethodView theMtdV;

	public BasicAnalysisListener(MethodView mv)
	{
		theMtdV = mv;
	}

	public void actionPerformed(ActionEvent arg0) 
	{
		String mtdId = theMtdV.getMethodId();
		MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(mtdId);
		MethodInfoAnalysis.BasicAnalysisMethod(mtdDec);
	}
}
