/*
 * AST visitor that tallies methods and loop statements into one LoopInfo created in its
 * constructor. Each visit returns true, so traversal continues into bodies and nested loops are
 * counted too. The counters rise once per loop statement, not once per method: a method containing
 * two while loops adds 2 to both the loop and the while counts. For each loop it also walks up to
 * the nearest enclosing method or type declaration and prints that location followed by the loop's
 * source text.
 */
package edu.melnevan.cs.util.info;

import edu.melnevan.cs.util.MethodUtils;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.WhileStatement;

public class LoopInfoVisitor extends ASTVisitor {

	private LoopInfo loopinfo;
	
	public LoopInfoVisitor() {
		super();
		
		setLoopinfo(new LoopInfo());
	}
	
	private void setLoopinfo(LoopInfo loopInfo) {
		this.loopinfo = loopInfo;
	}

	public LoopInfo getLoopinfo() {
		return loopinfo;
	}

	/**
	 * Counts every MethodDeclaration reached, which in JDT includes constructors and methods of
	 * nested types.
	 */
	public boolean visit(MethodDeclaration md) {
		loopinfo.incMethodCount();
		
		// Returning true lets the traversal reach loops inside the method body.
		return true;
	}

	public void endVisit(MethodDeclaration md) {
		
	}


	public boolean visit(ForStatement fs) {
		ASTNode cur = fs;
		// Stops at the first method or type declaration above the loop. An anonymous class body is
		// neither, so the walk continues to the method that contains it. If the walk reaches the
		// tree root without a match, cur becomes null and neither location message prints, only
		// the loop text.
		while(cur!=null && !(cur instanceof MethodDeclaration) && !(cur instanceof TypeDeclaration)) {
			cur = cur.getParent();
		}
		
		if(cur instanceof MethodDeclaration) {
			System.out.println("Find For Statement in the method: " + 
													MethodUtils.getMethodIdStr(  (MethodDeclaration)cur ) + "\n");
		}
		else if(cur instanceof TypeDeclaration) {
			System.out.println("Find For Statement in the type declaration: " + 
					                      ((TypeDeclaration)cur).getName().getFullyQualifiedName() + "\n");
		}

		System.out.println( fs.toString() );
		
		// A basic for raises the basic, for and total counters. The enhanced-for visit raises for
		// instead of basic, so the for count always equals basic plus enhanced.
		loopinfo.incBasicForloopMethodCount();
		loopinfo.incForloopMethodCount();
		loopinfo.incLoopMethodCount();
		
		return true;
	}

	public void endVisit(ForStatement fs) {
		
	}


	public boolean visit(EnhancedForStatement efs) {
		ASTNode cur = efs;
		
		while(cur!=null && !(cur instanceof MethodDeclaration) && !(cur instanceof TypeDeclaration)) {
			cur = cur.getParent();
		}

		if(cur instanceof MethodDeclaration) {
			System.out.println("Find For Statement in the method: " + 
					                    MethodUtils.getMethodIdStr(  (MethodDeclaration)cur ) + "\n"  );
		}
		else if(cur instanceof TypeDeclaration) {
			System.out.println("Find For Statement in the type declaration: " + 
					                      ((TypeDeclaration)cur).getName().getFullyQualifiedName() + "\n");
		}
		System.out.println( efs.toString() );
		
		// Uses the same three-counter pattern as the basic for loop but with the enhanced counter,
		// keeping the for total as the sum of both kinds.
		loopinfo.incForloopMethodCount();
		loopinfo.incLoopMethodCount();
		loopinfo.incEnhancedForloopMethodCount();

		return true;
	}

	public void endVisit(EnhancedForStatement efs) {
		
	}

	
	public boolean visit(WhileStatement ws) {
		ASTNode cur = ws;
		
		while(cur!=null && !(cur instanceof MethodDeclaration) && !(cur instanceof TypeDeclaration)) {
			cur = cur.getParent();
		}

		if(cur instanceof MethodDeclaration) {
			System.out.println("Find For Statement in the method: " + 
					                    MethodUtils.getMethodIdStr(  (MethodDeclaration)cur ) + "\n" );
		}
		else if(cur instanceof TypeDeclaration) {
			System.out.println("Find For Statement in the type declaration: " + 
					                      ((TypeDeclaration)cur).getName().getFullyQualifiedName() + "\n");
		}
		System.out.println( ws.toString() );
		
		// While and do-while loops raise only their own counter and the total, never the for
		// counters.
		loopinfo.incWhileloopMethodCount();
		loopinfo.incLoopMethodCount();

		return true;
	}

	public void endVisit(WhileStatement ws) {
		
	}

	public boolean visit(DoStatement ds) {
		ASTNode cur = ds;
		
		while(cur!=null && !(cur instanceof MethodDeclaration) && !(cur instanceof TypeDeclaration)) {
			cur = cur.getParent();
		}

		if(cur instanceof MethodDeclaration) {
			System.out.println("Find For Statement in the method: " + 
					                    MethodUtils.getMethodIdStr(  (MethodDeclaration)cur ) + "\n" );
		}
		else if(cur instanceof TypeDeclaration) {
			System.out.println("Find For Statement in the type declaration: " + 
					                      ((TypeDeclaration)cur).getName().getFullyQualifiedName() + "\n");
		}
		System.out.println( ds.toString());
		
		// Kept separate from the while counter, so the report can show while and do-while counts
		// apart.
		loopinfo.incDowhileloopMethodCount();
		loopinfo.incLoopMethodCount();

		return true;
	}

	public void endVisit(DoStatement ds) {
		
	}
}
