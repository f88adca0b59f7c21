/*
 * Groups an interface's own and inherited function symbols and constraint templates in four lists.
 * The setters store the given lists themselves rather than copies, and isAttributeName answers
 * whether a name belongs to one of its own attribute symbols.
 */
package edu.melnevan.cs.model;

import java.util.ArrayList;
import java.util.List;

public class InterfaceModel {

	List<FuncSymbol> inheritFunctionSymbols;
	List<FuncSymbol> functionSymbols;
	List<ConstraintTemplate> inheritConstraints;
	List<ConstraintTemplate> constraints;
	
	/**
	 * All four lists start empty rather than null.
	 */
	public InterfaceModel() {
		inheritFunctionSymbols = new ArrayList<FuncSymbol>();
		functionSymbols = new ArrayList<FuncSymbol>();		
		inheritConstraints = new ArrayList<ConstraintTemplate>();
		constraints = new ArrayList<ConstraintTemplate>();
	}
	
	public List<FuncSymbol> getInheritFunctionSymbols() {
		return inheritFunctionSymbols;
	}
	public void setInheritFunctionSymbols(List<FuncSymbol> inheritFunctions) {
		this.inheritFunctionSymbols = inheritFunctions;
	}

	public List<FuncSymbol> getFunctionSymbols() {
		return functionSymbols;
	}
	public void setFunctionSymbols(List<FuncSymbol> functions) {
		this.functionSymbols = functions;
	}

	public List<ConstraintTemplate> getInheritConstraints() {
		return inheritConstraints;
	}
	public void setInheritConstraints(List<ConstraintTemplate> inheritProperties) {
		this.inheritConstraints = inheritProperties;
	}

	public List<ConstraintTemplate> getConstraints() {
		return constraints;
	}
	public void setConstraints(List<ConstraintTemplate> properties) {
		this.constraints = properties;
	}
	
	/**
	 * Searches only the interface's own symbols, not inherited ones; each symbol needs a non-null
	 * symbol type and name, and the match is case-sensitive.
	 */
	public boolean isAttributeName(String keyStr) {
		for (FuncSymbol f:this.functionSymbols)
			if (f.getSymbolType().equals("attrib") && f.getFuncName().equals(keyStr))
				return true;
		return false;
	}
}
