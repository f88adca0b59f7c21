/*
 * Holds the analysis model of one source project as a set of lookup tables, filled while the
 * project's ASTs are traversed and queried by later analysis. Program point (PPT) ids come from
 * generateProgramPointId, starting at 1, and addProgramPoint stores each point's source range per
 * file, its focus segment and its enclosing class, method, compilation unit, statement and
 * name-table node, reading the current context from ProgramPointUtils. connectProgramPoints then
 * builds control-flow edges between those ids, with a type, expression and statement per edge.
 * Other tables tie statements, expressions, loops, methods and catch clauses to PPTs in both
 * directions, and record class, interface, package, inheritance and call relations. Getters answer
 * -1 or null for ids and names never registered.
 */
package edu.melnevan.cs.model;

import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.encap.CallGraph;
import edu.melnevan.cs.util.FileManager;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.ProgramPointUtils;
import edu.melnevan.cs.util.StatementUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Serializable so a built model can be stored; the static loop tables further down belong to the
 * class rather than the instance, so they are shared by every Project and are not part of that
 * serialized state.
 */
public class Project implements Serializable {
	/**
	 * Set together with projectAbsPath by the constructor; the two setters each change only their
	 * own field.
	 */
	private File projectFile = null;
	private String projectAbsPath = null;
	/**
	 * Last PPT id handed out; 0 means none yet, so the first id is 1.
	 */
	private int programPointNum = 0;
	/**
	 * Names of types found in the project, checked by exact string match in projectContainType.
	 */
	private HashSet<String> projectTypes = new HashSet<String>();
	/**
	 * Library method bindings keyed by name; a later put with the same name replaces the earlier
	 * binding.
	 */
	private Hashtable<String, IMethodBinding> libMethods = new Hashtable<String, IMethodBinding>();
	/**
	 * Library type bindings keyed by name; getTypeBindingByName falls back to this table when no
	 * declaration in the project matches.
	 */
	private Hashtable<String, ITypeBinding> librarayTypes = new Hashtable<String, ITypeBinding>();

	// hash table to store program points of every file
	private Hashtable<String, Hashtable<Integer, ArrayList<Integer>>> ppts = new Hashtable<String, Hashtable<Integer, ArrayList<Integer>>>();

	// hash table to store the segments where every program point is related
	private Hashtable<Integer, Hashtable<String, ArrayList<Integer>>> exps = new Hashtable<Integer, Hashtable<String, ArrayList<Integer>>>();

	// hash tables for project information
	private Hashtable<String, List<Integer>> info_start = new Hashtable<String, List<Integer>>();
	/**
	 * info_start, info_end and info_information are parallel lists per file: index i in each
	 * describes one range [start, end) and its Information, so addInfo appends to all three
	 * together.
	 */
	private Hashtable<String, List<Integer>> info_end = new Hashtable<String, List<Integer>>();
	private Hashtable<String, List<Information>> info_information = new Hashtable<String, List<Information>>();

	/**
	 * Method declarations keyed by id string; null ids or methods are not stored.
	 */
	private Hashtable<String, MethodDeclaration> IDStrToMethodDec = new Hashtable<String, MethodDeclaration>();

	/**
	 * stBeforePPT and stAfterPPT map a PPT to a statement, and pptAfterStatement and
	 * pptBeforeStatement are their reverses keyed by the statement node. SetPPTAfterStatement
	 * fills stBeforePPT, since the statement lies before that PPT, and SetPPTBeforeStatement fills
	 * stAfterPPT.
	 */
	private Hashtable<Integer, Statement> stBeforePPT = new Hashtable<Integer, Statement>();
	private Hashtable<Integer, Statement> stAfterPPT = new Hashtable<Integer, Statement>();
	private Hashtable<Statement, Integer> pptAfterStatement = new Hashtable<Statement, Integer>();
	private Hashtable<Statement, Integer> pptBeforeStatement = new Hashtable<Statement, Integer>();
	/**
	 * Expression-to-PPT maps; the reverse for the before side is kept in exprsBeforePPT and set by
	 * its own call.
	 */
	private Hashtable<Expression, Integer> pptAfterExpression = new Hashtable<Expression, Integer>();
	private Hashtable<Expression, Integer> pptBeforeExpression = new Hashtable<Expression, Integer>();

	/**
	 * For each PPT, the innermost enclosing AST node that carries a name table, as passed to
	 * addProgramPoint.
	 */
	private Hashtable<Integer, ASTNode> pptToASTWithNameTable = new Hashtable<Integer, ASTNode>();

	// mappings from a caller to its callees and from a class to the classes it refers to
	private Hashtable<String, Set<String>> methodInvocationRelation = new Hashtable<String, Set<String>>();
	private Hashtable<String, Set<String>> classInvocationRelation = new Hashtable<String, Set<String>>();

	/**
	 * Number of setMethodInvocRelation calls per callee id, raised even when the caller-callee
	 * pair was already recorded, so it counts calls rather than distinct callers.
	 */
	private Hashtable<String, Integer> methodCallerCnt = new Hashtable<String, Integer>();
	/**
	 * Number of setClassReferrenceRelaiton calls per referred class; getZeroReferredClasses reads
	 * it.
	 */
	private Hashtable<String, Integer> classRefCnt = new Hashtable<String, Integer>();

	/**
	 * Starts at 1 for a class not yet counted, otherwise adds 1 to the stored count.
	 */
	void addClassReferenceCnt(String referredClsId) {
		int cnt = 1;
		if (classRefCnt.containsKey(referredClsId)) {
			cnt = classRefCnt.get(referredClsId) + 1;
		}
		classRefCnt.put(referredClsId, cnt);
	}

	// returns the classes having the smallest recorded reference count
	public List<String> getZeroReferredClasses() {
		List<String> ret = new ArrayList<String>();
		int curCnt = 0;
		// An empty class-model map returns at once; without this check the upward scan below would
		// never find a match and would not end.
		if (Demo.projectExt.classModels.keySet().isEmpty()) {
			return ret;
		}
		while (true) {
			// Scans reference counts upward from 0 and returns every class in the class models
			// whose count equals the first value that has any match. Classes without an entry in
			// classRefCnt count as 0.
			for (String clsId : Demo.projectExt.classModels.keySet()) {
				// A class never passed to setClassReferrenceRelaiton has no entry and is returned
				// at count 0. A class referred to twice is returned only once the scan reaches 2.
				Integer refCnt = classRefCnt.get(clsId);
				if ((refCnt == null ? 0 : refCnt.intValue()) == curCnt) {
					ret.add(clsId);
				}
			}
			if (ret.size() != 0) {
				return ret;
			}
			curCnt++;
		}
	}

	/**
	 * Same counting scheme as addClassReferenceCnt, keyed by callee id.
	 */
	void addCallerCnt(String callee) {
		int cnt = 1;
		if (methodCallerCnt.containsKey(callee)) {
			cnt = methodCallerCnt.get(callee) + 1;
		}
		methodCallerCnt.put(callee, cnt);
	}

	/**
	 * Adds the edge caller to callee into a set, so repeating a pair keeps one edge, and raises
	 * the callee's count on each call. If either id is null the call is dropped and nothing is
	 * counted.
	 */
	public void setMethodInvocRelation(String methodCallerId, String methodCalleeId) {
		if (methodCallerId == null || methodCalleeId == null) {
			return;
		}
		Set<String> callees;
		if (methodInvocationRelation.containsKey(methodCallerId)) {
			callees = methodInvocationRelation.get(methodCallerId);
		} else {
			callees = new HashSet<String>();
			methodInvocationRelation.put(methodCallerId, callees);
		}
		callees.add(methodCalleeId);

		addCallerCnt(methodCalleeId);
	}

