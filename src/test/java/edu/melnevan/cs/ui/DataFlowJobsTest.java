package edu.melnevan.cs.ui;

import static edu.melnevan.cs.ui.JobGui.click;
import static edu.melnevan.cs.ui.JobGui.edt;
import static edu.melnevan.cs.ui.JobGui.formulas;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import edu.melnevan.cs.TestProjects;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.PrePostConditionUtils;

/** The data-flow analyses of the method view's DFA tab, each run on one method of a small class. */
public class DataFlowJobsTest {
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	static final String BOX = "package demo;\n"
			+ "import java.util.ArrayList;\n"
			+ "import java.util.List;\n"
			+ "public class Box {\n"
			+ "\tprivate List<Box> items = new ArrayList<Box>();\n"
			+ "\tprivate List<Box> others = new ArrayList<Box>();\n"
			+ "\tprivate Box next;\n"
			+ "\tpublic Box() {\n\t}\n"
			+ "\tpublic void renew() {\n\t\tnext = new Box();\n\t}\n"
			+ "\tpublic Box make() {\n\t\tBox b = new Box();\n\t\treturn b;\n\t}\n"
			+ "\tpublic void equal(Box e) {\n\t\tBox f = e;\n\t\tBox g = new Box();\n\t\tg.make();\n\t}\n"
			+ "\tpublic void put() {\n\t\tBox f = new Box();\n\t\titems.add(f);\n\t}\n"
			+ "\tpublic int fresh() {\n\t\titems = new ArrayList<Box>();\n\t\tothers = new ArrayList<Box>();\n\t\treturn 0;\n\t}\n"
			+ "\tpublic int share() {\n\t\tBox x = new Box();\n\t\titems = new ArrayList<Box>();\n\t\tothers = new ArrayList<Box>();\n"
			+ "\t\tothers.add(x);\n\t\titems.add(x);\n\t\treturn 0;\n\t}\n"
			+ "}\n";

	static final String EQUAL = "demo.Box.equal(demo.Box)";

	static final String PILE = "package demo;\n"
			+ "import java.util.*;\n"
			+ "public class Pile {\n"
			+ "\tprivate Pile next;\n"
			+ "\tpublic int copy() {\n\t\tPile f = next;\n\t\tPile a = new Pile();\n\t\tPile c;\n\t\tc = a;\n\t\tPile n = null;\n\t\treturn 0;\n\t}\n"
			+ "\tpublic int merge() {\n\t\tList<Object> a = new ArrayList<Object>();\n\t\tList<Object> b = new ArrayList<Object>();\n"
			+ "\t\tObject x = new Object();\n\t\tb.add(x);\n\t\ta.addAll(b);\n\t\ta.toArray();\n\t\treturn 0;\n\t}\n"
			+ "\tpublic int drop() {\n\t\tSet<Object> s = new HashSet<Object>();\n\t\tObject x = new Object();\n"
			+ "\t\ts.remove(x);\n\t\ts.clear();\n\t\treturn 0;\n\t}\n"
			+ "}\n";

	@Before
	public void openBox() throws Exception {
		TestProjects.open("demo/Box.java", BOX);
	}

	/** Loads the method in the method view and clicks the DFA buttons in order. */
	private static void run(String mtd, String... buttons) throws Exception {
		edt(() -> Demo.methodPane.loadMethod(mtd));
		for (String b : buttons)
			click(Demo.methodPane, b);
	}

	private static Statement statement(String mtd, int i) {
		return (Statement) Demo.project.getMethodDecFromIdString(mtd).getBody().statements().get(i);
	}

	/** The texts of the proved formulas at the program point. */
	private static List<String> proved(int ppt) {
		List<String> texts = new ArrayList<>();
		for (Formula f : formulas(ppt))
			if (f.getStatus())
				texts.add(f.getFormula());
		return texts;
	}

	/** The texts of the proved formulas after statement i of the method body. */
	private static List<String> after(String mtd, int i) {
		return proved(Demo.project.getPPTAfterStatement(statement(mtd, i)));
	}

	/** A variable is not null once a new object is assigned to it. */
	@Test
	public void nullPointer() throws Exception {
		run("demo.Box.make()", "DFA: null pointer");
		List<String> fs = after("demo.Box.make()", 0);
		assertTrue(fs.toString(), fs.contains("b != null"));
	}

	/** A field read leaves f unknown, c = a copies a's facts and n = null is null. */
	@Test
	public void nullPointerAndAliasOfCopies() throws Exception {
		TestProjects.open("demo/Pile.java", PILE);
		String copy = "demo.Pile.copy()";
		run(copy, "DFA: null pointer");
		assertTrue(after(copy, 3).toString(), after(copy, 3).contains("c != null"));
		assertTrue(after(copy, 4).toString(), after(copy, 4).contains("n == null"));
		run(copy, "DFA: Alias");
		assertTrue(after(copy, 3).toString(), after(copy, 3).contains("c == a"));
	}

	/** f copies e, while g holds a new object, which aliases neither. */
	@Test
	public void alias() throws Exception {
		run(EQUAL, "DFA: Alias");
		List<String> fs = after(EQUAL, 1);
		assertTrue(fs.toString(), fs.contains("f == e") && fs.contains("g != e") && fs.contains("g != f"));
	}

