/*
 * Same logic as ObjectEqualProperty: an equality relation between two operand expressions with a
 * four-valued tag, merged only when the pairs match. meet and equals both ignore operand order.
 * meet returns null for unrelated pairs and otherwise a clone of this with the merged value.
 * toString prints =, != or may= according to the tag.
 */
package edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis;

import edu.melnevan.cs.antlr.ExprNode;

class ObjectEqualProperty2 {
	static final int EqualProbabilityLaticeValue_TOP = 0;
	static final int EqualProbabilityLaticeValue_MUST = 1;
	static final int EqualProbabilityLaticeValue_NO = 2;
	static final int EqualProbabilityLaticeValue_MAY = 3;
	
	/**
	 * Holds TOP (0), MUST (1), NO (2) or MAY (3).
	 */
	int equalProbability;
	ExprNode opd1;
	ExprNode opd2;
	public ObjectEqualProperty2(int equalProbability, ExprNode opd1, ExprNode opd2){
		this.equalProbability = equalProbability;
		this.opd1 = opd1;
		this.opd2 = opd2;
	}
	public ObjectEqualProperty2 meet(ObjectEqualProperty2 p){
		ObjectEqualProperty2 ret = this.clone();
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
	 * Keeps equal values, lets TOP defer to the other value, and turns any other disagreement into
	 * MAY. For example, NO (2) meet MUST (1) gives 3.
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
	/**
	 * Checks both operands with ExprNode.contains.
	 */
	public boolean contain(ExprNode en){
		if(this.opd1.contains(en) || this.opd2.contains(en)){
			return true;
		}else
			return false;
	}
	protected ObjectEqualProperty2 clone(){
		return new ObjectEqualProperty2(this.equalProbability, this.opd1, this.opd2);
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
		ObjectEqualProperty2 p = (ObjectEqualProperty2) obj;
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
		// TOP prints as an empty string.
		return "";
	}
}
