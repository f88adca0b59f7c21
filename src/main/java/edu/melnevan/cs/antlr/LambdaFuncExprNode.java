/*
 * Represents an anonymous function with a list of parameter symbols and a body held as operand 0;
 * the SMT translation only prints a message. buildSymTab opens a scope holding every parameter,
 * chained to the parent scope. Type synthesis builds a function type from the parameter types and
 * the body's type. evaluateWitArgs applies the function by substituting argument expressions for
 * parameter names in a copy of the body.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.SubstitutionUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LambdaFuncExprNode extends ExprNode {

	@Override
	public String expr2Z3() {
		System.err.println("SMT2 string for LambdaFuncExprNode has not been implemented!");
		return "SMT2 string for LambdaFuncExprNode has not been implemented!";
	}
	/**
	 * Parameter symbols in order; copies of this node share this list.
	 */
	List<Symbol> args = null;
	public void setLambdaFuncArgs(List<Symbol> as) {
		args = as;
	}
	public List<Symbol> getLambdaFuncArgs() {
		return args;
	}
	LambdaFuncExprNode() {		}
	@Override
	public SymTab buildSymTab(SymTab parentSymTab) {
		syTab = new SymTab();
		syTab.setNext(parentSymTab);
		
		for( Symbol sb : args ) {
			syTab.insert(sb);//lambda func def args
		}
		return syTab;
	}
	
	
	LambdaFuncExprNode(List<Symbol> as, ExprNode op) {
		args = as;
		// The body is copied, so later changes to op do not reach this node.
		operants.add(op.copy());	
	}
	
	@Override
	public void setParathesis() {
		this.getOpndNoCopy(0).setParathesis();		
		this.getOpndNoCopy(0).setBlock(false);
		
	}
	
	@Override
	public String getText2() {
		String ret = "lambda (";
		boolean bFirst = true;
		// Produces "lambda (a, b)(body)", with parameters separated by commas.
		for(Symbol def : this.args ) {	
			if(!bFirst)
				ret += ", ";
			ret += def.getDef();
			bFirst = false;
		}	
		ret += ")("+this.getOpndNoCopy(0).getText2()+")";
		
		if(this.isBlock) {
			ret = "("+ret + ")";
		}
		return ret;
	}

	@Override
	public int getPriority() {
		return 10;
	}

	@Override
	public boolean isLeftAssociate() {
		return false;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		// Returns an empty set after the message, not null, so callers that treat null as an
		// unknown scope see an empty one instead.
		System.err.println("A Lambda Function Expression has no memory scope.");
		Set<ExprNode> ret = new HashSet<ExprNode>();
		
		
		return ret;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		List<Symbol> params = this.args;
		
		List<TypeForExprNode> argTypes = new ArrayList<TypeForExprNode>();
		
		for(Symbol s : params) {
			argTypes.add(s.getType().copy());
		}
		
		// A missing or ill-typed body gives an error type; parameter types are taken as they are.
		if(operants.get(0)==null || TypeUtils.isBadType(operants.get(0).getType())) {
			type = TypeForExprNode.createErrorType(); 
			return type;
		}
		
		// Parameters int x and int y with a bool body give a function type from (int, int) to
		// bool.
		type = TypeForExprNode.createFuncType(argTypes, operants.get(0).getType().copy());
		
		return type;
	}
	
	@Override
	public ExprNode copy() {
		LambdaFuncExprNode ret = new LambdaFuncExprNode();
		ret.copyFieldsAndOperants(this);
		ret.args = this.args;
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		LambdaFuncExprNode ret = new LambdaFuncExprNode();
		ret.copyFields(this);
		ret.args = this.args;
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		// exprlist is ignored; the text is rebuilt from the current body in the same form as
		// getText2.
		String ret = "lambda (";
		boolean bFirst = true;
		for(Symbol def : this.args ) {	
			if(!bFirst)
				ret += ", ";
			ret += def.getDef();
			bFirst = false;
		}	
		ret += ")("+((ExprNode)this.getOperantsNoCopy().get(0)).getText2()+")";
		
		if(this.isBlock) {
			ret = "("+ret + ")";
		}
		this.text = ret;
	}

	public ExprNode evaluateWitArgs(List<ExprNode> argLst) {
		ExprNode exp = this.getOpndNoCopy(0);
		List<String> fParas = new ArrayList<String>();
		for(Symbol s : this.args) {
			fParas.add(s.getText());
		}
		// Parameter names are paired with argLst by position and all are replaced in one call. The
		// body is copied first, so this node keeps its own body unchanged.
		ExprNode result = SubstitutionUtils.substituteExprsInOneStep(exp.copy(),
				fParas, argLst);
		return result;
	}

}
