package edu.melnevan.cs.util;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTMatcher;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StructuralPropertyDescriptor;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

public class ASTNodeUtils {
	/**
	 * 判断child是不是parent节点的最后一个statement。
	 * 目前只实现了parent是Block的情况。
	 */
	public static boolean isLastChild(ASTNode parent, ASTNode child) {
		// The comparison with the block's last statement is structural through ASTMatcher, so a
		// statement equal in form to the last one also yields true.
		StructuralPropertyDescriptor sp = child.getLocationInParent();
		
		if (sp.isChildListProperty() && sp.getId().equals("statements") && parent instanceof Block) {
			// Only a Block parent reaches the cast; a statements list from another node type
			// counts as last.
			List list = ((Block) parent).statements();
			ASTNode sub = (ASTNode) list.get(list.size() - 1);
			if (child.subtreeMatch(new ASTMatcher(), sub)) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	//Find currentType
	public static ASTNode findCurrentType(ASTNode node)
	{
		ASTNode temp = node;
		// Climbs parents until a TypeDeclaration, which in JDT covers classes and interfaces but
		// not enums or annotation types. Returns null when no such declaration encloses the node,
		// and null for null input.
		while (temp != null && !(temp instanceof TypeDeclaration))
		{
			temp = temp.getParent();
		}
		return temp;
	}
	
	/**
	 * 获取一个变量声明的类型名，可以是VariableDeclarationFragment，也可以是SingleVariableDeclaration。
	 * 只实现了对这两种。
	 */
	@SuppressWarnings("unchecked")
	public static String getVariableTypeName(ASTNode node)
	{	
		// Stays empty for other node kinds and for fragments whose parent is not one of the three
		// handled declarations.
		String ret = "";
		//只处理VariableDeclarationFragment和SingleVariableDeclaration
		if (node instanceof VariableDeclarationFragment)
		{
			ASTNode parent = node.getParent();
			if (node != null)
			{
				// A fragment takes the type written on its parent declaration, so in int a, b[]
				// both fragments give int; extra dimensions on a fragment are not added.
				if (parent instanceof VariableDeclarationExpression) {
					System.err.println("Parent type: VariableDeclarationExpression");
					VariableDeclarationExpression vde = (VariableDeclarationExpression)parent;
					String type = vde.getType().toString();
					ret = type;
				}
				else if (parent instanceof VariableDeclarationStatement) {
					VariableDeclarationStatement vds = (VariableDeclarationStatement)parent;
					String type = vds.getType().toString();
					ret = type;
				}
				else if (parent instanceof FieldDeclaration) {
					System.err.println("Parent type: FieldDeclaration");
					FieldDeclaration fd = (FieldDeclaration)parent;
					String type = fd.getType().toString();
					ret = type;
				}
			}
		} else if (node instanceof SingleVariableDeclaration)
		{
			System.err.println("return type: SingleVariableDeclaration");
			SingleVariableDeclaration svd = (SingleVariableDeclaration)node;
			String type = svd.getType().toString();
			ret = type;
		}
		
		return ret;
	}
}
