header {
package edu.melnevan.cs.antlr;

import java.util.ArrayList;
import java.util.List;

import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.util.VariableNameUtils;
}

/**
 * Parser of the assertion language: formulas, types, function symbols and function definitions.
 * It reads back every text printed by getText2() of the ExprNode classes, getTypeExpString() and
 * getHeader()/getTail() of TypeForExprNode, and getDecString()/getDefString() of FuncSymbol and
 * Function.
 *
 * The start rules (expression, typeexp, funSymDec, fundeflet) end by matching the ";" the callers
 * append and do not match EOF: the callers then require LA(0) to be Semi (47) and LA(1) EOF. In
 * these rules and in typexp, the first syntax or lexical error ends the parse; its message goes
 * to getErmsg() and the rule returns null. expr, used alone by ExprNodeFactory.strToExpr, throws.
 *
 * Nodes are built untyped through ExprNodeFactory; TypeCheck assigns the types afterwards. Only
 * the variables declared by binders (forall, lambda, SIGMA, ...) carry a type here.
 */
class SimpleParser extends Parser;
options {
	k = 2;
	// the AST is never used, but setASTNodeClass needs the factory that buildAST creates
	buildAST = true;
	// not SimpleParser, Simple or TypeParser: their ...TokenTypes interfaces are kept in src
	exportVocab = SimpleGrammar;
	defaultErrorHandler = false;
}

// The codes 4..107 follow SimpleParserTokenTypes. Tokens without a literal are punctuation (made
// by the lexer) or are unused. The words in, Sat, object, after, satisfying, result, ptr, bool,
// setof, list, map and funcType are not reserved: they are matched as identifiers where the
// syntax expects them, so Java names such as System.in or this.list stay usable.
tokens {
	Sat;
	ExtUnion = "extunion";
	AllEle = "allele";
	ExistEle = "existele";
	Extunion;
	Applambda = "lambda";
	SigmaSym = "SIGMA";
	PiSym = "PI";
	In;
	Intv = "intv";
	Struct;
	Leftparathesis;
	Rightparathesis;
	Leftbracket;
	Rightbracket;
	Leftbrace;
	Rightbrace;
	Add;
	Minus;
	Multi;
	Div;
	And;
	Imply;
	Or;
	GE;
	LE;
	NE;
	EQ;
	Def;
	AS;
	Gr;
	Le;
	IsIn = "isIn";
	QM;
	CM;
	CL;
	AT;
	ConAnd;
	ConOr;
	InStruct;
	UniCon;
	ForAll = "forall";
	Exist = "exist";
	Semi;
	While;
	If;
	Else;
	Assert;
	Skip;
	Alloc;
	IntType = "int";
	FloatType = "float";
	ByteType = "byte";
	ShortType = "short";
	LongType = "long";
	CharType = "char";
	BoolType = "boolean";
	Glob;
	FunDef;
	TypeDef;
	Set;
	MSet = "makeSet";
	MList = "makeList";
	List;
	Map;
	Func;
	TParam;
	Consts;
	Predicts;
	Extrainfo;
	Id;
	Provedby;
	Ptype;
	Status;
	Group;
	Type;
	Not = "not";
	Ptr;
	MSTDef;
	Identifier;
	Int;
	WS;
	CLASSOF = "classOf";
	MEMSCOPE = "MSCPOF";
	ASVMSCOPE = "MSCV";
	NEWMEMORY = "NewMemory";
	EQMINUSNEW = "EQMinusNewMem";
	DISTINCT = "Distinct";
	RHO = "Rho";
	ANEW = "ANew";
	OBJECT;
	AFTER;
	SATISFYING;
	RESULT_KEY;
	FUNCAPP_KEY = "FuncApp";
	LET = "let";
	StringLiteral;
	CharLiteral;
	Mod;
	TAB;
	Dot;
	DoubleType = "double";
	AVALUE = "AValue";
	SEMI;
}

