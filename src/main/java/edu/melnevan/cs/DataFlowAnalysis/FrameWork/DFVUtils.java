/*
 * Builds a table that gives each variable of a method an integer ID, and resolves AST names to
 * VariableInfo. The tables come from the "nameTable" property on method, block, enhanced-for and
 * type nodes. The constructor builds the list once, and the ID lookups return the position of a
 * resolved VariableInfo in that list, compared by reference.
 */
package edu.melnevan.cs.DataFlowAnalysis.FrameWork;

import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.util.NameTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.WhileStatement;

public class DFVUtils {
	List<VariableInfo> tableOfAllVars;
	MethodDeclaration theMtd;

	public DFVUtils(MethodDeclaration mtd) {
		theMtd = mtd;
		tableOfAllVars = getAllNameTable(mtd);
	}

	/**
	 * 收集成员函数类内所有变量
	 */
	public static List<VariableInfo> getAllNameTable(MethodDeclaration mtd) {
		// The order sets the IDs: parameters come first, then block variables in pre-order of the
		// statement tree. For example, parameters (a, b) and a body declaring x give IDs 0, 1, 2.
		List<VariableInfo> allNameTable = new ArrayList<VariableInfo>();
		Statement blk = mtd.getBody();
		NameTable argTable = (NameTable) mtd.getProperty("nameTable");

		if (argTable != null) {
			for (VariableInfo vi : argTable.getContent()) {
				allNameTable.add(vi);
			}
		}
		// A null body, as for an abstract method, adds nothing, since null fails every instanceof
		// test in the recursion.
		getAllNameTableRec(blk, allNameTable);
		return allNameTable;
	}

	/**
	 * 收集成员函数类内所有变量和域
	 */
	public static List<VariableInfo> getAllNameAndMemberVariableTable(MethodDeclaration mtd) {
		List<VariableInfo> allNameTable = new ArrayList<VariableInfo>();
		Statement blk = mtd.getBody();
		NameTable argTable = (NameTable) mtd.getProperty("nameTable");

		if (argTable != null) {
			for (VariableInfo vi : argTable.getContent()) {
				allNameTable.add(vi);
			}
		}
		getAllNameTableRec(blk, allNameTable);

		// 找到所在的类声明
		ASTNode cur = mtd;
		// Only a TypeDeclaration stops the walk, so a method in an anonymous class or an enum
		// takes the fields of the nearest enclosing TypeDeclaration. The fields are appended after
		// all locals.
		while (cur != null) {
			if (cur instanceof TypeDeclaration) {
				break;
			}
			cur = cur.getParent();
		}
		if (cur != null) {// 找到类声明了
			NameTable ntab = (NameTable) cur.getProperty("nameTable");

			for (VariableInfo vi : ntab.getContent()) {
				allNameTable.add(vi);
			}
		}
		return allNameTable;
	}

	/**
	 * Descends only through blocks, enhanced-for, do, for, if and while statements, so variables
	 * declared inside any other kind of statement are not collected. A missing else branch arrives
	 * as null and simply returns.
	 */
	private static void getAllNameTableRec(Statement st, List<VariableInfo> resultTable) {
		if (st instanceof Block) {
			NameTable ntBlock = (NameTable) st.getProperty("nameTable");
			for (VariableInfo vi : ntBlock.getContent()) {
				resultTable.add(vi);
			}
			for (Object s : ((Block) st).statements()) {
				getAllNameTableRec((Statement) s, resultTable);
			}
		} else if (st instanceof EnhancedForStatement) {
			// The enhanced-for node has its own table for the loop variable, which is read before
			// its body.
			NameTable ntBlock = (NameTable) st.getProperty("nameTable");
			for (VariableInfo vi : ntBlock.getContent()) {
				resultTable.add(vi);
			}
			getAllNameTableRec(((EnhancedForStatement) st).getBody(), resultTable);
		} else if (st instanceof DoStatement) {
			getAllNameTableRec(((DoStatement) st).getBody(), resultTable);
		} else if (st instanceof ForStatement) {
			getAllNameTableRec(((ForStatement) st).getBody(), resultTable);
		} else if (st instanceof IfStatement) {
			getAllNameTableRec(((IfStatement) st).getThenStatement(), resultTable);
			getAllNameTableRec(((IfStatement) st).getElseStatement(), resultTable);
		} else if (st instanceof WhileStatement) {
			getAllNameTableRec(((WhileStatement) st).getBody(), resultTable);
		}
	}

	Hashtable<Name, Integer> NameToMethod = new Hashtable<Name, Integer>();

	/**
	 * Returns -1 both when the name does not resolve and when it resolves to a variable outside
	 * tableOfAllVars, such as a field.
	 */
	public Integer GetIDOfNameD(Name varName) {
		if (NameToMethod.containsKey(varName))
			return NameToMethod.get(varName);
		else {
			VariableInfo vinfo = GetVInfoOfName((Name) varName);
			if (vinfo != null) {
				for (int tableCnt = tableOfAllVars.size(), i = 0; i < tableCnt; i++) {
					if (tableOfAllVars.get(i) == vinfo) {
						return i;
					}
				}
				return -1;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Same lookup as GetIDOfNameD, but it starts from a name string and a node, and prints which
	 * of the two failures occurred.
	 */
	public Integer GetIDOfName(ASTNode ast, String varName) {
		VariableInfo vinfo = GetVInfoOfName(ast, varName);
		if (vinfo != null) {
			for (int tableCnt = tableOfAllVars.size(), i = 0; i < tableCnt; i++) {
				if (tableOfAllVars.get(i) == vinfo) {
					return i;
				}
			}
			System.out.println(varName + " not found in table!");
			return -1;
		} else {
			System.out.println(varName + " info not found!");
			return -1;
		}
	}

	public static VariableInfo GetVInfoOfName(Name varName) {
		// Uses the fully qualified text, so a qualified name such as a.b is looked up as one
		// string.
		return (GetVInfoOfName(varName, varName.getFullyQualifiedName()));
	}

	public static VariableInfo GetVInfoOfName(ASTNode ast, String varName) {
		VariableInfo vinfo = null;

		// Walks outward through the enclosing scopes and stops at the first table that knows the
		// name, so a local shadows a parameter or field of the same name.
		for (ASTNode curAST = ast; curAST != null; curAST = curAST.getParent()) {
			if (curAST instanceof Block || curAST instanceof MethodDeclaration || curAST instanceof TypeDeclaration
					|| curAST instanceof EnhancedForStatement) {
				NameTable curTable = (NameTable) curAST.getProperty("nameTable");
				vinfo = curTable.searchNameInCurTable(varName);
				if (vinfo != null) {
					break;
				}
			}
		}
		return vinfo;
	}

	public static List<String> getAliasPointerNames(MethodDeclaration mtd) {
		return null;
	}

}