	/**
	 * Returns the live set of callees, or null for a caller with no recorded edges.
	 */
	public Set<String> getInvockedMethods(String methodCallerId) {
		return methodInvocationRelation.get(methodCallerId);
	}

	/**
	 * Unlike setMethodInvocRelation there is no null check here, and Hashtable throws
	 * NullPointerException on a null key or value, so both ids must be non-null.
	 */
	public void setClassReferrenceRelaiton(String clsReferer, String clsReferee) {
		Set<String> refereeCls;
		if (classInvocationRelation.containsKey(clsReferer)) {
			refereeCls = classInvocationRelation.get(clsReferer);
		} else {
			refereeCls = new HashSet<String>();
			classInvocationRelation.put(clsReferer, refereeCls);
		}
		refereeCls.add(clsReferee);

		addClassReferenceCnt(clsReferee);
	}

	/**
	 * Returns the live set of referred classes, or null when the class refers to nothing recorded.
	 */
	public Set<String> getReferrencedClass(String classId) {
		return classInvocationRelation.get(classId);
	}

	// check if a ppt is after a statement
	public boolean isPPTAfterOneStatement(Integer pptid) {
		// Linear scan over every recorded statement-after PPT, so the cost grows with the number
		// of such statements.
		for (Integer programPoint : pptAfterStatement.values()) {
			if (programPoint.equals(pptid)) {
				return true;
			}
		}

		return false;

	}

	public void addLibMethod(String name, IMethodBinding imb) {
		libMethods.put(name, imb);
	}

	public IMethodBinding getLibMethod(String name) {
		return libMethods.get(name);
	}

	// type handles
	public boolean projectContainType(String name) {
		return projectTypes.contains(name);
	}

	public void addProjectType(String name) {
		projectTypes.add(name);
	}

	public void addLibraryType(String name, ITypeBinding itb) {
		librarayTypes.put(name, itb);
	}

	public ITypeBinding getLibraryType(String name) {
		return librarayTypes.get(name);
	}

	/**
	 * Returns the live table, so changes made through it show up in this object.
	 */
	public Hashtable<String, ITypeBinding> getLibraryTypes() {
		return librarayTypes;
	}

	/**
	 * Overwrites any node already stored for the same id.
	 */
	public void setInnerMostASTWithNameTable(int pid, ASTNode astnode) {
		pptToASTWithNameTable.put(pid, astnode);
	}

	public ASTNode getInnerMostASTWithNameTable(int pid) {
		return pptToASTWithNameTable.get(pid);
	}

	// statement handles
	public void SetPPTAfterStatement(int PPT, Statement st) {
		stBeforePPT.put(PPT, st);
		pptAfterStatement.put(st, PPT);
	}

	public void SetPPTBeforeStatement(int PPT, Statement st) {
		stAfterPPT.put(PPT, st);
		pptBeforeStatement.put(st, PPT);
	}

	/**
	 * Returns -1 when no PPT precedes st; PPT ids start at 1, so -1 never collides with a real id.
	 */
	public int getPPTBeforeStatement(Statement st) {
		if (!pptBeforeStatement.keySet().contains(st)) {
			return -1;
		} else {
			return pptBeforeStatement.get(st);
		}
	}

	public int getPPTAfterStatement(Statement st) {
		if (!pptAfterStatement.keySet().contains(st)) {
			return -1;
		} else {
			return pptAfterStatement.get(st);
		}
	}

	/**
	 * Returns the statement that follows ppt as set by SetPPTBeforeStatement, or null when none
	 * was set.
	 */
	public Statement getStAfterPPT(int ppt) {
		if (!stAfterPPT.keySet().contains(ppt)) {
			return null;
		} else {
			return stAfterPPT.get(ppt);
		}
	}

	public Statement getStBeforePPT(int ppt) {
		if (!stBeforePPT.keySet().contains(ppt)) {
			return null;
		} else {
			return stBeforePPT.get(ppt);
		}
	}

	/**
	 * Entry and exit PPT of each method, keyed by method id and read by getMethodEntrance and
	 * getMethodExit.
	 */
	private Hashtable<String, Integer> methodToEntrance = new Hashtable<String, Integer>();
	private Hashtable<String, Integer> methodToExit = new Hashtable<String, Integer>();

	/**
	 * interToImpl and classToInter are the two directions of the implements relation, both
	 * list-valued and filled only by connectIntAndImp.
	 */
	private Hashtable<String, ArrayList<String>> interToImpl = new Hashtable<String, ArrayList<String>>();
	private Hashtable<String, ArrayList<String>> classToInter = new Hashtable<String, ArrayList<String>>();
	/**
	 * Each class has one recorded super class; superClassToSubClasses is the inverse and may list
	 * several subclasses.
	 */
	private Hashtable<String, String> classToSuperClass = new Hashtable<String, String>();
	private Hashtable<String, ArrayList<String>> superClassToSubClasses = new Hashtable<String, ArrayList<String>>();

	/**
	 * Filled by addProgramPoint from the ProgramPointUtils context current when each point is
	 * made.
	 */
	private Hashtable<Integer, String> pptToClassId = new Hashtable<Integer, String>();
	private Hashtable<Integer, MethodDeclaration> pptToMethodDec = new Hashtable<Integer, MethodDeclaration>();

	// map all names to ASTNode of classes, including anoynymous classes
	private Hashtable<String, ASTNode> nameToClass = new Hashtable<String, ASTNode>();
	/**
	 * Interfaces are kept apart from nameToClass; getClassByName checks this map first, so an
	 * interface name shadows a class stored under the same name.
	 */
	private Hashtable<String, TypeDeclaration> nameToInterface = new Hashtable<String, TypeDeclaration>();

	/**
	 * type2package is keyed by declaration node and package2types by package node, so two files of
	 * one package have separate entries; packageName2types merges them by package name.
	 */
	private Hashtable<TypeDeclaration, PackageDeclaration> type2package = new Hashtable<TypeDeclaration, PackageDeclaration>();
	private Hashtable<PackageDeclaration, List<TypeDeclaration>> package2types = new Hashtable<PackageDeclaration, List<TypeDeclaration>>();
	private Hashtable<String, List<TypeDeclaration>> packageName2types = new Hashtable<String, List<TypeDeclaration>>();

	public PackageDeclaration getPackageOf(TypeDeclaration tpd) {
		return type2package.get(tpd);
	}

	public List<TypeDeclaration> getTypeDeclarationsOf(PackageDeclaration pd) {
		return package2types.get(pd);
	}

	public Hashtable<String, List<TypeDeclaration>> getTypesAndPackages() {
		return this.packageName2types;
	}

