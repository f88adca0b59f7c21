package edu.melnevan.cs.antlr;

import java.util.ArrayList;
import java.util.List;

/**
 * A named entry of a symbol table, with its type, its flags and optional definition expressions.
 */
public class Symbol {
	// The sort of this symbol
	public TypeForExprNode type;

	// True if this variable is a temporary variable
	boolean isTemp = false;

	// True if this is a function
	boolean isFun = false;

	// Its value
	public int value = 0;

	// Its name
	public String text = "";

	// Memory scope it belongs to
	private String memScope = null;

	// In a Dependent-typed type, it bears the type of constants.
	TypeForExprNode forType;

	/**
	 * In a function type. Contains all variables for the parameters. In the
	 * same sequence. If the parameter is selt-defined structure, then this list
	 * shall contain all members of this sturcture.
	 */
	public List<String> funVariables = new ArrayList<String>();

	// In a dependent-typed variable. Holds the expression it should satisfy.
	// null when no such 'definition' is given.
	ExprNode defExpr = null;

	ExprNode mstExpr = null;

	public Symbol(String id, TypeForExprNode t) {
		this.type = t;
		this.text = id;
	}

	public String toString() {
		return (text + ":" + type.toString());
	}

	public TypeForExprNode getType() {
		return type;
	}

	public ExprNode getDefExpr() {
		return defExpr;
	}

	public void setTemporary() {
		this.isTemp = true;
	}

	public void setMemScope(String m) {
		memScope = m;
	}

	/**
	 * Generate the scope this variable belongs to.
	 */
	public String getMemScope() {

		String ret = "";

		if (memScope != null && !memScope.equals("")) {
			return memScope;
		}

		if (!(isTemp || isFun))
			ret = "&(" + text + ")";

		memScope = ret;
		return ret;
	}

	/**
	 * Get the definition of this variable. Could be used as definition.
	 */
	public String getDef() {
		// Built as the type header, the name and the type tail, so array-like tails follow the
		// name.
		String ret = "";

		// Consider the type of this variable.
		ret = type.getHeader() + " " + text + type.getTail();
		return ret;
	}

	public String getText() {
		return text;
	}

	public String getTypeName() {
		// Without a type the placeholder wrong_type is returned rather than null.
		String ret = "wrong_type";

		if (this.type != null)
			ret = this.type.getfullname();

		return ret;
	}

	/**
	 * Deep copy: the type, forType, definition expressions and parameter list are all duplicated;
	 * type must not be null.
	 */
	public Symbol copy() {
		Symbol nsym = new Symbol(this.text, this.type.copy());
		nsym.isTemp = this.isTemp;
		nsym.isFun = this.isFun;
		nsym.value = this.value;
		nsym.text = this.text;
		nsym.memScope = this.memScope;
		if (this.forType != null)
			nsym.forType = forType.copy();
		nsym.funVariables = new ArrayList<String>();

		for (String fv : this.funVariables) {
			nsym.funVariables.add(fv);
		}

		if (this.defExpr != null)
			nsym.defExpr = this.defExpr.copy();

		if (this.mstExpr != null)
			nsym.mstExpr = this.mstExpr.copy();

		return nsym;
	}
}
