package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Builds a fixed set of three alias suggestions from literal expressions and shows them in a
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
		// The returned declaration is discarded; only the method id is looked up here.
		Demo.project.getMethodDecFromIdString(mtdId);
		Set<ExprNode> sugs = new HashSet<ExprNode>();
		
{
		// An expression that fails to parse is reported and skipped, so the set may end up smaller
		// than three.
		ExprNode exprNode = ExprNodeUtils.GetExprNodeFromString("a != b");
		if(exprNode == null)
			JOptionPane.showMessageDialog(null, "The exprNode1 is invalid.");
		else
			sugs.add(exprNode);
}
{
		ExprNode exprNode = ExprNodeUtils.GetExprNodeFromString("c == d");
		if(exprNode == null)
			JOptionPane.showMessageDialog(null, "The exprNode1 is invalid.");
		else
			sugs.add(exprNode);
}		
{
		ExprNode exprNode = ExprNodeUtils.GetExprNodeFromString("e == f");
		if(exprNode == null)
			JOptionPane.showMessageDialog(null, "The exprNode1 is invalid.");
		else
			sugs.add(exprNode);
}	
		// If every parse failed the set is empty and no window is opened.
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
