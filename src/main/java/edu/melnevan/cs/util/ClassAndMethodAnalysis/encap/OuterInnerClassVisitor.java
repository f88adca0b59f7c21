package edu.melnevan.cs.util.ClassAndMethodAnalysis.encap;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.MethodUtils;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Joins the types declared inside a TypeDeclaration with their enclosing type through
 * Project.connectInnerAndOuter: member, local and anonymous classes, enums and annotation types.
 * A nested TypeDeclaration is only joined here; its own content is left to the visitor created for
 * it. Types are named by qualified name, anonymous classes of enum constants as
 * MethodUtils.getAnonyClsId does, and other anonymous and local classes by binary name (e.g.
 * a.B$1). Types without a binding are skipped, so the visitor never throws.
 */
public class OuterInnerClassVisitor extends ASTVisitor {
	/**
	 * Only this declaration is entered; any other TypeDeclaration met during the walk is joined
	 * and then left to its own visitor.
	 */
	private TypeDeclaration outer;

	public OuterInnerClassVisitor(TypeDeclaration outer) {
		this.outer = outer;
	}

	public boolean visit(TypeDeclaration n) {
		// Returning true for the outer declaration lets the walk reach its members.
		if (n == outer)
			return true;
		connect(n);
		// Not descending keeps the members of a nested class from being joined twice, here and by
		// the visitor built for it.
		return false;
	}

	public boolean visit(EnumDeclaration n) {
		connect(n);
		// Enums, annotation types and anonymous classes are descended into, so types declared in
		// them are joined with them and not with outer.
		return true;
	}

	public boolean visit(AnnotationTypeDeclaration n) {
		connect(n);
		return true;
	}

	public boolean visit(AnonymousClassDeclaration n) {
		connect(n);
		return true;
	}

	/**
	 * Joins inner with the innermost type around it, once.
	 */
	private void connect(ASTNode inner) {
		// For the outer declaration at the top of the tree this walk can end at null, and
		// nameOf(null) then gives null, so nothing is joined.
		ASTNode enclosing = inner.getParent();
		while (enclosing != null && !(enclosing instanceof AbstractTypeDeclaration)
				&& !(enclosing instanceof AnonymousClassDeclaration))
			enclosing = enclosing.getParent();
		String innerName = nameOf(inner);
		String outerName = nameOf(enclosing);
		if (Demo.project == null || innerName == null || outerName == null)
			return;
		// When the project already has this outer for inner, the join is skipped, so a second
		// visit adds nothing.
		if (!outerName.equals(Demo.project.getOuterClassName(innerName)))
			Demo.project.connectInnerAndOuter(innerName, outerName);
	}

	private static String nameOf(ASTNode type) {
		ITypeBinding b = null;
		if (type instanceof AbstractTypeDeclaration)
			b = ((AbstractTypeDeclaration) type).resolveBinding();
		else if (type instanceof AnonymousClassDeclaration) {
			// Checked before any binding is resolved, so an enum constant body gets its name even
			// when its binding is missing.
			if (type.getParent() instanceof EnumConstantDeclaration)
				return MethodUtils.getAnonyClsId((AnonymousClassDeclaration) type);
			b = ((AnonymousClassDeclaration) type).resolveBinding();
		}
		if (b == null)
			return null;
		String name = b.getQualifiedName();
		// Local and anonymous classes have an empty qualified name, so the binary name is used for
		// them.
		return name.isEmpty() ? b.getBinaryName() : name;
	}
}
