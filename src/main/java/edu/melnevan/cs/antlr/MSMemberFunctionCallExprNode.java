/*
 * Models a call of a member function on an object expression: operand 0 is the receiver and signi
 * holds the actual arguments. getText2 renders the call as source-like text, and expr2Z3 renders
 * it as an SMT-LIB2 term. Both expr2Z3 and the type check depend on setFunctionSymbol having been
 * called first. synthesisTypeFromOpnds checks the receiver type, substitutes the class's type
 * arguments into the formal parameter types, checks arity, and matches each argument.
 * getMemScopeExpr joins the memory scopes of the receiver and the arguments with the call itself.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public  class MSMemberFunctionCallExprNode  extends ExprNode
{
	
	String funName;
	/**
	 * fs and clsOfFunctionSymbol stay null until setFunctionSymbol runs. Until then expr2Z3
	 * returns an error string, and synthesisTypeFromOpnds cannot read the arity or the parameter
	 * types.
	 */
	FuncSymbol fs; 
	String clsOfFunctionSymbol;
	@Override
	public void setParathesis() {
		
	}

	@Override
	public String getText2() {
		// Example: receiver text x, funName f and arguments a and b give "x.(MSCPOF f)(a, b)";
		// theFirstTime keeps a comma from appearing before the first argument.
		String ret = new String(this.getObjectExp().getText2() + "." + "(MSCPOF " + this.funName + ")(" );
		
		boolean theFirstTime = true;
		 
		if (this.signi != null )
		{
			for ( ExprNode e : this.signi)
			{
				if (!theFirstTime)
					ret += ", ";
				theFirstTime = false;
				ret += e.getText2();
			}
		}
		ret += ")";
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
	
	ExprNode getObjectExp()
	{
		// The receiver is only ever operand 0; the arguments live in signi, not in operants.
		return this.operants.get(0);
	}
	
	MSMemberFunctionCallExprNode(String funcName, ExprNode objExpr, List<ExprNode> realArgs)
	{
		operants.add(objExpr);
		this.funName = funcName;
		this.signi = realArgs; 
	}
	
	public MSMemberFunctionCallExprNode()
	{
	}

	@Override
	public String expr2Z3() {
		if ( fs == null  || this.clsOfFunctionSymbol == null) 
		{ 
			System.err.println("The function symbol information is not avaiable!");
			return "(WRONG SMT2 STRING0 for MemberFunctionCallExprNode"; 
		}
		// Example: class id C, function f, a non-static symbol, receiver x and argument a give
		// "(C.MSCP.f x a)". A static symbol gives "(C.MSCP.f C a)".
		String  ret = new String("("  +  this.clsOfFunctionSymbol + ".MSCP." + this.funName    );
		String theParentType = this.fs.getSymbolType(); 
		// A static symbol passes the class name as first argument; any other symbol type passes
		// the receiver's own translation.
		if (theParentType.equals("static") )
		{
			ret +=  " " + this.clsOfFunctionSymbol;
		}
		else // non-static function 
			ret +=  " "+  this.getObjectExp().expr2Z3(); 
		
		if (this.signi != null)
		{
			for ( ExprNode arg : this.signi )
			{
				String argStr = arg.expr2Z3(); 
				ret +=  " "+ argStr;
			}
		}
		ret += ")"; 
		return ret;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode objExpType = this.getObjectExp().getType();
		if (TypeUtils.isBadType(objExpType) )
		{
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		//objExpType could be classType or InterfaceType
		if (objExpType.isClassOrInterface() == false)
		{
			TypeCheck.addErrorMsg ("The type of object-expression must be a class or interface!\r\n" );
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		// Maps the class's formal type parameter names to the receiver's actual type arguments by
		// position, e.g. T to int. This relies on getArguments having at least as many entries as
		// getFormalParameter.
		Hashtable<String, TypeForExprNode> args = new Hashtable<String, TypeForExprNode>();
			
		List<TypeForExprNode> realArgs = objExpType.getArguments();
		List<String> fParas =  objExpType.getFormalParameter();
		
		if (fParas != null)
		{
			for (int i=0; i< fParas.size(); i++)
				args.put(fParas.get(i), realArgs.get(i));
		}
		
		//The object-expression is well-typed
		List<ExprNode> params = this.signi;
		// A null argument list counts as zero arguments, so a call with no arguments to a function
		// of arity 0 passes.
		if (this.fs.getArity() != (params == null? 0: params.size()) )
		{
			//The number of parameters does not match
			TypeCheck.addErrorMsg ("the function " + this.fs.getFuncName() +  " has" + 
					this.fs.getArity() + " parameters!\r\n");
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		// One args2 map is passed to every MatchPattern call, so whatever it records is shared
		// across all the arguments of this call.
		Map<String, TypeForExprNode> args2 = new Hashtable<String, TypeForExprNode>(); 
		List<TypeForExprNode> formalParamType = fs.getParameterTypes();
		for (int ind = 0; ind < fs.getArity(); ind++)
		{
			TypeForExprNode ptype = params.get(ind).getType();
			// Each formal type has the class's type arguments substituted before it is matched
			// against the actual argument's type. A bad argument type or a failed match makes the
			// whole call an error type.
			TypeForExprNode ftype = formalParamType.get(ind);
			//Here only actual parameters for class && formal parameters for functions are considered! 
			//consider the actual parameter of the class 
			if (args != null )
				ftype = TypeUtils.instiantiateGenericTypes(ftype, args);
			if (TypeUtils.isBadType(ptype) ) 
			{
				this.type = TypeForExprNode.createErrorType();
				return this.type;
			}
			if (    (TypeForExprNode.MatchPattern(ftype, ptype, args2) == false)  )
			{
				this.type = TypeForExprNode.createErrorType();
				return this.type;
			}
		}
		// Once the arguments pass, the result is always a set of pointers, whatever fs says the
		// function returns.
		this.type = TypeForExprNode.createSetType(TypeForExprNode.createPtr());
		
		return this.type;
	}

	@Override
	public ExprNode copy() {
		MSMemberFunctionCallExprNode ret = new MSMemberFunctionCallExprNode();
		// copy duplicates the operands through copyFieldsAndOperants, while copyRootNodeOnly
		// copies only the node fields. Both share the same FuncSymbol reference.
		ret.copyFieldsAndOperants(this); 
		ret.funName = this.funName;
		ret.fs = this.fs; 
		ret.clsOfFunctionSymbol = this.clsOfFunctionSymbol;
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		MSMemberFunctionCallExprNode ret = new MSMemberFunctionCallExprNode();
		ret.copyFields(this); 
		ret.funName = this.funName;
		ret.fs = this.fs; 
		ret.clsOfFunctionSymbol = this.clsOfFunctionSymbol;
		
		return ret;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		// A null scope from the receiver or from any argument makes the whole result null, instead
		// of giving a partial set.
		Set<ExprNode> objMSC = this.getObjectExp().getMemScopeExpr();
		if (objMSC == null )
			return null;
		ret.addAll(objMSC);
		for (ExprNode arg : this.getSigni() )
		{
			Set<ExprNode> enMSC = arg.getMemScopeExpr();
			if (enMSC == null )
				return null;
			
			ret.addAll(enMSC);
		}
		
		//Function call itself may modify the memory
		ExprNode mScpFunExp =  this.copy(); 
		// A copy of this whole call is added as its own element, standing for the memory the call
		// may touch; the warning below marks the set as an over-approximation.
		ret.add(mScpFunExp);
		System.err.println("The memory scope expr for Memory Scope Expression is an over-approximation!\nIt should be checked later\n");
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		// do nothing here ! 
		
	}
	
	public String getFuncName()
	{
		return this.funName;
	}
	
	public void setFunctionSymbol ( FuncSymbol fSym, String ifcId )
	{
		// ifcId becomes the prefix of the SMT function name in expr2Z3 and, for static symbols,
		// also its first argument.
		this.fs = fSym;
		this.clsOfFunctionSymbol = ifcId;
	}

}
