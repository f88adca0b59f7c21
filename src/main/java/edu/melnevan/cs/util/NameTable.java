/*
 * Holds one scope of variable entries linked to a parent scope. A lookup checks the current table
 * first and then goes outward through the parents, so inner names shadow outer ones. A table tied
 * to a method also falls back to that method's assertion variables and returns them as new boolean
 * entries.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.core.dom.MethodDeclaration;

public class NameTable {

	private NameTable parent;
	/**
	 * Set to null by clearTableContent, after which addContent refuses new entries.
	 */
	LinkedList<VariableInfo> tableContent;

	MethodDeclaration mtd = null;

	@Override
	public String toString() {
		if (tableContent != null) {
			return tableContent.toString();
		} else
			return "empty name table!";

	}

	public NameTable() {
		parent = null;
		tableContent = new LinkedList<VariableInfo>();
	}

	public NameTable getParent() {
		return parent;
	}

	public void setParent(NameTable parent) {
		this.parent = parent;
	}

	public void clearTableContent() {
		tableContent = null;
	}

	public boolean addContent(VariableInfo val) {
		if (tableContent == null) {
			return false;
		}
		tableContent.add(val);
		return true;
	}

	public LinkedList<VariableInfo> getContent() {
		return tableContent;
	}

	/**
	 * Appends the other table's entry objects themselves, not copies.
	 */
	public void CombineNameTable(NameTable otherNT) {
		tableContent.addAll(otherNT.tableContent);
	}

	public VariableInfo searchNameInCurTable(String name) {
		for (VariableInfo vinfo : tableContent) {
			if (vinfo.getName().equals(name)) {
				return vinfo;
			}
		}
		// The fallback builds a fresh boolean entry on each hit and does not add it to the table.
		if (mtd != null) {
			String mtdId = MethodUtils.getMethodIdStr(mtd);
			MethodModel mm = Demo.projectExt.methodModels.get(mtdId);
			List<AssertionVariable> avs = mm.getAssertionVariables();
			for (AssertionVariable av : avs) {
				if (av.getName().equals(name)) {
					VariableInfo vi = new VariableInfo();
					vi.setName(name);
					TypeForExprNode t = new TypeForExprNode();
					t.makebool();
					vi.setType(t);
					vi.setAssertVarFlag(true);
					return vi;
				}
			}
		}
		return null;
	}

	/**
	 * Matches by identity and returns -1 when absent; each get(i) walks the linked list.
	 */
	public Integer searchVInfo(VariableInfo vinfo) {
		for (int i = 0; i < tableContent.size(); i++) {
			if (tableContent.get(i) == vinfo) {
				return i;
			}
		}
		return -1;
	}

	public VariableInfo search(String name) {
		NameTable nameTable = this;
		while (nameTable != null) {
			VariableInfo vi = nameTable.searchNameInCurTable(name);
			if (vi != null) {
				return vi;
			}
			nameTable = nameTable.getParent();
		}
		return null;
	}

	/**
	 * Only proper ancestors count, so a table is not enclosed by itself.
	 */
	public boolean isEnclosedBy(NameTable enclosingNT) {
		NameTable curNT = this.getParent();
		while (curNT != null) {
			if (curNT == enclosingNT) {
				return true;
			}
			curNT = curNT.getParent();
		}
		return false;
	}

	public void setMtd(MethodDeclaration md) {
		mtd = md;

	}

	/**
	 * Looks only at this table, not at its parents.
	 */
	public List<String> getPointerVariables() {
		List<String> list = new ArrayList<String>();
		for (VariableInfo vi : this.tableContent) {
			if (vi.getType().isPointer())
				list.add(vi.getName());
		}
		return list;
	}
}
