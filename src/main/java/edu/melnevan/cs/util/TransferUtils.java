/*
 * Copies proof formulas held at one program point to the points after it. Each copy lists as its
 * proved-by entries the source formula, any memory-condition formulas inserted at the source
 * point, and any dependencies collected while simplifying. A transfer first checks that the
 * formula's names keep their declarations between the two points. It then derives conditions from
 * the connection type, taking assertion variables from method models when the step is a call or a
 * constructor. transferforward does one step, contineuouslyTransfer repeats steps through a
 * worklist, and transferBackward inserts a formula at the earlier point and then transfers it
 * forward. Shared state is read and written through Demo.project, Demo.projectExt and
 * FormulaUtils, and failures are reported through Swing dialogs or the console.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.MemScopeUtils;
import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.window.WindowTransferPassMethodCall;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.PathAnalysisUtils;
import edu.melnevan.cs.util.ExprSimplificationUtils.ExprNodeSimplification;
import edu.melnevan.cs.util.WeakestPrecondition.LoopStatementUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import javax.swing.JOptionPane;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;

/**
 * Holds only static helpers and no fields, so every call works on the global project state.
 */
public class TransferUtils {

  /**
   * Checks whether the names in formExpr resolve to the same declarations at
   * the current program point and at sucPid.
   *
   * @param formExpr
   * @param curEnclosingASTWNT
   * @param sucPid
   * @return false if some name in formExpr refers to a variable declared
   *     between the two name tables
   */
  private static boolean namesReferredToDifferentDeclarations(
      ExprNode formExpr, ASTNode curEnclosingASTWNT, int sucPid) {
    // Both points are mapped to their innermost AST node that carries a name table. The same node
    // on both sides means every name resolves alike, so no further check is needed.
    ASTNode sucEnclosingASTWNT =
        Demo.project.getInnerMostASTWithNameTable(sucPid);

    if (sucEnclosingASTWNT == curEnclosingASTWNT)
      return true;

    // 后继程序点与当前程序点不是同一个nametable，
    // 这就出现了局部变量范围问题，其中必然有一个nametable包含另一个
    NameTable sucNT = (NameTable) sucEnclosingASTWNT.getProperty("nameTable");
    NameTable curNT =
        (NameTable) curEnclosingASTWNT.getProperty("nameTable");
    assert (sucNT != null);
    // When one table is nested in the other, refersVarBetween is asked about the tables between
    // them, inner table first. Any hit returns false.
    if (sucNT.isEnclosedBy(curNT)) {
      if (ExprNodeUtils.refersVarBetween(formExpr, sucNT, curNT))
        return false;
    } else if (curNT.isEnclosedBy(sucNT)) {
      if (ExprNodeUtils.refersVarBetween(formExpr, curNT, sucNT))
        return false;
    } else
      assert false;

    // Reached when the nesting check found no hit. With assertions disabled, tables where neither
    // encloses the other also fall through to true.
    return true;
  }

  /**
   * 如果公式是可传播的通过这个代码链
   *
   * @param formulaId
   * @param programPointId
   * @return
   */
  public static boolean isTransferable(Integer formulaId,
                                        final int programPointId) {
    // Each rejection below shows a dialog and returns false, so callers only ever see a boolean.
    Formula formula =
        FormulaUtils.getFormula(programPointId, formulaId);
    if (formula == null) {
      JOptionPane.showMessageDialog(null,
          "FormulaUtils.isTransferable: 程序点:" + programPointId
              + " 上没有编号为" + formulaId + " 的公式.");
      return false;
    }
    ExprNode expr = formula.getExprWithType();

    if (expr == null) {
      JOptionPane.showMessageDialog(null,
          "Illeagal expression of the formula!");
      return false;
    }
    // The typed expression is refused if hasExposedResult finds the result keyword; the dialog
    // states that result may travel only inside AT expressions.
    if (ExprNodeUtils.hasExposedResult(expr)) {
      JOptionPane.showMessageDialog(null,
          "The keyword result can only be transfered within AT expressions");
      return false;
    }

    ASTNode curEnclosingASTWNT =
        Demo.project.getInnerMostASTWithNameTable(programPointId);
    // curNT is fetched here only to assert that the enclosing node carries a name table; the
    // successor check below uses the node itself.
    NameTable curNT =
        (NameTable) curEnclosingASTWNT.getProperty("nameTable");
    assert (curNT != null);

    ArrayList<Integer> succs =
        ProgramPointUtils.getSuccProgramPoints(programPointId);
    if (succs == null) {
      JOptionPane.showMessageDialog(null, "找不到" + programPointId
          + "的后继程序点！");
      return false;
    }
    // Every successor must pass. The helper returns true when names resolve alike, so one false
    // result rejects the transfer to all successors.
    for (Integer succPid : succs)
      if (!namesReferredToDifferentDeclarations(expr, curEnclosingASTWNT,
          succPid)) {
        System.out.println("表达式" + expr + "中的某些遍历在"
            + programPointId + "和它的后继" + succPid + "之间有不同的声明点。");
        return false;
      }
    return true;
  }

