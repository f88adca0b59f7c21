/*
 * Defines the integer codes for the token kinds of the main language, one named constant per kind.
 * Any class that implements the interface can use the names without qualification. The numbering
 * belongs to this interface alone and does not match TypeParserTokenTypes: Struct is 14 here but 4
 * there. A code must therefore only be compared against constants from the same interface.
 */
package edu.melnevan.cs.antlr;

public interface SimpleTokenTypes {
	/**
	 * No constant has the value 2. The codes jump from EOF at 1 to NULL_TREE_LOOKAHEAD at 3 and
	 * then run without gaps up to Dot at 104.
	 */
	public static final int EOF = 1;
	public static final int NULL_TREE_LOOKAHEAD = 3;
	public static final int Sat = 4;
	/**
	 * ExtUnion (5) and Extunion (8) differ only in letter case but are separate codes, so the
	 * exact spelling decides which token is matched.
	 */
	public static final int ExtUnion = 5;
	public static final int AllEle = 6;
	public static final int ExistEle = 7;
	public static final int Extunion = 8;
	public static final int Applambda = 9;
	public static final int SigmaSym = 10;
	public static final int PiSym = 11;
	public static final int In = 12;
	public static final int Intv = 13;
	public static final int Struct = 14;
	public static final int Leftparathesis = 15;
	public static final int Rightparathesis = 16;
	public static final int Leftbracket = 17;
	public static final int Rightbracket = 18;
	public static final int Leftbrace = 19;
	public static final int Rightbrace = 20;
	public static final int Add = 21;
	public static final int Minus = 22;
	public static final int Multi = 23;
	public static final int Div = 24;
	public static final int And = 25;
	public static final int Imply = 26;
	public static final int Or = 27;
	/**
	 * GE and LE (28, 29) are distinct from Gr and Le (34, 35); LE and Le differ only in case, so
	 * 29 and 35 must not be confused.
	 */
	public static final int GE = 28;
	public static final int LE = 29;
	public static final int NE = 30;
	public static final int EQ = 31;
	public static final int Def = 32;
	public static final int AS = 33;
	public static final int Gr = 34;
	public static final int Le = 35;
	public static final int IsIn = 36;
	public static final int QM = 37;
	public static final int CM = 38;
	public static final int CL = 39;
	public static final int AT = 40;
	public static final int ConAnd = 41;
	public static final int ConOr = 42;
	public static final int InStruct = 43;
	public static final int UniCon = 44;
	public static final int ForAll = 45;
	public static final int Exist = 46;
	public static final int Semi = 47;
	public static final int While = 48;
	public static final int If = 49;
	public static final int Else = 50;
	public static final int Assert = 51;
	public static final int Skip = 52;
	public static final int Alloc = 53;
	public static final int IntType = 54;
	public static final int FloatType = 55;
	public static final int ByteType = 56;
	public static final int ShortType = 57;
	public static final int LongType = 58;
	public static final int CharType = 59;
	public static final int BoolType = 60;
	public static final int Glob = 61;
	public static final int FunDef = 62;
	public static final int TypeDef = 63;
	public static final int Set = 64;
	public static final int MSet = 65;
	public static final int MList = 66;
	public static final int List = 67;
	public static final int Map = 68;
	public static final int Func = 69;
	public static final int TParam = 70;
	public static final int Consts = 71;
	public static final int Predicts = 72;
	public static final int Extrainfo = 73;
	public static final int Id = 74;
	public static final int Provedby = 75;
	public static final int Ptype = 76;
	public static final int Status = 77;
	public static final int Group = 78;
	public static final int Type = 79;
	public static final int Not = 80;
	public static final int Ptr = 81;
	public static final int MSTDef = 82;
	/**
	 * The all-capital names from CLASSOF onward continue the same sequence at 86 rather than
	 * starting a new range.
	 */
	public static final int Identifier = 83;
	public static final int Int = 84;
	public static final int WS = 85;
	public static final int CLASSOF = 86;
	public static final int MEMSCOPE = 87;
	public static final int ASVMSCOPE = 88;
	public static final int NEWMEMORY = 89;
	public static final int EQMINUSNEW = 90;
	public static final int DISTINCT = 91;
	public static final int RHO = 92;
	public static final int ANEW = 93;
	public static final int OBJECT = 94;
	public static final int AFTER = 95;
	public static final int SATISFYING = 96;
	public static final int RESULT_KEY = 97;
	public static final int FUNCAPP_KEY = 98;
	public static final int LET = 99;
	public static final int StringLiteral = 100;
	public static final int CharLiteral = 101;
	public static final int Mod = 102;
	public static final int TAB = 103;
	public static final int Dot = 104;
}
