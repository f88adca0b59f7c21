/*
 * Leaf node for a char literal. It is typed char at construction, printed quoted as 'c', and has
 * the highest priority, 10. It has an empty memory-scope set and no Z3 form: expr2Z3 returns null,
 * so a BinaryExprNode containing it also returns null.
 */
package edu.melnevan.cs.antlr;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * char常数表达式，比如'a'
 *
 */
public class CharConstExprNode extends ExprNode {
	//需要设置的字段:char
	CharConstExprNode(char c) {
		ch = c;
		type = TypeForExprNode.createCharType();
	}

	@Override
	public void setParathesis() {//常数不需要括号
	}
	
	@Override
	public String expr2Z3() {
		return null;
	}

	@Override
	public String getText2() {
		return "'" + ch + "'";
	}

	@Override
	public int getPriority() {//最高的优先级
		return 10;
	}

	@Override
	public boolean isLeftAssociate() {
		return false;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		return new HashSet<ExprNode>();
	}

	char ch;
	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		return type;
	}
	
	@Override
	public ExprNode copy() {
		// Both copy methods build a fresh node from ch, since there are no operands to copy.
		return new CharConstExprNode(ch);
	}
	
	@Override
	public ExprNode copyRootNodeOnly() {
		return new CharConstExprNode(ch);
	}
	
	@Override
	public void refresh(List<ExprNode> exprlist) {
		
	}
}
