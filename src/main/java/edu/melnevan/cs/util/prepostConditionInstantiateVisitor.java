package edu.melnevan.cs.util;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;

/**
 * Walks an AST and asks MethodUtils to instantiate pre/post conditions at every call, constructor
 * call and array creation; each visit returns true so nested calls inside arguments are reached
 * too.
 */
public class prepostConditionInstantiateVisitor  extends ASTVisitor{
	public boolean visit(ArrayCreation ac) {
		MethodUtils.InstantiatePrePostForArrayCreation(ac);
		return true;
	}
	public boolean visit(ConstructorInvocation ci) {
		MethodUtils.InstantiatePrePostForMethodInvocatoin(ci);
		return true;
	}
	public boolean visit(SuperConstructorInvocation scv) {
		MethodUtils.InstantiatePrePostForMethodInvocatoin(scv);
		return true;
	}
	public boolean visit(MethodInvocation mi) {
		MethodUtils.InstantiatePrePostForMethodInvocatoin(mi);

		return true;
	}
	
	public boolean visit(ClassInstanceCreation cic) {
		MethodUtils.InstantiatePrePostForMethodInvocatoin(cic);
		return true;
	}
}
