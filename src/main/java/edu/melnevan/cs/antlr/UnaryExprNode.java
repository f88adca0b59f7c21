package edu.melnevan.cs.antlr;

/**
 * 
 * The abstract category of all unary operators.  
 * 
 * Parathesis is placed around the operand unless its priority is higher.
 * 
 */
abstract class UnaryExprNode extends ExprNode {
	@Override
	public String getText2() {
		String ret = "";
		// Printed as operator, a space, then the operand.
		ret = this.operator + " " + this.operants.get(0).getText2();
		if (this.isBlock)
			ret = "(" + ret + ")";
		return ret;
	}

	@Override
	public boolean isAddAt() {
		return this.getOpndNoCopy(0).isAddAt();
	}

	@Override
	public void setParathesis() {
		ExprNode operand = this.operants.get(0);
		operand.setParathesis();
		
		// Equal priority also gets parentheses here, unlike StructExprNode, where only lower
		// priority does.
		if (operand.getPriority() > this.getPriority())
			operand.setBlock(false);
		else
			// Equal priority also gets parathesis
			operand.setBlock(true);
	}

}
