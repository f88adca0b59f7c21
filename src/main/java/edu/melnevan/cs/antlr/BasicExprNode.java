/*
 * Leaf expression node: an identifier, a keyword or literal, or a name with arguments in signi.
 * isConst recognises the isAConst flag, fixed keywords and integer text. expr2Z3 maps vset and
 * vlist to typed empty-collection names chosen by element type, and prints other leaves as text.
 * getMemScopeExpr gives an address make-set for an ordinary variable, an MSCAssertVarExprNode for
 * an assertion variable, and nothing for constants, this, theClass, unknown or static types.
 * Separate flags record assertion, member and static status.
 */
package edu.melnevan.cs.antlr;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BasicExprNode extends ExprNode {
	String IDName = null;
	private boolean isAssertVar = false;
	private boolean isMemberVar = false;
	private boolean isStaticVar = false;
	
	/**
	 * Any request to block is turned into no parentheses.
	 */
	@Override
	public void setBlock() {
		// basic expressions are never wrapped in parentheses
		isBlock = false;
	}

	/**
	 * Checks run in order: the isAConst flag, then keyword texts, then integer parsing. For
	 * example, "42" and "-7" are constants, while "2147483648" overflows int and is not.
	 */
	@Override
	public boolean isConst() {
		if (isAConst)
			return true;
		
		if (text.equals("null"))
			return true;

		if (text.equals("true"))
			return true;

		if (text.equals("false"))
			return true;

		if (text.equals("vset"))
			return true;

		if (text.equals("vlist"))
			return true;

		// Any integer text is reported as a constant.
		try {
			Integer.parseInt(text);
			return true;
		} catch (Exception ce) {
			if (ce instanceof NumberFormatException)
				return false;
		}

		if (text.equals("unknown"))
			return true;

		return false;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		// Leaves have no operands, so the type assigned elsewhere is returned unchanged.
		return type;
	}

	@Override
	public void setParathesis() {
		setBlock(false);
		if (signi != null) {
			for (ExprNode arg : signi) {
				arg.setParathesis();
				arg.setBlock(false);
			}
		}
	}

	@Override
	public int getPriority() {
		return 10;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		// Leaves with arguments are not given a scope: a message is printed and the empty set is
		// returned.
		if (signi != null && signi.size() > 0) {
			System.err.println("Now basic expression can only have ids");
			return ret;
		}

		if (isConst())
			return ret;

		// An assertion variable maps to a placeholder instead of an address, so it can be
		// instantiated later.
		if (isAssertionVariable()) {
			// AssertionVariable need to be kept as "x" since it will be further
			// instantiated!
			ret.add(new MSCAssertVarExprNode(IDName));
			return ret;
		}
		if (getText2().equals("theClass") || getText2().equals("this") || getText2().equals("unknown"))
			return ret;
		if (type != null && type.isStatic)
			return ret;
		
		// Common id
		ExprNode addr = ExprNodeFactory.create("&", this.copy());
		ret.add(ExprNodeFactory.createMakeSetExprNode(addr));
		return ret;

	}

	// Extra interface for basic expr
	// ---------------------------------
	public void setAssertVariable(boolean isav) {
		isAssertVar = isav;
	}

	public boolean isAssertionVariable() {
		return isAssertVar;
	}

	// ----------------------------------

	public ExprNode copy() {
		BasicExprNode ret = new BasicExprNode();
		ret.copyFieldsAndOperants(this);
		ret.IDName = IDName;
		return ret;
	}

	/**
	 * Requires a non-null type. For example, vset whose element type is int becomes "emptyIntSet";
	 * class or pattern-parameter elements give the Object names, pointers give the Pointer names,
	 * and anything else falls back to the text with a warning.
	 */
	public String expr2Z3() {
		if (this.getText2().equals("vset")) {

			TypeForExprNode t = type;
			TypeForExprNode eleType = t.getForSet();

			if (eleType == null) {
				System.err.println("The exact type of vset has not been determined.");
				return "emptyObjectSet";
			}
			if (eleType.isInt())
				return "emptyIntSet";
			else if (eleType.isClass() || eleType.isPatternParameterType()) {
				return "emptyObjectSet";
			} else if (eleType.isPtrOrPointer())
				return "emptyPointerSet";

			System.err.println("The exact type of vset has not been determined.");
			return this.getText2();
		}
		if (this.getText2().equals("vlist")) {
			TypeForExprNode t = type;
			TypeForExprNode eleType = t.getForList();

			if (eleType == null) {
				System.err.println("The exact type of vlist has not been determined.");
				return "emptyObjectList";
			}
			if (eleType.isInt())
				return "emptyIntList";
			else if (eleType.isClass() || eleType.isPatternParameterType()) {

				return "emptyObjectList";
			} else if (eleType.isPtrOrPointer())
				return "emptyPointerList";

			System.err.println("The exact type of vlist has not been determined.");
			return this.getText2();
		}

		// With arguments, the leaf prints in prefix form, for example "(f a b )".
		if (signi == null) {
			return this.getText2();
		} else {
			System.err.println("A Basic expression with parameters is encounted! Something is wrong!");
			String ret = "(" + this.getText2() + " ";
			for (ExprNode e : signi)
				ret += e.expr2Z3() + " ";

			ret += ")";
			return ret;
		}

	}

	public ExprNode copyRootNodeOnly() {
		BasicExprNode ret = new BasicExprNode();
		ret.copyFields(this);
		ret.IDName = IDName;
		return ret;
	}

	public void refresh(List<ExprNode> exprlist) {
		return;
	}

	/**
	 * With signi set, the text is cut at its first "(" and the arguments are rebuilt from signi;
	 * text "f(x)" with arguments p and q gives "f(p,q)".
	 */
	public String getText2() {
		String ret = text;

		if (signi != null) {
			String[] szTemp = ret.split("\\(");
			ret = szTemp[0];
			ret += "(";
			if (signi.size() != 0) {
				ret += signi.get(0);
				for (int i = 1; i < signi.size(); ++i)
					ret += "," + signi.get(i);
				ret += ")";
			} else
				ret += ")";
		}

		if (isBlock)
			ret = "(" + ret + ")";

		return ret;
	}

	@Override
	public ExprNode evaluateConst() {
		// Only constants fold, and they fold to a copy of themselves.
		if(!this.isConst())
			return null;
		
		return this.copy();
	}
	
	public String getIDName(){
		return IDName;
	}
	
	public void setMemberVariableFlag(boolean b){
		isMemberVar=b;
	}
	
	public void setStaticVariableFlag(boolean b){
		isStaticVar=b;
	}
	
    public boolean isMemberVar(){
    	return isMemberVar;
    }
	
    public boolean isStaticMemberVar(){
    	return isStaticVar;
    }
}
