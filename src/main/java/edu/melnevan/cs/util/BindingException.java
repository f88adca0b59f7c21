/*
 * Checked exception that records an AST node lacking binding information together with one of the
 * NO_* codes, and prints a description on demand. No message is passed to Exception, so
 * getMessage() returns null and the printed text comes only from HandleBindingException.
 */
package edu.melnevan.cs.util;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Type;

public class BindingException extends Exception {

	private ASTNode errorNode;
	/**
	 * One of the NO_* constants; HandleBindingException uses it with the node's class to choose
	 * the message.
	 */
	private int errorType;
	
	public static final int NO_BINDING = 0;
	public static final int NO_TYPE_BINDING = 1;
	public static final int NO_METHOD_BINDING = 2;
	public static final int NO_CONSTRUCTOR_BINDING = 3;
	public static final int NO_IMPORT_BINDING = 4;
	
	public BindingException(ASTNode node, int type) {
		this.errorNode = node;
		this.errorType = type;
	}
	
	public void HandleBindingException() {
		// A node kind is named only when it comes with its matching code. Any other pairing, such
		// as a MethodDeclaration with NO_TYPE_BINDING, and every NO_BINDING case fall through to
		// the generic ASTNode message.
		if (errorNode instanceof MethodDeclaration && errorType == BindingException.NO_METHOD_BINDING) {
			System.err.println("the MethodDeclaration : \n\n" + errorNode.toString() + "\n\n has no binding info");
		}
		else if (errorNode instanceof Type && errorType == BindingException.NO_TYPE_BINDING) {
			System.err.println("the Type : \n\n" + errorNode.toString() + "\n\n has no binding info");
		}
		else if (errorNode instanceof ConstructorInvocation && errorType == BindingException.NO_CONSTRUCTOR_BINDING) {
			System.err.println("the Constructor Invocation : \n\n" + errorNode.toString() + "\n\n has no binding info");
		}
		else if (errorNode instanceof ClassInstanceCreation && errorType == BindingException.NO_CONSTRUCTOR_BINDING) {
			System.err.println("the Class Instance Creation : \n\n" + errorNode.toString() + "\n\n has no binding info");
		}
		else if (errorNode instanceof ImportDeclaration && errorType == BindingException.NO_IMPORT_BINDING) {
			System.err.println("the ImportDeclaration : \n\n" + errorNode.toString() + "\n\n has no binding info");
		}
		else {
			System.err.println("the ASTNode : \n\n" + errorNode.toString() + "\n\n has no binding info");
		}
	}
}