{
	// Messages of the errors met while parsing; never null.
	private List<String> ermsg = new ArrayList<String>();

	public List<String> getErmsg() {
		return ermsg;
	}

	public void reportError(RecognitionException ex) {
		ermsg.add(ex.toString());
	}

	public void reportError(String s) {
		ermsg.add(s);
	}

	// True if the next token is the (not reserved) word w.
	private boolean isWord(String w) throws TokenStreamException {
		return LA(1) == Identifier && w.equals(LT(1).getText());
	}

	// The factories give call nodes no symbol table, and SubstitutionUtils copies it when it
	// inlines a call. Like create() does for an operator, a call takes its object's table, or a
	// new one as createID() gives a name.
	private ExprNode withSymTab(ExprNode call) {
		if (call.getSymTab() == null) {
			List<ExprNode> obj = call.getOperantsNoCopy();
			SymTab st = obj.isEmpty() ? null : obj.get(0).getSymTab();
			call.setSymTab(st != null ? st : new SymTab());
		}
		return call;
	}

	// Predicate of the rule word: fails with a message that names the expected word.
	private boolean expectWord(String w) throws SemanticException, TokenStreamException {
		if (!isWord(w)) {
			Token t = LT(1);
			throw new SemanticException("expecting " + w + ", found '" + t.getText() + "'",
					getFilename(), t.getLine(), t.getColumn());
		}
		return true;
	}
}

// ---------------------------------------------------------------- start rules

expression returns [ExprNode e = null]
	:	e=expr Semi
		{
			// parentheses around the whole formula carry no meaning
			e.setBlock(false);
		}
	;
	exception
	catch [RecognitionException ex] {
		reportError(ex);
		e = null;
	}
	catch [TokenStreamException ex] {
		reportError(ex.toString());
		e = null;
	}

typeexp returns [TypeForExprNode t = null]
	:	t=typeBody Semi
	;
	exception
	catch [RecognitionException ex] {
		reportError(ex);
		t = null;
	}
	catch [TokenStreamException ex] {
		reportError(ex.toString());
		t = null;
	}

// Same as typeexp, but the ";" is optional and the input after the type is not looked at.
typexp returns [TypeForExprNode t = null]
	:	t=typeBody ( Semi )?
	;
	exception
	catch [RecognitionException ex] {
		reportError(ex);
		t = null;
	}
	catch [TokenStreamException ex] {
		reportError(ex.toString());
		t = null;
	}

// RetType name(T1 p1, T2 p2)
funSymDec returns [FuncSymbol f = null]
{
	TypeForExprNode t = null;
	List<TypeForExprNode> pts = new ArrayList<TypeForExprNode>();
	List<String> pns = new ArrayList<String>();
}
	:	t=typeBody n:Identifier parameters[pts, pns] Semi
		{
			f = new FuncSymbol(t, n.getText(), pts, pns);
		}
	;
	exception
	catch [RecognitionException ex] {
		reportError(ex);
		f = null;
	}
	catch [TokenStreamException ex] {
		reportError(ex.toString());
		f = null;
	}

// RetType name(T1 p1, T2 p2) := body
fundeflet returns [Function f = null]
{
	TypeForExprNode t = null;
	List<TypeForExprNode> pts = new ArrayList<TypeForExprNode>();
	List<String> pns = new ArrayList<String>();
	ExprNode b = null;
}
	:	t=typeBody n:Identifier parameters[pts, pns] Def b=expr Semi
		{
			b.setBlock(false);
			f = new Function(t, n.getText(), pts, pns, b);
		}
	;
	exception
	catch [RecognitionException ex] {
		reportError(ex);
		f = null;
	}
	catch [TokenStreamException ex] {
		reportError(ex.toString());
		f = null;
	}

// Fills the parameter types and names of a function symbol.
parameters[List<TypeForExprNode> pts, List<String> pns]
{
	Symbol s = null;
}
	:	Leftparathesis
		(	s=declaration { pts.add(s.getType()); pns.add(s.getText()); }
			(	CM s=declaration { pts.add(s.getType()); pns.add(s.getText()); }
			)*
		)?
		Rightparathesis
	;

