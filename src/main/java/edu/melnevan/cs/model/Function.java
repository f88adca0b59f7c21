/*
 * Extends a function symbol with a definition: its text as "signature := body", a lazily typed
 * definition tree, an implemented flag and a list of encoded dependence strings. getDefExprNode
 * builds the tree on demand by parsing the stored text and typing it against the owning class's
 * name table. getDefString builds and caches the text from the signature and tree when none is
 * stored.
 */
package edu.melnevan.cs.model;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.DependenceUtils;
import edu.melnevan.cs.util.FunctionUtils;
import edu.melnevan.cs.util.NameTable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

public class Function extends FuncSymbol {

	/**
	 * Controls whether getDefString and toString show the body or "?".
	 */
	boolean implemented = false;

	String functionStr;//signature := definition

	// calculated when requested
	ExprNode expr;

	List<String> provedBy = new ArrayList<String>();

	public Function(String stype, TypeForExprNode rtype, int ari, String fn,
			List<TypeForExprNode> ptypes, List<String> pnames, String ciId,
			String inhFrom) {
		super(stype, rtype, ari, fn, ptypes, pnames,inhFrom);
		functionStr = null;
		expr = null;
		implemented = false;
		classOrInterfaceId = ciId;
	}

	/**
	 * Counts as implemented only when fstr is non-empty; defExpr alone does not set the flag.
	 */
	public Function(String stype, TypeForExprNode rtype, int ari, String fn,
			String fstr, ExprNode defExpr, String clsId,
			List<TypeForExprNode> ptypes, List<String> pnames, String inhFrom) {
		super(stype, rtype, ari, fn, ptypes, pnames,inhFrom);
		functionStr = fstr;
		classOrInterfaceId = clsId;
		expr = defExpr;
		if (fstr!=null && fstr.length()>0)
			implemented = true;
	}

	public Function(TypeForExprNode retType, String fName,
			List<TypeForExprNode> ptypes, List<String> pnames, ExprNode defExpr) {
		super(retType, fName, ptypes, pnames);
		// functionStr is taken from defExpr only when defExpr is present.
		functionStr = (defExpr != null) ? defExpr.getText2() : null;
		expr = defExpr;
		if (defExpr != null) {
			implemented = true;
		}
	}
	
	/**
	 * Through FuncSymbol's no-argument constructor, id is -1 and status false; implemented stays
	 * false.
	 */
	public Function() {
		functionStr = null;
		expr = null;

	}

	/**
	 * Calls getDefString, so printing an implemented function also fills functionStr.
	 */
	@Override
	public String toString() {
		String str = "";

		str = str + this.getSymbolType() + " ";
		if (implemented)
			str += this.getDefString();
		else
			str += "?";
		return str;
	}

	public boolean isImplemented() {
		return implemented;
	}

	public void setImplemented(boolean imp) {
		implemented = imp;
	}

	public String getFunctionStr() {
		return functionStr;
	}

	public void setFunctionStr(String functionStr) {
		this.functionStr = functionStr;
	}

	/**
	 * Returns the cached tree; otherwise it needs a class id that Demo.project resolves, reparses
	 * functionStr into a temporary Function, types that tree with the class's nameTable property
	 * and caches it. Any failed step returns null, and the next call tries again.
	 */
	public ExprNode getDefExprNode() {

		if (this.expr!=null) 
			return this.expr; 

		if (this.classOrInterfaceId==null)
			return null;

		ASTNode cls = Demo.project.getClassByName(this.classOrInterfaceId);
		if (cls==null) {
			return null;
		}

		Function f = FunctionUtils.getFunctionFromStr(this.functionStr);
		if (f!=null) {
			ExprNode e = f.getDefExprNode();
			TypeCheck.assignTypeToExpr(e,this.classOrInterfaceId,
					(NameTable)cls.getProperty("nameTable"),		
					null,null);
			this.expr = e;
		}		
		return this.expr;
	}

	/**
	 * Unencodable objects are only reported; duplicates are not filtered.
	 */
	public void addProvedBy(Object obj) {
		String depStr = DependenceUtils.codeingDepStr(obj);
		if (depStr!=null)
			this.provedBy.add(depStr);
		else {
			System.err.println("Wrong type of depdent object!");
		}
	}

	public List<String> getProvedBy() {
		return this.provedBy;
	}

	/**
	 * Replaces the list, so a list obtained earlier from getProvedBy keeps the old entries.
	 */
	public void clearProvedBy() {
		this.provedBy = new ArrayList<String>();
	}


	/**
	 * With signature "int f(int a)" and tree a+1 this gives "int f(int a) := a+1", and "int f(int
	 * a) := ?" when not implemented or the tree is missing.
	 */
	public String getDefString() {
		if (functionStr!=null)
			return functionStr;
		
		String str = "";
		str = getSignatureWOType();
		str = str + " := ";

		if (implemented) {
			if (expr!=null)
				str =  str + expr.getText2();
			else
				str += "?";
		} else
			str += "?";
		// Caches the result, so later changes to expr or implemented are not shown until
		// setFunctionStr replaces it.
		functionStr = str;
		return str;
	}

}
