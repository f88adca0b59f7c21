/*
 * Holds a method's specification as three lists (preconditions, postconditions and assertion
 * variables) and answers queries about it by pattern-matching the parsed postcondition
 * expressions. The lookups recognise equalities whose right side is either constant or tagged with
 * an @0 node, and return copies of the value under the tag. The result is either a single
 * expression, or several `f(obj) == v` equalities joined with `&&`. Postconditions are fetched
 * through `getExprNode`, so each one may be parsed and type-checked the first time a query touches
 * it.
 */
package edu.melnevan.cs.model;

import edu.melnevan.cs.antlr.ATExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.EQMinusNewMemExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.NewMemExprNode;
import edu.melnevan.cs.antlr.PntrExprNode;
import edu.melnevan.cs.antlr.RefExprNode;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.WeakestPrecondition.MemoryUtils;

import java.util.ArrayList;
import java.util.List;

public class MethodModel {
	/**
	 * The getters return these lists themselves and the setters replace them, so callers that
	 * change a returned list change this model's specification.
	 */
	List<Precondition> preconditions = new ArrayList<Precondition>();
	List<Postcondition> postconditions = new ArrayList<Postcondition>();
	List<AssertionVariable> assertionVariables = new ArrayList<AssertionVariable>();

	public List<Precondition> getPreconditions() {
		return preconditions;
	}

	public void setPreconditions(List<Precondition> preconditions) {
		this.preconditions = preconditions;
	}

	public List<Postcondition> getPostconditions() {
		return postconditions;
	}

	public void setPostconditions(List<Postcondition> postconditions) {
		this.postconditions = postconditions;
	}

	public List<AssertionVariable> getAssertionVariables() {
		return assertionVariables;
	}

	public void setAssertionVariables(List<AssertionVariable> assertionVariables) {
		this.assertionVariables = assertionVariables;
	}

