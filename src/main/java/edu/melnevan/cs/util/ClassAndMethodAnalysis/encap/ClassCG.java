package edu.melnevan.cs.util.ClassAndMethodAnalysis.encap;

import edu.melnevan.cs.ui.Demo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Escape results of one class ("class call graph"). A member is an instance field of the class;
 * static fields are globals, not members. A member of reference type whose type is not immutable
 * escapes when a method of the class lets its object go
 * <ul>
 * <li>Glo: into a static field,</li>
 * <li>Arg: into another object, i.e. as an argument to a library or body-less method, to a
 * project method that keeps it in a field of another object or passes it on, or by a store into
 * a field of another object or an array that is not its own,</li>
 * <li>Ret: as the return value of a method that is not private.</li>
 * </ul>
 * Aliases through local variables and calls to project methods are followed, with the method
 * summaries CallGraph.analyze computes; code in anonymous and local classes is not looked at.
 * A class is encapsulated when none of its members escapes.
 */
public class ClassCG {
	/**
	 * Every ClassCG created so far; entries are never removed, so the report totals include
	 * earlier projects, and re-evaluating a class replaces its counts.
	 */
	public static Map<TypeDeclaration, ClassCG> tpd2ccg = new LinkedHashMap<TypeDeclaration, ClassCG>();

	/** Escape channel bits of a method summary: into a static field. */
	static final int GLO = 1;
	/** Into another object. */
	static final int ARG = 2;
	/** Into a field of the method's own object, an escape only when that object is another one. */
	static final int FIELD = 4;
	/** Only for selecting classes: through a return value. */
	private static final int RET = 8;

	/**
	 * Compared by erased qualified name. Enums are also treated as immutable (see evaluate).
	 */
	private static final List<String> immutableTypes = Arrays.asList("java.lang.String", "java.lang.Boolean",
			"java.lang.Byte", "java.lang.Character", "java.lang.Short", "java.lang.Integer", "java.lang.Long",
			"java.lang.Float", "java.lang.Double");

	/**
	 * Used as the indices of methodCount and methodEscapeCount.
	 */
	private static final int PRIVATE = 0, DEFAULT = 1, PROTECTED = 2, PUBLIC = 3;

	private TypeDeclaration cls;
	private int classMemberCount, nonprimitiveClassMemberCount, immutableClassMemberCount;
	private int gloEscaped, argEscaped, retEscaped;
	/** Indexed by PRIVATE, DEFAULT, PROTECTED, PUBLIC. */
	private int[] methodCount = new int[4], methodEscapeCount = new int[4];

	private ClassCG(TypeDeclaration cls) {
		this.cls = cls;
	}

	/**
	 * Returns the ClassCG of cls, creating and registering it on first use. With analyse, its
	 * results are computed at once from the project's call graph, which is built and analysed
	 * first when the project has none.
	 */
	public static ClassCG createClassCG(TypeDeclaration cls, boolean analyse) {
		ClassCG ccg = tpd2ccg.get(cls);
		if (ccg == null) {
			ccg = new ClassCG(cls);
			tpd2ccg.put(cls, ccg);
		}
		if (analyse) {
			// Needs Demo.project to be non-null.
			CallGraph cg = Demo.project.getCallGraph();
			if (cg == null) {
				cg = CallGraph.getCallGraph4Project(Demo.project);
				cg.analyze();
				// Stored, so that later calls reuse the analysed graph instead of rebuilding it.
				Demo.project.setCallGraph(cg);
			}
			ccg.evaluate(cg);
		}
		return ccg;
	}

