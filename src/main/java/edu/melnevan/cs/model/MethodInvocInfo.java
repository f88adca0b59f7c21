/*
 * Records one method invocation: its name, an integer pptAfterInvocation value and the JDT
 * expression of the call.
 */
package edu.melnevan.cs.model;

import org.eclipse.jdt.core.dom.Expression;

public class MethodInvocInfo {

	private String methodInvocName;
	private int pptAfterInvocation;
	private Expression miexp;

	@Override
	public String toString() {
		// Concatenates with no separators, e.g. "foo", 12 and "bar()" give "foo12bar()"; miexp
		// must be non-null.
		return methodInvocName+this.pptAfterInvocation+miexp.toString();
	}
	
	public MethodInvocInfo() {		
	}

	public MethodInvocInfo(String st, int ppt, Expression exp) {
		this.methodInvocName = st;
		this.miexp = exp;
		this.pptAfterInvocation =ppt;
	}
	
	public Expression getMIExpression() {
		return this.miexp;
	}

	public String getMethodInvocName() {
		return methodInvocName;
	}

	public void setMethodInvocName(String staticType) {
		this.methodInvocName = staticType;
	}
}
