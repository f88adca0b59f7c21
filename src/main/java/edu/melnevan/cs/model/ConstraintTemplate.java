/*
 * Property text tied to a class or interface id and a numeric id, with its expression tree parsed
 * only when first asked for and then cached. getExprNode finds the class declaration through
 * global Demo project state, uses its name table if present, and type-checks the parsed tree in
 * the scope of that id.
 */
package edu.melnevan.cs.model;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.NameTable;

import org.eclipse.jdt.core.dom.ASTNode;

public class ConstraintTemplate implements Comparable<ConstraintTemplate>{
	Integer id;/*id now for interface/inherit comparision*/
	String interfaceId;/*id for Interface class or function*/
	String propertyStr;
	ExprNode expr;
	
	
	@Override
	public String toString() {
		return id + ":" + interfaceId+":"+propertyStr;
	}
	
	
		public String getTheClassNameOrInterfaceName() {
		return interfaceId;
	}

	public void setTheClassNameOrInterfaceName(String ifOrCId) {
		this.interfaceId = ifOrCId;
	}
	
	public ConstraintTemplate(Integer id, String propertyStr, String iId) {
		super();
		this.id = id;
		this.propertyStr = propertyStr;
		this.interfaceId = iId;
		this.expr = null;
	}

	public ConstraintTemplate(Integer id, String propertyStr, ExprNode exp, String iId) 
	{
		super();
		this.id = id;
		this.propertyStr = propertyStr;
		this.interfaceId = iId;
		this.expr = exp;
	}

	/**
	 * A tree given to the constructor is returned as is, without the type check that a parsed tree
	 * gets.
	 */
	public ExprNode getExprNode() 
	{
		if (expr != null){
			return expr;
		}
		ASTNode clsDec = Demo.project.getClassByName(interfaceId);
		expr = ExprNodeUtils.GetExprNodeFromString(propertyStr);
		//类型检查
		NameTable nTable = null;
		if(clsDec != null) {
			nTable = (NameTable) clsDec.getProperty("nameTable");
		}
		// No extra names are passed, unlike method-scoped assertions; only the class name table
		// applies, and it may be null.
		TypeCheck.checkType(expr, interfaceId, nTable, null);
		return expr;
	}
	
	
	public Integer getId() {
		return id;
	}
	
	

	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getPropertyStr() {
		return propertyStr;
	}

	public void setPropertyStr(String propertyStr) {
		this.propertyStr = propertyStr;
	}
	
	@Override
	public int compareTo(ConstraintTemplate o) 
	{
		// Orders by id through subtraction, e.g. ids 2 and 5 give -3, so 2 sorts first; both ids
		// must be non-null to unbox.
		return this.id -o.id;
	}

}
