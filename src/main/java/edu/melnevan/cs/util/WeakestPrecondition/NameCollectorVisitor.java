/*
 * A JDT AST visitor that turns each visited simple name bound to a local variable into an ID
 * expression carrying its converted type. The results accumulate in a HashSet that the caller
 * reads after visiting.
 */
package edu.melnevan.cs.util.WeakestPrecondition;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.SimpleName;

class NameCollectorVisitor extends ASTVisitor{
	/**
	 * collect the distinct local variables (not fields or parameters) used in an AST node.
	 */
	Set<ExprNode> names = new HashSet<>();
	public Set<ExprNode> getNames(){
		return names;
	}
	/**
	 * Always returns true so child nodes are visited. Non-variable bindings, fields, parameters
	 * and types that TypeUtils cannot convert are skipped.
	 */
	public boolean visit(SimpleName n){
		TypeForExprNode tp = null;
		IBinding ibnd = n.resolveBinding();
		if(!(ibnd instanceof IVariableBinding))
			return true;
		IVariableBinding ivbnd = (IVariableBinding)ibnd;
		if(ivbnd.isField()||ivbnd.isParameter())
			return true;
		tp = TypeUtils.getTypeFromJDTType(ivbnd.getType());
		if(tp!=null)
			names.add(ExprNodeFactory.createID(n.getFullyQualifiedName(),tp));
		return true;
	}
	
}
