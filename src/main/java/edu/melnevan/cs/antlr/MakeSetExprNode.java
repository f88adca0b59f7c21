/*
 * Builds a singleton set from one element expression. Its type is a set of the element's type, and
 * getText2 prints "makeSet(e)", adding outer parentheses when isBlock is set. expr2Z3 picks the
 * SMT set constructor from the element's type, so that type must already have been computed.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MakeSetExprNode extends ExprNode {
	
	public MakeSetExprNode() {
	}
	
	public MakeSetExprNode(ExprNode ele) {
		operants.add(ele);
		operator = "makeSet";
	}
	
	/*
	 * makeSet (int_expr) 
	 * makeSet ( class_expr ) 
	 * makeSet (pointer_expr)
	 * 
	 */
	@Override
	public String expr2Z3() {
		
	
		ExprNode theEle = this.operants.get(0);
		
		TypeForExprNode inSetType = theEle.getType();
		
		String ret;
		// Integers use IntSetMake, classes and type or pattern variables use ObjectSetMake, and
		// pointers use PointerSetMake. Any other type prints a warning and returns the fixed term
		// "(MakeSet string)".
		if (inSetType.isInt() == true )
		{
			ret = "(IntSetMake " + theEle.expr2Z3()+ ")";
		}
		else if ( inSetType.isClassOrTypeVar() || inSetType.isPatternParameterType() )
		{
			//just get the object type
			ret = "(ObjectSetMake " + theEle.expr2Z3() + ")"; 
		}
		else if (inSetType.isPointer())
		{
			ret = "(PointerSetMake " + theEle.expr2Z3() + ")";
		}
		else 
		{
			System.err.println("Only set of integer or objects are treated now!");
			ret = "(MakeSet " + "string" +  ")";
		}
		
		return ret;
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
	public void setParathesis() {
		// The element is never wrapped in its own parentheses because the makeSet( ) call already
		// delimits it. This node's own block flag is cleared as well.
		this.operants.get(0).setParathesis();
		this.operants.get(0).setBlock(false);
		this.setBlock(false);
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
        TypeForExprNode eleType = operants.get(0).getType();

        if (TypeUtils.isBadType(eleType)) {
            type = TypeForExprNode.createErrorType();
        } else 
        	type = TypeForExprNode.createSetType(eleType);

        return type;
		
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		// The result is the union of the operands' scopes; if any operand reports null, the whole
		// result is null.
		for (ExprNode en : this.operants)
		{
			Set<ExprNode> e = en.getMemScopeExpr();
			if ( e == null)
				return null;
			
			ret.addAll(en.getMemScopeExpr()); 
		}
		return ret;
	}

	@Override
	public ExprNode copy() {
		MakeSetExprNode ret = new MakeSetExprNode();
		
		ret.copyFieldsAndOperants(this); 
		
		return ret;
		
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		MakeSetExprNode ret= new MakeSetExprNode();
		
		ret.copyFields(this); 
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		// Only a list of exactly one expression is accepted; anything else leaves the node
		// unchanged. An accepted list replaces operants and rebuilds text.
		if (exprlist == null || exprlist.size() != 1)
			return;
		
		this.operants = exprlist;
		this.text = "makeSet " + "(" + exprlist.get(0).getText2() + ")";
		
	}

	@Override
	public String getText2() {
		String ret = ""; 
		ret = "makeSet" + "(" + this.operants.get(0).getText2() + ")"; 
		if( this.isBlock == true )
			ret = "(" + ret + ")"; 
		
		return ret;
	}

}
