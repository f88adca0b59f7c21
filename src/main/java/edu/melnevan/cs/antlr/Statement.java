package edu.melnevan.cs.antlr;

/**
 * 
 * AST structure of statements is extracted here.
 * 
 */
public abstract class Statement {
	
	//Its position.
	int position;
	
	/**
	 * Source position recorded by the factories when the statement is built.
	 */
	public int getPosition()
	{
		return position;
	}

	/**
	 * Represents the assigned Left. Null by default.
	 * 
	 * @return An ExprNode.
	 */
	public ExprNode getLeftCopy() {
		return null;
	}

	/**
	 * Represents the assigned Right. Null by default.
	 * 
	 * @return An ExprNode.
	 */
	public ExprNode getRightCopy() {
		return null;
	}

	/**
	 * print() is a method which will print the statement in some format.
	 */
	public abstract void print();
	
	
	/**
	 * Subclasses must return an independent statement carrying at least the same position.
	 */
	public abstract Statement copy();
	
	/**
	 * May return null when the statement contributes no postcondition.
	 */
	public abstract ExprNode createPostCondi();
}
