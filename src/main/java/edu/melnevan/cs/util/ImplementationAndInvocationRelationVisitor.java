/*
 * Walks one compilation unit and records its structure in Demo.project: types, interfaces and
 * anonymous classes, super/sub and interface/implementation links, method declarations, method
 * invocations, and the class-to-class and method-to-method call relations. The current class id
 * and method id are kept in curClsId and curMethod. Each visit pushes the outer value and the
 * matching endVisit pops it, so the enclosing context returns once a nested type or method is
 * done. Calls to methods and to this(...) or super(...) constructors are credited to the innermost
 * enclosing class and method.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.encap.OuterInnerClassVisitor;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A visitor that visits a cu and set class/method/field/methodInvocation etc infor for the relation map 
 * among client, provider classes and methods
 *
 */
public class ImplementationAndInvocationRelationVisitor extends ASTVisitor {
	private String fileName;
	
	private CompilationUnit cu;
	
	/**
	 * Qualified name of the innermost enclosing type, or the id of the innermost anonymous class;
	 * null outside any type declaration.
	 */
	private String curClsId;
	/**
	 * Method id of the innermost enclosing method. Code in an anonymous class body outside its own
	 * methods keeps the surrounding method's id; it is null in field initializers of named types.
	 */
	private String curMethod;
	/**
	 * Saved outer values, used as stacks at the list head; LinkedList accepts the null pushed at
	 * top level, so popping restores null.
	 */
	private LinkedList<String> outerClsIds = new LinkedList<String>();
	private LinkedList<String> outerMethods = new LinkedList<String>();
	
	public ImplementationAndInvocationRelationVisitor(String fileName, CompilationUnit cu) {
		this.fileName = fileName;
		this.cu = cu;
	}
	
	/**
	 * Enums only set the current class id and, unlike types and anonymous classes, are not added
	 * to the project store.
	 */
	public boolean visit( EnumDeclaration enumDec) {
		outerClsIds.push(curClsId);
		this.curClsId = enumDec.resolveBinding().getQualifiedName();
		return true;
	}
	public boolean visit( AnonymousClassDeclaration aClsDec ) {
		outerClsIds.push(curClsId);
		curClsId = MethodUtils.getAnonyClsId(aClsDec);
		Demo.project.addClass(curClsId, aClsDec);
		return true;
	}
	/**
	 * Pushes the outer id before replacing it so endVisit can restore it for the rest of the
	 * enclosing type.
	 */
	public boolean visit(TypeDeclaration typeDec) {
		outerClsIds.push(curClsId);
		this.curClsId = typeDec.resolveBinding().getQualifiedName();
		ITypeBinding ib = typeDec.resolveBinding();
		String className = ib.getQualifiedName();
		// Interfaces go to the interface store and all other type declarations to the class store.
		List<Type> implementedInterfaces = typeDec.superInterfaceTypes();
		// add to interface or class store
		if ( typeDec.isInterface()) 
			Demo.project.addInterface(className, typeDec);
		else 
			Demo.project.addClass(className, typeDec);
		// see if it is an implementation relation
		Type superClassType = typeDec.getSuperclassType();
		// Only a supertype written as a SimpleType is linked, so a parameterized supertype such as
		// Base<T> adds no link. The written name is resolved through the nameTable property on the
		// declaration. A link is recorded only when that name leads to a source TypeDeclaration,
		// keyed by its qualified name, and that declaration is stored too.
		if ( superClassType != null && superClassType instanceof SimpleType ) {
			SimpleType st = (SimpleType)superClassType;
			String scname = st.getName().getFullyQualifiedName();
			// search in the class name table
			NameTable curNameTable = (NameTable)(typeDec.getProperty("nameTable"));
			VariableInfo vi = VariableNameUtils.search(scname, cu, curNameTable, null);
			if ( vi != null ) {
				if ( vi.getAst() instanceof TypeDeclaration ) {
					ITypeBinding ibi = ((TypeDeclaration)vi.getAst()).resolveBinding();
					String qscname = ibi.getQualifiedName();
					Demo.project.connectSuperAndSubClassNames(qscname, className);
					Demo.project.addClass(qscname, (TypeDeclaration)vi.getAst());
				}
			}
		}
		// Each implemented interface is linked in the same way; the assert on the name table is
		// checked only when assertions are enabled.
		for ( Type ift : implementedInterfaces ) {
			if ( ift instanceof SimpleType ) {
				SimpleType st = (SimpleType)ift;
				String ifname = st.getName().getFullyQualifiedName();
				// search in the class name table
				NameTable curNameTable = (NameTable)(typeDec.getProperty("nameTable"));
				assert curNameTable != null;
				VariableInfo vi = VariableNameUtils.search(ifname, cu, curNameTable, null);
				if ( vi != null ) {
					if ( vi.getAst() instanceof TypeDeclaration ) {
						ITypeBinding ibi = ((TypeDeclaration)vi.getAst()).resolveBinding();
						String qifname = ibi.getQualifiedName();
						Demo.project.connectIntAndImp(qifname, className);
						Demo.project.addInterface(qifname, (TypeDeclaration)vi.getAst());
					}
				}
			}
		}
		// collect outer, inner and anonymous class information
		typeDec.accept(new OuterInnerClassVisitor(typeDec));
		// Returning true lets this visitor also descend into members after OuterInnerClassVisitor
		// has walked the same subtree.
		return true;
	}
	/**
	 * Every method declaration, including those in nested and anonymous classes, is recorded, and
	 * its id becomes the context for invocations until endVisit restores the outer one.
	 */
	public boolean visit(MethodDeclaration mtdDec) {
		outerMethods.push(curMethod);
		curMethod = MethodUtils.getMethodIdStr(mtdDec.resolveBinding());
		Demo.project.getMtds().add(mtdDec);
		return true;
	}
	