	/**
	 * Counts members and methods and takes the escapes of the members from the summaries of the
	 * class's methods in cg.
	 */
	void evaluate(CallGraph cg) {
		// Counts are reset, so evaluating a class again replaces its numbers rather than adding to
		// them.
		classMemberCount = nonprimitiveClassMemberCount = immutableClassMemberCount = 0;
		Arrays.fill(methodCount, 0);
		Arrays.fill(methodEscapeCount, 0);
		Set<String> mutable = new HashSet<String>();
		for (FieldDeclaration fd : cls.getFields()) {
			if (Modifier.isStatic(fd.getModifiers()))
				continue;
			// One declaration can name several fields. For example, "Foo a, b;" adds 2 members.
			for (Object o : fd.fragments()) {
				classMemberCount++;
				IVariableBinding vb = ((VariableDeclarationFragment) o).resolveBinding();
				// An unresolved field is counted as a member but not as non-primitive.
				if (vb == null || vb.getType().isPrimitive())
					continue;
				nonprimitiveClassMemberCount++;
				// The erasure makes a parameterized field type compare by its generic
				// declaration's name.
				ITypeBinding t = vb.getType().getErasure();
				if (t.isEnum() || immutableTypes.contains(t.getQualifiedName()))
					immutableClassMemberCount++;
				else
					mutable.add(vb.getKey());
			}
		}
		Set<String> glo = new HashSet<String>(), arg = new HashSet<String>(), ret = new HashSet<String>();
		// JDT's getMethods includes constructors, so they are counted too.
		for (MethodDeclaration mtd : cls.getMethods()) {
			int mod = mtd.getModifiers();
			// A method with none of the three modifiers counts as DEFAULT.
			int vis = Modifier.isPrivate(mod) ? PRIVATE
					: Modifier.isProtected(mod) ? PROTECTED : Modifier.isPublic(mod) ? PUBLIC : DEFAULT;
			methodCount[vis]++;
			// A method without a node is counted but can never be an escaping method.
			SimpleCallGraphNode n = cg.getNode(mtd);
			if (n == null)
				continue;
			boolean escapes = false;
			for (String member : mutable) {
				int ch = n.escapes.containsKey(member) ? n.escapes.get(member) : 0;
				if ((ch & GLO) != 0)
					glo.add(member);
				if ((ch & ARG) != 0)
					arg.add(member);
				// A private method returns to the class itself; what its caller does with the
				// result is in the caller's summary.
				boolean returns = vis != PRIVATE && n.returned.contains(member);
				if (returns)
					ret.add(member);
				// FIELD alone is no escape: storing into the class's own field keeps the object
				// inside.
				escapes |= returns || (ch & (GLO | ARG)) != 0;
			}
			if (escapes)
				methodEscapeCount[vis]++;
		}
		// Each count is of distinct members. A member may appear under several channels, but only
		// once per channel, however many methods leak it.
		gloEscaped = glo.size();
		argEscaped = arg.size();
		retEscaped = ret.size();
	}

	/**
	 * Registered classes with a member escaping through a global, an argument or a return value,
	 * as selected by the GLO / ARG / RET bits of channels.
	 */
	private static int classesEscaping(int channels) {
		int count = 0;
		// A class counts once even when it escapes through several selected channels. For example,
		// glo 1 and ret 2 under GLO|ARG|RET give 1.
		for (ClassCG ccg : tpd2ccg.values())
			if ((channels & GLO) != 0 && ccg.gloEscaped > 0 || (channels & ARG) != 0 && ccg.argEscaped > 0
					|| (channels & RET) != 0 && ccg.retEscaped > 0)
				count++;
		return count;
	}

	public static int getEncapClassCount() {
		// A registered class whose counts are all zero, including one never evaluated, counts as
		// encapsulated.
		return tpd2ccg.size() - getNotEncapClassCount();
	}

	public static int getNotEncapClassCount() {
		return classesEscaping(GLO | ARG | RET);
	}

	public static int getGloClassCount() {
		return classesEscaping(GLO);
	}

	public static int getArgClassCount() {
		return classesEscaping(ARG);
	}

	public static int getRetClassCount() {
		return classesEscaping(RET);
	}

	public int getClassMemberCount() {
		return classMemberCount;
	}

	public int getNonprimitiveClassMemberCount() {
		return nonprimitiveClassMemberCount;
	}

	public int getImmutableClassMemberCount() {
		return immutableClassMemberCount;
	}

	public int getGloEscaped() {
		return gloEscaped;
	}

	public int getArgEscaped() {
		return argEscaped;
	}

	public int getRetEscaped() {
		return retEscaped;
	}

	public int getPrivateMethodCount() {
		return methodCount[PRIVATE];
	}

	public int getPrivateMethodEscapeCount() {
		return methodEscapeCount[PRIVATE];
	}

