/*
 * Represents a quantified constraint "allele (names) in (container) (body)": operand 0 is the
 * container and operand 1 is the boolean body. buildSymTab opens a child scope that holds only the
 * bound names, all typed by the container's element type, and links it to the parent scope.
 * expr2Z3 emits an SMT-LIB forall whose guard is either a pair of interval bounds or a select on
 * the container. getMemScopeExpr lifts the container's memory scopes over the bound names with
 * lambda-set and eunion nodes. synthesisTypeFromOpnds yields bool only for a container operand
 * with a bool body.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.smtSover.Z3.Z3Utils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllEleExprNode extends ExprNode{
	/**
	 * Element type of the container, set by buildSymTab and shared by copies; it stays null when
	 * buildSymTab has not run or stopped early.
	 */
	TypeForExprNode defType;
	
	@Override
	public SymTab buildSymTab(SymTab parentSymTab) {
		syTab = new SymTab();
		syTab.setNext(parentSymTab);
		
		// this symTab contains only the symbols defined after "allele"
		TypeForExprNode setType = operants.get(0).getType();
		// A non-container operand ends scope building with null and leaves defType unset, although
		// syTab has already been created and linked.
		if (!setType.isContainerType())
			return null;
		defType = setType.getElementType();
		
		// Every bound name gets the same element type, so "allele (i j)" over an int container
		// yields two int symbols.
		for(String ele: defsForAllEleExp) {
			Symbol sym = new Symbol(ele, defType);
			syTab.insert(sym);
		}
		
		return syTab;
	}

	@Override
	public String expr2Z3() {
		// Example trace for one name i over an interval [lo, hi]: "(forall ((i T)) (=> ( and (>= i
		// lo) (<= i hi) ) body ))", where T is the string that Z3Utils gives for the element type.
		String ret = "(forall (";

		for(String v: defsForAllEleExp) {
			ret += "(" + v + " " + Z3Utils.getSMTDefStringForType(operants.get(0).getType().getElementType()) + ")";
		}
		ret += ") "; 
		ret += "(=> ( and ";
		// Both interval bounds are translated once and reused for every bound name. Any other
		// container is guarded per name by (select C v) on the container's translation.
		if (this.getOpndNoCopy(0) instanceof IntvExprNode) {
			ExprNode lbndExpr = this.getOpndNoCopy(0).getOpndNoCopy(0);
			ExprNode rbndExpr = this.getOpndNoCopy(0).getOpndNoCopy(1);
			String lbndZ3 = lbndExpr.expr2Z3();
			String rbndZ3 = rbndExpr.expr2Z3();
			for(String v: defsForAllEleExp) {
				ret += "(>= "+ v + " " + lbndZ3 + ") (<= " + v + " " + rbndZ3 + ") ";
			}
		}
		else {
			for(String v: defsForAllEleExp) {
				ret += "(select " + operants.get(0).expr2Z3() + " " + v + ") ";
			}
		}
		ret += ") ";
        ret += operants.get(1).expr2Z3();
		
        ret += " ))";

		return ret;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		
		// the memscope expr for the constraint expression of allEle
		Set<ExprNode> ms1 = operants.get(1).getMemScopeExpr();
		
		// the memscope expr for the set expression of allEle
		Set<ExprNode> ms0 = operants.get(0).getMemScopeExpr();  
		// A null scope from either operand makes the whole result null, so callers must handle
		// null.
		if (ms1 == null || ms0 == null)
			return null;
		ret.addAll(ms1);
		
		// construct a memscope expr consisting of an eunion expr
		ExprNode setExpr = operants.get(0);
		// Each container scope is wrapped once per bound name in a lambda set over a fresh copy of
		// the container, so the last name ends outermost. That nest is then wrapped in a single
		// eunion.
		for(ExprNode ms: ms0) {
			ExprNode lambdaExp= ms.copy();
			for(String id: defsForAllEleExp) {
				Symbol sy = new Symbol(id,setExpr.getType().forSet);
				lambdaExp= ExprNodeFactory.createLambdaSet(sy, lambdaExp, setExpr.copy()) ;
			}
			ExprNode eunionExp = ExprNodeFactory.createEUnionExprNode(lambdaExp);
			
			ret.add(eunionExp);
		}
		
		return ret;
	}
	
	public int getPriority() {
		return 2;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	/**
	 * Bad operand types are checked first, so an error already reported below adds no second
	 * message here.
	 */
	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode theContainerType = getOpndNoCopy(0).getType();
		TypeForExprNode theConstraintType = getOpndNoCopy(1).getType();
		if (TypeUtils.isBadType(theConstraintType)||TypeUtils.isBadType(theContainerType)) {
			type = TypeForExprNode.createErrorType();
			return type;
		}
		
		if (!theContainerType.isContainerType()) {
				TypeCheck.addErrorMsg("The type of container expression in " + toString() + " is not a container type!\r\n");
				type = TypeForExprNode.createErrorType();
				return type;
			}
		if (!theConstraintType.isBool()) {
			TypeCheck.addErrorMsg("The type of constraint body in " + toString() + " is not boolean!\r\n");
			type = TypeForExprNode.createErrorType();
			return type;
		}
		
		type = TypeForExprNode.createBoolType();
		return type;

	}
	
	public ExprNode copy() {
		AllEleExprNode ret = new AllEleExprNode();
		ret.copyFieldsAndOperants(this);
		
		//copy defType
		ret.defType = defType;
		return ret;
	}
	
	public ExprNode copyRootNodeOnly() {
		AllEleExprNode ret = new AllEleExprNode();
		ret.copyFields(this);
		//copy defType
		ret.defType = defType;
		return ret;
	}
	
	/**
	 * This function is used by the 'copy' operation.
	 * @param exprlist
	 */
	public void refresh(List<ExprNode> exprlist) {
		
		// A list that is not exactly two operands leaves the node unchanged.
		if (exprlist==null||exprlist.size()!=2)
			return;
		
		operants=exprlist;

		String eles = "";
		for (String name: defsForAllEleExp)
			eles = eles + " " + name;
		
		// Each name is prefixed with a space, so names i and j give "allele ( i j) in ...".
		// getText2 gives "allele (i j)".
		text = "allele " + "(" +  eles + ")" + " in " + "(" + exprlist.get(0).getText2() + ")" +
				" " +  "(" + exprlist.get(1).getText2() + ")";
	}
	
	public String getText2() {
		String defList = "";
		String ret = "";
		
		boolean bFirst=true;
		for(String name: defsForAllEleExp) {
			if(bFirst){
				defList += name;
				bFirst = false;
			}
			else 		
				defList += " " + name;
		}
		ret = "allele " + "(" +  defList + ")" + " in " + "(" + operants.get(0).getText2() + ")" +
				" " +  "(" + operants.get(1).getText2() + ")";
		
		if(isBlock)
			ret = "(" + ret + ")" ;
		
		return ret;
	}
	
	/**
	 * The allele syntax already parenthesizes both operands, so each one settles its own inner
	 * parentheses and is then unblocked.
	 */
	public void setParathesis() {
		
		operants.get(0).setParathesis();
		this.operants.get(1).setParathesis();
		
		operants.get(0).setBlock(false);
		this.operants.get(1).setBlock(false);
	}

}
