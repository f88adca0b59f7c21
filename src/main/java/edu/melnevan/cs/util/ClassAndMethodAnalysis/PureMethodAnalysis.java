/*
 * Sorts every method declared under a project's source tree by how its body may change state, then
 * gives the methods left at the lowest level an assertion variable. Each method body is walked
 * statement by statement and expression by expression. Each node yields 0, 1 or 2, and the method
 * takes the largest, or -1 when it has no body. During the walk every resolved call is stored as
 * an edge in the caller and callee maps. After all files are read, clearInpureMethod pushes
 * nonzero values to overridden methods in direct supertypes and to callers. All state lives in
 * static maps that Initialize resets, and every binding stored as a key is first mapped to one
 * representative by theOringinalIMB.
 */
package edu.melnevan.cs.util.ClassAndMethodAnalysis;

import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.model.Project;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.AssertionVariableUtils;
import edu.melnevan.cs.util.DirFilter;
import edu.melnevan.cs.util.MethodUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * 主要用来处理虚函数的调用问题 
 * 首先遍历所有的方法，并采用树的方法把所有的有调用关系的方法联系起来
 * 然后从 未调用任何函数的非 pure方法开始遍历，去除调用过这个方法的所有方法 的pure标记
 * 一些没有方法体的方法和一些没有在项目里面实现的方法一般很难判断是否是 pure方法，需要手动标记
 *
 */
public class PureMethodAnalysis {
	/**
	 * 为每个函数的Binding保留一份复制，因为每次resolveBinding的到的是新的对象，而这些Binding并没有按照equals正确的重写，导致问题 需要保留这些binding对象
	 */
	static HashMap<String, IMethodBinding> keyToIMB = new HashMap<String, IMethodBinding>();

	/**
	 * pure ==> 0 不能符合 Pure ==> 1 不确定 ==> 2
	 */
	static HashMap<IMethodBinding, Integer> isPureMap = new HashMap<IMethodBinding, Integer>();
	/**
	 * 记录谁的调用了X方法，因为每次辨别方法是否Pure的时候都会判断是否调用其它方法，当发现一个方法不Pure的时候，所有调用它的方法都需要变
	 * 如果函数是virtual的，那么calleeGraph里面的调用不安全
	 */
	static HashMap<IMethodBinding, List<IMethodBinding>> callerGraph = new HashMap<IMethodBinding, List<IMethodBinding>>();
	/**
	 * 记录每个方法调用了哪些方法
	 */
	static HashMap<IMethodBinding, List<IMethodBinding>> calleeGraph = new HashMap<IMethodBinding, List<IMethodBinding>>();

	/**
	 * 因为JDT每次resolveBinding得到的都会生成新的IBinding对象，所以，统一下，以方便使用
	 * 
	 * @param mb
	 * @return
	 */
	static IMethodBinding theOringinalIMB(IMethodBinding mb) {
		// Bindings are grouped by the string from MethodUtils.getMethodIdStr. The first binding
		// seen for a string becomes the representative that later lookups return, and every put
		// into the maps here goes through this method, so each key string has one object.
		String key = MethodUtils.getMethodIdStr(mb);
		if (keyToIMB.containsKey(key)) {
			return keyToIMB.get(key);
		} else {
			keyToIMB.put(key, mb);
			return mb;
		}
	}

	/**
	 * The maps are static and shared, so findPureMethodForProject calls this first to keep values
	 * and edges from an earlier run from carrying over.
	 */
	static void Initialize() {
		keyToIMB = new HashMap<String, IMethodBinding>();
		isPureMap = new HashMap<IMethodBinding, Integer>();
		callerGraph = new HashMap<IMethodBinding, List<IMethodBinding>>();
		calleeGraph = new HashMap<IMethodBinding, List<IMethodBinding>>();
	}

