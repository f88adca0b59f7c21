/*
 * Base for two-operand expression nodes. It turns a node and its operants 0 and 1 into a prefix Z3
 * term. It decides for each operand whether it needs parentheses, using priority and
 * associativity. It renders infix text on one line, or over several indented lines when the text
 * is 30 characters or longer. Every method reads both operands directly, so both must be present
 * before any of them is called.
 */
package edu.melnevan.cs.antlr;

/**
 * 二元运算符表达式节点，二元运算符一般有两个操作数
 *
 */
abstract class BinaryExprNode extends ExprNode {
	public String expr2Z3() {
		String ret = null;
		// Returns null unless both operands exist and each yields a Z3 string. For example,
		// operator + with operands giving a and b yields "(+ a b)".
		if (operants.get(0) != null && operants.get(0).expr2Z3() != null &&
			operants.get(1) != null && operants.get(1).expr2Z3() != null)
			ret = new StringBuilder("(").append(this.operator).append(" ").append(this.operants.get(0).expr2Z3())
				.append(" ").append(this.operants.get(1).expr2Z3()).append(")").toString();
		return ret;
	}
	
	@Override
	public void setParathesis() {
		ExprNode left = operants.get(0);
		left.setParathesis();
		// Example: a parent of priority 3 prints a priority-9 left child bare and wraps a
		// priority-0 child. On a tie, a left-associative parent leaves the left child bare, so "a
		// - b - c" keeps its meaning.
		if (left.getPriority() > this.getPriority()) {//子表达式优先级大于父表达式，子表达式不需要括号
			left.setBlock(false);
		} else if (left.getPriority() < this.getPriority()) {//父表达式大，子表达的需要括号
			left.setBlock(true);
		} else {//相等时看结合性
			if (this.isLeftAssociate()) {//父节点是左结合，子节点就不需要括号
				left.setBlock(false);
			} else {
				left.setBlock(true);
			}
		}
		
		ExprNode right = operants.get(1);
		right.setParathesis();
		if (right.getPriority() > this.getPriority()) {//子表达式优先级大于父表达式，子表达式不需要括号
			right.setBlock(false);
		} else if (right.getPriority() < this.getPriority()) {//父表达式大，子表达的需要括号
			right.setBlock(true);
		} else {//相等时看结合性
			// On the right side a left-associative parent needs the parentheses: "a - (b - c)".
			if (this.isLeftAssociate()) {
				right.setBlock(true);
			} else {
				right.setBlock(false);
			}
		}		
	}
	
	@Override
	public String getTextForFinePrint(int tabCnt) {
		// Text under 30 characters is returned on one line, indented by tabCnt. Longer text puts
		// each operand one indent deeper, with the operator alone on a line between them.
		String t = this.getText2();
		if (t.length() < 30)//较短的表达式直接单行输出
			return getTabString(tabCnt) + t;
		else {
			int pri = this.getPriority();
			int pri1 = this.getOpndNoCopy(0).getPriority();
			int pri2 = this.getOpndNoCopy(1).getPriority();
			if (pri > pri1) {
				this.getOpndNoCopy(0).setParathesis();
			}
			if (pri >= pri2) {
				this.getOpndNoCopy(1).setParathesis();
			}
			String ret = "";
			if (this.isBlock) {
				ret += getTabString(tabCnt) + "(\r\n";
			}
			ret += this.operants.get(0).getTextForFinePrint(tabCnt + 1) + "\r\n";
			ret += getTabString(tabCnt) + this.operator + "\r\n";//运算符单独一行
			ret += this.operants.get(1).getTextForFinePrint(tabCnt + 1);
			if (this.isBlock) {
				ret += getTabString(tabCnt) + "\r\n)";
			}
			return ret;
		}
	}
	
	@Override 
	public String getText2() {
		int pri = this.getPriority();
		int pri1 = this.getOpndNoCopy(0).getPriority();
		int pri2 = this.getOpndNoCopy(1).getPriority();
		// The left operand runs its own setParathesis only when the parent binds strictly tighter.
		// The right operand also does so on equal priority, matching the left-associative reading
		// a - (b - c).
		if (pri > pri1) {
			this.getOpndNoCopy(0).setParathesis();
		}
		if (pri >= pri2) {
			this.getOpndNoCopy(1).setParathesis();
		}
		
		String ret = operants.get(0).getText2() + " " + operator + " " + operants.get(1).getText2();
		if (this.isBlock)
			ret = "(" + ret + ")";
		return ret;
	}
}
