/*
 * Runs the object-equality analyses for the method shown in a MethodView when an action fires. It
 * first builds and prints a kill-set interprocedural analysis and an object-equality
 * interprocedural analysis that wraps it. Next it runs two forward analyses over the method, each
 * with its own algorithm object, and each followed by its write-back. The
 * CopyOfObjectEqualAnalysisDFV2 run happens first and the CopyOfObjectEqualAnalysisDFV run second.
 * Finally, the second run's value at the method's exit point is printed.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.ForwardAnalysisAlgorithm;
import edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis.CopyOfObjectEqualAnalysisDFV;
import edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis.CopyOfObjectEqualAnalysisDFV2;
import edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis.KillSetInterproceduralAnalysis;
import edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis.ObjectEqual2InterproceduralAnalysis;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.MethodUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.eclipse.jdt.core.dom.MethodDeclaration;

public class DFAObjectEqualActionLisener implements ActionListener {

	MethodView mtdv;
	public DFAObjectEqualActionLisener(MethodView mv) {
		mtdv = mv;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		
		String mtdId = mtdv.getMethodId();
		MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(mtdId);
		// An id with no declaration is reported on standard error, and none of the analyses run.
		if (mtdDec == null) {
			System.err.println("The method is not defined in the project: "
					+mtdId);
			return;
		}
		
		// 跨方法的杀死集分析
		KillSetInterproceduralAnalysis killSetInterproceduralAnalysis = new KillSetInterproceduralAnalysis();
		System.out.println(killSetInterproceduralAnalysis.toString());
		
		// The kill-set analysis built above is handed to this constructor, so it must exist first.
		ObjectEqual2InterproceduralAnalysis interproceduralAnalysis = new ObjectEqual2InterproceduralAnalysis(killSetInterproceduralAnalysis);
		System.out.println(interproceduralAnalysis.toString());
		
		// 方法内分析和测试跨方法分析
		CopyOfObjectEqualAnalysisDFV2 dfv2 = new CopyOfObjectEqualAnalysisDFV2(mtdDec);
		ForwardAnalysisAlgorithm faAlg2 = new ForwardAnalysisAlgorithm(Demo.project, mtdDec, dfv2);
		faAlg2.TwoPhaseExecution();
		faAlg2.WriteBackAfterTwoPhaseExecution();
		
		// 方法内分析
		CopyOfObjectEqualAnalysisDFV dfv = new CopyOfObjectEqualAnalysisDFV(mtdDec);
		ForwardAnalysisAlgorithm faAlg = new ForwardAnalysisAlgorithm(Demo.project, mtdDec, dfv);
		faAlg.TwoPhaseExecution();
		faAlg.WriteBackAfterTwoPhaseExecution();
		
		// 打印结果
		int exitPPT = Demo.project.getMethodExit(MethodUtils.getMethodIdStr(mtdDec));
		CopyOfObjectEqualAnalysisDFV exitDFV = (CopyOfObjectEqualAnalysisDFV)faAlg.getDFVs().get(exitPPT);
		System.out.println(exitDFV.toString());
	}

}
