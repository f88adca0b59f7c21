/*
 * Node for classOf(x), the class of object x. It prints and emits Z3 as a prefix application to
 * its single operand, and passes the operand's memory-scope set through. It types itself as a
 * static copy of the operand's type, which must be a class or interface. Any other operand type is
 * reported and typed as an error.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.util.TypeUtils;

import java.util.List;
import java.util.Set;

/**
 * ClassOf expression，classOf(x)表示对象x对应的类。
 * 此表达式节点的类型，应该是这个类的类型，是静态的
 *
 */
public class ClassOfExprNode extends ExprNode {
	//需要设置的字段:operands
	ClassOfExprNode(ExprNode exp) {
		this.operants.add(exp); 
	}
	
	ClassOfExprNode() { }

	@Override
	public String expr2Z3() {
		//(classOf operant1)
		String ret = "(classOf " + operants.get(0).expr2Z3() + ")";
		return ret;
	}

	@Override
	public void setParathesis() { }

	@Override
	public String getText2() {
		String ret = "classOf(" + operants.get(0).getText2() + ")";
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

	@Override
	public Set<ExprNode> getMemScopeExpr() {
		return operants.get(0).getMemScopeExpr();
	}

	/***
	 * 生成表达式的类型，即表达式对应的对象的类型
	 */
	@Override
	public TypeForExprNode synthesisTypeFromOpnds() {
		TypeForExprNode opndType = operants.get(0).getType();
		if (TypeUtils.isBadType(opndType)) {
			type = TypeForExprNode.createErrorType();
			return type;
		}
		// Primitive and container types are rejected here, even when they are otherwise well
		// typed.
		if (!opndType.isClassOrInterface()) {//只能是普通类或接口，不能是基本类型或容器
			TypeCheck.addErrorMsg("The type of opndrands of a ClassOf expression should be a class or interface.\r\n");
			type = TypeForExprNode.createErrorType();
			return type;
		}
		
		type = opndType.copy();//类的类型是静态的
		// The static flag is set on the copy, not on the operand's own type object.
		type.setStatic(true);
		return type;
	}
	
	@Override
	public ExprNode copy() {
		// This copy also copies the operand before copying fields. copyRootNodeOnly copies the
		// fields only.
		ExprNode ret = new ClassOfExprNode(operants.get(0).copy());
		ret.copyFields(this);
		return ret;
	}
	
	@Override
	public ExprNode copyRootNodeOnly() {
		ClassOfExprNode ret = new ClassOfExprNode();
		ret.copyFields(this);
		return ret;
	}

	@Override
	public void refresh(List<ExprNode> exprlist) {
		
	}
}
