/*
 * Models a field access e.fld, where operand 0 is the object expression. synthesisTypeFromOpnds
 * resolves the field through the JDT type bindings of the loaded project, and it also handles the
 * length of arrays. expr2Z3 emits the term "(Class.fld e)", and getMemScopeExpr adds the address
 * of the access as a singleton set.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;

public class MemberFieldAccessExprNode extends ExprNode {
	
	/*type of e.fld?
	 * (Class.fld e) -- e is an object 
	 * 
	 * the field could be null, primitive, class or list of them
	 */
	@Override
	public String expr2Z3() {
		
		TypeForExprNode objType = this.getObjectExp().getType();
		
		// A bad or non-class type only prints a message here; the term is still built from
		// getDefName.
		if ( TypeUtils.isBadType(objType) 
				|| objType.isClass() == false )
		{
			System.err.println ( "Type errors in the object expression: " + this.getObjectExp().getText2()); 
		}
		
		String cId = objType.getDefName();
		// Example: class Node, field next and object x give "(Node.next x)".
		String ret =  "("  + cId + "." + this.fieldName + " " + this.getObjectExp().expr2Z3() + ")";
		return ret;
	}

	@Override
	public void setParathesis() {
		this.operants.get(0).setParathesis();
		// The object expression is parenthesized only when its priority is below this node's 10,
		// e.g. (a + b).f.
		if (this.operants.get(0).getPriority() < this.getPriority() )
		{
			this.operants.get(0).setBlock(true);
		}
		else
		{
			this.operants.get(0).setBlock(false);
		}
	}

	@Override
	public int getPriority() {
		return 10;
	}

	@Override
	public boolean isLeftAssociate() {
		return true;
	}
	
	/**
	 * Starts empty so that a node made by the no-argument constructor never has a null field name
	 * before copy fills it in.
	 */
	String fieldName = "";
	@Override
	public String getFieldName()
	{
		return this.fieldName ;
	}

	public MemberFieldAccessExprNode()
	{
		
	}
	
	public MemberFieldAccessExprNode(String fName , ExprNode objExpr )
	{	
		this.operants.add(objExpr);
		this.fieldName = fName;
	}
	
	public ExprNode getObjectExp()
	{
		return this.operants.get(0);
	}

	@Override
	public String getText2() {
		String ret = this.operants.get(0).getText2() + "." + this.fieldName;
		return ret;
	}

	@Override
	public TypeForExprNode synthesisTypeFromOpnds()
	{
		TypeForExprNode objType = this.getObjectExp().getType();
		if (TypeUtils.isBadType(objType))
		{
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		
		// An array accepts only the field length, which has type int. Any other field name on an
		// array is an error.
		if (objType.isArray() )
		{
			String fldName = this.getFieldName();
			if (fldName.equals("length"))
			{
				this.type = TypeForExprNode.createIntType(); 
				return this.type;
			}
			else
			{
				TypeCheck.addErrorMsg ("The filed name of an array can only be length!\r\n");
				this.type = TypeForExprNode.createErrorType();
				return this.type;
			}
		}
		// For any type that is not an array, the access is only allowed when the type's name is
		// exactly "Class".
		if (objType.name.equals("Class") == false)
		{
			TypeCheck.addErrorMsg ("The type of " +  this.getObjectExp().toString()
					            + " is not a class!\r\n");
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		//Else we have the case: object_exp is of Class type 

		String fieldName = getFieldName();
		String className = objType.getFullyQualifiedNameForClass();
		// The class is looked up by its fully qualified name in the loaded project. An unknown
		// name is reported as a type error.
		ITypeBinding clsT = Demo.project.getTypeBindingByName(className);
		
		if (clsT == null )
		{
			TypeCheck.addErrorMsg ("The class " + className + " is not declared in the project!\r\n");
			this.type = TypeForExprNode.createErrorType();
			return this.type;
		}
		
		//Find the field
		IVariableBinding[] flds = clsT.getDeclaredFields();
		// getDeclaredFields lists only the fields declared in this class, so an inherited field
		// falls through to the "not found" error.
		for (IVariableBinding fld : flds)
		{
			String vName = fld.getName();
			if (vName.equals(fieldName) )
			{
				//Accessibility of the field: is not considered now!
				int mds = fld.getModifiers();
				boolean isStaticFld = false;
				//Bind it as static 
				if ((mds & Modifier.STATIC) != 0)
					isStaticFld = true;
				// isStatic on the object type means the expression names the class itself, so the
				// field must be static. An expression that names an object must refer to a
				// non-static field.
				if (objType.isStatic == true  )
				{
					if (isStaticFld == false )
					{
						TypeCheck.addErrorMsg("The expression " + this.getObjectExp().toString() +
								" refers to a Class but the field " + fieldName + "is not static\r\n");
						this.type = TypeForExprNode.createErrorType();
						return this.type;
					}
				}
				else if (objType.isStatic == false )
				{
					if (isStaticFld == true)
					{
						TypeCheck.addErrorMsg("The expression " + this.getObjectExp().toString() +
								" refers to an object but the field " + fieldName + "is static.\r\n");
						this.type = TypeForExprNode.createErrorType();
						return this.type;
					}
				}
				// The result is the field's declared JDT type converted into the expression type
				// system.
				this.type = TypeUtils.getTypeFromJDTType(fld.getType());
				return this.type;
			}
		}
		//Field not found
		TypeCheck.addErrorMsg ("\nThe field " + fieldName + " not found in the class " + className + "\r\n");
		this.type = TypeForExprNode.createErrorType();
		return this.type;
		
	}
	
	public String ExprNodeType() {
		return "MemberFieldAccessExprNode" ;
		
	}

	@Override
	public ExprNode copy() {
		MemberFieldAccessExprNode ret = new MemberFieldAccessExprNode();
		ret.copyFieldsAndOperants(this); 
		ret.fieldName = this.fieldName;
		return ret;
	}

	@Override
	public ExprNode copyRootNodeOnly() {
		MemberFieldAccessExprNode ret = new MemberFieldAccessExprNode();
		ret.copyFields(this); 
		ret.fieldName = this.fieldName;
		return ret;
	}

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		Set<ExprNode> ret = new HashSet<ExprNode>();
		Set<ExprNode> objMSC = this.getObjectExp().getMemScopeExpr();
		if (objMSC == null )
			return null;
		
		ret.addAll(objMSC);
		// Besides the object's own scope, the set gains makeSet(&(e.fld)) built from a copy of
		// this node, so the scope covers the field's address.
		ExprNode mExp = ExprNodeFactory.create("&" , this.copy() );
		ExprNode setM = ExprNodeFactory.createMakeSetExprNode(mExp);
		ret.add(setM);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) 
	{
		
	}

}