	/**
	 * Links one type to its package in all three maps. Example: type A in one file and type B in
	 * another, both in package a.b, give two package2types entries with one type each and a single
	 * packageName2types entry "a.b" holding [A, B]. Calling twice with the same pair adds the type
	 * twice to both lists.
	 */
	public void connectTypeAndPackage(TypeDeclaration tpd, PackageDeclaration pkg) {
		this.type2package.put(tpd, pkg);
		List<TypeDeclaration> tpds = package2types.get(pkg);
		if (tpds == null) {
			tpds = new ArrayList<TypeDeclaration>();
			package2types.put(pkg, tpds);
		}
		tpds.add(tpd);
		String packageName = pkg.getName().toString();
		List<TypeDeclaration> tpds2 = this.packageName2types.get(packageName);
		if (tpds2 == null) {
			tpds2 = new ArrayList<TypeDeclaration>();
			packageName2types.put(packageName, tpds2);
		}
		tpds2.add(tpd);
	}

	/**
	 * Replaces any earlier entrance recorded for the same id.
	 */
	public void addMethodEntrance(String methodId, int entr) {
		this.methodToEntrance.put(methodId, entr);
	}

	/**
	 * An id with no stored entrance is tried as an implicit no-argument constructor: the method's
	 * class or enum is looked up and its default constructor id is built as the class id, a dot,
	 * the simple name and "()". For class id p.A declaring A that gives p.A.A(); if methodId
	 * equals it, the class's field-initialisation PPT is returned, which is -1 when unset. Any
	 * other miss gives -1. These lookups go through Demo.project rather than this object.
	 */
	public int getMethodEntrance(String methodId) {
		if (methodId == null) {
			return -1;
		}
		Integer ppt = methodToEntrance.get(methodId);
		if (ppt == null) { // may be a constructor
			String clsId = Demo.project.getClassOrEnumOfMethod(methodId);
			String defaultConName = null;
			ASTNode typeOrEnum = Demo.project.getClassByName(clsId);
			if (typeOrEnum instanceof TypeDeclaration) {
				defaultConName = clsId + "." + ((TypeDeclaration) typeOrEnum).getName().getIdentifier() + "()";
			} else if (typeOrEnum instanceof EnumDeclaration) {
				defaultConName = clsId + "." + ((EnumDeclaration) typeOrEnum).getName().getIdentifier() + "()";
			}
			if (defaultConName != null && defaultConName.equals(methodId)) {
				ppt = Demo.project.getClsInitPPT(clsId);
				return ppt;
			}
			return -1;
		} else {
			return ppt;
		}
	}

	/**
	 * Like getMethodEntrance, with the constructor id built the same way. The fallback is the
	 * pre-constructor PPT, which may be -1.
	 */
	public int getMethodExit(String methodId) {
		if (methodId == null) {
			return -1;
		}
		Integer ppt = methodToExit.get(methodId);
		if (ppt == null) { // may be a constructor
			String clsId = Demo.project.getClassOrEnumOfMethod(methodId);
			String defaultConName = null;
			ASTNode typeOrEnum = Demo.project.getClassByName(clsId);
			if (typeOrEnum instanceof TypeDeclaration) {
				defaultConName = clsId + "." + ((TypeDeclaration) typeOrEnum).getName().getIdentifier() + "()";
			} else if (typeOrEnum instanceof EnumDeclaration) {
				defaultConName = clsId + "." + ((EnumDeclaration) typeOrEnum).getName().getIdentifier() + "()";
			}
			if (defaultConName != null && defaultConName.equals(methodId)) {
				ppt = Demo.project.getClsPreConstructorPPT(clsId);
				return ppt;
			}
			return -1;
		} else {
			return ppt;
		}
	}

	public void addMethodExit(String methodId, int exit) {
		this.methodToExit.put(methodId, exit);
	}

	/**
	 * Appends without a duplicate check, so calling twice with the same pair lists the class twice
	 * under the interface and the interface twice under the class.
	 */
	public void connectIntAndImp(String interfaceName, String className) {
		ArrayList<String> Classes = interToImpl.get(interfaceName);
		if (Classes == null) {
			Classes = new ArrayList<String>();
		}
		Classes.add(className);
		this.interToImpl.put(interfaceName, Classes);

		ArrayList<String> Inters = classToInter.get(className);
		if (Inters == null) {
			Inters = new ArrayList<String>();
		}
		Inters.add(interfaceName);
		this.classToInter.put(className, Inters);
	}

	/**
	 * Returns null, not an empty list, for a class with no recorded interfaces; findInherits reads
	 * the same map.
	 */
	public List<String> getSuperInterfaceNames(String subName) {
		return classToInter.get(subName);
	}

	public String getSuperClassName(String className) {
		return this.classToSuperClass.get(className);
	}

	/**
	 * A missing name gives a new empty list that is not stored, so adding to it changes nothing
	 * here.
	 */
	public List<String> getSubClassNames(String className) {
		List<String> subs = this.superClassToSubClasses.get(className);
		if (subs == null) {
			subs = new ArrayList<String>();
		}
		return subs;
	}

	public List<String> getSubnamesOfInterface(String ifname) {
		List<String> subs = interToImpl.get(ifname);
		if (subs == null) {
			subs = new ArrayList<String>();
		}
		return subs;
	}

	/**
	 * Returns a TypeDeclaration for an interface, or for a class whatever node addClass stored
	 * (type, enum or anonymous class declaration); a null name gives null.
	 */
	public ASTNode getClassByName(String name) {
		if (name == null) {
			return null;
		}
		if (nameToInterface.containsKey(name)) {
			return nameToInterface.get(name);
		}
		return nameToClass.get(name);
	}

	public TypeDeclaration getInterfaceByName(String name) {
		if (name == null) {
			return null;
		}
		return nameToInterface.get(name);
	}

	/**
	 * Reads the same map as getSubnamesOfInterface but returns null instead of an empty list when
	 * nothing implements the interface.
	 */
	public List<String> findImplementations(String interfaceId) {
		return interToImpl.get(interfaceId);
	}

	public List<String> findInherits(String classId) {
		return classToInter.get(classId);
	}

	/**
	 * Keeps the path string and a File built from it; no file system check is made.
	 */
	public Project(String projectAbsPath) {
		this.projectAbsPath = projectAbsPath;
		this.projectFile = new File(projectAbsPath);
	}

	public File getProjectFile() {
		return projectFile;
	}

	public void setProjectFile(File projectFile) {
		this.projectFile = projectFile;
	}

	public String getProjectAbsPath() {
		return projectAbsPath;
	}

	public void setProjectAbsPath(String projectAbsPath) {
		this.projectAbsPath = projectAbsPath;
	}

	public int getProgramPointNum() {
		return programPointNum;
	}

	public void setProgramPointNum(int programPointNum) {
		this.programPointNum = programPointNum;
	}

	public Hashtable<String, Hashtable<Integer, ArrayList<Integer>>> getPpts() {
		return ppts;
	}

	public void setPpts(Hashtable<String, Hashtable<Integer, ArrayList<Integer>>> ppts) {
		this.ppts = ppts;
	}

	/**
	 * Synchronized so concurrent callers each get a distinct id. The counter is raised before it
	 * is returned, so the first id is 1 and ids only grow.
	 */
	public synchronized int generateProgramPointId() {
		this.programPointNum++;
		return programPointNum;
	}

	public int getFile(int pptID) {
		return 0;
	}

	/**
	 * Returns the per-file table in ht, creating and storing an empty one for a file not seen
	 * before, so the result is never null.
	 */
	public Hashtable<Integer, ArrayList<Integer>> getFileTable(String fileName,
			Hashtable<String, Hashtable<Integer, ArrayList<Integer>>> ht) {
		if (!ht.containsKey(fileName)) {
			Hashtable<Integer, ArrayList<Integer>> table = new Hashtable<Integer, ArrayList<Integer>>();
			ht.put(fileName, table);
		}
		return ht.get(fileName);
	}

