/*
 * Records an equality relation between two operand expressions, tagged with a four-valued lattice
 * value, and merges two records about the same pair. meet and equals treat the pair as unordered,
 * so (a, b) matches (b, a). meet returns a new record with the merged value, or null when the
 * pairs differ. toString renders the relation as =, != or may=.
 */
package edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis;

import edu.melnevan.cs.antlr.ExprNode;

class ObjectEqualProperty {
	static final int EqualProbabilityLaticeValue_TOP = 0;
	static final int EqualProbabilityLaticeValue_MUST = 1;
	static final int EqualProbabilityLaticeValue_NO = 2;
	static final int EqualProbabilityLaticeValue_MAY = 3;
	
	/**
	 * TOP (0), MUST (1), NO (2) or MAY (3).
	 */
	int equalProbability;
	ExprNode opd1;
	ExprNode opd2;
	public ObjectEqualProperty(int equalProbability, ExprNode opd1, ExprNode opd2){
		this.equalProbability = equalProbability;
		this.opd1 = opd1;
		this.opd2 = opd2;
	}
	public ObjectEqualProperty meet(ObjectEqualProperty p){
		ObjectEqualProperty ret = this.clone();
		if(p.opd1.equals(this.opd1) && p.opd2.equals(this.opd2)){
			ret.equalProbability = Latice_MEET(p.equalProbability, this.equalProbability);
			return ret;
		}else if(p.opd1.equals(this.opd2) && p.opd2.equals(this.opd1)){
			ret.equalProbability = Latice_MEET(p.equalProbability, this.equalProbability);
			return ret;
		}else{
			return null;
		}	
	}
	/**
	 * MUST and NO disagree, so they meet to MAY (3). TOP meet MUST gives MUST, and MAY meet any
	 * non-TOP value stays MAY.
	 */
	private int Latice_MEET(int v1, int v2){
		if(v1 == v2)
			return v1;
		if(v1 == EqualProbabilityLaticeValue_TOP){
			return v2;
		}
		if(v2 == EqualProbabilityLaticeValue_TOP){
			return v1;
		}
		return EqualProbabilityLaticeValue_MAY;
	}
	public boolean contain(ExprNode en){
		// True if either operand contains en according to ExprNode.contains.
		if(this.opd1.contains(en) || this.opd2.contains(en)){
			return true;
		}else
			return false;
	}
	protected ObjectEqualProperty clone(){
		return new ObjectEqualProperty(this.equalProbability, this.opd1, this.opd2);
	}
	public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + equalProbability;
        // operands are unordered, so their hashes are combined symmetrically
        result = prime * result + ((opd1 == null) ? 0 : opd1.hashCode());
        result += ((opd2 == null) ? 0 : opd2.hashCode());
        return result;
  }
	public boolean equals(Object obj) {
		ObjectEqualProperty p = (ObjectEqualProperty) obj;
		if(p.opd1.equals(this.opd1) && p.opd2.equals(this.opd2) && p.equalProbability == this.equalProbability){
			return true;
		}else if(p.opd1.equals(this.opd2) && p.opd2.equals(this.opd1) && p.equalProbability == this.equalProbability){
			return true;
		}else{
			return false;
		}
	}
	public String toString(){
		if(this.equalProbability == EqualProbabilityLaticeValue_MUST){
			return this.opd1.toString()+" = "+this.opd2.toString();
		}
		if(this.equalProbability == EqualProbabilityLaticeValue_NO){
			return this.opd1.toString()+" != "+this.opd2.toString();
		}
		if(this.equalProbability == EqualProbabilityLaticeValue_MAY){
			return this.opd1.toString()+" may= "+this.opd2.toString();
		}
		// TOP, or any unknown value, prints as nothing.
		return "";
	}
}
