/*
 * Holds a symbol def alongside three operands and renders as "ITE (def)(op0) to (op1 , op2 )",
 * with optional outer parentheses. SMT2 output prints to stderr and returns a fixed string, memory
 * scope returns null, and type synthesis returns whatever type is already stored. Copies share the
 * same def symbol object.
 */
package edu.melnevan.cs.antlr;

import java.util.List;
import java.util.Set;

// ITEExprNode is not a real expression node!!!
// It still needs to be implemented!!!
class ITEExprNode extends ExprNode {
	Symbol def;
	
	// operants should contains three elements: collection(pointer set), filter (predicate), aggregation (pointer).

	ITEExprNode() {
		// def starts null, so it must be set before getText2 or refresh are called, since both
		// read def.getDef().
		def = null;
	}

	@Override
	public String expr2Z3() {
		System.err.println("The SMT2 String for Iteration node has not been implemented!");
		return "(A SMT2 string for ITEExpreNode)";
	}

	@Override
	public final Symbol getSym() {
		return this.def;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		System.err.println("The ITERATOR expression has not been supprted");
		return null;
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
	public TypeForExprNode synthesisTypeFromOpnds() {
		System.err.println("The type for ITE expression may be not correct!");
		return type;
	}



	@Override
	public ExprNode copy() {
		ITEExprNode ret = new ITEExprNode();
		ret.copyFieldsAndOperants(this);
		// The copy shares this node's def object rather than copying it.
		ret.def = this.def;
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		ITEExprNode ret = new ITEExprNode();
		ret.copyFields(this);
		ret.def = this.def;
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		// Only exactly three operands are accepted; the text is then recomputed from getText2.
		if (exprlist != null && exprlist.size() == 3) {
			operants = exprlist;
			
			this.text = getText2();
		}
	}
	
	@Override
	public String getText2() {
		String ret = "ITE ("  + def.getDef() + ")(" + getOpndNoCopy(0).getText2() + ") to (" + getOpndNoCopy(1).getText2() + " , " +  getOpndNoCopy(2).getText2()  + " )";
		if (isBlock) {
			ret = "(" + ret + ")";
		}
		return ret;
	}

	@Override
	public void setParathesis() {
		// Each operand gets its own parentheses fixed first, and its block flag is then cleared,
		// since getText2 already wraps every operand in parentheses or delimiters.
		operants.get(0).setParathesis();
		operants.get(1).setParathesis();
		operants.get(2).setParathesis();
		operants.get(0).setBlock(false);
		operants.get(1).setBlock(false);
		operants.get(2).setBlock(false);
	}
}