// Never called. ExprNodeFactory.strToExpr calls expr() on a term without ";"; this rule lets
// the lookahead of expr accept the end of the input there.
exprAtEnd
{
	ExprNode e = null;
}
	:	e=expr EOF
	;

// ---------------------------------------------------------------- expressions

// One rule per level of getPriority(), lowest first. All binary operators are left-associative.
// The conditional (priority 0) is left-associative too: its printer leaves a conditional bare in
// the condition and parenthesises it in the branches.
expr returns [ExprNode e = null]
{
	ExprNode t = null, f = null;
}
	:	e=orExpr
		(	QM t=orExpr CL f=orExpr
			{ e = ExprNodeFactory.create(e, t, f); }
		)*
	;

// priority 3; allele and existele (priority 2) print their own parentheses, so they are primaries
orExpr returns [ExprNode e = null]
{
	ExprNode r = null;
	String op = null;
}
	:	e=andExpr
		(	( Or { op = "||"; } | ConAnd { op = "&"; } ) r=andExpr
			{ e = ExprNodeFactory.create(op, e, r); }
		)*
	;

// priority 4
andExpr returns [ExprNode e = null]
{
	ExprNode r = null;
}
	:	e=eqExpr
		(	And r=eqExpr
			{ e = ExprNodeFactory.create("&&", e, r); }
		)*
	;

// priority 5
eqExpr returns [ExprNode e = null]
{
	ExprNode r = null;
	String op = null;
}
	:	e=relExpr
		(	( EQ { op = "=="; } | NE { op = "!="; } | IsIn { op = "isIn"; } ) r=relExpr
			{ e = ExprNodeFactory.create(op, e, r); }
		)*
	;

// priority 6
relExpr returns [ExprNode e = null]
{
	ExprNode r = null;
	String op = null;
}
	:	e=addExpr
		(	( Le { op = "<"; } | LE { op = "<="; } | Gr { op = ">"; } | GE { op = ">="; } ) r=addExpr
			{ e = ExprNodeFactory.create(op, e, r); }
		)*
	;

// priority 7: "=>" shares the level of "+" and "-"
addExpr returns [ExprNode e = null]
{
	ExprNode r = null;
	String op = null;
}
	:	e=mulExpr
		(	( Add { op = "+"; } | Minus { op = "-"; } | Imply { op = "=>"; } ) r=mulExpr
			{ e = ExprNodeFactory.create(op, e, r); }
		)*
	;

// priority 8
mulExpr returns [ExprNode e = null]
{
	ExprNode r = null;
	String op = null;
}
	:	e=unaryExpr
		(	( Multi { op = "*"; } | Div { op = "/"; } | Mod { op = "%"; } ) r=unaryExpr
			{ e = ExprNodeFactory.create(op, e, r); }
		)*
	;

// priority 9. "(T)e" is a cast when T starts with a primitive type, or when T is a type and the
// token after ")" can only start an operand; "(a) - b" and "(a) * b" stay binary.
unaryExpr returns [ExprNode e = null]
{
	ExprNode o = null;
}
	:	Minus o=unaryExpr { e = ExprNodeFactory.create("-", o); }
	|	Not o=unaryExpr { e = ExprNodeFactory.create("not", o); }
	|	Multi o=unaryExpr { e = ExprNodeFactory.create("*", o); }
	|	ConAnd o=unaryExpr { e = ExprNodeFactory.create("&", o); }
	|	( Leftparathesis primitiveType ) => e=castExpr
	|	( Leftparathesis typeBody Rightparathesis castStart ) => e=castExpr
	|	e=postfixExpr
	;

castExpr returns [ExprNode e = null]
{
	TypeForExprNode t = null;
	ExprNode o = null;
}
	:	Leftparathesis t=typeBody Rightparathesis o=unaryExpr
		{ e = ExprNodeFactory.createCastExprNode(t, o); }
	;