	public void endVisit( EnumDeclaration enumDec ) {
		curClsId = outerClsIds.pop();
	}
	public void endVisit( AnonymousClassDeclaration aClsDec ) {
		curClsId = outerClsIds.pop();
	}
	public void endVisit( TypeDeclaration typeDec ) {
		curClsId = outerClsIds.pop();
	}
	public void endVisit( MethodDeclaration mtdDec ) {
		curMethod = outerMethods.pop();
	}
	
	public boolean visit( MethodInvocation mi ) {
		// use the resolveMethodBinding to initialize the methodId, instead of using mi.getName(), because of polymorphism
		String invocName = MethodUtils.getMethodIdStr(mi.resolveMethodBinding());
		IMethodBinding mbd = mi.resolveMethodBinding();
		if ( mbd == null || mbd.getDeclaringClass() == null )
			// it may be illegal because of incomplete information
			return true;
		// getTypeDeclaration maps a parameterized declaring type to its generic declaration, so
		// calls through different instantiations count as one referenced class.
		String invocClass = mbd.getDeclaringClass().getTypeDeclaration().getQualifiedName();
		// A call in a field initializer has a class but no enclosing method, so only the class
		// relation is set; every call that gets this far is still added to getMtis.
		if ( curClsId != null && invocClass != null )
			Demo.project.setClassReferrenceRelaiton(curClsId, invocClass);
		if ( curMethod != null && invocName != null )
			Demo.project.setMethodInvocRelation(curMethod, invocName);
		Demo.project.getMtis().add(mi);
		
		return true;
	}
	
	/*
	 * resolve this(...) constructor calls
	 */
	public boolean visit( ConstructorInvocation cis ) {
		// A this(...) call with no binding is logged to standard error and skipped; its arguments
		// are still visited.
		IMethodBinding imb = cis.resolveConstructorBinding();
		if ( imb == null ) {
			System.err.println("Can not get method binding for "+cis.toString());
			return true;
		}
		String invocName = MethodUtils.getMethodIdStr(cis.resolveConstructorBinding());
		String invocClass = cis.resolveConstructorBinding().getDeclaringClass().getTypeDeclaration().getQualifiedName();
		Demo.project.setClassReferrenceRelaiton(curClsId, invocClass);
		Demo.project.setMethodInvocRelation(curMethod, invocName);
		return true;
	}
	
	/*
	 * resolve super(...) constructor calls
	 */
	public boolean visit( SuperConstructorInvocation scis ) {
		// A super(...) call without a binding is skipped silently, unlike this(...).
		IMethodBinding mbd = scis.resolveConstructorBinding();
		if ( mbd == null )
			// it may be illegal because of incomplete information
			return true;
		String invocName = MethodUtils.getMethodIdStr(scis.resolveConstructorBinding());
		String invocClass = scis.resolveConstructorBinding().getDeclaringClass().getTypeDeclaration().getQualifiedName();
		if ( curClsId != null && invocClass != null )
			Demo.project.setClassReferrenceRelaiton(curClsId, invocClass);
		if ( curMethod != null && invocName != null )
			Demo.project.setMethodInvocRelation(curMethod, invocName);
		return true;
	}
	
	
}
