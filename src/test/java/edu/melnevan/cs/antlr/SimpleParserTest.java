package edu.melnevan.cs.antlr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import edu.melnevan.cs.model.ExtProjectInfo;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.FunctionUtils;
import edu.melnevan.cs.util.InputUtils;
import edu.melnevan.cs.util.TypeUtils;

/**
 * The grammar through the program's own entry points: what the printers write must parse back to
 * the same text, and bad input gives null and a parser message, without a dialog.
 */
public class SimpleParserTest {

	/** Names are split with Demo.projectExt, which the main window sets; no project is needed. */
	@BeforeClass
	public static void setUp() {
		// Set only when missing, so an ExtProjectInfo the main window already put there is kept.
		if (Demo.projectExt == null)
			Demo.projectExt = new ExtProjectInfo();
	}

	/**
	 * One text per construct, each as its printer writes it: parsing and printing gives the text
	 * back, and parsing that again gives an equal node. <result:P> is left out: its factory needs
	 * an opened project.
	 */
	@Test
	public void printedTextParsesBack() {
		// Each text is in the printer's exact spacing and bracketing, e.g. "a - (b - c)" keeps its
		// brackets and "not (a == b)" its space. Any other spelling fails the first check.
		String[] formulas = { "a + b * c - d", "a - (b - c)", "(a + b) * c % d / e", "x > 0 ? x : - x",
				"a ? b : c ? d : e", "p => q && r || s & t", "a isIn s != b", "a <= b",
				"not (a == b)", "* p == & x", "true && null != vset", "\"abc\" == 'c'",
				"this.arr[i + 1]", "s.contains(x@2)", "(a + b)@12", "o@3.f()", "x.f(a).g",
				"size(l)", "f((a + b).g())", "o.(MSCPOF privateMem)()", "p->next", "java.lang.Math.PI",
				"(java.lang.String)o", "(int)(a + b)", "(list(int))vlist",
				"forall (int i;Foo* p;int a[];) ((i >= 0) => (a[i] > 0))", "exist (setof(Foo) s;) (s == vset)",
				"allele (x y) in (this.items) (x != y)", "existele ( e) in (l) (e == x)",
				"lambda (int i)(makeSet(& a[i])) in (intv(0,a.length))", "lambda (int x, int y)(x + y)",
				"SIGMA (int i)(a[i]) in (intv(0,n))", "PI (int i)(a[i]) in (intv(0,n))",
				"extunion(ss)", "makeList(x)", "classOf(o) == com.foo.Bar",
				"let IDForSub = a + b in (IDForSub > 0)", "MSCV(Rho:5:0) * M == vset", "MSCV(v)",
				"NewMemory(& x,7)", "EQMinusNewMem(s1,s2,7)", "Distinct (x in s1, y in s2)(x == y)",
				"ANew java.util.HashSet object newSet after(12) satisfying (newSet.isEmpty())",
				"AValue (int v) Sat (v > 0)", "(FuncApp f ,x ,y)" };
		for (String text : formulas) {
			ExprNode e = ExprNodeUtils.GetExprNodeFromString(text);
			assertNotNull(text, e);
			assertEquals(text, e.getText2());
			// Parsing the printed text again must give an equal node, so printing loses nothing
			// the parse kept.
			assertEquals(text, e, ExprNodeUtils.GetExprNodeFromString(e.getText2()));
		}

		// The same round trip for type expressions.
		String[] types = { "int", "boolean", "double", "ptr", "setof(int)", "list(Foo)",
				"map(int,java.lang.String)", "Set", "Foo * *", "int[][]", "java.util.Map<K,java.util.List<V>>",
				"<P>", "funcType(int, Foo : boolean)" };
		for (String text : types) {
			TypeForExprNode t = TypeUtils.GetTypeForExprNodeFromString(text);
			assertNotNull(text, t);
			assertEquals(text, t.getTypeExpString());
			assertEquals(text, t, TypeUtils.GetTypeForExprNodeFromString(t.getTypeExpString()));
		}

		FuncSymbol s = FunctionUtils.getFuncSymbolFromStr("int f(int a, java.util.List<E> b, int[] c)");
		// Parameter names and generic and array types come back exactly as written.
		assertEquals("int f(int a, java.util.List<E> b, int[] c)", s.getDecString());
		assertEquals("setof(ptr) privateMem()", FunctionUtils.getFuncSymbolFromStr("setof(ptr) privateMem()").getDecString());

		// a cast built over a sum, as a substitution builds it, brackets the sum
		ExprNode sum = ExprNodeUtils.GetExprNodeFromString("a + b");
		// Without brackets this would print as "(int)a + b", which parses as a cast of a alone.
		assertEquals("(int)(a + b)", ExprNodeFactory.createCastExprNode(TypeForExprNode.createIntType(), sum).getText2());

		// getDefString() prints the signature and the body again once the kept text is dropped
		Function f = FunctionUtils.getFunctionFromStr("boolean p(int a, Foo b) := b.get(a) > 0");
		f.setFunctionStr(null);
		assertEquals("boolean p(int a, Foo b) := b.get(a) > 0", f.getDefString());
		// The rebuilt text must also parse to the same body.
		assertEquals(f.getDefExprNode(), FunctionUtils.getFunctionFromStr(f.getDefString()).getDefExprNode());
	}

	/**
	 * Trailing input, a bad token, an unknown character and a missing keyword give null; the
	 * parser records a message for the last three, so the callers show no dialog.
	 */
	@Test
	public void badInputGivesNullAndAMessage() throws Exception {
		// Only null is checked here; no parser message is asserted for trailing input.
		assertNull(ExprNodeUtils.GetExprNodeFromString("a;b"));
		for (String text : new String[] { "a b", "a # b", "allele (x) on (S) (x)" }) {
			assertNull(text, ExprNodeUtils.GetExprNodeFromString(text));
			// The parser is run directly, with a ';' after the text, so its message can be read
			// from getErmsg.
			SimpleParser parser = new SimpleParser(new SimpleLexer(InputUtils.String2InputStream(text + ";")));
			parser.setASTNodeClass("edu.melnevan.cs.antlr.MyAST");
			assertNull(text, parser.expression());
			assertFalse(text, parser.getErmsg().isEmpty());
		}
		// An unclosed bracket, a token after a declaration and an empty body also give null.
		assertNull(TypeUtils.GetTypeForExprNodeFromString("setof(int"));
		assertNull(FunctionUtils.getFuncSymbolFromStr("int f(int a) x"));
		assertNull(FunctionUtils.getFunctionFromStr("int f(int a) := "));
	}
}
