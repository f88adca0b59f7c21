/*
 * Integer token codes for a smaller type-declaration vocabulary, numbered 1 and then 3 to 55 with
 * no value 2. Names overlap SimpleTokenTypes but the numbers do not: IntType is 7 here and 54
 * there, so codes from the two interfaces must not be mixed.
 */
package edu.melnevan.cs.antlr;

public interface TypeParserTokenTypes {
	public static final int EOF = 1;
	public static final int NULL_TREE_LOOKAHEAD = 3;
	public static final int Struct = 4;
	public static final int Leftbrace = 5;
	public static final int Rightbrace = 6;
	public static final int IntType = 7;
	public static final int BoolType = 8;
	public static final int Identifier = 9;
	public static final int Set = 10;
	public static final int Leftparathesis = 11;
	public static final int Rightparathesis = 12;
	public static final int Map = 13;
	public static final int CM = 14;
	public static final int List = 15;
	public static final int Leftbracket = 16;
	/**
	 * Int (17) is a separate code from IntType (7).
	 */
	public static final int Int = 17;
	public static final int Rightbracket = 18;
	public static final int Multi = 19;
	public static final int Consts = 20;
	public static final int Minus = 21;
	public static final int ConAnd = 22;
	public static final int Div = 23;
	public static final int And = 24;
	public static final int Or = 25;
	public static final int InStruct = 26;
	public static final int Add = 27;
	public static final int GE = 28;
	public static final int LE = 29;
	public static final int EQ = 30;
	public static final int Gr = 31;
	public static final int Le = 32;
	public static final int IsIn = 33;
	public static final int NE = 34;
	public static final int QM = 35;
	public static final int CL = 36;
	public static final int MSet = 37;
	public static final int Semi = 38;
	public static final int ConOr = 39;
	public static final int AT = 40;
	public static final int UniCon = 41;
	public static final int ForAll = 42;
	public static final int Exist = 43;
	public static final int AS = 44;
	public static final int Alloc = 45;
	public static final int Skip = 46;
	public static final int If = 47;
	public static final int Else = 48;
	public static final int While = 49;
	public static final int Assert = 50;
	public static final int Glob = 51;
	public static final int FunDef = 52;
	public static final int Def = 53;
	public static final int TypeDef = 54;
	/**
	 * Extist (55) and Exist (43) are separate codes.
	 */
	public static final int Extist = 55;
}
