/*
 * Builds ExprNode trees for an expression language: constants, identifiers, unary and binary
 * operators, binder forms (lambda, SIGMA, PI, ITE, allele, existele), calls and program-point
 * nodes, plus parsing from text through SimpleLexer and SimpleParser. Most factories follow one
 * pattern. They create a node subclass and fill its operator, operand list, display text and
 * symbol table. They then call some of getType, setParathesis and synthesisTypeFromOpnds so the
 * node derives its type from its operands. getBlock reuses createInstr, the unary create and
 * createLambdaSet to describe the memory reachable through a pointer. The constant nodes further
 * down are built once, during class initialisation, by createConst.
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.TypeUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.Expression;

/**
 * Factory class for creating different kinds of ExprNode objects from
 * different kinds of resources.
 * 
 * 
 */
public class ExprNodeFactory {

	static SymTab vt;

	static List<String> head = new ArrayList<String>();
	static List<String> tail = new ArrayList<String>();

	/**
	 * Negates a node. An EQExprNode is flipped to the opposite operator on copies of both
	 * operands, so a == b becomes a != b and a != b becomes a == b. Any other node is wrapped in a
	 * "not" node. The result keeps t1's block flag and symbol table, and a null t1 yields null.
	 */
	public static ExprNode createNot(ExprNode t1) {
		ExprNode ret = null;

		if (t1 != null) {
			if (!(t1 instanceof EQExprNode)) {
				ret = create("not", t1);
			} else if (t1.operator.equals("!=")) {
				ret = create("==", t1.operants.get(0).copy(),
						t1.operants.get(1).copy());
			} else {
				ret = create("!=", t1.operants.get(0).copy(),
						t1.operants.get(1).copy());
			}
			if (ret != null)
				ret.setBlock(t1.isBlock);
		}

		// ret can only be non-null when t1 was non-null, so t1.getSymTab() is never reached with a
		// null t1.
		if (ret != null)
			ret.setSymTab(t1.getSymTab());
		if (ret != null)
			ret.getType();
		return ret;

	}

	public static ExprNode createUndefinedExprNode() {
		return new UndefinedExprNode();
	}

	/**
	 * Builds the call node and derives its type from the target object and arguments before
	 * returning it.
	 */
	public static MemberFunctionCallExprNode createMemberFunctionCall(
			String fname, ExprNode objExpr, List<ExprNode> realArgs) {
		MemberFunctionCallExprNode ret = new MemberFunctionCallExprNode(fname,
				objExpr, realArgs);
		ret.synthesisTypeFromOpnds();

		return ret;
	}

	/**
	 * Builds a quantifier node over every identifier in st. The text is the operator, then each id
	 * wrapped in its type's header and tail and ended by ';', then t1's text. Example: operator Q,
	 * ids i and j, body B gives "Q (Hi i Ti;Hj j Tj;) B", where H and T are each id's header and
	 * tail. st must be non-null. When t1 is null the node is still returned, with a null operand
	 * and empty text.
	 */
	public static ExprNode createQuan(ExprNode t1, SymTab st, String oprtr) {
		ExprNode ret = null;

		ret = new QuanExprNode();
		ret.setSyTab(st);
		ret.operator = oprtr;
		ret.operants.add(0, t1);
		ret.text = "";
		if (t1 != null) {
			ret.text = oprtr + " (";
			for (Object ob : st.getIdList()) {
				ret.text += st.lookup(ob.toString()).type.getHeader() + " ";
				ret.text += ob.toString();
				ret.text += st.lookup(ob.toString()).type.getTail() + ";";
			}
			ret.text += ") ";
			ret.text += t1.text;

		}
		if (ret != null)
			ret.getType();
		ret.setParathesis();
		return ret;
	}

	public static ExprNode createAT(ExprNode t1, int at) {
		ExprNode ret = null;

		// Unlike createQuan, the half-built node is dropped and null is returned when t1 is null.
		ret = new ATExprNode();
		((ATExprNode) ret).atPos = at;
		ret.operator = "@";

		if (t1 != null) {

			// The operand is a copy, so later changes to t1 do not reach this node; the text
			// becomes e.g. "(x) @ 3".
			ret.operants.add(0, t1.copy());
			ret.text = "(" + t1.getText2() + ") @ " + at;
			ret.setSymTab(t1.getSymTab());

			ret.getType();
			ret.setParathesis();
			ret.synthesisTypeFromOpnds();
			return ret;

		} else {
			return null;
		}

	}

