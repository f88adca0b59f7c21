/*
 * Tags one operand expression with one of four lattice values and merges two tags about the same
 * operand. meet returns a new object when the operands are equal and null otherwise. equals and
 * hashCode both use the operand and the value.
 */
package edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis;

import edu.melnevan.cs.antlr.ExprNode;

class MutualNeProperty {
	static final int MutualNeProbabilityLaticeValue_TOP = 0;
	static final int MutualNeProbabilityLaticeValue_MUST = 1;
	static final int MutualNeProbabilityLaticeValue_NO = 2;
	static final int MutualNeProbabilityLaticeValue_MAY = 3;
	
	/**
	 * One of the four constants above; TOP acts as the identity of the meet.
	 */
	int mutualNeProbability;
	ExprNode opd;
	public MutualNeProperty(int mutualNeProbability, ExprNode opd){
		this.mutualNeProbability = mutualNeProbability;
		this.opd = opd;
	}
	public MutualNeProperty meet(MutualNeProperty p){
		MutualNeProperty ret = this.clone();
		// Properties about different operands cannot be merged, so the caller gets null.
		if(p.opd.equals(this.opd)){
			ret.mutualNeProbability = Latice_MEET(p.mutualNeProbability, this.mutualNeProbability);
			return ret;
		}else{
			return null;
		}	
	}
	/**
	 * Equal values stay, TOP yields the other value, and any two distinct non-TOP values give MAY.
	 * For example, MUST (1) meet NO (2) gives 3, and MAY meet MUST gives MAY.
	 */
	private int Latice_MEET(int v1, int v2){
		if(v1 == v2)
			return v1;
		if(v1 == MutualNeProbabilityLaticeValue_TOP){
			return v2;
		}
		if(v2 == MutualNeProbabilityLaticeValue_TOP){
			return v1;
		}
		return MutualNeProbabilityLaticeValue_MAY;
	}
	public boolean contain(ExprNode en){
		return this.opd.contains(en);
	}
	protected MutualNeProperty clone(){
		return new MutualNeProperty(this.mutualNeProbability, this.opd);
	}
	public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mutualNeProbability;
        result = prime * result + ((opd == null) ? 0 : opd.hashCode());
        return result;
  }
	public boolean equals(Object obj) {
		MutualNeProperty p = (MutualNeProperty) obj;
		if(p.opd.equals(this.opd) && p.mutualNeProbability == this.mutualNeProbability){
			return true;
		}else{
			return false;
		}
	}
	public String toString(){
		if(this.mutualNeProbability == MutualNeProbabilityLaticeValue_MUST){
			return " M "+this.opd.toString();
		}
		if(this.mutualNeProbability == MutualNeProbabilityLaticeValue_NO){
			return " !M "+this.opd.toString();
		}
		if(this.mutualNeProbability == MutualNeProbabilityLaticeValue_MAY){
			return " mayM "+this.opd.toString();
		}
		// TOP, or any value outside the four constants, prints as an empty string.
		return "";
	}
}
