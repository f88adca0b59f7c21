/*
 * Tracks a relation between every pair of pointer names in one method as a square matrix of
 * lattice values, one row and one column per name from DFVUtils.getAliasPointerNames. The method
 * constructor starts every cell at unknown. The copy constructor duplicates the matrix while
 * sharing the name list, and clone relies on it. Meet folds another value of the same method into
 * this one cell by cell through the meetValues table.
 */
package edu.melnevan.cs.DataFlowAnalysis;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFV;
import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFVUtils;
import edu.melnevan.cs.model.Formula;

import java.util.List;

import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class PointerAliasAnalysisDFV extends DFV {
	int[][]				dfValues;
	int					pointerCnt;
	List<String>		PointerNames;
	// The lattice values are:
	static final int	unknown			= 0;
	static final int	alias			= 1;
	static final int	notalias		= 2;
	static final int	both			= 3;
	// meet result table, indexed by the two lattice values
	static final int[][] meetValues= new int[][]{{0,1,2,3},{1,1,3,3},{2,3,2,3},{3,3,3,3}};
	// the data analysis is supposed: the mtd is fixed. variables are fixed
	// order.
	public PointerAliasAnalysisDFV(MethodDeclaration mtd) {
		super(mtd);
		PointerNames = DFVUtils.getAliasPointerNames(mtd);
		pointerCnt = PointerNames.size();
		// Cell [i][j] holds the relation between PointerNames.get(i) and PointerNames.get(j), so
		// the indices follow the order of the name list.
		dfValues = new int[pointerCnt][pointerCnt];
		for (int i = 0; i < pointerCnt; i++)
			for (int j = 0; j < pointerCnt; j++) {
				dfValues[i][j] = unknown;
			}
	}
	/**
	 * Copies the matrix cell by cell, so a copy can be changed without touching its source, while
	 * the name list object stays shared.
	 */
	public PointerAliasAnalysisDFV(PointerAliasAnalysisDFV dfv) {
		this.pointerCnt	= dfv.pointerCnt;
		this.PointerNames = dfv.PointerNames;
		this.dfValues	= new int[this.pointerCnt][this.pointerCnt];
		for (int i = 0; i < pointerCnt; i++)
			for (int j = 0; j < pointerCnt; j++) {
				this.dfValues[i][j] = dfv.dfValues[i][j];
			}
	}

	@Override
	public boolean meet(DFV dfv) {
		for (int i = 0; i < pointerCnt; i++)
			for (int j = 0; j < pointerCnt; j++) {
				// The other value must come from the same method: a smaller matrix there would
				// throw an index error. For example, alias (1) meeting notalias (2) gives
				// meetValues[1][2] = 3 (both).
				this.dfValues[i][j] = meet(dfValues[i][j],
						((PointerAliasAnalysisDFV) dfv).dfValues[i][j]);
			}
		return false;
	}

	private int meet(int v1, int v2) {
		// Row and column 0 are the identity, so unknown yields the other value, and row 3 is all
		// 3, so both absorbs anything. The table is symmetric, so argument order does not matter.
		// Values outside 0..3 throw an index error.
		return meetValues[v1][v2];
	}

	@Override
	public DFV transferAndGenerate(Expression exp) {
		 if (exp instanceof Assignment){
		 Expression left=((Assignment)exp).getLeftHandSide();
		 Expression right=((Assignment)exp).getRightHandSide();
		 List<String> aliasPointerNames=GetPossiblePointerString(left);
		 String aliasPointerName=GetPointerString(right);
		 if (right instanceof ArrayCreation
		 || right instanceof ArrayInitializer
		 || right instanceof ClassInstanceCreation
		 || right instanceof MethodInvocation
		 || right instanceof SuperMethodInvocation) {
			
		 }
		 }else if(exp instanceof ClassInstanceCreation||
		 	exp instanceof MethodInvocation||
		 	exp instanceof SuperMethodInvocation){
			
		 }
		return this.clone();
	}
	/**
	 * @param left(Expression)
	 *            :the left side of Assignment operator
	 * @return The possible PointerNames in left side
	 */
	private List<String> GetPossiblePointerString(Expression left){
		return null;
	}
	/**
	 * @param left
	 *            (Expression) : The right side of Assignment
	 * @return The pointer name on the right side
	 */
	private String GetPointerString(Expression left){
		return null;
	}
	@Override
	public DFV transferAndGenerate(VariableDeclarationFragment vdf) {
		return null;
	}

	@Override
	public void lift(Integer ppt) {
		
	}

	@Override
	public DFV clone() {
		PointerAliasAnalysisDFV ret = new PointerAliasAnalysisDFV(this);
		return ret;
	}

	@Override
	public String toString() {
		String ret="";
		// Only the lower triangle and diagonal are visited (j <= i), so each unordered pair is
		// looked at once.
		for (int i=0;i<pointerCnt;i++)
			for(int j=0;j<=i;j++){
				if (dfValues[i][j]==alias) 
					ret=" ("+PointerNames.get(i)+","+PointerNames.get(j)+"alias ) \n";
				else if (dfValues[i][j]==notalias) ret="("+PointerNames.get(i)+","+PointerNames.get(j)+"not alias )";
			}
		return ret;
	}

	@Override
	public List<Formula> toFormulas(int ppt) {
		return null;
	}

	@Override
	public List<Formula> toFormulasDiff(DFV origDfv, int ppt) {
		return null;
	}

	@Override
	public DFV transferAndGenerate(Statement stat) {
		// Returns a copy, not this, so the caller can modify the result without changing the input
		// state.
		return this.clone();
	}
}