	/**
	 * 从每个非Pure的方法出发，递归地把标记传给被覆盖的方法和调用者
	 */
	static void clearInpureMethod() {
		// This runs only after every file has been read, so the caller graph and all values are
		// complete. An entry of -1 (no body) also starts a walk, but no stored value is below -1,
		// so nothing changes from it.
		for (IMethodBinding mtd : isPureMap.keySet()) {
			if (isPureMap.get(mtd) != 0) {
				clearInpureMethod_Recur(mtd, isPureMap.get(mtd));
			}
		}
	}

	/**
	 * Raises the entries reachable from mtd to at least type. Values only rise and never exceed 2,
	 * and a nested call happens only after a strict rise, so the walk ends. Example: B holds 1,
	 * and A holds 0 and calls B. A becomes 1. The nested call then runs with 2, which raises A's
	 * callers and the supertype methods A overrides to 2.
	 */
	static void clearInpureMethod_Recur(IMethodBinding mtd, Integer type) {
		ITypeBinding cls = mtd.getDeclaringClass();
		// Only the interfaces the declaring class lists directly are checked. Only methods already
		// in isPureMap are raised, so library methods not analysed here stay out of the map.
		ITypeBinding[] interfaces = cls.getInterfaces();
		if (interfaces != null) {
			for (ITypeBinding intf : interfaces) {
				IMethodBinding[] imtds = intf.getDeclaredMethods();
				for (IMethodBinding imtd : imtds) {
					if (mtd.overrides(imtd)) {
						IMethodBinding oimb = theOringinalIMB(imtd);
						if (isPureMap.containsKey(oimb)
								&& isPureMap.get(oimb) < type) {
							isPureMap.put(oimb, type);
							clearInpureMethod_Recur(theOringinalIMB(imtd), type);
						}

					}
				}
			}
		}
		// The same rule applies to the direct superclass. Deeper ancestors are reached when the
		// raised superclass method recurses on its own declaring class.
		if (cls.getSuperclass() != null) {
			for (IMethodBinding smb : cls.getSuperclass().getDeclaredMethods()) {
				if (mtd.overrides(smb)
						&& isPureMap.containsKey(theOringinalIMB(smb))
						&& isPureMap.get(theOringinalIMB(smb)) < type) {
					isPureMap.put(theOringinalIMB(smb), type);
					clearInpureMethod_Recur(theOringinalIMB(smb), type);
				}
			}
		}
		// A method nobody was seen calling ends the walk here.
		if (!callerGraph.containsKey(mtd)) {
			return;
		} else {
			List<IMethodBinding> lst = callerGraph.get(mtd);
			for (IMethodBinding caller : lst) {
				// A caller whose value already equals or exceeds type is left alone. Otherwise it
				// takes type itself, but its own callers are walked with 2, so methods reached
				// indirectly end at 2.
				if (isPureMap.get(caller) < type) {
					isPureMap.put(theOringinalIMB(caller), type);
					clearInpureMethod_Recur(theOringinalIMB(caller), 2);
				}
			}
		}

	}

	/**
	 * This overwrites any earlier value under the same key, so when two declarations share an id
	 * string, the one analysed last decides.
	 */
	static void setPureMethod(IMethodBinding mtd, Integer type) {
		isPureMap.put(theOringinalIMB(mtd), type);
	}

	/**
	 * 两个Value都是有resolveBinding出来的
	 * 
	 * @param Caller
	 * @param Callee
	 */
	static void setCallRelation(IMethodBinding Caller, IMethodBinding Callee) {
		// mtd.resolveBinding() or resolveMethodBinding() can return null, and the edge is then
		// dropped with a message.
		if (Caller == null || Callee == null) {
			System.err.println("The caller or the callee is null");
			return;
		}
		IMethodBinding mtdCaller = theOringinalIMB(Caller);
		IMethodBinding mtdCallee = theOringinalIMB(Callee);

		List<IMethodBinding> slst;
		if (!callerGraph.containsKey(mtdCallee)) {
			List<IMethodBinding> lst = new ArrayList<IMethodBinding>();
			callerGraph.put(mtdCallee, lst);
		}
		slst = callerGraph.get(mtdCallee);
		// Repeated calls between the same pair add duplicate entries. Propagation tolerates them
		// because it recurses only on a strict rise.
		slst.add(mtdCaller);

		// The same edge is stored in the opposite direction, keyed by the caller.
		if (!calleeGraph.containsKey(mtdCaller)) {
			List<IMethodBinding> lst = new ArrayList<IMethodBinding>();
			calleeGraph.put(mtdCaller, lst);
		}
		slst = calleeGraph.get(mtdCaller);
		slst.add(mtdCallee);
	}

