/*
 * Wraps a single element expression into a list: getText2 prints "makeList(e)", the type becomes a
 * list of the element's type, and the memory scope is exactly the element's.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MakeListExprNode extends ExprNode {
	
	public MakeListExprNode() {
	}
	
	public MakeListExprNode(ExprNode en1) {
		// Whatever operants already holds is cleared or replaced, so the node always ends up with
		// exactly one operand.
		if(operants != null) {
			operants.clear();
		} else {
			operants = new ArrayList<ExprNode>();
		}
		operants.add(en1);
	}

	@Override
	public void setParathesis() {
		
	}

	@Override
	public String expr2Z3() {
		return null;
		
	}

	@Override
	public String getText2() {
		return "makeList(" + getOpndNoCopy(0).getText2() + ")";
		
	}

	@Override
	public int getPriority() {
		return 10;
		
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
		
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		return getOpndNoCopy(0).getMemScopeExpr();
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
        TypeForExprNode eleType = operants.get(0).getType();

        // An element with a bad type gives an error type, not a list of errors.
        if (TypeUtils.isBadType(eleType)) {
            type = TypeForExprNode.createErrorType();
            return type;
        }

        type = TypeForExprNode.createListType(eleType);
        return type;
		
	}

	@Override
	public ExprNode copy() {
		MakeListExprNode ret = new MakeListExprNode();
		
		// copy duplicates the single operand, while copyRootNodeOnly keeps only the node fields.
		ret.copyFieldsAndOperants(this);
		
		return ret;
		
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		MakeListExprNode ret = new MakeListExprNode();
			
		ret.copyFields(this); 

		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		
	}

}