// The tokens that can start an operand but cannot follow a parenthesised expression ("in" can,
// in "let x = (a) in (...)").
castStart
	:	{!isWord("in")}? Identifier
	|	Int | StringLiteral | CharLiteral | Leftparathesis | Not
	|	ForAll | Exist | AllEle | ExistEle | Applambda | SigmaSym | PiSym | Intv | ExtUnion
	|	MSet | MList | CLASSOF | ASVMSCOPE | NEWMEMORY | EQMINUSNEW | DISTINCT | RHO | ANEW
	|	AVALUE | LET
	;

// priority 10: a primary followed by field accesses, calls, indexes, "@n" and "->f"
postfixExpr returns [ExprNode e = null]
{
	String n = null;
	List<ExprNode> a = null;
	ExprNode i = null;
}
	:	e=primary
		(	options { greedy = true; }
		:	Dot Leftparathesis MEMSCOPE m:Identifier Rightparathesis a=argList
			{ e = withSymTab(ExprNodeFactory.createMemoryScopeMemberFunctionCall(m.getText(), e, a)); }
		|	Dot n=nameSeg { a = null; } ( a=argList )?
			{
				if (a == null)
					e = ExprNodeFactory.createFieldAccessExpr(n, e);
				else
					e = withSymTab(ExprNodeFactory.createMemberFunctionCall(n, e, a));
			}
		|	Leftbracket i=expr Rightbracket
			{ e = ExprNodeFactory.create("[", e, i); }
		|	AT p:Int
			{ e = ExprNodeFactory.createAT(e, Integer.parseInt(p.getText())); }
		|	InStruct s:Identifier
			{ e = ExprNodeFactory.createInstr(e, s.getText(), null); }
		)*
	;

