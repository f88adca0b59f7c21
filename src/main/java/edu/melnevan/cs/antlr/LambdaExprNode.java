/*
 * Represents a lambda that maps the bound symbol def over a container: operand 0 is the body and
 * operand 1 is the container. buildSymTab gives def its own scope chained to the parent, and
 * isSimple walks that chain to check whether the body refers to enclosing variables.
 * setLambdaFuncName must run before getDecStringForLambdaExprNode or expr2Z3, because both embed
 * the two SMT function names. The declarations define a per-element function, plus an image-set
 * function with axioms when the container is a set, and expr2Z3 applies the image-set function to
 * the container. Type synthesis maps the container kind onto a container of the body's type.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.smtSover.Z3.Z3Utils;
import edu.melnevan.cs.util.SubstitutionUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LambdaExprNode extends ExprNode {
	/**
	 * The bound variable; copies of this node share the same Symbol object.
	 */
	Symbol def = null;
	
	/**
	 * SMT names for the function applied to a whole set and for the per-element function, both
	 * supplied by setLambdaFuncName.
	 */
	String lambdaSetFuncNameForSMT;
	String lambdaFuncNameForSMT;

	
	public void setLambdaFuncName( String funcName, String funSetName ) {
		lambdaFuncNameForSMT = funcName;
		lambdaSetFuncNameForSMT = funSetName;
	}
	
	/**
	 * Always emits a define-fun of the element function from def's type to the body's type. For a
	 * set container it also emits a declare-fun of the set function and two quantified axioms
	 * linking set membership through it.
	 */
	public List<String> getDecStringForLambdaExprNode() {
		TypeForExprNode paraType = def.getType();
		String smt2ParaType = Z3Utils.getSMTDefStringForType(paraType);
		
		
		TypeForExprNode lambdaResultType = operants.get(0).getType();
		String smt2ResultType = Z3Utils.getSMTDefStringForType(lambdaResultType);
		
		String funDec1 = "(define-fun "+lambdaFuncNameForSMT+"("
				+"("+def.getText() +" " +smt2ParaType+"))"+smt2ResultType
				+ operants.get(0).expr2Z3()+")" ;
		
		List<String> ret = new ArrayList<String>();
		
		ret.add(funDec1);
		TypeForExprNode setType = operants.get(1).getType();
		
		
		
		
		// List and array containers get only the element function.
		if( setType.isSetType() ) {
			String smt2SetParaType = Z3Utils.getSetTypeSMT2StringFromEleString(smt2ParaType);
			String smt2SetResultType = Z3Utils.getSetTypeSMT2StringFromEleString(smt2ResultType);
			
			String funDec2 = "(declare-fun "+lambdaSetFuncNameForSMT+"("+ smt2SetParaType  +")"
			+ smt2SetResultType +")";
			
			// The membership predicate for a set sort is named by appending "IsIn" to that sort's
			// SMT string.
			String paraSetIsIn = smt2SetParaType+"IsIn";
			String resultSetIsIn = smt2SetResultType+"IsIn";
			
			/*
			(assert (forall ((x Element) (s SetElement) ) 
				(=>  (ElementSetIsIn x s)  (SetElementIsIn (foo x) (gll s)))))
			 */
			String assertDec1 = "(assert (forall ((x "+ smt2ParaType +") (s "+smt2SetParaType+")) "
					+" (=> ("+paraSetIsIn +" x s) "
					+" ("+resultSetIsIn+" ("+lambdaFuncNameForSMT+" x) "
					+"("+lambdaSetFuncNameForSMT+" s)))))";
			
			// The converse of the first axiom: any x in the image of s equals f(y) for some y in
			// s. The :pattern on the image-membership term tells the solver when to instantiate
			// the quantifier, so both axioms together pin the set function to exactly the image of
			// s.
			String assertDec3 = "(assert (forall ((x "+ smt2ResultType +") (s "+smt2SetParaType+")) "
					+" (!" + "(=> "
					+" (" +resultSetIsIn+" x ("+lambdaSetFuncNameForSMT+" s))" 
					+" (exists ((y "+smt2ParaType+"))"
					+" (and"
					+" (= x ("+lambdaFuncNameForSMT+" y))"
					+"("+paraSetIsIn +" y s)"
					+" )))"
					+":pattern ("+resultSetIsIn+" x ("+lambdaSetFuncNameForSMT+" s)))"
					+"))";
			
			ret.add(funDec2);
			ret.add(assertDec1);
			ret.add(assertDec3);
		}
		
		
		return ret;
	}
	
	/**
	 * Recursively walks operands and signi, returning false as soon as an identifier other than
	 * sym resolves in enclosingTab. Identifiers that match sym, or that the enclosing table does
	 * not know, count as not referring.
	 */
	private boolean notReferToEnclosingExpr(ExprNode expr,
			Symbol sym, SymTab enclosingTab) {
		if(expr instanceof BasicExprNode) {
			String varName = ((BasicExprNode)expr).getIDName();
			if( varName.equals(sym.getText()) ) {
				return true;
			}
			else
			if( enclosingTab.lookup(varName) != null )
				return false;

		}
		else {
			
			if( expr.operants !=  null ) {
				for( ExprNode opnd : expr.operants ) {
					if(!notReferToEnclosingExpr(opnd,sym,enclosingTab) )
						return false;
				}
			}
			
			if(expr.signi != null) {
				for( ExprNode arg : expr.signi ) {
					if(!notReferToEnclosingExpr(arg,sym, enclosingTab) )
						return false;
				}
			}
				
			
		}
	
		return true;
	}
	
	public boolean isSimple() {
		
		// syTab and its next link come from buildSymTab, so buildSymTab must run before this
		// check. With no parent scope the lambda is top level and has nothing to capture.
		if( syTab.getNext() == null ) //top level
			return true;
		
		//test if the operant does not reference the variables except for the binded 
		//variable sym (which is def, first oprand, this lambda def)
		return notReferToEnclosingExpr(operants.get(0),def,syTab.getNext() );
	}
	
	@Override
	public SymTab buildSymTab(SymTab parentSymTab) {
		syTab = new SymTab();
		syTab.setNext(parentSymTab);
		
		syTab.insert(def);//lambda def
		return syTab;
	}
	
	
	@Override
	public String expr2Z3() {
		// A body that captures enclosing variables cannot become a standalone SMT function, so an
		// error is printed and a placeholder string is returned instead.
		if(!isSimple()) {
			System.err.println("Embeded Lambda expressions can not be treated now!");
			return "(A wrong SMT2 string for embeded expression)";
		}
		
		String ret = "("+lambdaSetFuncNameForSMT+" "+operants.get(1).expr2Z3()+")";
		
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
	public final Symbol getSym() {
		return def;
	}
	

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		
		Set<ExprNode> setMSC = operants.get(1).getMemScopeExpr();
		
		
		
		// An unknown container scope makes the lambda's scope unknown.
		if(setMSC == null) return null;
		
		ret.addAll(setMSC);
		//overapproximize the memory scope of the lambda expr
		Set<ExprNode> ms0 = operants.get(0).getMemScopeExpr();
		if( ms0 == null ) return null;
		
		// Each body scope term ms depends on the bound variable, so it is wrapped in a lambda over
		// the same variable and container, then passed through createEUnionExprNode. This covers
		// ms for every element of the container.
		for(ExprNode ms : ms0) {
			ExprNode lambdaExp = ExprNodeFactory.createLambdaSet(def.copy(), ms, operants.get(1).copy());
			ExprNode eunionExp = ExprNodeFactory.createEUnionExprNode(lambdaExp);
			ret.add(eunionExp);
		}
		
		return ret;

	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode t1 = operants.get(0).getType();
		TypeForExprNode t2 = operants.get(1).getType();
		
		if( TypeUtils.isBadType(t1) 
			|| TypeUtils.isBadType(t2)) {
			
			type = TypeForExprNode.createErrorType(); 
			return type;
		}
		
		if( !t2.isContainerType() ) {
			TypeCheck.addErrorMsg("The second operand of a lambda expr node should be a contaienr: "
					+this.toString()+"\r\n");
			type = TypeForExprNode.createErrorType();
			return type;
		}

		// The container's element type must equal def's declared type exactly.
		if( !t2.getElementType().equals(def.type) ) {
			TypeCheck.addErrorMsg("The element type of the second operand of a lambda expr node should be the deftype: "
					+this.toString()+"\r\n");
			type = TypeForExprNode.createErrorType();
			return type;
		}
		
		
		// The result keeps the container kind and takes the body's type as its element type: a set
		// of int with a Boolean body gives a set of bool. Lists map to lists and arrays to arrays,
		// and any other container kind is an error.
		if (t2.isSetType()) {
			 type = TypeForExprNode.createSetType(t1.copy());
		} else if (t2.isListType()) {
			 type = TypeForExprNode.createListType(t1.copy());
		} else if (t2.isArray()) {
			type = TypeForExprNode.createArrayType(t1.copy());
		} else {
			type = TypeForExprNode.createErrorType();
		}
		return type;
	}
	

	@Override
	public ExprNode copy() {
		LambdaExprNode ret = new LambdaExprNode();
		ret.copyFieldsAndOperants(this);
		ret.def = this.def;
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		LambdaExprNode ret = new LambdaExprNode();
		ret.copyFields(this);
		ret.def = this.def;
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		if(exprlist != null && exprlist.size() == 2) {
			operants = exprlist;
			// Rebuilds the text in the same "lambda (def)(body) in (container)" form that getText2
			// produces.
			this.text = "lambda ("+this.def.getDef() + ")"+ "("+ exprlist.get(0).getText2()+") in ("+ exprlist.get(1).getText2() + ")" ;
		}
	}
	
	@Override
	public String getText2() {
		String ret = "lambda ("+this.def.getDef()+")" + "("+ this.getOpndNoCopy(0).getText2() 
				+") in ("+ this.getOpndNoCopy(1).getText2() +")";
		if(this.isBlock) {
			ret = "("+ret + ")";
		}
		return ret;
	}
	
	@Override
	public void setParathesis() {
		this.operants.get(0).setParathesis();
		this.operants.get(1).setParathesis();
		// Parentheses written by lambda's own syntax make operand-level block parentheses
		// redundant.
		this.operants.get(0).setBlock(false);
		this.operants.get(1).setBlock(false);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof LambdaExprNode)){
			return false;
		}
		LambdaExprNode o = (LambdaExprNode)obj;
		// The containers must match. Bodies are then compared up to renaming of the bound
		// variable: with different names, a copy of this body is renamed to the other's name and
		// compared. If that fails, the bodies are compared directly, so lambda (x)(x+1) in s
		// equals lambda (y)(y+1) in s.
		if(!this.getOpndNoCopy(1).equals(o.getOpndNoCopy(1))) {
			return false;
		}
		String idOfThis = this.def.getDef();
		String idOfObj = o.def.getDef();
		if(!idOfThis.equals(idOfObj)) {
			ExprNode substitutedExpr = SubstitutionUtils.substituteOneVariable(this.getOpndNoCopy(0).copy(), idOfThis,
					ExprNodeFactory.createID(idOfObj, null));
			if(substitutedExpr.equals(o.getOpndNoCopy(0))) {
				return true;
			}
		}
		return this.getOpndNoCopy(0).equals(o.getOpndNoCopy(0));
	}
	
	

	
	
}