	public int getDefaultMethodCount() {
		return methodCount[DEFAULT];
	}

	public int getDefaultMethodEscapeCount() {
		return methodEscapeCount[DEFAULT];
	}

	public int getProtectedMethodCount() {
		return methodCount[PROTECTED];
	}

	public int getProtectedMethodEscapeCount() {
		return methodEscapeCount[PROTECTED];
	}

	public int getPublicMethodCount() {
		return methodCount[PUBLIC];
	}

	public int getPublicMethodEscapeCount() {
		return methodEscapeCount[PUBLIC];
	}

	public int getEscapingMethodCount() {
		return methodEscapeCount[PRIVATE] + methodEscapeCount[DEFAULT] + methodEscapeCount[PROTECTED]
				+ methodEscapeCount[PUBLIC];
	}

	public int getTotalMethodCount() {
		return methodCount[PRIVATE] + methodCount[DEFAULT] + methodCount[PROTECTED] + methodCount[PUBLIC];
	}

	/**
	 * Runs the escape transfer over n's method body against the current summaries of its callees
	 * and widens n's summary; true if the summary grew.
	 */
	static boolean analyzeMethod(SimpleCallGraphNode n, CallGraph cg) {
		// A body-less method keeps an empty summary; its callers treat it like a library method.
		if (n.getMtd().getBody() == null)
			return false;
		// One visitor serves every pass, so locals persist and keep growing across passes.
		EscapeVisitor v = new EscapeVisitor(n, cg);
		// Locals are joined over the whole body, so passes repeat until they are stable.
		do {
			// changed is reset on each pass, but grew is not, so grew reports growth from any
			// pass.
			v.changed = false;
			n.getMtd().getBody().accept(v);
		} while (v.changed);
		// A pass that only widens locals repeats the loop but does not count as growth.
		return v.grew;
	}

	/**
	 * One method's escape transfer. Each expression is mapped to the sources (parameters of the
	 * method, members of its class) whose object it may be.
	 */
	private static class EscapeVisitor extends ASTVisitor {
		private SimpleCallGraphNode node;
		private CallGraph cg;
		/** Keys of the instance fields of the method's class; empty in a static method. */
		private Set<String> members = new HashSet<String>();
		/** Sources each local variable or parameter may hold. */
		private Map<String, Set<String>> locals = new HashMap<String, Set<String>>();
		boolean changed, grew;

		EscapeVisitor(SimpleCallGraphNode node, CallGraph cg) {
			this.node = node;
			this.cg = cg;
			IMethodBinding mb = node.getMtd().resolveBinding();
			// The binding is non-null, because CallGraph only makes nodes for resolved methods.
			if (!Modifier.isStatic(mb.getModifiers()))
				for (IVariableBinding f : mb.getDeclaringClass().getDeclaredFields())
					if (!Modifier.isStatic(f.getModifiers()))
						members.add(f.getKey());
			for (Object o : node.getMtd().parameters()) {
				IVariableBinding p = ((SingleVariableDeclaration) o).resolveBinding();
				if (p != null)
					locals.put(p.getKey(), new HashSet<String>(Collections.singleton(p.getKey())));
			}
		}

