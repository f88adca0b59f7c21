/*
 * Marks a visited subtree as side-effecting once any method call or object creation appears;
 * hasSideEffect reads the flag after accept, and the children of those nodes are skipped.
 */
package edu.melnevan.cs.util;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.MethodInvocation;

class SideEffectVisitor extends ASTVisitor {
	private boolean hasSideEffect;

	SideEffectVisitor()
	{
		hasSideEffect = false;
	}
	
	public boolean visit(MethodInvocation minvoc)
	{
		hasSideEffect = true;
		return false;
	}
	
	public boolean visit(ClassInstanceCreation cic)
	{
		hasSideEffect = true;
		return false;
	}
	
	public boolean hasSideEffect()
	{
		return hasSideEffect;
	}
}
