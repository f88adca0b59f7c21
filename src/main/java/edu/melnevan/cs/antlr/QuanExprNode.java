package edu.melnevan.cs.antlr;

import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.smtSover.Z3.Z3Utils;
import edu.melnevan.cs.util.SubstitutionUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A quantifier node whose bound variables live in its own symbol table and whose single body is
 * operand 0.
 */
public class QuanExprNode extends ExprNode {

	/**
	 * The symbol table has been build outside.
	 * This function only chain the symbol table to parentalEnv
	 */
	public SymTab buildSymTab(SymTab parentEnv){
		// The table already holds the bound variables; linking it to the parent lets free names in
		// the body resolve outward.
		syTab.setNext(parentEnv);
		return syTab;
	}

	public String expr2Z3() {
		String ret="";
		// Any operator other than "forall" is treated as an existential.
		if(operator.equals("forall")){
			ret="(forall (";
			SymTab st=getSymTab();
			// Each bound variable becomes one "(name sort)" pair in the order the symbol table
			// lists them.
			for(Object v: st.getIdList()){
				String idz=(String)v;
				ret+="("+idz+" "+Z3Utils.getSMTDefStringForType(st.lookup(idz).type)+")";
			}
			ret+=") ";
			ret+=operants.get(0).expr2Z3();
			ret+=")";
			return ret;
		}
		else{
			// An existential is emitted as not-forall-not, so "exists x. p" becomes "(not (forall
			// ((x T)) (not p)))".
			ret="(not (forall (";
			SymTab st=getSymTab();
			for(Object v: st.getIdList()){
				String idz=(String)v;
				ret+="("+idz+" "+Z3Utils.getSMTDefStringForType(st.lookup(idz).type)+")";
			}
			ret+=")";
			ret+="(not "+operants.get(0).expr2Z3()+")";
			ret+="))";
			return ret;
		}
	}

	public Set<ExprNode> getMemScopeExpr(){
		System.err.println("No memory scope for Quantifier expressions!");
		// The quantifier adds no scope of its own; the body's scope is passed through after the
		// warning.
		return operants.get(0).getMemScopeExpr();
	}

	public TypeForExprNode synthesisTypeFromOpnds() {
		//should only have one operand
		ExprNode opnd0= this.getOpndNoCopy(0);
		TypeForExprNode t=opnd0.getType();
		if(TypeUtils.isBadType(t)){
			this.type=TypeForExprNode.createErrorType();
			return this.type;
		}
		// Only a boolean body gives a boolean quantifier; any other type records an error and
		// yields the error type.
		if(t.isBool()){
			this.type=TypeForExprNode.createBoolType();
			return type;
		}
		else{
			TypeCheck.addErrorMsg("The body of a quantifier expression should be bolean: "+this.toString()+"\r\n");
			this.type=TypeForExprNode.createErrorType();
			return this.type;
		}
	}