	/**
	 * Returns null when no call to the method was recorded.
	 */
	static List<IMethodBinding> getCallers(IMethodBinding mtdCallee) {
		return callerGraph.get(theOringinalIMB(mtdCallee));
	}

	/**
	 * Enum constants with bodies hold anonymous classes, so their methods are analysed first, then
	 * the methods of the enum body. A method whose binding cannot be resolved is still analysed,
	 * but no value is stored for it.
	 */
	public static void findPureMethodInEnumDec(EnumDeclaration eDec) {
		List<EnumConstantDeclaration> cons = eDec.enumConstants();
		for (EnumConstantDeclaration ec : cons) {
			AnonymousClassDeclaration ancls = ec.getAnonymousClassDeclaration();
			if (ancls != null) {
				List<BodyDeclaration> bDecs = ancls.bodyDeclarations();
				for (BodyDeclaration body : bDecs) {
					if (body instanceof MethodDeclaration) {
						int mtdType = isPureMethod((MethodDeclaration) body);
						IMethodBinding imb = ((MethodDeclaration) body)
								.resolveBinding();
						if (imb == null) {
							System.err
									.println("Can not resolve the methodDec binding of "
											+ ((MethodDeclaration) body)
													.getName()
													.getFullyQualifiedName());
							continue;
						}
						setPureMethod(imb, mtdType);
					}
				}
			}
		}
		List<BodyDeclaration> bodies = eDec.bodyDeclarations();
		for (BodyDeclaration body : bodies) {
			if (body instanceof MethodDeclaration) {
				int mtdType = isPureMethod((MethodDeclaration) body);
				IMethodBinding imb = ((MethodDeclaration) body)
						.resolveBinding();
				if (imb == null) {
					System.err
							.println("Can not resolve the method binding of "
									+ ((MethodDeclaration) body).getName()
											.getFullyQualifiedName());
					continue;
				}
				setPureMethod(imb, mtdType);
			}
		}
	}

	/**
	 * 对于class里面的函数，逐个判断是否Pure并记录下来
	 * @param type
	 */
	public static void findPureMethodInClass(TypeDeclaration type) {
		// getMethods also returns constructors, which are analysed like any other method.
		MethodDeclaration[] mtds = type.getMethods();
		for (MethodDeclaration mtd : mtds) {
			int mtdType = isPureMethod(mtd);
			IMethodBinding imb = mtd.resolveBinding();
			// An unresolved binding discards the computed value and leaves the method out of
			// isPureMap. Its call edges are lost too, because setCallRelation refuses a null
			// caller.
			if (imb == null) {
				System.err.println("Can not resolve the method binding of "
						+ mtd.getName().getFullyQualifiedName());
			} else {
				setPureMethod(imb, mtdType);
			}
		}
		// Member interfaces get the fixed value 0 and member classes recurse. getTypes returns
		// only TypeDeclaration members, so member enums are not reached from here.
		for (TypeDeclaration member : type.getTypes()) {
			if (member.isInterface()) {
				setInterfaceMethods(member);
			} else {
				findPureMethodInClass(member);
			}
		}
	}

