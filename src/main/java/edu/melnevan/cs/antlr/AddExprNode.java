package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Get the sum of two integers, then the type of the result is int.<br>
 * Or get a set that contains all the elements in the two operands, the type of
 * the result should be a set.<br>
 * Union of sets is allowed here.
 */
public class AddExprNode extends ComutativeBinaryExprNode {
	@Override
	public String expr2Z3() {
		String ret = null;
		ExprNode opnd1 = operants.get(0);
		ExprNode opnd2 = operants.get(1);
		// The encoding is chosen from the first operand's type alone; the second operand is
		// assumed to match.
		if (opnd1.getType().isInt()) {
			return "(" + getOperator() + " " + opnd1.expr2Z3() + " " + opnd2.expr2Z3() + ")";
		}
		else if( opnd1.getType().isSetType() ){
			String prefix = "";
			TypeForExprNode eleType1 = opnd1.getType().getForSet();
			// eleType2 is also read from opnd1, so both checks test the same element type.
			TypeForExprNode eleType2 = opnd1.getType().getForSet();
			// A set of ints gives IntSetUnion, a set of objects gives ObjectSetUnion, a set of
			// pointers gives PointerSetUnion, and any other element type gives a bare "SetUnion".
			if(eleType1.isInt()){
				prefix = "Int";
			}
			else if(eleType1.isClassOrInterface() || eleType1.isPatternParameterType() 
					|| eleType2.isClassOrInterface() || eleType2.isPatternParameterType()){
				prefix = "Object";
			}
			else if(eleType1.isPtrOrPointer() || eleType2.isPtrOrPointer() ){
				prefix = "Pointer";
			}
			String funName = prefix + "SetUnion";
			ret = "(" + funName + " " + opnd1.expr2Z3() + " " + opnd2.expr2Z3() + ")";
			return ret;
		}
		System.err.println( "Onle integers or sets can be added!" );
		// The marker text is returned in place of an SMT2 term, so the output for such operands is
		// not valid SMT2.
		return "(A SMT2 for AddExprNode: the type of operands can not be treated!)";
	}

	@Override
	public int getPriority() {
		return 7;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}

	/**
	 * If both operands can be evaluated as an integer, we will get a constant
	 * result, which is the sum of these operands. Or we will return
	 * <code>null</code>.
	 * 
	 * @return a constant expression if success; <code>null</code> for all
	 *         failure or non-constant case
	 */
	@Override
	public ExprNode evaluateConst() {
		ExprNode leftOpnd = getOpndNoCopy(0).evaluateConst();
		if (leftOpnd == null) {
			return null;
		}
		ExprNode rightOpnd = getOpndNoCopy(1).evaluateConst();
		if (rightOpnd == null) {
			return null;
		}
		if (TypeUtils.isBadType(leftOpnd.getType()) || TypeUtils.isBadType(rightOpnd.getType())) {
			return null;
		}
		if (leftOpnd.getType().isInt() && rightOpnd.getType().isInt()) {
			// Constant operands are read back from their printed text; the sum wraps on int
			// overflow, so 2147483647+1 becomes -2147483648.
			int leftInt = Integer.parseInt(leftOpnd.getText2());
			int rightInt = Integer.parseInt(rightOpnd.getText2());
			int result = leftInt + rightInt;
			return ExprNodeFactory.createInt(result + "");
		}
		return null;
	}

