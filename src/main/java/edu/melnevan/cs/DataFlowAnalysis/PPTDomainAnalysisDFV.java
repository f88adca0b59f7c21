package edu.melnevan.cs.DataFlowAnalysis;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFV;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.ui.Demo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * The set of program points known to be executed before the current point on every path.
 */
public class PPTDomainAnalysisDFV extends DFV {
	Set<Integer>	domPPTs	= new HashSet<>();

	PPTDomainAnalysisDFV() {

	}

	Set<Integer> getDomSet() {
		return domPPTs;
	}

	/**
	 * meet with 'set intersection' at control flow joins.
	 * 
	 * @param dfv
	 * @return whether this value was modified
	 */
	@Override
	public boolean meet(DFV dfv) {
		PPTDomainAnalysisDFV pdDfv = (PPTDomainAnalysisDFV) dfv;
		// When the other set already contains all of ours, the intersection equals our set and
		// nothing changes.
		if (pdDfv.domPPTs.containsAll(this.domPPTs)) {
			// not modified, nothing changes
			return false;
		} else {
			// modified
			Set<Integer> newDoms = new HashSet<>();
			for (Integer i : domPPTs) {
				if (pdDfv.domPPTs.contains(i)) {
					newDoms.add(i);
				}
			}
			domPPTs = newDoms;
			return true;

		}

	}

	/**
	 * For assignment, we should add the assignment position to the PPTDomain,
	 * which can be used to prove "this statement is always executed before this
	 * formula".
	 */
	public DFV transferAndGenerate(Expression exp) {
		PPTDomainAnalysisDFV dfv2 = (PPTDomainAnalysisDFV) this.clone();
		// Adds the point just before the assignment expression.
		int pptBefore = Demo.project.getPPTBeforeExp(exp);
		dfv2.domPPTs.add(pptBefore);
		return dfv2;
	}

	/**
	 * For VariableDeclaration, we add the position of its initializer to the
	 * PPTDomain; a declaration without initializer leaves the value unchanged.
	 * 
	 */
	public DFV transferAndGenerate(VariableDeclarationFragment vdf) {
		PPTDomainAnalysisDFV dfv2 = (PPTDomainAnalysisDFV) this.clone();
		Expression initializer = vdf.getInitializer();
		if (initializer == null) {
			return dfv2;
		}
		int pptBefore = Demo.project.getPPTBeforeExp(initializer);
		dfv2.domPPTs.add(pptBefore);
		return dfv2;
	}

	public void lift(Integer ppt) {

	}

	/**
	 * @return deep-copied clone
	 */
	@Override
	public DFV clone() {
		// The copy gets its own set, so adding to it never changes the source.
		PPTDomainAnalysisDFV ret = new PPTDomainAnalysisDFV();
		ret.domPPTs = new HashSet<Integer>();
		for (Integer i : this.domPPTs) {
			ret.domPPTs.add(i);
		}
		return ret;
	}

	public String toString() {
		return domPPTs.toString();
	}

	/**
	 * This analysis produces no formulas; callers get null, not an empty list.
	 */
	public List<Formula> toFormulas(int ppt) {
		return null;
	}

	public List<Formula> toFormulasDiff(DFV dfv, int ppt) {
		return null;
	}

	// The boundary Dfv has an empty set of dominating points.
	@Override
	public DFV getBoundary() {
		PPTDomainAnalysisDFV bnd = new PPTDomainAnalysisDFV();
		return bnd;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PPTDomainAnalysisDFV))
			return false;
		return this.domPPTs.equals(((PPTDomainAnalysisDFV) obj).domPPTs);
	}

	@Override
	public DFV transferAndGenerate(Statement stat) {
		return this.clone();

	}
}
