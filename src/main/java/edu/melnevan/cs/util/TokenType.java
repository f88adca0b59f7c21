/*
 * Maps operator text to the integer token codes that TokenPriority switches on; for example "*"
 * gives 23, which TokenPriority ranks 3.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.ExprNode;

public class TokenType {
	/**
	 * Checks run in order and the first equal string wins; unlisted text returns 0, and a null
	 * token throws NullPointerException.
	 */
	public static int getType(String token) {
		if(token.equals("+") )
			return 21;
		if(token.equals("-") )
			return 22;
		if(token.equals("*") )
			return 23;
		if(token.equals("/") )
			return 24;
		if(token.equals("&") )
			return 41;
		if(token.equals("|") )
			return 42;
		if(token.equals("&&") )
			return 25;
		if(token.equals("||") )
			return 27;
		if(token.equals("<") )
			return 35;
		if(token.equals("<=") )
			return 29;
		if(token.equals(">") )
			return 34;
		if(token.equals(">=") )
			return 28;
		if(token.equals("==") )
			return 31;
		if(token.equals("!=") )
			return 30;
		if(token.equals("[") )
			return 17;
		if(token.equals("=>") )
			return 26;
		if(token.equals("=") )
			return 33;
		if(token.equals("isIn") )
			return 36;
		if(token.equals("{") )
			return 19;
		if(token.equals("}") )
			return 20;
		if(token.equals("->"))
			return 43;
		if(token.equals("@"))
			return 40;
		if(token.equals("not"))
			return 80;
		if(token.equals("forall"))
			return 45;
		if(token.equals("allele"))
			return 6;
		if(token.equals("lambda"))
			return 9;
		if(token.equals("else"))
			return 50;
		if(token.equals("exist"))
			return 46;
		if(token.equals("existele"))
			return 7;
		if(token.equals("extunion"))
			return 5;
		if(token.equals("fundef"))
			return 62;
		if(token.equals("condition"))
			return 37;
		if(token.equals("lambda"))
			return 9;
		if(token.equals("makeSet"))
			return 65;
		if(token.equals("intv"))
			return 13;
		return 0;
	}
	
	/**
	 * An empty operator gives -1, distinct from the 0 for unknown text; neither value is a case in
	 * TokenPriority.getPriority, so both fall to its default branch.
	 */
	public static int getType(ExprNode exprNode) {
		String operator = exprNode.getOperator();
		if(operator.equals(""))
			return -1;
		return getType(operator);
	}
	
	
}
