/*
 * Represents a PI expression that binds the symbol def, evaluates the first operand for it, and
 * ranges over the second operand. buildSymTab opens a child scope holding def, so the bound name
 * resolves inside the subexpressions. Type synthesis requires a container of numeric elements and
 * a numeric first operand. The memory scope combines the range's scope with each body scope lifted
 * over def into a lambda set under a union. Copies share the same def object.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PIExprNode extends ExprNode {
	
	//PI x, [low,high] in [1.length]
	//The scope of x is determined by the subexpr
	
	
	Symbol def = null;
	
	public PIExprNode() {}

	@Override
	public String expr2Z3() {
		
		System.err.println("Smt2 String fro PIExprNode has not been implemented yet!");
		return "(A SMT2 string for PIExprNode)";
	}
	
	@Override
	public SymTab buildSymTab(SymTab parentSymTab) {
		
		
		// The new table is chained to the parent and holds only def.
		syTab = new SymTab();
		syTab.setNext(parentSymTab);
		syTab.insert(def);
		return syTab;
	}
	
	@Override
	public final Symbol getSym() {
		return def;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		
		Set<ExprNode> ret = new HashSet<ExprNode>();
		
		Set<ExprNode> ms1 = operants.get(1).getMemScopeExpr();
		if(ms1 == null)
			return null;
		ret.addAll(ms1);
		
		Set<ExprNode> ms0 = operants.get(0).getMemScopeExpr();
		if(ms0 == null)
			return null;
		
		// Each body scope e becomes a union over a lambda set built from a copy of def, e and a
		// copy of the range operand, e.g. two body scopes add two such union nodes.
		for(ExprNode ms : ms0) {
			
			ExprNode lambdaExp = ExprNodeFactory.createLambdaSet(this.def.copy(), ms, operants.get(1).copy());
			ExprNode eunionExp = ExprNodeFactory.createEUnionExprNode(lambdaExp);
			ret.add(eunionExp);
		}
		
		return ret;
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
	public TypeForExprNode synthesisTypeFromOpnds() {
		
		// The type is cached after the first call and returned as is from then on.
		if(type != null)
			return type;
		
		TypeForExprNode t1 = operants.get(0).getType();
		TypeForExprNode t2 = operants.get(1).getType();
		
		if(TypeUtils.isBadType(t1) || TypeUtils.isBadType(t2)) {
			type = TypeForExprNode.createErrorType();
			return type;
		}
		
		if(t2.isContainerType() && t2.getElementType().isNumericType()) {
			
			if(!t1.isNumericType()) {
				TypeCheck.addErrorMsg("The first operand of a PIExprNode must be numbric!\r\n");
				type =  TypeForExprNode.createErrorType();
				return type;
			}
			
			// The result is the common ancestor of the first operand's type and the second
			// operand's element type taken as an array.
			type =  TypeForExprNode.getCommonAncestor(t1, t2.getForArray());
			return type;
		}
		else {
			TypeCheck.addErrorMsg("The second operand of a PIExprNode must be sets of numbric types!\r\n");
			type =  TypeForExprNode.createErrorType();
			return type;
		}
		
	}

	@Override
	public ExprNode copy() {
		PIExprNode ret = new PIExprNode();
		ret.copyFieldsAndOperants(this);
		ret.def = this.def;		//The indexDef is left the same to the original expr
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		PIExprNode ret = new PIExprNode();
		ret.copyFields(this);
		ret.def = this.def; 	//The indexDef is left the same to the original expr
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		if(exprlist != null && exprlist.size() == 2) {
			this.operants = exprlist;
			this.text ="PI (" + this.def.getDef() + ")(" + exprlist.get(0).getText2() + ") in (" + exprlist.get(1).getText2() + ")";
		}
	}
	
	@Override
	public String getText2() {
		
		String ret = "PI (" + def.getDef() + ")(" + this.getOpndNoCopy(0).getText2() + ") in (" + this.getOpndNoCopy(1).getText2() + ")";
		
		// A set isBlock flag adds one more pair of parentheses around the whole text.
		if(isBlock)
			ret = "(" + ret + ")";
		
		return ret;
	}
	
	@Override
	public void setParathesis() {
		operants.get(0).setParathesis();
		operants.get(1).setParathesis();
		// The operands' block flags are cleared after their parentheses are set, since getText2
		// already wraps each operand in its own parentheses.
		operants.get(0).setBlock(false);
		operants.get(1).setBlock(false);
    }

}
