/*
 * Runs a forward data-flow analysis over one method's program points until every value is stable,
 * then lifts each value and writes the results out as formulas. The constructor seeds one DFV per
 * point from the given prototype, puts the boundary value at the entrance and runs both phases at
 * once. Afterwards firstStepDfvs holds the unlifted snapshot and dfvs holds the lifted values.
 * Predecessors, edge kinds and the expression, statement or declaration on each edge come from the
 * Project. The write-back methods read these tables and insert formulas through FormulaUtils.
 */
package edu.melnevan.cs.DataFlowAnalysis.FrameWork;

import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.Project;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.encap.CommonUtils;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.MethodUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * 前向分析算法
 */
public class ForwardAnalysisAlgorithm {

    private Project project;

    // 需要分析的方法
    MethodDeclaration method;

    // 数据流值表 ppt <-> dfv
    Hashtable<Integer, DFV> dfvs = new Hashtable<Integer, DFV>();

    // 入口节点ppt点
    int entrancePPT;

    // 出口节点ppt点
    int exitPPT;

    /**
     * 第一阶段的数据流值表，呈现最基本的数据流值 ppt <-> dfv
     */
    Hashtable<Integer, DFV> firstStepDfvs;

    /**
     * 数据流分析，得出整个mtd的数据流值
     */
    public ForwardAnalysisAlgorithm(Project pro, MethodDeclaration mtd, DFV initDFV) {
        project = pro;
        method = mtd;

        MethodUtils.getMethodIdStr(mtd);
        Integer entryPoint = pro.getMethodEntrance(MethodUtils.getMethodIdStr(mtd));
        Integer exitPoint = pro.getMethodExit(MethodUtils.getMethodIdStr(mtd));

        // Without both points the constructor returns before seeding or running anything, which
        // leaves dfvs empty and firstStepDfvs null.
        if (entryPoint == null || exitPoint == null) {
            CommonUtils.debug("invalid program point.");
            return;
        }
        this.entrancePPT = pro.getMethodEntrance(MethodUtils.getMethodIdStr(mtd));
        this.exitPPT = pro.getMethodExit(MethodUtils.getMethodIdStr(mtd));

        // 获取所有的ppt点
        Set<Integer> ppts = MethodUtils.getPPTs(mtd);

        // 初始化dfv
        initDFV.Initialization();
        // The shared static formula set is reset before any clone is made, and each non-entrance
        // point starts from its own clone of the prototype.
        for (Integer ppt : ppts) {
            if (ppt == this.entrancePPT) {
                continue;
            }
            DFV dfv = initDFV.clone();
            dfvs.put(ppt, dfv);
        }

        // 初始化方法入口点的dfv
        DFV boundaryDFV = initDFV.getBoundary();
        // The entrance gets the boundary value instead, and Execute never recomputes it, so it
        // anchors the iteration.
        dfvs.put(this.entrancePPT, boundaryDFV);
        TwoPhaseExecution();
    }

    /**
     * 两阶段执行，分别是前向分析和提升
     */
    public void TwoPhaseExecution() {
        // Phase one iterates without lifting, in ascending program-point order. The snapshot keeps
        // clones of these unlifted values for WriteBackAfterTwoPhaseExecution.
        ExecuteSorted(false);

        firstStepDfvs = new Hashtable<Integer, DFV>();
        for (int ppt : dfvs.keySet()) {
            firstStepDfvs.put(ppt, dfvs.get(ppt).clone());
        }
        // Phase two lifts each stored value in place at its own point, and no further propagation
        // follows.
        for (Integer ppt : dfvs.keySet()) {
            dfvs.get(ppt).lift(ppt);
        }
    }

    /**
     * Visits the points in the Hashtable's key order, which is unspecified; ExecuteSorted gives an
     * ascending order.
     */
    public void Execute(boolean bLift) {
        Execute(bLift, dfvs.keySet());
    }

    public void ExecuteSorted(boolean bLift) {
        List<Integer> ppts = new ArrayList<Integer>();
        ppts.addAll(dfvs.keySet());
        Collections.sort(ppts);
        Execute(bLift, ppts);
    }

