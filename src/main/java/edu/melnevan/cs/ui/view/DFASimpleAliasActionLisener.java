/*
 * Runs a forward data-flow analysis with a SimplePointerAliasDFV over the method shown in a
 * MethodView when an action fires. The method id is resolved to its declaration through
 * Demo.project.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.ForwardAnalysisAlgorithm;
import edu.melnevan.cs.DataFlowAnalysis.SimplePointerAliasDFV;
import edu.melnevan.cs.ui.Demo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.eclipse.jdt.core.dom.MethodDeclaration;

public class DFASimpleAliasActionLisener implements ActionListener {

	MethodView mtdv;
	public DFASimpleAliasActionLisener(MethodView mv) {
		mtdv = mv;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		String mtdId = mtdv.getMethodId();
		MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(mtdId);
		// An id with no declaration is reported on standard error, and nothing else happens.
		if (mtdDec == null) {
			System.err.println("The method is not defined in the project: "
					+mtdId);
			return;
		}
		
		SimplePointerAliasDFV dfv = new SimplePointerAliasDFV(mtdDec);
		
		ForwardAnalysisAlgorithm faAlg = new ForwardAnalysisAlgorithm(Demo.project, mtdDec, dfv);
		// The two-phase run precedes the write-back on the same algorithm object; no view reload
		// follows.
		faAlg.TwoPhaseExecution();
		faAlg.WriteBackAfterTwoPhaseExecution();
		
	}

}
