/*
 * Builds a control-flow graph of integer program points from JDT syntax trees: each point covers a
 * character range of a file and is joined to others by edges typed with the constants declared
 * here. A directory walk yields one CompilationUnit per file; its types, members, statements and
 * expressions are then visited in source order. Each generator takes the incoming point and
 * returns the point after its construct, or -1 when control cannot fall through. Break, continue
 * and return points are gathered in lists, and exception handlers in an ExceptionPPTMap, for the
 * enclosing loop, switch, try or method to join. Static fields carry the current type, method,
 * statement and initializer chains between calls, so generation runs one file at a time.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.model.ASTNodeException;
import edu.melnevan.cs.model.Information;
import edu.melnevan.cs.model.MethodInvocInfo;
import edu.melnevan.cs.model.ProgramPoint;
import edu.melnevan.cs.model.Project;
import edu.melnevan.cs.ui.Demo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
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
import org.eclipse.jdt.core.dom.CatchClause;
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
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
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
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * The program point util class.
 * 
 *
 */
public class ProgramPointUtils {

	/**
	 * The meet program point.
	 */
	public final static int MEET_POINT = 1;
	/**
	 * The true branch entrance program point of a conditional expression.
	 */
	public final static int CON_BRANCH_TRUE = 2;
	/**
	 * The false branch entrance program point of a conditional expression.
	 */
	public final static int CON_BRANCH_FALSE = 3;
	/**
	 * The entrance program point of a case label.
	 */
	public final static int CASE_BRANCH = 4;
	/**
	 * The program point after ++/--(prefix) expression.
	 */
	public final static int AFTER_PREFIX_EXP = 5;
	/**
	 * The program point after ++/--(postfix) expression.
	 */
	public final static int AFTER_POSTFIX_EXP = 6;
	/**
	 * The program point after assignment.
	 */
	public final static int AFTER_ASSIGNMENT = 7;
	/**
	 * The program point after pure expression.
	 */
	public final static int AFTER_PURE_EXP = 8;
	/**
	 * The program point after method invocation.
	 */
	public final static int AFTER_METHOD_INVOCATION = 9;
	/**
	 * The program point at the method entrance.
	 */
	public final static int METHOD_ENTRANCE = 10;
	/**
	 * The program point at the method exit.
	 */
	public final static int METHOD_EXIT = 11;
	/**
	 * The program point which is not belong to those types.
	 */
	public final static int OTHER_PPTS = 12;
	/**
	 * The program point after constructor invocation.
	 */
	public final static int AFTER_CONSTRUCTOR_INVOCATION = 13;
	/**
	 * The program point after super constructor invocation.
	 */
	public final static int AFTER_SUPERCON_INVOCATION = 14;
	/**
	 * The program point after array creation.
	 */
	public final static int AFTER_ARRAYCREATION = 15;
	/**
	 * The program point after cast expression.
	 */
	public final static int AFTER_CAST_EXP = 16;
	/**
	 * The program point after class instance creation.
	 */
	public final static int AFTER_CLASS_INST = 17;
	
	/**
	 * Edge type from the point after a variable initializer to the point over its declaration
	 * fragment, made by genNewPPTsForVariableDeclarationFragment.
	 */
	public final static int AFTER_VAR_INIT = 18;
	
	/**
	 * Edge types used only by genPPTsForEnhancedForStatement. EnhancedForInit enters the loop from
	 * the container expression and EnhancedCondExpr tests for a next element. EnhancedCondExprTrue
	 * and EnhancedCondExprFalse leave that test for the body or the loop exit, and EnhancedUpdate
	 * goes from the body's end to the point before the next test.
	 */
	public final static int EnhancedForInit = 19;
	public final static int EnhancedCondExpr = 20;
	public final static int EnhancedCondExprTrue = 21;
	public final static int EnhancedCondExprFalse = 22;
	public final static int EnhancedUpdate = 23;
	/**
	 * Edge type into the point made after an array initializer's last element.
	 */
	public final static int AFTER_ARRAYINITIALIZER = 24;
	/**
	 * Edge type used for an if-statement without an else whose then branch can fall through: the
	 * false edge goes straight to the after-if point, where it meets the then branch's end.
	 */
	public final static int CON_BRANCH_FALSE_MEET = 25;
	
	/**
	 * The program point after default case.
	 */
	public final static int CASE_DEFAULT_MEET_POINT = 26;
	/**
	 * The translate tool of the program point type.
	 * 
	 * @param tp
	 * @return The corresponding string to the connection type.
	 */
	public static String getConnectionTypeString(int tp) {
		// Maps an edge type to its display name. Values with no case, such as EnhancedForInit
		// (19), EnhancedUpdate (23), CON_BRANCH_FALSE_MEET (25) and CASE_DEFAULT_MEET_POINT (26),
		// fall to the default string, and AFTER_ARRAYINITIALIZER is shown as
		// AFTER_ARRAY_INITIALIZER.
		switch (tp) {
		case MEET_POINT:
			return "MEET_POINT";

		case CON_BRANCH_TRUE:
			return "CON_BRANCH_TRUE";

		case CON_BRANCH_FALSE:
			return "CON_BRANCH_FALSE";

		case CASE_BRANCH:
			return "CASE_BRANCH";

		case AFTER_PREFIX_EXP:
			return "AFTER_PREFIX_EXP";

		case AFTER_POSTFIX_EXP:
			return "AFTER_POSTFIX_EXP";

		case AFTER_ASSIGNMENT:
			return "AFTER_ASSIGNMENT";

		case AFTER_PURE_EXP:
			return "AFTER_PURE_EXP";

		case AFTER_METHOD_INVOCATION:
			return "AFTER_METHOD_INVOCATION";
			
		case AFTER_CAST_EXP:
			return "AFTER_CAST_EXP";


		case METHOD_ENTRANCE:
			return "METHOD_ENTRANCE";

		case METHOD_EXIT:
			return "METHOD_EXIT";

		case OTHER_PPTS:
			return "OTHER_PPTS";

		case AFTER_CONSTRUCTOR_INVOCATION:
			return "AFTER_CONSTRUCTOR_INVOCATION";

		case AFTER_SUPERCON_INVOCATION:
			return "AFTER_SUPERCON_INVOCATION";
			
		case AFTER_ARRAYCREATION:
			return "AFTER_ARRAYCREATION";
			
		case AFTER_CLASS_INST:
			return "AFTER_CLASS_INST";
			
		case AFTER_VAR_INIT:
			return "AFTER_VAR_INIT";
			
		case EnhancedCondExpr:
			return "EnhancedCondExpr";
			
		case EnhancedCondExprTrue:
			return "EnhancedCondExprTrue";
			
		case EnhancedCondExprFalse:
			return "EnhancedCondExprFalse";
			
		case AFTER_ARRAYINITIALIZER:
			return "AFTER_ARRAY_INITIALIZER";
			
		default:
			return "UNKOWN";
		}
	}
	
	/**
	 * Generate program points for the project.
	 * 
	 * @param pro The current project.
	 * @throws Exception Exception was thrown while generation.
	 */
	public static void generateProgramPointForPro(Project pro) throws Exception {
		// Starts the walk at the project's root file; everything below it is reached by recursion
		// in generateProgramPointForDir.
		generateProgramPointForDir(pro.getProjectFile(), pro);
	}

	/**
	 * Generate program points for the folders.
	 * 
	 * @param path The root file of the folders.
	 * @param pro The current project.
	 * @throws Exception Exceptions thrown while generating.
	 */
	public static void generateProgramPointForDir(File path, Project pro)
			throws Exception {
		// A directory's own source files are handled before its subdirectories, so points are
		// generated depth-first with a parent folder before its children.
		File[] files = path.listFiles();
		if(path.getAbsolutePath().equalsIgnoreCase(path.getAbsolutePath())) {
			generateProgramPointForFiles(path, pro);
		}
		// Only subdirectories are recursed into here, because the plain files of this directory
		// were already covered by generateProgramPointForFiles.
		for (File file : files) {
			if (file.isDirectory()) {
				generateProgramPointForDir(file, pro);
			}
		}
	}

	/**
	 * Generate program points for the source files under the folders.
	 * 
	 * @param path The corresponding file folders.
	 * @param pro The current project.
	 * @throws Exception Exceptions thrown while generating.
	 */
	public static void generateProgramPointForFiles(File path, Project pro)
			throws Exception {
		// Entries accepted by the DirFilter pattern are either recursed into, when they are
		// directories, or parsed as single files. Each name is joined to its folder with
		// Demo.fileDelima.
		String[] fileNames = path.list(new DirFilter("\\w+.java"));
		for (String filePath : fileNames) {
			File file = new File(path + Demo.fileDelima + filePath);
			if (file.isDirectory()) {
				generateProgramPointForFiles(file, pro);
			} else {
				// A binding failure in one file is printed and handled by the exception itself, so
				// the remaining files of the folder are still processed; any other exception
				// propagates and ends the walk.
				try {
					generateProgramPointForFile(file, pro);
				} catch (BindingException e) {
					e.printStackTrace();
					e.HandleBindingException();
				}
			}
		}
	}

	/**
	 * Generate program points for a specific file.
	 * 
	 * @param file The specific file for program point generation.
	 * @param pro The current project.
	 * @throws Exception Exceptions thrown while generating.
	 */
	public static void generateProgramPointForFile(File file, Project pro)
			throws Exception {

		 System.out.println("Generate PPTs: " + file.getAbsolutePath() +
		 " treated!");
		 
		// The unit is looked up by absolute path, and its resolved bindings drive every later
		// step.
		CompilationUnit cu = Demo.getCUByFilePath(file.getAbsolutePath());
		
		// Imports that resolve to a type binding are registered as library types, together with
		// the types inside their generic arguments. Imports resolving to any other kind of
		// binding, such as the package of an on-demand import, are skipped.
		List<ImportDeclaration> ilds =  (List<ImportDeclaration>) cu.imports();
			for( ImportDeclaration id : ilds){
				IBinding ib = id.resolveBinding();
				if (ib == null || ib == null)
					continue;
				if (!(ib instanceof ITypeBinding))
					continue;
				ITypeBinding itb = (ITypeBinding) ib;
				addLibraryTypeRecur(itb);
			}	
		// Point generation for the unit's types runs only after its imported types have been
		// registered.
		generateProgramPoints(cu, file, pro);
	}

