/*
 * Builds an object-equality summary for each method of Demo.project by running a forward
 * intraprocedural pass and keeping the value at its exit point. It needs a
 * KillSetInterproceduralAnalysis, whose constructor has already run its own analysis. That object
 * is passed to every DFV created here. The constructor seeds all call-graph methods, analyses them
 * first in topological order, then re-analyses the rest from a worklist, re-queuing callers
 * whenever a method's exit value changes.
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

public class ObjectEqual2InterproceduralAnalysis {
	private Map<MethodDeclaration, ObjectEqual2AnalysisDFV> methodPosMap;
	/**
	 * Not read by this class directly; it is only passed on to each DFV it builds.
	 */
	private KillSetInterproceduralAnalysis killSetInterproceduralAnalysis;
	public ObjectEqual2InterproceduralAnalysis(KillSetInterproceduralAnalysis killSetInterproceduralAnalysis){
		this.methodPosMap = new HashMap<MethodDeclaration, ObjectEqual2AnalysisDFV>();
		this.killSetInterproceduralAnalysis = killSetInterproceduralAnalysis;
		doAnalysis();
	}
	public ObjectEqual2AnalysisDFV getMethodPos(MethodDeclaration mtd){
		return methodPosMap.get(mtd);
	}
	public void setMethodPos(MethodDeclaration mtd, ObjectEqual2AnalysisDFV dfv){
		methodPosMap.put(mtd, dfv);
	}
	private void doAnalysis(){
		CallGraph cg = new CallGraph();
		cg.build4Project(Demo.project);
		List<SimpleCallGraphNode> nodes = cg.getNodes();
		for(SimpleCallGraphNode n : nodes){
			// Seeds give bodyless methods a lasting value and give the worklist an old value for
			// its first comparison.
			this.methodPosMap.put(n.getMtd(), new ObjectEqual2AnalysisDFV(this,this.killSetInterproceduralAnalysis));
		}
		
		List<AbstractCallGraphNode> topList = cg.topsort();
		for(AbstractCallGraphNode node : topList){
			intraproceduralAnalysis(((SimpleCallGraphNode)node).getMtd());
		}
		// remaining (recursive) methods are iterated until their exit values stop changing
		List<AbstractCallGraphNode> queue = new ArrayList<AbstractCallGraphNode>();
		queue.addAll(nodes);
		// Only nodes the topological sort left out start in the worklist.
		queue.removeAll(topList);
		while(!queue.isEmpty()){
			AbstractCallGraphNode cur = queue.get(0);
			queue.remove(0);
			MethodDeclaration mtd = ((SimpleCallGraphNode)cur).getMtd();
			ObjectEqual2AnalysisDFV oldDfv =  this.getMethodPos(mtd);
			intraproceduralAnalysis(mtd);
			// The check relies on ObjectEqual2AnalysisDFV.equals; an unchanged exit value adds
			// nothing, so the loop ends once the queue drains.
			if(!oldDfv.equals(this.getMethodPos(mtd))){
				Set<AbstractCallGraphNode> callers = cur.getCallers();
				for(AbstractCallGraphNode call : callers){
					if(!queue.contains(call)){
						queue.add(0,call);
					}else{
						queue.remove(call);
						// Moving an already queued caller to the front avoids duplicates and makes
						// it the next node handled.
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
		ObjectEqual2AnalysisDFV dfv = new ObjectEqual2AnalysisDFV(mtdDec,this,this.killSetInterproceduralAnalysis);
		ForwardAnalysisAlgorithm faAlg = new ForwardAnalysisAlgorithm(Demo.project, mtdDec, dfv);
		faAlg.TwoPhaseExecution();
		faAlg.WriteBackAfterTwoPhaseExecution();
		// The method id string gives the exit program point, which indexes the DFVs of the
		// two-phase run; that value becomes the method's summary.
		int exitPPT = Demo.project.getMethodExit(MethodUtils.getMethodIdStr(mtdDec));
		ObjectEqual2AnalysisDFV exitDFV = (ObjectEqual2AnalysisDFV)(faAlg.getDFVs().get(exitPPT));
		this.setMethodPos(mtdDec, exitDFV);
	}
	public String toString(){
		String result = "";
		for(Map.Entry<MethodDeclaration, ObjectEqual2AnalysisDFV> entry : methodPosMap.entrySet()){
			// One line per method, in the HashMap's unspecified iteration order.
			result += entry.getKey().getName().toString() + " == property is:: " + entry.getValue().toString() + "\n";
		}
		return result;
	}
}
