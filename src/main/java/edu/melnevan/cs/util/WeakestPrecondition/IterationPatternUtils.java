/*
 * Recognises counting loops whose int control expression steps by exactly one, and describes the
 * values it takes as interval expressions. CheckPatternAndGenerateIteratedList chooses the
 * increasing or decreasing routine by matching the step's structure. That routine takes the quit
 * condition and entry program point from LoopStatementUtils and pulls an inclusive bound out of
 * the quit condition with getSimpleUpBnd or getSimpleLowBnd. When no bound pattern matches, it
 * builds a symbolic HOFun search instead. The bound is simplified at the entry point, and two
 * intervals are appended to the caller's setExprs: the values covered so far, then the full range.
 */
package edu.melnevan.cs.util.WeakestPrecondition;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.Symbol;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.ExprSimplificationUtils.ExprNodeSimplification;
import edu.melnevan.cs.util.SubstitutionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jdt.core.dom.Statement;

public class IterationPatternUtils {
    /**
     * Dispatches only for int control expressions whose step is written exactly as ctrl + 1, 1 +
     * ctrl or ctrl - 1; the match is structural, so an equivalent step written another way
     * returns false and adds nothing to setExprs.
     */
    static boolean CheckPatternAndGenerateIteratedList(Statement fst, ExprNode ctrlExpr,
                                                       ExprNode delta, ExprNode exitCondition,
                                                       List<ExprNode> setExprs) {
        // ctrlExpr is embedded in freshly built step nodes, so equals compares delta against exact
        // shapes. An increasing step matches as ctrl + 1 or 1 + ctrl, but a decreasing step only
        // as ctrl - 1, so -1 + ctrl falls through to false.
        if (ctrlExpr.getType().isInt() &&
                (delta.equals(ExprNodeFactory.create("+", ctrlExpr, ExprNodeFactory.createInt("1"))) ||
                        delta.equals(ExprNodeFactory.create("+", ExprNodeFactory.createInt("1"), ctrlExpr))))
            return IntegerIncreaseOnePattern(fst, ctrlExpr, delta, exitCondition, setExprs);
        else if (ctrlExpr.getType().isInt() &&
                delta.equals(ExprNodeFactory.create("-", ctrlExpr, ExprNodeFactory.createInt("1"))))
                return IntegerDecreaseOnePattern(fst, ctrlExpr, delta, exitCondition, setExprs);
        else
            return false;
    }

    /**
     * Mirrors IntegerIncreaseOnePattern with a lower bound in place of an upper bound. On success
     * it appends exactly two intervals, the intermediate range first and then the final range.
     */
    private static boolean IntegerDecreaseOnePattern(Statement fst, ExprNode ctrlExpr,
                                                     ExprNode delta, ExprNode exitCondition,
                                                     List<ExprNode> setExprs) {
        int pptLoopEntrance = LoopStatementUtils.getPPTLoopEntrance(fst);
        ExprNode intermediateExpr, finalExpr;
        // step 1. compute the quit condition
        ExprNode loopQuitCondition = LoopStatementUtils.getQuitConditionExpr(fst, exitCondition);
        // Returning here, before any add, leaves setExprs unchanged, so a false result from this
        // method never leaves half a pair in the list.
        if (loopQuitCondition == null) return false;
        // step 2. extract low bnd in the quit condition
        ExprNode lBnd = getSimpleLowBnd(ctrlExpr, loopQuitCondition);
        if (lBnd == null) {
            // low bnd unknown, unfold the loop, by using theBiggestIntSat of HOFun
            // Generate high order function expr node
            // theBiggestIntSat( idlv <= elv && exitcond(idlv) )
            String id = new StringBuilder("id").append(pptLoopEntrance).toString();
            Symbol symb = new Symbol(id, TypeForExprNode.createIntType());
            ExprNode loopQuitConditionSub = SubstitutionUtils.substitute(loopQuitCondition, ctrlExpr,
                    ExprNodeFactory.createID(id, TypeForExprNode.createIntType()));
            // The constraint id <= ctrl@entry limits candidates to values at or below the entry
            // value, matching a loop that only counts down. The theBiggestIntSat call is built as
            // an expression node and is not evaluated here.
            ExprNode lBndConstraint = ExprNodeFactory.create("<=", ExprNodeFactory.createID(id, TypeForExprNode.createIntType()),
                    ExprNodeFactory.createAT(ctrlExpr.copy(), pptLoopEntrance));
            ExprNode lambdaFuncExprNode = ExprNodeFactory.createLambdaFunc(symb,
                    ExprNodeFactory.create("&&", lBndConstraint, loopQuitConditionSub));
            List<ExprNode> args = new ArrayList<ExprNode>();
            args.add(lambdaFuncExprNode);
            TypeForExprNode t = TypeForExprNode.createClassType("HOFun");
            lBnd = ExprNodeFactory.createMemberFunctionCall("theBiggestIntSat", ExprNodeFactory.createID("HOFun",t), args);
        }
        // step 3. simplify the expression I
        ExprNode simpRBnd = ExprNodeSimplification.simplifyAtPPT(lBnd,
                pptLoopEntrance,
                new ArrayList<ExprNode>(),
                false, new HashSet<>());
        // clearAT removes entry-point markers from the simplified bound, so that finalExpr can
        // wrap the whole bound once in createAT.
        simpRBnd = ExprNodeUtils.clearAT(simpRBnd, pptLoopEntrance);
        // step 4. establish the two expressions
        intermediateExpr = ExprNodeFactory.createIntv(
                ExprNodeFactory.create("+", ctrlExpr.copy(), ExprNodeFactory.createInt("1")),
                ExprNodeFactory.createAT(ctrlExpr.copy(),pptLoopEntrance));
        // finalExpr spans from the simplified bound plus one up to the entry value.
        finalExpr = ExprNodeFactory.createIntv(
                ExprNodeFactory.create("+", ExprNodeFactory.createAT(simpRBnd,pptLoopEntrance), ExprNodeFactory.createInt("1")),
                ExprNodeFactory.createAT(ctrlExpr.copy(),pptLoopEntrance));

        setExprs.add(intermediateExpr);
        setExprs.add(finalExpr);

        return true;
    }

