/*
 * Holds one method precondition as source text, a parsed expression, or both, plus an inherited
 * flag and the id of its method. getExpr fills the expression lazily: it parses the text and
 * type-checks it against names built from the method id. Those names are the function symbols,
 * "this", the formal parameters and "ret". setMethodId must therefore run before the first getExpr
 * call on a text-only precondition. equalsExpr compares two preconditions by their parsed
 * expressions rather than their text.
 */
package edu.melnevan.cs.model;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.antlr.TypeNamePair;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.FunctionUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.ProgramPointModifyUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class Precondition {
	private String preconditionStr = null;
	ExprNode expr=null;
	private int id;
	private boolean inherited = false;
	String methodId=null;
	
	public Precondition(String preconditionStr, boolean inh) {
		super();
		this.preconditionStr = preconditionStr;
		this.inherited = inh;
	}
	public Precondition(String preconditionStr, ExprNode e,boolean inh) {
		super();
		this.preconditionStr = preconditionStr;
		this.inherited = inh;
		this.expr = e;
	}
	public Precondition(ExprNode preExpr, boolean inh) {
		super();
		this.expr = preExpr.copy();
		this.preconditionStr = preExpr.getText2();
		this.inherited = inh;
	}	
	
	public void setMethodId(String mId) {
		this.methodId = mId;
	}
	
	@Override	
	public Precondition clone(){
		// The constructor first shares this.expr, then setExpr replaces it with expr.copy();
		// methodId is not carried over.
		Precondition cl = new Precondition(this.preconditionStr,this.expr,this.inherited);
		if(this.expr!=null)
			cl.setExpr(this.expr.copy());
		return cl;
	}

	public void setExpr(ExprNode exp){
		this.expr = exp;
	}
	public ExprNode getExpr(){
		if(expr!=null)
			return this.expr;
		
		// Null or empty text yields null without trying to parse.
		if(preconditionStr==null||preconditionStr.equals(""))
			return null;
		ExprNode exprNode = ExprNodeUtils.GetExprNodeFromString(preconditionStr);
		// On a syntax error expr stays null, so the next call parses again and prints the error
		// again.
		if(exprNode==null){
			System.err.println("Syntax error in "+preconditionStr);
			return null;
		}

		// All lookups from here on are keyed by methodId.
		String ifOrCid = ProgramPointModifyUtils.findIfOrCidByMethodId(this.methodId);
		List<Object> additionalNameTable = new ArrayList<Object>();
		ArrayList<FuncSymbol> funcSymbols = FunctionUtils.getFuncSymbols(ifOrCid);
		additionalNameTable.addAll(funcSymbols);
		IMethodBinding mdBnd = MethodUtils.getMethodBindingFromMethodID(this.methodId);
		
		ITypeBinding decTypeBinding = mdBnd.getDeclaringClass();
		String decClassName = decTypeBinding.getQualifiedName();
		//add this
		TypeForExprNode t = new TypeForExprNode();
		t.makeClass(decClassName, decTypeBinding);
		TypeNamePair tnp = new TypeNamePair("this",t);
		additionalNameTable.add(tnp);
		//add formal args
		List<String> formalArgs = MethodUtils.getFormalParametersOfMethod(this.methodId);
		ITypeBinding[] paraTps = mdBnd.getParameterTypes();
		List<TypeForExprNode> formalTypes = new ArrayList<TypeForExprNode>();
		for( ITypeBinding itb : paraTps){
			formalTypes.add(TypeUtils.getTypeFromJDTType(itb));
		}
		// Names and types are paired by position, so the formal parameter list and
		// getParameterTypes must be in the same order, with at least as many types as names.
		for(int i=0; i<formalArgs.size();++i){
			TypeNamePair tnp1 = new TypeNamePair(formalArgs.get(i),formalTypes.get(i));
			additionalNameTable.add(tnp1);
		}
		// add return
		ITypeBinding retTypeBnd = mdBnd.getReturnType();
		// Binds the method's return value under the name "ret" so the expression can refer to it.
		if(retTypeBnd!=null){
			TypeForExprNode type=TypeUtils.getTypeFromJDTType(retTypeBnd);
			TypeNamePair tp = new TypeNamePair("ret", type);
			additionalNameTable.add(tp);
		}
	
		MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(this.methodId);
		NameTable ntable;
		// Prefers the name table stored on the method's AST declaration; an empty table is used
		// when no declaration is found for the id.
		if(mtdDec!=null){
			ntable = (NameTable)mtdDec.getProperty("nameTable");
		}else{
			ntable = new NameTable();
		}
		TypeCheck.checkType(exprNode,ifOrCid,ntable,additionalNameTable);
		// Caches the checked expression, so later calls skip parsing and type checking.
		expr = exprNode;

		return expr;
	}
	
	/**
	 * Copies only the text; expr, methodId and the inherited flag keep their defaults.
	 */
	public Precondition(Precondition precon){
		super();
		this.preconditionStr = precon.getPreconditionStr();
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isInherited() {
		return inherited;
	}
	public void setInherited(boolean inh) {
		this.inherited = inh;
	}
	
	public String getPreconditionStr() {
		return preconditionStr;
	}
	public void setPreconditionStr(String preconditionStr) {
		this.preconditionStr = preconditionStr;
	}

	public String getMethodId() {
		return methodId;
	}
	
	/**
	 * Calling this may trigger parsing of both sides; it returns false when either expression is
	 * unavailable.
	 */
	public boolean equalsExpr(Precondition pre){
		boolean ret = false;
		ExprNode thisExp = this.getExpr();
		ExprNode preExp = pre.getExpr();
		if(thisExp==null||preExp==null)
			return ret;
		ret = thisExp.equals(preExp);
		return ret;
	}
}
