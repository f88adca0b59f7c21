/*
 * Checked exception for program elements the tool does not support.
 */
package edu.melnevan.cs.model;

public class UnsuportedProgElementsException extends Exception {
	
	public UnsuportedProgElementsException() {
		super();
	}
	public UnsuportedProgElementsException(String msg) {
		super(msg);
	}

}
