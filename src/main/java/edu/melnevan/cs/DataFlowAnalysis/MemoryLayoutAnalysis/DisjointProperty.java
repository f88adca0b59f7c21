/*
 * Records how likely two expressions are to be disjoint, as one of four lattice values: TOP, MUST,
 * NO and MAY. `meet` combines two facts about the same operand pair in either order. `equals`
 * treats swapped operands as the same fact, and `toString` prints a fact with a symbol chosen by
 * its value.
 */
package edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis;

import edu.melnevan.cs.antlr.ExprNode;

class DisjointProperty {
	/**
	 * TOP is the identity of the meet. Two different non-TOP values meet to MAY.
	 */
	static final int ContainerDisjointProbabilityLaticeValue_TOP = 0;
	static final int ContainerDisjointProbabilityLaticeValue_MUST = 1;
	static final int ContainerDisjointProbabilityLaticeValue_NO = 2;
	static final int ContainerDisjointProbabilityLaticeValue_MAY = 3;

	int disjointProbability;
	ExprNode opd1, opd2;

	public DisjointProperty(int disjointProperty, ExprNode opd1, ExprNode opd2) {
		this.disjointProbability = disjointProperty;
		this.opd1 = opd1;
		this.opd2 = opd2;

	}

	/**
	 * Works on a copy, so neither input changes. It returns null when the two facts concern
	 * different operand pairs, so callers must check the result before using it.
	 */
	public DisjointProperty meet(DisjointProperty p) {
		DisjointProperty ret = clone();

		if (p.opd1.equals(opd1) && p.opd2.equals(opd2)) {
			ret.disjointProbability = Latice_MEET(p.disjointProbability,
					this.disjointProbability);
			return ret;
		}

		// Swapped operands still match, because disjointness holds both ways.
		if (p.opd1.equals(opd2) && p.opd2.equals(opd1)) {
			ret.disjointProbability = Latice_MEET(p.disjointProbability,
					this.disjointProbability);
			return ret;
		}

		return null;
	}

	/**
	 * For example, MUST meet NO gives MAY, TOP meet NO gives NO, and MAY meet MAY gives MAY.
	 */
	private int Latice_MEET(int v1, int v2) {
		if (v1 == v2)
			return v1;
		else if (v1 == ContainerDisjointProbabilityLaticeValue_TOP)
			return v2;
		else if (v2 == ContainerDisjointProbabilityLaticeValue_TOP)
			return v1;
		else
			return ContainerDisjointProbabilityLaticeValue_MAY;
	}

	/**
	 * Reports whether either operand includes the expression, judged by `ExprNode.contains`, so
	 * callers can find facts affected by that expression.
	 */
	public boolean contain(ExprNode en) {
		if (opd1.contains(en) || opd2.contains(en))
			return true;
		else
			return false;
	}

	protected DisjointProperty clone() {

		return new DisjointProperty(disjointProbability, opd1, opd2);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + disjointProbability;
		// operand order does not matter, matching equals
		result = prime * result + ((opd1 == null) ? 0 : opd1.hashCode())
				+ ((opd2 == null) ? 0 : opd2.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		DisjointProperty p = (DisjointProperty) obj;

		if (p.opd1.equals(this.opd1) && p.opd2.equals(this.opd2)
				&& p.disjointProbability == this.disjointProbability)
			return true;
		if (p.opd1.equals(this.opd2) && p.opd2.equals(this.opd1)
				&& p.disjointProbability == this.disjointProbability)
			return true;

		return false;
	}

	@Override
	public String toString() {
		if (this.disjointProbability == ContainerDisjointProbabilityLaticeValue_MUST)
			return opd1.toString() + " * " + opd2.toString();
		else if (this.disjointProbability == ContainerDisjointProbabilityLaticeValue_NO)
			return opd1.toString() + " !* " + opd2.toString();
		else if (this.disjointProbability == ContainerDisjointProbabilityLaticeValue_MAY)
			return opd1.toString() + " may* " + opd2.toString();
		else
			return "";

	}

}