	/**
	 * The type of an AddExprNode is the common ancestor of the two operants. <br>
	 * Note: this function will set <code>type</code> field and return the set
	 * <code>type</code> field.
	 */
	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode t1 = getOpndNoCopy(0).getType();
		TypeForExprNode t2 = getOpndNoCopy(1).getType();
		if( TypeUtils.isBadType( t1 ) || TypeUtils.isBadType( t2 )){
			type = TypeForExprNode.createErrorType();
			return type;
		}
		//If both t1 and t2 are numericType, then add of them is numericType
		//Else if either t1 or t2 is stringType, then union of them is stringType
		//Else if both is of the same container
		if( t1.isNumericType() && t2.isNumericType() ){
			type = TypeForExprNode.getCommonAncestor( t1, t2 );
			return type;
		}
		else if( t1.isStringType() 
				&& ( t2.isStringType() || t2.isNumericType() || t2.isCharType() ) ){
			type = TypeForExprNode.createStringType();
			return type;
		}
		else if( t1.isContainerType() ){
			//If t2 is the element type of t1: add an element to the container
			if( t2.equals( t1.getElementType() ) ){
				//Construct a set, list or array
				if( t1.isSetType() ){
					type = TypeForExprNode.createSetType( t2.copy() );
				}
				else if( t1.isListType() ){
					type = TypeForExprNode.createListType( t2.copy() );
				}
				else{
					type = TypeForExprNode.createArrayType( t2.copy() );
				}
				// An empty container literal takes its element type from the other operand, so its
				// type is fixed after inference.
				if( t1.isVoidContainerType() ){
					operants.get( 0 ).SetElementTypeOfEmptyContainerType( t2.getElementType() );
				}
				else if( t2.isVoidContainerType() ){
					operants.get( 1).SetElementTypeOfEmptyContainerType( t1.getElementType() );
				}
				return type;
			}
			//Else if the elements of both containers can be unified
			else{
				//Whether their elements can be unified
				if( t2.isContainerType() ){
					TypeForExprNode eleT1 = t1.getElementType();
					TypeForExprNode eleT2 = t2.getElementType();
					TypeForExprNode t = TypeForExprNode.getCommonAncestor( eleT1, eleT2);
					if( TypeUtils.isBadType( t ) ){
						type = TypeForExprNode.createErrorType();
						TypeCheck.addErrorMsg( "The type " + t1.toString() + " and " + t2.toString() 
								+ " can not be added!\r\n" );
						return type;
					}
					// Combining two containers gives a set if either one is a set, and a list
					// otherwise; an array+array gives a list.
					if( t1.isSetType() || t2.isSetType() ){
						type = TypeForExprNode.createSetType( t );
					}
					else{
						type = TypeForExprNode.createListType( t );
					}
					if( t1.isVoidContainerType() ){
						operants.get( 0 ).SetElementTypeOfEmptyContainerType( t2.getElementType() );
					}
					else if( t2.isVoidContainerType() ){
						operants.get( 1).SetElementTypeOfEmptyContainerType( t1.getElementType() );
					}
					return type;
				}
				else{
					//t2 is neither the element type of t1 nor a container
					type = TypeForExprNode.createErrorType();
					TypeCheck.addErrorMsg( "The type " + t1.toString() + " and " + t2.toString() 
							+ " can not be added!\r\n" );
					return type;
				}
			}
		}
		else if( t1.isMapType() && t2.isMapType() ){
			TypeForExprNode tele1 = TypeForExprNode.getCommonAncestor( t1.getForMap1(), t2.getForMap1() );
			TypeForExprNode tele2 = TypeForExprNode.getCommonAncestor( t1.getForMap2(), t2.getForMap2() );
			if( TypeUtils.isBadType( tele1 ) || TypeUtils.isBadType( tele2 ) ){
				type = TypeForExprNode.createErrorType();
				return type;
			}
			else{
				// This sets the map types on the current type field and does not create a new type
				// first.
				type.setForMap( tele1, tele2 );
				return type;
			}
		}
		else{
			type = TypeForExprNode.createErrorType();
			return type;
		}
	}
	
	/**
	 * The memory scope expression(s) of an add expression is the set of all its
	 * operands' memory scope expressions.
	 */
	@Override
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		for(ExprNode en : operants){
			Set<ExprNode> e = en.getMemScopeExpr();
			if( e == null ){
				return null;
			}
			// getMemScopeExpr is called a second time here instead of reusing e.
			ret.addAll( en.getMemScopeExpr() );
		}
		return ret;
	}
	
	@Override
	public ExprNode copy() {
		AddExprNode ret = new AddExprNode();
		ret.copyFieldsAndOperants(this);
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		AddExprNode ret = new AddExprNode();
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		if( exprlist == null || exprlist.size() != 2 ){
			return;
		}
		// The given list becomes the operand list as it is, without being copied, so later changes
		// to it also change this node.
		operants = exprlist;
		text = exprlist.get(0).getText2() + "+" + exprlist.get(1).getText2();
	}
}
