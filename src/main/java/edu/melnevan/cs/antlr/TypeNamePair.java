/*
 * Pairs a name with a type. equals compares both parts with their own equals and treats any
 * non-TypeNamePair as unequal; toString prints name:type.
 */
package edu.melnevan.cs.antlr;

public class TypeNamePair
{
	String name;
	TypeForExprNode type;
	
	public TypeNamePair(String n, TypeForExprNode t)
	{
		this.name = n;
		this.type = t;
	}
	
	public boolean equals(Object o)
	{
		if(o instanceof TypeNamePair)
		{
			if(this.name.equals(((TypeNamePair)o).name) && this.type.equals(((TypeNamePair)o).type))
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	public String getName()
	{
		return name;
	}
	
	public TypeForExprNode getType()
	{
		return type;
	}
	
	public String toString()
	{
		return (name + ":" + type.toString());
	}
}
