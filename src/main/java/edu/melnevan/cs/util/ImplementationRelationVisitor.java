/*
 * Walks a compilation unit and stores each type declaration with addClass. It links the
 * declaration to its superclass and implemented interfaces in Demo.project when those names
 * resolve, through the nameTable property on the declaration, to source TypeDeclarations. It keeps
 * no class or method context and records no methods or invocations.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * interface and implementation
 *
 */
public class ImplementationRelationVisitor extends ASTVisitor{
	private String fileName;
	
	private CompilationUnit cu;
	
	public ImplementationRelationVisitor(String fileName, CompilationUnit cu) {
		this.fileName = fileName;
		this.cu = cu;
	}
	@Override
	public boolean visit(TypeDeclaration typeDec) {
		ITypeBinding ib = typeDec.resolveBinding();
		String className = ib.getQualifiedName();
		List<Type> implementedInterfaces = typeDec.superInterfaceTypes();
		// Interfaces are stored through addClass as well, since no isInterface check is made here.
		Demo.project.addClass(className, typeDec);

		// see if it is an implementation relation
		Type superClassType = typeDec.getSuperclassType();
		// Only SimpleType supertypes are considered. A name that does not resolve to a source
		// TypeDeclaration adds no link, and when it does resolve, the supertype's declaration is
		// stored along with the link.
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
		// Returning true continues into member and local types, so each nested declaration is
		// handled as well.
		return true;
	}
	
}
