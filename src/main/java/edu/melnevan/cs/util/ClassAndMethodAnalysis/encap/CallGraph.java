package edu.melnevan.cs.util.ClassAndMethodAnalysis.encap;

import edu.melnevan.cs.model.Project;
import edu.melnevan.cs.util.MethodUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;

/**
 * The method call graph of a project: one node per method the project registered under its id
 * (the declaration Project.getMethodDecFromIdString returns), and an edge caller -> callee for
 * every method call, "new", this(...), super(...) and super.m(...) in the caller's body whose
 * binding resolves to such a method. Calls inside anonymous or local classes belong to their own
 * methods. Methods the project has no id for, such as those of anonymous classes outside enum
 * constants, get no node.
 */
public class CallGraph {
	protected List<SimpleCallGraphNode> nodes = new ArrayList<SimpleCallGraphNode>();
	private Map<MethodDeclaration, SimpleCallGraphNode> mtd2node = new HashMap<MethodDeclaration, SimpleCallGraphNode>();
	private Project project;
	/**
	 * The project's classes (interfaces excluded), by qualified name.
	 */
	private List<TypeDeclaration> classes = new ArrayList<TypeDeclaration>();
	private int numOfPackages;
	/**
	 * Strongly connected components, callees before callers; null until first needed.
	 */
	private List<List<SimpleCallGraphNode>> sccs;

	/**
	 * A freshly built graph of p; a graph the project already holds is not reused.
	 */
	public static CallGraph getCallGraph4Project(Project p) {
		CallGraph cg = new CallGraph();
		cg.build4Project(p);
		return cg;
	}

	/**
	 * Builds nodes and edges for every method of p, replacing anything built before. No ClassCG
	 * is created here.
	 */
	public void build4Project(Project p) {
		project = p;
		nodes.clear();
		mtd2node.clear();
		sccs = null;
		for (MethodDeclaration mtd : p.getMtds()) {
			// Nodes exist only for resolved methods, which EscapeVisitor relies on when it reads
			// the binding.
			if (mtd.resolveBinding() == null)
				continue;
			String id = MethodUtils.getMethodIdStr(mtd);
			// Only the declaration the project returns for the id gets a node. Another declaration
			// with the same id gets none, and its calls are not recorded.
			if (id != null && p.getMethodDecFromIdString(id) == mtd) {
				SimpleCallGraphNode n = new SimpleCallGraphNode(mtd, id);
				nodes.add(n);
				mtd2node.put(mtd, n);
			}
		}
		// Sorting by name keeps node order, and so component order and the report, the same from
		// run to run.
		Collections.sort(nodes, new Comparator<SimpleCallGraphNode>() {
			public int compare(SimpleCallGraphNode a, SimpleCallGraphNode b) {
				return a.toString().compareTo(b.toString());
			}
		});
		// Edges are added only after every node exists, so a call to a method found later still
		// links.
		for (final SimpleCallGraphNode caller : nodes) {
			if (caller.getMtd().getBody() == null)
				continue;
			// The visitor's link is a no-op for library or unregistered targets.
			caller.getMtd().getBody().accept(new ASTVisitor() {
				void link(IMethodBinding mb) {
					SimpleCallGraphNode callee = getNode(mb);
					if (callee != null)
						caller.addCallee(callee);
				}
				public boolean visit(MethodInvocation n) {
					link(n.resolveMethodBinding());
					return true;
				}
				public boolean visit(SuperMethodInvocation n) {
					link(n.resolveMethodBinding());
					return true;
				}
				public boolean visit(ClassInstanceCreation n) {
					link(n.resolveConstructorBinding());
					return true;
				}
				public boolean visit(ConstructorInvocation n) {
					link(n.resolveConstructorBinding());
					return true;
				}
				public boolean visit(SuperConstructorInvocation n) {
					link(n.resolveConstructorBinding());
					return true;
				}
				// Returning false leaves anonymous and local class bodies to their own methods'
				// nodes.
				public boolean visit(AnonymousClassDeclaration n) {
					return false;
				}
				public boolean visit(TypeDeclarationStatement n) {
					return false;
				}
			});
		}

		Set<TypeDeclaration> found = new HashSet<TypeDeclaration>();
		Set<String> packages = new HashSet<String>();
		// Interfaces are added only so that their packages are counted; they are not kept in
		// classes.
		List<ASTNode> types = new ArrayList<ASTNode>(p.getNameToClass().values());
		for (String name : p.getAllInterfaceNames())
			types.add(p.getInterfaceByName(name));
		for (ASTNode type : types) {
			// Anonymous and local classes have no qualified name and are left out.
			if (!(type instanceof TypeDeclaration) || ((TypeDeclaration) type).resolveBinding() == null
					|| ((TypeDeclaration) type).resolveBinding().getQualifiedName().isEmpty())
				continue;
			CompilationUnit cu = (CompilationUnit) type.getRoot();
			// The default package is counted under the key "".
			packages.add(cu.getPackage() == null ? "" : cu.getPackage().getName().getFullyQualifiedName());
			if (!((TypeDeclaration) type).isInterface())
				found.add((TypeDeclaration) type);
		}
		numOfPackages = packages.size();
		// A HashSet has no stable order, so the list is sorted by qualified name.
		classes = new ArrayList<TypeDeclaration>(found);
		Collections.sort(classes, new Comparator<TypeDeclaration>() {
			public int compare(TypeDeclaration a, TypeDeclaration b) {
				return a.resolveBinding().getQualifiedName().compareTo(b.resolveBinding().getQualifiedName());
			}
		});
	}