	public ExprNode copy() {
		QuanExprNode ret=new QuanExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	public ExprNode copyRootNodeOnly(){
		QuanExprNode ret=new QuanExprNode();
		ret.copyFields(this);
		return ret;
	}

	public String getText2() {
		String ret="";
		ExprNode t1=getOpndNoCopy(0);
		if(t1!=null){
			SymTab st=this.getSyTab();
			ret=operator+" (";
			for(Object ob: st.getIdList()){
				ret+=st.lookup((String)ob).type.getHeader()+" ";
				ret+=ob.toString();
				ret+=st.lookup((String)ob.toString()).type.getTail()+";";
			}
		}
		ret+=") ";
		// t1 is dereferenced even when the null check above skipped the variable list.
		ret+="("+t1.getText2()+")";
		// isBlock wraps the whole text in one more pair of parentheses.
		if(isBlock){
			ret="("+ret+")";
		}
		return ret;
	}

	public int getPriority() {
		return 10;
	}

	public boolean isLeftAssociate() {
		return true;
	}

	public void refresh(List<ExprNode> exprlist) {
		// Expects exactly one expression, the body; the text is rebuilt from index 0 when it is
		// not null.
		if(exprlist==null || exprlist.size()!=1) return;
		operants=exprlist;
		this.text="";
		if(exprlist.get(0)!=null){
			text=operator+" (";
			for(Object ob: getSyTab().getIdList()){
				this.text+=getSyTab().lookup((String)ob).type.getHeader()+" ";
				this.text+=ob.toString();
				this.text+=getSyTab().lookup((String)ob.toString()).type.getTail()+";";
			}
			this.text+=") ";
			this.text+=exprlist.get(0).getText2();
		}
	}
	
	
	/**
	 * If opnd is not null, set opnd[0] to false
	 */
	public void setParathesis(){
		if(operants.get(0)!=null){
			operants.get(0).setParathesis();
			operants.get(0).setBlock(false);
		}
	}
	
	
	/**
	 * Check if the expression corresponds with the higher-order function property
	 * of some java function.
	 *     
	 * @param fs
	 * @return true if the current QuanExprNode corresponds with a higher-order
	 *         property of a java function to be verified.
	 */
	public boolean isConstraintForHOFunc(FuncSymbol fs){
		
		//check if it is a forall expression
		if(!this.getOperator().equals("forall"))
			return false;
		
		
		//check if the quantified variable list is right
		List<String> qvList= this.getSymTab().getIdList();
		// A null variable list rejects the match; an empty list would fail at get(0).
		if(qvList==null)
			return false;
		//check if the 1st quantified variable is "res"
		String res=qvList.get(0);
		// The first bound variable must be named exactly "res", standing for the function result.
		if(!"res".equals(res))
			return false;
		
		// One bound variable per parameter plus "res", e.g. a two-parameter function needs three.
		if(qvList.size() != fs.getParameterTypes().size()+1){ //+1 for res
			return false;
		}
		
		//check if the type of res and each parameter can match component-wisely
		//the function arror type
		Map<String, TypeForExprNode> matchResult=new HashMap<String, TypeForExprNode>();
		List<ExprNode> realArgs=new ArrayList<ExprNode>();
		for(int i=1; i<qvList.size(); i++){ //leave the 1st variable res out of check
			String qv=qvList.get(i);
			TypeForExprNode tQv=this.getSymTab().lookupInCurTableOnly(qv).getType();
			TypeForExprNode tPara=(TypeForExprNode)fs.getParameterTypes().get(i-1);
			if(!TypeForExprNode.MatchPattern(tQv,tPara, matchResult))
				return false;
			
			// Identifiers are built with the parameter type so the pattern below can equal the
			// body's call arguments.
			ExprNode qvIdNode= ExprNodeFactory.createID(qv, tPara);
			realArgs.add(qvIdNode);
		}
		// The return type is matched last, after every parameter has had a chance to bind type
		// variables.
		TypeForExprNode tQv=this.getSymTab().lookupInCurTableOnly(qvList.get(0)).getType();
		if(!TypeForExprNode.MatchPattern(tQv, fs.getReturnType(), matchResult))
			return false;
		
		//the quantified variables match the function signature, now
		//we ensure whether the body of this quantifier corresponds with the pattern:
		//res == Class.func(arguments...) -> property
		//where the variables in the "arguments" are exactly the quantified
		//variables matching the parameters of the function
		ExprNode body= this.getOpndNoCopy(0);
		//The body should be an imply expr: POR -> CIR
		if( !(body instanceof ImplyExprNode)){
			return false;
		}
		//left side of body should be eq expr: res== func(realArgs)
		ExprNode leftPat=
			ExprNodeFactory.create(
					"==", 
					ExprNodeFactory.createID("res", fs.getReturnType().copy()), 
					ExprNodeFactory.createMemberFunctionCall(
							fs.getFuncName(), 
							ExprNodeFactory.createID(fs.getClassOrInterfaceId(), null), 
							realArgs
					)
			);
		// The left side of the implication must equal "res == Class.func(args...)" with args being
		// exactly the bound variables in order.
		if( !leftPat.equals(body.getOpndNoCopy(0))){
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * instantiate the higher-order property to the particular expressions:
	 * f == exp where
	 * 1. f is a higher order function; 
	 * 2. exp is a right expression where all arguments appearing in exp correspond
	 *    with some expression of the same type as the argument.
	 * @param fs FuncSymbol for the function to be verified
	 * @param resultExpr the function expression corresponding with "res" of the higher order 
	 *                   function property
	 * @param realArgs a list of expressions used to substitute the quantified variable
	 *                 (except res), one by one
	 * @return the instantiation of the higher-order property 
	 */
	public ExprNode instantiateHOFuncProperty(FuncSymbol fs, ExprNode resultExpr, List<ExprNode> realArgs){
		// Bound names are paired by position with resultExpr followed by realArgs, so realArgs
		// must follow the parameter order.
		List<String> symbList=  this.getSymTab().getIdList();
		List<ExprNode> realExprs= new ArrayList<ExprNode>();
		realExprs.add(resultExpr);
		realExprs.addAll(realArgs);
		
		//the property is the right side of the implication
		ExprNode prop= this.getOpndNoCopy(0).getOpndNoCopy(1);
		// Substitution works on a copy, leaving this property unchanged, and replaces all names at
		// once so a replacement cannot be replaced again.
		return SubstitutionUtils.substituteExprsInOneStep(prop.copy(), symbList, realExprs);
	}
	
}