  /**
   * Computes the memory conditions under which the formula can be transferred
   * from programPointId to sucPid.
   *
   * @param formula
   * @param programPointId
   * @param sucPid
   * @return null if the connection type can not be handled here
   */
  private static List<Formula> generateTransferConditions(Formula formula,
                                                                 final int programPointId, final int sucPid) {

    // Types 1-4, 8, 15, 16, 18, 25 and 26 modify no memory and need no condition; 5, 6 and 7
    // modify the memory of their operand or left-hand side; 9, 13, 14 and 17 are method and
    // constructor calls, which callers route to getTransferConditionForMethod instead.
    int conType =
        Demo.project.getConnectionType(programPointId, sucPid);
    // modiMem is assigned only in the three memory-changing cases; every other case returns before
    // the condition step.
    ExprNode modiMem;

    switch (conType) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 8:
      case 15:
      case 16:
      case 18:
      case ProgramPointUtils.CON_BRANCH_FALSE_MEET:
      case ProgramPointUtils.CASE_DEFAULT_MEET_POINT:
        // An empty list means no conditions: callers insert nothing at the source point, and the
        // copy depends only on the source formula.
        return new ArrayList<Formula>();
      case 5: {
        Expression exp =
            Demo.project.getConnectionExp(programPointId, sucPid);
        if (exp == null || !(exp instanceof PrefixExpression)) {
          System.err.println("FormulaUtils.Transforward: the expression "
              + exp
              + "is not a prefix-operator expression!");
          // null, unlike an empty list, signals that no condition could be computed.
          // transferforward reports it with a dialog, and contineuouslyTransfer stops propagation
          // from the point.
          return null;
        }
        PrefixExpression preExp = (PrefixExpression) exp;
        ExprNode exprForOpnd =
            ExprNodeUtils
                .constructAntlrExprNode(preExp.getOperand());
        // For ++x, the operand x is converted and wrapped in an & node, so modiMem is & x.
        modiMem =
            ExprNodeFactory.create("&", exprForOpnd);
      }
        break;
      case 6: {
        Expression exp =
            Demo.project.getConnectionExp(programPointId, sucPid);
        if (exp == null || !(exp instanceof PostfixExpression)) {
          System.err.println("FormulaUtils.Transforward: the expression "
              + exp
              + "is not a prefix-operator expression!");
          return null;
        }
        PostfixExpression postExp = (PostfixExpression) exp;
        ExprNode exprForOpnd =
            ExprNodeUtils
                .constructAntlrExprNode(postExp.getOperand());
        // The postfix case builds the same & node from the operand, so x-- also gives & x.
        modiMem =
            ExprNodeFactory.create("&", exprForOpnd);
      }
        break;
      case 7: {
        Expression exp =
            Demo.project.getConnectionExp(programPointId, sucPid);
        if (exp == null || !(exp instanceof Assignment))
          return null;
        boolean modifiedANewDeclaredVar = false;
        ((Assignment) exp).getLeftHandSide();
        Assignment asmt = (Assignment) exp;
        // Only the left-hand side matters. For a[i] = y, modiMem is & over the converted a[i],
        // whatever the right side reads.
        ExprNode leftExpr =
            ExprNodeUtils.constructAntlrExprNode(asmt
                .getLeftHandSide());
        modiMem =
            ExprNodeFactory.create("&", leftExpr);
      }
        break;
      case 9:
      case 13:
      case 14:
      case 17:
        System.err.println("程序错误：在传播时，这些类型的传播都应该另外处理的");
        return null;
      default:
        System.err.println("This type of connection "
            + ProgramPointUtils.getConnectionTypeString(conType)
            + " is not treated for formula transferring!");
        return null;
    }

    // Each memory-scope term of the formula is paired with modiMem. The returned formulas are not
    // inserted here, so the caller decides where they go.
    Set<ExprNode> memScopeTerms =
        formula.getExpr().getMemScopeExpr();

    List<Formula> memScopeForms =
        MemScopeUtils.generateDisjointMemConditionFormulaList(
            memScopeTerms, modiMem);