	/**
	 * next = new Box() leaves next new memory up to the exit, once the constructor's
	 * new-memory postcondition stands instantiated after new Box() (as Instantiate puts it there).
	 */
	@Test
	public void newMemory() throws Exception {
		String renew = "demo.Box.renew()";
		Expression alloc = ((Assignment) ((ExpressionStatement) statement(renew, 0)).getExpression()).getRightHandSide();
		int afterAlloc = Demo.project.getPPTAfterExp(alloc);
		Formula callee = new Formula();
		callee.setFormula(ExprNodeFactory.createNewMemExprNode(ExprNodeFactory.createResultExprNode(afterAlloc, null),
				Demo.project.getPPTBeforeExp(alloc)));
		callee.setStatus(true);
		FormulaUtils.InsertFormula(afterAlloc, callee);
		run(renew, "DFA: New Memory Analysis");
		int exit = Demo.project.getMethodExit(renew);
		assertTrue(proved(exit).toString(), proved(exit).contains("NewMemory(next," + exit + ")"));
	}

	/**
	 * The generated privateMem (fields written this.f) is fresh in the constructor,
	 * so the constructor returns new memory and a variable given new Counter() holds it.
	 */
	@Test
	public void newMemoryOfGeneratedPrivateMem() throws Exception {
		TestProjects.open("demo/Counter.java", JobGui.COUNTER, "demo/User.java",
				"package demo;\nclass User {\n\tvoid run() {\n\t\tCounter c = new Counter();\n\t}\n}\n");
		edt(() -> Demo.classPane.loadClass("demo.Counter"));
		click(Demo.classPane, "Generate Simple Basic Definitions");
		run("demo.Counter.Counter()", "DFA: New Memory Analysis");
		String post = Demo.projectExt.methodModels.get("demo.Counter.Counter()").getPostconditions().get(0).getPostconditionStr();
		assertTrue(post, post.startsWith("NewMemory("));
		Expression alloc = ((VariableDeclarationFragment) ((VariableDeclarationStatement) statement("demo.User.run()", 0))
				.fragments().get(0)).getInitializer();
		JobGui.showPpt(Demo.project.getPPTAfterExp(alloc));
		click(Demo.pptPane, "Instantiate Pre/Post condition of Invocation");
		run("demo.User.run()", "DFA: New Memory Analysis");
		List<String> fs = after("demo.User.run()", 0);
		assertTrue(fs.toString(), fs.stream().anyMatch(f -> f.startsWith("NewMemory(c,")));
	}

	/**
	 * The equalities of equal(e) still hold after the call g.make(), which the call graph
	 * shows to change neither e nor f.
	 */
	@Test
	public void objectEqual() throws Exception {
		run(EQUAL, "DFA: object equal");
		List<String> fs = after(EQUAL, 2);
		assertTrue(fs.toString(), fs.contains("f == e") && fs.contains("e != g"));
	}

	/** On a project with an interface, whose methods have no body to analyse. */
	@Test
	public void objectEqualWithAnInterface() throws Exception {
		TestProjects.open("demo/Box.java", BOX, "demo/Shape.java", "package demo;\ninterface Shape {\n\tint size();\n}\n");
		objectEqual();
	}

	/** On add(int), whose call inc() has no receiver: inc's postcondition holds on this after it. */
	@Test
	public void distinctThroughCallWithoutReceiver() throws Exception {
		JobGui.openSample();
		assertTrue(PrePostConditionUtils.insertPostcondition("this.count > 0", "demo.Counter.inc()", false, -1) > 0);
		run(JobGui.ADD, "DFA: Distinct");
		Block then = (Block) ((IfStatement) statement(JobGui.ADD, 0)).getThenStatement();
		Expression call = ((ExpressionStatement) then.statements().get(0)).getExpression();
		List<String> fs = proved(Demo.project.getPPTAfterExp(call));
		assertTrue(fs.toString(), fs.contains("this.count > 0"));
	}

	/** A new (so non-null, as the null-pointer analysis finds) box added to items is in it. */
	@Test
	public void isIn() throws Exception {
		run("demo.Box.put()", "DFA: null pointer", "DFA: isIn");
		List<String> fs = after("demo.Box.put()", 1);
		assertTrue(fs.toString(), fs.contains("f isIn this.items"));
	}

	/** addAll, remove, clear and toArray on containers: the analyses end and keep no stale fact. */
	@Test
	public void containerCalls() throws Exception {
		TestProjects.open("demo/Pile.java", PILE);
		String merge = "demo.Pile.merge()", drop = "demo.Pile.drop()";
		run(merge, "DFA: disjoint");
		assertFalse(after(merge, 4).toString(), after(merge, 4).contains("a * b == vset"));
		run(merge, "DFA: isIn", "DFA: Distinct");
		assertFalse(after(merge, 4).toString(), after(merge, 4).contains("(not (x isIn a))"));
		run(drop, "DFA: disjoint", "DFA: isIn");
		assertTrue(after(drop, 2).toString(), after(drop, 2).contains("(not (x isIn s))"));
	}

	/** On a method that assigns an int. */
	@Test
	public void objectEqualOverIntAssignment() throws Exception {
		JobGui.openSample();
		run("demo.Counter.inc()", "DFA: object equal");
	}

	/** Two fields given new lists share no element, until the same box is added to both. */
	@Test
	public void containerDisjointness() throws Exception {
		run("demo.Box.fresh()", "DFA: disjoint");
		List<String> fs = after("demo.Box.fresh()", 1);
		assertTrue(fs.toString(), fs.contains("this.items * this.others == vset"));
		run("demo.Box.share()", "DFA: null pointer", "DFA: isIn", "DFA: disjoint");
		fs = after("demo.Box.share()", 4);
		assertTrue(fs.toString(), fs.contains("this.items * this.others != vset"));
	}
}
