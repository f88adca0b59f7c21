/*
 * Helper routines for the while-loop analysis. They compute a loop's written memory over the
 * stretch from before the condition (or the body start when there is no condition) to after the
 * body, and they classify that memory. An entry counts as fixed when a simple weakest-precondition
 * pass over that stretch returns it unchanged. A third routine rejects loops that carry break or
 * return statements and delegates the rest to the loop utilities, discarding any result that still
 * holds the "unknown" constant.
 */
package edu.melnevan.cs.util.WeakestPrecondition;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.PathAnalysisUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.WhileStatement;

public class WhileStatementUtils {

	public static List<ExprNode> getMemoryModifiedByBody(MethodDeclaration mtd,
			WhileStatement wst, Set<Object> dependencies) {

		Statement body = wst.getBody();
		// An empty body writes nothing, so an empty list is returned without consulting the path
		// analysis.
		if(body instanceof EmptyStatement) {
			return new ArrayList<ExprNode>();
		}
		
		int pptBeforeBody = Demo.project.getPPTBeforeStatement(body);
		int pptAfterBody = Demo.project.getPPTAfterStatement(body);
		
		int pptStart;
		
		Expression cond = wst.getExpression();
		
		// When a condition exists the range starts before it, so any writes made while evaluating
		// the condition are counted with the body's.
		if(cond!=null) {
			pptStart = Demo.project.getPPTBeforeExp(cond);
		} else {
			pptStart = pptBeforeBody;
		}

		ExprNode modifiedMemory = 
				PathAnalysisUtils.GetModifiedMemoryExpression(pptAfterBody, pptStart, dependencies);
		
		// Null is the failure signal that prepareForWPC_Basic turns into a false return.
		if(modifiedMemory == null) {
			System.err.println("Can not get memory modified by " + wst.getBody().toString());
			return null;
		} else {
			// Splits the combined modified-memory expression into separate memory expressions, one
			// list entry each.
			List<ExprNode> flatterredMemExpr = MemoryUtils.FlatterMemExpr(modifiedMemory);
			return flatterredMemExpr;
		}
		
	}

	/**
	 * Returns false at the first memory whose precondition cannot be computed, leaving the output
	 * lists partly filled; otherwise every entry of memList lands in exactly one of constantMem or
	 * oddMem.
	 */
	public static boolean classifyModifiedMemories(List<ExprNode> memList,
                                                   List<ExprNode> constantMem,
                                                   List<ExprNode> iteMem,
                                                   List<ExprNode> oddMem,
                                                   WhileStatement wst,
                                                   MethodDeclaration mtd,
                                                   Set<Object> dependencies) {
		int pptBeforeBody = Demo.project.getPPTBeforeStatement(wst.getBody());
		int pptAfterBody = Demo.project.getPPTAfterStatement(wst.getBody());
		ExprNode prevMMem; 
		Expression cond = wst.getExpression();
		
		// Uses the same start point rule as getMemoryModifiedByBody, so both methods analyse the
		// same stretch of code.
		int pptStart;
		
		if(cond!=null) {
			pptStart = Demo.project.getPPTBeforeExp(cond);
		} else {
			pptStart = pptBeforeBody;
		}
		
		
		for(ExprNode mmem: memList) {
			// Pushes the memory expression backward through one pass of condition and body. If it
			// comes back equal (by equals) to itself, the loop does not change what it denotes and
			// it counts as fixed; any other result makes it unexpected.
			prevMMem = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(mmem,
					pptAfterBody, pptStart, true, dependencies);
			
			if(prevMMem == null) {
				return false;
			} else if(!prevMMem.equals(mmem)) {
				oddMem.add(mmem);
			} else {
				constantMem.add(mmem);
			}
		}
		
		return true;
	}

	
    
	/**
	 * Only treats while statements without break or return statements;
	 * returns null for the others and when the result contains an unknown value.
	 */
	public static ExprNode ComputEquivExprNodeBeforeTreatedLoopWhileOverInterv(
			MethodDeclaration mtd, WhileStatement st, ExprNode sucExp, List<ExprNode> retExps,
			Set<Object> dependencies) {
		// Both properties must already be attached to st; their sizes decide whether the loop is
		// handled at all.
		List<Integer> BreakList  = (List<Integer>) st.getProperty("BreakList");
		List<Integer> ReturnList = (List<Integer>) st.getProperty("ReturnList");
		
		if((BreakList.size()>0)||(ReturnList.size()>0)) {
			System.out.println("While statements with break/return statements are not treated now!");
			return null;
		}
		
		ExprNode ret = LoopStatementUtils.ComputeEquivExprNodeBeforeTreatedLoopDispiteBreakReturn(st, sucExp, dependencies);
		
		// Compares against a freshly built "unknown" constant, the marker that stands for a value
		// left undetermined by a treated loop, so any result carrying it is rejected.
		if(ret == null || ret.contains(ExprNodeFactory.createConst("unknown"))) {
			return null;
		} else {
			return ret;
		}
	}
	
}