	/**
	 * A method counts as pure when at least one assertion variable has an exact `"true"` condition
	 * string paired with the exact `"vset"` memory string; an empty list gives false.
	 */
	public boolean isPureMethod() {
		for (AssertionVariable av : assertionVariables) {
			if (av.getExpc().equals("true") && av.getExpm().equals("vset")) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Finds the first `ret == e` postcondition whose right side can serve as the return value and
	 * returns a copy of it, or null if there is none. An `e@0` is unwrapped right away. Any other
	 * right side is accepted only when the method model registered under `methodID` is pure or `e`
	 * is fully constant. A right side that fails both tests moves the scan on to the next
	 * postcondition.
	 */
	public ExprNode getReturnExprNode(String methodID) {
		for (Postcondition pc : postconditions) {
				ExprNode pcExpr = pc.getExprNode();
				if (pcExpr != null) {
					if (pcExpr.getOperator().equals("==")&& pcExpr.getOpndNoCopy(0).getText2().equals("ret")) {
						ExprNode rightExpr = pcExpr.getOpndNoCopy(1);
						if(rightExpr instanceof ATExprNode) {
							// Only a tag of exactly 0 is unwrapped; an @1 node falls through to
							// the purity and constant test with its tag still attached.
							if (((ATExprNode) rightExpr).getAtNum()== 0 ) {
								rightExpr = rightExpr.getOpndNoCopy(0);
								return rightExpr.copy();
							}
						}
						

						// The purity check consults the project-wide model stored under
						// `methodID`, not necessarily this instance.
						MethodModel mmodel = Demo.projectExt.methodModels.get(methodID);
						if (mmodel.isPureMethod() ||rightExpr.isAllConst()) {
							return rightExpr.copy();
						}

					}
				}
			
		}
		return null;
	}

	/**
	 * Returns the flattened memory list of the first assertion variable whose condition string is
	 * `"true"` and whose memory expression flattens to a non-null list. Variables whose flattening
	 * yields null are skipped, and null is returned if none qualify.
	 */
	public List<ExprNode> getModiMemList() {
		for (AssertionVariable av : assertionVariables) {

			if (av.getExpc().equals("true")) {
				ExprNode mexpr = av.getMemExpr();
				List<ExprNode> flatteredMem = MemoryUtils.FlatterMemExpr(mexpr);
				if (flatteredMem == null) {
					continue;
				} else {

					return flatteredMem;
				}
			}

		}
		return null;
	}

	/**
	 * Derives the value that a memory location holds after the call, using one of two
	 * postcondition shapes chosen by the kind of `mem`. For a reference, the first `*(mem@0) ==
	 * v@0` gives `v`. For a member-function call, every `obj.f(...) == v@0` on the same object is
	 * rewritten as `f(obj) == v` with no arguments, and the results are joined with `&&`. Any
	 * other node kind gives null.
	 */
	public ExprNode getNewValue(ExprNode mem) {
		if (mem instanceof RefExprNode) {
			for (Postcondition pc : postconditions) {
				ExprNode pcExpr = pc.getExprNode();
				if (pcExpr != null && pcExpr instanceof EQExprNode) {
					if (pcExpr.getOperator().equals("==")) {
						ExprNode leftHand = pcExpr.getOpndNoCopy(0);
						ExprNode rightHand = pcExpr.getOpndNoCopy(1);
						// The dereferenced operand must itself be `mem@0`, compared with `equals`,
						// so a pointer postcondition about a different location is skipped.
						if (leftHand instanceof PntrExprNode && leftHand.getOpndNoCopy(0) instanceof ATExprNode
								&& leftHand.getOpndNoCopy(0).getAtNum() == 0
								&& mem.equals(leftHand.getOpndNoCopy(0).getOpndNoCopy(0))) {
							// getAtNum is called on the @0 node rightHand itself.
							if (rightHand instanceof ATExprNode && ((ATExprNode) rightHand).getAtNum() == 0) {
								return rightHand.getOpndNoCopy(0).copy();
							}
						}
					}
				}
			}
			return null;
		}
		if (mem instanceof MemberFunctionCallExprNode) {
			ExprNode nValues = null;
			ExprNode objExpr = ((MemberFunctionCallExprNode) mem).getObjectExp();
			for (Postcondition pc : postconditions) {
				ExprNode pcExpr = pc.getExprNode();
				if (pcExpr != null && pcExpr instanceof EQExprNode) {
					if (pcExpr.getOperator().equals("==")) {
						ExprNode left = pcExpr.getOpndNoCopy(0);
						if (left instanceof MemberFunctionCallExprNode && 		// left is a member function call
								((MemberFunctionCallExprNode)left).getObjectExp().equals(objExpr)) {  // on the same object as mem
							String fName = ((MemberFunctionCallExprNode)left).getFuncName();
							ExprNode valueAtPrev = pcExpr.getOpndNoCopy(1);
							// A constant right side is taken as its own value at state 0, so it
							// joins the conjunction like the @0 ones.
							if (!(valueAtPrev instanceof ATExprNode) && valueAtPrev.isAllConst()) {
								// Example: from `this.size() == 0` and `this.top() == x@0` the
								// loop builds `size(this) == 0 && top(this) == x`, in
								// postcondition order.
								valueAtPrev = ExprNodeFactory.createAT(valueAtPrev.copy(), 0);
							}
							if (valueAtPrev instanceof ATExprNode && ((ATExprNode) valueAtPrev).getAtNum() == 0) {
								ExprNode nValueRight = valueAtPrev.getOpndNoCopy(0).copy();
								ExprNode nValueLeft = ExprNodeFactory.createMemberFunctionCall(fName,
										objExpr.copy(), new ArrayList<ExprNode>());
								ExprNode nValue = ExprNodeFactory.create("==", nValueLeft, nValueRight);
								if (nValues == null) {
									nValues = nValue;
								} else {
									nValues = ExprNodeFactory.create("&&", nValues, nValue);
								}
							}
						}
					}
				}
			}
			return nValues; // 可能有几个返回值都是@0值
		}
		return null;
	}

	/**
	 * Builds the conjunction `f(obj) == v` for every postcondition whose left side is a member
	 * call on `obj@0`, unlike `getNewValue`, which matches the object without a tag. A constant
	 * right side is used as it is, and a `v@0` right side is unwrapped to `v`. Any other right
	 * side is skipped. When `bMinusNewMem` is true, `EQMinusNewMemExprNode` postconditions also
	 * take part, but only for the `privateMem` attribute. Null means nothing matched or `mem` is
	 * not a member call.
	 */
	public ExprNode getNewAttributeValueList(ExprNode mem, boolean bMinusNewMem) {
		if (mem instanceof MemberFunctionCallExprNode) {
			ExprNode objExpr = ((MemberFunctionCallExprNode) mem).getObjectExp();
			ExprNode objExprAt0 = ExprNodeFactory.createAT(objExpr.copy(),0);
			ExprNode ret = null;
			for (Postcondition pc : postconditions) {
				ExprNode pcExpr = pc.getExprNode();
				if (pcExpr != null) {
					if ((pcExpr instanceof EQExprNode && pcExpr.getOperator().equals("==")) || bMinusNewMem && (pcExpr instanceof EQMinusNewMemExprNode)) {
							if(pcExpr instanceof EQExprNode){  //eq    后条件
								ExprNode leftOfPC = pcExpr.getOpndNoCopy(0);
								if (!(leftOfPC instanceof MemberFunctionCallExprNode)) {
									continue;
								}
								ExprNode objExprOfLeftOfPC  =  leftOfPC.getOpndNoCopy(0);
								if (!objExprAt0.equals(objExprOfLeftOfPC)) {
									continue;
								}
								ExprNode valueAtPrev = pcExpr.getOpndNoCopy(1);
								if (!(valueAtPrev instanceof ATExprNode) && valueAtPrev.isAllConst()) {
									valueAtPrev = valueAtPrev.copy();
								}else if (valueAtPrev instanceof ATExprNode && ((ATExprNode) valueAtPrev).getAtNum() == 0) {
									valueAtPrev = valueAtPrev.getOpndNoCopy(0).copy();
								}else continue;
								String fName = ((MemberFunctionCallExprNode) leftOfPC).getFuncName();
								ExprNode eqExp = ExprNodeFactory.create("==", 
										ExprNodeFactory.createMemberFunctionCall(fName, objExpr, null), 
										valueAtPrev);
								if(ret==null) ret = eqExp;
								else ret = ExprNodeFactory.create("&&", ret, eqExp);
							}else if(pcExpr instanceof EQMinusNewMemExprNode){  
								// only the privateMem attribute is taken from this kind of postcondition
								ExprNode leftOfPC = pcExpr.getOpndNoCopy(0);
								if (!(leftOfPC instanceof MemberFunctionCallExprNode)) {
									continue;
								}
								ExprNode objExprOfLeftOfPC  =  leftOfPC.getOpndNoCopy(0);
								if (!objExprAt0.equals(objExprOfLeftOfPC)) {
									continue;
								}
								String fName = ((MemberFunctionCallExprNode) leftOfPC).getFuncName();
								if(!"privateMem".equals(fName))
									continue;
								ExprNode valueAtPrev = pcExpr.getOpndNoCopy(1);
								if (!(valueAtPrev instanceof ATExprNode) && valueAtPrev.isAllConst()) {
									valueAtPrev = valueAtPrev.copy();
								}else if (valueAtPrev instanceof ATExprNode && ((ATExprNode) valueAtPrev).getAtNum() == 0) {
									valueAtPrev = valueAtPrev.getOpndNoCopy(0).copy();
								}else continue;
								ExprNode eqExp = ExprNodeFactory.create("==", 
										ExprNodeFactory.createMemberFunctionCall("privateMem", objExpr, null), 
										valueAtPrev);
								if(ret==null) ret = eqExp;
								else ret = ExprNodeFactory.create("&&", ret, eqExp);
							}
					}
				}
			}
			
			return ret;
	}
		return null;
}
	
	/**
	 * Returns the post-call value of the single attribute `funcName` on `mem`'s object, taken from
	 * the first matching postcondition; null if none matches or `mem` is not a member call. An
	 * equality matches when its left side is `funcName(obj)` or `funcName(obj@0)`. A constant
	 * right side comes back as a copy and `v@0` comes back as `v`. A matching equality with any
	 * other right side is passed over.
	 */
	public ExprNode getNewAttributeValue(ExprNode mem, String funcName, boolean bMinusNewMem) {
		if (mem instanceof MemberFunctionCallExprNode) {
			ExprNode objExpr = ((MemberFunctionCallExprNode) mem).getObjectExp();
			ExprNode objExprAt0 = ExprNodeFactory.createAT(objExpr.copy(),0);
			ExprNodeFactory.createMemberFunctionCall(funcName, objExprAt0, null);
			ExprNode left1 = null;
			ExprNode left2 = null;
			// The two patterns are built only when the object is `this`; otherwise they stay null,
			// and the `equals` tests below compare against null.
			if (objExpr.isThisKeyWord()) {
				left1 = ExprNodeFactory.createMemberFunctionCall(funcName, objExpr.copy(), null);
				left2 = ExprNodeFactory.createMemberFunctionCall(funcName,
						ExprNodeFactory.createAT(objExpr.copy(), 0), null);
			}

			for (Postcondition pc : postconditions) {
				ExprNode pcExpr = pc.getExprNode();
				if (pcExpr != null) {
					if ((pcExpr instanceof EQExprNode && pcExpr.getOperator().equals("=="))|| bMinusNewMem && (pcExpr instanceof EQMinusNewMemExprNode)) {
							if(pcExpr instanceof EQExprNode
									&& (pcExpr.getOpndNoCopy(0).equals(left1) || pcExpr.getOpndNoCopy(0).equals(left2))){
								ExprNode valueAtPrev = pcExpr.getOpndNoCopy(1);
								if (!(valueAtPrev instanceof ATExprNode) && valueAtPrev.isAllConst()) {
		
									return valueAtPrev.copy();
								}
								if (valueAtPrev instanceof ATExprNode && ((ATExprNode) valueAtPrev).getAtNum() == 0) {
		
									return valueAtPrev.getOpndNoCopy(0).copy();
		
								}
							}else if(pcExpr instanceof EQMinusNewMemExprNode){
								// Only the untagged `funcName(this)` form is matched here, and the
								// right side is returned without removing any @0 tag.
								if (!pcExpr.getOpndNoCopy(0).equals(left1))
									continue;
								else{
									ExprNode valueAtPrev = pcExpr.getOpndNoCopy(1);
									return valueAtPrev.copy();
								}
							}
					} else {
						continue;
					}
				}
			}
			return null;
		}
		return null;
	}

	public ExprNode getNewAttributeValue_MinusNewMem(ExprNode mem, String funcName) {
		if (mem instanceof MemberFunctionCallExprNode) {
			ExprNode objExpr =((MemberFunctionCallExprNode) mem).getObjectExp();
			ExprNode left = ExprNodeFactory.createMemberFunctionCall(funcName, ((MemberFunctionCallExprNode) mem).getObjectExp(), null);
			for(Postcondition pc:postconditions){
				ExprNode pcExpr = pc.getExprNode();
				if(pcExpr instanceof EQMinusNewMemExprNode){
					if(pcExpr.getOpndNoCopy(0).equals(left)){
						ExprNode valueAtPrev = pcExpr.getOpndNoCopy(1);
						if(!(valueAtPrev instanceof ATExprNode)&&valueAtPrev.isAllConst()){
							return valueAtPrev.copy(); 
						}
						if(valueAtPrev instanceof ATExprNode&&((ATExprNode) valueAtPrev).getAtNum()==0){
							return pcExpr.getOpndNoCopy(1).getOpndNoCopy(0).copy();
						}
					}
				}
				else if(pcExpr instanceof NewMemExprNode){
					if(pcExpr.getOpndNoCopy(0).equals(objExpr)&& funcName.equals("privateMem")){
						ExprNode vsetExpr = ExprNodeFactory.createConst("vset");
						return vsetExpr;
						
					}
				}
			}
			return null;
		}else return null;
	}

	/**
	 * Linear scan returning the first postcondition with this id, or null; with duplicate ids the
	 * earliest one wins.
	 */
	public Postcondition getPostconditionById(int postconId) {
		List<Postcondition> posts = this.getPostconditions();
		for(Postcondition post : posts) {
			if(post.getId()==postconId) {
				return post;
			}
		}
		return null;
	}

	/**
	 * Same first-match scan over the preconditions, returning null when no precondition has the
	 * id.
	 */
	public Precondition getPreconditionById(int preconId) {
		List<Precondition> pres = this.getPreconditions();
		for(Precondition pre: pres) {
			if(pre.getId()==preconId) {
				return pre;
			}
		}
		return null;
	}
}