    private static boolean IntegerIncreaseOnePattern(Statement fst, ExprNode ctrlExpr,
                                                     ExprNode delta, ExprNode exitCondition,
                                                    List<ExprNode> setExprs) {
        int pptLoopEntrance = LoopStatementUtils.getPPTLoopEntrance(fst);
        ExprNode intermediateExpr, finalExpr;
        // step 1. compute the quit condition
        ExprNode loopQuitCondition = LoopStatementUtils.getQuitConditionExpr(fst, exitCondition);
        // Same early exit as the decreasing case: setExprs is only written once every step has
        // succeeded.
        if (loopQuitCondition == null) return false;
        // step 2. extract right bnd in the quit condition
        ExprNode rBnd = getSimpleUpBnd(ctrlExpr, loopQuitCondition);
        if (rBnd == null) {
            // right bnd unknown, unfold the loop, by using theSmallestIntSat of HOFun
            // Generate high order function expr node
            // theSmallestIntSat( idrv >= elv && exitcond(idrv) )
            String id = new StringBuilder("id").append(pptLoopEntrance).toString();
            Symbol symb = new Symbol(id, TypeForExprNode.createIntType());
            ExprNode loopQuitConditionSub = SubstitutionUtils.substitute(loopQuitCondition, ctrlExpr,
                    ExprNodeFactory.createID(id, TypeForExprNode.createIntType()));
            // The constraint id >= ctrl@entry limits candidates to values at or above the entry
            // value. theSmallestIntSat then names the first such value satisfying the substituted
            // quit condition, as a symbolic call.
            ExprNode lBndConstraint = ExprNodeFactory.create(">=", ExprNodeFactory.createID(id, TypeForExprNode.createIntType()),
                    ExprNodeFactory.createAT(ctrlExpr.copy(), pptLoopEntrance));
            ExprNode lambdaFuncExprNode = ExprNodeFactory.createLambdaFunc(symb,
                    ExprNodeFactory.create("&&", lBndConstraint, loopQuitConditionSub));
            List<ExprNode> args = new ArrayList<ExprNode>();
            args.add(lambdaFuncExprNode);
            TypeForExprNode t = TypeForExprNode.createClassType("HOFun");
            rBnd = ExprNodeFactory.createMemberFunctionCall("theSmallestIntSat", ExprNodeFactory.createID("HOFun",t), args);
        }
        // step 3. simplify the expression I
        ExprNode simpRBnd = ExprNodeSimplification.simplifyAtPPT(rBnd,
                    pptLoopEntrance,
                    new ArrayList<ExprNode>(),
                false, new HashSet<>());
        // Removing the entry markers first lets the bound be re-wrapped as a single AT node when
        // finalExpr is built.
        simpRBnd = ExprNodeUtils.clearAT(simpRBnd, pptLoopEntrance);
        // step 4. establish the two expressions
        intermediateExpr = ExprNodeFactory.createIntv(
                ExprNodeFactory.createAT(ctrlExpr.copy(),pptLoopEntrance),
                ExprNodeFactory.create("-", ctrlExpr.copy(), ExprNodeFactory.createInt("1")));
        // finalExpr is the full range at exit: entry value to bound minus one. Example: entry 0
        // and quit condition "not (i < n)" gives bound n, so [0, n - 1].
        finalExpr = ExprNodeFactory.createIntv(
                ExprNodeFactory.createAT(ctrlExpr.copy(),pptLoopEntrance),
                ExprNodeFactory.create("-", ExprNodeFactory.createAT(simpRBnd,pptLoopEntrance), ExprNodeFactory.createInt("1")));

        setExprs.add(intermediateExpr);
        setExprs.add(finalExpr);

        return true;

    }

