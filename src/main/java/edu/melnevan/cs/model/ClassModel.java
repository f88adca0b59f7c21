/*
 * Per-class container of functions, constraints and view methods, each list replaceable through
 * its setter. getFuncSymbols and getConstraintTemplates return new lists that widen element types,
 * Function to FuncSymbol and Constraint to ConstraintTemplate, so adding to those lists leaves the
 * model unchanged.
 */
package edu.melnevan.cs.model;

import edu.melnevan.cs.model.view.Method;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClassModel {
	
	List<Function> functions = new ArrayList<Function>();
	List<Constraint> constraints = new ArrayList<Constraint>();
	List<Method> methods = new ArrayList<Method>();
	
	/**
	 * @return 本类所有函数的函数符号
	 */
	public List<FuncSymbol> getFuncSymbols(){
		List<FuncSymbol> fss = new ArrayList<FuncSymbol>();
		for (Function f : functions) {
			fss.add(f);
		}
		return fss;
	}
	
	public List<Function> getFunctions() {
		return functions;
	}
	public void setFunctions(List<Function> functions) {
		this.functions = functions;
	}
	public List<Constraint> getConstraints() {
		return constraints;
	}
	public void setConstraints(List<Constraint> constraints) {
		this.constraints = constraints;
	}
	public List<Method> getMethods() {
		return methods;
	}
	public void setMethods(List<Method> methods) {
		this.methods = methods;
	}
	
	/**
	 * Linear scan; true only when one function has symbol type exactly "attrib" and a name equal
	 * to keyStr, so a function of another symbol type with the same name does not count.
	 */
	public boolean isAttributeName(String keyStr){
		Iterator<Function> iterator = functions.iterator();
		while(iterator.hasNext()){
			Function f = iterator.next();
			if(f.getSymbolType().equals("attrib")&&f.getFuncName().equals(keyStr)){
				return true;
			}
		}
		return false;
	}
	
	public List<ConstraintTemplate> getConstraintTemplates(){
		List<ConstraintTemplate> tmps = new ArrayList<ConstraintTemplate>();
		for(Constraint c : constraints){
			tmps.add(c);
		}
		return tmps;
	}
	
}
