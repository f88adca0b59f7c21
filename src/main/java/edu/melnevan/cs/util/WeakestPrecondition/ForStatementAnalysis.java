package edu.melnevan.cs.util.WeakestPrecondition;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.Statement;

public class ForStatementAnalysis {
	
	/*
	 * Checks for recognized kinds of for loops; no kind is recognized yet,
	 * so these checks always answer false.
	 */
	
	private static boolean bIterateUsingIterator(Statement body, Expression initExp, 
			Expression condition, Expression updateExp) {
		if(!(initExp instanceof Assignment))
			return false;
		Expression lExp = ((Assignment)initExp).getLeftHandSide();
		
		if(!(condition instanceof InfixExpression))
			return false;
		
		return false;
		
	}
	
	private static boolean bIterateOverList(Statement body, Expression initExp, 
			Expression condition, Expression updateExp) {
		return false;
	}

}