    /**
     * Returns an inclusive upper bound for ctrlExpr read from the quit condition, or null when
     * none of the eight shapes matches.
     */
    static ExprNode getSimpleUpBnd(ExprNode ctrlExpr,
                                    ExprNode loopQuitCondition) {
        int i;
        ExprNode[] result;
        // The eight shapes are i < P, i <= P and their negated or mirrored forms. Indices 0, 3, 4
        // and 7 (i < P, not(i >= P), P > i, not(P <= i)) are strict, so one is subtracted.
        // Example: i < n yields n - 1, while i <= n yields n.
        ExprNode[] pats = new ExprNode[]{
                ExprNodeFactory.create("<", ctrlExpr, ExprNodeFactory.createParameter(0)),
                ExprNodeFactory.create("<=", ctrlExpr, ExprNodeFactory.createParameter(0)),
                ExprNodeFactory.create("not", ExprNodeFactory.create(">", ctrlExpr, ExprNodeFactory.createParameter(0))),
                ExprNodeFactory.create("not", ExprNodeFactory.create(">=", ctrlExpr, ExprNodeFactory.createParameter(0))),
                ExprNodeFactory.create(">", ExprNodeFactory.createParameter(0), ctrlExpr),
                ExprNodeFactory.create(">=", ExprNodeFactory.createParameter(0), ctrlExpr),
                ExprNodeFactory.create("not", ExprNodeFactory.create("<", ExprNodeFactory.createParameter(0), ctrlExpr)),
                ExprNodeFactory.create("not", ExprNodeFactory.create("<=", ExprNodeFactory.createParameter(0), ctrlExpr))};
        for(i = 0; i < pats.length; i++) {
            // MatchPattern is given one parameter slot, and result[0] holds the subexpression
            // bound to parameter 0. Patterns are tried in array order and the first match wins.
            result = ExprNodeUtils.MatchPattern(pats[i], loopQuitCondition, 1);
            if (result == null) continue;
            else {
                // handle the "<"
                if (i == 0 || i == 3 || i == 4 || i == 7)
                    return ExprNodeFactory.create("-", result[0], ExprNodeFactory.createInt("1"));
                else
                    return result[0];
            }
        }
        // no bound pattern matched
        return null;
    }

    /**
     * Returns an inclusive lower bound for ctrlExpr read from the quit condition, or null when no
     * shape matches. A null result makes IntegerDecreaseOnePattern fall back to theBiggestIntSat.
     */
    static ExprNode getSimpleLowBnd(ExprNode ctrlExpr,
                                     ExprNode loopQuitCondition) {
        int i;
        ExprNode[] result;
        // Indices 0, 3, 4 and 7 (i > P, not(i <= P), P < i, not(P >= i)) are strict lower bounds,
        // so one is added. Example: i > k yields k + 1, while i >= k yields k.
        ExprNode[] pats = new ExprNode[]{
                ExprNodeFactory.create(">", ctrlExpr, ExprNodeFactory.createParameter(0)),
                ExprNodeFactory.create(">=", ctrlExpr, ExprNodeFactory.createParameter(0)),
                ExprNodeFactory.create("not", ExprNodeFactory.create("<", ctrlExpr, ExprNodeFactory.createParameter(0))),
                ExprNodeFactory.create("not", ExprNodeFactory.create("<=", ctrlExpr, ExprNodeFactory.createParameter(0))),
                ExprNodeFactory.create("<", ExprNodeFactory.createParameter(0), ctrlExpr),
                ExprNodeFactory.create("<=", ExprNodeFactory.createParameter(0), ctrlExpr),
                ExprNodeFactory.create("not", ExprNodeFactory.create(">", ExprNodeFactory.createParameter(0), ctrlExpr)),
                ExprNodeFactory.create("not", ExprNodeFactory.create(">=", ExprNodeFactory.createParameter(0), ctrlExpr))};
        for(i = 0; i < pats.length; i++) {
            // The quit condition is matched against each shape in turn. A null result means that
            // shape does not fit, and the loop moves on to the next one.
            result = ExprNodeUtils.MatchPattern(pats[i], loopQuitCondition, 1);
            if (result == null) continue;
            else {
                // handle the ">"
                if (i == 0 || i == 3 || i == 4 || i == 7)
                    return ExprNodeFactory.create("+", result[0], ExprNodeFactory.createInt("1"));
                else
                    return result[0];
            }
        }
        // no bound pattern matched
        return null;
    }
}
