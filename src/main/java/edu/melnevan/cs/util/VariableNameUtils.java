package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.library.LibUtility;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclaration;

/**
 * Resolves dotted and plain names against the nested name tables, the project's package tables,
 * library types and the global property lib type names, in that order.
 */
public class VariableNameUtils {
	public static FuncSymbol fs=null;
	public static VariableInfo createVariableName(String filePath, String name, ASTNode ast, TypeForExprNode type) {
		return new VariableInfo(filePath, name, ast, type);
	}

	public static VariableInfo singleSearch(String classId,NameTable nameTable, String name){
		return singleSearch(nameTable, name, classId, null);
	}

	/**
	 * 
	 * @param nameTable
	 * @param name
	 * @param curClassInerfacedID The ID of current class/interface
	 * @param cu The CompilationUnit owning the nameTable
	 * @return the found variable, or null (also null when a function symbol matched, see {@link #fs})
	 */
	public static VariableInfo singleSearch(NameTable nameTable, String name, String curClassInerfacedID, CompilationUnit cu) {
		// search in function symbols first
		VariableNameUtils.fs=null;
		if(curClassInerfacedID!=null){
			List<FuncSymbol> fsL=edu.melnevan.cs.util.FunctionUtils.getFuncSymbols(curClassInerfacedID);
			for(FuncSymbol fs:fsL){
				if(fs.getFuncName().equals(name)){
					VariableNameUtils.fs=fs;
					return null;
				}
			}
		}
		if(nameTable!=null){
			VariableInfo vi = nameTable.search(name);
			if (vi != null) {
				return vi;
			}
		}
		HashMap<String, NameTable> packages = Demo.projectExt.packageTypes;
		// search in  import types
		if (cu != null) {
			for (Object ob : cu.imports()) {
				ImportDeclaration imp = (ImportDeclaration) ob;
				String importName = imp.getName().getFullyQualifiedName();
				NameTable tab = packages.get(importName);
				if (tab != null) {
					LinkedList<VariableInfo> content = tab.getContent();
					for (VariableInfo vi : content) {
						if (vi.getName().equals(name)) {
							return vi;
						}
					}
				}
				// resolve import of java.util.Iterator to Iterator in this type
				int lastIndex=importName.lastIndexOf(".");
				if(lastIndex!=-1){
					String lastName=importName.substring(importName.lastIndexOf(".")+1);
					if(lastName.equals(name)){
						String previousName=importName.substring(0,lastIndex);
						tab = packages.get(previousName);
						if (tab != null) {
							LinkedList<VariableInfo> content = tab.getContent();
							for (VariableInfo vi : content) {
								if (vi.getName().equals(name)) {
									return vi;
								}
							}
						}
					}
				}
			}
		}
		// search library types
		Hashtable<String,ITypeBinding> usedlibs=Demo.project.getLibraryTypes();
		for(String libName:usedlibs.keySet()){
			// A plain name also matches a library type by its simple name, so "List" matches a key
			// ending in ".List"; the first such key in hash order wins.
			if(libName.equals(name)||(name.indexOf('.')==-1&&libName.endsWith("."+name))){
				ITypeBinding itb=usedlibs.get(libName);
				VariableInfo vi=new VariableInfo();
				vi.setLibTypeFlag(true);
				vi.setType(TypeUtils.getTypeFromJDTType(itb));
				vi.setName(name);
				return vi;
			}
		}
		// at the end of search, search the global property lib type names
		List<String> globalNames=GlobalPropertyUtils.getGlobalPropertyLibTypeNames();
		for(String gpname:globalNames){
			// Unlike the library check, this also matches a suffix of a dotted name, since the dot
			// test is absent here.
			if(gpname.equals(name)||gpname.endsWith("."+name)){
				TypeForExprNode t = new TypeForExprNode();
				t.makeClass(name);
				t.setGlobalPropertyFlag();
				t.setStatic(true);
				VariableInfo vi= new VariableInfo();
				vi.setName(name);
				vi.setType(t);
				vi.setLibTypeFlag(true);
				return vi;
			}
		}
		return null;
	}

