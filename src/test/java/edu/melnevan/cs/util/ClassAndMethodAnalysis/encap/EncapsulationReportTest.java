/*
 * Tests the encapsulation job by opening small source projects through TestProjects and clicking
 * the Demo menu item on the Swing event thread while standard output is captured. Each test then
 * checks the printed summary and the per-class ClassCG results held in the static ClassCG.tpd2ccg
 * map. Results are looked up by simple class name, so class names within one project must be
 * unique. Escape triples read as global/argument/return.
 */
package edu.melnevan.cs.util.ClassAndMethodAnalysis.encap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.junit.Before;
import org.junit.Test;

import edu.melnevan.cs.TestProjects;
import edu.melnevan.cs.ui.Demo;

/**
 * File > Encapsulation Analysis on an opened project: the console report and the per-class
 * results behind it.
 */
public class EncapsulationReportTest {
	@Before
	public void forgetEarlierProjects() {
		// The map is static and outlives each test, so without this clear a lookup by simple name
		// could find a ClassCG left from an earlier test's project.
		ClassCG.tpd2ccg.clear();
	}

	/**
	 * Clicks File > Encapsulation Analysis and returns what it printed.
	 */
	private static String runJob() throws Exception {
		// The real stream is kept so the finally block can restore it even when invokeAndWait
		// throws.
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on and the charset matches the UTF-8 decoding at the end, so every printed
		// line reaches the buffer intact.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			// doClick must run on the event thread; invokeAndWait blocks until the click's
			// listeners have returned.
			SwingUtilities.invokeAndWait(() -> Demo.doEncapAnalysis.doClick());
		} finally {
			System.setOut(console);
		}
		return out.toString(StandardCharsets.UTF_8.name());
	}

	/**
	 * This is a linear scan, and the first type whose identifier matches wins. A missing class
	 * fails with an AssertionError naming it rather than a NullPointerException later.
	 */
	private static ClassCG ccg(String simpleName) {
		for (Map.Entry<TypeDeclaration, ClassCG> e : ClassCG.tpd2ccg.entrySet())
			if (e.getKey().getName().getIdentifier().equals(simpleName))
				return e.getValue();
		throw new AssertionError("no ClassCG for " + simpleName);
	}

	/** Members escaping through globals / arguments / return values. */
	private static String escapes(String simpleName) {
		ClassCG c = ccg(simpleName);
		// For example, Leaky yields "0/0/1" because one member leaves through a return value.
		return c.getGloEscaped() + "/" + c.getArgEscaped() + "/" + c.getRetEscaped();
	}

	@Test
	public void reportsTheClassWhoseGetterHandsOutItsList() throws Exception {
		// Leaky's getItems hands out its mutable list. The String and int getters do not count,
		// since String is immutable and int is primitive. Safe's private raw() returns the list,
		// but has() only calls contains on it, so nothing leaves Safe.
		TestProjects.open("demo/Leaky.java", ""
				+ "package demo;\n"
				+ "import java.util.ArrayList;\n"
				+ "import java.util.List;\n"
				+ "public class Leaky {\n"
				+ "	private List<String> items = new ArrayList<String>();\n"
				+ "	private String name = \"x\";\n"
				+ "	private int count;\n"
				+ "	public List<String> getItems() { return items; }\n"
				+ "	public String getName() { return name; }\n"
				+ "	public int getCount() { return count; }\n"
				+ "}\n",
				"demo/Safe.java", ""
				+ "package demo;\n"
				+ "import java.util.ArrayList;\n"
				+ "import java.util.List;\n"
				+ "public class Safe {\n"
				+ "	private List<String> items = new ArrayList<String>();\n"
				+ "	public void add(String s) { items.add(s); }\n"
				+ "	public int size() { return items.size(); }\n"
				+ "	private List<String> raw() { return items; }\n"
				+ "	public boolean has(String s) { return raw().contains(s); }\n"
				+ "}\n");
		String report = runJob();
		// Members total 4, Leaky's three plus Safe's one. Non-primitive members are 3: both lists
		// and the String, which is the one immutable member. Methods total 7, three in Leaky and
		// four in Safe.
		String summary = "1 packages and 2 classes found in the project.\n"
				+ "7 SCCs in the call graph of 7 methods, 0 recursive; the largest has 1 methods.\n"
				+ "Encapsulated/Not: 1/1\n"
				+ "Glo/Arg/Ret classes: 0/0/1\n"
				+ "Class members: 4\n"
				+ "Immutable/Non-primitive members: 1/3\n"
				+ "Glo/Arg/Ret members: 0/0/1\n"
				+ "Private methods: 0/1\n"
				+ "Package methods: 0/0\n"
				+ "Protected methods: 0/0\n"
				+ "Public methods: 1/5\n"
				+ "All methods: 1/7\n";
		// Stripping carriage returns lets the multi-line expected text match on platforms whose
		// line separator is CRLF.
		assertTrue(report, report.replace("\r", "").contains(summary));
		assertTrue(report, report.contains("Encapsulation analysis is now finished."));
		assertEquals("0/0/1", escapes("Leaky"));
		assertEquals("0/0/0", escapes("Safe"));

		// A second run replaces the classes' results instead of counting them twice.
		assertTrue(runJob().replace("\r", "").contains(summary));
	}

	@Test
	public void escapeRulesWithinOneMethod() throws Exception {
		TestProjects.open("r/Glob.java", "package r; public class Glob { public static Object g; }",
				"r/Cases.java", ""
				+ "package r;\n"
				+ "import java.util.*;\n"
				+ "class ReturnViaLocal { private List<String> l;\n"
				+ "	protected List<String> get() { List<String> t = l; List<String> u; u = t; return u; } }\n"
				+ "class PrivateReturn { private List<String> l;\n"
				+ "	private List<String> raw() { return l; } public int size() { return raw().size(); } }\n"
				+ "class ToStatic { private List<String> l; void leak() { Glob.g = l; } }\n"
				+ "class ToOtherObject { private List<String> l; void leak(ToOtherObject o) { o.l = l; } }\n"
				+ "class ToLibrary { private List<String> l; void print() { System.out.println(l); } }\n"
				+ "class OwnFieldViaThisCall { private List<String> l, m;\n"
				+ "	void keep(List<String> p) { m = p; } void copy() { keep(l); } }\n"
				+ "class OtherFieldViaCall { private List<String> l, m;\n"
				+ "	void keep(List<String> p) { m = p; } void give(OtherFieldViaCall o) { o.keep(l); } }\n"
				+ "class ArrayCarries { private int[] a;\n"
				+ "	public Object wrap() { Object[] box = new Object[1]; box[0] = a; return box; } }\n"
				+ "class NotMutable { private String s; private Integer i; private int n;\n"
				+ "	public String s() { return s; } public Integer i() { return i; } public int n() { return n; } }\n"
				+ "class StaticIsNoMember { private static List<String> shared; public List<String> get() { return shared; } }\n");
		runJob();
		// l passes through the locals t and u before the return, so the escape is followed across
		// local copies. get is protected, which is where the escape is counted.
		assertEquals("0/0/1", escapes("ReturnViaLocal"));
		assertEquals(1, ccg("ReturnViaLocal").getProtectedMethodEscapeCount());
		// Returning l from a private method is no escape when its only caller returns just the
		// size.
		assertEquals("0/0/0", escapes("PrivateReturn"));
		assertEquals("1/0/0", escapes("ToStatic"));
		// Storing l into another instance's field counts as an argument escape, not a global one.
		assertEquals("0/1/0", escapes("ToOtherObject"));
		// Passing l to a library call such as println counts as an argument escape.
		assertEquals("0/1/0", escapes("ToLibrary"));
		// Passing l to this object's own method, which stores it in a field of this, keeps it
		// inside the class.
		assertEquals("0/0/0", escapes("OwnFieldViaThisCall"));
		assertEquals("0/1/0", escapes("OtherFieldViaCall"));
		// Putting a into an array element and returning the array counts as a return escape.
		assertEquals("0/0/1", escapes("ArrayCarries"));
		assertEquals("0/0/0", escapes("NotMutable"));
		// Of the three members, int is primitive and String and Integer are immutable, so nothing
		// can escape.
		assertEquals(2, ccg("NotMutable").getImmutableClassMemberCount());
		assertEquals(2, ccg("NotMutable").getNonprimitiveClassMemberCount());
		assertEquals(3, ccg("NotMutable").getClassMemberCount());
		// A static field is not a class member, so returning it escapes nothing.
		assertEquals(0, ccg("StaticIsNoMember").getClassMemberCount());
		// There are 11 classes: Glob plus ten in Cases.java. The encapsulated five are Glob,
		// PrivateReturn, OwnFieldViaThisCall, NotMutable and StaticIsNoMember; the other six each
		// let a member escape.
		assertEquals(5, ClassCG.getEncapClassCount());
		assertEquals(6, ClassCG.getNotEncapClassCount());
	}

	@Test
	public void escapesFollowCallsAcrossClassesAndThroughRecursion() throws Exception {
		TestProjects.open("x/Holder.java", ""
				+ "package x;\n"
				+ "public class Holder {\n"
				+ "	static Object g;\n"
				+ "	Object kept;\n"
				+ "	static void put(Object v) { g = v; }\n"
				+ "	Holder(Object v) { kept = v; }\n"
				+ "	static Object pass(Object... xs) { return xs[0]; }\n"
				+ "	void fill(Object[] dst, Object v) { dst[0] = v; }\n"
				+ "}\n",
				"x/Rec.java", ""
				+ "package x;\n"
				+ "public class Rec {\n"
				+ "	private Object o1, o2, o3, o4, o5, o6;\n"
				+ "	public Object a(int n) { return n == 0 ? b(n) : a(n - 1); }\n"
				+ "	Object b(int n) { return n > 5 ? o1 : a(n); }\n"
				+ "	private void viaStatic() { Holder.put(o2); }\n"
				+ "	public Holder box() { return new Holder(o3); }\n"
				+ "	public Object varargs() { return Holder.pass(null, o4); }\n"
				+ "	void arrParam(Holder h) { h.fill(new Object[1], o5); }\n"
				+ "	void recGlo(int n) { if (n > 0) recGlo2(n - 1, o6); }\n"
				+ "	void recGlo2(int n, Object p) { if (n == 0) Holder.put(p); else recGlo(n); }\n"
				+ "}\n");
		String report = runJob();
		// o2 and o6 reach the static field, o3 and o5 other objects, o1 and o4 callers outside.
		assertEquals("2/2/2", escapes("Rec"));
		ClassCG rec = ccg("Rec");
		// Only viaStatic is private. Among the default-access methods, the escapes show up in b
		// (o1), arrParam (o5) and recGlo (o6). Among the public ones, they show up in a via b, box
		// and varargs.
		assertEquals(1, rec.getPrivateMethodEscapeCount());
		assertEquals(3, rec.getDefaultMethodEscapeCount());
		assertEquals(3, rec.getPublicMethodEscapeCount());
		assertEquals(8, rec.getTotalMethodCount());
		assertEquals("0/0/0", escapes("Holder"));
		// The mutually recursive pairs a/b and recGlo/recGlo2 each merge into one SCC, so 12
		// methods form 10 components.
		assertTrue(report, report.contains("10 SCCs in the call graph of 12 methods, 2 recursive; the largest has 2 methods."));
		assertTrue(report, report.contains("Recursive SCC: [x.Rec.a(int), x.Rec.b(int)]"));
		assertTrue(report, report.contains("Recursive SCC: [x.Rec.recGlo(int), x.Rec.recGlo2(int, java.lang.Object)]"));
	}
}
