package edu.melnevan.cs.antlr;

/**
 * 
 * The root class of all binary operations whose operants are not commutative.
 * 
 */
abstract class UnComutativeBinaryExprNode extends BinaryExprNode {
}
