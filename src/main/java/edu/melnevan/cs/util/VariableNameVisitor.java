/*
 * Builds the scope tree of name tables for one source file. Scope nodes (types, methods, method
 * bodies, blocks and enhanced-for statements) carry a NameTable in their "nameTable" property,
 * linked to the table of the nearest enclosing scope through setParent, so lookups can climb
 * outward. Each type is also entered in the package table given to the constructor, which is the
 * parent of top-level class tables. Tables are found or created on demand, so whichever visit
 * reaches a scope node first creates its table and later visits reuse it.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;

import javax.swing.JOptionPane;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class VariableNameVisitor extends ASTVisitor {
	/**
	 * Package-level table that receives one entry per visited type and becomes the parent of any
	 * class table with no enclosing scope table.
	 */
	private NameTable pack;
	/**
	 * Recorded in every VariableInfo this visitor creates.
	 */
	private String filePath;

	public VariableNameVisitor(String pn, NameTable p) {
		filePath = pn;
		pack = p;
	}

	public boolean visit(TypeDeclaration typeDec) {
		// add TypeDec to package table
		TypeForExprNode tType=new TypeForExprNode();
		tType.makeClass(typeDec.getName().getFullyQualifiedName(),typeDec.resolveBinding());
		// getName() is a SimpleName, so the package entry is keyed by the type's simple
		// identifier, while the project map below uses the binding's qualified name.
		pack.addContent(new VariableInfo(filePath,typeDec.getName().getFullyQualifiedName(), typeDec, tType));
		// add all to Class table 
		NameTable nameTable = new NameTable();
		String tName=typeDec.resolveBinding().getQualifiedName();
		Demo.projectExt.setTypeIdToTypeDeclaration(tName, typeDec);
		typeDec.setProperty("nameTable", nameTable);
		for (FieldDeclaration fd : typeDec.getFields()) {
			// One type object and one modifier set are shared by every fragment of the
			// declaration, so `int a, b;` gives two entries with the same type.
			TypeForExprNode t = TypeUtils.getTypeFromJDTType(fd.getType());
            int modifier = fd.getModifiers();
			for (Object obj : fd.fragments()) {	
				VariableDeclarationFragment frag = (VariableDeclarationFragment) obj;
				VariableInfo vi = VariableNameUtils.createVariableName(filePath, frag.getName().getFullyQualifiedName(), frag, t);
                vi.setModifier(modifier);
                vi.setMemberVarFlag(true);
                vi.setClsOfMemberVar(typeDec.resolveBinding());
				if (vi != null) {
					// addContent reports failure by returning false, which is surfaced as a dialog
					// rather than an exception.
					if(!nameTable.addContent(vi))
						JOptionPane.showMessageDialog(null,"empty nametable, cannot insert");
				}
			}
		}
		// methods go into the class table alongside the fields
		for (MethodDeclaration md : typeDec.getMethods()) {
			// Methods are stored by name with a null type, in the same class table as the fields.
			VariableInfo vi = VariableNameUtils.createVariableName(filePath, md.getName().getFullyQualifiedName(), md, null);
			String methodId=MethodUtils.getMethodIdStr(md);
			// Ensures one MethodModel per method id, reusing an existing one if an earlier pass
			// created it.
			MethodModel mmodel=Demo.projectExt.methodModels.get(methodId);
			if(mmodel==null){
				mmodel=new MethodModel();
				Demo.projectExt.methodModels.put(methodId, mmodel);
			}
			nameTable.addContent(vi);
			// construct the namespace for method declaration
			NameTable mnameTable=new NameTable();
			Block mdblock=md.getBody();
			md.setProperty("nameTable", mnameTable);
			// the method table's parent is the class table
			mnameTable.setParent(nameTable);
			mnameTable.setMtd(md);

			// "ret" holds the return type of the method (the declaring type for constructors)
			ITypeBinding retType=null;
			// JDT gives a null return type only for constructors, so every other method, void ones
			// included, takes the else branch.
			if(md.isConstructor()){
				retType=typeDec.resolveBinding();
			}else{
				Type t=md.getReturnType2();
				if(t!=null)
					retType=t.resolveBinding();
			}
			if(retType!=null){
				VariableInfo viForRet=new VariableInfo();
				viForRet.setName("ret");
				viForRet.setType(TypeUtils.getTypeFromJDTType(retType));
				mnameTable.addContent(viForRet);
			}

			// the method body gets its own table whose parent is the class table
			if(mdblock!=null){
				// This parent is replaced when visit(Block) later reaches the body: the body's
				// nearest scope ancestor is the MethodDeclaration, so the body table ends up
				// chained to the method table and can see the parameters and "ret".
				NameTable btable=new NameTable();
				mdblock.setProperty("nameTable", btable);
				btable.setParent(nameTable);
			}

		}
		// Climbs to the nearest scope node; a member type finds its outer type, a local type its
		// enclosing block, and a top-level type climbs past the CompilationUnit to null and falls
		// back to pack. Outer tables already exist because visits run parent before child.
		ASTNode outerNode = typeDec.getParent();
		while (outerNode != null &&
				!(outerNode instanceof Block) &&
				!(outerNode instanceof MethodDeclaration) &&
				!(outerNode instanceof EnhancedForStatement) &&
				!(outerNode instanceof TypeDeclaration) &&
				!(outerNode instanceof EnumDeclaration)) {
			outerNode = outerNode.getParent();
		}
		NameTable outerTable = outerNode == null ? null : (NameTable) outerNode.getProperty("nameTable");
		nameTable.setParent(outerTable != null ? outerTable : pack);
		return true;
	}
	/**
	 * As all table in Block to extends some Block constructs, Class table no need to be removed after leavint Class visiting 
	 */
	public void endVisit(TypeDeclaration typeDec) {
	}

	/**
	 * The table also receives the loop variable itself, since its SingleVariableDeclaration has
	 * this statement as parent and is visited next.
	 */
	public boolean visit(EnhancedForStatement efst) {
		NameTable nameTable = 
				(NameTable) efst.getProperty("nameTable");
		if (nameTable == null) {
			nameTable = new NameTable();
			efst.setProperty("nameTable", nameTable);
		}
		ASTNode curNode = efst.getParent();
		// If no scope ancestor exists the walk stops at the root node, which is then given a table
		// of its own.
		while (!(curNode instanceof Block) && 
				!(curNode instanceof MethodDeclaration) &&
				!(curNode instanceof EnhancedForStatement) &&
				!(curNode instanceof TypeDeclaration) &&
				!(curNode instanceof EnumDeclaration)
				) 
		{
			if (curNode.getParent() == null) {
				System.out.println("current file's root node");
				break;
			}
			curNode = curNode.getParent();
		}
		NameTable parentTable = 
				(NameTable) curNode.getProperty("nameTable");
		if (parentTable == null) {
			parentTable = new NameTable();
			curNode.setProperty("nameTable", parentTable);
		}
		nameTable.setParent(parentTable);
		SingleVariableDeclaration svDec = efst.getParameter();
		// For `for (String s : names)` this adds "ElementsIteratedBy_s" typed as a list of String,
		// marked with the assert-variable flag.
		String varName = 
				"ElementsIteratedBy_" + svDec.getName().getIdentifier();

		TypeForExprNode t = 
				TypeForExprNode.createListType(TypeUtils.getTypeFromJDTType(svDec.getType().resolveBinding()));
		VariableInfo vi = VariableNameUtils.createVariableName
				(filePath, varName, svDec, t);
		vi.setAssertVarFlag(true);
		nameTable.addContent(vi);	
		return true;
	}

	public void endVisit(EnhancedForStatement efst) {
	}

	/**
	 * Nested blocks chain to the enclosing block, a method body to its method table, and a loop
	 * body to the enhanced-for table.
	 */
	public boolean visit(Block block) {
		NameTable nameTable = (NameTable) block.getProperty("nameTable");
		if (nameTable == null) {
			nameTable = new NameTable();
			block.setProperty("nameTable", nameTable);
		}
		ASTNode curNode = block.getParent();
		while (!(curNode instanceof Block) && 
				!(curNode instanceof MethodDeclaration) &&
				!(curNode instanceof EnhancedForStatement) &&
				!(curNode instanceof TypeDeclaration) &&
				!(curNode instanceof EnumDeclaration)
				) 
		{
			if (curNode.getParent() == null) {
				System.out.println("current file's root node");
				break;
			}
			curNode = curNode.getParent();
		}
		NameTable parentTable = (NameTable) 
				curNode.getProperty("nameTable");
		if (parentTable == null) {
			parentTable = new NameTable();
			curNode.setProperty("nameTable", parentTable);
		}
		nameTable.setParent(parentTable);

		return true;
	}

	public void endVisit(Block block) {
	}

	/**
	 * Method parameters land in the method table; a catch parameter climbs through CatchClause and
	 * TryStatement, so it lands in the block enclosing the try rather than in the catch body.
	 */
	public boolean visit(SingleVariableDeclaration svDec) {
		ASTNode curNode = svDec.getParent();
		TypeForExprNode t = null;
		while (curNode != null && 
				!(curNode instanceof Block) && 
				!(curNode instanceof MethodDeclaration) &&
				!(curNode instanceof EnhancedForStatement)) 
		{
			curNode = curNode.getParent();
		}
		if (curNode == null) {
			// With no scope ancestor the declaration and its subtree are skipped.
			return false;
		}
		if(curNode instanceof TypeDeclaration)
			return false;
		// The type comes from the declared Type node here, while fragments below use the resolved
		// binding.
		t = TypeUtils.getTypeFromJDTType(svDec.getType());
		NameTable nameTable = (NameTable) curNode.getProperty("nameTable");
		if (nameTable == null) {
			nameTable = new NameTable();
			curNode.setProperty("nameTable", nameTable);
		}
        int modifier = svDec.getModifiers();
		VariableInfo vi = VariableNameUtils.createVariableName(
				filePath, svDec.getName().getFullyQualifiedName(), 
				svDec, t);
        vi.setModifier(modifier);
		if (nameTable == null) {
			System.err.println("The name table is empty");
		}
		nameTable.addContent(vi);
		return true;
	}

	/**
	 * Field fragments of top-level and member types climb past their TypeDeclaration to null and
	 * are skipped, as visit(TypeDeclaration) already recorded them.
	 */
	public boolean visit(VariableDeclarationFragment varDec) {
		ASTNode curNode = varDec.getParent();
		TypeForExprNode t = null;

		IVariableBinding ivb=varDec.resolveBinding();
		// An unresolved binding skips the fragment and its initializer subtree.
		if(ivb==null){
			System.err.println("Can not resolving the binding: "+varDec.toString());
			return false;
		}
		ITypeBinding itb=ivb.getType();
		t=TypeUtils.getTypeFromJDTType(itb);
		while (curNode != null && 
				!(curNode instanceof Block) && 
				!(curNode instanceof MethodDeclaration) &&
				!(curNode instanceof EnhancedForStatement)) {
			curNode = curNode.getParent();
		}
		if (curNode == null) {
			return false;
		}
		if(curNode instanceof TypeDeclaration)
			return false;

		NameTable nameTable = (NameTable) curNode.getProperty("nameTable");
		if (nameTable == null) {
			nameTable = new NameTable();
			curNode.setProperty("nameTable", nameTable);
		}
		VariableInfo vi = 
				VariableNameUtils.createVariableName(
						filePath, varDec.getName().getFullyQualifiedName(), 
						varDec, t);
		// add variable info
		if (!nameTable.addContent(vi)) {
			JOptionPane.showMessageDialog(null,"cannot insert to empty nametable");
		}
		return true;
	}

}
