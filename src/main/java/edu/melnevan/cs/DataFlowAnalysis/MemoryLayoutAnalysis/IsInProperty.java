/*
 * Records whether the first expression lies inside the second, as one of four lattice values: TOP,
 * MUST, NO and MAY. `meet` combines two facts only when both have the same operands in the same
 * order. `equals`, `hashCode` and `toString` all treat the operand order as meaningful.
 */
package edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis;

import edu.melnevan.cs.antlr.ExprNode;

class IsInProperty {
	/**
	 * TOP is the identity of the meet. Any two different non-TOP values meet to MAY.
	 */
	static final int IsInProbabilityLaticeValue_TOP = 0;
	static final int IsInProbabilityLaticeValue_MUST = 1;
	static final int IsInProbabilityLaticeValue_NO = 2;
	static final int IsInProbabilityLaticeValue_MAY = 3;

	int isInProbability;
	ExprNode opd1, opd2;

	public IsInProperty(int isInProbability, ExprNode opd1, ExprNode opd2) {
		this.isInProbability = isInProbability;
		this.opd1 = opd1;
		this.opd2 = opd2;
	
	}

	/**
	 * Returns a modified copy, or null if the operand pairs differ or are in a different order.
	 * For example, "a isIn b" and "b isIn a" do not meet.
	 */
	public IsInProperty meet(IsInProperty p) {
		IsInProperty ret = clone();

		if (p.opd1.equals(opd1) && p.opd2.equals(opd2)) {
			ret.isInProbability = Latice_MEET(p.isInProbability,
					this.isInProbability);
			return ret;
		}

	
		return null;
	}

	private int Latice_MEET(int v1, int v2) {
		if (v1 == v2)
			return v1;
		else if (v1 == IsInProbabilityLaticeValue_TOP)
			return v2;
		else if (v2 == IsInProbabilityLaticeValue_TOP)
			return v1;
		else
			return IsInProbabilityLaticeValue_MAY;
	}

	/**
	 * True when either operand includes the expression, judged by `ExprNode.contains`.
	 */
	public boolean contain(ExprNode en) {
		if (opd1.contains(en) || opd2.contains(en))
			return true;
		else
			return false;
	}

	protected IsInProperty clone() {

		return new IsInProperty(isInProbability, opd1, opd2);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + isInProbability;
		// Operands are hashed in order, which keeps the hash consistent with the order-sensitive
		// `equals`.
		result = prime * result + ((opd1 == null) ? 0 : opd1.hashCode());
		result = prime * result + ((opd2 == null) ? 0 : opd2.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		IsInProperty p = (IsInProperty) obj;

		if (p.opd1.equals(this.opd1) && p.opd2.equals(this.opd2)
				&& p.isInProbability == this.isInProbability)
			return true;
		

		return false;
	}

	@Override
	public String toString() {
		if (this.isInProbability == IsInProbabilityLaticeValue_MUST)
			return opd1.toString() + " isIn " + opd2.toString();
		else if (this.isInProbability == IsInProbabilityLaticeValue_NO)
			return opd1.toString() + " notIn " + opd2.toString();
		else if (this.isInProbability == IsInProbabilityLaticeValue_MAY)
			return opd1.toString() + " mayisIn " + opd2.toString();
		else
			return "";

	}

}