primary returns [ExprNode e = null]
{
	String n = null, op = null;
	List<ExprNode> a = null, xs = new ArrayList<ExprNode>();
	List<String> ns = null, ids = new ArrayList<String>();
	List<Symbol> ds = new ArrayList<Symbol>();
	ExprNode x = null, y = null, b = null, c = null;
	Symbol d = null;
	SymTab st = new SymTab();
	TypeForExprNode t = null;
}
	:	// name, dotted name or call; the constants true, false, null, vset, vlist, unknown
		n=dottedName ( a=argList )?
		{
			if (a == null)
				e = ExprNodeFactory.createConst(n);
			if (e == null)
				e = VariableNameUtils.constructExprNodeFromID(n, a);
			if (a != null)
				e = withSymTab(e);
		}
	|	i:Int { e = ExprNodeFactory.createInt(i.getText()); }
	|	s:StringLiteral
		{
			String lit = s.getText();
			e = ExprNodeFactory.createStringConst(lit.substring(1, lit.length() - 1));
		}
	|	ch:CharLiteral { e = ExprNodeFactory.createCharConst(ch.getText().charAt(1)); }
	|	// (FuncApp f ,a ,b)
		Leftparathesis FUNCAPP_KEY x=expr ( CM y=expr { xs.add(y); } )* Rightparathesis
		{ e = ExprNodeFactory.createFuncAppExprNode(x, xs); }
	|	Leftparathesis e=expr Rightparathesis
		{
			// kept for the printers that do not re-derive parentheses, e.g. "(int)(a + b)"
			if (e.getPriority() < 10)
				e.setBlock(true);
		}
	|	// <result:P>
		Le word["result"] CL r:Int Gr
		{ e = ExprNodeFactory.createResultExprNode(Integer.parseInt(r.getText()), null); }
	|	// forall (T1 x;T2 y;) (body), exist (...) (...)
		( ForAll { op = "forall"; } | Exist { op = "exist"; } )
		Leftparathesis ( d=declaration Semi { st.insert(d); } )* Rightparathesis
		Leftparathesis b=expr Rightparathesis
		{ e = ExprNodeFactory.createQuan(b, st, op); }
	|	// allele (x y) in (S) (body)
		AllEle Leftparathesis ns=nameList Rightparathesis word["in"]
		Leftparathesis c=expr Rightparathesis Leftparathesis b=expr Rightparathesis
		{ e = ExprNodeFactory.createAllEleSet(ns, c, b); }
	|	// existele ( x y) in (S) (body)
		ExistEle Leftparathesis ns=nameList Rightparathesis word["in"]
		Leftparathesis c=expr Rightparathesis Leftparathesis b=expr Rightparathesis
		{ e = ExprNodeFactory.createExistEleSet(ns, c, b); }
	|	// lambda (T x)(body) in (S) over a set; lambda (T x, T y)(body) as a function
		Applambda Leftparathesis
		(	d=declaration { ds.add(d); }
			( CM d=declaration { ds.add(d); } )*
		)?
		Rightparathesis Leftparathesis b=expr Rightparathesis
		(	{isWord("in")}? word["in"] Leftparathesis c=expr Rightparathesis
		)?
		{
			if (c == null)
				e = ExprNodeFactory.createLambdaFunc(ds, b);
			else if (ds.size() == 1)
				e = ExprNodeFactory.createLambdaSet(ds.get(0), b, c);
			else
				throw new SemanticException("a lambda over a set binds one variable",
						getFilename(), LT(0).getLine(), LT(0).getColumn());
		}
	|	// SIGMA (T x)(body) in (S)
		SigmaSym Leftparathesis d=declaration Rightparathesis Leftparathesis b=expr Rightparathesis
		word["in"] Leftparathesis c=expr Rightparathesis
		{ e = ExprNodeFactory.createSigmaExpr(d, b, c); }
	|	// PI (T x)(body) in (S)
		PiSym Leftparathesis d=declaration Rightparathesis Leftparathesis b=expr Rightparathesis
		word["in"] Leftparathesis c=expr Rightparathesis
		{
			e = ExprNodeFactory.createPiExpr(d, b, c);
			// the type synthesised from the untyped operands is cached; leave it to TypeCheck
			e.setType(null);
		}
	|	Intv Leftparathesis x=expr CM y=expr Rightparathesis
		{ e = ExprNodeFactory.createIntv(x, y); }
	|	ExtUnion Leftparathesis x=expr Rightparathesis
		{
			e = ExprNodeFactory.createEUnionExprNode(x);
			// as for PI
			e.setType(null);
		}
	|	MSet Leftparathesis x=expr Rightparathesis
		{ e = ExprNodeFactory.createMakeSetExprNode(x); }
	|	MList Leftparathesis x=expr Rightparathesis
		{ e = ExprNodeFactory.createMakeListExprNode(x); }
	|	CLASSOF Leftparathesis x=expr Rightparathesis
		{ e = ExprNodeFactory.createClassOfExpr(x); }
	|	// MSCV(name), MSCV(Rho:P:S)
		ASVMSCOPE Leftparathesis
		(	v:Identifier { e = ExprNodeFactory.createMSCVExprNode(v.getText()); }
		|	x=rho { e = ExprNodeFactory.createMSCVExprNode(x); }
		)
		Rightparathesis
	|	e=rho
	|	NEWMEMORY Leftparathesis x=expr CM p:Int Rightparathesis
		{ e = ExprNodeFactory.createNewMemExprNode(x, Integer.parseInt(p.getText())); }
	|	EQMINUSNEW Leftparathesis x=expr CM y=expr CM q:Int Rightparathesis
		{ e = ExprNodeFactory.createEQMinusNewMemExprNode(x, y, Integer.parseInt(q.getText())); }
	|	// Distinct (x in c1, y in c2)(body)
		DISTINCT Leftparathesis
		id1:Identifier word["in"] x=expr { ids.add(id1.getText()); xs.add(x); }
		(	CM id2:Identifier word["in"] x=expr { ids.add(id2.getText()); xs.add(x); }
		)*
		Rightparathesis Leftparathesis b=expr Rightparathesis
		{ e = ExprNodeFactory.createDistinct(ids, xs, b); }
	|	// ANew T object name after(P) satisfying (c)
		ANEW t=typeBody word["object"] o:Identifier word["after"]
		Leftparathesis w:Int Rightparathesis word["satisfying"] Leftparathesis c=expr Rightparathesis
		{ e = ExprNodeFactory.createANewObjectAfterExprNode(Integer.parseInt(w.getText()), o.getText(), c, t); }
	|	// AValue (T name) Sat (c)
		AVALUE Leftparathesis t=typeBody av:Identifier Rightparathesis word["Sat"]
		Leftparathesis c=expr Rightparathesis
		{ e = ExprNodeFactory.createAValueSatExprNode(av.getText(), t, c); }
	|	// let x = e in (body); the printer joins several bindings without a separator
		LET
		(	lv:Identifier AS x=expr { ids.add(lv.getText()); xs.add(x); }
		)+
		word["in"] Leftparathesis b=expr Rightparathesis
		{ e = ExprNodeFactory.createLetExprNode(ids, xs, b); }
	;