	/**
	 * Generate program points for a specific java source file.
	 * 
	 * @param cu
	 *            The parsed AST of the java file.
	 * @param file
	 *            The specific java file.
	 * @param pro
	 *            The current project.
	 * 
	 * @throws Exception Exceptions thrown while generating. 
	 */
	
	
	private static void generateProgramPoints(CompilationUnit cu, File file, Project pro)
			throws Exception {
		// curCU holds this unit until the next file replaces it.
		curCU = cu;
		List<AbstractTypeDeclaration> typeList;
		typeList = cu.types();
		// Top-level types are handled in source order. Annotation types produce nothing, and any
		// other unexpected kind is only reported.
		for (AbstractTypeDeclaration type : typeList) {
			if (type instanceof EnumDeclaration)
				genPPTsForEnumDec((EnumDeclaration)type,file,pro);
			else if(type instanceof AnnotationTypeDeclaration)
				continue;
			else if (type instanceof TypeDeclaration) {
				genPPTsForClass((TypeDeclaration) type, file, pro);			
			} else {
				System.err.println("Unexpected types");
			}
		}

	}
	/**
	 * Generates points for an enum the way genPPTsForClass does for classes, plus one point per
	 * constant and the members of constants' anonymous bodies. On entry the two pending
	 * initializer chains of the enclosing type are pushed to stk, instance first and then static;
	 * they are popped in reverse order at the end.
	 */
	private static void genPPTsForEnumDec(EnumDeclaration eDec, File file,
			Project pro) throws BindingException {
		//保存当前优先队列中优先级最高的未完成的变量初始化PPT
		stk.push(curFieldInitPPT);
		stk.push(curStaticFieldInitPPT);
		
		// -1 marks a chain that has not started yet; the first initialized field or initializer
		// block of each kind starts it.
		curFieldInitPPT = -1;
		curStaticFieldInitPPT = -1;
		
		
		// Without a type binding nothing can be named, so the enum is abandoned with a
		// BindingException carrying code 1.
		ITypeBinding tb = eDec.resolveBinding();
		if (tb == null)
			throw new BindingException(eDec, 1);

		Demo.project.addProjectType(tb.getQualifiedName());
		String info_o = tb.getQualifiedName();

		Information infoObj = new Information();
		infoObj.setAbsPath(file.getAbsolutePath());
		
		infoObj.setDetail(info_o);

		curClassId = info_o;
		curCls = eDec;
		//EnumDec对应的specialPPT
		int clsPPT_o = Demo.project.addProgramPoint(file.getAbsolutePath(),
				-1, -1, eDec, "The special PPT for Enum " + 
				tb.getQualifiedName());
		// The type's special point has no source range (-1, -1) and is registered under the
		// qualified name, giving other code a per-type anchor that does not depend on any member.
		Demo.project.setSpecialPPTForTypeDec(clsPPT_o, info_o);

		// isInterface is false for an enum binding, so the class branch is the one taken here. The
		// information is recorded over the enum's name span.
		if (tb.isInterface()) {
			infoObj.setType("interface");
			info_o += "(interface)";
		} else {
			infoObj.setType("class");
			info_o += "(class)";
		}
		pro.addInfo(file.getAbsolutePath(), eDec.getName()
				.getStartPosition(), eDec.getName().getStartPosition()
				+ eDec.getName().getLength(), infoObj);
		// Constants are visited in declaration order. A constant with an anonymous body registers
		// it as the type '<Enum>.<CONSTANT>.AnonymousClass' and processes its members with the
		// enum as enclosing node and id, so their field initializers join the enum's own chains.
		List<EnumConstantDeclaration> eCons = eDec.enumConstants();
		for (EnumConstantDeclaration con : eCons) {
			AnonymousClassDeclaration clsBody = con.getAnonymousClassDeclaration();
			if (clsBody != null) {
				String info = tb.getQualifiedName() + "."
						+ con.getName().getIdentifier()
						+ ".AnonymousClass";
				Demo.project.addProjectType(tb.getQualifiedName() + "."
					+ con.getName().getIdentifier()
					+ ".AnonymousClass");
				Information infoObj1 = new Information();
				infoObj1.setAbsPath(file.getAbsolutePath());
				infoObj1.setDetail(info);
				infoObj1.setType("class");
				pro.addInfo(file.getAbsolutePath(),
					clsBody.getStartPosition(),
					clsBody.getStartPosition() + 1, infoObj1);
				List<BodyDeclaration> bodyList = clsBody.bodyDeclarations();
				for (BodyDeclaration body : bodyList) {
					// A failure in one member is printed and skipped, so the other members still
					// get points.
					try {
						genPPTsForClassElement(body, file, pro, eDec, eDec
								.resolveBinding().getQualifiedName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// Every constant, with or without a body, gets one point spanning its declaration; no
			// edge is attached to it here.
			pro.addProgramPoint(file.getAbsolutePath(),
					con.getStartPosition(), con.getStartPosition()
							+ con.getLength(), eDec, "The special PPT for const " + 
							con.getName().getIdentifier());
		}

		// Each method's id is mapped to the enum before its points are generated.
		@SuppressWarnings("unchecked")
		List<BodyDeclaration> bodyList = eDec.bodyDeclarations();
		for (BodyDeclaration classBody : bodyList) {
			try{
				if(classBody instanceof MethodDeclaration){
					Demo.project.setClassOrEnumIdOfMethod(
							MethodUtils.getMethodIdStr((MethodDeclaration) classBody), tb.getQualifiedName());
				}
				genPPTsForClassElement(classBody, file, pro, eDec, eDec.resolveBinding().getQualifiedName());
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		//设置初始化PPT,逻辑静态初始化PPT对应Specialppt
		if(curFieldInitPPT != -1)
			Demo.project.setClsPreConstructorPPT(tb.getQualifiedName(), curFieldInitPPT);
		// The static chain's last point, if one was started, marks where the type's static
		// initialization ends. The instance chain above likewise gives the point reached before a
		// constructor body.
		if(curStaticFieldInitPPT != -1)
			Demo.project.setClsStaticAfterInitPPT(tb.getQualifiedName(), curStaticFieldInitPPT);
		
		// Restores the enclosing type's chains in reverse push order, so a nested enum never
		// extends its outer type's chains.
		curStaticFieldInitPPT = stk.pop();
		curFieldInitPPT = stk.pop();
	}
	/**
	 * Prints the simple names of the unit's top-level class and interface declarations under an
	 * 'imports:' header; other type kinds are skipped.
	 */
	private static void outputImports(CompilationUnit cu) {
		@SuppressWarnings("unchecked")
		List<TypeDeclaration> typeList = cu.types();
		System.out.println("imports:");
		for (Object obj : typeList) {
			if (!(obj instanceof TypeDeclaration))
				continue;
			TypeDeclaration importDec = (TypeDeclaration) obj;
			System.out.println(importDec.getName());
		}
	}

	/**
	 * Save stack for the two initializer-chain fields while a nested type is processed. Each
	 * genPPTsForClass or genPPTsForEnumDec call pushes two values and, on a normal return, pops
	 * the same two.
	 */
	static Stack<Integer> stk = new Stack<Integer>();
	
	/**
	 * Generates points for a class or interface. It registers the type and its special point,
	 * records field types, processes every body declaration, records an implicit constructor when
	 * none is declared, and finally registers the type's initializer chains. stk is used as in
	 * genPPTsForEnumDec so that a nested type does not share the outer type's chains.
	 */
	private static void genPPTsForClass(TypeDeclaration type, File file,
			Project pro) throws Exception {
		//保存当前优先队列中优先级最高的未完成的变量初始化PPT
		stk.push(curFieldInitPPT);
		stk.push(curStaticFieldInitPPT);
		
		curFieldInitPPT = -1;
		curStaticFieldInitPPT = -1;
		
		
		ITypeBinding tb = type.resolveBinding();
		if (tb == null)
			throw new BindingException(type, 1);

		Demo.project.addProjectType(tb.getQualifiedName());
		String info_o = tb.getQualifiedName();

		Information infoObj = new Information();
		infoObj.setAbsPath(file.getAbsolutePath());
		
		infoObj.setDetail(info_o);

		// curClassId and curCls hold the type most recently entered.
		curClassId = info_o;
		curCls = type;
		//ClassDec对应的specialPPT
		int clsPPT_o = Demo.project.addProgramPoint(file.getAbsolutePath(),
				-1, -1, type, "The special PPT for class " + tb.getQualifiedName());
		Demo.project.setSpecialPPTForTypeDec(clsPPT_o, info_o);

		// For classes only, the declared fields are stored in classToFields under the qualified
		// name, and each field's declared type is added as a library type. Interfaces record no
		// fields.
		if (!tb.isInterface()) {
			infoObj.setType("class");
			FieldDeclaration[] fields_o = type.getFields();			
			Demo.projectExt.classToFields.put(tb.getQualifiedName(),fields_o);
			//添加类型表
			for (FieldDeclaration field : fields_o) {
				ITypeBinding itb = field.getType().resolveBinding();
				if(itb != null)
					addLibraryTypeRecur(itb);
			}
		} else {
			infoObj.setType("interface");
		}
		// The information range runs from the start of the declaration, including any Javadoc and
		// modifiers, to the end of the type name.
		pro.addInfo(file.getAbsolutePath(), type.getStartPosition(), type
				.getName().getStartPosition()
				+ type.getName().getLength(), infoObj);
		@SuppressWarnings("unchecked")
		List<BodyDeclaration> bodyList = type.bodyDeclarations();
		// A type with no members restores the saved chains and returns at once, so it registers no
		// initializer points and no implicit constructor.
		if (bodyList.size() == 0) {
			curStaticFieldInitPPT = stk.pop();
			curFieldInitPPT = stk.pop();
			return;
		}

		// hasConstructor decides below whether an implicit no-argument constructor must be
		// recorded.
		boolean hasConstructor = false;
		for (BodyDeclaration classBody : bodyList) {
			try{
				if(classBody instanceof MethodDeclaration){
					if(((MethodDeclaration)classBody).isConstructor())
						hasConstructor = true;
					Demo.project.setClassOrEnumIdOfMethod(
							MethodUtils.getMethodIdStr((MethodDeclaration) classBody), tb.getQualifiedName());
				}
				genPPTsForClassElement(classBody, file, pro, type, tb.getQualifiedName());
			}catch(ASTNodeException e){
				// Only ASTNodeException is caught here and shown as a warning; a BindingException
				// from a member propagates to the caller.
				DialogUtils.showWarnMessage(e.getMessage());
			}
		}
		
		// A class with no declared constructor gets method information over its header for
		// '<Qualified>.<Name>()', for example 'a.b.Foo.Foo()', and is mapped as that constructor's
		// owner. No points are created for the implicit constructor.
		if (!tb.isInterface() && !hasConstructor) {
			// 添加缺省的构造函数
			Information infoObj1 = new Information();
			infoObj1.setAbsPath(file.getAbsolutePath());
			infoObj1.setDetail(info_o + "."
					+ type.getName().getIdentifier() + "()");
			infoObj1.setType("method");
			pro.addInfo(file.getAbsolutePath(), type.getStartPosition(),
					type.getName().getStartPosition()
							+ type.getName().getLength(), infoObj1);
			Demo.project.setClassOrEnumIdOfMethod(info_o+ "."
					+ type.getName().getIdentifier() + "()",info_o);

			IMethodBinding[] mtdBnds = type.resolveBinding().getDeclaredMethods();
			for(IMethodBinding imb : mtdBnds) {
				if(imb.isConstructor()) {
					continue;
				}
			}
		}
		//设置初始化PPT,逻辑静态初始化PPT对应Specialppt
		if(curFieldInitPPT != -1)
			Demo.project.setClsPreConstructorPPT(tb.getQualifiedName(), curFieldInitPPT);
		if(curStaticFieldInitPPT != -1)
			Demo.project.setClsStaticAfterInitPPT(tb.getQualifiedName(), curStaticFieldInitPPT);
		
		curStaticFieldInitPPT = stk.pop();
		curFieldInitPPT = stk.pop();
	}

	/**
	 * Registers the erasure of every non-primitive type reachable from a binding. Arrays recurse
	 * into their component type, and parameterized types into each argument and then their
	 * erasure. For example, Map<String, List<Integer>> registers String, Integer, List and Map in
	 * that order, while int[] registers nothing.
	 */
	private static void addLibraryTypeRecur(ITypeBinding itb) {
		if(itb == null)
			return;
		if(itb.isPrimitive())
			return;
		if(itb.isArray()){
			ITypeBinding contentItb = itb.getComponentType();
			addLibraryTypeRecur(contentItb);
		}else if(itb.isParameterizedType()){
			ITypeBinding [] typeArgBinds = itb.getTypeArguments();
			for(ITypeBinding typeArgBind: typeArgBinds)
				addLibraryTypeRecur(typeArgBind);
			addLibraryTypeRecur(itb.getErasure());
		}else{
			Demo.project.addLibraryType(itb.getErasure().getQualifiedName(), itb.getErasure());
		}
	}


	/**
	 * Returns the position of a block's first statement, or the position just after the opening
	 * brace when the block is empty; an empty block at offset 30 gives 31.
	 */
	private static int startPointOfBlock(Block blk) {
		List<Statement> sts = blk.statements();
		if (sts.size() == 0) {
			return blk.getStartPosition() + 1;
		} else {
			return sts.get(0).getStartPosition();
		}
	}

	/**
	 * Qualified name of the type most recently entered by genPPTsForClass or genPPTsForEnumDec.
	 */
	public static String curClassId = "";

	/**
	 * Declaration node of that same type.
	 */
	public static AbstractTypeDeclaration curCls;

	/**
	 * Method whose body is being walked. The messages for unresolved bindings print its name, or
	 * 'ClassInitializer' when it is null.
	 */
	public static MethodDeclaration curMtd;

	/**
	 * Unit being processed, set at the start of generateProgramPoints.
	 */
	public static CompilationUnit curCU;
	
	/**
	 * Innermost block being walked. genPPTsForBlock sets it on entry and restores the previous
	 * value on exit, so it follows the nesting of blocks like a stack.
	 */
	public static Statement curStatement;

	/**
	 * Last point of the current type's instance-initializer chain, or -1 before any instance field
	 * initializer or instance initializer block has been seen.
	 */
	private static int curFieldInitPPT;

	/**
	 * Counterpart of curFieldInitPPT for static field initializers and static blocks.
	 */
	private static int curStaticFieldInitPPT;
	
	/**
	 * Dispatches one body declaration. Methods get entrance and exit points around their body, and
	 * fields with initializers and initializer blocks extend the instance or static chain. Nested
	 * types and enums recurse with their own chains, annotation members are ignored, and anything
	 * else is reported.
	 */
	private static void genPPTsForClassElement(BodyDeclaration classBody,
			File file, Project pro, ASTNode enclosingAST, String clsId)
			throws Exception {
		ArrayList<Integer> returnlist = null;

		if (classBody instanceof MethodDeclaration) {
			// The method is indexed under its id string first, so the declaration is reachable
			// even if its binding fails just below.
			String IDStr = MethodUtils.getMethodIdStr((MethodDeclaration) classBody);
			pro.setIDStringToMethodDec(IDStr, 
					(MethodDeclaration) classBody);

			returnlist = new ArrayList<Integer>();
			MethodDeclaration method = (MethodDeclaration) classBody;
			
			IMethodBinding imb = method.resolveBinding();
			if (imb == null) {
				throw new BindingException(method, 2);
			}
			// The return and parameter types feed the library type table.
			ITypeBinding returnTypeBinding = imb.getReturnType();
			addLibraryTypeRecur(returnTypeBinding);
			
			Information information = new Information();
			String info = null;
			
			if (imb != null) {
				ITypeBinding[] args = imb.getParameterTypes();
				for(ITypeBinding arg: args){
					if(arg!=null)
						addLibraryTypeRecur(arg);
				}
				
				information.setType("method");
				information.setAbsPath(file.getAbsolutePath());
				info = MethodUtils.getMethodIdStr(method);
				
				
				information.setDetail(info);
				
				// methodName2Dec maps the same id string to the declaration.
				Demo.projectExt.methodName2Dec.put(info, method);
			}
			
			// A body with no statements gets a single point spanning its braces. That point serves
			// as both entrance and exit, since nothing lies between them to connect.
			if (method.getBody() != null && 
					method.getBody().statements().size() == 0) {
				/**
				 * The method is empty.
				 */
				int left = method.getBody().getStartPosition();
				int right = method.getBody().getStartPosition()
						+ method.getBody().getLength();
				int enAndExit = pro.addProgramPoint(file.getAbsolutePath(),
						left, right, method, "The entrance/exit of empty method " + 
				method.getName().getIdentifier());
				if (info != null) {
					pro.addMethodEntrance(info, enAndExit);
					pro.addMethodExit(info, enAndExit);
				}
				pro.addInfo(file.getAbsolutePath(), method.getStartPosition(),
						method.getStartPosition() + method.getLength(),
						information);
				
			} else if (method.getBody() != null && 
					method.getBody().statements().size() > 0) {
				/**
				 * Generate entrance program point.
				 */
				int left = method.getName().getStartPosition();
				// The entrance point spans from the method name to just past the body's opening
				// brace, or to just before the first thrown exception name when there is a throws
				// clause. For example, a name at 50 and a body at 70 give [50, 71], and a throws
				// name at 62 gives [50, 61].
				int right = method.getBody().getStartPosition() + 1;
				List<Name> ths = method.thrownExceptions();
				if (ths != null && ths.size()>0 ) {
					right = ths.get(0).getStartPosition() - 1;
				}
				
				/**
				 * Generate exit program point.
				 */
				Statement st = (Statement) method.getBody().statements()
						.get(method.getBody().statements().size() - 1);
				// The exit point spans from the end of the last statement to one past the end of
				// the method, so it covers the closing brace.
				int left2 = st.getStartPosition() + st.getLength();
				int right2 = method.getStartPosition()
						+ method.getLength() + 1;

				// curMtd is set here and cleared once the body has been walked;
				// genPPTsForMethodDeclaration also sets it.
				curMtd = method;
				
				int pre = pro.addProgramPoint(file.getAbsolutePath(), left,
						right, method, "The entrance ppt of method " + 
						method.getName().getIdentifier());
				int post = pro.addProgramPoint(file.getAbsolutePath(), left2,
						right2, method, "The exit ppt of method " + 
				method.getName().getIdentifier());
				if(info!=null){
					pro.addMethodEntrance(info, pre);
					pro.addMethodExit(info, post);
				}
				pro.addInfo(file.getAbsolutePath(), left, right, information);
				
				// The body is chained from the entrance. Its fall-through end and every return
				// point collected in returnlist are then joined to the exit with MEET_POINT.
				int mdend = genPPTsForMethodDeclaration(returnlist, pre, method,
						file, pro, enclosingAST);
				curMtd = null;
				pro.connectProgramPoints(file.getAbsolutePath(), mdend, post,
						ProgramPointUtils.MEET_POINT, null, null);

				// Return program point.
				if (returnlist != null) {
					for (int preturn : returnlist) {
						 pro.connectProgramPoints(file.getAbsolutePath(),
						 preturn, post, ProgramPointUtils.MEET_POINT,
						 null, null);
					}
				}
			} else {
				//抽象函数
				int left = method.getStartPosition();
				// Methods without a body, such as abstract ones, get only information over the
				// whole declaration and no points.
				int right = method.getStartPosition() + method.getLength();
				pro.addInfo(file.getAbsolutePath(), left, right,
						information);
			}
		} else if (classBody instanceof FieldDeclaration) {
			// A field declaration joins a chain only when at least one of its fragments has an
			// initializer; 'int a, b;' is skipped entirely.
			int modifiers = classBody.getModifiers();
			List<VariableDeclarationFragment> frags = ((FieldDeclaration) classBody)
					.fragments();
			boolean bInit = false;
			for (VariableDeclarationFragment vdf : frags) {
				if (vdf.getInitializer() != null) {
					bInit = true;
					break;
				}
			}

			// The identifier does not initialize.
			if (!bInit)
				return;

			// Static and instance fields build separate chains. The first initialized field of
			// each kind creates a one-character point just before the declaration and registers it
			// as the type's static or instance entry. Later fields continue from the chain's
			// current end, so initializers are chained in declaration order across the whole type.
			if ((modifiers & Modifier.STATIC) != 0) {
				// This is a static declaration.
				if (curStaticFieldInitPPT == -1) {
					curStaticFieldInitPPT = Demo.project.addProgramPoint(
							file.getAbsolutePath(),
							classBody.getStartPosition() - 1,
							classBody.getStartPosition(), enclosingAST,
							"First PPT for static initializer of " + clsId);
					Demo.project.setClsStaticInitPPT(clsId,
							curStaticFieldInitPPT);
				}

				// The chain's end moves to the point after this declaration's last initialized
				// fragment.
				curStaticFieldInitPPT = genPPTsForFieldDeclaration(null,
						curStaticFieldInitPPT, (FieldDeclaration) classBody,
						file, pro, enclosingAST);

			} else {
				if (curFieldInitPPT == -1) {
					curFieldInitPPT = Demo.project.addProgramPoint(
							file.getAbsolutePath(),
							classBody.getStartPosition() - 1,

							classBody.getStartPosition(), enclosingAST,
							"First PPT for initializer of " + clsId);
					Demo.project.setClsInitPPT(clsId, curFieldInitPPT);
				}
				curFieldInitPPT = genPPTsForFieldDeclaration(null,
						curFieldInitPPT, (FieldDeclaration) classBody, file,
						pro, enclosingAST);
			}

		} else if (classBody instanceof TypeDeclaration) {
			// Member types recurse, and stk keeps their chains apart from this type's chains.
			genPPTsForClass((TypeDeclaration) classBody, file, pro);
		} else if( classBody instanceof EnumDeclaration){
			genPPTsForEnumDec((EnumDeclaration)classBody,file,pro);
		} else if (classBody instanceof AnnotationTypeDeclaration) {
			// Annotation can be simply ignored.
		} else if (classBody instanceof AnnotationTypeMemberDeclaration) {
			// Annotation can be simply ignored.
		} else if (classBody instanceof Initializer) {
			// Initializer blocks join the same chains as field initializers. For example, 'static
			// int a = 1; static { b = a; }' yields one static chain: a's fragment point followed
			// by the block's statements.
			Initializer theInit = (Initializer) classBody;
			if ((theInit.getModifiers() & Modifier.STATIC) != 0) {
				// This is a static initializer.
				if (curStaticFieldInitPPT == -1) {
					curStaticFieldInitPPT = Demo.project.addProgramPoint(
							file.getAbsolutePath(), classBody
									.getStartPosition() - 1, classBody
									.getStartPosition(), enclosingAST,
							"First PPT for static initializer of " + clsId);
					Demo.project.setClsStaticInitPPT(clsId,
							curStaticFieldInitPPT);
				}
				// Initializer blocks are walked without exception targets or break, continue and
				// return lists.
				curStaticFieldInitPPT = genPPTsForBlock(null, null, null, null,
						curStaticFieldInitPPT, theInit.getBody(), file, pro,
						enclosingAST);
			} else {
				if (curFieldInitPPT == -1) {
					curFieldInitPPT = Demo.project.addProgramPoint(
							file.getAbsolutePath(), classBody
									.getStartPosition() - 1, classBody
									.getStartPosition(), enclosingAST,
							"First PPT for initializer of " + clsId);
					Demo.project.setClsInitPPT(clsId, curFieldInitPPT);
				}
				curFieldInitPPT = genPPTsForBlock(null, null, null, null,
						curFieldInitPPT, theInit.getBody(), file, pro,
						enclosingAST);
				
			}
		} else {
			System.err.println("Unsupported class elements:\n"
					+ classBody.toString());
		}

	}

	/**
	 * Field initializers reuse the local-variable fragment logic, with no exception targets.
	 */
	private static int genPPTsForFieldDeclaration(ExceptionPPTMap exceptTgts, int curPPT,
			FieldDeclaration classBody, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, Exception {
		List<VariableDeclarationFragment> fragments = classBody
				.fragments();
        
		return genNewPPTsForVariableDeclarationFragment(exceptTgts, curPPT, curPPT, fragments, file, pro, enclosingAST);
	}


	/**
	 * Creates one point per declared thrown type, spanning that type's name. The points are stored
	 * by type in an ExceptionPPTMap, which is also attached to the method node as 'throwTypePPTS'.
	 * The body is walked with that map, so throws and invocations of those types can reach the
	 * method's exception exits. Returns the body's end point, or -1 when there is no body.
	 */
	private static int genPPTsForMethodDeclaration(ArrayList<Integer> returnlist, int ppt,
			MethodDeclaration method, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		List<Name> throwTypes = method.thrownExceptions();   //get all the declared exception which is thrown by this method
		ExceptionPPTMap throwTypePPTs = null;
		if(throwTypes != null){
			throwTypePPTs = new ExceptionPPTMap();
			for(Name tName: throwTypes){
				int pptForThrowType = pro.addProgramPoint(file.getAbsolutePath(),
						tName.getStartPosition(),
						tName.getStartPosition() + tName.getLength(), enclosingAST, "The exception " + 
								 tName.getFullyQualifiedName() +
						" exit of the method " + method.getName().getIdentifier());
				throwTypePPTs.addITBPPT(tName.resolveTypeBinding(), pptForThrowType);
				
			}
			method.setProperty("throwTypePPTS", throwTypePPTs);
		}
		Statement body = method.getBody();
		
		ProgramPointUtils.curMtd = method;
		if (body != null) {
			int pptForStatement = genPPTsForBlock(throwTypePPTs, null, null, returnlist, ppt, method.getBody(), 
					file, pro, method);
			return pptForStatement;
		}
		return -1;
	}

	/**
	 * Chains a block's statements in order, each starting from the previous result, and returns
	 * the last result. An empty or null block returns the incoming point unchanged. The incoming
	 * point is first recorded with the block in the project's name table.
	 */
	private static int genPPTsForBlock(ExceptionPPTMap exceptTgts, ArrayList<Integer> breaklist,
			ArrayList<Integer> continuelist, ArrayList<Integer> returnlist,
			int ppt, Block block, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		
		Demo.project.addStatementAfterWithNameTable(ppt, block);
		Statement oldCurSt = curStatement;
		curStatement = block;		
		if (block != null) {
			List<Statement> statements = block.statements();
			int tmp = ppt;
			for (int i = 0; i < statements.size(); i++) {
				Statement st = statements.get(i);
				// Each statement's own start offset is passed as its end position. A -1 from a
				// break, continue, return or throw becomes the next statement's incoming point.
				tmp = genPPTsForStatement(exceptTgts, null, breaklist, continuelist,
						returnlist, tmp, st, file, pro, statements.get(i)
								.getStartPosition(), block);
			}
			curStatement = oldCurSt;
			return tmp;
		}
		curStatement = oldCurSt;
		return ppt;
	}

	/**
	 * Central statement dispatcher: it records the incoming point before the statement, delegates
	 * by statement kind, and returns the point after it or -1. Loops and switches start their own
	 * break lists, but only loops replace the continue list, so a continue inside a switch reaches
	 * the enclosing loop.
	 */
	private static int genPPTsForStatement(ExceptionPPTMap exceptTgts, ArrayList<Integer> switchCases,
			ArrayList<Integer> breaklist, ArrayList<Integer> continuelist,
			ArrayList<Integer> returnlist, int ppt, Statement st, File file,
			Project pro, int end, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Demo.project.SetPPTBeforeStatement(ppt, st);

		int retPPT = -1;
		if (st == null) {
			System.err.println("No statement!");
		} else if (st instanceof AssertStatement) {
			retPPT = genPPTsForAssertStatement(exceptTgts, breaklist, continuelist,
					returnlist, ppt, (AssertStatement) st, file, pro, enclosingAST);
		} else if (st instanceof Block) {
			retPPT = genPPTsForBlock(exceptTgts, breaklist, continuelist, returnlist, ppt,
					(Block) st, file, pro, enclosingAST);
		} else if (st instanceof BreakStatement) {
			retPPT = genPPTsForBreakStatement(breaklist, ppt, end,
					(BreakStatement) st, file, pro, enclosingAST);
		} else if (st instanceof ConstructorInvocation) {
			retPPT = genPPTsForConstructorInvocation(exceptTgts, ppt, end,
					(ConstructorInvocation) st, file, pro, enclosingAST);
		} else if (st instanceof ContinueStatement) {
			retPPT = genPPTsForContinueStatement(continuelist, ppt, end,
					(ContinueStatement) st, file, pro, enclosingAST);
		} else if (st instanceof DoStatement) {
			retPPT = genPPTsForDoStatement(exceptTgts, returnlist, ppt, end,
					(DoStatement) st, file, pro, enclosingAST);
		} else if (st instanceof EmptyStatement) {
			retPPT = genPPTsForEmptyStatement(ppt, end,
					file, pro, enclosingAST);
		} else if (st instanceof ExpressionStatement) {
			retPPT = genPPTsForExpressionStatement(exceptTgts, ppt, end,
					(ExpressionStatement) st, file, pro, enclosingAST);
		} else if (st instanceof IfStatement) {
			retPPT = genPPTsForIfStatement(exceptTgts, breaklist, continuelist,
					returnlist, ppt, end, (IfStatement) st, file, pro, enclosingAST);
		} else if (st instanceof ForStatement) {
			retPPT = genPPTsForForStatement(exceptTgts, returnlist, ppt, end,
					(ForStatement) st, file, pro, enclosingAST);

		} else if (st instanceof LabeledStatement) {
			retPPT = genPPTsForLabeledStatement(exceptTgts, switchCases, breaklist, 
					continuelist, returnlist, ppt,
					(LabeledStatement) st, file, pro, end, enclosingAST);
		} else if (st instanceof ReturnStatement) {
			retPPT = genPPTsForReturnStatement(exceptTgts, returnlist, ppt, end,
					(ReturnStatement) st, file, pro, enclosingAST);
		} else if (st instanceof SwitchStatement) {
			retPPT = genPPTsForSwitchStatement(exceptTgts, continuelist, returnlist,
					ppt, end, (SwitchStatement) st, file, pro, enclosingAST);
		} else if (st instanceof SwitchCase) {
			retPPT = genPPTsForSwitchCase(switchCases, ppt, end, (SwitchCase) st, file,
					pro, enclosingAST);
		} else if (st instanceof SuperConstructorInvocation) {
			retPPT = genPPTsForSuperConstructorInvocation(exceptTgts, ppt, end,
					(SuperConstructorInvocation) st, file, pro, enclosingAST);
		} else if (st instanceof SynchronizedStatement) {
			retPPT = genPPTsForSynchronizedStatement(exceptTgts, switchCases,
					breaklist, continuelist, returnlist, ppt,
					(SynchronizedStatement) st, file, pro, end, enclosingAST);
		} else if (st instanceof ThrowStatement) {
			retPPT = genPPTsForThrowStatement(exceptTgts, breaklist, continuelist,
					returnlist, ppt, (ThrowStatement) st, file, pro, enclosingAST);
		} else if (st instanceof TryStatement) {
			retPPT = genPPTsForTryStatement(exceptTgts, breaklist, continuelist,
					returnlist, ppt, (TryStatement) st, file, pro, enclosingAST);
		} else if (st instanceof TypeDeclarationStatement) {
			// Local type declarations add nothing to the enclosing flow.
			retPPT = ppt;
		} else if (st instanceof VariableDeclarationStatement) {
			retPPT = genPPTsForVariableDeclarationStatement(exceptTgts, ppt, end,
					(VariableDeclarationStatement) st, file, pro, enclosingAST);
		} else if (st instanceof WhileStatement) {
			retPPT = genPPTsForWhileStatement(exceptTgts, returnlist, ppt, end,
					(WhileStatement) st, file, pro, enclosingAST);
		} else if (st instanceof EnhancedForStatement) {
			retPPT = genPPTsForEnhancedForStatement(exceptTgts, returnlist, ppt, end,
					(EnhancedForStatement) st, file, pro, enclosingAST);
		} else {
			// Any other statement kind raises an ASTNodeException, which ends processing of the
			// enclosing member.
			throw new ASTNodeException("Unknown statement type");
		}

		// The after-statement mapping is stored only when a new point was produced; -1 results are
		// skipped, and blocks never get an after-statement mapping of their own.
		if (ppt != retPPT && retPPT != -1 && !(st instanceof Block)) {
			Demo.project.SetPPTAfterStatement(retPPT, st);
		}

		return retPPT;
	}

	/**
	 * Evaluates the lock expression and then the body, passing all lists through; no point marks
	 * entering or leaving the monitor.
	 */
	private static int genPPTsForSynchronizedStatement(ExceptionPPTMap exceptTgts, ArrayList<Integer> switchCases,
			ArrayList<Integer> breaklist, ArrayList<Integer> continuelist,
			ArrayList<Integer> returnlist, int ppt,
			SynchronizedStatement st, File file, Project pro, int end, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Expression exp = st.getExpression();
		Statement body = st.getBody();

		int pptAfterExp = genNewPPTsForExpression(exceptTgts, ppt, end, exp, file,
				pro, enclosingAST);
		int ret = genPPTsForStatement(exceptTgts, switchCases, breaklist, continuelist,
				returnlist, pptAfterExp, body, file, pro, end, enclosingAST);

		return ret;
	}

	/**
	 * The label itself is not consulted: the body is processed with the lists it was handed, so
	 * labeled break and continue are collected by whichever loop or switch supplied those lists.
	 */
	private static int genPPTsForLabeledStatement(ExceptionPPTMap exceptTgts, ArrayList<Integer> switchCases, 
			ArrayList<Integer> breaklist, ArrayList<Integer> continuelist,
			ArrayList<Integer> returnlist, int ppt, 
			LabeledStatement st, File file, Project pro, int end, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Statement body = st.getBody();

		return genPPTsForStatement(exceptTgts, switchCases, breaklist, continuelist, returnlist,
				ppt, body, file, pro,
				end, enclosingAST);
	}

	/**
	 * Assertions add no points and leave the flow unchanged.
	 */
	private static int genPPTsForAssertStatement(ExceptionPPTMap exceptTgts, ArrayList<Integer> breaklist,
			ArrayList<Integer> continuelist, ArrayList<Integer> returnlist,
			int ppt, AssertStatement st, File file, Project pro, ASTNode enclosingAST) {
		// Ignore all assertion statement.

		return ppt;
	}
	
	/**
	 * Only 'throw new X(...)' is modelled. When the current exception targets hold a point for X,
	 * the creation is evaluated and its end joined to that target. In every case -1 is returned,
	 * so the statement ends straight-line flow. An unchecked X without a target is silent, and any
	 * other unmatched type is reported.
	 */
	private static int genPPTsForThrowStatement(ExceptionPPTMap exceptTgts, ArrayList<Integer> breaklist,
			ArrayList<Integer> continuelist, ArrayList<Integer> returnlist,
			int ppt, ThrowStatement st, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		
		Expression exp = st.getExpression();
		// Only thrown class instance creations are handled.
		if(! (exp instanceof ClassInstanceCreation) ) {
			return -1;
		}
		
		ITypeBinding expType =  exp.resolveTypeBinding();
		if(expType == null){
			System.err.println("Can not get the type binding of the type "
					+ exp.toString() + "\n\n");
			return -1;
		}
		expType.getQualifiedName();
		if(exceptTgts != null && exceptTgts.getPPTForITB(expType) != -1){
			int tgtPPT = exceptTgts.getPPTForITB(expType);
			int pptAfterExp = genNewPPTsForExpression(exceptTgts, ppt, st.getStartPosition() + st.getLength(), 
						exp, file,
					pro, enclosingAST);
			pro.connectProgramPoints(file.getAbsolutePath(),
						pptAfterExp, tgtPPT, MEET_POINT, null, null);
			return -1;
		}
		if(UncheckedException(expType))
			return -1;
		
		System.err.println("Can not find the throw target for " + st.toString() + 
				" of the exceptType " + expType.getQualifiedName());
		return -1;
	}
	
	/**
	 * Catch clauses are built first. Each gets an entry point over its parameter and a body walked
	 * with the outer targets, so an exception thrown inside a catch goes outward. Their entry
	 * points are then combined with the outer targets to walk the try block, letting throws and
	 * invocations there reach the matching catch. The try's end and each catch's end meet at a
	 * point spanning the whole statement.
	 */
	private static int genPPTsForTryStatement(ExceptionPPTMap exceptTgts, ArrayList<Integer> breaklist,
			ArrayList<Integer> continuelist, ArrayList<Integer> returnlist,
			int ppt, TryStatement st, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		ExceptionPPTMap catchsPPTs = new ExceptionPPTMap();
		List<Integer> endPPTsOfClauses = new ArrayList<Integer>();
		
		List<CatchClause> ctchs = st.catchClauses();
		for(CatchClause claus: ctchs){
			SingleVariableDeclaration svd = claus.getException();
			Type svdType = svd.getType();
			String typeName = "Unknown exception type.";
			if(svdType != null){
				ITypeBinding itb = svdType.resolveBinding();
				if(itb != null){
					typeName = itb.getQualifiedName();
					
				}
			}
			int clausPPT = pro.addProgramPoint(file.getAbsolutePath(), 
					svd.getStartPosition(), svd.getStartPosition() + svd.getLength(), 
					enclosingAST, "The entrance of catch clause for " + 
			typeName);
			// The catch parameter is stored with its entry point so that the caught variable can
			// be found from the point.
			Demo.project.setCatchClauseSVDOfPPT(clausPPT, svd);
			
			catchsPPTs.addITBPPT(svd.getType().resolveBinding(), clausPPT);
						
			int pptAfterClaus = genPPTsForBlock(exceptTgts, breaklist, continuelist, 
					returnlist, clausPPT, claus.getBody(), file, pro,
					enclosingAST);
			endPPTsOfClauses.add(pptAfterClaus);
		}
		
		ExceptionPPTMap combinedExceptionPPTs = ExceptionPPTMap.combineMap(catchsPPTs, exceptTgts);
		Block tBlock = st.getBody();
		int pptAfterBlock = genPPTsForBlock(combinedExceptionPPTs, breaklist, continuelist, 
				returnlist, ppt, tBlock,
				file, pro, enclosingAST);
		int pptAfterTrySt = pro.addProgramPoint(file.getAbsolutePath(), 
				st.getStartPosition(), st.getStartPosition() + st.getLength(), 
				enclosingAST, "The PPT after the try statement!");
		pro.connectProgramPoints(file.getAbsolutePath(),
				pptAfterBlock, pptAfterTrySt, MEET_POINT, null, null);
		for(int afterClaus : endPPTsOfClauses){
			pro.connectProgramPoints(file.getAbsolutePath(),
					afterClaus, pptAfterTrySt, MEET_POINT, null, null);
		}
		// The finally block, if any, continues from the after-try point.
		Block fBlock = st.getFinally();
		if (fBlock != null) {
			pptAfterTrySt = genPPTsForBlock(exceptTgts, breaklist, continuelist,
					returnlist, pptAfterTrySt, fBlock, file, pro, enclosingAST);
		}
		// The after-try point, or the end of the finally block, is returned as the new current point.
		return pptAfterTrySt;
	}
	


	/**
	 * A continue only records the current point for the enclosing loop to join to its continue
	 * target, and returns -1 to end straight-line flow. With a null list the point is not
	 * recorded.
	 */
	private static int genPPTsForContinueStatement(ArrayList<Integer> continuelist,
			int ppt, int end, ContinueStatement st, File file, Project pro, ASTNode enclosingAST) {
		if (continuelist != null) {
			continuelist.add(ppt);
		}
		return -1;
	}

	/**
	 * Makes a point spanning a case label, described by its expression or 'Default', and returns
	 * it without adding any edge.
	 */
	private static int genPPTsForSwitchCase(ArrayList<Integer> switchCases, int ppt, int end,
			SwitchCase st, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException {

		int pptAfterCase = pro.addProgramPoint(file.getAbsolutePath(),
				st.getStartPosition(), st.getStartPosition() + st.getLength(), 
				enclosingAST, "The ppt after the switch case " + 
		(st.isDefault()? "Default":st.getExpression().toString()));
		
		return pptAfterCase;
	}

	/**
	 * Evaluates the selector and makes sure a point spans it. Each case label gets an entry point
	 * joined from the selector with CASE_BRANCH. Labels seen in a row wait in prevCaseList until
	 * the next ordinary statement. The body's end, the breaks collected in the new breaklist and,
	 * when there is no default, the selector itself all meet at a point spanning the whole switch.
	 */
	private static int genPPTsForSwitchStatement(
			ExceptionPPTMap exceptTgts, ArrayList<Integer> continuelist, ArrayList<Integer> returnlist, int ppt,
			int end, SwitchStatement st, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		ArrayList<Integer> breaklist = new ArrayList<Integer>();
		ArrayList<Integer> switchCases = new ArrayList<Integer>();

		Expression exp = st.getExpression();
		List<Statement> sts = st.statements();

		int pptAfterExp = genNewPPTsForExpression(exceptTgts, ppt, exp.getStartPosition() + exp.getLength(), exp,
				file, pro,
				enclosingAST);
		// A selector that made no point of its own, such as a plain name, gets an AFTER_PURE_EXP
		// point over it, so the case edges start from the selector's span.
		if (!checkPPoint(file.getAbsolutePath(), exp, pptAfterExp, pro)) {
			int tmp = pro.addProgramPoint(file.getAbsolutePath(), exp.getStartPosition(),
					exp.getStartPosition() + exp.getLength(), enclosingAST,
					"The ppt after the switch expression " + exp.toString());
			pro.connectProgramPoints(file.getAbsolutePath(), pptAfterExp, tmp,
					ProgramPointUtils.AFTER_PURE_EXP, exp, null);
			pptAfterExp = tmp;
		}

		boolean hasDefault = false;
		List<Integer> prevCaseList = new ArrayList<Integer>();
		prevCaseList.clear();
		List<ASTNode> prevNodes = new ArrayList<ASTNode>();
		Statement s;

		int defaultPPT = -1;
		int cur = -1;
		// Example: for 'case 1: case 2: x++; break; case 3: y++;', labels 1 and 2 get a shared
		// meet point before x++. The break then sets cur to -1, and label 3, alone, becomes cur
		// directly for y++.
		for (int i = 0; i < sts.size(); i++) {
			s = sts.get(i);
			if (s instanceof SwitchCase) {
				int pptAfterSwitchCase = pro.addProgramPoint(file.getAbsolutePath(), s.getStartPosition(),
						s.getStartPosition() + s.getLength(), enclosingAST,
						(((SwitchCase) s).isDefault() ? "The entrance of the Default branch"
								: "The entrance of the case expression "
										+ ((SwitchCase) s).getExpression().toString()));
				pro.connectProgramPoints(file.getAbsolutePath(), pptAfterExp, pptAfterSwitchCase,
						ProgramPointUtils.CASE_BRANCH, ((SwitchCase) s).getExpression(), st);

				if (((SwitchCase) s).isDefault()) {
					hasDefault = true;
					defaultPPT = pptAfterSwitchCase;
				}
				prevCaseList.add(pptAfterSwitchCase);
				
			} else {
				// Connect the end of the previous branch and the start the current branch.
				if(prevCaseList.size() > 1 || (prevCaseList.size() == 1 && cur != -1)){
					// Two or more pending labels, or one label reached after earlier statements
					// (cur not -1), need a meet point running from the previous statement's end to
					// this statement's start, joined from cur and from each pending label.
					int tmp = pro.addProgramPoint(file.getAbsolutePath(), 
							sts.get(i-1).getStartPosition() + sts.get(i-1).getLength(), 
							s.getStartPosition(), 
							enclosingAST, 
							"The meet of the end of prev branch and begin of cur branch");
					pro.connectProgramPoints(file.getAbsolutePath(), cur, tmp, MEET_POINT, 
							null, null);
					for(int x : prevCaseList) {
						pro.connectProgramPoints(file.getAbsolutePath(), x, tmp, MEET_POINT, 
								null, null);
					}
					cur = tmp;
				}
				if(cur == -1 && prevCaseList.size() == 1){
					cur = prevCaseList.get(0);
				}
				// Each ordinary statement continues from cur. A break returns -1, so labels that
				// follow start fresh.
				cur = genPPTsForStatement(exceptTgts, switchCases, breaklist, continuelist, returnlist, 
						cur, s, file, pro, sts.get(i).getStartPosition(), enclosingAST);
				// Pending labels are cleared after every ordinary statement, so only labels
				// directly before a statement are joined to it.
				prevCaseList.clear();
			}
		}

		// pptAfterBody is the last statement's result, which is -1 when the body ended in a break.
		int pptAfterBody = cur;
		int pptAfterSwitch = pro.addProgramPoint(file.getAbsolutePath(), st.getStartPosition(),
				st.getStartPosition() + st.getLength(), enclosingAST, "The ppt after the switch statement");
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterBody, pptAfterSwitch,
				ProgramPointUtils.MEET_POINT, null, null);

		// Without a default case the test value may skip every case.
		if (!hasDefault)
			pro.connectProgramPoints(file.getAbsolutePath(), pptAfterExp, pptAfterSwitch,
					ProgramPointUtils.CASE_DEFAULT_MEET_POINT, null, st);

		// meet the break statements.
		for (int pbreak : breaklist) {
			pro.connectProgramPoints(file.getAbsolutePath(), pbreak, pptAfterSwitch,
					ProgramPointUtils.MEET_POINT, null, null);
		}
		return pptAfterSwitch;
	}

	/**
	 * The body runs first, from a point before it, and the condition is evaluated from the body's
	 * end. The condition's true edge returns to the point before the body, and its false edge
	 * leads to a point spanning the whole statement. Breaks join that exit, and continues join the
	 * body's end, where the condition starts.
	 */
	private static int genPPTsForDoStatement(ExceptionPPTMap exceptTgts, ArrayList<Integer> returnlist, int ppt, int end,
			DoStatement st, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Demo.project.SetPPTBeforeLoop(ppt, st);
		
		ArrayList<Integer> breaklist = new ArrayList<Integer>();
		ArrayList<Integer> continuelist = new ArrayList<Integer>();

		Expression exp = st.getExpression();
		Statement body = st.getBody();

		// Entrance program point of the body.
		int pptBeforeBody;
		// A block body's entry point spans from just before 'do' to the brace. A single-statement
		// body's entry spans from 'do' to one past the body's start.
		if (body instanceof Block) {
			pptBeforeBody = pro.addProgramPoint(file.getAbsolutePath(),
					st.getStartPosition() - 1, body.getStartPosition(), 
					enclosingAST,
					"The ppt before the loop body");
		} else {
			pptBeforeBody = pro.addProgramPoint(file.getAbsolutePath(),
					st.getStartPosition(), body.getStartPosition() + 1, 
					enclosingAST,
					"The ppt before the loop body of the DO loop");
		}
		pro.connectProgramPoints(file.getAbsolutePath(), ppt, pptBeforeBody,
				MEET_POINT, null, null);

		int pptAfterBody = genPPTsForStatement(exceptTgts, null, breaklist, continuelist,
				returnlist, pptBeforeBody, body, file,
				pro, end, enclosingAST);
		// When the body cannot fall through, the continues still need a point at the end of the body.
		if (pptAfterBody == -1 && !continuelist.isEmpty()) {
			pptAfterBody = pro.addProgramPoint(file.getAbsolutePath(), body.getStartPosition() + body.getLength() - 1,
					body.getStartPosition() + body.getLength(),
					enclosingAST, "The meet ppt of the continues in the loop-body.");
		}

		int pptAfterExp = genNewPPTsForExpression(exceptTgts, pptAfterBody, end, exp, 
				file,
				pro, enclosingAST);
		// A condition that made no point of its own, such as 'i < n' with plain names, gets an
		// AFTER_PURE_EXP point exactly over it. The branch edges therefore leave from a point
		// spanning the condition; the if, for and while generators use the same step.
		if (!checkPPoint(file.getAbsolutePath(), exp, pptAfterExp, pro)) {
			int tmp = pro.addProgramPoint(file.getAbsolutePath(), exp.getStartPosition(),
					exp.getStartPosition() + exp.getLength(), 
					enclosingAST,
					"The ppt after the loop control expression");
			pro.connectProgramPoints(file.getAbsolutePath(), pptAfterExp, tmp,
					ProgramPointUtils.AFTER_PURE_EXP, exp, null);
			pptAfterExp = tmp;
		}

		int pptAfterDo = pro.addProgramPoint(file.getAbsolutePath(),
				st.getStartPosition(), st.getStartPosition() + st.getLength(), 
				enclosingAST,
				"The ppt after the DO-statement");
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterExp, pptAfterDo,
				ProgramPointUtils.CON_BRANCH_FALSE, exp, null);
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterExp,
				pptBeforeBody, ProgramPointUtils.CON_BRANCH_TRUE, exp, null);

		for (int pbreak : breaklist) {
			pro.connectProgramPoints(file.getAbsolutePath(), pbreak, pptAfterDo,
					ProgramPointUtils.MEET_POINT, null, null);
		}

		for (int pcontinue : continuelist) {
			pro.connectProgramPoints(file.getAbsolutePath(), pcontinue, pptAfterBody,
					ProgramPointUtils.MEET_POINT, null, null);
		}
		
		// The exit point is registered as the loop's after-point, pairing with the before-loop
		// point recorded on entry.
		Demo.project.setPPTAfterLoop(pptAfterDo, st);
		return pptAfterDo;
	}

	/**
	 * 'this(...)' needs a resolved constructor binding, otherwise a BindingException with code 3
	 * is thrown. The arguments are chained left to right, and a point over the statement follows
	 * with an AFTER_CONSTRUCTOR_INVOCATION edge carrying the statement.
	 */
	private static int genPPTsForConstructorInvocation(ExceptionPPTMap exceptTgts, int ppt, int end,
			ConstructorInvocation st, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		List<Expression> args = st.arguments();
		IMethodBinding imb = st.resolveConstructorBinding();
		if(imb==null) {
			throw new BindingException(st, 3);
		}
		int ptAfterArgs = genNewPPTsForExpressionList(exceptTgts,
				ppt, args, end, file, pro, enclosingAST);
		int pptAfterConInv = pro.addProgramPoint(file.getAbsolutePath(),
				st.getStartPosition(), st.getStartPosition() + st.getLength(), enclosingAST,
				"The ppt after the constructor invocation.");
		pro.connectProgramPoints(file.getAbsolutePath(), ptAfterArgs,
				pptAfterConInv, ProgramPointUtils.AFTER_CONSTRUCTOR_INVOCATION, null, st);
		return pptAfterConInv;
	}

	/**
	 * 'super(...)' is handled the same way but without a binding check, and the edge type is
	 * AFTER_SUPERCON_INVOCATION.
	 */
	private static int genPPTsForSuperConstructorInvocation(ExceptionPPTMap exceptTgts, int ppt, int end,
			SuperConstructorInvocation st, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		List<Expression> args = st.arguments();
		int ptAfterArgs = genNewPPTsForExpressionList(exceptTgts,
				ppt, args, end, file,
				pro, enclosingAST);
		int pptAfterSuperConInv = pro.addProgramPoint(file.getAbsolutePath(),
				st.getStartPosition(), st.getStartPosition() + st.getLength(), enclosingAST,
				"The ppt after the super constructor invocation.");
		pro.connectProgramPoints(file.getAbsolutePath(), ptAfterArgs,
				pptAfterSuperConInv, ProgramPointUtils.AFTER_SUPERCON_INVOCATION, null, st);
		return pptAfterSuperConInv;
	}

	/**
	 * Records the current point in the nearest loop or switch break list and returns -1; the owner
	 * later joins every recorded point to its exit.
	 */
	private static int genPPTsForBreakStatement(ArrayList<Integer> breaklist, int ppt, int end,
			BreakStatement st, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException {
		if (breaklist != null) {
			breaklist.add(ppt);
		}
		return -1;
	}

	/**
	 * An empty statement passes the incoming point through unchanged.
	 */
	private static int genPPTsForEmptyStatement(int ppt, int end, File file, Project pro, ASTNode enclosingAST)
			throws ASTNodeException {
		return ppt;
	}

	/**
	 * The point after the expression is the point after the statement; nothing else is added.
	 */
	private static int genPPTsForExpressionStatement(ExceptionPPTMap exceptTgts, int ppt, int end, 
			ExpressionStatement st,
			File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Expression exp = st.getExpression();
		return genNewPPTsForExpression(exceptTgts, ppt, end, exp, file, pro, enclosingAST);
	}
	
	/**
	 * Models 'for (T v : c)' with points laid over parts of the header: after c, before the test
	 * (over T), after the test (over v), before the body (from c's end to the body), and after the
	 * update (from v's end to c's start). Edges run from the initializer to the before-test point,
	 * then to the test, and into the body on the true edge. The body's end goes to the update and
	 * back to the before-test point, and the false edge goes to the exit. Breaks join the exit and
	 * continues join the body's end.
	 */
	private static int genPPTsForEnhancedForStatement(ExceptionPPTMap exceptTgts, ArrayList<Integer> returnlist, int ppt, int end, 
			EnhancedForStatement st, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Demo.project.SetPPTBeforeLoop(ppt, st);
		// Besides the before-loop point, the incoming point is recorded with the loop in the name
		// table, as genPPTsForBlock does for blocks.
		Demo.project.addStatementAfterWithNameTable(ppt, st);
		ArrayList<Integer> breaklist = new ArrayList<Integer>();
		ArrayList<Integer> continuelist = new ArrayList<Integer>();

		// The return list's length on entry lets the returns found inside this loop be sliced off
		// at the end.
		int orgReturnListLength = 0;
		if(returnlist != null)
			orgReturnListLength = returnlist.size();
		
		SingleVariableDeclaration v = st.getParameter();
		Expression ContainerExp = st.getExpression();		
		Statement body = st.getBody();
		
		// Initialize
		 int pptAfterInitializer = pro.addProgramPoint(file.getAbsolutePath(), 
		 ContainerExp.getStartPosition(),
		 ContainerExp.getStartPosition() + ContainerExp.getLength(), 
		 st,  "The ppt after the initializer of enhanced for statement");
		 pro.connectProgramPoints(file.getAbsolutePath(), ppt, pptAfterInitializer,
			ProgramPointUtils.EnhancedForInit, ContainerExp, null);
		 
		int begPosOfMeet = v.getType().getStartPosition() + v.getType().getLength();
		int endPosOfMeet = v.getName().getStartPosition();
		//The ppt before the condition.
		int pptBeforeCon = pro.addProgramPoint(file.getAbsolutePath(), v.getType().getStartPosition(), 
				v.getType().getStartPosition() + v.getType().getLength(), 
				st,
				"The ppt before the condition test.");
		// The before-test point is registered as the loop's meet point, as in the while and for
		// loops.
		Demo.project.SetMeetPointToLoop(pptBeforeCon, st);
		
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterInitializer, pptBeforeCon,
				ProgramPointUtils.MEET_POINT, null, null);
		//The ppt after the condition expression.
		int pptAfterCondExp = pro.addProgramPoint(file.getAbsolutePath(), v.getName().getStartPosition(), 
				v.getName().getStartPosition() + v.getName().getLength(), 
				st,
				"The ppt after the control expression.");
		pro.connectProgramPoints(file.getAbsolutePath(), pptBeforeCon, pptAfterCondExp,
				ProgramPointUtils.EnhancedCondExpr, null, st);
		//The ppt before the loop body.
		int pptBeforeBody = pro.addProgramPoint(file.getAbsolutePath(), ContainerExp.getStartPosition() + ContainerExp.getLength(), 
				body.getStartPosition(),
				st, "The ppt before the loop-body.");
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterCondExp, pptBeforeBody,
				ProgramPointUtils.EnhancedCondExprTrue, null, st);
		//The ppt after the loop body.
		int pptAfterBody = genPPTsForStatement(exceptTgts, null, breaklist, continuelist, returnlist, pptBeforeBody, body, file,
				pro, end, st);
		// When the body cannot fall through, the continues still need a point at the end of the body.
		if (pptAfterBody == -1 && !continuelist.isEmpty()) {
			pptAfterBody = pro.addProgramPoint(file.getAbsolutePath(), body.getStartPosition() + body.getLength() - 1,
					body.getStartPosition() + body.getLength(),
					st, "The meet ppt of the continues in the loop-body.");
		}
		//The ppt after the update of loop variables.
		int pptAfterUpdates = pro.addProgramPoint(file.getAbsolutePath(), v.getName().getStartPosition() + v.getName().getLength(), 
				ContainerExp.getStartPosition(),
				st,
				"The ppt after the update.");
		
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterBody, pptAfterUpdates,
				ProgramPointUtils.EnhancedUpdate, null, st);
		
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterUpdates, pptBeforeCon,
				ProgramPointUtils.MEET_POINT, null, null);
		
		int pptAfterFor = pro.addProgramPoint(file.getAbsolutePath(), st.getStartPosition(), 
				st.getStartPosition() + st.getLength(), enclosingAST,
				"The ppt after the enhanced-for-statement");
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterCondExp, pptAfterFor,
				ProgramPointUtils.EnhancedCondExprFalse, null, st);

		for (int pbreak : breaklist) {
			pro.connectProgramPoints(file.getAbsolutePath(), pbreak, pptAfterFor,
					ProgramPointUtils.MEET_POINT, null, null);
		}

		for (int pcontinue : continuelist) {
			pro.connectProgramPoints(file.getAbsolutePath(), pcontinue, pptAfterBody,
					ProgramPointUtils.MEET_POINT, null, null);
		}
		
		// Here the continue target is the body's end. In a while loop it is the meet point before
		// the test, and in a for loop it is the pre-update point.
		Demo.project.setPPTTargetOfContinue(st,pptAfterBody);
		
		//记录本次For语句内部产生的break和continue连接点
		st.setProperty("BreakList", breaklist);
		// The loop node keeps its own break, continue and return points as AST properties, so they
		// can be found from the statement later.
		st.setProperty("ContinueList", continuelist);
		
		//计算本次For语句内部产生的return连接点，计算增量部分
		List<Integer> retInFor = new ArrayList<Integer>();
		int newLength = 0;
		if(returnlist != null)
			newLength = returnlist.size();
		// Only entries appended while walking this loop are kept. For example, with 2 returns on
		// entry and 3 afterwards, only the third becomes this loop's return point.
		for(int i = orgReturnListLength ; i < newLength ; i++)
			retInFor.add(returnlist.get(i));
		st.setProperty("ReturnList", retInFor);
		
		Demo.project.setPPTAfterLoop(pptAfterFor, st);
		return pptAfterFor;
	}

	/**
	 * Chains the initializers, then a meet point before the condition that is also the back-edge
	 * target. The condition's true edge enters the body, and the body's end and every continue
	 * meet at a point before the updates, which chain back to the meet. A false edge to the exit
	 * exists only when there is a condition, so 'for (;;)' is left only through breaks. Return
	 * handling mirrors the enhanced for.
	 */
	private static int genPPTsForForStatement(ExceptionPPTMap exceptTgts, ArrayList<Integer> returnlist, int ppt, int end,
			ForStatement st, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Demo.project.SetPPTBeforeLoop(ppt, st);
		
		ArrayList<Integer> breaklist = new ArrayList<Integer>();
		ArrayList<Integer> continuelist = new ArrayList<Integer>();
		
		int orgReturnListLength = 
		returnlist == null ? 0: returnlist.size();
		

		List<Expression> initializers = st.initializers();
		Expression exp = st.getExpression();
		List<Expression> updates = st.updaters();
		Statement body = st.getBody();

		// Initialize
		int pptAfterInitializer = genNewPPTsForExpressionList(exceptTgts, ppt,
				initializers, end, file,
				pro, enclosingAST);

		// The ppt before the condition.
		int begPosOfMeet = 0;
		// Without initializers the meet starts 3 past 'for'; otherwise it starts at the end of the
		// last initializer. It ends at the condition's start, or 2 further on when there is no
		// condition, so 'for (;;)' at 100 gives [103, 105].
		if (initializers.size() == 0) {
			begPosOfMeet = st.getStartPosition() + 3;
		} else
			begPosOfMeet = initializers
					.get(initializers.size() - 1).getStartPosition()
					+ initializers.get(initializers.size() - 1).getLength();
		int endPosOfMeet = begPosOfMeet + 2;
		endPosOfMeet = exp != null ? exp.getStartPosition() : endPosOfMeet;
		int pptBeforeCondition = pro.addProgramPoint(file.getAbsolutePath(), begPosOfMeet, endPosOfMeet, enclosingAST,
				"The ppt before the condition");
		Demo.project.SetMeetPointToLoop(pptBeforeCondition, st);

		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterInitializer,
				pptBeforeCondition, ProgramPointUtils.MEET_POINT, null, null);

		// The pre-update point starts one past the condition's end, or 4 past the meet's end
		// without a condition. It ends 3 later when there are no updates, or at the last update's
		// start; a condition at 110 of length 5 starts it at 116.
		int startPosOfBeforeUpdate = endPosOfMeet + 4;
		startPosOfBeforeUpdate = exp != null ? exp.getStartPosition() + exp.getLength() + 1 : startPosOfBeforeUpdate;
		int endPosOfBeforeUpdate = 0;
		if (updates.size() == 0) {
			endPosOfBeforeUpdate = startPosOfBeforeUpdate + 3;
		} else
			endPosOfBeforeUpdate = updates.get(updates.size() - 1).getStartPosition();
		int pptBeforeUpdates = pro.addProgramPoint(file.getAbsolutePath(), startPosOfBeforeUpdate, endPosOfBeforeUpdate,
				enclosingAST, "The meet PPT after the body and continues in the body");

		int pptAfterCondExp = genNewPPTsForExpression(exceptTgts,
				pptBeforeCondition, end, exp, file,
				pro, enclosingAST);
		if (exp != null && !checkPPoint(file.getAbsolutePath(), exp, pptAfterCondExp, pro)) {
			int tmp = pro.addProgramPoint(file.getAbsolutePath(), exp.getStartPosition(),
					exp.getStartPosition() + exp.getLength(), enclosingAST,
					"The PPT after the control expression");
			pro.connectProgramPoints(file.getAbsolutePath(), pptAfterCondExp, tmp,
					AFTER_PURE_EXP, exp, null);
			pptAfterCondExp = tmp;
		}

		// The point before the body starts after the last update, or one before the body when
		// there are no updates, and ends at the body's start.
		int startPosOfPPTBeforeBody = 0;
		if (updates.size() > 0) {
			Expression lastExpOfUpdates = updates.get(updates.size() - 1);
			startPosOfPPTBeforeBody = lastExpOfUpdates.getStartPosition() + lastExpOfUpdates.getLength();
		} else {
			startPosOfPPTBeforeBody = body.getStartPosition() - 1;
		}
		int pptBeforeBody = pro.addProgramPoint(file.getAbsolutePath(), startPosOfPPTBeforeBody, body.getStartPosition(),
				enclosingAST, "The ppt before the loop body!");
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterCondExp, pptBeforeBody,
				ProgramPointUtils.CON_BRANCH_TRUE, exp, null);

