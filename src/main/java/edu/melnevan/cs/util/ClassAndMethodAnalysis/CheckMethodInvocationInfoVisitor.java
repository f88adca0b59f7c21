/*
 * Checks whether any method call, this(...) call or super(...) call in the visited tree lacks
 * analysis information, and records that in a flag. For each such node, the visitor resolves the
 * binding, turns it into an id with MethodUtils.getMethodIdStr, and looks that id up in
 * Demo.projectExt.methodModels. A failure at any of the three steps sets the flag; a missing
 * binding or a missing model also prints a message. The flag is never reset, so each check needs a
 * fresh instance. Every visit returns true, so calls nested in arguments are checked as well.
 */
package edu.melnevan.cs.util.ClassAndMethodAnalysis;

import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.MethodUtils;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;

public class CheckMethodInvocationInfoVisitor extends ASTVisitor
{	
	/**
	 * Set to true by the first invocation that fails a check, and stays true after that.
	 */
	boolean bHasMethodInvWOInfo =false;
	
	public boolean hasMethodInvocationWOInfo()
	{
		return bHasMethodInvWOInfo;
	}
	
	@Override
	public boolean visit(MethodInvocation miExp)
	{	
		// resolveMethodBinding gives null when the parser had no bindings or could not resolve the
		// call; the node text is printed to show which call it was.
		IMethodBinding mtdBinding = miExp.resolveMethodBinding();
		if (mtdBinding == null)
		{
			System.out.println("            There is no binding information for " + miExp.toString());
			bHasMethodInvWOInfo =true;
			return true;
		}
		
		String mtdId = MethodUtils.getMethodIdStr(mtdBinding);
		// A null id from MethodUtils is flagged without printing a message, unlike the other two
		// failures.
		if (mtdId == null)
		{
			bHasMethodInvWOInfo =true;
			return true;
		}
		
		// The call counts as having information only if its id has a model in the project-wide
		// map.
		MethodModel mm = Demo.projectExt.methodModels.get(mtdId);
		if (mm == null)
		{
			System.out.println("            There is no information about the method " + mtdId);
			bHasMethodInvWOInfo =true;
			return true;
		}

		return true;
	}
	
	@Override
	public boolean visit(SuperConstructorInvocation sci)
	{	
		// Constructor calls are resolved with resolveConstructorBinding, not resolveMethodBinding,
		// but then go through the same id and model checks.
		IMethodBinding mtdBinding = sci.resolveConstructorBinding();
		if (mtdBinding == null)
		{
			System.out.println("            There is no binding information for " + sci.toString());
			bHasMethodInvWOInfo =true;
			return true;
		}
		
		String mtdId = MethodUtils.getMethodIdStr(mtdBinding);
		if (mtdId == null)
		{
			bHasMethodInvWOInfo =true;
			return true;
		}
		
		MethodModel mm = Demo.projectExt.methodModels.get(mtdId);
		if (mm == null)
		{
			System.out.println("            There is no information about the method " + mtdId);
			bHasMethodInvWOInfo =true;
			return true;
		}

		return true;
	}

	@Override
	public boolean visit(ConstructorInvocation ci)
	{	
		IMethodBinding mtdBinding = ci.resolveConstructorBinding();
		if (mtdBinding == null)
		{
			System.out.println("            There is no binding information for " + ci.toString());
			bHasMethodInvWOInfo =true;
			return true;
		}
		
		String mtdId = MethodUtils.getMethodIdStr(mtdBinding);
		if (mtdId == null)
		{
			bHasMethodInvWOInfo =true;
			return true;
		}
		
		MethodModel mm = Demo.projectExt.methodModels.get(mtdId);
		if (mm == null)
		{
			System.out.println("            There is no information about the method " + mtdId);
			bHasMethodInvWOInfo =true;
			return true;
		}

		return true;
	}
}
