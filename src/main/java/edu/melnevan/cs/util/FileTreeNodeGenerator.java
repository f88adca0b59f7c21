/*
 * Adds one child to root for the compilation unit's package declaration, when there is one, and
 * then one child per import in source order; each node holds the AST node itself as its user
 * object.
 */
package edu.melnevan.cs.util;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.PackageDeclaration;

/**
 * this class is to generate the file tree
 */
public class FileTreeNodeGenerator
{

	public static void createFileTree(CompilationUnit cu, DefaultMutableTreeNode root)
	{
		StringBuffer buffer = new StringBuffer();
		
		PackageDeclaration pack = cu.getPackage() ;
		if(pack != null){
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(pack );
			root.add( child );
		}
		List<ImportDeclaration> im = cu.imports() ;
		for (ImportDeclaration i : im) {
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(i );
			root.add( child );
		}
	}	
}
