/*
 * Abstract data-flow value that ForwardAnalysisAlgorithm propagates: subclasses define the join
 * (meet), a transfer per kind of edge, lifting at a program point, cloning and conversion to
 * formulas. A statement edge defaults to an unchanged clone.
 */
package edu.melnevan.cs.DataFlowAnalysis.FrameWork;

import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.VariableInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public abstract class DFV implements Cloneable {

	/**
	 * Shared by every instance and every analysis run; Initialization replaces it with an empty
	 * set, so calling it on any one instance resets it for all of them.
	 */
	protected static Set<Formula> formulasUsedInLifting = new HashSet<Formula>();

	public void Initialization() {
		formulasUsedInLifting = new HashSet<Formula>();
	}

	public DFV(MethodDeclaration mtd) {
	}

	public DFV() {
	}

	public abstract boolean meet(DFV other);

	/*
	 * Abstract transfer function for connections that carry an expression.
	 */
	public abstract DFV transferAndGenerate(Expression exp);

	public abstract DFV transferAndGenerate(VariableDeclarationFragment vdf);

	public DFV transferAndGenerate(Statement stat) {
		return this.clone();
	}

	public abstract void lift(Integer ppt);

	public abstract DFV clone();

	public abstract String toString();

	public abstract List<Formula> toFormulas(int ppt);

	public DFV getBoundary() {
		return null;
	}

	/**
	 * Matches by reference rather than equals, so an equal but distinct VariableInfo gives -1.
	 */
	public static int getIdOfVI(List<VariableInfo> vars, VariableInfo vi) {
		for (int i = 0; i < vars.size(); i++)
			if (vars.get(i) == vi)
				return i;
		return -1;
	}

	public abstract List<Formula> toFormulasDiff(DFV other, int ppt);
}
