/*
 * Builds a summary for each method of Demo.project, keyed by its declaration, by running a forward
 * intraprocedural analysis and keeping the value at the method's exit point. All the work happens
 * in the constructor. It seeds every call-graph method, analyses the topologically sorted methods
 * once in that order, then runs a worklist that re-queues callers whenever a method's exit value
 * changes. Demo.project must be set before construction, and results are read back through
 * getMethodPos.
 */
package edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.ForwardAnalysisAlgorithm;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.encap.AbstractCallGraphNode;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.encap.SimpleCallGraphNode;
import edu.melnevan.cs.util.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.dom.MethodDeclaration;

public class KillSetInterproceduralAnalysis {
	/**
	 * Filled by the constructor for call-graph methods only; getMethodPos returns null for any
	 * other method.
	 */
	private Map<MethodDeclaration, KillSetAnalysisDFV> methodKillSetMap;
	public KillSetInterproceduralAnalysis(){
		methodKillSetMap = new HashMap<MethodDeclaration, KillSetAnalysisDFV>();
		doAnalysis();
	}
	public KillSetAnalysisDFV getMethodPos(MethodDeclaration mtd){
		return methodKillSetMap.get(mtd);
	}
	public void setMethodPos(MethodDeclaration mtd, KillSetAnalysisDFV dfv){
		methodKillSetMap.put(mtd, dfv);
	}
	private void doAnalysis(){
		CallGraph cg = new CallGraph();
		cg.build4Project(Demo.project);
		List<SimpleCallGraphNode> nodes = cg.getNodes();
		for(SimpleCallGraphNode n : nodes){
			// Seeding first means every call-graph method has a value, and bodyless methods are
			// never overwritten. It also gives the worklist an old value to compare against.
			this.methodKillSetMap.put(n.getMtd(), new KillSetAnalysisDFV(this));
		}
		
		List<AbstractCallGraphNode> topList = cg.topsort();
		for(AbstractCallGraphNode node : topList){
			intraproceduralAnalysis(((SimpleCallGraphNode)node).getMtd());
		}
		// remaining (recursive) methods are iterated until their exit values stop changing
		List<AbstractCallGraphNode> queue = new ArrayList<AbstractCallGraphNode>();
		queue.addAll(nodes);
		// A node from topList enters the worklist only if it later turns up as a caller of a
		// changed method.
		queue.removeAll(topList);
		while(!queue.isEmpty()){
			AbstractCallGraphNode cur = queue.get(0);
			queue.remove(0);
			MethodDeclaration mtd = ((SimpleCallGraphNode)cur).getMtd();
			KillSetAnalysisDFV oldDfv =  this.getMethodPos(mtd);
			intraproceduralAnalysis(mtd);
			if(!oldDfv.equals(this.getMethodPos(mtd))){
				Set<AbstractCallGraphNode> callers = cur.getCallers();
				for(AbstractCallGraphNode call : callers){
					if(!queue.contains(call)){
						// Callers go to, or are moved to, the front, so the latest affected caller
						// runs next and no node is queued twice.
						queue.add(0,call);
					}else{
						queue.remove(call);
						queue.add(0, call);
					}
				}
			}
		}
		
	}
	private void intraproceduralAnalysis(MethodDeclaration mtdDec){
		// An interface or abstract method has no program points to analyse; it keeps its seed.
		if(mtdDec.getBody() == null)
			return;
		// A fresh DFV for every run, handed this object, which holds every method's current
		// summary.
		KillSetAnalysisDFV dfv = new KillSetAnalysisDFV(mtdDec,this);
		ForwardAnalysisAlgorithm faAlg = new ForwardAnalysisAlgorithm(Demo.project, mtdDec, dfv);
		faAlg.TwoPhaseExecution();
		faAlg.WriteBackAfterTwoPhaseExecution();
		// The exit program point is looked up by the method's id string and used as an index into
		// the DFVs from the two-phase run.
		int exitPPT = Demo.project.getMethodExit(MethodUtils.getMethodIdStr(mtdDec));
		KillSetAnalysisDFV exitDFV = (KillSetAnalysisDFV)(faAlg.getDFVs().get(exitPPT));
		this.setMethodPos(mtdDec, exitDFV);
	}
	public String toString(){
		String result = "";
		for(Map.Entry<MethodDeclaration, KillSetAnalysisDFV> entry : methodKillSetMap.entrySet()){
			result += entry.getKey().getName().toString() + " killSet is:: " + entry.getValue().toString() + "\n";
		}
		return result;
	}
}