	/**
	 * 接口的函数默认是Pure的
	 * 
	 * @param type
	 */
	static void setInterfaceMethods(TypeDeclaration type) {
		// Every declared method gets 0 without its body being looked at. Propagation can later
		// raise it when an overriding method in an implementing class holds a higher value.
		MethodDeclaration[] mtds = type.getMethods();
		for (MethodDeclaration mtd : mtds) {
			IMethodBinding imtd = mtd.resolveBinding();
			mtd.resolveBinding();
			setPureMethod(imtd, 0);
		}
	}

	/**
	 * 没有使用到的变量
	 * 
	 * @param cu
	 * @param file
	 * @param pro
	 */
	static void findPureMethodInCU(CompilationUnit cu, File file, Project pro) {
		// Only top-level types are listed here; member types are reached through
		// findPureMethodInClass. Annotation types are skipped, and any other kind is reported on
		// stderr.
		List<Object> typeList = cu.types();
		for (Object o : typeList) {
			if (o instanceof TypeDeclaration) {
				TypeDeclaration type = (TypeDeclaration) o;
				if (type.resolveBinding().isClass()) {
					findPureMethodInClass(type);
				} else if (type.resolveBinding().isInterface()) {
					setInterfaceMethods(type);
				}
			} else if (o instanceof EnumDeclaration) {
				// 需要对枚举进行处理
				// 首先是枚举本身实现的方法，用根据函数定义处理
				findPureMethodInEnumDec((EnumDeclaration) o);
			} else if (o instanceof AnnotationTypeDeclaration) {
				// 创建一个注解可能得不到他的實例方法
			} else {
				System.err.println("Unexpected declaration \n" + o.toString());
			}
		}
	}

	/**
	 * 在dir方法里面判断文件类型了
	 * 
	 * @param file
	 * @param pro
	 */
	static void findPureMethodInFile(File file, Project pro) {
		// Parsing is delegated to Demo.getCUByFilePath, keyed by the file's absolute path.
		CompilationUnit cu = Demo.getCUByFilePath(file.getAbsolutePath());
		findPureMethodInCU(cu, file, pro);
	}

	/**
	 * 展不好分文件夹 所以一股脑解决
	 * 
	 * @param path
	 * @param pro
	 */
	static void findPureMethodInFiles(File path, Project pro) {
		// Names accepted by DirFilter with the given pattern are joined to the directory with
		// Demo.fileDelima. Entries that are directories are descended into, and the rest are
		// parsed as compilation units.
		String[] fileNames = path.list(new DirFilter("\\w+.java"));
		for (String filePath : fileNames) {
			File file = new File(path + Demo.fileDelima + filePath);
			if (file.isDirectory()) {
				findPureMethodInFiles(file, pro);
			} else {
				findPureMethodInFile(file, pro);
			}
		}
	}

	static void findPureMethodInDir(File path, Project pro) {
		File[] files = path.listFiles();
		// The condition compares a path with itself, so findPureMethodInFiles runs for each
		// directory visited, before its subdirectories are walked.
		if (path.getAbsolutePath().equalsIgnoreCase(path.getAbsolutePath())) {
			findPureMethodInFiles(path, pro);
		}
		for (File file : files) {
			if (file.isDirectory()) {
				findPureMethodInDir(file, pro);
			}
		}
	}

	/**
	 * 与项目的函数不符的包括库函数都不会在这个考虑之列
	 * 
	 * @param pro
	 */
	public static void findPureMethodForProject(Project pro) {
		// Order matters here. Initialize clears old state, the directory walk fills isPureMap and
		// both call maps, and only then can clearInpureMethod propagate over the whole graph.
		Initialize();
		findPureMethodInDir(pro.getProjectFile(), pro);
		clearInpureMethod();
		// 现在一个问题就是：如果一个类实现了某个类的方法，这样的类也是不Pure的，或者需要找到类实现的这些方法 rho
		// 先暂时不看这些类似回调函数的类了，也不看Runnable的函数了
		for (IMethodBinding mb : isPureMap.keySet()) {
			// Only methods still at 0 after propagation get an assertion variable; 1, 2 and -1
			// produce nothing.
			int mtdType = isPureMap.get(mb);
			// 可以认为一个方法mtd是Pure的场合
			if (mtdType == 0) {
				// The method id string serves as the key passed to AssertionVariableUtils and also
				// as the last constructor argument.
				String methodId = MethodUtils.getMethodIdStr(mb);
				// 设置为Pure的场合
				AssertionVariable assertionVariable = new AssertionVariable(
						"pureRho", "vset", "true", methodId);
				AssertionVariableUtils.addAssertionVariable(methodId,
						assertionVariable, true);
			}
		}
	}

