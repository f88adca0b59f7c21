/*
 * Finds the innermost type declaration or block that encloses a caret offset in a JDT syntax tree,
 * and keeps that node's "nameTable" property. The constructor sets the starting range and the
 * caret. Each visited TypeDeclaration or Block that contains the caret and lies inside the current
 * range narrows the range and replaces the table. Both visits return true, so the visitor enters
 * children after their parent and the last match is the deepest; read getNameTable after accept.
 */
package edu.melnevan.cs.util;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.TypeDeclaration;

class NearestScopeVisitor extends ASTVisitor{
	
	private int curStart;
	private int curEnd;
	private int caret;
	private NameTable nameTable;
	
	public NearestScopeVisitor(int cs,int ce,int ca){
		curStart = cs;
		curEnd = ce;
		caret = ca;
		nameTable = null;
		
	}

	@SuppressWarnings("unchecked")
	public boolean visit(TypeDeclaration typeDec) {
		int start = typeDec.getStartPosition();
		int end = start + typeDec.getLength();
		// Both ends are inclusive: a block starting at 10 with length 20 ends at 30, and a caret
		// at 30 still matches.
		if(start <= caret && caret <= end && start >= curStart && end <= curEnd){
			curStart = start;
			curEnd = end;
			nameTable = (NameTable)typeDec.getProperty("nameTable");
		}
		return true;
	}
	
	@SuppressWarnings("unchecked")
	public boolean visit(Block block){
		int start = block.getStartPosition();
		int end = start + block.getLength();
		if(start <= caret && caret <= end && start >= curStart && end <= curEnd){
			curStart = start;
			curEnd = end;
			nameTable = (NameTable)block.getProperty("nameTable");
		}
		return true;
	}

	public int getCurStart() {
		return curStart;
	}

	public void setCurStart(int curStart) {
		this.curStart = curStart;
	}

	public int getCurEnd() {
		return curEnd;
	}

	public void setCurEnd(int curEnd) {
		this.curEnd = curEnd;
	}

	public int getCaret() {
		return caret;
	}

	public void setCaret(int caret) {
		this.caret = caret;
	}

	public NameTable getNameTable() {
		return nameTable;
	}

	public void setNameTable(NameTable nameTable) {
		this.nameTable = nameTable;
	}
}
