/*
 * Visits each block and inserts, at the first program point inside it, one newMem formula per
 * variable recorded in the block's nameTable property. Each formula is built from &name and the
 * program point just before the block.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.EnhancedForStatement;

public class AddNewMemFormulaVisitor extends ASTVisitor { 
	
	public boolean visit(Block blk) {
		int pptBeforeBlk = Demo.project.getPPTBeforeStatement(blk);
		// Returning false skips the block's children when its program points cannot be resolved.
		if (pptBeforeBlk == -1) {
			System.err.println("I can not find the ppt before the block" + blk.toString());
			return false;
		}
		
		List<Integer> sucPpts = Demo.project.getSuccs(pptBeforeBlk);
		// The point before the block must have exactly one successor, which is taken as the
		// block's first point.
		if (sucPpts.size() != 1) {
			System.err.println("I can not find the first program point in the block" + blk.toString());
			return false;
		}
		
		int ppt = sucPpts.get(0);
		
  	  	NameTable nt = (NameTable)blk.getProperty("nameTable");
  	  	for (VariableInfo vi : nt.getContent())  	  	
  	  	{
  	  		int formulaId = -1;
  	  		ExprNode idExpr = ExprNodeFactory.createID(vi.getName(), null);
  	  		ExprNode refExpr = ExprNodeFactory.create("&", idExpr);
  	  		ExprNode newMemExpr = ExprNodeFactory.createNewMemExprNode(refExpr, pptBeforeBlk);
  	  		Formula formula = new Formula(formulaId, newMemExpr.getText2(), true);
  	  		FormulaUtils.InsertFormula(ppt, formula);
  	  	}
  	  	
  	  	return true;
	}	

	/**
	 * Returning false also skips the loop body, so blocks inside enhanced for loops get no
	 * formulas.
	 */
	public boolean visit(EnhancedForStatement efst) {
		//遍历的过程中不遍历EnhancedForStatement
		return false;
	}	
	 
}
