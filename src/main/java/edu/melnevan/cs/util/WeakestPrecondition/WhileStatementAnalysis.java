/*
 * Runs the basic weakest-precondition step for one while loop. It collects the memory written by
 * the loop body and sorts it into fixed, iterative and unexpected memory, and it gives up unless
 * every entry is fixed. Each fixed memory is then paired with the constant "unknown", recorded as
 * the loop's modified-memory spec, and turned into formulas inserted at the point after the loop.
 * A single dependencies set is passed through every helper call, so all of them add to the same
 * collection.
 */
package edu.melnevan.cs.util.WeakestPrecondition;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.BindingException;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.StatementUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.WhileStatement;

public class WhileStatementAnalysis {
	
	/**
	 * Returns true only when the whole procedure finishes, and false after printing a reason at
	 * the first failed stage. Formulas are inserted only in the success case.
	 */
	public static boolean prepareForWPC_Basic(MethodDeclaration mtd, WhileStatement wst,
			List<ExprNode> extraPreConditions) throws BindingException {
		Set<Object> dependencies = new HashSet<Object>();
		
		// Fetched up front because it is the insertion point for every formula built at the end.
		int pptAfterLoop = Demo.project.getPPTAfterStatement(wst);
		// Step1: get the memories modified by the loop body
		List<ExprNode> memList = WhileStatementUtils.getMemoryModifiedByBody(mtd, wst, dependencies);
		// Null means the modified memory could not be computed. An empty body gives an empty list
		// instead, which passes every check and inserts no formulas.
		if(memList == null) {
			return false;
		}
		// Step2: classify the memories into fixed, iterative and unexpected ones
		List<ExprNode> constantMem = new ArrayList<ExprNode>();
		List<ExprNode> iteMem = new ArrayList<ExprNode>();
		List<ExprNode> oddMem = new ArrayList<ExprNode>();
		
		// Fills the three lists in place, so they must start empty for the checks below to mean
		// anything.
		boolean bSuccess = WhileStatementUtils.classifyModifiedMemories(memList,
				constantMem, iteMem, oddMem, wst, mtd, dependencies);
		
		if(!bSuccess) {
			System.err.println("Failed to classify the modified memories!");
			return false;
		}
		
		if(oddMem.size()>0) {
			System.out.println("There are some unexpected type of modified memories");
			System.out.println(oddMem.toString());
			return false;
		}

		if(iteMem.size()>0) {
			System.err.println("The basic procedure treate only the fixed memorys, but you got " +
					iteMem.get(0).toString());
			return false;
		}
		
		// every fixed memory gets an unknown value after the loop
		
		List<ExprNode> modiMems = new ArrayList<ExprNode>();
		List<ExprNode> newValueLst = new ArrayList<ExprNode>();

		// The two lists are kept in step, so index i of each refers to the same memory; the
		// printing loop and the formula builder read them pairwise.
		for(ExprNode mmem: constantMem) {
			ExprNode nValueExpr = ExprNodeFactory.createConst("unknown");
			modiMems.add(mmem);
			newValueLst.add(nValueExpr);
		}
		
		System.out.println("We find the modified memories modified by the following while-statement: \n"
							+ wst.toString());
		for(int i=0; i<modiMems.size(); i++) {
			ExprNode nv = newValueLst.get(i);
			System.out.println("The values relevant to " + modiMems.get(i).getText2() + " is set to:");
			System.out.println("--- " + nv.getText2());
		}
		
		// Records the spec on the statement before the formulas are built from the same memory
		// list.
		StatementUtils.setModifiedMemoryOfStatementAsSpec(wst, modiMems, dependencies);
		
		List<Formula>  formLst = 
				StatementUtils.getFormulasFromMemAndNewValueList(modiMems, newValueLst,
																wst, dependencies);
		
		for(Formula f:formLst) {
			FormulaUtils.InsertFormula(pptAfterLoop, f);
		}
		
		Demo.project.getPPTBeforeStatement(wst);
		
		System.out.println("The following statement is treated successfully:\n" +
							wst.toString());
	
		return true;
	}
}