		private Set<String> sources(Expression e) {
			Set<String> s = new HashSet<String>();
			if (e instanceof ParenthesizedExpression)
				return sources(((ParenthesizedExpression) e).getExpression());
			if (e instanceof CastExpression)
				return sources(((CastExpression) e).getExpression());
			if (e instanceof Assignment)
				return sources(((Assignment) e).getRightHandSide());
			// An element counts as its array, which also carries what was stored into it.
			if (e instanceof ArrayAccess)
				return sources(((ArrayAccess) e).getArray());
			if (e instanceof ArrayCreation && ((ArrayCreation) e).getInitializer() != null)
				return sources(((ArrayCreation) e).getInitializer());
			if (e instanceof ArrayInitializer)
				for (Object o : ((ArrayInitializer) e).expressions())
					s.addAll(sources((Expression) o));
			if (e instanceof ConditionalExpression) {
				s.addAll(sources(((ConditionalExpression) e).getThenExpression()));
				s.addAll(sources(((ConditionalExpression) e).getElseExpression()));
			}
			// A field is a source only when it is a member of this class. Static fields and fields
			// of other classes give none.
			if (e instanceof SimpleName || isThisFieldAccess(e)) {
				IVariableBinding vb = variable(e);
				if (vb != null && vb.isField()) {
					// The declaration's key maps a field seen through a parameterized type back to
					// the member key.
					if (members.contains(vb.getVariableDeclaration().getKey()))
						s.add(vb.getVariableDeclaration().getKey());
				} else if (vb != null && locals.containsKey(vb.getKey()))
					s.addAll(locals.get(vb.getKey()));
			}
			if (e instanceof MethodInvocation) {
				MethodInvocation mi = (MethodInvocation) e;
				// A call on another receiver contributes only the arguments it returns, not
				// members.
				s.addAll(returned(mi.arguments(), mi.resolveMethodBinding(), isThis(mi.getExpression())));
			}
			if (e instanceof SuperMethodInvocation)
				s.addAll(returned(((SuperMethodInvocation) e).arguments(),
						((SuperMethodInvocation) e).resolveMethodBinding(), true));
			return s;
		}

		private static boolean isThis(Expression receiver) {
			// A qualified Outer.this is not taken as this object.
			return receiver == null || receiver instanceof ThisExpression && ((ThisExpression) receiver).getQualifier() == null;
		}

		private static boolean isThisFieldAccess(Expression e) {
			return e instanceof FieldAccess && isThis(((FieldAccess) e).getExpression());
		}

		private static IVariableBinding variable(Expression e) {
			IBinding b = e instanceof Name ? ((Name) e).resolveBinding()
					: e instanceof FieldAccess ? ((FieldAccess) e).resolveFieldBinding()
					: e instanceof SuperFieldAccess ? ((SuperFieldAccess) e).resolveFieldBinding() : null;
			return b instanceof IVariableBinding ? (IVariableBinding) b : null;
		}

		/**
		 * Key of the callee parameter that argument i is passed to; surplus varargs go to the
		 * last one.
		 */
		private static String paramKey(SimpleCallGraphNode callee, int i) {
			List<?> params = callee.getMtd().parameters();
			// With no parameters the key is null, which matches no summary entry, so the argument
			// neither returns nor escapes.
			if (params.isEmpty())
				return null;
			// Example: for f(a, b, c...) called with 5 arguments, arguments 2, 3 and 4 all map to
			// parameter 2.
			IVariableBinding p = ((SingleVariableDeclaration) params.get(Math.min(i, params.size() - 1))).resolveBinding();
			return p == null ? null : p.getKey();
		}

		private SimpleCallGraphNode analysedCallee(IMethodBinding mb) {
			SimpleCallGraphNode callee = cg.getNode(mb);
			// Abstract, interface and native methods have no body and are treated like library
			// methods.
			return callee != null && callee.getMtd().getBody() != null ? callee : null;
		}

		/**
		 * Sources of a call's result: the arguments the callee returns, and, for a call on this
		 * object, the members it returns.
		 */
		private Set<String> returned(List<?> args, IMethodBinding mb, boolean onThis) {
			Set<String> s = new HashSet<String>();
			SimpleCallGraphNode callee = analysedCallee(mb);
			if (callee == null)
				return s;
			for (int i = 0; i < args.size(); i++)
				if (callee.returned.contains(paramKey(callee, i)))
					s.addAll(sources((Expression) args.get(i)));
			if (onThis)
				for (String src : callee.returned)
					if (members.contains(src))
						s.add(src);
			return s;
		}

		/**
		 * Arguments passed to a library or body-less method escape into another object; for a
		 * project method they go where its summary says the parameter goes.
		 */
		private void call(List<?> args, IMethodBinding mb, boolean onThis) {
			SimpleCallGraphNode callee = analysedCallee(mb);
			for (int i = 0; i < args.size(); i++) {
				// A library or body-less callee is taken to pass every argument into another
				// object.
				int ch = ARG;
				if (callee != null) {
					Integer c = callee.escapes.get(paramKey(callee, i));
					// A parameter missing from the callee's summary does not escape.
					ch = c == null ? 0 : c;
					// The callee stored the parameter in its own object's field. If that object is
					// not this one, the value has gone into another object.
					if ((ch & FIELD) != 0 && !onThis)
						ch = ch & ~FIELD | ARG;
				}
				escape(sources((Expression) args.get(i)), ch);
			}
		}

