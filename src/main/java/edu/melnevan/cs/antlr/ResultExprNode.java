/*
 * Placeholder for the value produced at program point pptNo, printed as <result:N>. Its type comes
 * from the Java source expression just before that point. Two nodes are equal exactly when their
 * point numbers match.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.Expression;

//result:pptNo
public class ResultExprNode extends ExprNode {
	
	int pptNo;
	public ResultExprNode(int ppt, TypeForExprNode type){
		this.type=type;
		pptNo=ppt;
	}
	public void setParathesis() {
		
	}

	public String expr2Z3() {
		return null;
	}

	public String getText2() {
		return "<result:"+pptNo+">";
	}

	public int getPriority() {
		return 10;
	}

	public boolean equals(Object obj){
		if(! (obj instanceof ResultExprNode) )
			return false;
		// Type and other fields are ignored, so two equal nodes may carry different types.
		if(this.pptNo != ((ResultExprNode)obj).pptNo){
			return false;
		}
		return true;
	}

	public boolean isLeftAssociate() {
		return true;
	}

	public Set<ExprNode> getMemScopeExpr() {
		// A result value contributes no memory scope terms.
		return new HashSet<ExprNode>();
	}

	public TypeForExprNode synthesisTypeFromOpnds() {
		//Find the last expression before pptNo
		Expression e=Demo.project.getExpressionBeforePPT(pptNo);
		// When no expression precedes the point, the type given at construction is kept.
		if(e!=null)
			this.type=TypeUtils.getTypeFromJDTType(e.resolveTypeBinding());
		return this.type;
	}

	public ExprNode copy() {
		ResultExprNode ret= new ResultExprNode(this.pptNo, this.type);
		ret.copyFields(this);
		return ret;
	}

	
	public ExprNode copyRootNodeOnly(){
		ResultExprNode ret= new ResultExprNode(this.pptNo, this.type);
		ret.copyFields(this);
		return ret;
	}
	
	public void refresh(List<ExprNode> ol2) {
		
	}
	

	public int getPPT() {
		return pptNo;
	}
	
}