	/**
	 * Rewrites the range of a PPT already made by addProgramPoint: indices 0 and 1 of its stored
	 * list become start and end, and its focus segment in exps is replaced. A pptId missing from
	 * the file's table logs to stderr and changes nothing.
	 */
	public void setProgramPointRange(String fileName, int pptId, int start, int end) {
		Hashtable<Integer, ArrayList<Integer>> table = getFileTable(fileName, ppts);
		if (table == null) {
			System.err.println("The information about file " + fileName + " not found!");
			return;
		}

		ArrayList<Integer> lst = table.get(pptId);

		if (lst == null) {
			System.err.println("The information about file " + fileName + " not found!");
			return;
		}

		lst.set(0, start);
		lst.set(1, end);

		addExp(fileName, start, end, pptId);
	}

	/**
	 * Takes a new id, stores [start, end] for it under the file in ppts, and ties the id to the
	 * class id, method, class, compilation unit and statement currently held in ProgramPointUtils,
	 * so the caller must set that context first. The enclosing data, name-table node and hint go
	 * to Demo.project; a null method, class or statement leaves no entry in those maps. addExp
	 * then makes the file the point's focus, and the id is returned.
	 */
	public int addProgramPoint(String fileName, int start, int end, ASTNode enclosingNodeWithN, String hints) {
		int id;
		ArrayList<Integer> list;
		Hashtable<Integer, ArrayList<Integer>> table;

		id = generateProgramPointId();
		list = new ArrayList<Integer>();
		list.add(start);
		list.add(end);
		table = getFileTable(fileName, ppts);
		table.put(id, list);
		pptToClassId.put(id, ProgramPointUtils.curClassId);
		if (ProgramPointUtils.curMtd != null) {
			pptToMethodDec.put(id, ProgramPointUtils.curMtd);
		}
		Demo.project.putEnclosingCls(id, ProgramPointUtils.curCls);
		Demo.project.putEnclosingMtd(id, ProgramPointUtils.curMtd);
		Demo.project.putEnclosingCU(id, ProgramPointUtils.curCU);
		Demo.project.putEnclosingStatement(id, ProgramPointUtils.curStatement);

		// connect ppt with its inner most AST node containing name table
		Demo.project.setInnerMostASTWithNameTable(id, enclosingNodeWithN);
		Demo.project.HintsForPPTs.put(id, hints);

		addExp(fileName, start, end, id);
		return id;

	}

	/**
	 * Free-text hint per PPT; getHintForPPT turns a missing hint into an empty string.
	 */
	private Hashtable<Integer, String> HintsForPPTs = new Hashtable<Integer, String>();

	public String getClassIdByPpt(Integer ppt) {
		return pptToClassId.get(ppt);
	}

	/**
	 * Adds succ to ppt's successor list in the file's table, skipping duplicates so each edge
	 * appears once; the list is stored only when something was added.
	 */
	public void addSuccPoint(String fileName, int ppt, int succ) {
		Hashtable<Integer, ArrayList<Integer>> succpoints = getFileTable(fileName, this.succs);
		ArrayList<Integer> succs = (ArrayList<Integer>) succpoints.get(ppt);

		if (succs == null) {
			succs = new ArrayList<Integer>();
		}

		if (!(succs.contains(succ))) {
			succs.add(succ);
			succpoints.put(ppt, succs);
		}
	}

	/**
	 * Mirror of addSuccPoint for the predecessor list of ppt.
	 */
	public void addpredPoint(String fileName, int ppt, int pred) {
		Hashtable<Integer, ArrayList<Integer>> predpoints = getFileTable(fileName, this.preds);
		ArrayList<Integer> preds = (ArrayList<Integer>) predpoints.get(ppt);

		if (preds == null) {
			preds = new ArrayList<Integer>();
		}

		if (!(preds.contains(pred))) {
			preds.add(pred);
			predpoints.put(ppt, preds);
		}
	}

	// get the information table about pid
    public Hashtable<String, ArrayList<Integer>> getPidTable(Integer pid, Hashtable<Integer, Hashtable<String, ArrayList<Integer>>> ht) {
        if (ht.containsKey(pid)) {
            return ht.get(pid);
        } else {
            return null;
        }

    }

	// get focus file for a program point
	public String getFocusFile(int pid) {
		// Returns the first key of the point's focus table; addExp stores one file per point, so
		// this is that file, or null for an unknown point.
		Hashtable<String, ArrayList<Integer>> table = getPidTable(pid, exps);
		if (table != null) {
			for (Iterator<String> iterator = table.keySet().iterator(); iterator.hasNext();) {
				String str = (String) iterator.next();
				return str;
			}
		}

		return null;
	}

	// get focus segment for a program point
	public ArrayList<Integer> getFocusSeg(int pid) {
		// The [start, end] list stored by addExp for the point, or null when the point has no
		// focus.
		Hashtable<String, ArrayList<Integer>> table = getPidTable(pid, exps);
		String fileStr = getFocusFile(pid);
		if (fileStr != null) {
			return table.get(fileStr);
		}

		return null;
	}

	// get the string contents for focus segment of a program point
	public String getFocusString(int pid) {
		// Passes the focus file and segment to FileManager.getFileSeg; both are null for an
		// unknown point.
		return FileManager.getFileSeg(getFocusFile(pid), getFocusSeg(pid));
	}

	// add focus information for a program point
	public void addExp(String fileName, int start, int end, int pid) {
		// Builds a new single-file table and puts it under pid, replacing any earlier focus, so a
		// point has at most one focus file.
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(start);
		list.add(end);
		Hashtable<String, ArrayList<Integer>> table = new Hashtable<String, ArrayList<Integer>>();
		table.put(fileName, list);
		exps.put(pid, table);
	}

	// given a program point, get the filename (only one file)
	public String getFilenameByPPT(Integer ppt) {
		// Returns the only file of the point's focus table, or null when the point is unknown;
		// more than one file logs to stderr and also gives null.
		String ret = null;
		Hashtable<String, ArrayList<Integer>> ht = exps.get(ppt);
		if (ht != null) {
			if (ht.keySet().size() == 1) {
				for (String fileName : ht.keySet()) {
					ret = fileName;
					break;
				}
			} else {
				System.err.println("One ppt mapped to multiple files, error!");
			}
		}

		return ret;
	}

	public void updateProgramPointSegment(String fileName, int ppt, int end) {

	}

	// add program information
	public void addInfo(String fileName, int start, int end, Information information) {

		// initial the array list which stores the project information
		List<Integer> startPosList = info_start.get(fileName);
		// If any of the three lists is missing, all three are created anew so their indices stay
		// aligned.
		List<Integer> endPosList = info_end.get(fileName);
		List<Information> informationList = info_information.get(fileName);

		if (startPosList == null || endPosList == null || informationList == null) {
			startPosList = new ArrayList<Integer>();
			info_start.put(fileName, startPosList);

			endPosList = new ArrayList<Integer>();
			info_end.put(fileName, endPosList);

			informationList = new ArrayList<Information>();
			info_information.put(fileName, informationList);
		}

		// add information into the arraylist
		startPosList.add(start);
		endPosList.add(end);
		informationList.add(information);

		// Registers an empty model in Demo.projectExt for each interface or class detail not seen
		// before; an existing model is left as it is.
		if ("interface".equals(information.getType())) {
			if (!Demo.projectExt.interfaceModels.containsKey(information.getDetail())) {
				String name = information.getDetail();

				Demo.projectExt.interfaceModels.put(name, new InterfaceModel());
			}
		}

		if ("class".equals(information.getType())) {
			if (!Demo.projectExt.classModels.containsKey(information.getDetail())) {
				Demo.projectExt.classModels.put(information.getDetail(), new ClassModel());
			}
		}
	
	}

