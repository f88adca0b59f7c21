/*
 * Builds the call graph of a two-file project and checks it node by node. Nodes and edges are
 * compared through their string ids. The test then checks that every callee and caller edge is a
 * node of the graph and is recorded from both ends.
 */
package edu.melnevan.cs.util.ClassAndMethodAnalysis.encap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import edu.melnevan.cs.TestProjects;
import edu.melnevan.cs.ui.Demo;

/**
 * The call graph of an opened project, as the encapsulation and interprocedural analyses build it.
 */
public class CallGraphTest {
	/**
	 * Finds a node by its id and also requires its method declaration to be the very object the
	 * project returns for that id; an absent id fails the test.
	 */
	private static SimpleCallGraphNode node(CallGraph cg, String id) {
		for (SimpleCallGraphNode n : cg.getNodes())
			if (n.toString().equals(id)) {
				assertSame(Demo.project.getMethodDecFromIdString(id), n.getMtd());
				return n;
			}
		throw new AssertionError("no node " + id);
	}

	/**
	 * Keeps the collection's iteration order, so every list comparison below checks order as well
	 * as content.
	 */
	private static List<String> ids(java.util.Collection<AbstractCallGraphNode> nodes) {
		List<String> ids = new ArrayList<String>();
		for (AbstractCallGraphNode n : nodes)
			ids.add(n.toString());
		return ids;
	}

	@Test
	public void callersAndCalleesOfAMethodThatCallsOthers() throws Exception {
		TestProjects.open("demo/Base.java", ""
				+ "package demo;\n"
				+ "public class Base {\n"
				+ "	public Base() { }\n"
				+ "	public void m() { }\n"
				+ "}\n",
				"demo/A.java", ""
				+ "package demo;\n"
				+ "public class A extends Base {\n"
				+ "	public A() { super(); }\n"
				+ "	public A(int x) { this(); }\n"
				+ "	public void m() {\n"
				+ "		super.m();\n"
				+ "		helper();\n"
				+ "		helper();\n"
				+ "		new Runnable() { public void run() { helper(); } }.run();\n"
				+ "		String.valueOf(1);\n"
				+ "	}\n"
				+ "	void helper() { new Base(); }\n"
				+ "}\n");
		CallGraph cg = CallGraph.getCallGraph4Project(Demo.project);

		// Only methods declared in the project's source become nodes, listed here in id order.
		assertEquals(Arrays.asList("demo.A.A()", "demo.A.A(int)", "demo.A.helper()", "demo.A.m()",
				"demo.Base.Base()", "demo.Base.m()"), ids(new ArrayList<AbstractCallGraphNode>(cg.getNodes())));
		// Library calls and the calls inside the anonymous class are not the method's own.
		assertEquals(Arrays.asList("demo.Base.m()", "demo.A.helper()"), ids(node(cg, "demo.A.m()").getCallees()));
		assertEquals(Arrays.asList("demo.A.m()"), ids(node(cg, "demo.A.helper()").getCallers()));
		assertEquals(Arrays.asList("demo.Base.Base()"), ids(node(cg, "demo.A.helper()").getCallees()));
		assertEquals(Arrays.asList("demo.Base.Base()"), ids(node(cg, "demo.A.A()").getCallees()));
		assertEquals(Arrays.asList("demo.A.A()"), ids(node(cg, "demo.A.A(int)").getCallees()));
		// Base() is reached through A()'s super() and through helper()'s new Base().
		assertEquals(Arrays.asList("demo.A.A()", "demo.A.helper()"), ids(node(cg, "demo.Base.Base()").getCallers()));

		// Each edge must be recorded from both ends: a callee lists n among its callers, and a
		// caller lists n among its callees.
		for (SimpleCallGraphNode n : cg.getNodes()) {
			for (AbstractCallGraphNode callee : n.getCallees())
				assertTrue(n + " -> " + callee, cg.getNodes().contains(callee) && callee.getCallers().contains(n));
			for (AbstractCallGraphNode caller : n.getCallers())
				assertTrue(caller + " -> " + n, cg.getNodes().contains(caller) && caller.getCallees().contains(n));
		}
	}
}