		int pptAfterBody = genPPTsForStatement(exceptTgts, null, breaklist, continuelist, returnlist, 
				pptBeforeBody, body, file,
				pro, end, enclosingAST);
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterBody, pptBeforeUpdates,
				ProgramPointUtils.MEET_POINT, null, null);

		int pptAfterUpdates = genNewPPTsForExpressionList(exceptTgts, pptBeforeUpdates,
				updates, end, file,
				pro, enclosingAST);
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterUpdates, pptBeforeCondition,
				ProgramPointUtils.MEET_POINT, null, null);

		int pptAfterFor = pro.addProgramPoint(file.getAbsolutePath(), st.getStartPosition(),
				st.getStartPosition() + st.getLength(), enclosingAST,
				"The ppt after the for-statement!");
		if (exp != null)
			pro.connectProgramPoints(file.getAbsolutePath(), pptAfterCondExp, pptAfterFor,
					ProgramPointUtils.CON_BRANCH_FALSE, exp, null);

		for (int pbreak : breaklist) {
			pro.connectProgramPoints(file.getAbsolutePath(), pbreak, pptAfterFor,
					ProgramPointUtils.MEET_POINT, null, null);
		}

		for (int pcontinue : continuelist) {
			pro.connectProgramPoints(file.getAbsolutePath(), pcontinue, pptBeforeUpdates,
					ProgramPointUtils.MEET_POINT, null, null);
		}		
		// Continues inside a for loop target the pre-update point, so the updates are chained
		// before the next test.
		Demo.project.setPPTTargetOfContinue(st,pptBeforeUpdates);
		
		//记录本次For语句内部产生的break和continue连接点
		st.setProperty("BreakList", breaklist);
		st.setProperty("ContinueList", continuelist);
		List<Integer> retInFor = new ArrayList<Integer>();
		
		//计算本次For语句内部产生的return连接点，计算增量部分
		if(returnlist != null)
			for(int i = orgReturnListLength ; i < returnlist.size() ; i++)
				retInFor.add(returnlist.get(i));
		st.setProperty("ReturnList", retInFor);
		
		Demo.project.setPPTAfterLoop(pptAfterFor, st);
		return pptAfterFor;
	}

	/**
	 * The condition is evaluated and given a point of its own if needed. The true edge enters the
	 * then branch, and when there is an else, the false edge enters the else branch. Both branch
	 * ends meet at a point spanning the whole if, which is returned.
	 */
	private static int genPPTsForIfStatement(
			ExceptionPPTMap exceptTgts, ArrayList<Integer> breaklist, ArrayList<Integer> continuelist, 
			ArrayList<Integer> returnlist, int ppt,
			int end, IfStatement st, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Expression exp = st.getExpression();
		Statement thenst = st.getThenStatement();
		Statement elsest = st.getElseStatement();

		int pptAfterExpression = genNewPPTsForExpression(exceptTgts, ppt, end, exp, file,
				pro, enclosingAST);
		if (!checkPPoint(file.getAbsolutePath(), exp, pptAfterExpression, pro)) {
			int tmp = pro.addProgramPoint(file.getAbsolutePath(), exp.getStartPosition(),
					exp.getStartPosition() + exp.getLength(), enclosingAST,
					"The PPT after the control expression");
			pro.connectProgramPoints(file.getAbsolutePath(), pptAfterExpression, tmp,
					AFTER_PURE_EXP, exp, null);
			pptAfterExpression = tmp;
		}

		// The begin of the then brach.
		int pptBeforeThen;
		// A block branch's entry point spans its opening brace; a single statement's entry spans
		// the character before it.
		if (thenst instanceof Block) {
			pptBeforeThen = pro.addProgramPoint(file.getAbsolutePath(), thenst.getStartPosition(),
					thenst.getStartPosition() + 1, enclosingAST,
					"The begin of the then branch");
		} else
			pptBeforeThen = pro.addProgramPoint(file.getAbsolutePath(),
					thenst.getStartPosition() - 1, thenst.getStartPosition(), 
					enclosingAST,
					"The begin of the then branch");

		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterExpression, pptBeforeThen,
				CON_BRANCH_TRUE, exp, null);
		int pptAfterThen = genPPTsForStatement(exceptTgts, null, breaklist, continuelist, returnlist, 
				pptBeforeThen, thenst, file,
				pro, end, enclosingAST);

		// The begin of the else brach.
		int pptBeforeElse = -1;
		int pptAfterElse = -1;
		if (elsest != null) {
			if (elsest instanceof Block) {
				pptBeforeElse = pro.addProgramPoint(file.getAbsolutePath(), elsest.getStartPosition(),
						elsest.getStartPosition() + 1, enclosingAST, "The begin of the else branch");
			} else
				pptBeforeElse = pro.addProgramPoint(file.getAbsolutePath(), elsest.getStartPosition() - 1,
						elsest.getStartPosition(), enclosingAST, "The begin of the else branch");

			pro.connectProgramPoints(file.getAbsolutePath(), pptAfterExpression, pptBeforeElse,
					ProgramPointUtils.CON_BRANCH_FALSE, exp, null);

			pptAfterElse = genPPTsForStatement(exceptTgts, null, breaklist, continuelist, returnlist, 
					pptBeforeElse, elsest, file,
					pro, end, enclosingAST);
		}

		int pptAfterIf; 
		// An if with an else whose two branches both end in -1 cannot fall through, so no
		// after-point is made and -1 is returned.
		if(pptAfterElse == -1 && pptAfterThen == -1 && elsest != null)
			pptAfterIf = -1;
		else
			pptAfterIf = pro.addProgramPoint(file.getAbsolutePath(), st.getStartPosition(),st.getStartPosition() + st.getLength(), 
					enclosingAST, "The ppt after the IF-statement");
		
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterThen, pptAfterIf,
				ProgramPointUtils.MEET_POINT, null, null);
		// Without an else, the false edge goes straight to the after-point. It is typed
		// CON_BRANCH_FALSE when the then branch cannot fall through, and CON_BRANCH_FALSE_MEET
		// when it meets the then branch's end.
		if (elsest != null)
			pro.connectProgramPoints(file.getAbsolutePath(), pptAfterElse, pptAfterIf,
					ProgramPointUtils.MEET_POINT, null, null);
		else if(pptAfterThen == -1)
			pro.connectProgramPoints(file.getAbsolutePath(), pptAfterExpression, pptAfterIf,
					ProgramPointUtils.CON_BRANCH_FALSE, exp, null);
		else	
			pro.connectProgramPoints(file.getAbsolutePath(), pptAfterExpression, pptAfterIf,
					ProgramPointUtils.CON_BRANCH_FALSE_MEET, exp, null);			
		
		return pptAfterIf;
	}

	/**
	 * A returned value is evaluated and given a 'just before return' point over the whole
	 * statement if it made none spanning itself. That point is recorded as the statement's
	 * after-point and added to returnlist. A bare 'return;' adds the incoming point instead. The
	 * method later joins every entry to its exit.
	 */
	private static int genPPTsForReturnStatement(
			ExceptionPPTMap exceptTgts, ArrayList<Integer> returnlist, int ppt, int end,
			ReturnStatement st, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Expression exp = st.getExpression();
		if (exp != null) {
			int pptAfterTheExp = genNewPPTsForExpression(exceptTgts, ppt,
					st.getStartPosition() + st.getLength(), exp, file,
					pro, enclosingAST);

			// 'return x;' makes no point for x, so the statement-wide point is added; 'return
			// f();' already ends at f()'s point and needs none.
			if (!checkPPoint(file.getAbsolutePath(), exp, pptAfterTheExp, pro)) {
				int newp = pro.addProgramPoint(file.getAbsolutePath(),
						st.getStartPosition(), st.getStartPosition()
								+ st.getLength(), enclosingAST,
						"The ppt just before return.");
				pro.connectProgramPoints(file.getAbsolutePath(),
						pptAfterTheExp, newp,
						ProgramPointUtils.AFTER_PURE_EXP, exp, null);
				pptAfterTheExp = newp;
			}

			Demo.project.SetPPTAfterStatement(pptAfterTheExp, st);

			if (returnlist != null)
				returnlist.add(pptAfterTheExp);
		} else {
			if (returnlist != null)
				returnlist.add(ppt);
		}
		//For sequence control statements, return means the end of this part.
		return -1;
	}

	/**
	 * Registers the declared type as a library type and chains the initializers of the fragments.
	 */
	private static int genPPTsForVariableDeclarationStatement(
			ExceptionPPTMap exceptTgts, int ppt, int end, VariableDeclarationStatement st,
			File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		ITypeBinding itb = st.getType().resolveBinding();
		if(itb != null)
			addLibraryTypeRecur(itb);

		return genNewPPTsForVariableDeclarationFragment(exceptTgts, ppt, end, st.fragments(), file, pro, enclosingAST);
	}

	
	/**
	 * Does the same for a declaration that appears as an expression, such as a for-loop
	 * initializer.
	 */
	private static int genNewPPTsForVariableDeclaration(ExceptionPPTMap exceptTgts, int ppt, int end, VariableDeclarationExpression exp, 
			File file,
			Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		ITypeBinding itb = exp.getType().resolveBinding();
		if(itb != null)
			addLibraryTypeRecur(itb);
		return genNewPPTsForVariableDeclarationFragment(exceptTgts, ppt, end, exp.fragments(), file,
				pro, enclosingAST);
	}
	
	/**
	 * Walks the fragments in order; only those with an initializer add points. Each initializer is
	 * evaluated from the previous fragment's point. If it made a new point that does not span the
	 * initializer, it gets an AFTER_PURE_EXP point. It then reaches a point over the fragment by
	 * an AFTER_VAR_INIT edge tagged with the fragment. For 'int a = 1, b, c = f();', a's fragment
	 * point follows directly, b is skipped, and c's fragment point follows f()'s point and is
	 * returned.
	 */
	private static int genNewPPTsForVariableDeclarationFragment(ExceptionPPTMap exceptTgts, int ppt, int end, List<VariableDeclarationFragment> fragments, 
			File file,
			Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		if (fragments.size() > 0) {
			int pred = ppt;
			for (int i = 0; i < fragments.size(); i++) {
				VariableDeclarationFragment vdf = fragments.get(i);
				Name name = vdf.getName();
				Expression initializer = vdf.getInitializer();
				if (initializer != null) {
					int endOfInitializer = genNewPPTsForExpression(exceptTgts, pred, end, initializer,
							file, pro, enclosingAST);

					if (!checkPPoint(file.getAbsolutePath(), initializer, endOfInitializer, pro)
							&& endOfInitializer != pred ) {
						int tmp = pro.addProgramPoint(file.getAbsolutePath(), initializer.getStartPosition(),
								initializer.getStartPosition() + initializer.getLength(), 
								enclosingAST,
								"The ppt after the initializer.");
						pro.connectProgramPoints(file.getAbsolutePath(), endOfInitializer, tmp,
								ProgramPointUtils.AFTER_PURE_EXP, initializer, null);
						endOfInitializer = tmp;
					}

					int endOfFrag = pro.addProgramPoint(file.getAbsolutePath(), vdf.getStartPosition(),
							vdf.getStartPosition() + vdf.getLength(), enclosingAST, 
							"The ppt before variable declaration fragment.");

					pro.connectProgramPoints(file.getAbsolutePath(), 
							endOfInitializer, endOfFrag, ProgramPointUtils.AFTER_VAR_INIT, initializer, 
							null);
					pro.addConnectionInfoASTNode(endOfInitializer, endOfFrag, vdf);
					pred = endOfFrag;
				}
			}
			
			return pred;
		}
		return ppt;
	}

	/**
	 * A meet point between 'while' and the condition is both the loop entry and the back-edge
	 * target. The condition gets its point and its true edge enters the body. The body's end and
	 * every continue return to the meet, while the false edge and the breaks reach the exit point
	 * over the whole statement. Return handling mirrors the for loops.
	 */
	private static int genPPTsForWhileStatement(ExceptionPPTMap exceptTgts, ArrayList<Integer> returnlist, int ppt, int end, 
			WhileStatement st, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Expression exp = st.getExpression();
		Demo.project.SetPPTBeforeLoop(ppt, st);
		
		ArrayList<Integer> breaklist = new ArrayList<Integer>();
		ArrayList<Integer> continuelist = new ArrayList<Integer>();
		
		int orgReturnListLength = 0;
		if(returnlist != null)
			orgReturnListLength = returnlist.size();

		// The meet starts 5 past the statement's start, just after the keyword, and ends at the
		// condition; 'while' at 200 with the condition at 207 gives [205, 207].
		int pptTheMeetBeforeExp = pro.addProgramPoint(file.getAbsolutePath(), st.getStartPosition() + 5, exp.getStartPosition(),
				enclosingAST, "The meet PPT before control expression");
		pro.connectProgramPoints(file.getAbsolutePath(), ppt, pptTheMeetBeforeExp,
				ProgramPointUtils.MEET_POINT, null, null);
		Demo.project.SetMeetPointToLoop(pptTheMeetBeforeExp, st);

		Statement body = st.getBody();

		int ptAfterExpression = genNewPPTsForExpression(exceptTgts, pptTheMeetBeforeExp, end, exp, 
				file,
				pro, enclosingAST);
		if (!checkPPoint(file.getAbsolutePath(), exp, ptAfterExpression, pro)) {
			int tmp = pro.addProgramPoint(file.getAbsolutePath(), exp.getStartPosition(),
					exp.getStartPosition() + exp.getLength(), enclosingAST,
					"The ppt after the control expression.");
			pro.connectProgramPoints(file.getAbsolutePath(), ptAfterExpression, tmp,
					ProgramPointUtils.AFTER_PURE_EXP, exp, null);
			ptAfterExpression = tmp;
		}

		//添加{的PPT
		int ptBeforeBody;
		if (body instanceof Block) {
			ptBeforeBody = pro.addProgramPoint(file.getAbsolutePath(), body.getStartPosition(),
					body.getStartPosition() + 1, 
					enclosingAST,
					"The PPT before LOOP body");
		} else{
			ptBeforeBody = pro.addProgramPoint(file.getAbsolutePath(),	body.getStartPosition() - 1,
					body.getStartPosition(), 
					enclosingAST,
					"The PPT before LOOP body");
		}		
		
		pro.connectProgramPoints(file.getAbsolutePath(), ptAfterExpression, ptBeforeBody,
				ProgramPointUtils.CON_BRANCH_TRUE, exp, null);
		
		
		int ptAfterBody = genPPTsForStatement(exceptTgts, null, breaklist, continuelist,
				returnlist, ptBeforeBody, body, file,
				pro, end, enclosingAST);
		pro.connectProgramPoints(file.getAbsolutePath(), ptAfterBody, pptTheMeetBeforeExp,
				ProgramPointUtils.MEET_POINT, null, null);
		int ptAfterWhileStatement = pro.addProgramPoint(file.getAbsolutePath(),
				st.getStartPosition(), st.getStartPosition() + st.getLength(), enclosingAST,
				"The PPT after the While statement");
		pro.connectProgramPoints(file.getAbsolutePath(), ptAfterExpression, ptAfterWhileStatement,
				ProgramPointUtils.CON_BRANCH_FALSE, exp, null);

		for (int pbreak : breaklist) {
			pro.connectProgramPoints(file.getAbsolutePath(), pbreak, ptAfterWhileStatement,
					ProgramPointUtils.MEET_POINT, null, null);
		}

		for (int pcontinue : continuelist) {
			pro.connectProgramPoints(file.getAbsolutePath(), pcontinue,
					pptTheMeetBeforeExp, ProgramPointUtils.MEET_POINT, null, null);
		}
		
		Demo.project.setPPTTargetOfContinue(st, pptTheMeetBeforeExp);
		
		//记录本次While语句内部产生的break和continue连接点。
		st.setProperty("BreakList", breaklist);
		st.setProperty("ContinueList", continuelist);
		
		List<Integer> retInFor = new ArrayList<Integer>();
		int curLengthOfRetList = 0;
		if(returnlist != null)
			 curLengthOfRetList = returnlist.size();
		for(int i = orgReturnListLength ; i < curLengthOfRetList; i++)
			retInFor.add(returnlist.get(i));
		
		st.setProperty("ReturnList", retInFor);
		Demo.project.setPPTAfterLoop(ptAfterWhileStatement, st);
		return ptAfterWhileStatement;
	}
	
	/**
	 * Expression dispatcher. A null expression returns the incoming point with nothing recorded;
	 * otherwise the points before and after the expression are recorded on the project. Literals,
	 * names, this and type literals leave the point unchanged, and annotations are only reported.
	 * Any kind not listed raises an ASTNodeException.
	 */
	private static int genNewPPTsForExpression(ExceptionPPTMap exceptTgts, int ppt, int end, Expression exp, 
			File file,
			Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		if (exp == null)
			return ppt;

		Demo.project.setPPTBeforeExp(ppt, exp);
		
		int retPPT = ppt;
		if (exp instanceof Annotation) {
			// Not supported
			System.err.println("Annotation is not supported!");
		} else if (exp instanceof ArrayAccess) {
			retPPT = genNewPPTsForArrayAccess(exceptTgts, ppt, end,
					(ArrayAccess) exp, file,
					pro, enclosingAST);
		} else if (exp instanceof ArrayCreation) {
			retPPT = genNewPPTsForArrayCreation(exceptTgts, ppt, end,
					(ArrayCreation) exp, file, pro, enclosingAST);
		} else if (exp instanceof ArrayInitializer) {
			retPPT = genNewPPTsForArrayInitializer(exceptTgts, ppt, end,
					(ArrayInitializer) exp, file,
					pro, enclosingAST);
		} else if (exp instanceof Assignment) {
			retPPT = genNewPPTsForAssignment(exceptTgts, ppt, end,
					(Assignment) exp, file, pro, enclosingAST);
		} else if (exp instanceof BooleanLiteral) {
			retPPT = genNewPPTsForLiteral(ppt, end, file, pro, enclosingAST);
		} else if (exp instanceof CastExpression) {
			retPPT = genNewPPTsForCastExpression(exceptTgts, ppt, end,
					(CastExpression) exp, file, pro, enclosingAST);
		} else if (exp instanceof CharacterLiteral) {
			retPPT = genNewPPTsForLiteral(ppt, end, file, pro, enclosingAST);
		} else if (exp instanceof ClassInstanceCreation) {
			retPPT = genNewPPTsForClassInstanceCreation(exceptTgts, ppt, end,
					(ClassInstanceCreation) exp,
					file, pro, enclosingAST);
				
		} else if (exp instanceof ConditionalExpression) {
			retPPT = genNewPPTsForConditionalExpression(exceptTgts, ppt, end,
					(ConditionalExpression) exp,
					file, pro, enclosingAST);
		} else if (exp instanceof FieldAccess) {
			retPPT = genNewPPTsForFieldAccess(exceptTgts, ppt, end,
					(FieldAccess) exp, file, pro, enclosingAST);
		} else if (exp instanceof InfixExpression) {
			retPPT = genNewPPTsForInfixExpression(exceptTgts, ppt, end,
					(InfixExpression) exp, file,
					pro, enclosingAST);
		} else if (exp instanceof InstanceofExpression) {
			retPPT = genNewPPTsForInstanceofExpression(exceptTgts, ppt, end, 
				(InstanceofExpression) exp, file, pro, enclosingAST);
		} else if (exp instanceof MethodInvocation) {
			retPPT = genNewPPTsForMethodInvocation(exceptTgts, ppt, end,
					(MethodInvocation) exp, file, pro, enclosingAST);
		} else if (exp instanceof Name) {
			retPPT = genNewPPTsForLiteral(ppt, end, file,
					pro, enclosingAST);
		} else if (exp instanceof NullLiteral) {
			retPPT = genNewPPTsForLiteral(ppt, end, file,
					pro, enclosingAST);
		} else if (exp instanceof NumberLiteral) {
			retPPT = genNewPPTsForLiteral(ppt, end, file,
					pro, enclosingAST);
		} else if (exp instanceof ParenthesizedExpression) {
			retPPT = genNewPPTsForParenthesizedExpression(exceptTgts, ppt, end,
					(ParenthesizedExpression) exp,
					file, pro, enclosingAST);
		} else if (exp instanceof PostfixExpression) {
			retPPT = genNewPPTsForPostfixExpression(exceptTgts, ppt, 
					end, (PostfixExpression) exp, file,
					pro, enclosingAST);
		} else if (exp instanceof PrefixExpression) {
			retPPT = genNewPPTsForPrefixExpression(exceptTgts, ppt, end,
					(PrefixExpression) exp, file,
					pro, enclosingAST);
		} else if (exp instanceof StringLiteral) {
			retPPT = genNewPPTsForLiteral(ppt, end, file, pro,
					enclosingAST);
		} else if (exp instanceof SuperFieldAccess) {
			retPPT = genNewPPTsForSuperFieldAccess(exceptTgts, ppt, end,
					(SuperFieldAccess) exp, file,
					pro, enclosingAST);
		} else if (exp instanceof SuperMethodInvocation) {
			retPPT = genNewPPTsForSuperMethodInvocation(exceptTgts, ppt, end,
					(SuperMethodInvocation) exp,
					file, pro, enclosingAST);
		} else if (exp instanceof ThisExpression) {
			retPPT = genNewPPTsForLiteral(ppt, end, file, pro,
					enclosingAST);
		} else if (exp instanceof TypeLiteral) {
			retPPT = genNewPPTsForLiteral(ppt, end, file, pro,
					enclosingAST);
		} else if(exp instanceof VariableDeclarationExpression) {
			retPPT =  genNewPPTsForVariableDeclaration(exceptTgts, ppt, end, 
					(VariableDeclarationExpression)exp, file, pro, enclosingAST);	
		}else {
			throw new ASTNodeException("Unsupported expession encounted!");
		}
		Demo.project.setPPTAfterExp(retPPT, exp);
		return retPPT;
	}

	/**
	 * Works like a method invocation but has no receiver and no exception exits. The arguments are
	 * chained, then an AFTER_METHOD_INVOCATION point over the call is made and registered in
	 * pptToMinvoc under the callee's id. An unresolved binding returns the incoming point
	 * unchanged.
	 */
	private static int genNewPPTsForSuperMethodInvocation(ExceptionPPTMap exceptTgts, int ppt, int end, 
			SuperMethodInvocation exp, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		IMethodBinding imb = exp.resolveMethodBinding();
		if(imb == null){
			System.err.println("Can not resolving the type of the expression " +
					exp.toString() 
					+ "\n    in the file " + file.getAbsolutePath()
					+ "\n     in the method " + 
					(curMtd != null ? curMtd.getName(): "ClassInitializer")
					);
			System.err.println("Treated as pure method\n\n");
			return ppt;
		}
		ITypeBinding methodRtTypeBinding = imb.getReturnType();
		addLibraryTypeRecur(methodRtTypeBinding);
		
		ITypeBinding decClsOfMtd = imb.getDeclaringClass();
		addLibraryTypeRecur(decClsOfMtd);
		
		String methodinvocName = null;
		methodinvocName = MethodUtils.getMethodIdStr(imb);
		List<Expression> args = exp.arguments();
		int PPTAfterMexp = ppt;
		int expPPTAfterArg = genNewPPTsForExpressionList(exceptTgts, PPTAfterMexp,
				args, end, file, pro, enclosingAST);
		
		int post = pro.addProgramPoint(file.getAbsolutePath(),
				exp.getStartPosition(),
				exp.getStartPosition() + exp.getLength(), 
				enclosingAST, "The PPT after super method invocation.");
		
		pro.connectProgramPoints(file.getAbsolutePath(), 
				expPPTAfterArg, post, ProgramPointUtils.AFTER_METHOD_INVOCATION, 
				exp, null);
		
		Demo.project.setExpBeforePPT(post, exp);
		MethodInvocInfo miinfo = new MethodInvocInfo(methodinvocName,post,exp);
		Demo.projectExt.pptToMinvoc.put(post, miinfo);
		
		return post;
	}


	

	/**
	 * Evaluates the array, then the index, and adds no point of its own, so 'a[i]' returns the
	 * incoming point unchanged.
	 */
	private static int genNewPPTsForArrayAccess(ExceptionPPTMap exceptTgts, int ppt, int end, ArrayAccess exp,
			File file,
			Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Expression array = exp.getArray();
		Expression index = exp.getIndex();
		int arrayppt = genNewPPTsForExpression(exceptTgts, ppt, index.getStartPosition(), array, 
				file, pro,
				enclosingAST);
		int indexppt = genNewPPTsForExpression(exceptTgts, arrayppt, exp.getStartPosition() + exp.getLength(), 
				index, file,  pro,
				enclosingAST);
		
		return indexppt;
	}
	

	/**
	 * With an initializer, the initializer's end point is widened to span the whole creation and
	 * reused. Without one, the dimension expressions are chained and an AFTER_ARRAYCREATION point
	 * follows. Either way the resulting point is mapped to the creation in pptToArrayCreation.
	 */
	private static int genNewPPTsForArrayCreation(ExceptionPPTMap exceptTgts, int ppt, int end, ArrayCreation exp,
			File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		ArrayInitializer ai = exp.getInitializer();
		if (ai != null) {
			int pptAfter = genNewPPTsForArrayInitializer(exceptTgts, ppt, end, ai, 
					file, pro, enclosingAST);
			Demo.projectExt.pptToArrayCreation.put(pptAfter, exp);
			pro.setProgramPointRange(file.getAbsolutePath(),pptAfter,
					exp.getStartPosition(), exp.getStartPosition() + exp.getLength());
			return pptAfter;
		} else {

			List<Expression> dims = exp.dimensions();
			int pdims = genNewPPTsForExpressionList(exceptTgts, ppt, dims, end, file, 
					pro, enclosingAST);
			int newp = pro.addProgramPoint(file.getAbsolutePath(),
					exp.getStartPosition(),
					exp.getStartPosition()+exp.getLength(), enclosingAST,
					"The PPT after array creation.");
			pro.connectProgramPoints(file.getAbsolutePath(), pdims,
					newp, AFTER_ARRAYCREATION, exp, null);
			Demo.project.setExpBeforePPT(newp, exp);
			Demo.projectExt.pptToArrayCreation.put(newp, exp);
			return newp;
		}
	}

	/**
	 * Chains the element expressions, then adds a point over the braces, even for an empty '{}'.
	 */
	private static int genNewPPTsForArrayInitializer(ExceptionPPTMap exceptTgts, int ppt, int end, ArrayInitializer exp, File file,
			Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		List<Expression> exps = exp.expressions();
		int prevPpt = ppt;
		int lastppt = genNewPPTsForExpressionList(exceptTgts, ppt, exps, end, file, 
				pro, enclosingAST);
		int newp = pro.addProgramPoint(file.getAbsolutePath(), exp.getStartPosition(),
				exp.getStartPosition() + exp.getLength(),
				enclosingAST,
				"The ppt after array initializer.");
		pro.connectProgramPoints(file.getAbsolutePath(), lastppt,
				newp, AFTER_ARRAYINITIALIZER, exp, null);
		Demo.project.setExpBeforePPT(newp, exp);
		
		return newp;
	}

	/**
	 * The left side is evaluated before the right side, then an AFTER_ASSIGNMENT point over the
	 * whole assignment is added. In 'a[i++] = x', the i++ point therefore comes before anything
	 * made for x.
	 */
	private static int genNewPPTsForAssignment(ExceptionPPTMap exceptTgts, int ppt,int end, Assignment exp,
			File file,
			Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Expression left = exp.getLeftHandSide();
		Expression right = exp.getRightHandSide();		
		int lppt = genNewPPTsForExpression(exceptTgts, ppt, right.getStartPosition(), left, file, pro, enclosingAST);
		int rppt = genNewPPTsForExpression(exceptTgts, lppt, right.getStartPosition() + right.getLength(), 
				right, file,
					pro, 
					enclosingAST);
		int newp = pro.addProgramPoint(file.getAbsolutePath(), exp.getStartPosition(),
				exp.getStartPosition() + exp.getLength(),
				enclosingAST,
				"The ppt after assignment.");
		pro.connectProgramPoints(file.getAbsolutePath(), rppt,
				newp, AFTER_ASSIGNMENT, exp, null);
		Demo.project.setExpBeforePPT(newp, exp);
		
		return newp;
	}
		
	/**
	 * An unresolved constructor leaves the point unchanged. Otherwise the created type is
	 * registered, and a null type binding raises a BindingException with code 1. The arguments are
	 * chained, and an AFTER_CLASS_INST point over the creation is registered in pptToMinvoc under
	 * the constructor's id. No exception exits are made for the constructor.
	 */
	private static int genNewPPTsForClassInstanceCreation(ExceptionPPTMap exceptTgts, int ppt, int end, 
			ClassInstanceCreation exp, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		ClassInstanceCreation cicexp = exp;
		List<Expression> args = cicexp.arguments();
		List<Integer> argPPTs = new ArrayList<Integer>();
		IMethodBinding imb = cicexp.resolveConstructorBinding();
		if(imb == null){
			System.err.println("Can not resolving the type of the expression " +
					exp.toString() 
					+ "\n    in the file " + file.getAbsolutePath()
					+ "\n     in the method " + 
					(curMtd != null ? curMtd.getName(): "ClassInitializer")
					);
			System.err.println("Treated as a pure expression\n\n");
			return ppt;
		}
		Type instantiatedType = cicexp.getType();
		ITypeBinding instTypeBinding = instantiatedType.resolveBinding();
		addLibraryTypeRecur(instTypeBinding);
		
		ITypeBinding intantiateItb = instantiatedType.resolveBinding();
		if(intantiateItb == null){
			throw new BindingException(instantiatedType, 1);	
		}
		
		
		String methodinvocName = null;
		int endppt = ppt;
	
		endppt = genNewPPTsForExpressionList(exceptTgts, ppt, args, exp.getStartPosition() + exp.getLength() - 1, 
					file, pro, enclosingAST);
		
		int newp = pro.addProgramPoint(file.getAbsolutePath(), cicexp.getStartPosition(),
					cicexp.getStartPosition() + cicexp.getLength(),
					enclosingAST,
					"The ppt after class instance creation.");
		
		
		pro.connectProgramPoints(file.getAbsolutePath(), endppt,newp,
				AFTER_CLASS_INST, exp, null);
		Demo.project.setExpBeforePPT(newp, exp);
		methodinvocName = MethodUtils.getMethodIdStr(imb);
		MethodInvocInfo miinfo = new MethodInvocInfo(methodinvocName,newp,exp);
		Demo.projectExt.pptToMinvoc.put(newp, miinfo);
		return newp;
	}

	/**
	 * Adds an AFTER_CAST_EXP point after the operand, even when the operand made no point of its
	 * own.
	 */
	private static int genNewPPTsForCastExpression(ExceptionPPTMap exceptTgts, int ppt, int end, CastExpression exp,
			File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Expression castExp = exp.getExpression();
		int lp = genNewPPTsForExpression(exceptTgts, ppt, end, castExp, 
				file, pro, enclosingAST);
		int newp = pro.addProgramPoint(file.getAbsolutePath(),
				exp.getStartPosition(),
				exp.getStartPosition() + exp.getLength(),
				enclosingAST,
				"The ppt after cast expression.");
		pro.connectProgramPoints(file.getAbsolutePath(),lp,
				newp,AFTER_CAST_EXP,exp,null);
		
		
		Demo.project.setExpBeforePPT(newp, exp);
		return newp;
	}

	/**
	 * Tells whether point ppt has a recorded range equal to the expression's span; an expression
	 * at 40 of length 5 matches only the range [40, 45]. A negative point, a file without a table,
	 * an unknown point and a null expression all give false. Callers use this test to see whether
	 * an expression already ended at its own point.
	 */
	private static boolean checkPPoint(String filename, Expression exp, int ppt, Project pro) {
		if (ppt < 0)
			return false;
		Hashtable<Integer, ArrayList<Integer>> table = pro.getTable(filename);
		if (table == null) {
			return false;
		}
		ArrayList<Integer> p1interval = table.get(ppt);
		if (p1interval == null || exp == null) {
			return false;
		} else if (p1interval.get(0) == exp.getStartPosition()
				&& p1interval.get(1) == exp.getStartPosition()
						+ exp.getLength()) {
			return true;
		}
		return false;
	}	

	/**
	 * Syntactic test for possible side effects, used to decide whether a conditional expression
	 * needs points. Assignments, invocations, instance and array creations, array initializers,
	 * casts, postfix expressions and ++/-- prefixes count. Literals, names, this, type literals
	 * and super field access do not, and composites recurse. So 'i < n' gives false, 'i < f()'
	 * gives true and '-x' gives false. For infix expressions only the left and right operands are
	 * checked, and unknown kinds give false.
	 */
	public static boolean mayModifyState(Expression exp) {
		if (exp instanceof Annotation) {
			// Not supported
			return false;
		} else if (exp instanceof ArrayAccess) {
			if(mayModifyState(((ArrayAccess)exp).getArray()) || mayModifyState(((ArrayAccess)exp).getIndex()))
				return true;
			return false;
		} else if (exp instanceof ArrayCreation) {
			return true;
		} else if (exp instanceof ArrayInitializer) {
			return true;
		} else if (exp instanceof Assignment) {
			return true;
		} else if (exp instanceof BooleanLiteral) {
			return false;
		} else if (exp instanceof CastExpression) {
			return true;
		} else if (exp instanceof CharacterLiteral) {
			return false;
		} else if (exp instanceof ClassInstanceCreation) {
			return true;
		} else if (exp instanceof ConditionalExpression) {
			if(mayModifyState(((ConditionalExpression) exp).getExpression()) ||
					mayModifyState(((ConditionalExpression) exp).getThenExpression()) || 
					mayModifyState(((ConditionalExpression)exp).getElseExpression()))
				return true;
			return false;
		} else if (exp instanceof FieldAccess) {
			return mayModifyState(((FieldAccess)exp).getExpression());
		} else if (exp instanceof InfixExpression) {
			Expression left = ((InfixExpression) exp).getLeftOperand();
			Expression right = ((InfixExpression) exp).getRightOperand();
			if(mayModifyState(left) || mayModifyState(right))
				return true;
			return false;
		} else if (exp instanceof InstanceofExpression) {
			return mayModifyState(((InstanceofExpression) exp).getLeftOperand());
		} else if (exp instanceof MethodInvocation) {
			return true;
		} else if (exp instanceof Name) {
			return false;
		} else if (exp instanceof NullLiteral) {
			return false;
		} else if (exp instanceof NumberLiteral) {
			return false;
		} else if (exp instanceof ParenthesizedExpression) {
			return mayModifyState(((ParenthesizedExpression) exp).getExpression());
		} else if (exp instanceof PostfixExpression) {
			return true;
		} else if (exp instanceof PrefixExpression) {
			if(((PrefixExpression) exp).getOperator() == PrefixExpression.Operator.INCREMENT || ((PrefixExpression) exp).getOperator() == PrefixExpression.Operator.DECREMENT)
				return true;
			else
				return mayModifyState(((PrefixExpression) exp).getOperand());
		} else if (exp instanceof StringLiteral) {
			return false;
		} else if (exp instanceof SuperFieldAccess) {
			return false;
		} else if (exp instanceof SuperMethodInvocation) {
			return true;
		} else if (exp instanceof ThisExpression) {
			return false;
		} else if (exp instanceof TypeLiteral) {
			return false;
		} else if(exp instanceof VariableDeclarationExpression) {
			List<VariableDeclarationFragment> frags =  ((VariableDeclarationExpression) exp)
			.fragments();
			for(VariableDeclarationFragment vdf:frags){
				Expression initializer = vdf.getInitializer();
				if(initializer != null) return true;
			}
			return false;
		}
		
		return false;
	}
	
	
	/**
	 * A conditional without possible side effects gets no points and returns the incoming point.
	 * Otherwise the condition's end branches true and false to points in the gaps before the then
	 * and else parts. Both parts are chained from those points, and their ends meet at a point
	 * over the whole expression. With condition 'a' at 10, then 'f()' at 14 and else '0' at 20,
	 * this gives before-then [12, 13] and before-else [18, 19].
	 */
	private static int genNewPPTsForConditionalExpression(ExceptionPPTMap exceptTgts, int ppt, int end, 
			ConditionalExpression exp, 
			File file,
			Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		
		Expression condition = exp.getExpression();
		Expression thenexp = exp.getThenExpression();		
		Expression elseexp = exp.getElseExpression();
		if(!mayModifyState(exp)) return ppt; 
		
		int pptAfterCondition = genNewPPTsForExpression(exceptTgts, ppt, 
				condition.getStartPosition() + condition.getLength(), 
				condition, file,
				pro, 
				enclosingAST);
		int pptBeforeThenBranch = pro.addProgramPoint(file.getAbsolutePath(), condition.getStartPosition() + condition.getLength() + 1,
				thenexp.getStartPosition() - 1, enclosingAST, "The ppt before then branch of conditional expression");
		int pptAfterThenBranch =genNewPPTsForExpression(exceptTgts, pptBeforeThenBranch, thenexp.getStartPosition(), thenexp, 
				file, 
				pro, 
				enclosingAST);
		int pptBeforeElseBranch = pro.addProgramPoint(file.getAbsolutePath(),thenexp.getStartPosition() + thenexp.getLength() + 1,
				elseexp.getStartPosition() - 1, enclosingAST, "The ppt before else branch of conditional expression");
		
		int pptAfterElseBranch = genNewPPTsForExpression(exceptTgts, pptBeforeElseBranch, elseexp.getStartPosition(), 
				elseexp, 
				file,
				pro, 
				enclosingAST);
		int pptEndOfExpression = pro.addProgramPoint(file.getAbsolutePath(), 
				exp.getStartPosition(), exp.getStartPosition() + exp.getLength(), 
				enclosingAST,
				"The ppt after the conditional expression");
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterCondition, pptBeforeThenBranch, CON_BRANCH_TRUE, 
				condition, null);
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterCondition, pptBeforeElseBranch, CON_BRANCH_FALSE, 
				condition, null);
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterThenBranch, pptEndOfExpression, MEET_POINT, 
				null, null);
		pro.connectProgramPoints(file.getAbsolutePath(), pptAfterElseBranch, pptEndOfExpression, MEET_POINT, 
				null, null);
		
		return pptEndOfExpression;
	}

	/**
	 * Super field access adds no points.
	 */
	private static int genNewPPTsForSuperFieldAccess(ExceptionPPTMap exceptTgts, int ppt, int end, 
			SuperFieldAccess exp, File file,
			Project pro, ASTNode enclosingAST) {
		return ppt;
	}
	
	/**
	 * Only the receiver expression is evaluated and the field name adds nothing, so 'this.x'
	 * leaves the point unchanged.
	 */
	private static int genNewPPTsForFieldAccess(ExceptionPPTMap exceptTgts, int ppt, int end, FieldAccess exp, 
			File file,
			Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Expression expression = exp.getExpression();
		Expression name = exp.getName();
		
		return genNewPPTsForExpression(exceptTgts, ppt, name.getStartPosition(), 
				expression, file,
				pro, enclosingAST);
		
	}
	/**
	 * Evaluates the left operand, the right operand and then any extended operands, as in 'a + b +
	 * c', without a point for the operator. An infix expression over plain names therefore returns
	 * the incoming point.
	 */
	private static int genNewPPTsForInfixExpression(ExceptionPPTMap exceptTgts, int ppt, int end,
			InfixExpression exp,
			File file,
			Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {

		InfixExpression infixExp = (InfixExpression) exp;
		Expression left = infixExp.getLeftOperand();
		Expression right = infixExp.getRightOperand();
			
		List<Expression> extendExps = infixExp.extendedOperands();		
		int leftPPT = genNewPPTsForExpression(exceptTgts, ppt, right.getStartPosition(), 
				left, file,
				pro, 
				enclosingAST);
		
		int rightPPT = genNewPPTsForExpression(exceptTgts, leftPPT, end, 
				right, 
				file,
				pro, 
				enclosingAST);
		
		int lastPPT;
		if (extendExps.size() > 0) {
			lastPPT = genNewPPTsForExpressionList(exceptTgts, rightPPT, 
					extendExps, end, file, pro, enclosingAST);
		}
		else lastPPT = rightPPT;
		return lastPPT;
	}

	/**
	 * Only the left operand is evaluated; the type test adds no point.
	 */
	private static int genNewPPTsForInstanceofExpression(ExceptionPPTMap exceptTgts, int ppt, int end, 
			InstanceofExpression exp, File file,
			Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Expression left = exp.getLeftOperand();
		int p = genNewPPTsForExpression(exceptTgts, ppt, end, left, file, pro, enclosingAST);
		return p;
	}
	
	/**
	 * An unresolved binding leaves the point unchanged and adds nothing. Otherwise the receiver,
	 * if any, and the arguments are chained. An AFTER_METHOD_INVOCATION point over the call
	 * becomes the result and is registered in pptToMinvoc under the callee's id.
	 */
	private static int genNewPPTsForMethodInvocation(ExceptionPPTMap exceptTgts, int ppt, int end, 
			MethodInvocation exp, File file,
			Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Expression mexp = exp.getExpression();
		
		IMethodBinding imb = exp.resolveMethodBinding();
		if(imb == null){
			System.err.println("Can not resolving the type of the expression " +
					exp.toString() 
					+ "\n    in the file " + file.getAbsolutePath()
					+ "\n    in the method " + 
					(curMtd != null ? curMtd.getName(): "ClassInitializer")
					);
			System.err.println("Treated as a pure expression\n\n");
			return ppt;
		}
		
		// Each declared exception type gets a point over the call, created before the receiver and
		// arguments are chained. The point is stored by qualified name in the 'exceptExits'
		// property and joined to the handler from exceptTgts when one exists. Unmatched checked
		// types are reported.
		ITypeBinding[] exceptTypes = imb.getExceptionTypes();
		Map<String, Integer> exceptExits = new HashMap<String, Integer>();
		for(ITypeBinding itbExcept : exceptTypes){
			int exceptPPT = pro.addProgramPoint(file.getAbsolutePath(),
					exp.getStartPosition(),
					exp.getStartPosition() + exp.getLength(), enclosingAST,
					"The exception " +
					itbExcept.getQualifiedName() +
					" exit of the method invocation");
			String excepName = itbExcept.getQualifiedName(); 
			exceptExits.put(excepName, exceptPPT);
			if( exceptTgts != null && exceptTgts.getPPTForITB(itbExcept) != -1) {
				pro.connectProgramPoints(file.getAbsolutePath(), 
						exceptPPT, exceptTgts.getPPTForITB(itbExcept), MEET_POINT, null, null);				
			} else if(! UncheckedException(itbExcept)){
				System.err.println("Not exception target for the exception " +
				excepName + " by the method invocation " + exp.toString());
			}
		}
		exp.setProperty("exceptExits", exceptExits);
		
		ITypeBinding methodRtTypeBinding = imb.getReturnType();
		addLibraryTypeRecur(methodRtTypeBinding);
		
		ITypeBinding decClsOfMtd = imb.getDeclaringClass();
		addLibraryTypeRecur(decClsOfMtd);
		
		String methodinvocName = null;
		methodinvocName = MethodUtils.getMethodIdStr(imb);
		List<Expression> args = exp.arguments();
		int PPTAfterMexp ;
		if(mexp != null)
			PPTAfterMexp = genNewPPTsForExpression(exceptTgts, ppt, end, mexp, file, pro, enclosingAST);
		else 
			PPTAfterMexp = ppt;
		int expPPTAfterArg = genNewPPTsForExpressionList(exceptTgts ,PPTAfterMexp,
				args, end, file, 
				pro, enclosingAST);
		
		int post = pro.addProgramPoint(file.getAbsolutePath(),
				exp.getStartPosition(),
				exp.getStartPosition() + exp.getLength(), enclosingAST,
				"The normal ppt after the method invocation.");
		pro.connectProgramPoints(file.getAbsolutePath(), 
				expPPTAfterArg, post, ProgramPointUtils.AFTER_METHOD_INVOCATION, 
				exp, null);
		
		Demo.project.setExpBeforePPT(post, exp);
		MethodInvocInfo miinfo = new MethodInvocInfo(methodinvocName,post,exp);
		Demo.projectExt.pptToMinvoc.put(post, miinfo);
		
		return post;
	}

	/**
	 * Walks the superclass chain and returns true once it reaches java.lang.Error or
	 * java.lang.RuntimeException. IllegalStateException reaches RuntimeException and counts as
	 * unchecked, while IOException climbs through Exception and Object to null and does not.
	 */
	private static boolean UncheckedException(ITypeBinding itbExcept) {
		ITypeBinding curT = itbExcept;
		while(curT != null){
			if(curT.getQualifiedName().equals("java.lang.Error"))
				return true;
			if(curT.getQualifiedName().equals("java.lang.RuntimeException"))
				return true;
			curT = curT.getSuperclass();
		}
		return false;
	}

	/**
	 * Parentheses add nothing; the inner expression's result is returned.
	 */
	private static int genNewPPTsForParenthesizedExpression(ExceptionPPTMap exceptTgts, int ppt, int end, 
			ParenthesizedExpression exp, File file, Project pro, ASTNode enclosingAST) throws ASTNodeException, 
			BindingException {
		Expression operand = exp.getExpression();
		int newppt = genNewPPTsForExpression(exceptTgts, ppt, exp.getStartPosition() + exp.getLength(), operand, file, pro, enclosingAST);
		return newppt;
	}

	/**
	 * Adds an AFTER_POSTFIX_EXP point after the operand, for both ++ and --.
	 */
	private static int genNewPPTsForPostfixExpression(ExceptionPPTMap exceptTgts, int ppt, int end,
			PostfixExpression exp, File file,
			Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Expression operand = exp.getOperand();
		int pexp = genNewPPTsForExpression(exceptTgts, ppt, exp.getStartPosition() + exp.getLength(), operand, file, pro, 
				enclosingAST);
		int p = pro.addProgramPoint(file.getAbsolutePath(),
				exp.getStartPosition(),
				exp.getStartPosition()+exp.getLength(), 
				enclosingAST,
				"The ppt after a postfix expression");
		pro.connectProgramPoints(file.getAbsolutePath(),pexp, p,
				AFTER_POSTFIX_EXP, exp, null);
		Demo.project.setExpBeforePPT(p, exp);
		return p;
	}

	/**
	 * The operand is evaluated first. Only ++ and -- add an AFTER_PREFIX_EXP point, while '-x' or
	 * '!b' return whatever the operand produced.
	 */
	private static int genNewPPTsForPrefixExpression(ExceptionPPTMap exceptTgts, int ppt, int end, 
			PrefixExpression exp,
			File file,
			Project pro, ASTNode enclosingAST) throws ASTNodeException, BindingException {
		Expression operand = exp.getOperand();
		int operandP = genNewPPTsForExpression(exceptTgts, ppt, operand.getStartPosition() + operand.getLength(),
				operand, file,
				pro, 
				enclosingAST);
		if (exp.getOperator() == PrefixExpression.Operator.INCREMENT
				|| exp.getOperator() == PrefixExpression.Operator.DECREMENT ) {
			int newj = pro.addProgramPoint(file.getAbsolutePath(),
					exp.getStartPosition(), exp
							.getStartPosition() + exp.getLength(),
					enclosingAST, "The ppt after ++/-- expression");
			pro.connectProgramPoints(file.getAbsolutePath(), operandP,
					newj, AFTER_PREFIX_EXP, exp, null);
			Demo.project.setExpBeforePPT(newj, exp);
			return newj;
		}

		return operandP;
	}

	/**
	 * Also used for names, null, this and type literals, all of which return the incoming point.
	 */
	private static int genNewPPTsForLiteral(int ppt, int end, File file,
			Project pro, ASTNode enclosingAST) {
		// Literal is ignored.
		return ppt;
	}	

	/**
	 * Chains expressions left to right, each starting from the previous result, and an empty list
	 * returns the incoming point. Each expression's own start offset is passed as its end
	 * position.
	 */
	private static int genNewPPTsForExpressionList(ExceptionPPTMap exceptTgts, int ppt, 
			List<Expression> args, int end, File file, 
			Project pro, 
			ASTNode enclosingAST) throws ASTNodeException, BindingException {
		int pre = ppt;
		int cur = ppt;
		for (int i = 0; i < args.size(); i++) {
			Expression arg = args.get(i);
			cur = genNewPPTsForExpression(exceptTgts, pre, arg.getStartPosition(), arg, file, pro, enclosingAST);
			pre = cur;
		}
		return cur;
	}

	/**
	 * Reads the whole file as UTF-8 and scans backward from cur - 1 for c, returning the offset
	 * just after it, or -1 if c is not found. In 'a{b' with cur 3 and '{', the scan finds index 1
	 * and returns 2. The file is read again on every call.
	 */
	private static int getPosForChar(File file, int cur, char c) {
		String str = FileManager.file2String(file, "utf-8");
		for (int i = cur - 1; i >= 0; i--) {
			if (str.charAt(i) == c) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * Returns the offset of the first occurrence of substr in the file's UTF-8 text, or -1 when it
	 * is absent.
	 */
	private static int getFirstCharPos(File file, String substr) {
		String str = FileManager.file2String(file, "utf-8");
		return str.indexOf(substr);
	}

	/**
	 * Get program point created based on the Current AST position.
	 * 
	 * @param cur The current position of Cursor.
	 * @return The ProgramPoint created.
	 */
	public static ArrayList<ProgramPoint> getProgramPoints(int cur) {
		// Collects the points at the cursor offset in Demo.filePath, sorted by id. Only points
		// whose focus segment holds exactly two values, a start and an end, become ProgramPoint
		// objects. The result is also printed as 'id: text' lines.
		ArrayList<ProgramPoint> rt = new ArrayList<ProgramPoint>();
		ArrayList<Integer> rlist = Demo.project.getProgramPoint(Demo.filePath,
				cur);
		Collections.sort(rlist);
		for (Integer ppt : rlist) {
			String st = Demo.project.getFocusString(ppt);
			ArrayList<Integer> seg = Demo.project.getFocusSeg(ppt);
			if (seg != null && seg.size() == 2) {
				ProgramPoint pp = new ProgramPoint(ppt, st, seg.get(0), seg
						.get(1));
				rt.add(pp);
			}
		}

		StringBuffer sb = new StringBuffer();
		for (ProgramPoint e : rt) {
			sb.append(e.getPid() + ": " + e.getExp() + "\n");
		}

		System.out.println(sb.toString());
		return rt;
	}

	/**
	 * Get the connection information of two program points.
	 * 
	 * @param pro
	 * @param fileName
	 * @param pred
	 * @param succ
	 * @return The connection information.
	 */
	public static String getConnectionInfoString(Project pro,
			String fileName, int pred, int succ) {
		// Formats an edge as '(pred->succ:TYPE,' plus a detail and '),\r'. Meet, entrance, exit
		// and other types add no detail. Expression-carrying types add the edge's expression text,
		// or 'Default' when it is null, as for a default case; constructor-call types add the
		// statement text. Any other type, such as EnhancedCondExpr, yields 'Unknown
		// information),\r' without the prefix. An AFTER_ASSIGNMENT edge from 3 to 4 reads
		// '(3->4:AFTER_ASSIGNMENT,' followed by the assignment's text.
		String info = "";
		int Type = pro.getConnectionType(pred, succ);
		info += "(" + pred + "->" + succ + ":"
				+ getConnectionTypeString(Type) + ","; //$NON-NLS-1$
		switch (Type) {
		case ProgramPointUtils.MEET_POINT:
		case ProgramPointUtils.METHOD_ENTRANCE:
		case ProgramPointUtils.METHOD_EXIT:
		case ProgramPointUtils.OTHER_PPTS:
			info += "),\r"; //$NON-NLS-1$
			break;

		case ProgramPointUtils.CON_BRANCH_FALSE:
		case ProgramPointUtils.CON_BRANCH_TRUE:
		case ProgramPointUtils.CASE_BRANCH:
		case ProgramPointUtils.AFTER_METHOD_INVOCATION:
		case AFTER_ASSIGNMENT:
		case AFTER_PREFIX_EXP:
		case AFTER_POSTFIX_EXP:
		case AFTER_PURE_EXP:
		case AFTER_ARRAYCREATION:
		case AFTER_CAST_EXP:
		case AFTER_CLASS_INST:
		case AFTER_VAR_INIT:
		case AFTER_ARRAYINITIALIZER:
			Expression exp = pro.getConnectionExp(pred, succ);
			info += (exp == null ? "Default" : exp.toString()); //$NON-NLS-1$
			info += "),\r"; //$NON-NLS-1$
			break;

		case ProgramPointUtils.AFTER_CONSTRUCTOR_INVOCATION:
		case AFTER_SUPERCON_INVOCATION:
			info += pro.getConnectionSt(pred, succ).toString();
			info += "),\r"; //$NON-NLS-1$
			break;

		default:
			return "Unknown information),\r"; //$NON-NLS-1$
		}

		return info;
	}

	/**
	 * Get successor program points of one specific program point.
	 * 
	 * @param cur
	 * @return The successor program points.
	 */
	public static ArrayList<Integer> getSuccProgramPoints(int cur) {
		// Successors are read from Demo.project rather than from a Project argument, as are
		// predecessors below.
		return Demo.project.getSuccs(cur);
	}

	/**
	 * Get predecessor program points of one specific program point.
	 * 
	 * @param cur
	 * @return The predecessor program points.
	 */
	public static ArrayList<Integer> getPredProgramPoints(int cur) {
		return Demo.project.getPreds(cur);
	}
}