	// get information about one point in a file
	public List<Information> getInfo(String fileName, int pos) {

		// Returns every Information whose range [start, end) holds pos, in insertion order.
		// Example: ranges [0,50) and [10,20) with pos 15 give both, while pos 20 gives only the
		// first. An unknown file, or lists of unequal length, give an empty list.
		List<Information> ret = new ArrayList<Information>();

		// the lists which store the project information
		List<Integer> startPosList = info_start.get(fileName);
		List<Integer> endPosList = info_end.get(fileName);
		List<Information> informationList = info_information.get(fileName);

		if (startPosList == null || endPosList == null || informationList == null) {
			return ret;
		}
		if (startPosList.size() != endPosList.size() || startPosList.size() != informationList.size()) {
			System.err.println("The lengthes of the lists are different!");
			return ret;
		}

		for (int i = 0; i < startPosList.size(); i++) {
			int start = startPosList.get(i);
			int end = endPosList.get(i);

			if (start <= pos && end > pos) {
				ret.add(informationList.get(i));
			}
		}
		return ret;
	}

	public void generateProgramPointsForProject() {

	}

	/**
	 * Returns null for a file with no program points, unlike getFileTable, which creates one.
	 */
	public Hashtable<Integer, ArrayList<Integer>> getTable(String fileName) {
		return (Hashtable<Integer, ArrayList<Integer>>) ppts.get(fileName);
	}

	// get program point on a location of a file
	public ArrayList<Integer> getProgramPoint(String fileName, int pos) {
		// Collects every PPT of the file whose range holds pos. Non-empty ranges are half open:
		// [10,20) matches pos 10 to 19 but not 20. An empty range matches only its own position,
		// so start=end=15 matches pos 15; the first test fails there, so it is added once. Order
		// follows the Hashtable's keys, not the ids.
		ArrayList<Integer> rlist = new ArrayList<Integer>();
		Hashtable<Integer, ArrayList<Integer>> table = getTable(fileName);

		if (table == null) {
			return rlist;
		}

		Enumeration<Integer> keys = table.keys();
		while (keys.hasMoreElements()) {
			Integer ppt = (Integer) keys.nextElement();
			ArrayList<Integer> list = table.get(ppt);

			int start = list.get(0);
			int end = list.get(1);

			if (start <= pos && pos < end) {
				rlist.add(ppt);
			}

			if (start == end && start == pos) {
				rlist.add(ppt);
			}

		}

		return rlist;
	}

	/**
	 * Adds the edge pred to succ to both the predecessor and successor lists of fileName, then
	 * records its type, and its expression and statement when given. A negative pred, such as the
	 * -1 returned for a missing PPT, adds nothing. Repeating a pair keeps one list entry but
	 * overwrites the type, expression and statement.
	 */
	public void connectProgramPoints(String fileName, int pred, int succ, int ConnectionType, Expression exp,
			Statement st) {
		if (pred<0) {
			return;
		}
		addpredPoint(fileName, succ, pred);
		addSuccPoint(fileName, pred, succ);

		addConnectionType(pred, succ, ConnectionType);

		if (exp != null) {
			addConnectionInfoExp(pred, succ, exp);
		}

		if (st != null) {
			addConnectionInfoSt(pred, succ, st);
		}

	}

	/**
	 * Per-edge data keyed first by pred, then by succ.
	 */
	private Hashtable<Integer, Hashtable<Integer, Statement>> succsInfoSt = new Hashtable<Integer, Hashtable<Integer, Statement>>();

	private void addConnectionInfoSt(int pred, int succ, Statement st) {
		Hashtable<Integer, Statement> sucInfoSt = succsInfoSt.get(pred);
		if (sucInfoSt == null) {
			sucInfoSt = new Hashtable<Integer, Statement>();
			succsInfoSt.put(pred, sucInfoSt);
		}
		sucInfoSt.put(succ, st);
	}

	private Hashtable<Integer, Hashtable<Integer, Expression>> succsInfoExp = new Hashtable<Integer, Hashtable<Integer, Expression>>();

	private void addConnectionInfoExp(int pred, int succ, Expression exp) {
		Hashtable<Integer, Expression> sucInfoExp = succsInfoExp.get(pred);
		if (sucInfoExp == null) {
			sucInfoExp = new Hashtable<Integer, Expression>();
			succsInfoExp.put(pred, sucInfoExp);
		}
		sucInfoExp.put(succ, exp);
	}

	// for every program point, it's edge type in cfg
	private Hashtable<Integer, Hashtable<Integer, Integer>> succsType = new Hashtable<Integer, Hashtable<Integer, Integer>>();

	private void addConnectionType(int pred, int succ, int connectionType) {
		Hashtable<Integer, Integer> sucTypes = succsType.get(pred);
		if (sucTypes == null) {
			sucTypes = new Hashtable<Integer, Integer>();
			succsType.put(pred, sucTypes);
		}
		sucTypes.put(succ, connectionType);
	}

	/**
	 * Gives -1 when pred has no outgoing edges at all; otherwise the edge pred to succ must exist,
	 * since a missing succ yields null and unboxing it throws NullPointerException.
	 */
	public int getConnectionType(int pred, int succ) {
		Hashtable<Integer, Integer> sucTypes = succsType.get(pred);
		if (sucTypes == null) {
			return -1;
		}
		return sucTypes.get(succ);
	}

	public Expression getConnectionExp(int pred, int succ) {
		Hashtable<Integer, Expression> sucInfoExp = succsInfoExp.get(pred);
		if (sucInfoExp != null) {
			return sucInfoExp.get(succ);
		}
		return null;
	}

	public Statement getConnectionSt(int pred, int succ) {
		Hashtable<Integer, Statement> sucInfoSt = succsInfoSt.get(pred);
		if (sucInfoSt == null) {
			return null;
		}
		return sucInfoSt.get(succ);
	}

	// for every program point, it's all its predecessors in cfg
	private Hashtable<String, Hashtable<Integer, ArrayList<Integer>>> preds = new Hashtable<String, Hashtable<Integer, ArrayList<Integer>>>();

	// for every program point, it's all its successors in cfg
	private Hashtable<String, Hashtable<Integer, ArrayList<Integer>>> succs = new Hashtable<String, Hashtable<Integer, ArrayList<Integer>>>();

	/**
	 * Looks up the predecessor list in the table of the point's focus file; null when the file or
	 * the list is unknown.
	 */
	public ArrayList<Integer> getPreds(int pid) {

		String fileName = getFocusFile(pid);
		if (fileName == null) {
			System.err.println("Can not get the file for pid!");
		}

		if (fileName == null) {
			return null;
		}

		Hashtable<Integer, ArrayList<Integer>> pidpreds = preds.get(fileName);
		if (pidpreds == null) {
			return null;
		}
		return (ArrayList<Integer>) pidpreds.get(pid);
	}

