/*
 * Checked exception with an optional message; both constructors only pass through to Exception.
 */
package edu.melnevan.cs.model;

public class ASTNodeException extends Exception {
	public ASTNodeException() {
		super();
	}

	public ASTNodeException(String msg) {
		super(msg);
	}
}
