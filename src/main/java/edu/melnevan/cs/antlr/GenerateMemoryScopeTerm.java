/*
 * Declares a class with no fields or methods.
 */
package edu.melnevan.cs.antlr;

public class GenerateMemoryScopeTerm {
}