	/**
	 * Unlike getPreds, this expects the point to have a focus file and a successor table:
	 * Hashtable rejects a null file name with NullPointerException, and a missing table throws as
	 * well. A point with no successors returns null.
	 */
	public ArrayList<Integer> getSuccs(int pid) {
		// get the file name first
		String fileName = getFocusFile(pid);

		// get the successors according to pid
		Hashtable<Integer, ArrayList<Integer>> pidpreds = succs.get(fileName);
		return (ArrayList<Integer>) pidpreds.get(pid);
	}

	// for every program point, it's edge information
	private Hashtable<Integer, Hashtable<Integer, ASTNode>> succsInfoASTNode = new Hashtable<Integer, Hashtable<Integer, ASTNode>>();

	/**
	 * Replaces any node already stored for this edge; getConnectionInfoAst returns null for
	 * unknown edges.
	 */
	public void addConnectionInfoASTNode(int pred, int succ, ASTNode ast) {
		Hashtable<Integer, ASTNode> sucInfoASTNode = succsInfoASTNode.get(pred);
		if (sucInfoASTNode == null) {
			sucInfoASTNode = new Hashtable<Integer, ASTNode>();
			succsInfoASTNode.put(pred, sucInfoASTNode);
		}
		sucInfoASTNode.put(succ, ast);
	}

	public ASTNode getConnectionInfoAst(int pred, int succ) {
		Hashtable<Integer, ASTNode> sucInfoASTNode = succsInfoASTNode.get(pred);
		if (sucInfoASTNode == null) {
			return null;
		}
		return sucInfoASTNode.get(succ);
	}

	/**
	 * Replaces any earlier node under the same qualified name.
	 */
	public void addClass(String qscname, ASTNode node) {
		this.nameToClass.put(qscname, node);
	}

	/**
	 * Records qscname as the super class of className and appends className to the super class's
	 * list; duplicate calls append twice.
	 */
	public void connectSuperAndSubClassNames(String qscname, String className) {
		this.classToSuperClass.put(className, qscname);
		ArrayList<String> subclasses = this.superClassToSubClasses.get(qscname);
		if (subclasses == null) {
			subclasses = new ArrayList<String>();
		}
		subclasses.add(className);
		this.superClassToSubClasses.put(qscname, subclasses);
	}

	public void addInterface(String qifname, TypeDeclaration node) {
		this.nameToInterface.put(qifname, node);
	}

	/**
	 * Only the expression-to-PPT direction is set here; setExpBeforePPT is a separate call for the
	 * reverse.
	 */
	public void setPPTBeforeExp(int ppt, Expression exp) {
		this.pptBeforeExpression.put(exp, ppt);
	}

	public int getPPTBeforeExp(Expression exp) {
		if (!pptBeforeExpression.containsKey(exp)) {
			return -1;
		}
		return pptBeforeExpression.get(exp);
	}

	public void setPPTAfterExp(int ppt, Expression exp) {
		this.pptAfterExpression.put(exp, ppt);
	}

	public void setExpBeforePPT(int ppt, Expression exp) {
		this.exprsBeforePPT.put(ppt, exp);
	}

	public int getPPTAfterExp(Expression exp) {
		if (!pptAfterExpression.containsKey(exp)) {
			return -1;
		}
		return pptAfterExpression.get(exp);
	}

	// mapping from IDStrings to respective method declarations
	public void setIDStringToMethodDec(String IDStr, MethodDeclaration method) {
		// Creates the map if it is null; a null id or method is ignored.
		if (IDStrToMethodDec == null) {
			IDStrToMethodDec = new Hashtable<String, MethodDeclaration>();
		}
		if (IDStr == null || method == null) {
			return;
		}
		IDStrToMethodDec.put(IDStr, method);
	}

	public MethodDeclaration getMethodDecFromIdString(String IDStr) {
		if (IDStr == null) {
			return null;
		}
		return IDStrToMethodDec.get(IDStr);
	}

	private Hashtable<Integer, CompilationUnit> enclosingCUofPPT = new Hashtable<Integer, CompilationUnit>();

	/**
	 * No null check here, so ProgramPointUtils.curCU must be set whenever addProgramPoint runs, as
	 * Hashtable throws on a null value.
	 */
	public void putEnclosingCU(int ppt, CompilationUnit cu) {
		enclosingCUofPPT.put(ppt, cu);
	}

	public CompilationUnit getEnclosingCU(int ppt) {
		return enclosingCUofPPT.get(ppt);
	}

	private Hashtable<Integer, AbstractTypeDeclaration> enclosingTypeDeclaration = new Hashtable<Integer, AbstractTypeDeclaration>();

	/**
	 * A null declaration leaves no entry, so getEnclosingCls returns null for points made outside
	 * any type.
	 */
	public void putEnclosingCls(int ppt, AbstractTypeDeclaration tdec) {
		if (tdec != null) {
			this.enclosingTypeDeclaration.put(ppt, tdec);
		}
	}

	public AbstractTypeDeclaration getEnclosingCls(int ppt) {
		return this.enclosingTypeDeclaration.get(ppt);
	}

	private Hashtable<Integer, MethodDeclaration> enclosingMethodDeclaration = new Hashtable<Integer, MethodDeclaration>();

	/**
	 * A null method leaves no entry, so points outside a method read back null.
	 */
	public void putEnclosingMtd(int ppt, MethodDeclaration mtd) {
		if (mtd != null) {
			this.enclosingMethodDeclaration.put(ppt, mtd);
		}
	}

	public MethodDeclaration getEnclosingMtd(int ppt) {
		return this.enclosingMethodDeclaration.get(ppt);
	}

	private Hashtable<Integer, Statement> enclosingStatement = new Hashtable<Integer, Statement>();

	public ASTNode getEnclosingStatementofPPT(int ppt) {
		return this.enclosingStatement.get(ppt);
	}

	public void putEnclosingStatement(int ppt, Statement st) {
		if (st != null) {
			this.enclosingStatement.put(ppt, st);
		}
	}

	// map PPT to the expression before it
	Hashtable<Integer, Expression> exprsBeforePPT = new Hashtable<Integer, Expression>();

	public Expression getExpressionBeforePPT(int curPpt) {
		return exprsBeforePPT.get(curPpt);
	}

	// maps ppt to statement after loops
	static Hashtable<Integer, Statement> pptAfterLoops = new Hashtable<Integer, Statement>();

	// maps meet point ppt to its loop statement and back
	static Hashtable<Integer, Statement> meetPPTToStatement = new Hashtable<Integer, Statement>();
	/**
	 * These tables are static, so their entries are shared by every Project and outlive any one
	 * instance.
	 */
	static Hashtable<Statement, Integer> loopToMeetPPTBeforeCon = new Hashtable<Statement, Integer>();
	static Hashtable<Statement, Integer> loopStToContinueTgt = new Hashtable<Statement, Integer>();

	/**
	 * True only when ppt was set as a loop meet point and StatementUtils reports that loop as
	 * treated.
	 */
	public boolean isMeetPointOfTreatedLoops(int ppt) {
		Statement loopSt = meetPPTToStatement.get(ppt);
		if (loopSt == null) {
			return false;
		}
		return StatementUtils.isTreatedLoopStatement(loopSt);
	}

