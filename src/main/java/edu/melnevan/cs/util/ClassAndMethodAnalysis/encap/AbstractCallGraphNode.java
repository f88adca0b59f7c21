package edu.melnevan.cs.util.ClassAndMethodAnalysis.encap;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A node of the method call graph. Every edge is recorded at both ends, so c is among the callees
 * of n exactly when n is among the callers of c; each set holds a node once, in the order its
 * first call was found.
 */
public abstract class AbstractCallGraphNode {
	private Set<AbstractCallGraphNode> callers = new LinkedHashSet<AbstractCallGraphNode>();
	private Set<AbstractCallGraphNode> callees = new LinkedHashSet<AbstractCallGraphNode>();

	/**
	 * This is the live set. Add edges only through addCallee, or the two ends stop matching.
	 */
	public Set<AbstractCallGraphNode> getCallers() {
		return callers;
	}

	public Set<AbstractCallGraphNode> getCallees() {
		return callees;
	}

	/**
	 * Records a call from this node to callee; a self-call makes the node its own caller and
	 * callee.
	 */
	void addCallee(AbstractCallGraphNode callee) {
		callees.add(callee);
		// Sets ignore duplicates, so a repeated call neither adds a second edge nor moves the
		// first.
		callee.callers.add(this);
	}
}