	/**
	 * Gives the level of a write target. It returns 0 for a variable declared in mtd itself (a
	 * local or parameter) and 1 for a field of mtd's own declaring class. It returns 2 for
	 * anything else: other fields, non-name targets such as a[i] or this.x, unresolved names and
	 * non-variable bindings. Example: in a method of class C, count = 1 on a field of C yields 1,
	 * and i = 1 on a local yields 0.
	 */
	static int isLocalOrMemberVar(Expression exp, MethodDeclaration mtd) {
		if (!(exp instanceof Name)) {
			return 2;
		} else {
			IBinding bind = ((Name) exp).resolveBinding();
			if (bind == null) {
				System.out.println("Can not find binding" + exp.toString());
				return 2;
			} else if (bind.getKind() == IBinding.VARIABLE) {
				// In JDT a variable binding has a declaring class only for fields, and a declaring
				// method only for locals and parameters.
				ITypeBinding icls = ((IVariableBinding) bind)
						.getDeclaringClass();
				IMethodBinding imtd = ((IVariableBinding) bind)
						.getDeclaringMethod();
				// When mtd itself cannot be resolved, the write is treated as local.
				if (mtd.resolveBinding() == null) {
					// 问题的含义可能不对
					return 0;
				}
				// isEqualTo is used instead of == for the reason noted on keyToIMB.
				if (icls != null
						&& icls.isEqualTo(mtd.resolveBinding()
								.getDeclaringClass())) {
					return 1;
				} else if (imtd != null && imtd.isEqualTo(mtd.resolveBinding()))
					return 0;
				else
					return 2;
			} else {
				return 2;
			}

		}

	}

	/**
	 * The higher, less pure level wins. Expressions only produce 0 to 2, so -1 never reaches this
	 * method.
	 */
	static int MaxValue(int x, int y) {
		if (x > y) {
			return x;
		} else {
			return y;
		}
	}