	public Integer getPPTMeetBeforeCon(Statement st) {
		return loopToMeetPPTBeforeCon.get(st);
	}

	public Statement getLoopsFromMeetPoint(int ppt) {
		return meetPPTToStatement.get(ppt);
	}

	/**
	 * Stores both directions; another loop set with the same ppt replaces the first in
	 * meetPPTToStatement.
	 */
	public void SetMeetPointToLoop(int ppt, Statement st) {
		meetPPTToStatement.put(ppt, st);
		loopToMeetPPTBeforeCon.put(st, ppt);
	}

	/**
	 * Only for, while, enhanced for and do statements count; any other statement stored for the
	 * ppt gives false.
	 */
	public boolean isPPTAfterTreatedLoop(int ppt) {
		Statement st = pptAfterLoops.get(ppt);
		if (st == null) {
			return false;
		}
		if (st instanceof ForStatement || st instanceof WhileStatement || st instanceof EnhancedForStatement
				|| st instanceof DoStatement) {
			return StatementUtils.isTreatedLoopStatement(st);
		}
		return false;
	}

	public void setPPTAfterLoop(int ppt, Statement st) {
		pptAfterLoops.put(ppt, st);
	}

	/**
	 * An instance field, unlike the static tables for after-loop and meet points.
	 */
	Map<Integer, Statement> pptBeforeLoops = new Hashtable<Integer, Statement>();

	public boolean isPPTBeforeTreatedLoop(int curPPT) {
		Statement loopSt = pptBeforeLoops.get(curPPT);
		if (loopSt == null) {
			return false;
		}
		if (loopSt instanceof ForStatement || loopSt instanceof EnhancedForStatement
				|| loopSt instanceof WhileStatement || loopSt instanceof DoStatement) {
			return StatementUtils.isTreatedLoopStatement(loopSt);
		}
		return false;
	}

	public void SetPPTBeforeLoop(int ppt, Statement st) {
		pptBeforeLoops.put(ppt, st);
	}

	/**
	 * Live key sets that change as classes or interfaces are added.
	 */
	public Set<String> getAllClassNames() {
		return this.nameToClass.keySet();
	}

	public Set<String> getAllInterfaceNames() {
		return this.nameToInterface.keySet();
	}

	private Map<String, Integer> classIdToSpecialPPT = new HashMap<String, Integer>();

	public void setSpecialPPTForTypeDec(int clsPPT, String clsId) {
		classIdToSpecialPPT.put(clsId, clsPPT);
	}

	/**
	 * clsId must have been set first: a missing id yields null, and unboxing it to int throws
	 * NullPointerException.
	 */
	public int getSpecialPPTForTypeDec(String clsId) {
		return classIdToSpecialPPT.get(clsId);
	}

	public MethodDeclaration getMethodDecOfPPT(int pptId) {
		return pptToMethodDec.get(pptId);
	}

	Hashtable<Integer, List<Statement>> nTableAfterPPT = new Hashtable<Integer, List<Statement>>();

	/**
	 * Reads the "nameTable" property of each statement recorded after ppt; statements without one
	 * are skipped, so the list may be shorter than the statements or empty. Null when nothing was
	 * recorded for ppt.
	 */
	public List<NameTable> getNewNameTableAfterPPT(int i) {
		List<Statement> lstst = nTableAfterPPT.get(i);
		if (lstst == null) {
			return null;
		} else {
			List<NameTable> listNT = new ArrayList<NameTable>();
			for (Statement st : lstst) {
				NameTable nt = (NameTable) st.getProperty("nameTable");
				if (nt != null) {
					listNT.add(nt);
				}
			}
			return listNT;
		}
	}

	/**
	 * Appends, so the same statement added twice appears twice.
	 */
	public void addStatementAfterWithNameTable(int ppt, Statement st) {
		List<Statement> lst = nTableAfterPPT.get(ppt);
		if (lst == null) {
			lst = new ArrayList<Statement>();
		}
		lst.add(st);
		nTableAfterPPT.put(ppt, lst);
	}

	public ASTNode getTypeDecByName(String ifid) {
		// getClassByName already looks in the interface table before the class table, so this
		// returns whichever it finds, or null for an unknown or null name.
		ASTNode typeDec = this.getClassByName(ifid);
		if (typeDec == null) {
			typeDec = this.getInterfaceByName(ifid);
		} else {
			return typeDec;
		}
		return typeDec;
	}

	private Hashtable<String, Integer> initPPTForFieldInitOfClass = new Hashtable<String, Integer>();
	private Hashtable<String, Integer> initPPTForStaticFieldInitOfClass = new Hashtable<String, Integer>();
	private Hashtable<String, Integer> preConstructorPPTsOfClas = new Hashtable<String, Integer>();

	/**
	 * Entrance PPT for a class's instance field initialisation; getMethodEntrance returns it for
	 * an implicit default constructor.
	 */
	public void setClsInitPPT(String clsId, int ppt) {
		initPPTForFieldInitOfClass.put(clsId, ppt);
	}

	public void setClsStaticInitPPT(String clsId, int ppt) {
		initPPTForStaticFieldInitOfClass.put(clsId, ppt);
	}

	/**
	 * -1 when no init PPT was set for the class.
	 */
	public int getClsInitPPT(String clsId) {
		if (!initPPTForFieldInitOfClass.containsKey(clsId)) {
			return -1;
		}
		return initPPTForFieldInitOfClass.get(clsId);
	}

	private Hashtable<String, Integer> AfterStaticInitPPTsOfClas = new Hashtable<String, Integer>();

	public void setClsPreConstructorPPT(String clsId, int ppt) {
		preConstructorPPTsOfClas.put(clsId, ppt);
	}

	public void setClsStaticAfterInitPPT(String clsId, int ppt) {
		AfterStaticInitPPTsOfClas.put(clsId, ppt);
	}

	/**
	 * Returns Integer, null when unset, unlike the int getters here that give -1.
	 */
	public Integer getClsStaticAfterInitPPT(String clsId) {
		return AfterStaticInitPPTsOfClas.get(clsId);
	}

	/**
	 * Used by getMethodExit as the exit of an implicit default constructor; -1 when unset.
	 */
	public int getClsPreConstructorPPT(String clsId) {
		if (!preConstructorPPTsOfClas.containsKey(clsId)) {
			return -1;
		}
		return preConstructorPPTsOfClas.get(clsId);
	}

	private Hashtable<String, String> mtdIdToClassOrEnumId = new Hashtable<String, String>();

	/**
	 * A null method id or class id is ignored.
	 */
	public void setClassOrEnumIdOfMethod(String mtdIdStr, String clsIdStr) {
		if (mtdIdStr == null || clsIdStr == null) {
			return;
		}
		this.mtdIdToClassOrEnumId.put(mtdIdStr, clsIdStr);
	}

	public String getClassOrEnumOfMethod(String mtdId) {
		return this.mtdIdToClassOrEnumId.get(mtdId);
	}