	/**
	 * Parses one expression from the string with the generated lexer and parser. The bytes come
	 * from the platform default charset. Any exception, including a null term, is printed and
	 * turns into a null result, so callers must check for null.
	 */
	public static ExprNode strToExpr(String term) {
		ExprNode ret = null;

		InputStream stream;
		try {
			stream = new ByteArrayInputStream(term.getBytes());
			SimpleLexer lexer = new SimpleLexer(stream);
			SimpleParser parser = new SimpleParser(lexer);
			ret = parser.expr();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;

	}

	/** Create blocked locations from a pointer expression */
	public static Set<String> getBlock(ExprNode e, Boolean isFirst) {
		// Collects text descriptions of the locations reachable through pointer e. A null or
		// error-typed e, or a non-pointer, gives an empty set. A pointer to a struct recurses on
		// the address of each field access e -> f. A pointer to an array gives one lambda set over
		// the indices 0 up to e.length. Any other pointee gives "makeSet(e)". isFirst is not read
		// here.
		Set<String> ret = new HashSet<String>();
		ExprNode exp;
		ExprNode exp2;
		TypeForExprNode t;

		// The type is fetched once here and reused by every later branch through t.
		if (e != null && !(t = e.getType()).isErrorType()) {

			if (t.getname().equals("Pointer")) {
				t = t.forPointer;
				if (t.getname().equals("Struct") || t.getname().equals("Array")) {

					if (t.getname().equals("Struct")) {
						// Each field access is typed from the struct's own symbol table, and its
						// address goes back through getBlock, so each field is expanded by the
						// same rules as e.
						Iterator i = t.forStruct.getIdList().iterator();
						while (i.hasNext()) {
							String name = i.next().toString();
							exp = createInstr(e, name, t.forStruct
									.lookup(name).type);
							exp2 = create("&", exp);
							ret.addAll(getBlock(exp2, true));
						}

						return ret;
					}

					if (t.getname().equals("Array")) {
						// The bound symbol and the index identifier built below share the name
						// "ind", which ties the lambda body's e[ind] to the bound variable.
						Symbol sb = new Symbol("ind", TypeForExprNode
								.createIntType());
						ExprNode lambdaExpr = create(
								"&",
								create("[", e.copy(), createID("ind",
										TypeForExprNode.createIntType())));
						ExprNode mBlock = createLambdaSet(
								sb,
								lambdaExpr,
								createIntv(
										ExprNodeFactory.createInt("0"),
										createFieldAccessExpr("length",
												e.copy())));
						ret.add(mBlock.getText2());

					}

				} else {

					// Uses e's toString, not getText2 as the array branch does.
					ret.add("makeSet(" + e + ")");

				}
			}
		}

		return ret;
	}

	/**
	 * set the symbol table used as memory scope map
	 * 
	 * */
	public static void setMemScopeMap(SymTab vtab) {
		vt = vtab;

	}

	/* create constant expressions */

	public static ExprNode createConst(String cons) {
		// Only the literals true and false (bool), null (pointer), vset and vlist (set or list
		// with a null element type) and unknown (type left as a fresh TypeForExprNode) are
		// accepted. Any other string, including numbers, returns null; createInt handles integers.
		// Each accepted constant gets a new empty SymTab.
		ExprNode ret = new BasicExprNode();
		ret.setType(new TypeForExprNode());

		if (cons.equals("true") || cons.equals("false")) {
			ret.getType().makebool();
		}

		else if (cons.equals("null")) {
			ret.getType().makePtr();
		}

		else if (cons.equals("vset")) {
			ret.getType().makeset(null);
		} else if (cons.equals("vlist")) {
			ret.getType().makelist(null);
		}

		else if (cons.equals("unknown")) {
		}

		else {
			ret = null;
		}

		if (ret != null) {
			ret.text = cons;
		}
		if (ret != null)
			ret.setSymTab(new SymTab());
		if (ret != null)
			ret.getType();
		return ret;
	}

	/**
	 * These are single shared instances created at class initialisation; changing a field of one
	 * changes it for every caller that uses the same field.
	 */
	public static ExprNode trueExprNode = ExprNodeFactory.createConst("true");
	public static ExprNode falseExprNode = ExprNodeFactory.createConst("false");
	public static ExprNode nullExprNode = ExprNodeFactory.createConst("null");
	public static ExprNode vsetExprNode = ExprNodeFactory.createConst("vset");
	public static ExprNode vlistExprNode = ExprNodeFactory.createConst("vlist");

	/**
	 * The value string is stored as the text without parsing, so any string is accepted. The node
	 * is flagged as a constant and given an empty SymTab.
	 */
	public static ExprNode createInt(String value) {
		ExprNode ret = new BasicExprNode();
		ret.setType(new TypeForExprNode());
		ret.getType().makeint();
		ret.text = value;
		ret.isAConst = true;
		ret.setSymTab(new SymTab());
		if (ret != null)
			ret.getType();
		return ret;
	}

	/* create copy expressions */
	public static ExprNode createID(String name, TypeForExprNode t) {
		// The type is copied, so later edits to the node's type do not alter the caller's object;
		// a null type stays null.
		if (t != null)
			t = t.copy();
		ExprNode ret = new BasicExprNode();
		ret.setType(t);
		ret.text = name;
		((BasicExprNode) ret).IDName = name;
		// Identifiers are marked isLeft, as are the ->, ., [ and * nodes built below.
		ret.isLeft = true;
		ret.setSymTab(new SymTab());
		if (ret != null)
			ret.getType();
		return ret;
	}

	/* create structure expressions */
	public static ExprNode createInstr(ExprNode t1, String name,
			TypeForExprNode t) {
		ExprNode ret;

		// For t1 with text "p" and name "next", the text becomes "p -> next". The node shares t1's
		// symbol table and holds t1 itself, not a copy.
		if (t1 != null && name != null) {
			ret = new StructExprNode();
			((StructExprNode) ret).IDName = name;
			ret.setType(t);
			// The text has the form "e -> field".
			ret.text = t1.text + " -> " + name;
			ret.operator = "->";
			ret.operants.add(t1);
			ret.setSymTab(t1.getSymTab());
			ret.isLeft = true;
			return ret;
		}

		else {
			// Bad input yields an ErrorExprNode rather than null, unlike createDot.
			System.err.println("Wrong -> expression is created!");
			return new ErrorExprNode();
		}

	}

	/* create dot structure access expressions */
	public static ExprNode createDot(ExprNode t1, String name, TypeForExprNode t) {
		ExprNode ret;
		TypeForExprNode type = null;
		// The text has the form "t1.name" and the scope is t1's; a null t1 or name returns null.
		if (t1 != null && name != null) {
			ret = new DotExprNode();
			((DotExprNode) ret).IDName = name;
			ret.setType(type);
			ret.text = t1.text + "." + name;
			ret.setType(type);
			ret.operator = ".";
			ret.operants.add(t1);
			ret.setSymTab(t1.getSymTab());
			ret.isLeft = true;
			return ret;
		}

		else {
			System.err.println("An null dot expression created!");
			return null;
		}
	}

	/* Create binary operation expressions */
	public static ExprNode create(String opr, ExprNode t1, ExprNode t2) {
		ExprNode ret = null;
		if (t1 != null && t2 != null) {

			if (opr.equals("+")) {

				ret = new AddExprNode();
				ret.operator = opr;
				ret.operants.add(0, t1);
				ret.operants.add(1, t2);
				ret.text = "";
				if (t1 != null && t2 != null)
					ret.text = t1.text + " " + opr + " " + t2.text;
			}

			else if (opr.equals("intv")) {

				// The type is set here to a set of ints before the common type steps at the end
				// run.
				ret = new IntvExprNode();
				ret.operator = opr;
				ret.operants.add(0, t1);
				ret.operants.add(1, t2);
				ret.setType(TypeForExprNode.createSetType(TypeForExprNode
						.createIntType()));
				ret.text = "";
				if (t1 != null && t2 != null)
					ret.text = opr + "(" + t1.text + " , " + t2.text + ")";
			}

			else if (opr.equals("-")) {

				ret = new MinusExprNode();
				ret.operator = "-";
				ret.operants.add(0, t1);
				ret.operants.add(1, t2);
				ret.text = "";
				if (t1 != null && t2 != null)
					ret.text = t1.text + " " + opr + " " + t2.text;

			}

			else if (opr.equals("*")) {

				ret = new MultiExprNode();
				ret.operator = opr;
				ret.operants.add(0, t1);
				ret.operants.add(1, t2);
				ret.text = "";
				if (t1 != null && t2 != null)
					ret.text = t1.text + " " + opr + " " + t2.text;

			}

			else if (opr.equals("/")) {

				ret = new DivExprNode();
				ret.operator = opr;
				ret.operants.add(0, t1);
				ret.operants.add(1, t2);
				ret.text = "";
				if (t1 != null && t2 != null)
					ret.text = t1.text + " " + opr + " " + t2.text;
			}

			else if (opr.equals("&&")) {

				ret = new AndExprNode();
				ret.operator = opr;
				ret.operants.add(0, t1);
				ret.operants.add(1, t2);
				ret.text = "";
				if (t1 != null && t2 != null)
					ret.text = t1.text + " " + opr + " " + t2.text;

			}

			else if (opr.equals("=>")) {

				ret = new ImplyExprNode();
				ret.operator = opr;
				ret.operants.add(0, t1);
				ret.operants.add(1, t2);
				ret.text = "";
				if (t1 != null && t2 != null)
					ret.text = t1.text + " " + opr + " " + t2.text;

			}

			else if (opr.equals("||")) {

				ret = new OrExprNode();
				ret.operator = opr;
				ret.operants.add(0, t1);
				ret.operants.add(1, t2);
				ret.text = "";
				if (t1 != null && t2 != null)
					ret.text = t1.text + " " + opr + " " + t2.text;
			}

			else if (opr.equals(">") || opr.equals(">=") || opr.equals("<")
					|| opr.equals("<=")) {

				// All four orderings share GrExprNode and are told apart only by the operator
				// field.
				ret = new GrExprNode();
				ret.operator = opr;
				ret.operants.add(0, t1);
				ret.operants.add(1, t2);
				ret.text = "";
				if (t1 != null && t2 != null)
					ret.text = t1.text + " " + opr + " " + t2.text;

			}

			else if (opr.equals("==") || opr.equals("!=")) {

				// Both == and != land in EQExprNode; createNot relies on this to flip them.
				ret = new EQExprNode();
				ret.operator = opr;
				ret.operants.add(0, t1);
				ret.operants.add(1, t2);
				ret.text = "";
				if (t1 != null && t2 != null)
					ret.text = t1.text + " " + opr + " " + t2.text;
			}

			else if (opr.equals("isIn")) {

				ret = new IsInExprNode();
				ret.operator = opr;
				ret.operants.add(0, t1);
				ret.operants.add(1, t2);
				ret.text = "";
				if (t1 != null && t2 != null)
					ret.text = t1.text + " " + opr + " " + t2.text;
			}

			else if (opr.equals("[")) {

				// The text has the form "a [ b ]", and the element access is marked isLeft.
				ret = new ArrayExprNode();
				ret.operator = opr;
				ret.operants.add(0, t1);
				ret.operants.add(1, t2);
				ret.text = "";

				if (t1 != null && t2 != null)
					ret.text = t1.text + " " + opr + " " + t2.text + " ]";
				ret.isLeft = true;

			}

			else if (opr.equals("%")) {

				// The % and & branches set no text here, unlike the other operators.
				ret = new ModExprNode();
				ret.operator = opr;
				ret.operants.add(t1);
				ret.operants.add(t2);

			}

			else if (opr.equals("&")) {

				ret = new BitOrExprNode();
				ret.operator = opr;
				ret.operants.add(t1);
				ret.operants.add(t2);

			}

			if (ret == null) {
				System.err.println("The operator " + opr
						+ " is not supported!");
				return null;
			} else {

				// The scope is the lower of the two operand scopes. After that the three type
				// steps run in this order: getType, setParathesis, synthesisTypeFromOpnds.
				ret.setSymTab(SymTab.lowestSymTab(t1.getSymTab(), t2
						.getSymTab()));
				if (ret != null)
					ret.getType();
				ret.setParathesis();
				ret.synthesisTypeFromOpnds();
				return ret;

			}
		} else {
			return new ErrorExprNode();
		}

	}

	/** Create unary operation expressions */

	public static ExprNode create(String opr, ExprNode t1) {
		if (t1 == null) {
			System.err.println("Wrong uni-operand expression is created!");
			return null;
		}

		ExprNode ret = null;

		if (opr.equals("union")) {

			ret = new EUnionExprNode();
			ret.operator = opr;
			ret.operants.add(0, t1);
			ret.text = "";
			if (t1 != null)
				ret.text = "extunion(" + t1.text + ")";
		}

		else if (opr.equals("-")) {

			ret = new MiExprNode();
			ret.operator = opr;
			ret.operants.add(0, t1);
			ret.text = "";
			if (t1 != null)
				ret.text = opr + t1.text;
		}

		else if (opr.equals("&")) {

			ret = new RefExprNode();
			ret.operator = opr;
			ret.operants.add(0, t1);
			ret.text = "";
			// For an isLeft operand, the address is not isLeft, except for &*p, which takes p's
			// flag. A non-isLeft operand leaves the node's flag untouched, and this branch leaves
			// the text empty.
			if (t1 != null && t1.isLeft) {

				ret.isLeft = false;
				if (t1.operator.equals("*")) {
					ret.isLeft = t1.operants.get(0).isLeft;
				}

			}
		}

		else if (opr.equals("*")) {
			ret = new PntrExprNode();
			ret.operator = opr;

			ret.operants.add(0, t1);

			ret.text = "";

			if (t1 != null)
				ret.text = opr + t1.text;
			/* In C */
			ret.isLeft = true;
		}

		else if (opr.equals("not")) {

			ret = new NotExprNode();
			ret.operator = opr;
			ret.operants.add(0, t1);

			// "not" is forced to bool before type synthesis, whatever the operand's type.
			ret.setType(TypeForExprNode.createBoolType());

			ret.text = "";
			if (t1 != null)
				ret.text = opr + " " + t1.text;
		}

		else {
			System.err
					.println("Unsupported operator in expr creation: " + opr);
			return null;
		}

		ret.setSymTab(t1.getSymTab());

		ret.getType();
		ret.setParathesis();
		ret.synthesisTypeFromOpnds();
		return ret;

	}

	/** Create condition expressions */
	public static ExprNode create(ExprNode con, ExprNode thenExp,
			ExprNode elseExp) {
		if (con == null || thenExp == null || elseExp == null) {
			System.out
					.println("Wrong parameters, faile in constructing QM expression!");
			return null;
		}
		ExprNode ret;
		TypeForExprNode resultType = null;
		ret = new ConditionExprNode();
		ret.text = con.text + "?" + thenExp.text + ":" + elseExp.text;
		ret.operants = new ArrayList<ExprNode>();
		ret.operants.add(con);
		ret.operants.add(thenExp);
		ret.operants.add(elseExp);
		ret.operator = "condition";
		ret.setSymTab(SymTab.lowestSymTab(con.getSymTab(), thenExp.getSymTab()));
		ret.synthesisTypeFromOpnds();
		ret.setParathesis();
		return ret;
	}

	public static ExprNode createLambdaFunc(List<Symbol> sbs, ExprNode exp) {
		LambdaFuncExprNode lmb = new LambdaFuncExprNode(sbs, exp);
		lmb.synthesisTypeFromOpnds();
		return lmb;
	}

	/**
	 * Wraps the single symbol in a one-element list and builds the same node as the list overload.
	 */
	public static ExprNode createLambdaFunc(Symbol sb, ExprNode exp) {
		List<Symbol> sbs = new ArrayList<Symbol>();
		sbs.add(sb);
		LambdaFuncExprNode lmb = new LambdaFuncExprNode(sbs, exp);
		lmb.synthesisTypeFromOpnds();
		return lmb;
	}

	/** lambda expression for quantifiers */
	public static ExprNode createLambdaSet(Symbol sb, ExprNode lambdaExpr,
			ExprNode setExpr) {
		ExprNode ret;

		if (lambdaExpr != null && setExpr != null && sb != null) {

			ret = new LambdaExprNode();
			((LambdaExprNode) ret).def = sb;
			ret.operator = "lambda";
			ret.operants.add(0, lambdaExpr);
			ret.operants.add(1, setExpr);
			ret.text = "lambda (" + ((LambdaExprNode) ret).def.getDef() + ")("
					+ lambdaExpr.text + ") in (" + setExpr.text + ")";
			ret.setSymTab(setExpr.getSymTab());
			ret.synthesisTypeFromOpnds();
			return ret;
		}

		else {
			return new ErrorExprNode();
		}

	}

	/** sigma expression */
	public static ExprNode createSigmaExpr(Symbol sb, ExprNode t1, ExprNode t2) {
		ExprNode ret;

		if (t1 != null && t2 != null && sb != null) {
			ret = new SIGMAExprNode();
			((SIGMAExprNode) ret).def = sb;
			ret.operator = "SIGMA";
			ret.operants.add(0, t1);
			ret.operants.add(1, t2);
			ret.text = "SIGMA (" + ((SIGMAExprNode) ret).def.getDef() + ")("
					+ t1.text + ") in (" + t2.text + ")";
			ret.setSymTab(t2.getSymTab());
			ret.synthesisTypeFromOpnds();
			return ret;
		}

		else {
			return new ErrorExprNode();
		}

	}

	/** pi expression */
	public static ExprNode createPiExpr(Symbol sb, ExprNode t1, ExprNode t2) {
		ExprNode ret;

		if (t1 != null && t2 != null && sb != null) {
			ret = new PIExprNode();
			((PIExprNode) ret).def = sb;
			ret.operator = "PI";
			ret.operants.add(0, t1);
			ret.operants.add(1, t2);
			ret.text = "PI (" + ((PIExprNode) ret).def.getDef() + ")("
					+ t1.text + ") in (" + t2.text + ")";
			ret.setSymTab(t2.getSymTab());
			ret.synthesisTypeFromOpnds();
			return ret;
		}

		else {
			return new ErrorExprNode();
		}

	}

	/** ite expression */
	public static ExprNode createITEExpr(Symbol sb, ExprNode iteExpr,
			ExprNode initExp, ExprNode listExp) {
		ExprNode ret;

		if (sb != null && iteExpr != null && initExp != null && listExp != null) {
			// initExp and listExp must hold the very same SymTab object; differing tables, even if
			// equal in content, give an ErrorExprNode.
			if (initExp.getSymTab() != listExp.getSymTab()) {
				return new ErrorExprNode();
			}
			ret = new ITEExprNode();
			((LambdaExprNode) ret).def = sb;
			ret.operator = "ITE";
			ret.operants.add(0, iteExpr);
			ret.operants.add(1, initExp);
			ret.operants.add(2, listExp);
			// Example: def d, step s, init i, list l gives "ITE (d)(s) to (i , l)".
			ret.text = "ITE (" + ((LambdaExprNode) ret).def.getDef() + ")("
					+ iteExpr.text + ") to (" + initExp.text + " , "
					+ listExp.text + ")";

			ret.setSymTab(initExp.getSymTab());
			ret.synthesisTypeFromOpnds();

			return ret;
		}

		else {
			return new ErrorExprNode();
		}

	}

	/**
	 * create an allele expression for quantifiers over several variables
	 */
	public static ExprNode createAllEleSet(List<String> sb, ExprNode containerExpr,
			ExprNode constraintExpr) {
		ExprNode ret;

		if (containerExpr != null && constraintExpr != null && sb != null) {

			ret = new AllEleExprNode();
			((AllEleExprNode) ret).defsForAllEleExp = sb;
			ret.operator = "allele";
			ret.operants.add(0, containerExpr);
			ret.operants.add(1, constraintExpr);
			String defList = "";
			for (String name : sb) {
				defList += " " + name;
			}
			ret.text = "allele (" + defList
					+ ") in (" + containerExpr.text + ") (" + constraintExpr.text
					+ ")";
			ret.setSymTab(containerExpr.getSymTab());
			ret.synthesisTypeFromOpnds();
			return ret;
		}

		else {
			System.err
					.println("Illeagal arguments for an allele expression!");
			return null;
		}
	}

	/**
	 * create an exist element expression over several variables
	 */
	public static ExprNode createExistEleSet(List<String> sb, ExprNode t1,
			ExprNode t2) {
		ExprNode ret;

		if (t1 != null && t2 != null && sb != null) {

			ret = new ExistEleExprNode();
			((ExistEleExprNode) ret).defsForAllEleExp = sb;
			// The operator string matches createAllEleSet's; only the class and the "existele"
			// text differ.
			ret.operator = "allele";
			ret.operants.add(0, t1);
			ret.operants.add(1, t2);
			String defList = "";
			for (String name : sb) {
				defList += " " + name;
			}
			ret.text = "existele (" + defList + ") in (" + t1.text
					+ ") (" + t2.text + ")";
			ret.setSymTab(t1.getSymTab());
			ret.synthesisTypeFromOpnds();
			return ret;
		}

		else {
			return new ErrorExprNode();
		}

	}

	/**
	 * Builds a field access on objExpr and derives its type from the object.
	 */
	public static ExprNode createFieldAccessExpr(String fldName,
			ExprNode objExpr) {
		ExprNode ret = new MemberFieldAccessExprNode(fldName, objExpr);
		ret.synthesisTypeFromOpnds();

		return ret;
	}

	/**
	 * Unlike create("union", e), this sets no operator or text; it only installs a one-element
	 * operand list and synthesises the type.
	 */
	public static ExprNode createEUnionExprNode(ExprNode exp) {
		ExprNode ret = new EUnionExprNode();
		List<ExprNode> expList = new ArrayList<ExprNode>();
		expList.add(exp);
		ret.setOprnts(expList);

		ret.synthesisTypeFromOpnds();

		return ret;

	}

	/**
	 * No type synthesis is done for parameter nodes, unlike most factories here.
	 */
	public static ExprNode createParameter(int i) {
		ExprNode ret = new ParameterExprNode(i);

		return ret;

	}

	public static ExprNode createParameter(int i, String name) {

		ExprNode ret = new ParameterExprNode(i, name);

		return ret;

	}

	public static ExprNode createClassOfExpr(ExprNode en1) {
		ExprNode ret = new ClassOfExprNode(en1);

		ret.synthesisTypeFromOpnds();

		return ret;

	}

	public static ExprNode createMemoryScopeMemberFunctionCall(String funcName,
			ExprNode expr, List<ExprNode> realPara) {
		ExprNode ret = new MSMemberFunctionCallExprNode(funcName, expr, realPara);
		ret.synthesisTypeFromOpnds();
		return ret;
	}

	public static ExprNode createANewObjectAfterExprNode(int ppt, String name,
			ExprNode con, TypeForExprNode typeExp) {
		ExprNode ret = new ANewObjectAfterExprNode(ppt, name, con, typeExp);

		ret.synthesisTypeFromOpnds();

		return ret;

	}

	public static ExprNode createFunctionCallExprNode(String funName,
			boolean b, List<ExprNode> realPara) {
		ExprNode ret = new FunctionCallExprNode(funName, b, realPara);

		ret.synthesisTypeFromOpnds();
		return ret;

	}

	public static ExprNode createMSCVExprNode(String name) {
		ExprNode exp = new MSCAssertVarExprNode(name);
		exp.synthesisTypeFromOpnds();

		return exp;
	}

	public static ExprNode createMSCVExprNode(ExprNode rhoExpr) {
		ExprNode exp = new MSCAssertVarExprNode(rhoExpr);
		exp.synthesisTypeFromOpnds();

		return exp;
	}

	/**
	 * Builds the node from the reference and the program-point number and synthesises its type.
	 */
	public static ExprNode createNewMemExprNode(ExprNode refExpr, int pptBeforeBlk) {	
		ExprNode ret = new NewMemExprNode(refExpr, pptBeforeBlk);
		ret.synthesisTypeFromOpnds();
		return ret;
	}
	

	/**
	 * 产生PPT点NewBlkVP的块和进入值的好相减后的集合表达式
	 * 
	 * @param exprAtSuc
	 *            在PPT点NewBlkVP中的集合表达式
	 * @param exprAtPre
	 *            在ppt点的进入值的集合表达式
	 * @param entrancePPT
	 *            在ppt点的ppt编号
	 * @return 块和出入口值相减后的集合表达式
	 */
	public static ExprNode createEQMinusNewMemExprNode(ExprNode exprAtSuc,
			ExprNode exprAtPre, int entrancePPT) {
		// The node is typed from its two set expressions and the entrance point number.
		ExprNode ret = new EQMinusNewMemExprNode(exprAtSuc, exprAtPre,
				entrancePPT);
		ret.synthesisTypeFromOpnds();
		return ret;
	}

	/**
	 * Builds the node through its constructor instead of create("intv", ...), so this method sets
	 * no text or scope itself.
	 */
	public static ExprNode createIntv(ExprNode lBndExpr, ExprNode upBndExpr) {
		ExprNode ret = new IntvExprNode(lBndExpr, upBndExpr);
		ret.synthesisTypeFromOpnds();

		return ret;
	}

	/**
	 * 
	 * @param ids
	 *            lambda 函数的参数
	 * @param containers
	 *            Istype类型的表达式 如type(a_1,...,a_i)
	 * @param exp
	 *            连等类型表达式e_i = BVP@PPT_j
	 * @return
	 */
	public static ExprNode createDistinct(List<String> ids,
			List<ExprNode> containers, ExprNode exp) {
		// One node holds the identifiers, the container expressions and the constraint, and its
		// type is synthesised from them.
		ExprNode ret = new DistinctExprNode(ids, containers, exp);
		ret.synthesisTypeFromOpnds();
		return ret;
	}

	public static ExprNode createMakeSetExprNode(ExprNode para) {

		ExprNode ret = new MakeSetExprNode(para);
		ret.synthesisTypeFromOpnds();
		return ret;

	}

	public static ExprNode createCastExprNode(TypeForExprNode castT,
			ExprNode opnd) {
		CastExprNode ret = new CastExprNode(castT, opnd);
		ret.synthesisTypeFromOpnds();
		return ret;
	}

	public static RhoAtPPTExprNode createRhoAtPPT(int ppt) {
		RhoAtPPTExprNode ret = new RhoAtPPTExprNode(ppt);
		ret.synthesisTypeFromOpnds();
		return ret;
	}
	
	
	/**
	 * This overload also passes a sub-number to the node.
	 */
	public static RhoAtPPTExprNode createRhoAtPPT(int ppt , int subNo) {
		RhoAtPPTExprNode ret = new RhoAtPPTExprNode(ppt,subNo);
		ret.synthesisTypeFromOpnds();
		return ret;
	}


	public static ExprNode createStringConst(String string) {
		ExprNode ret = new StringConstExprNode(string);
		ret.synthesisTypeFromOpnds();

		return ret;

	}

	public static ExprNode createMakeListExprNode(ExprNode en1) {
		ExprNode ret = new MakeListExprNode(en1);
		ret.synthesisTypeFromOpnds();
		return ret;
	}

	public static ExprNode createCharConst(char ch) {
		ExprNode ret = new CharConstExprNode(ch);
		ret.synthesisTypeFromOpnds();

		return ret;
	}

	/**
	 * When no type is given, the type is derived from the JDT expression recorded before the
	 * program point in the current project. It stays null if there is no project or no such
	 * expression.
	 */
	public static ExprNode createResultExprNode(int pptNumber,
			TypeForExprNode type) {
		TypeForExprNode t = null;
		if (type == null) {
			if (Demo.project != null) {
				Expression e = Demo.project.getExpressionBeforePPT(pptNumber);
				if (e != null) {
					// resolveTypeBinding returns null when JDT cannot resolve the binding, so
					// getTypeFromJDTType may receive null.
					t = TypeUtils.getTypeFromJDTType(e.resolveTypeBinding());
				}
			}
		} else {
			t = type;
		}
		ExprNode ret = new ResultExprNode(pptNumber, t);
		ret.synthesisTypeFromOpnds();
		return ret;
	}

	public static ExprNode createFuncAppExprNode(ExprNode fexpr,
			List<ExprNode> argExprList) {
		// Null function or argument list returns null rather than an error node.
		if (fexpr == null || argExprList == null) {
			return null;
		} else {
			ExprNode ret = new FuncAppExprNode(fexpr, argExprList);
			ret.synthesisTypeFromOpnds();
			return ret;
		}
	}

	/**
	 * Returned as built, with no type synthesis.
	 */
	public static ExprNode createAValueSatExprNode(String name,
			TypeForExprNode tExp, ExprNode conExpr) {
		return new AValueSatExprNode(name, tExp, conExpr);

	}

	/**
	 * Each id in idList pairs with the expression at the same position in exprList, in scope for
	 * mainExpr; no type synthesis is done here.
	 */
	public static ExprNode createLetExprNode(List<String> idList,
			List<ExprNode> exprList, ExprNode mainExpr) {
		return new LetExprNode(idList, exprList, mainExpr);
	}

}
