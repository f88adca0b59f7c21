/*
 * Defines a call graph that orders its methods so each callee is listed ahead of everything that
 * calls it. `topsort` counts each node's callees, then works in rounds. Each round takes every
 * remaining node whose count has reached zero, appends it, and lowers the count of each of its
 * callers. It relies on the caller lists mirroring the callee lists.
 */
package edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis;

import edu.melnevan.cs.util.ClassAndMethodAnalysis.encap.AbstractCallGraphNode;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.encap.SimpleCallGraphNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallGraph extends edu.melnevan.cs.util.ClassAndMethodAnalysis.encap.CallGraph {

	// Orders nodes so that callees come before their callers; stops at a cycle.
	public List<AbstractCallGraphNode> topsort() {
		List<AbstractCallGraphNode> result = new ArrayList<AbstractCallGraphNode>();
		Map<AbstractCallGraphNode, Integer> indegree = new HashMap<AbstractCallGraphNode, Integer>();
		Map<AbstractCallGraphNode, List<AbstractCallGraphNode>> callee2Callers = new HashMap<AbstractCallGraphNode, List<AbstractCallGraphNode>>();
		for (SimpleCallGraphNode cgn : nodes) {
			// The count is the number of callees, not callers, so leaf methods with no callees
			// start at zero.
			indegree.put(cgn, cgn.getCallees().size());
			callee2Callers.put(cgn, new ArrayList<AbstractCallGraphNode>(cgn
					.getCallers()));
		}
		List<SimpleCallGraphNode> inQueue = new ArrayList<SimpleCallGraphNode>();
		inQueue.addAll(nodes);
		List<SimpleCallGraphNode> zeroQueue = new ArrayList<SimpleCallGraphNode>();
		while (true) {
			for (SimpleCallGraphNode node : inQueue)
				if (indegree.get(node) == 0) {
					zeroQueue.add(node);
				}

			// Nodes remain but none are ready, so every remaining node waits on a call cycle.
			if (zeroQueue.isEmpty() && !inQueue.isEmpty()) {
				System.out
						.println("----------------exist cycle in --------------");
				System.out.println(inQueue);
				System.out
						.println("---------------------------------------------");
				return result;
			} else if (zeroQueue.isEmpty() && inQueue.isEmpty())
				return result;

			for (SimpleCallGraphNode n : zeroQueue) {
				List<AbstractCallGraphNode> callers = callee2Callers.get(n);
				// Each caller entry lowers that caller's count once, matching its once-per-entry
				// count of callees.
				for (AbstractCallGraphNode caller : callers)
					indegree.put(caller, indegree.get(caller) - 1);
			}
			result.addAll(zeroQueue);
			// Ready nodes are removed in bulk after the round, so nodes freed during this round
			// are found on the next pass.
			inQueue.removeAll(zeroQueue);
			zeroQueue.clear();
		}

	}

	@Override
	public List<SimpleCallGraphNode> getNodes() {
		return nodes;
	}

}