	/**
	 * Finds the declaration by name and resolves its binding, which JDT supplies only when the AST
	 * was parsed with bindings; with no declaration it falls back to the library type table, and
	 * gives null if neither knows the name. A declaration node of another kind logs to stderr and
	 * also falls back.
	 */
	public ITypeBinding getTypeBindingByName(String inOrClsId) {
		// get declaration of type
		ASTNode typeDec = this.getTypeDecByName(inOrClsId);
		if (typeDec != null) {
			// return type binding for type or enumeration
			if (typeDec instanceof TypeDeclaration) {
				return ((TypeDeclaration) typeDec).resolveBinding();
			} else if (typeDec instanceof EnumDeclaration) {
				return ((EnumDeclaration) typeDec).resolveBinding();
			} else if (typeDec instanceof AnonymousClassDeclaration) {
				return ((AnonymousClassDeclaration) typeDec).resolveBinding();
			} else {
				System.err.println("Unexpected type of typeDec");
			}
		}
		return this.getLibraryType(inOrClsId);
	}

	/**
	 * For each class and interface model whose binding can be found, hands the return type and
	 * every parameter type to TypeUtils.getArgumentTypeBinding together with that binding; the
	 * returned value is not kept. Models with no binding, and interface names with no model, are
	 * skipped.
	 */
	public void CheckTheTypeOfFuncDefinitions() {
		// return types and parameters of class methods
		for (String clsId : Demo.projectExt.classModels.keySet()) {
			ITypeBinding itb = Demo.project.getTypeBindingByName(clsId);
			ClassModel cm = Demo.projectExt.classModels.get(clsId);
			if (itb==null) {
				continue;
			}
			for (Function f : cm.getFunctions()) {
				TypeForExprNode rett = f.getReturnType();
				TypeUtils.getArgumentTypeBinding(rett, itb);

				List<TypeForExprNode> argt = f.getParameterTypes();
				if (argt != null) {
					for (TypeForExprNode t : argt) {
						TypeUtils.getArgumentTypeBinding(t, itb);
					}
				}

			}
		}
		// return types and parameters of interface methods
		for (String intfId : Demo.projectExt.interfaceModels.keySet()) {
			ITypeBinding itb = Demo.project.getTypeBindingByName(intfId);
			InterfaceModel im = Demo.projectExt.interfaceModels.get(intfId);
			if (itb == null || im == null) {
				continue;
			}
			for (FuncSymbol f : im.getFunctionSymbols()) {
				TypeForExprNode rett = f.getReturnType();
				TypeUtils.getArgumentTypeBinding(rett, itb);

				List<TypeForExprNode> argt = f.getParameterTypes();
				if (argt != null) {
					for (TypeForExprNode t : argt) {
						TypeUtils.getArgumentTypeBinding(t, itb);
					}
				}
			}

		}

	}

	public String getHintForPPT(int programPointId) {
		String str = HintsForPPTs.get(programPointId);
		if (str == null) {
			str = "";
		}
		return str;
	}

	private CallGraph callgraph = null;

	public CallGraph getCallGraph() {
		return this.callgraph;
	}

	public void setCallGraph(CallGraph callgraph) {
		this.callgraph = callgraph;
	}

	private Hashtable<String, ITypeBinding> NameToLibTypeBindings = new Hashtable<String, ITypeBinding>();

	private Hashtable<String, Boolean> verificationStatus = new Hashtable<String, Boolean>();

	public void setVerified(String className, boolean verified) {
		this.verificationStatus.put(className, verified);
	}

	/**
	 * False both for unknown names and for names set to false.
	 */
	public Boolean isVerified(String className) {
		if (this.verificationStatus.keySet().contains(className)) {
			if (this.verificationStatus.get(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returned live by getMtds and getMtis, so callers can add to them directly.
	 */
	private Set<MethodDeclaration> mtds = new HashSet<MethodDeclaration>();

	private Set<MethodInvocation> mtis = new HashSet<MethodInvocation>();

	public Set<MethodDeclaration> getMtds() {
		return this.mtds;
	}

	public Set<MethodInvocation> getMtis() {
		return this.mtis;
	}

	public Hashtable<String, ASTNode> getNameToClass() {
		return nameToClass;
	}

	private Hashtable<String, String> inner2outer = new Hashtable<String, String>();
	// outer class name to the names of its inner classes
	private Hashtable<String, ArrayList<String>> outer2inner = new Hashtable<String, ArrayList<String>>();

	/**
	 * Links inner to outer in both directions; an inner class has one recorded outer, an outer may
	 * have several inners, and duplicate calls append twice.
	 */
	public void connectInnerAndOuter(String innerClsName, String outerClsName) {
		inner2outer.put(innerClsName, outerClsName);
		ArrayList<String> inners = outer2inner.get(outerClsName);
		if (inners == null) {
			inners = new ArrayList<String>();
		}
		inners.add(innerClsName);
		outer2inner.put(outerClsName, inners);
	}

	/**
	 * Null when the class has no recorded inner classes.
	 */
	public ArrayList<String> getInnerClassNames(String outerClassName) {
		return outer2inner.get(outerClassName);
	}

	public String getOuterClassName(String innerClassName) {
		return inner2outer.get(innerClassName);
	}

	// overriding2overridden records the overridings; overridden2overriding is
	// the inverse relation
	private Hashtable<MethodDeclaration, ArrayList<MethodDeclaration>> overriding2overriden = new Hashtable<MethodDeclaration, ArrayList<MethodDeclaration>>();
	private Hashtable<MethodDeclaration, ArrayList<MethodDeclaration>> overriden2overriding = new Hashtable<MethodDeclaration, ArrayList<MethodDeclaration>>();

	/**
	 * Appends to both lists without a duplicate check; a method may override several methods and
	 * be overridden by several.
	 */
	public void connectOverridingAndOverriden(MethodDeclaration mtdOverriding, MethodDeclaration mtdOverriden) {

		ArrayList<MethodDeclaration> overridens = overriding2overriden.get(mtdOverriding);
		if (overridens == null) {
			overridens = new ArrayList<MethodDeclaration>();
		}
		overridens.add(mtdOverriden);
		overriding2overriden.put(mtdOverriding, overridens);

		ArrayList<MethodDeclaration> overridings = overriden2overriding.get(mtdOverriden);
		if (overridings == null) {
			overridings = new ArrayList<MethodDeclaration>();
		}
		overridings.add(mtdOverriding);
		overriden2overriding.put(mtdOverriden, overridings);
	}


	/**
	 * -1 when st has no continue target set.
	 */
	public int getPPTTargetOfContinue(Statement st) {
		Integer ppt = loopStToContinueTgt.get(st);
		if (ppt == null) {
			return -1;
		}
		return ppt;
	}

	public void setPPTTargetOfContinue(Statement st, int ppt) {
		loopStToContinueTgt.put(st, ppt);
	}

	// maps the ppt of a catch clause to its exception variable and back
	Map<Integer, SingleVariableDeclaration> pptToCatchClauseSVD = new HashMap<>();
	Map<SingleVariableDeclaration, Integer> catchClauseSVDToPPT = new HashMap<>();

	/**
	 * Stores both directions; reusing the same ppt or variable replaces that entry but leaves the
	 * older entry in the other direction.
	 */
	public void setCatchClauseSVDOfPPT(int clausPPT, SingleVariableDeclaration exceptSVD) {
		pptToCatchClauseSVD.put(clausPPT, exceptSVD);
		catchClauseSVDToPPT.put(exceptSVD, clausPPT);
	}

	public SingleVariableDeclaration getCatchClauseSVDofPPT(int clausPPT) {
		return pptToCatchClauseSVD.get(clausPPT);
	}

	public Integer getPPTofCatchClauseSVD(SingleVariableDeclaration svd) {
		return catchClauseSVDToPPT.get(svd);
	}

}
