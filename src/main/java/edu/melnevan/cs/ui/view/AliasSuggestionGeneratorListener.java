/*
 * Runs when the method view's action fires, so the suggestions always belong to the method whose
 * id string the view currently holds.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.MethodInfoAnalysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

/**
 * Computes the pointer-alias suggestions of the method shown in the view and shows them in a
 * suggestion window.
 */
public class AliasSuggestionGeneratorListener  implements ActionListener
{
	MethodView theMtdV;

	public AliasSuggestionGeneratorListener(MethodView mv)
	{
		theMtdV = mv;
	}

	public void actionPerformed(ActionEvent arg0) 
	{
		String mtdId = theMtdV.getMethodId();
		// The id string is resolved to its JDT declaration through the global Demo.project before
		// the analysis runs.
		Set<ExprNode> sugs = MethodInfoAnalysis.getPointerAliasSuggestions(Demo.project.getMethodDecFromIdString(mtdId));
		// A null or empty set ends the action after a console message, so no suggestion window
		// opens.
		if (sugs==null || sugs.size()==0){
			System.out.println("No suggestion generated!");
			return;
		}
		System.out.println("The following suggestions are generated!");
		for (ExprNode e : sugs){
			System.out.println("     " + e.getText2());
		}

		WindowAliasSuggestion was = new WindowAliasSuggestion(theMtdV,sugs);
		was.show();
	}
}
