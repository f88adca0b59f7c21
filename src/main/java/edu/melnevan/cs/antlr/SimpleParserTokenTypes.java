/*
 * Integer token-type codes for the specification-language parser. Each constant names one token
 * kind: keywords, type names, operators, brackets and literals. As interface fields they are
 * implicitly public, static and final, so they can be read as SimpleParserTokenTypes.X or
 * inherited by implementing the interface. The values must stay unique, because tokens are told
 * apart only by these ints.
 */
package edu.melnevan.cs.antlr;

public interface SimpleParserTokenTypes {
	/**
	 * EOF and NULL_TREE_LOOKAHEAD hold the ANTLR codes for end of input and tree lookahead;
	 * parser-defined tokens start at 4.
	 */
	public final int EOF=1;
	public final int NULL_TREE_LOOKAHEAD=3;
	public final int Sat=4;
	public final int ExtUnion=5;
	public final int AllEle=6;
	public final int ExistEle=7;
	/**
	 * Extunion is a separate token from ExtUnion (5) and differs only in letter case, so
	 * references must match the exact spelling.
	 */
	public final int Extunion=8;
	public final int Applambda=9;
	public final int SigmaSym=10;
	public final int PiSym=11;
	public final int In=12;
	public final int Intv=13;
	public final int Struct=14;
	public final int Leftparathesis=15;
	public final int Rightparathesis=16;
	public final int Leftbracket=17;
	public final int Rightbracket=18;
	public final int Leftbrace=19;
	public final int Rightbrace=20;
	public final int Add=21;
	public final int Minus=22;
	public final int Multi=23;
	public final int Div=24;
	public final int And=25;
	public final int Imply=26;
	public final int Or=27;
	public final int GE=28;
	public final int LE=29;
	public final int NE=30;
	public final int EQ=31;
	public final int Def=32;
	public final int AS=33;
	public final int Gr=34;
	public final int Le=35;
	public final int IsIn=36;
	public final int QM=37;
	public final int CM=38;
	public final int CL=39;
	public final int AT=40;
	public final int ConAnd=41;
	public final int ConOr=42;
	public final int InStruct=43;
	public final int UniCon=44;
	public final int ForAll=45;
	public final int Exist=46;
	/**
	 * Semi is a separate token from SEMI (107), so the two are not interchangeable.
	 */
	public final int Semi=47;
	public final int While=48;
	public final int If=49;
	public final int Else=50;
	public final int Assert=51;
	public final int Skip=52;
	public final int Alloc=53;
	public final int IntType=54;
	public final int FloatType=55;
	public final int ByteType=56;
	public final int ShortType=57;
	public final int LongType=58;
	public final int CharType=59;
	public final int BoolType=60;
	public final int Glob=61;
	public final int FunDef=62;
	public final int TypeDef=63;
	/**
	 * Set, List and Map here are int fields, not the java.util types. In an implementing class, a
	 * simple name such as List used as an expression resolves to this field.
	 */
	public final int Set=64;
	public final int MSet=65;
	public final int MList=66;
	public final int List=67;
	public final int Map=68;
	public final int Func=69;
	public final int TParam=70;
	public final int Consts=71;
	public final int Predicts=72;
	public final int Extrainfo=73;
	public final int Id=74;
	public final int Provedby=75;
	public final int Ptype=76;
	public final int Status=77;
	public final int Group=78;
	public final int Type=79;
	public final int Not=80;
	public final int Ptr=81;
	public final int MSTDef=82;
	/**
	 * Identifier is a separate token from Id (74).
	 */
	public final int Identifier=83;
	public final int Int=84;
	public final int WS=85;
	public final int CLASSOF=86;
	public final int MEMSCOPE=87;
	public final int ASVMSCOPE=88;
	public final int NEWMEMORY=89;
	public final int EQMINUSNEW=90;
	public final int DISTINCT=91;
	public final int RHO=92;
	public final int ANEW=93;
	public final int OBJECT=94;
	public final int AFTER=95;
	public final int SATISFYING=96;
	public final int RESULT_KEY=97;
	public final int FUNCAPP_KEY=98;
	public final int LET=99;
	public final int StringLiteral=100;
	public final int CharLiteral=101;
	public final int Mod=102;
	public final int TAB=103;
	public final int Dot=104;
	public final int DoubleType=105;
	public final int AVALUE=106;
	public final int SEMI=107;
}
