/*
 * Constraint template that adds a proved flag and the encoded dependence strings behind the proof;
 * setting the flag to false also empties the dependence list, so a false constraint never keeps
 * stale dependencies.
 */
package edu.melnevan.cs.model;

import edu.melnevan.cs.antlr.ExprNode;

import java.util.ArrayList;
import java.util.List;

public class Constraint  extends ConstraintTemplate{
	private boolean proved;
	private List<String> provedby =  new ArrayList<String>();
	private boolean inherited;
	
	
	public void clearProvedBy(){
		provedby = new ArrayList<String>();
	}
	/***@return A List of DepString Please use DependenceUtils.resolveDepString
	 *  to get Object List          
	 */
	public List<String> getProvedBy(){
		return provedby;
	}
	
	/**
	 * The parent's text-only constructor is used, so the expression tree is built later from
	 * propertyStr by getExprNode.
	 */
	public Constraint(Integer id, String propertyStr, ExprNode propertyExpr,
			boolean prd, String tcn) {
		super(id, propertyStr, tcn);
		this.setProved(prd);
		this.setTheClassNameOrInterfaceName(tcn);
	}
	
	@Override
	public String toString() {
		String ret = propertyStr + " AT "
		+ this.getTheClassNameOrInterfaceName();
		return ret;
	}

	public boolean isProved() {
		return proved;
	}

	public void setProved(boolean proved) {
		this.proved = proved;
		if (!proved) {
			clearProvedBy();
		}
	}

	public boolean isInherited() {
		return inherited;
	}

	public void addProvedby(String depStr) {
		this.provedby.add(depStr);
	}

	/**
	 * Joins the dependence strings with a space after each, e.g. ["a","b"] gives "a b "; a null or
	 * empty list gives "".
	 */
	public String getProvedByStr() {
		String pStr = "";
		if (provedby != null) {
			for (String s : provedby) {
				pStr += s + " ";
			}
			return pStr;
		} else {
			return pStr;
		}
	}

}