	public static VariableInfo search(String name, CompilationUnit cu, NameTable innerTable, String curClsID) {
		VariableInfo vi=null;
		NameTable curNameTable=innerTable;
		HashMap<String, NameTable> packages = Demo.projectExt.packageTypes;
		String packName="";
		VariableInfo ret = null;
		// if name is identifier:
		if(!name.contains(".")){
			vi=singleSearch(curNameTable, name, curClsID, cu);
			return vi;
		}
		// if name has '.' , we search from project's types
		ASTNode clsDec= Demo.project.getClassByName(name);
		TypeForExprNode t;
		if(clsDec!=null){
			// if is a class dec
			if(clsDec instanceof TypeDeclaration){
				t=TypeUtils.getTypeFromJDTType(((TypeDeclaration) clsDec).resolveBinding());
				t.setStatic(true);
				vi = new VariableInfo();
				vi.setName(name);
				vi.setAst(clsDec);
				vi.setType(t);
				vi.setModifier(((TypeDeclaration) clsDec).getModifiers());
				return vi;
			}
			// if is an enum dec
			else if(clsDec instanceof EnumDeclaration){
				t=TypeUtils.getTypeFromJDTType(((EnumDeclaration) clsDec).resolveBinding());
				t.setStatic(true);
				vi = new VariableInfo();
				vi.setName(name);
				vi.setAst(clsDec);
				vi.setType(t);
				vi.setModifier(((EnumDeclaration) clsDec).getModifiers());
				return vi;
			}
		}else if(LibUtility.isLibraryType(name)){
			t = TypeUtils.getTypeFromJDTType(Demo.project.getLibraryType(name));
			t.setStatic(true);
			vi = new VariableInfo();
			vi.setName(name);
			vi.setType(t);
			vi.setLibTypeFlag(true);
			return vi;
		}

		// at the end of search, search the global property lib type names
		List<String> globalNames=GlobalPropertyUtils.getGlobalPropertyLibTypeNames();
		for(String gpname:globalNames){
			// Dotted names must equal a global property lib type name exactly; no suffix matching
			// here.
			if(gpname.equals(name)){
				t = new TypeForExprNode();
				t.setGlobalPropertyFlag();
				t.makeClass(name);
				t.setStatic(true);
				vi = new VariableInfo();
				vi.setName(name);
				vi.setType(t);
				vi.setLibTypeFlag(true);
				return vi;
			}
		}
		return null;
	}

	public static NameTable getInnerMostNameTableFromPPT(int ppt) {
		ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
		NameTable ret = null;
		if (ast != null) {
			ret = (NameTable) ast.getProperty("nameTable");
		} else {
			System.err.println("The ast inclosing " + ppt + " is null?");
		}
		return ret;
	}
	public static NameTable getInnerMostNameTable(CompilationUnit cu, int caret){
		int curStart=cu.getStartPosition();
		// The end is one past the unit's end, so a caret placed right after the last character
		// still falls inside.
		int curEnd=curStart+cu.getLength()+1;
		NearestScopeVisitor nsv=new NearestScopeVisitor(curStart, curEnd, caret);
		cu.accept(nsv);
		if(nsv.getNameTable()!=null)
			return nsv.getNameTable();
		else{
			// fall back to the table enclosing the first type
			if(cu.types().isEmpty())
				return null;
			ASTNode typeDec=(ASTNode)cu.types().get(0);
			NameTable typeTable=(NameTable)typeDec.getProperty("nameTable");
			return typeTable==null?null:typeTable.getParent();
		}
	}

	public static TypeForExprNode searchType(CompilationUnit cu, NameTable innerMostNameTable, String typeStr,String inOrClsId) {
		// A type parameter of the enclosing generic type hides any type of the same name, so "T"
		// inside a generic class becomes a type variable.
		if(inOrClsId!=null){
			ITypeBinding inOrClsBinding=Demo.project.getTypeBindingByName(inOrClsId);
			if(inOrClsBinding!=null&&inOrClsBinding.isGenericType()){
				ITypeBinding[] params=inOrClsBinding.getTypeParameters();
				for(ITypeBinding t:params){
					if(!t.isTypeVariable())
						System.err.println("The type parameters of a generic should be a list of type variables");
					if(t.getName().equals(typeStr)){
						TypeForExprNode type=TypeForExprNode.createTypeVarType(t);
						return type;
					}
				}
			}
		}
	
		VariableInfo vi = search(typeStr, cu, innerMostNameTable,null);
		if (vi == null) {
			TypeForExprNode t = TypeForExprNode.createErrorType();
			return t;
		}

		if (vi.isLibType()) {
			return vi.getType();
		}
		ASTNode node = vi.getAst();
		if (node instanceof TypeDeclaration) {
			TypeDeclaration typeDec = (TypeDeclaration) node;
			ITypeBinding itb = typeDec.resolveBinding();
			String fullname = itb.getQualifiedName();
			TypeForExprNode t = new TypeForExprNode();
			t.makeClass(fullname,itb);
			return t;
		}
		if(node instanceof MethodDeclaration){
			MethodDeclaration mnode=(MethodDeclaration)node;
			// A name that resolves to a constructor stands for its declaring class.
			if(mnode.isConstructor()){
				ITypeBinding typeBnd=((MethodDeclaration) node).resolveBinding().getDeclaringClass();
				TypeForExprNode t=new TypeForExprNode();
				t.makeClass(typeBnd.getQualifiedName(),typeBnd);
				return t;
			}
		}
		return TypeForExprNode.createErrorType();
	}

	/**
	 * @brief Test whether the plain text is a constant
	 * 
	 * @param text The plain text need to be tested
	 * @return True if the text is a constant, else return false
	 */
	public static boolean isConstant(String text) {
		boolean isConst = false;
		try {
			// Only decimal ints within int range count; "3.5", "10L" or an overflowing number are
			// not constants.
			Integer.valueOf(text);
			isConst = true;
		} catch (NumberFormatException e) {

		}
		if (!isConst && (text.equals("true") || text.equals("false"))) {
			isConst = true;
		}
		return isConst;
	}
	