	/**
	 * 目前不准备解析到最底层变量，不然不太好分析
	 * 
	 * @param exp
	 * @return
	 */
	static int isPureExpression(Expression exp, MethodDeclaration mtd) {
		// Takes the maximum over the subexpressions. Only writes (assignment, ++ and --) and
		// object creation raise the level. Reads, literals, casts and kinds not matched below all
		// give 0.
		int max = 0;
		// Null is accepted, so optional children such as a missing array initializer or an absent
		// call receiver can be passed straight in.
		if (exp == null) {
			return 0;
		}
		if (exp instanceof Annotation) {
			// afterall ,it is only a annotation,which can not affect the method
			return 0;
		}
		if (exp instanceof ArrayAccess) {
			return MaxValue(
					isPureExpression(((ArrayAccess) exp).getArray(), mtd),
					isPureExpression(((ArrayAccess) exp).getIndex(), mtd));
		}
		if (exp instanceof ArrayCreation) {

			// Each dimension and the optional initializer are checked, so new int[n] alone yields
			// 0.
			List<Expression> dims = (List<Expression>) ((ArrayCreation) exp)
					.dimensions();
			for (Expression e : dims) {
				max = MaxValue(max, isPureExpression(e, mtd));
			}

			return MaxValue(max, isPureExpression(
					((ArrayCreation) exp).getInitializer(), mtd));
		}
		if (exp instanceof ArrayInitializer) {
			List<Expression> iniExps = ((ArrayInitializer) exp).expressions();
			for (Expression e : iniExps) {
				max = MaxValue(max, isPureExpression(e, mtd));
			}
			return max;
		}
		if (exp instanceof Assignment) {
			// 这个表达式，需要分析左侧的表达式
			max = isPureExpression(((Assignment) exp).getLeftHandSide(), mtd);
			max = MaxValue(max,
					isPureExpression(((Assignment) exp).getRightHandSide(), mtd));
			max = MaxValue(
					max,
					isLocalOrMemberVar(((Assignment) exp).getLeftHandSide(),
							mtd));
			return max;
		}
		if (exp instanceof BooleanLiteral) {
			return 0;
		}
		if (exp instanceof CastExpression) {
			return isPureExpression(((CastExpression) exp).getExpression(),
					mtd);
		}
		if (exp instanceof CharacterLiteral) {
			return 0;
		}
		if (exp instanceof ClassInstanceCreation) {
			// Any object creation counts as 2 without inspecting its arguments, and no call edge
			// is recorded for the constructor.
			return 2;
		}
		if (exp instanceof ConditionalExpression) {
			return MaxValue(
					isPureExpression(((ConditionalExpression) exp).getExpression(),
							mtd),
					MaxValue(
							isPureExpression(
									((ConditionalExpression) exp)
											.getThenExpression(), mtd),
							isPureExpression(
									((ConditionalExpression) exp)
											.getElseExpression(), mtd)));
		}
		if (exp instanceof FieldAccess) {
			// Only the receiver is examined, since reading a field is not a write.
			return isPureExpression(((FieldAccess) exp).getExpression(), mtd);
		}
		if (exp instanceof InfixExpression) {
			max = MaxValue(
					isPureExpression(((InfixExpression) exp).getLeftOperand(),
							mtd),
					isPureExpression(((InfixExpression) exp).getRightOperand(),
							mtd));
			List<Expression> extOps = ((InfixExpression) exp).extendedOperands();
			for (Expression e : extOps) {
				max = MaxValue(max, isPureExpression(e, mtd));
			}
			return max;
		}
		if (exp instanceof InstanceofExpression) {
			// The type operand cannot change state, so only the left operand counts.
			return isPureExpression(
					((InstanceofExpression) exp).getLeftOperand(), mtd);
		}
		// The call itself returns 0. Its effect arrives later, when clearInpureMethod propagates
		// the callee's code along the edge recorded here. getMethodDeclaration maps a generic or
		// parameterized use back to the declared method, so the key matches the one stored for the
		// callee's declaration. The receiver and argument expressions are examined as well.
		if (exp instanceof MethodInvocation) {
			// getExpression is null for an unqualified call, which the null check above turns into
			// 0.
			max = isPureExpression(((MethodInvocation) exp).getExpression(), mtd);
			List<Expression> args = ((MethodInvocation) exp).arguments();
			for (Expression e : args) {
				max = MaxValue(max, isPureExpression(e, mtd));
			}
			IMethodBinding imb = ((MethodInvocation) exp).resolveMethodBinding();
			if (imb != null) {
				setCallRelation(mtd.resolveBinding(), imb.getMethodDeclaration());
			}
			return max;
		}
		if (exp instanceof Name) {
			// Reading a simple or qualified name is 0. Writes through a name are caught by the
			// Assignment and ++/-- cases.
			return 0;
		}
		if (exp instanceof NullLiteral) {
			return 0;
		}
		if (exp instanceof NumberLiteral) {
			return 0;
		}
		if (exp instanceof ParenthesizedExpression) {
			return isPureExpression(
					((ParenthesizedExpression) exp).getExpression(), mtd);
		}
		if (exp instanceof PostfixExpression) {
			max = isPureExpression(((PostfixExpression) exp).getOperand(), mtd);
			// x++ and x-- write their operand, so the target level of the operand is folded in.
			if (((PostfixExpression) exp).getOperator() == PostfixExpression.Operator.INCREMENT
					|| ((PostfixExpression) exp).getOperator() == PostfixExpression.Operator.DECREMENT) {
				max = MaxValue(max, isLocalOrMemberVar(
						((PostfixExpression) exp).getOperand(), mtd));
			}
			return max;
		}
		if (exp instanceof PrefixExpression) {
			max = isPureExpression(((PrefixExpression) exp).getOperand(), mtd);
			// For ++x and --x the result is replaced by the target level of the operand. Other
			// prefix operators such as ! or - only read.
			if (((PrefixExpression) exp).getOperator() == PrefixExpression.Operator.INCREMENT
					|| ((PrefixExpression) exp).getOperator() == PrefixExpression.Operator.DECREMENT) {
				max = isLocalOrMemberVar(((PrefixExpression) exp).getOperand(),
						mtd);
			}
			return max;
		}
		if (exp instanceof StringLiteral) {
			return 0;
		}
		if (exp instanceof SuperFieldAccess) {
			return 0;
		}
		if (exp instanceof SuperMethodInvocation) {
			// This mirrors MethodInvocation but has no receiver. The edge to the superclass method
			// is what later carries its value to mtd, and an unresolved binding is reported.
			List<Expression> args = ((SuperMethodInvocation) exp).arguments();
			for (Expression e : args) {
				max = MaxValue(max, isPureExpression(e, mtd));
			}
			IMethodBinding imb = ((SuperMethodInvocation) exp)
					.resolveMethodBinding();
			if (imb != null) {
				setCallRelation(mtd.resolveBinding(), imb.getMethodDeclaration());
			} else {
				System.err.println("Can not resolve the method binding for "
						+ exp.toString());
			}
			return max;
		}
		if (exp instanceof ThisExpression) {
			return 0;
		}
		if (exp instanceof TypeLiteral) {
			return 0;
		}
		if (exp instanceof VariableDeclarationExpression) {
			List<VariableDeclarationFragment> vfs = ((VariableDeclarationExpression) exp)
					.fragments();
			for (VariableDeclarationFragment vf : vfs) {
				// Fragments without an initializer contribute nothing.
				if (vf.getInitializer() == null) {
					continue;
				} else {
					max = MaxValue(max,
							isPureExpression(vf.getInitializer(), mtd));
				}
			}
			return max;
		}
		// Any expression kind not matched above is treated as 0.
		return 0;
	}