    return memScopeForms;
  }

  /**
   * Builds the memory preservation conditions for transferring a formula
   * through a method call with the given assertion variable.
   *
   * @param av
   * @param formula
   * @param methodId
   * @param realArgments
   * @param objExprNode
   * @return null if av is null
   */
  private static List<Formula> getTransferConditionForMethod(
      AssertionVariable av, Formula formula, String methodId,
      List<Expression> realArgments, ExprNode objExprNode) {
    // A null av yields null, which callers treat as the case where no conditions can be computed.
    if (av == null)
      return null;
    ExprNode memExpr = av.getMemExpr();

    // The method's memory expression is rewritten for this call site from methodId, the actual
    // arguments and the receiver node.
    ExprNode realMem =
        SubstitutionUtils.substituteWithRealArgs(memExpr, methodId,
            realArgments, objExprNode);

    // The list stays empty when the rewritten memory equals the constant vset; the transfer then
    // carries no memory condition.
    List<Formula> memFormulas = new ArrayList<Formula>();
    // if realMem==vset then no need to preserve memory for the new memory

    if (!realMem.equals(
        ExprNodeFactory.createConst("vset"))) {
      Set<ExprNode> mscs =
          formula.getExpr().getMemScopeExpr();

      // Gen formula like "m0*realMem==vset"
      for (ExprNode m : mscs) {
        // One formula per memory-scope term m, of the form m * realMem == vset. With terms m1 and
        // m2 the list holds two formulas, each built from a separate realMem.copy() call.
        Formula preMemForm = new Formula();
        ExprNode fMem =
            ExprNodeFactory.create("==", ExprNodeFactory
                .create("*", m, realMem.copy()), ExprNodeFactory
                .createConst("vset"));
        preMemForm.setFormula(fMem);
        // Status, proved-by type, type and group are set to fixed values on every generated
        // condition; none of these formulas is inserted anywhere yet.
        preMemForm.setStatusWoUndo(false);
        preMemForm.setProvedbyType(4);
        preMemForm.setType(2);
        preMemForm.setGroupby(10);
        memFormulas.add(preMemForm);
      }
      return memFormulas;
    }
    return memFormulas;
  }

  /**
   * 如果程序点之后的语句包括循环等语句，那么寻找修改的内存，并且以集合的方式进行转换
   *
   * @param formulaId
   * @param programPointId
   * @return
   */
  public static boolean transferForwardAccrossTreatedStatement(Integer formulaId,
                                                            final int programPointId) {
    // A point that the project marks as being before a treated loop gets set-based transfer across
    // the whole loop. Any other point falls back to single-step transferforward.
    if (Demo.project.isPPTBeforeTreatedLoop(programPointId)) {
      List<Integer> succs =
          LoopStatementUtils.getSuccPPTsCrossLoops(programPointId);
      Demo.project.getStAfterPPT(programPointId);
      // analysis for the modified memory through the loop
      int sucPPT = succs.get(0);

      // Only the first successor across the loop is used. dependencies is filled by
      // GetModifiedMemoryExpression and later becomes proved-by entries.
      Set<Object> dependencies =
          new HashSet<Object>();
      // Modified memory is computed over the path between the two points; note that sucPPT is
      // passed before programPointId.
      ExprNode modiMem =
          PathAnalysisUtils.GetModifiedMemoryExpression(sucPPT,
              programPointId, dependencies);
      Formula formula =
          FormulaUtils.getFormula(programPointId, formulaId);

      // No isTransferable or name-table check runs on this path, unlike in transferforward.
      ExprNode formExpr = formula.getExpr();

      Set<ExprNode> memScopeTerms =
          formExpr.getMemScopeExpr();

      // The modified memory is treated as a set expression. Each condition returned is inserted at
      // the source point, and the inserted instance is kept for proved-by links.
      List<Formula> transferConditions =
          MemScopeUtils.generateDisjointMemCondForModiMemSet(
              memScopeTerms, modiMem);

      List<Formula> realTransConds =
          new ArrayList<Formula>();
      for (Formula tCond : transferConditions) {
        Formula realTCond =
            FormulaUtils.InsertFormula(programPointId, tCond);
        realTransConds.add(realTCond);
      }

      // The copy at sucPPT keeps the source formula's untyped expression, type and group.
      Formula transferred =
          new Formula(-1, formExpr,
              1, formula.getType(),
              formula.getGroupby(), true);
      Formula realTransferredForm =
          FormulaUtils.InsertFormula(sucPPT, transferred);
      if (realTransferredForm == null) {
        JOptionPane.showMessageDialog(null, "程序点:" + sucPPT
            + " 上无法插入型为" + formula.getFormula() + " 的公式.");
        return false;
      }

      // Proved-by entries are added in this order: the source formula, then the inserted
      // conditions, then the loop-analysis dependencies.
      realTransferredForm.clearProvedbyList();
      realTransferredForm.addProvedByObj(formula);
      //// add the transfer conditions as the provedby
      for (Formula fdep : realTransConds)
        realTransferredForm.addProvedByObj(fdep);

      for (Object dep : dependencies)
        realTransferredForm.addProvedByObj(dep);

      return true;
    } else
      // call the original method
      return transferforward(formulaId, programPointId);
  }

  /**
   * 传播在公式列表中的公式，然后将公式插入到相应的progrmaPoint中。
   *
   * @param formulaId
   * @param programPointId
   * @return false if can not transfer the formula forward
   */
  public static boolean transferforward(Integer formulaId,
                                         final int programPointId) {
    // isTransferable has already rejected a missing formula, an exposed result and scope clashes
    // on any successor, so formula is non-null below.
    if (!isTransferable(formulaId, programPointId))
      return false;

    ASTNode curEnclosingASTWNT =
        Demo.project.getInnerMostASTWithNameTable(programPointId);
    NameTable curNT =
        (NameTable) curEnclosingASTWNT.getProperty("nameTable");
    Formula formula =
        FormulaUtils.getFormula(programPointId, formulaId);

    ArrayList<Integer> succs =
        ProgramPointUtils.getSuccProgramPoints(programPointId);
    if (succs == null) {
      System.out.println("The program point " + programPointId
          + " has no successive point!");
      return false;
    }

    // Successors are handled one at a time. If a later successor fails, the formulas already
    // inserted for earlier successors stay, and the method returns false.
    for (Integer pid : succs) {
      // check if formula transferable between conType
      int conType =
          Demo.project.getConnectionType(programPointId, pid);

      List<Formula> transConditions;
      ExprNode transferredExpr;

      // Types 9, 13, 14 and 17 go through a method model. Every other type uses
      // generateTransferConditions and copies the expression unchanged.
      if (!(conType == 13 ||
          conType == 14 ||
          conType == 17 ||
          conType == 9)) {
        transConditions =
            generateTransferConditions(formula,
                programPointId, pid);
        transferredExpr = formula.getExpr().copy();
      } else {
        IMethodBinding iMtdBnd;
        List<Expression> realArgments;
        ExprNode exprForThis;
        if (conType == 9) {
          Expression exp =
              Demo.project.getConnectionExp(programPointId, pid);

          // For a method call, the receiver expression becomes the this node. A call with no
          // receiver, such as foo(x), uses an ID node named this instead.
          MethodInvocation miv = (MethodInvocation) exp;
          iMtdBnd = miv.resolveMethodBinding();
          miv.getExpression();
          realArgments = miv.arguments();
          Expression objExp = miv.getExpression();
          if (objExp != null) {
            exprForThis =
                ExprNodeUtils.constructAntlrExprNode(miv
                    .getExpression());
          } else
            exprForThis = ExprNodeFactory.createID("this", null);
        } else if (conType == 13) {
          Statement st =
              Demo.project.getConnectionSt(programPointId, pid);

          ConstructorInvocation cstorInv = (ConstructorInvocation) st;
          iMtdBnd = cstorInv.resolveConstructorBinding();
          realArgments = cstorInv.arguments();
          // For all three constructor kinds, the this node is an AT node that places the result
          // node at pid.
          exprForThis =
              ExprNodeFactory.createAT(
                  ExprNodeFactory.createResultExprNode(pid, null),
                  pid);
        } else if (conType == 14) {
          Statement st =
              Demo.project.getConnectionSt(programPointId, pid);

          SuperConstructorInvocation spCstorInv =
              (SuperConstructorInvocation) st;
          iMtdBnd = spCstorInv.resolveConstructorBinding();
          realArgments = spCstorInv.arguments();
          exprForThis =
              ExprNodeFactory.createAT(
                  ExprNodeFactory.createResultExprNode(pid, null),
                  pid);
        } else if (conType == 17) {
          ClassInstanceCreation cicExp =
              (ClassInstanceCreation) Demo.project
                  .getConnectionExp(programPointId, pid);
          iMtdBnd = cicExp.resolveConstructorBinding();
          realArgments = cicExp.arguments();
          exprForThis =
              ExprNodeFactory.createAT(
                  ExprNodeFactory.createResultExprNode(pid, null),
                  pid);
        } else {
          return false;
        }
        // The binding is reduced to the id string, which is used both to look up the method model
        // and for substitution.
        String methodinvocName = MethodUtils.getMethodIdStr(iMtdBnd);

        // With more than one assertion variable this can open a selection window. A null result
        // fails the whole transfer.
        AssertionVariable av =
            getAssertionVarForTransferThroughMethod(methodinvocName,
                formula, programPointId);
        if (av == null) {
          return false;
        }

        transConditions =
            getTransferConditionForMethod(av, formula, methodinvocName,
                realArgments, exprForThis);

        // The assertion variable's condition is rewritten with the same arguments and receiver as
        // its memory expression.
        ExprNode realCondExpr =
            SubstitutionUtils.substituteWithRealArgs(av
                .getCondExpr(), methodinvocName, realArgments,
                exprForThis);

        // An unconditional assertion variable leaves the formula as is. Otherwise the copy at pid
        // is guarded: a condition c and a formula F give c => F.
        if (!ExprNodeFactory.trueExprNode.equals(realCondExpr)) {
          transferredExpr =
              ExprNodeFactory.create("=>", realCondExpr.copy(),
                  formula.getExpr().copy());
        } else {
          transferredExpr = formula.getExpr().copy();
        }
      }

      // null can come only from generateTransferConditions, for unhandled types. The method branch
      // cannot return null here because av was checked above.
      if (transConditions == null) {
        JOptionPane.showMessageDialog(null, "未能计算将" + formula
            + "从" + programPointId + "传播到" + pid + "的前提条件！");
        return false;
      }

      List<Formula> realConForms = new ArrayList<Formula>();
      // Conditions are inserted at the source point. The inserted instances, not the templates,
      // become proved-by links.
      for (Formula conForm : transConditions) {
        realConForms.add(FormulaUtils.InsertFormula(programPointId,
            conForm));
      }

      // The copy takes the source formula's type and group; its expression is the possibly guarded
      // transferredExpr.
      Formula transferred =
          new Formula(-1, transferredExpr, 1,
              formula.getType(), formula.getGroupby(), true);
      Formula realTransferredForm =
          FormulaUtils.InsertFormula(pid, transferred);

      if (realTransferredForm == null) {
        JOptionPane.showMessageDialog(null, "程序点:" + pid
            + " 上无法插入型为" + formula.getFormula() + " 的公式.");
        return false;
      }
      // The inserted formula's proved-by list is reset, then linked to the source formula and to
      // each inserted condition, in that order.
      realTransferredForm.clearProvedbyList();
      realTransferredForm.addProvedByObj(formula);

      for (Formula dep : realConForms) {
        realTransferredForm.addProvedByObj(dep);
      }

      // Formulas matching the edge are inserted at pid's other predecessors and added to the
      // copy's proved-by list.
      dealWithOtherPreds(formula, realTransferredForm, programPointId,
          pid);
    }
    return true;
  }

  /**
   * 连续的传播
   *
   * @param programPointId
   * @param formulaId
   * @return the set of program points the formula was inserted at
   */
  public static Set<Integer> contineuouslyTransfer(int programPointId,
                                                         int formulaId) {
    // The two queues move in lockstep: each program point is paired with the id of the formula
    // that holds the expression at that point.
    Queue<Integer> workList = new LinkedList<Integer>();
    Queue<Integer> formIdList = new LinkedList<Integer>();
    Formula formula =
        FormulaUtils.getFormula(programPointId, formulaId);

    // formExpr is the typed expression of the starting formula; the formulas at other predecessors
    // are compared against it.
    ExprNode formExpr = formula.getExprWithType();
    // A point enters insertedList when it receives a copy and never receives a second one, which
    // keeps the worklist finite around loops.
    Set<Integer> insertedList = new HashSet<Integer>();

    workList.add(programPointId);
    formIdList.add(formulaId);
    while (workList.size() > 0) {
      int curPid = workList.remove();
      int curFormId = formIdList.remove();

      List<Integer> succs =
          ProgramPointUtils.getSuccProgramPoints(curPid);
      if (succs == null) {
        continue;
      }

      // Holds one dependency set per successor, in successor order. An entry is added only on
      // paths that reach continue, and every other path sets canNotTransferForward and breaks, so
      // a complete scan lines this list up with succs.
      List<Set<Object>> transferConditionDeps =
          new ArrayList<Set<Object>>();
      // successors that wait for the formula at their other predecessors
      Set<Integer> waiting = new HashSet<Integer>();

      // A single failing successor blocks all successors of this point, and the point is dropped
      // from further work.
      boolean canNotTransferForward = false;
      // a successor that does not reach "continue" stops the scan
      for (Integer sucPid : succs) {
        // isTransferable is checked with the formula at curPid on every successor; when it fails
        // the formula cannot leave curPid, so nothing is copied from it.
        if (isTransferable(curFormId, curPid)) {
          // check if formula transferable between conType

          int conType =
              Demo.project.getConnectionType(curPid, sucPid);

          Statement st;
          ConstructorInvocation cstorInv;
          SuperConstructorInvocation spCstorInv;
          ClassInstanceCreation cicExp;
          MethodInvocation miExp;

          // imb stays null for connection types that are not calls, which selects the
          // generateTransferConditions branch below.
          IMethodBinding imb = null;
          List<Expression> realArgments = null;
          ExprNode objExprNode = null;

          if (conType == 13) {
            st = Demo.project.getConnectionSt(curPid, sucPid);

            cstorInv = (ConstructorInvocation) st;
            imb = cstorInv.resolveConstructorBinding();
            realArgments = cstorInv.arguments();
            objExprNode =
                ExprNodeFactory.createAT(ExprNodeFactory
                    .createResultExprNode(sucPid, null), sucPid);
          }

          if (conType == 14) {
            st = Demo.project.getConnectionSt(curPid, sucPid);

            spCstorInv =
                (SuperConstructorInvocation) st;
            imb = spCstorInv.resolveConstructorBinding();
            realArgments = spCstorInv.arguments();
            objExprNode =
                ExprNodeFactory.createAT(ExprNodeFactory
                    .createResultExprNode(sucPid, null), sucPid);
          }

          else if (conType == 17) {
            cicExp =
                (ClassInstanceCreation) Demo.project
                    .getConnectionExp(curPid, sucPid);
            imb = cicExp.resolveConstructorBinding();
            realArgments = cicExp.arguments();
            objExprNode =
                ExprNodeFactory.createAT(ExprNodeFactory
                    .createResultExprNode(sucPid, null), sucPid);
          } else if (conType == 9) {
            miExp =
                (MethodInvocation) Demo.project
                    .getConnectionExp(curPid, sucPid);
            imb = miExp.resolveMethodBinding();
            realArgments = miExp.arguments();
            // Unlike transferforward, the receiver here comes from constructReceiverExprNode.
            objExprNode =
                ExprNodeUtils.constructReceiverExprNode(miExp);
          }

          if (imb != null) {
            String methodinvocName =
                MethodUtils.getMethodIdStr(imb);

            MethodModel mm =
                Demo.projectExt.methodModels.get(methodinvocName);
            // Without a method model no assertion variable is available, so propagation from this
            // point stops.
            if (mm == null) {
              canNotTransferForward = true;
              break;
            }

            List<AssertionVariable> avs =
                mm.getAssertionVariables();

            ExprNode conExpr;
            Set<Object> dependencies = null;
            AssertionVariable transAV = null;

            for (AssertionVariable av : avs) {
              conExpr = av.getCondExpr();
              // Only assertion variables whose condition is the true node are tried, because this
              // path never builds a guarded implication.
              if (!ExprNodeFactory.trueExprNode.equals(conExpr))
                continue;

              // take the first unconditional assertion variable whose
              // transfer conditions all simplify to true
              List<Formula> transConditions =
                  getTransferConditionForMethod(av, formula,
                      methodinvocName, realArgments, objExprNode);

              // A condition with a null expression counts as unresolved. Call conditions are
              // simplified at sucPid with the flag false, and each candidate starts a fresh
              // dependencies set, so a rejected candidate leaves nothing behind.
              boolean hasConditions = false;
              dependencies = new HashSet<Object>();
              for (Formula transCon : transConditions) {
                ExprNode conditionExpr = transCon.getExpr();
                if (conditionExpr == null) {
                  hasConditions = true;
                  break;
                }
                ExprNode simpCondExpr =
                    ExprNodeSimplification.simplifyAtPPT(
                        conditionExpr, sucPid, null, false,
                        dependencies);
                if (!ExprNodeFactory.trueExprNode
                    .equals(simpCondExpr)) {
                  hasConditions = true;
                  break;
                }
              }
              if (!hasConditions) {
                transAV = av;
                break;
              }
            }
            // If no unconditional assertion variable qualifies, transAV stays null and the
            // formula cannot leave curPid.
            if (transAV == null) {
              canNotTransferForward = true;
              break;
            }
            // dependencies is non-null here, because transAV is only set inside the loop after
            // dependencies has been assigned. The chosen assertion variable itself becomes a
            // dependency.
            dependencies.add(transAV);
            transferConditionDeps.add(dependencies);
            continue;

          } else {
            List<Formula> transConditions =
                generateTransferConditions(formula, curPid,
                    sucPid);
            // Non-call conditions are simplified at curPid with the flag true. Any condition that
            // does not reduce to the true node makes the transfer conditional, which this method
            // does not perform.
            if (transConditions != null) {
              boolean bConditionalTransfer = false;
              Set<Object> deps =
                  new HashSet<Object>();
              for (Formula f : transConditions) {
                ExprNode condExpr = f.getExpr();
                ExprNode simpCondExpr =
                    ExprNodeSimplification.simplifyAtPPT(condExpr,
                        curPid, null, true, deps);
                if (!ExprNodeFactory.trueExprNode
                    .equals(simpCondExpr)) {
                  bConditionalTransfer = true;
                  break;
                }
              }
              if (bConditionalTransfer) {
                canNotTransferForward = true;
              } else {
                transferConditionDeps.add(deps);

                List<Integer> preds =
                    ProgramPointUtils
                        .getPredProgramPoints(sucPid);
                boolean missingInPre = false;
                // sucPid gets the formula only when every other predecessor already holds a
                // formula with the same expression; until then it waits, and the other successors
                // go on.
                for (int pre : preds) {
                  if (pre == curPid)
                    // the pre program point is the current program point
                    continue;

                  // A predecessor with no model counts as holding no formulas, so it makes the
                  // successor wait.
                  ProgramPointModel pm =
                      Demo.projectExt.pptModels.get(pre);

                  List<Formula> forms =
                      pm == null ? new ArrayList<Formula>() : pm.getFormulas();
                  boolean foundInPre = false;
                  for (Formula f : forms) {
                    ExprNode fexpr = f.getExpr();
                    // Matching is by expression equality with formExpr alone; a formula's other
                    // attributes are ignored.
                    if (fexpr != null && fexpr.equals(formExpr)) {
                      foundInPre = true;
                      break;
                    }
                  }
                  if (!foundInPre) {
                    missingInPre = true;
                    break;
                  }
                }
                if (missingInPre)
                  waiting.add(sucPid);
                continue;
              }
            } else {

              canNotTransferForward = true;
            }
          }
        } else canNotTransferForward = true;
        break;
      }
      if (canNotTransferForward) {
        continue;
      } else {
        // index walks succs and transferConditionDeps together, so it also advances for skipped
        // successors.
        int index = 0;
        for (int sucPid : succs) {
          if (waiting.contains(sucPid)) {
            index++;
            continue;
          }
          // add returns false for a point that already received a copy, for example a loop head
          // reached a second time.
          if (!insertedList.add(sucPid)) {
            index++;
            continue;
          }
          // Every copy uses the starting formula's expression, type and group, whichever formula
          // id was taken from the queue.
          Formula transferred =
              new Formula(-1, formula.getExpr(),
                  1, formula.getType(),
                  formula.getGroupby(), true);
          Formula realTransferredForm =
              FormulaUtils.InsertFormula(sucPid, transferred);

          realTransferredForm.clearProvedbyList();
          workList.add(sucPid);
          // The new copy's id is queued with its point, so the next round checks transferability
          // on that copy.
          formIdList.add(realTransferredForm.getId());

          // Proved-by links are the starting formula plus the dependencies collected for this
          // successor.
          realTransferredForm.addProvedByObj(formula);
          Set<Object> deps =
              transferConditionDeps.get(index);
          for (Object dep : deps) {
            realTransferredForm.addProvedByObj(dep);
          }
          index++;
        }
      }
    }

    return insertedList;
  }

  /**
   * Inserts the memory-condition formulas at programPointId and a copy of formula at pid. The copy
   * is linked to the source formula and to each inserted condition before the copy itself is
   * inserted. If the copy cannot be inserted, a dialog is shown and false is returned, but the
   * conditions stay inserted.
   */
  private static boolean genMemFormAndTransfer(
      List<Formula> memScopeForms, Formula formula,
      int programPointId, int pid) {
    Formula transferred =
        new Formula(-1, formula.getExpr(), 1,
            formula.getType(), formula.getGroupby(), true);

    transferred.clearProvedbyList();
    FormulaUtils.addFormulaProvedBy(transferred, formula);

    for (Formula form : memScopeForms) {
      Formula mform =
          FormulaUtils.InsertFormula(programPointId, form);
      FormulaUtils.addFormulaProvedBy(transferred, mform);
    }

    Formula realTransferredForm =
        FormulaUtils.InsertFormula(pid, transferred);
    if (realTransferredForm == null) {
      JOptionPane.showMessageDialog(null, "程序点:" + pid
          + " 上无法插入型为" + formula.getFormula() + " 的公式.");
      return false;
    }

    return true;
  }

  /**
   * For a successor with several predecessors, puts a formula matching the edge type at each
   * predecessor other than programPointId and adds it to realTransferredForm's proved-by list. The
   * copy at pid is thereby backed on every incoming edge. Unsupported edge types are only
   * reported.
   */
  private static void dealWithOtherPreds(Formula formula,
                                              Formula realTransferredForm, int programPointId, int pid) {
    ArrayList<Integer> predsOfPid =
        ProgramPointUtils.getPredProgramPoints(pid);
    Statement st;
    // With no predecessor list there is nothing to add.
    if (predsOfPid == null) {
      return;
    }
    for (int predPid : predsOfPid) {
      if (predPid == programPointId) {
        continue;
      }
      int conType =
          Demo.project.getConnectionType(predPid, pid);

      Expression conExpr;
      ExprNode conExprNode, formExpr;
      switch (conType) {
        // Type 1 edges get the same expression, unguarded.
        case 1: {
          Formula otherPred =
              new Formula(-1, formula.getExpr(),
                  0, formula.getType(),
                  formula.getGroupby(), false);
          Formula otherPredForm =
              FormulaUtils.InsertFormula(predPid, otherPred);
          FormulaUtils.addFormulaProvedBy(
              realTransferredForm, otherPredForm);
        }
          break;
        // Type 2 edges are guarded by the edge expression: for edge expression e and formula F,
        // the predecessor gets e => F.
        case 2: {
          conExpr = Demo.project.getConnectionExp(predPid, pid);
          conExprNode =
              ExprNodeUtils.constructAntlrExprNode(conExpr);
          // If the edge expression cannot be converted, this predecessor is skipped, and the copy
          // at pid gets no link for it.
          if (conExprNode == null) {
            System.err.println("Can not get the expr node for "
                + conExpr.toString());
            break;
          }
          formExpr =
              ExprNodeFactory.create("=>", conExprNode, formula
                  .getExpr().copy());
          Formula otherPred =
              new Formula(-1, formExpr, 0,
                  formula.getType(), formula.getGroupby(), false);

          Formula realOtherPred =
              FormulaUtils.InsertFormula(predPid, otherPred);
          FormulaUtils.addFormulaProvedBy(
              realTransferredForm, realOtherPred);
        }
          break;
        // Types 3 and 25 use the negated edge expression: not e => F.
        case 3:
        case 25: {
          conExpr = Demo.project.getConnectionExp(predPid, pid);
          conExprNode =
              ExprNodeUtils.constructAntlrExprNode(conExpr);
          if (conExprNode == null) {
            System.err.println("Can not get the expr node for "
                + conExpr.toString());
            break;
          }
          formExpr =
              ExprNodeFactory.create("=>", ExprNodeFactory
                  .create("not", conExprNode), formula.getExpr()
                  .copy());
          Formula otherPred =
              new Formula(-1, formExpr, 0,
                  formula.getType(), formula.getGroupby(), false);
          Formula realOtherPred =
              FormulaUtils.InsertFormula(predPid, otherPred);
          FormulaUtils.addFormulaProvedBy(
              realTransferredForm, realOtherPred);
        }
          break;
        case 4: {
          conExpr = Demo.project.getConnectionExp(predPid, pid);

          st = Demo.project.getConnectionSt(predPid, pid);
          ExprNode swExpr =
              ExprNodeUtils.constructAntlrExprNode(((SwitchStatement) st)
                  .getExpression());
          // With a case expression, the guard is the switch expression equal to the case
          // expression; switch(k) with case 3 gives (k == 3) => F.
          if (conExpr != null) {
            ExprNode csExpr =
                ExprNodeUtils.constructAntlrExprNode(conExpr);

            ExprNode preFormExpr =
                ExprNodeFactory.create("=>", ExprNodeFactory
                    .create("==", swExpr, csExpr), formula
                    .getExpr().copy());
            Formula otherPred =
                new Formula(-1, preFormExpr,
                    0, formula.getType(), formula
                    .getGroupby(), false);
            Formula realOtherPred =
                FormulaUtils.InsertFormula(predPid, otherPred);
            FormulaUtils.addFormulaProvedBy(realTransferredForm,
                realOtherPred);
          } else {
            // Without a case expression, the guard says that no labelled case matches. Labels
            // without an expression are skipped, so switch(k) with case 1, case 2 and a default
            // label gives not((k == 1) || (k == 2)) => F.
            ExprNode resultExpr = null;

            List<Statement> swBody =
                ((SwitchStatement) st).statements();
            for (Statement s : swBody) {
              if (!(s instanceof SwitchCase))
                continue;
              SwitchCase scSt = (SwitchCase) s;
              if (scSt.getExpression() == null)
                continue;
              ExprNode scExpr =
                  ExprNodeUtils.constructAntlrExprNode(scSt
                      .getExpression());
              ExprNode eqExpr =
                  ExprNodeFactory.create("==", swExpr.copy(),
                      scExpr);
              if (resultExpr == null)
                resultExpr = eqExpr;
              else
                resultExpr =
                    ExprNodeFactory.create("||", resultExpr,
                        eqExpr);
            }
            ExprNode conExp =
                ExprNodeFactory.create("not", resultExpr);

            ExprNode preFormExpr =
                ExprNodeFactory.create("=>", conExp, formula
                    .getExpr().copy());
            Formula otherPred =
                new Formula(-1, preFormExpr,
                    0, formula.getType(), formula
                    .getGroupby(), false);
            Formula realOtherPred =
                FormulaUtils.InsertFormula(predPid, otherPred);
            FormulaUtils.addFormulaProvedBy(realTransferredForm,
                realOtherPred);
          }
        }
          break;
        case 21:
        case 22: {
          // Enhanced-for edges test whether the loop variable is in the container: type 21 gives
          // (v isIn c) => F and type 22 its negation. Here v is the loop variable's name and c is
          // the converted container expression.
          EnhancedForStatement efst =
              (EnhancedForStatement) Demo.project.getConnectionSt(predPid, pid);
          ExprNode containerExpr = ExprNodeUtils.constructAntlrExprNode(efst
              .getExpression());

          SingleVariableDeclaration svd = efst.getParameter();

          ExprNode eleExp = ExprNodeFactory.createID(svd.getName()
              .getIdentifier(), null);

          ExprNode conExpr_t =
              ExprNodeFactory.create("isIn", eleExp, containerExpr);
          if (conType == 22)
            conExpr_t = ExprNodeFactory.create("not", conExpr_t);

          formExpr =
              ExprNodeFactory.create("=>", conExpr_t, formula
                  .getExpr().copy());
          Formula otherPred =
              new Formula(-1, formExpr, 0,
                  formula.getType(), formula.getGroupby(), false);
          Formula realOtherPred =
              FormulaUtils.InsertFormula(predPid, otherPred);
          FormulaUtils.addFormulaProvedBy(realTransferredForm,
              realOtherPred);

          break;
        }
        // Type 26 always builds the no-case-matches guard, the same one the type 4 edge builds
        // when it has no case expression.
        case 26: {
          st = Demo.project.getConnectionSt(predPid, pid);

          ExprNode swExpr =
              ExprNodeUtils.constructAntlrExprNode(((SwitchStatement) st)
                  .getExpression());

          List<Statement> swBody =
              ((SwitchStatement) st).statements();
          ExprNode conCasesExpr = null;
          for (Statement s : swBody) {
            if (!(s instanceof SwitchCase))
              continue;
            SwitchCase scSt = (SwitchCase) s;
            if (scSt.getExpression() == null)
              continue;
            ExprNode scExpr =
                ExprNodeUtils.constructAntlrExprNode(scSt
                    .getExpression());
            ExprNode eqExpr =
                ExprNodeFactory.create("==", swExpr.copy(),
                    scExpr);
            if (conCasesExpr == null)
              conCasesExpr = eqExpr;
            else
              conCasesExpr =
                  ExprNodeFactory.create("||", conCasesExpr,
                      eqExpr);
          }
          ExprNode conExp = ExprNodeFactory.create("not", conCasesExpr);

          ExprNode preFormExpr =
              ExprNodeFactory.create("=>", conExp, formula
                  .getExpr().copy());
          Formula otherPred =
              new Formula(-1, preFormExpr, 0,
                  formula.getType(), formula.getGroupby(), false);
          Formula realOtherPred =
              FormulaUtils.InsertFormula(predPid, otherPred);
          FormulaUtils.addFormulaProvedBy(realTransferredForm,
              realOtherPred);

        }
          break;
        // Other edge types print a message, and the predecessor gets no formula.
        default:
          System.err.println("dealWithOtherPreds: "
              + ProgramPointUtils
              .getConnectionTypeString(conType)
              + " is not supported");
          break;
      }
    }
  }

  /**
   * Picks the assertion variable used to transfer a formula through a call to methodinvocName. An
   * empty list shows a dialog and returns null, a single variable is taken directly, and several
   * open a WindowTransferPassMethodCall whose getSelectedAV result is returned unchanged. A method
   * with no stored model is read through a newly created MethodModel.
   */
  private static AssertionVariable getAssertionVarForTransferThroughMethod(
      String methodinvocName, Formula formula, int programPointId) {
    MethodModel mmodel =
        Demo.projectExt.methodModels.get(methodinvocName);
    if (mmodel == null) {
      mmodel = new MethodModel();
    }

    List<AssertionVariable> avs =
        mmodel.getAssertionVariables();
    if (avs.isEmpty()) {
      JOptionPane
          .showMessageDialog(null, "在" + methodinvocName
              + "的spec中没有AssertionVariable可以选择，传播失败");
      return null;
    }
    AssertionVariable assertionVariable;
    if (avs.size() == 1)
      assertionVariable = avs.get(0);
    else {
      WindowTransferPassMethodCall wtpmc =
          new WindowTransferPassMethodCall(Demo.pptPane, avs,
              formula.getId(), programPointId);
      assertionVariable = wtpmc.getSelectedAV();
    }
    return assertionVariable;

  }

  /**
   * 传播一个公式从pptAfter到pptBefore， 通过插入一个新的公式来实现
   *
   * @param pptAfter
   * @param pptBefore
   * @param formulaId
   * @return
   */
  static boolean transferBackward(final int pptAfter, int pptBefore,
                                     int formulaId) {
    // Backward transfer inserts a new formula with the same expression at pptBefore and then runs
    // transferforward from there, so the copies made at pptBefore's successors are proved by the
    // new formula. A missing formula or expression returns false before anything is inserted.
    Formula tForm =
        FormulaUtils.getFormula(pptAfter, formulaId);
    if (tForm == null)
      return false;
    ExprNode fExpr = tForm.getExpr();
    if (fExpr == null)
      return false;
    // The new formula is built with the fixed values 1, 1, 3 and true, not with tForm's type and
    // group.
    Formula formPrev =
        new Formula(-1, fExpr, 1,
            1, 3, true);
    Formula realFormPrev =
        FormulaUtils.InsertFormula(pptBefore, formPrev);
    return transferforward(realFormPrev.getId(), pptBefore);

  }

}
