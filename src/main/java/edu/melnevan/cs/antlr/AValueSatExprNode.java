package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This node binds a fresh value named valueName of type valueType, and its single operand is the
 * constraint on that value.
 */
public class AValueSatExprNode extends ExprNode {
	TypeForExprNode valueType = null;
	String valueName = null;
	
	/**
	 * Constructor used by users.
	 * 
	 * @param name
	 *            name of the new value
	 * @param typeOfExp
	 *            type of the new value
	 * @param conExpr
	 *            constraint expression
	 */
	public AValueSatExprNode(String name, TypeForExprNode typeOfExp, ExprNode conExpr) {
		valueName = name;
		valueType = typeOfExp;
		operants.clear();
		operants.add(conExpr);
	}

	/**
	 * Constructor used to copy an object; the fields are filled in afterwards.
	 */
	public AValueSatExprNode() {
		// Nothing need to done.
	}

	@Override
	public void setParathesis() {
		operants.get(0).setParathesis();
		operants.get(0).setBlock( false );
	}

	@Override
	public String expr2Z3() {
		// In SMT2 the node stands for its bound value's name; the constraint is not emitted here.
		return valueName;
	}

	@Override
	public String getText2() {
		String ret = "AValue (" + valueType.getTypeExpString() + " " + valueName
				+ ") Sat (" + getOpndNoCopy(0).getText2() + ")";
		return ret;
	}

	@Override
	public int getPriority() {
		return 10;
	}

	@Override
	public boolean isLeftAssociate() {
		return false;
	}

	/**
	 * For "AValue %int1 Sat %int1@pre==w", the memory expression(s) set of this
	 * expression is "single(w)". <br>
	 * Return null only when the contrained part of the expression return a
	 * null, or there is(are) a memory expression(s) contains the variable which
	 * is the new value. Unlike general functions, this function handle the
	 * substitution by itself.
	 */
	@Override
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = getOpndNoCopy( 0 ).getMemScopeExpr();
		if (ret == null) {
			return null;
		}
		ExprNode idExpr = ExprNodeFactory.createID( valueName, valueType.copy() );
		Iterator<ExprNode> iterator = ret.iterator();
		while (iterator.hasNext()) {
			ExprNode e = iterator.next();
			// A memory expression that refers to the bound value would be meaningless outside this
			// node, so the whole result becomes null.
			if(e.containsRValue( idExpr )){
				return null;
			}
		}
		return ret;
	}

	/**
	 * The type of an AValueSatExprNode is the type of the new value, which is
	 * the first accompanied by AValue: "AValue (T0 fd) Sat ...". <br>
	 * Note: this function will set <code>type</code> field and return the set
	 * <code>type</code> field.
	 */
	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		if(TypeUtils.isBadType( getOpndNoCopy( 0 ).type )){
			type = TypeForExprNode.createErrorType();
			return type;
		}
		//The type of the constraints must be bool
		if( !getOpndNoCopy( 0 ).type.isBool() ){
			TypeCheck.addErrorMsg( "The type of the constraint of " + toString() + " is not boolean!\r\n" );
			type = TypeForExprNode.createErrorType();
			return type;
		}
		type = valueType.copy();
		return type;
	}

	@Override
	public SymTab buildSymTab(SymTab parentSymTab) {
		// A new scope holding only valueName is created and chained to parentSymTab, so the
		// constraint can resolve the bound value.
		syTab = new SymTab();
		syTab.setNext(parentSymTab);
		Symbol s = new Symbol(valueName, valueType);
		syTab.insert(s);
		return syTab;
	}

	@Override
	public ExprNode copy() {
		// As in the copy in ANewObjectAfterExprNode, copyFields is called here, so the base fields
		// are carried over along with the name, type and constraint.
		AValueSatExprNode ret = new AValueSatExprNode();
		ret.copyFields(this);
		ret.valueName = valueName;
		ret.valueType = valueType == null ? null : valueType.copy();
		ret.operants.clear();
		ret.operants.add(getOpndNoCopy(0).copy());
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		AValueSatExprNode ret = new AValueSatExprNode();
		ret.copyFields(this);
		ret.valueName = valueName;
		ret.valueType = valueType == null ? null : valueType.copy();
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		return;
	}

	public String getValueName() {
		return valueName;
	}

	public TypeForExprNode getValueType() {
		return valueType;
	}

}
