package edu.melnevan.cs.model;

/** 
 * Interface TokenTypes contains a number of constant values to represent different tokens.
 **/
public interface TokenTypes {
	static String interfaceType = "interface"; 
	static String classType = "class";
	static String methodType = "method";
	static String pptType = "program point";
}
