/*
 * Base for commutative binary operators. Equivalence also accepts the other node with its two
 * operands swapped, so a | b matches b | a.
 */
package edu.melnevan.cs.antlr;

import java.util.ArrayList;
import java.util.List;

/**
 * 具有交换律的二目运算符
 *
 */
abstract class ComutativeBinaryExprNode extends BinaryExprNode {
	@Override
	public boolean isEquiv(ExprNode arg) {
		boolean ret = false;
		ret = super.isEquiv(arg);
		if (arg instanceof ComutativeBinaryExprNode) {
			// The swap is built on a copy of arg with a new operand list, so arg's own operand
			// order is left unchanged.
			ExprNode anotherArg = arg.copy();
			List<ExprNode> aOprants = new ArrayList<ExprNode>();
			aOprants.add(arg.operants.get(1));
			aOprants.add(arg.operants.get(0));
			anotherArg.operants = aOprants;
			ret |= super.isEquiv(anotherArg);
		}
		return ret;
	}
}