    /**
     * Round-robin fixpoint: each pass recomputes every non-entrance point from its predecessors.
     * The loop ends after a pass in which no entry changed by equals, so termination rests on the
     * concrete DFV's equals and on meet and the transfers settling.
     */
    private void Execute(boolean bLift, Collection<Integer> ppts) {
        // 本轮是否修改了dfvs的标志
        boolean modified = true;

        // 经过循环，每个点的数据流值都达到稳定，否则多次循环
        while (modified) {
            modified = false;

            // 遍历所有的program point
            for (Integer ppt : ppts) {
                // 如果是入口节点则跳过
                if (ppt == this.entrancePPT) {
                    continue;
                }

                // 获取ppt点的所有前驱
                ArrayList<Integer> prevs = project.getPreds(ppt);
                // Points without predecessors keep their seeded value.
                if (prevs == null || prevs.size() == 0) {
                    continue;
                }

                DFV curDfv = dfvs.get(ppt);

                // With one predecessor, the edge kind chooses the transfer. The first group copies
                // the predecessor's value unchanged.
                if (prevs.size() == 1) {
                    Integer prevPPT = prevs.get(0);
                    DFV prevDfv = dfvs.get(prevPPT);
                    int conType = project.getConnectionType(prevPPT, ppt);
                    switch (conType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 8:
                    case 16:
                    case 24:
                    case 25: {
                        DFV ndfv = prevDfv.clone();
                        if (bLift) {
                            ndfv.lift(ppt);
                        }
                        if (!curDfv.equals(ndfv)) {
                            dfvs.put(ppt, ndfv);
                            modified = true;
                        }
                    }
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 15:
                    case 17: {
                        // Expression edges apply the expression transfer, and the result is stored
                        // as a clone.
                        Expression exp = project.getConnectionExp(prevPPT, ppt);
                        DFV newDFV = prevDfv.transferAndGenerate(exp);
                        if (bLift) {
                            newDFV.lift(ppt);
                        }
                        if (!curDfv.equals(newDFV)) {
                            dfvs.put(ppt, newDFV.clone());
                            modified = true;
                        }
                    }
                        break;
                    // These kinds are reported and leave the point unchanged, as do kinds 19 to 23
                    // and unknown kinds.
                    case 10:
                    case 11:
                    case 12: {
                        System.err.println("Unexpected control flow!");
                        break;
                    }
                    case 13:
                    case 14: {
                        Statement stat = project.getConnectionSt(prevPPT, ppt);
                        DFV newDFV = prevDfv.transferAndGenerate(stat);
                        if (bLift) {
                            newDFV.lift(ppt);
                        }
                        if (!curDfv.equals(newDFV)) {
                            dfvs.put(ppt, newDFV.clone());
                            modified = true;
                        }
                    }
                        break;
                    // Declaration edges apply the fragment transfer, and this branch does not lift
                    // even when bLift is set.
                    case 18: {
                        VariableDeclarationFragment vdf = (VariableDeclarationFragment) project.getConnectionInfoAst(
                                prevPPT, ppt);
                        DFV newDFV = prevDfv.transferAndGenerate(vdf);
                        if (!curDfv.equals(newDFV)) {
                            dfvs.put(ppt, newDFV.clone());
                            modified = true;
                        }
                    }
                        break;
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                        // nothing to do
                        break;
                    default:
                        System.err.println("Unknown control flow type!");
                        break;
                    }
                    // Skips the merge below, which is only for several predecessors.
                    continue;
                }

                // 多个前驱点的情形
                DFV curDFV = null;
                // 遍历所有前驱点
                for (Integer prevPpt : prevs) {
                    // Starts from a clone of the first predecessor and meets the others into it.
                    // The boolean result of meet is ignored, and only the merged curDFV is
                    // compared. For example, predecessors 4 and 7 give clone(dfv4) met with dfv7.
                    DFV prevDFV = dfvs.get(prevPpt);
                    if (curDFV == null) {
                        curDFV = prevDFV.clone();
                    } else {
                        curDFV.meet(prevDFV);
                    }
                }
                if (bLift) {
                    curDFV.lift(ppt);
                }
                if (!dfvs.get(ppt).equals(curDFV)) {
                    dfvs.put(ppt, curDFV);
                    modified = true;
                }

            }
        }
    }

    /**
     * Prints and inserts the formulas of the current values, which after the constructor are the
     * lifted ones.
     */
    public void WriteBackFormulas() {
        for (Integer ppt : dfvs.keySet()) {
            DFV dfv = dfvs.get(ppt);
            System.out.println("The properties found at program point: " + ppt);
            List<Formula> formulas = dfv.toFormulas(ppt);
            for (Formula f : formulas) {
                System.out.println(f.toString());
                FormulaUtils.InsertFormula(ppt, f);
            }
            System.out.println("---------------------------------------");
        }
    }

    /**
     * Needs firstStepDfvs from TwoPhaseExecution. For each point it emits the unlifted formulas,
     * then only those lifted formulas that differ from them. A point with no unlifted formulas is
     * skipped whole, its lifted formulas included.
     */
    public void WriteBackAfterTwoPhaseExecution() {
        int cnt = 0;
        for (Integer ppt : dfvs.keySet()) {
            DFV dfv = firstStepDfvs.get(ppt);
            List<Formula> formulas = dfv.toFormulas(ppt);
            if (formulas.size() == 0) {
                continue;
            }
            // The total counts unlifted formulas only, so 3 base and 2 lifted formulas at one
            // point add 3.
            cnt += formulas.size();
            System.out.println("The properties found at program point: " + ppt);
            for (Formula f : formulas) {
                System.out.println(f.toString());
                FormulaUtils.InsertFormula(ppt, f);
            }

            DFV liftedDfv = dfvs.get(ppt);
            List<Formula> liftFormulas = liftedDfv.toFormulasDiff(dfv, ppt);
            for (Formula f : liftFormulas) {
                System.out.println(f.toString());
                FormulaUtils.InsertFormula(ppt, f);
            }
            System.out.println("---------------------------------------");
        }

        System.out.println("Totally " + cnt + " properties found!");
    }

    /**
     * Returns the live table, not a copy, so changes made by callers affect later write-backs.
     */
    public Hashtable<Integer, DFV> getDFVs() {
        return this.dfvs;
    }
}
