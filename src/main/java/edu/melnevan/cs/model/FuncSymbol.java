/*
 * Describes a function symbol: symbol type, return type, name, arity and parallel lists of
 * parameter types and names, plus an id, a status flag, an inheritFrom string and an owning class
 * or interface id. getSignatureWOType renders the return type, name and first arity parameters,
 * and getSignature prefixes the symbol type; toString and getDecString reuse them. Symbols sort by
 * id through compareTo.
 */
package edu.melnevan.cs.model;

import edu.melnevan.cs.antlr.TypeForExprNode;

import java.util.ArrayList;
import java.util.List;

public class FuncSymbol implements Comparable<FuncSymbol> {

	/**
	 * Symbol type values; InterfaceModel.isAttributeName matches the literal "attrib", the value
	 * of ATTRIB_SYMBOL.
	 */
	public static String CLASS_SYMBOL = "static";
	public static String ATTRIB_SYMBOL = "attrib";
	public static String OBJECT_SYMBOL = "object";
	public static String DEFAULT_SYMBOL = "";

	/**
	 * Set to -1 by the constructors that initialise it, and used as the only sort key in
	 * compareTo.
	 */
	private int id;

	private boolean status;

	private String symbolType;

	private TypeForExprNode returnType;

	private String funcName;

	/**
	 * Stored apart from the lists; getSignatureWOType reads that many entries from each list, so
	 * both need at least arity entries.
	 */
	private int arity;

	private List<TypeForExprNode> parameterTypes;

	private List<String> parameterNames;
	
	String inheritFrom;

	String classOrInterfaceId;

	public void setClassOrInterfaceId(String cid) {
		this.classOrInterfaceId = cid;
	}
	public String getClassOrInterfaceId() {
		return this.classOrInterfaceId;
	}


	public FuncSymbol() {
		this.status = false;
		this.parameterTypes=new ArrayList<TypeForExprNode>();
		this.parameterNames=new ArrayList<String>();
		this.id=-1;
	}

	
	/**
	 * Same effect as setSymbolType.
	 */
	public void setFuncType(String sType) {
		symbolType = sType;
	}
	
		
	/**
	 * Copies both lists, so later changes to the caller's lists do not reach this symbol; arity is
	 * taken as given, not from the list sizes.
	 */
	public FuncSymbol(String stype, TypeForExprNode rtype, int ari, String fn, List<TypeForExprNode> ptypes, List<String> pnames, String inhFrom) {
		this.status=false;
		this.id=-1;
		symbolType=stype;
		returnType=rtype;
		arity=ari;
		funcName=fn;
		inheritFrom=inhFrom;
		parameterTypes=new ArrayList<TypeForExprNode>();	
		parameterTypes.addAll(ptypes);	
		parameterNames=new ArrayList<String>();
		parameterNames.addAll(pnames);
	}
	
	/**
	 * Needs a non-null return type, which it copies; the parameter lists are shared with fs, and
	 * id, inheritFrom and classOrInterfaceId are not copied.
	 */
	public FuncSymbol(FuncSymbol fs) {
		this.status = fs.status;
		this.symbolType = fs.symbolType;
		this.returnType = fs.returnType.copy();
		this.arity = fs.arity;
		this.funcName = fs.funcName;
		this.parameterNames = fs.parameterNames;
		this.parameterTypes = fs.parameterTypes;
	}
	
	/**
	 * Derives arity from pnames.size() and uses the empty symbol type and no inheritFrom.
	 */
	public FuncSymbol(TypeForExprNode retType, String fName, List<TypeForExprNode> ptypes, List<String> pnames) {
		this.status=false;
		this.id=-1;
		this.symbolType = "";
		this.returnType=retType;
		this.arity=pnames.size();
		this.funcName=fName;
		this.inheritFrom = null;
		this.parameterTypes=new ArrayList<TypeForExprNode>();	
		this.parameterTypes.addAll(ptypes);	
		this.parameterNames=new ArrayList<String>();
		this.parameterNames.addAll(pnames);
	}
	
	
	public void setStatus(Boolean st) {
		
		status=st;
	}
	
	public boolean getStatus() {
		
		return status;
	}
	
	public String getSymbolType() {
		return symbolType;
	}

	public void setSymbolType(String symbolType) {
		this.symbolType = symbolType;
	}

	public TypeForExprNode getReturnType() {
		return returnType;
	}

	public void setReturnType(TypeForExprNode returnType) {
		this.returnType = returnType;
	}

	public int getArity() {
		return arity;
	}

	public void setArity(int arity) {
		this.arity = arity;
	}

	public List<TypeForExprNode> getParameterTypes() {
		return parameterTypes;
	}

	public void setParameterTypes(List<TypeForExprNode> parameterTypes) {
		this.parameterTypes = parameterTypes;
	}

	public List<String> getParameterNames() {
		return parameterNames;
	}

	public void setParameterNames(List<String> parameterNames) {
		this.parameterNames = parameterNames;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	public String getFuncName() {
		return funcName;
	}
	public void setFuncName(String fn) {
		this.funcName = fn;
	}
	
	@Override
	public String toString() {
		return getSignature();
	}
	
	/**
	 * With symbol type "attrib", a return type whose type string is int, name f and parameters
	 * (int a, int b), this gives "attrib int f(int a, int b)"; an empty symbol type leaves a
	 * leading space.
	 */
	public String getSignature() {
		String signature = this.symbolType;
		signature += " ";
		signature += getSignatureWOType();
		return signature;
	}
	
	public String getSignatureWOType() {
		String signature = "";

		// A null return type is omitted, giving just "f(int a, int b)".
		if (this.returnType!=null) {

			signature += this.returnType.getTypeExpString();
			signature += " ";

		}
		
		signature = signature + this.funcName;
		signature += "(";
		for (int pc = 0; pc < this.arity; pc++) {
			signature += this.parameterTypes.get(pc).getTypeExpString();
			signature += " ";
			signature += this.parameterNames.get(pc);
			// The separator goes only between parameters, and arity 0 gives "f()".
			if (pc != this.arity-1)
				signature += ", ";			
		}			
		signature += ")";
		return signature;
	}
	public void setInheritFrom(String inhFrom) {
		this.inheritFrom=inhFrom;
	}
	public String getInheritFrom() {
		return this.inheritFrom;
	}
	
	@Override
	public int compareTo (FuncSymbol func2) {
		return this.id - func2.id;
	}
	
	/**
	 * Also returns true when the return type itself is a function type; the return type must be
	 * non-null, and the loop covers the whole parameter-type list, not just arity entries.
	 */
	public boolean hasFuncTypeArgs() {
		if (this.returnType.isFuncType())
			return true;
		for (TypeForExprNode argT: this.parameterTypes)
			if (argT.isFuncType())
				return true;
		return false;
	}
	
	public String getDecString() {
		return this.getSignatureWOType();
	}
	
	public void setDecString(String decString) {
		
	}
}
