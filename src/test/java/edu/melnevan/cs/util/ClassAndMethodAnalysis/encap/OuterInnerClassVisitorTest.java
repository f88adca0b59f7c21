/*
 * Checks that opening a project records the outer/inner relation for member, static nested, enum,
 * local and anonymous classes, including enum-constant bodies. Each outer class lists only its
 * direct inner classes, in source order. Member types use dotted names, while local and anonymous
 * ones use a $ plus ordinal form.
 */
package edu.melnevan.cs.util.ClassAndMethodAnalysis.encap;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import edu.melnevan.cs.TestProjects;
import edu.melnevan.cs.model.Project;
import edu.melnevan.cs.ui.Demo;

/**
 * Opening a project joins every nested, local and anonymous class with the type around it.
 */
public class OuterInnerClassVisitorTest {
	@Test
	public void openingJoinsInnerClassesWithTheirOuterOnce() throws Exception {
		TestProjects.open("demo/Outer.java", ""
				+ "package demo;\n"
				+ "public class Outer {\n"
				+ "	class Member { class Deep { } }\n"
				+ "	static class Nested { }\n"
				+ "	enum Color { RED { void f() { } }, GREEN; void f() { } }\n"
				+ "	void m() {\n"
				+ "		class Local { }\n"
				+ "		Runnable r = new Runnable() { public void run() { } };\n"
				+ "	}\n"
				+ "}\n");
		Project p = Demo.project;
		// Deep is absent here because it belongs to Member, and the enum constant body is absent
		// because it belongs to Color.
		assertEquals(Arrays.asList("demo.Outer.Member", "demo.Outer.Nested", "demo.Outer.Color", "demo.Outer$1Local",
				"demo.Outer$1"), p.getInnerClassNames("demo.Outer"));
		assertEquals("demo.Outer.Member", p.getOuterClassName("demo.Outer.Member.Deep"));
		assertEquals("demo.Outer.Color", p.getOuterClassName("demo.Outer.Color.RED.AnonymousClass"));
		assertEquals(Arrays.asList("demo.Outer.Member.Deep"), p.getInnerClassNames("demo.Outer.Member"));
	}
}