// Rho:P:S
rho returns [ExprNode e = null]
	:	RHO CL p:Int CL s:Int
		{ e = ExprNodeFactory.createRhoAtPPT(Integer.parseInt(p.getText()), Integer.parseInt(s.getText())); }
	;

argList returns [List<ExprNode> a = new ArrayList<ExprNode>()]
{
	ExprNode x = null;
}
	:	Leftparathesis
		(	x=expr { a.add(x); }
			( CM x=expr { a.add(x); } )*
		)?
		Rightparathesis
	;

nameList returns [List<String> ns = new ArrayList<String>()]
	:	( n:Identifier { ns.add(n.getText()); } )*
	;

// a.b.c, kept as one string; stops before ".(" (MSCPOF calls). Reserved words are accepted after
// a dot, as in Math.PI.
dottedName returns [String n = null]
{
	String s = null;
}
	:	i:Identifier { n = i.getText(); }
		(	options { greedy = true; }
		:	Dot s=nameSeg { n = n + "." + s; }
		)*
	;

nameSeg returns [String n = null]
{
	n = LT(1).getText();
}
	:	Identifier
	|	ExtUnion | AllEle | ExistEle | Applambda | SigmaSym | PiSym | Intv | IsIn | ForAll | Exist
	|	MSet | MList | Not | CLASSOF | MEMSCOPE | ASVMSCOPE | NEWMEMORY | EQMINUSNEW | DISTINCT
	|	RHO | ANEW | FUNCAPP_KEY | LET | AVALUE
	;

// A word that is reserved only where it is expected, e.g. the "in" of allele.
word[String w]
	:	{expectWord(w)}? Identifier
	;

// ---------------------------------------------------------------- types

// A declaration "T x" of a binder or a parameter; "T x[]" is the form getHeader()/getTail() print
// for arrays.
declaration returns [Symbol s = null]
{
	TypeForExprNode t = null;
}
	:	t=typeBody n:Identifier
		( Leftbracket Rightbracket { t = TypeForExprNode.createArrayType(t); } )*
		{ s = new Symbol(n.getText(), t); }
	;

// T, T *, T[]
typeBody returns [TypeForExprNode t = null]
	:	t=baseType
		(	options { greedy = true; }
		:	Multi { t = TypeForExprNode.createPointer(t); }
		|	Leftbracket Rightbracket { t = TypeForExprNode.createArrayType(t); }
		)*
	;