		private void escape(Set<String> srcs, int ch) {
			// A zero channel is a no-op, so nothing is recorded or marked as changed.
			if (ch == 0)
				return;
			for (String src : srcs) {
				Integer old = node.escapes.get(src);
				int now = (old == null ? 0 : old) | ch;
				// Only a new source or a new bit counts as a change; this keeps the passes finite.
				if (old == null || now != old) {
					node.escapes.put(src, now);
					changed = grew = true;
				}
			}
		}

		/**
		 * The objects srcs are stored into the location target.
		 */
		private void store(Expression target, Set<String> srcs) {
			// An empty set stores nothing and changes nothing.
			if (srcs.isEmpty())
				return;
			if (target instanceof ParenthesizedExpression) {
				store(((ParenthesizedExpression) target).getExpression(), srcs);
				return;
			}
			if (target instanceof ArrayAccess) {
				// The stored object travels with the array; a parameter's array is the caller's.
				Expression array = ((ArrayAccess) target).getArray();
				IVariableBinding av = variable(array);
				// Storing into a parameter's array puts the object where the caller can reach it.
				if (av != null && av.isParameter())
					escape(srcs, ARG);
				else
					store(array, srcs);
				return;
			}
			IVariableBinding vb = variable(target);
			// An unresolved target, or one that is not a variable, is taken to be another object.
			if (vb == null)
				escape(srcs, ARG);
			else if (!vb.isField()) {
				Set<String> held = locals.get(vb.getKey());
				if (held == null)
					locals.put(vb.getKey(), held = new HashSet<String>());
				// A local that gains sources triggers another pass, since earlier uses in the body
				// saw fewer.
				if (held.addAll(srcs))
					changed = true;
			} else if (Modifier.isStatic(vb.getModifiers()))
				escape(srcs, GLO);
			else if (target instanceof SimpleName || target instanceof SuperFieldAccess || isThisFieldAccess(target))
				escape(srcs, FIELD);
			else
				escape(srcs, ARG);
		}

		public boolean visit(Assignment n) {
			// Compound assignments are handled the same way, with the right-hand side as the
			// value.
			store(n.getLeftHandSide(), sources(n.getRightHandSide()));
			return true;
		}

		public boolean visit(VariableDeclarationFragment n) {
			if (n.getInitializer() != null)
				store(n.getName(), sources(n.getInitializer()));
			return true;
		}

		public boolean visit(ReturnStatement n) {
			// Only a new source counts as growth, which lets recursive components settle.
			if (n.getExpression() != null && node.returned.addAll(sources(n.getExpression())))
				changed = grew = true;
			return true;
		}

		public boolean visit(MethodInvocation n) {
			// An implicit or unqualified-this receiver keeps FIELD effects within this object.
			call(n.arguments(), n.resolveMethodBinding(), isThis(n.getExpression()));
			return true;
		}

		public boolean visit(SuperMethodInvocation n) {
			call(n.arguments(), n.resolveMethodBinding(), true);
			return true;
		}

		public boolean visit(ClassInstanceCreation n) {
			// A new object is another object, so whatever its constructor stores in its own fields
			// escapes as ARG.
			call(n.arguments(), n.resolveConstructorBinding(), false);
			return true;
		}

		public boolean visit(ConstructorInvocation n) {
			// this(...) and super(...) initialize the same object, so stores into its fields stay
			// FIELD.
			call(n.arguments(), n.resolveConstructorBinding(), true);
			return true;
		}

		public boolean visit(SuperConstructorInvocation n) {
			call(n.arguments(), n.resolveConstructorBinding(), true);
			return true;
		}

		/**
		 * This matches CallGraph: code in anonymous and local classes is not analysed.
		 */
		public boolean visit(AnonymousClassDeclaration n) {
			return false;
		}

		public boolean visit(TypeDeclarationStatement n) {
			return false;
		}
	}
}