	public static String SplitNameToFieldOrMethod(
			String origName, 
			HashMap<String, NameTable> packageTypes,
			List<String> fieldsOrMethods) {
		String[] singNames = origName.split("\\."); // '.' symbols in regex need to change to "\\."
		String prefix = singNames[0];
		int splitPos = 1;

		// Concatenate prefix. e.g. [NameTable1, NameTable2, a, b, c] --> NameTable1.NameTable2
		while (!packageTypes.containsKey(prefix) && splitPos < singNames.length) {
			prefix += "." + singNames[splitPos];
			splitPos++;
		}

		// If match, take the next element too when it names a type of that namespace
		// If no match, set prefix to first element of singNames and start splitting identifiers from the second element of singNames
		if (packageTypes.containsKey(prefix)) {
			// The whole name is a package, so nothing is split off.
			if (splitPos >= singNames.length)
				return origName;

	 		boolean findPrefix = false;
			for (VariableInfo vi : packageTypes.get(prefix).getContent()) {
				// Continuing the example, if "C" is a type in package "a.b", the prefix becomes
				// "a.b.C" and "f" alone goes into fieldsOrMethods.
				if (vi.getName().equals(singNames[splitPos])) {
					findPrefix = true;
					break;
				}
			}

			if (findPrefix) {
				prefix = prefix + "." + singNames[splitPos];
				splitPos++;
			}
		} else {
			// No matching namespace was found
			prefix = singNames[0];
			splitPos = 1;
		}

		// prefix is not matched upon, so the rest are fields or methods
		for (; splitPos < singNames.length; splitPos++) {
			fieldsOrMethods.add(singNames[splitPos]);
		}
		return prefix;
	}
	/**
	 * Split the name to field or method of targetName and the Id normal type.
	 * Note: If the prefix is "this", "theClass", "result" or "ret", it is not separated.
	 * @param origName	: the dotted name to split
	 * @param fieldsOrMethods	: receives the field or method names after the core id
	 * @param cu
	 * @param nTable
	 * @param clsID		: the context class/interface id
	 * @return		: return the core type, for example return "Foo" from "Foo.fun1().field1"
	 */
	public static String SplitNameToFieldOrMethod(String origName, 
			List<String> fieldsOrMethods, 
			CompilationUnit cu, 
			NameTable nTable,
			String clsID
			) {
		String prefix = null;
		String ret=null;
		fieldsOrMethods.clear();
		int splitpos=0;
		if(origName==null||origName.length()==0){
			return ret;
		}
		String[] singNames = origName.split("\\.");

		if (singNames.length > 1) {
			// special prefixes kept as the core id
			if(singNames[0].equals("this")||singNames[0].equals("theClass")||singNames[0].equals("result")||singNames[0].equals("ret")){
				ret=singNames[0];
				splitpos=1;
			}
			else{
				prefix=singNames[0];
				splitpos=1;
				// Concatenate prefix until it resolves to a declared variable or type
				for (int pos = 1; pos < singNames.length; pos++) {
					VariableInfo vi=search(prefix, cu, nTable, clsID);
					ASTNode node=null;
					if(vi!=null)
						node=vi.getAst();
					// Only a variable or type declaration ends the growth; a method name or a
					// library type found by search does not.
					if (node!=null&&((node instanceof VariableDeclaration)||(node instanceof TypeDeclaration))) { // find id
						ret=prefix;
						break;
					}
					prefix += "." + singNames[pos];	
					splitpos++;
				}
				// If not found, keep the whole name
				if (splitpos>=singNames.length) {
					return origName;
				}
			}
		} else {
			ret=origName;
			splitpos=1;
		}
		// Anything after the core id is one field or method per segment, in source order.
		for(;splitpos<singNames.length;splitpos++)
			fieldsOrMethods.add(singNames[splitpos]);
		return ret;
	}
	
	public static ExprNode constructExprNodeFromID(String etext,
			List<ExprNode> st) {
		List<String> fldOrMtds=new ArrayList<String>();
		String idName=VariableNameUtils.SplitNameToFieldOrMethod(etext, Demo.projectExt.packageTypes, fldOrMtds);
		TypeForExprNode exprType=null;
		ExprNode ret=null;
		if(fldOrMtds.size()>0){
			ret=ExprNodeFactory.createID(idName, null);
			// field or method
			for(int i=0;i<fldOrMtds.size()-1;i++){
				ret=ExprNodeFactory.createFieldAccessExpr(fldOrMtds.get(i), ret);
			}
			if(st!=null){
				ret=ExprNodeFactory.createMemberFunctionCall(fldOrMtds.get(fldOrMtds.size()-1), ret, st);
			}
			else
				ret=ExprNodeFactory.createFieldAccessExpr(fldOrMtds.get(fldOrMtds.size()-1), ret);
		}
		else if(st!=null){
			//methodName
			ret=ExprNodeFactory.createFunctionCallExprNode(idName, true, st);
		}else{
			ret=ExprNodeFactory.createID(idName,null);
			// A null result means etext yielded no usable identifier.
			if(ret.text==null)
				ret=null;
		}
		return ret;
	}

}