baseType returns [TypeForExprNode t = null]
{
	TypeForExprNode x = null, y = null;
	List<TypeForExprNode> ts = null;
	String n = null;
}
	:	t=primitiveType
	|	{isWord("ptr")}? Identifier { t = TypeForExprNode.createPtr(); }
	|	{isWord("bool")}? Identifier { t = TypeForExprNode.createBoolType(); }
	|	{isWord("setof")}? Identifier Leftparathesis x=typeBody Rightparathesis
		{ t = TypeForExprNode.createSetType(x); }
	|	{isWord("list")}? Identifier Leftparathesis x=typeBody Rightparathesis
		{ t = TypeForExprNode.createListType(x); }
	|	{isWord("map")}? Identifier Leftparathesis x=typeBody CM y=typeBody Rightparathesis
		{
			t = new TypeForExprNode();
			t.makemap(x, y);
		}
	|	// funcType(A, B : R)
		{isWord("funcType")}? Identifier Leftparathesis { ts = new ArrayList<TypeForExprNode>(); }
		(	x=typeBody { ts.add(x); }
			( CM x=typeBody { ts.add(x); } )*
		)?
		CL y=typeBody Rightparathesis
		{ t = TypeForExprNode.createFuncType(ts, y); }
	|	// pattern parameter <P>
		Le p:Identifier Gr { t = TypeForExprNode.createPatternParameter(p.getText()); }
	|	// class or type variable, with type arguments; Set, List and Map are containers whose
		// element type is unknown
		n=dottedName ( Le ts=typeList Gr )?
		{
			if (ts == null && n.equals("Set")) {
				t = TypeForExprNode.createSetType(null);
			} else if (ts == null && n.equals("List")) {
				t = TypeForExprNode.createListType(null);
			} else if (ts == null && n.equals("Map")) {
				t = new TypeForExprNode();
				t.makemap(null, null);
			} else {
				t = TypeForExprNode.createClassType(n);
				if (ts != null)
					t.setArgsForParameteredType(ts);
			}
		}
	;

primitiveType returns [TypeForExprNode t = new TypeForExprNode()]
	:	IntType { t.makeint(); }
	|	BoolType { t.makebool(); }
	|	CharType { t.makeChar(); }
	|	ByteType { t.makeByte(); }
	|	ShortType { t.makeShort(); }
	|	LongType { t.makeLong(); }
	|	FloatType { t.makeFloat(); }
	|	DoubleType { t.makeDouble(); }
	;

typeList returns [List<TypeForExprNode> ts = new ArrayList<TypeForExprNode>()]
{
	TypeForExprNode x = null;
}
	:	x=typeBody { ts.add(x); }
		( CM x=typeBody { ts.add(x); } )*
	;


/**
 * Lexer of the assertion language. The input comes from String.getBytes(), so any byte may occur
 * inside string and char literals.
 */
class SimpleLexer extends Lexer;
options {
	k = 2;
	exportVocab = SimpleGrammar;
	charVocabulary = '\3'..'\377';
	testLiterals = false;
}

WS
	:	(	' '
		|	'\t'
		|	'\r'
		|	'\n' { newline(); }
		)
		{ $setType(Token.SKIP); }
	;

Identifier
	options { testLiterals = true; }
	:	( 'a'..'z' | 'A'..'Z' | '_' | '$' ) ( 'a'..'z' | 'A'..'Z' | '_' | '$' | '0'..'9' )*
	;

Int
	:	( '0'..'9' )+
	;

// printed without escapes, see StringConstExprNode and CharConstExprNode
StringLiteral
	:	'"' ( ~'"' )* '"'
	;

CharLiteral
	:	'\'' . '\''
	;

Leftparathesis : '(' ;
Rightparathesis : ')' ;
Leftbracket : '[' ;
Rightbracket : ']' ;
Add : '+' ;
Multi : '*' ;
Div : '/' ;
Mod : '%' ;
QM : '?' ;
CM : ',' ;
AT : '@' ;
Semi : ';' ;
Dot : '.' ;
Or : "||" ;
NE : "!=" ;

// -, ->
Minus : '-' ( '>' { $setType(InStruct); } )? ;

// &, &&
ConAnd : '&' ( '&' { $setType(And); } )? ;

// =, ==, =>
AS : '=' ( '=' { $setType(EQ); } | '>' { $setType(Imply); } )? ;

// >, >= (no ">>": "A<B<C>>" closes two type argument lists)
Gr : '>' ( '=' { $setType(GE); } )? ;

// <, <=
Le : '<' ( '=' { $setType(LE); } )? ;

// :, :=
CL : ':' ( '=' { $setType(Def); } )? ;