	public List<SimpleCallGraphNode> getNodes() {
		return nodes;
	}

	/**
	 * The node of the project method mb resolves to, or null for library and unknown methods.
	 */
	SimpleCallGraphNode getNode(IMethodBinding mb) {
		// Before build4Project, project is null and no node is found.
		if (mb == null || mb.getDeclaringClass() == null || project == null)
			return null;
		MethodDeclaration mtd = project.getMethodDecFromIdString(MethodUtils.getMethodIdStr(mb));
		return mtd == null ? null : mtd2node.get(mtd);
	}

	SimpleCallGraphNode getNode(MethodDeclaration mtd) {
		return mtd2node.get(mtd);
	}

	/**
	 * Computes every method's escape summary, callees first, iterating each recursive component
	 * until its summaries stop growing.
	 */
	public void analyze() {
		// Components come callees first, so a non-recursive method runs once, after its callees'
		// summaries are final.
		for (List<SimpleCallGraphNode> scc : getSccs()) {
			boolean grew;
			do {
				grew = false;
				for (SimpleCallGraphNode n : scc)
					grew |= ClassCG.analyzeMethod(n, this);
			} while (grew && isRecursive(scc));
		}
	}

	/**
	 * Evaluates the ClassCG of every class of the project from the summaries of analyze.
	 */
	public void evaluateAll() {
		// Run analyze first; without it every summary is empty and no member escapes.
		for (TypeDeclaration cls : classes)
			ClassCG.createClassCG(cls, false).evaluate(this);
	}

	/**
	 * Packages holding the project's classes and interfaces; the default package counts as one.
	 */
	public int getNumOfPackages() {
		return numOfPackages;
	}

	public int getNumOfClasses() {
		return classes.size();
	}

	/**
	 * Prints the number of strongly connected components, how many are recursive (more than one
	 * method, or a method calling itself), the largest size, and the methods of each recursive one.
	 */
	public void reportSccs() {
		int recursive = 0;
		int largest = 0;
		for (List<SimpleCallGraphNode> scc : getSccs()) {
			if (isRecursive(scc))
				recursive++;
			largest = Math.max(largest, scc.size());
		}
		CommonUtils.println(getSccs().size() + " SCCs in the call graph of " + nodes.size() + " methods, "
				+ recursive + " recursive; the largest has " + largest + " methods.");
		for (List<SimpleCallGraphNode> scc : getSccs())
			if (isRecursive(scc))
				CommonUtils.println("Recursive SCC: " + scc);
	}

	private static boolean isRecursive(List<SimpleCallGraphNode> scc) {
		// A component always holds at least one node.
		return scc.size() > 1 || scc.get(0).getCallees().contains(scc.get(0));
	}

	/**
	 * Tarjan's algorithm without recursion; a component is completed only after every component
	 * it calls, so the list comes out callees first.
	 */
	private List<List<SimpleCallGraphNode>> getSccs() {
		// Cached until build4Project clears it.
		if (sccs != null)
			return sccs;
		sccs = new ArrayList<List<SimpleCallGraphNode>>();
		Map<AbstractCallGraphNode, Integer> index = new HashMap<AbstractCallGraphNode, Integer>();
		Map<AbstractCallGraphNode, Integer> low = new HashMap<AbstractCallGraphNode, Integer>();
		Deque<SimpleCallGraphNode> stack = new ArrayDeque<SimpleCallGraphNode>();
		Set<AbstractCallGraphNode> onStack = new HashSet<AbstractCallGraphNode>();
		for (SimpleCallGraphNode root : nodes) {
			if (index.containsKey(root))
				continue;
			Deque<SimpleCallGraphNode> path = new ArrayDeque<SimpleCallGraphNode>();
			Deque<Iterator<AbstractCallGraphNode>> todo = new ArrayDeque<Iterator<AbstractCallGraphNode>>();
			SimpleCallGraphNode next = root;
			// next is a node to enter; when it is null, work resumes on the node at the top of
			// path.
			while (next != null || !path.isEmpty()) {
				if (next != null) {
					// index.size() numbers nodes in discovery order: 0, 1, 2, and so on.
					index.put(next, index.size());
					low.put(next, index.get(next));
					stack.push(next);
					onStack.add(next);
					path.push(next);
					// Edges built here only join SimpleCallGraphNodes, which the cast below needs.
					todo.push(next.getCallees().iterator());
					next = null;
					continue;
				}
				SimpleCallGraphNode v = path.peek();
				if (todo.peek().hasNext()) {
					SimpleCallGraphNode w = (SimpleCallGraphNode) todo.peek().next();
					if (!index.containsKey(w))
						next = w;
					else if (onStack.contains(w))
						low.put(v, Math.min(low.get(v), index.get(w)));
					continue;
				}
				path.pop();
				todo.pop();
				if (!path.isEmpty())
					low.put(path.peek(), Math.min(low.get(path.peek()), low.get(v)));
				// v is the root of a component: everything above it on the stack belongs to it.
				if (low.get(v).equals(index.get(v))) {
					List<SimpleCallGraphNode> scc = new ArrayList<SimpleCallGraphNode>();
					SimpleCallGraphNode w;
					do {
						w = stack.pop();
						onStack.remove(w);
						scc.add(w);
					} while (w != v);
					// Popping yields the root last, so reversing the list puts the root first.
					Collections.reverse(scc);
					sccs.add(scc);
				}
			}
		}
		return sccs;
	}
}
