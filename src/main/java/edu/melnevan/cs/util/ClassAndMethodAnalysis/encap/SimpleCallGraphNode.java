package edu.melnevan.cs.util.ClassAndMethodAnalysis.encap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * The call graph node of one project method, together with the method's escape summary that
 * CallGraph.analyze fills. Summary entries are keyed by variable binding keys: those of the
 * method's parameters and of the instance fields of its class.
 */
public class SimpleCallGraphNode extends AbstractCallGraphNode {
	private MethodDeclaration mtd;
	private String id;

	/**
	 * Parameters and fields whose object the method may return.
	 */
	Set<String> returned = new HashSet<String>();

	/**
	 * For each parameter or field, the ClassCG.GLO / ARG / FIELD bits of where the method lets
	 * its object go.
	 */
	Map<String, Integer> escapes = new HashMap<String, Integer>();

	/**
	 * Package-private, so nodes are created only from this package.
	 */
	SimpleCallGraphNode(MethodDeclaration mtd, String id) {
		this.mtd = mtd;
		this.id = id;
	}

	/**
	 * The very declaration Project.getMethodDecFromIdString returns for this method's id.
	 */
	public MethodDeclaration getMtd() {
		return mtd;
	}

	/**
	 * A node prints as its method id.
	 */
	public String toString() {
		return id;
	}
}