	/**
	 * 对于Statement里面一些有条件的，仍然需要考虑所有条件，因为不能够保证条件表达式什么时候会Pure
	 * 
	 * @param st
	 * @param mtd
	 * @return
	 */
	static int isPureStatement(Statement st, MethodDeclaration mtd) {
		// Every part is counted, condition and all branches alike, and the maximum is returned.
		// Statement kinds not matched below give 0.
		int max = 0;
		if (st == null)
			return 0;
		// Assertions are ignored entirely, condition included.
		if (st instanceof AssertStatement)
			return 0;
		if (st instanceof Block) {
			List<Statement> sts = ((Block) st).statements();
			for (Statement s : sts) {
				int t = isPureStatement(s, mtd);
				if (t > max)
					max = t;
			}
			return max;
		}
		if (st instanceof BreakStatement)
			return 0;
		// this(...) counts as 2, and no call edge is recorded for the invoked constructor.
		if (st instanceof ConstructorInvocation)
			return 2;
		if (st instanceof ContinueStatement)
			return 0;
		if (st instanceof DoStatement) {
			int t = isPureExpression(((DoStatement) st).getExpression(), mtd);
			if (t > max)
				max = t;
			t = isPureStatement(((DoStatement) st).getBody(), mtd);
			if (t > max)
				max = t;
			return max;
		}
		if (st instanceof EmptyStatement)
			return 0;
		if (st instanceof EnhancedForStatement) {
			int t = isPureExpression(((EnhancedForStatement) st).getExpression(), mtd);
			if (t > max)
				max = t;
			t = isPureStatement(((EnhancedForStatement) st).getBody(), mtd);
			if (t > max)
				max = t;
			return max;
		}
		if (st instanceof ExpressionStatement)
			return isPureExpression(
					((ExpressionStatement) st).getExpression(), mtd);
		if (st instanceof ForStatement) {
			List<Expression> init = ((ForStatement) st).initializers();
			for (Expression e : init) {
				int t = isPureExpression(e, mtd);
				if (t > max)
					max = t;
			}
			List<Expression> updates = ((ForStatement) st).updaters();
			for (Expression e : updates) {
				int t = isPureExpression(e, mtd);
				if (t > max)
					max = t;
			}
			int tmp = isPureExpression(((ForStatement) st).getExpression(), mtd);
			if (tmp > max)
				max = tmp;
			tmp = isPureStatement(((ForStatement) st).getBody(), mtd);
			if (tmp > max)
				max = tmp;
			return max;
		}
		if (st instanceof IfStatement) {
			int tmp = isPureExpression(((IfStatement) st).getExpression(), mtd);
			if (tmp > max)
				max = tmp;
			tmp = isPureStatement(((IfStatement) st).getThenStatement(), mtd);
			if (tmp > max)
				max = tmp;
			tmp = isPureStatement(((IfStatement) st).getElseStatement(), mtd);
			if (tmp > max)
				max = tmp;
			return max;
		}
		if (st instanceof LabeledStatement)
			return isPureStatement(((LabeledStatement) st).getBody(), mtd);
		if (st instanceof ReturnStatement)
			return isPureExpression(((ReturnStatement) st).getExpression(),
					mtd);
		if (st instanceof SuperConstructorInvocation) {
			return 2;
		}
		if (st instanceof SwitchCase) {
			// The default label has a null expression and yields 0 through the null check.
			return isPureExpression(((SwitchCase) st).getExpression(), mtd);
		}
		if (st instanceof SwitchStatement) {
			int tmp = isPureExpression(((SwitchStatement) st).getExpression(),
					mtd);
			if (tmp > max)
				max = tmp;
			List<Statement> sts = ((SwitchStatement) st).statements();
			for (Statement s : sts) {
				tmp = isPureStatement(s, mtd);
				if (tmp > max)
					max = tmp;
			}
			return max;
		}
		// Synchronized, throw and try statements yield 2 as a whole. Their bodies are not walked,
		// so calls inside them add no edges to the caller graph.
		if (st instanceof SynchronizedStatement) {
			return 2;
		}
		if (st instanceof ThrowStatement) {
			return 2;
		}
		if (st instanceof TryStatement) {
			return 2;
		}
		if (st instanceof TypeDeclarationStatement) {
			// A local class declaration counts as 0, and its methods are not analysed here.
			return 0;
		}
		if (st instanceof VariableDeclarationStatement) {
			List<VariableDeclarationFragment> frags = ((VariableDeclarationStatement) st)
					.fragments();
			for (VariableDeclarationFragment frag : frags) {
				if (frag.getInitializer() == null)
					continue;
				else {
					int tmp = isPureExpression(frag.getInitializer(), mtd);
					if (tmp > max)
						max = tmp;
				}
			}
			return max;
		}
		if (st instanceof WhileStatement) {
			int tmp = isPureExpression(((WhileStatement) st).getExpression(),
					mtd);
			if (tmp > max)
				max = tmp;
			tmp = isPureStatement(((WhileStatement) st).getBody(), mtd);
			if (tmp > max)
				max = tmp;
			return max;
		}
		return max;
	}

	/**
	 * Returns -1 for a method with no body, such as an abstract or native one. That value stays in
	 * isPureMap unless propagation raises it from an overriding method, so such a method gets no
	 * assertion.
	 */
	static int isPureMethod(MethodDeclaration mtd) {
		Block body = mtd.getBody();
		if (body == null)
			return -1;
		body.statements();
		return isPureStatement(body, mtd);
	}

}
