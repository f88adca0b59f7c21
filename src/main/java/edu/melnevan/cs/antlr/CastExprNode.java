/*
 * Node for a cast "(T) e". Z3 output and memory-scope sets pass straight through to the single
 * operand. Type synthesis checks castability with TypeUtils and stores a copy of castT as the node
 * type. The no-argument constructor leaves castT unset, so both copy methods assign it themselves.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.List;
import java.util.Set;

/**
 * Cast Expression
 * 
 *
 */
public class CastExprNode extends ExprNode {

	@Override
	public void setParathesis() { }
	
    //需要设置的字段NONE
    CastExprNode() { }
	
	//需要设置的字段:castT,operands
	CastExprNode(TypeForExprNode castT, ExprNode opnd) {
		this.castT = castT;
		operants.add(opnd);
	}
	
	@Override
	public String expr2Z3() {
		return this.operants.get(0).expr2Z3();
	}

	@Override
	public String getText2() {
		ExprNode opnd = this.getOpndNoCopy(0);
		// An operand below priority 9 has its block flag set, so it renders in parentheses. For
		// example, casting a + b gives "(int)(a + b)".
		if (opnd.getPriority() < this.getPriority()) {
			opnd.setBlock(true);
		}
		return "(" + castT.getTypeExpString() + ")" + 
				opnd.getText2();
	}

	@Override
	public int getPriority() {
		return 9;
	}

	@Override
	public boolean isLeftAssociate() {
		return false;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		return this.getOpndNoCopy(0).getMemScopeExpr();
	}
	
	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode tOpnd = this.getOpndNoCopy(0).getType();
		if (TypeUtils.isBadType(tOpnd)) {
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		
		// An empty container operand has no element type yet. It takes castT's element type before
		// the castability check runs.
		if (tOpnd.isVoidContainerType()) {//如果是空容器类型，就根据castT设置容器内元素类型
			getOpndNoCopy(0).SetElementTypeOfEmptyContainerType(castT.getElementType());
		}
		// On failure the error is recorded through TypeCheck and the node is typed as an error.
		if (!TypeUtils.checkCastable(tOpnd, castT)) {
			TypeCheck.addErrorMsg("The type " + tOpnd.toString() + " of " + this.operants.get(0).toString() + 
									" the opnd can not be cast to " + castT.toString() + "\r\n");
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		this.type = castT.copy();
		return this.castT;
	}
	
	@Override
	public ExprNode copy() {
		CastExprNode ret = new CastExprNode();
		ret.castT = this.castT.copy();
		ret.copyFieldsAndOperants(this);
		return ret;
	}
	
	public TypeForExprNode getCastType() { return castT; }
	
	@Override
	public ExprNode copyRootNodeOnly() {
		CastExprNode ret = new CastExprNode();
		ret.copyFields(this);
		ret.castT = this.castT.copy();
		return ret;
	}

	TypeForExprNode castT;
	@Override
	public void refresh(List<ExprNode> exprlist) {
		
	}
}
