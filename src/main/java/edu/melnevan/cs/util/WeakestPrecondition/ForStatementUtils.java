/*
 * Builds loop specifications for Java for-statements parsed with the Eclipse JDT AST, for a
 * weakest-precondition calculation. Break and return exit conditions are built by asking path
 * analysis for the condition of each recorded exit point, measured from the program point before
 * the loop body, and joining the answers with "||". The constant false means the loop has no such
 * exits. Small helpers read the single initializer to get the control variable's name, type or
 * per-iteration element. The iteration-set analysis tries an integer interval, then a singly
 * linked list, then an iterator, and registers intermediate and final sets on the loop through
 * LoopStatementUtils.setIteratedListAsSpec.
 */
package edu.melnevan.cs.util.WeakestPrecondition;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.PathAnalysisUtils;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class ForStatementUtils {
    /**
     * Expects the loop node to carry a "BreakList" property of program point numbers. For each
     * break point, getPathWOLoopCondition gives the path condition from the point before the body
     * to that break. Three breaks b1, b2, b3 fold left into ((b1 || b2) || b3).
     */
    public static ExprNode getBreakCondition(MethodDeclaration mtd, ForStatement fst, Set<Object> dependencies) {
        List<Integer> bList = (List<Integer>)fst.getProperty("BreakList");
        ExprNode ret = null;
        // Every path condition starts from this point, so all break conditions are stated over the
        // state at the top of one iteration.
        Integer pptBeforeBody = Demo.project.getPPTBeforeStatement(fst.getBody());
        String mtdID = MethodUtils.getMethodIdStr(mtd);
        for(Integer bp : bList) {
            ExprNode bCondition = PathAnalysisUtils.getPathWOLoopCondition(bp, pptBeforeBody, mtdID, dependencies);
            // A single break whose path cannot be analysed makes the whole disjunction unknown, so
            // null is returned rather than a partial condition.
            if(bCondition == null)
                return null;
            if(ret == null)
                ret = bCondition;
            else
                ret = ExprNodeFactory.create("||", ret, bCondition);
        }
        // 如果没有break，在后置条件中添加一个永远不可能满足的条件
        if(ret == null)
            return ExprNodeFactory.createConst("false");
        return ret;
    }


    /**
     * Mirrors getBreakCondition, but reads the "ReturnList" property, so the result is the
     * condition under which an iteration reaches a return statement.
     */
    public static ExprNode getReturnCondition(MethodDeclaration mtd, ForStatement fst, Set<Object> dependencies) {
        List<Integer> rList = (List<Integer>)fst.getProperty("ReturnList");
        ExprNode ret = null;
        Integer pptBeforeBody = Demo.project.getPPTBeforeStatement(fst.getBody());
        String mtdID = MethodUtils.getMethodIdStr(mtd);
        for(Integer bp : rList) {
            ExprNode rCondition = PathAnalysisUtils.getPathWOLoopCondition(bp, pptBeforeBody, mtdID, dependencies);
            if(rCondition == null)
                return null;
            if(ret == null)
                ret = rCondition;
            else
                ret = ExprNodeFactory.create("||", ret, rCondition);
        }
        // 如果没有return，在后置条件中添加一个永远不可能满足的条件
        if(ret == null)
            return ExprNodeFactory.createConst("false");
        return ret;
    }

    /**
     * Null from either side propagates as null. When one side is the constant false, the other
     * side is returned alone, so a loop with only breaks yields the break condition and not "b ||
     * false".
     */
    public ExprNode getExtraExitCondition(MethodDeclaration mtd, ForStatement fst, Set<Object> dependencies) {
        ExprNode breakCon = getBreakCondition(mtd, fst, dependencies);
        ExprNode retCon = getReturnCondition(mtd, fst, dependencies);
        if(breakCon == null || retCon == null)
            return null;
        ExprNode falseExpr = ExprNodeFactory.createConst("false");
        // The comparison is made against a newly created false node, so it only matches if
        // ExprNode.equals compares content rather than object identity.
        if (retCon.equals(falseExpr))
            return breakCon;
        else if(breakCon.equals(falseExpr))
            return retCon;
        else
            return ExprNodeFactory.create("||", breakCon, retCon);
    }

    /**
     * Gives the type of the value each iteration works on, and null unless the loop has exactly
     * one initializer. For `for (Iterator<Integer> iter = le.iterator(); iter.hasNext();)` the
     * answer is Integer, the iterator's first type argument. For `for (int i = 0; ...)` it is the
     * control variable's own type, int.
     */
    static TypeForExprNode getCtrlVarTypeOfForStatement(ForStatement fst) {
        List<Expression> initExpList = fst.initializers();
        if(initExpList == null || initExpList.size() != 1)
            return null;
        Expression condExp = fst.getExpression();
        Expression initExp = initExpList.get(0);

        // 处理迭代器的情况
        // 形如：
        /* {@code
        for (Iterator<Integer> iter = le.iterator(); iter.hasNext();)
            le.remove(iter.next());
        } */
        if(condExp != null && (condExp instanceof MethodInvocation)
                && ((MethodInvocation) condExp).getName().getIdentifier().equals("hasNext")
        ) {
            // The receiver of hasNext() supplies the iterator's static type.
            ITypeBinding itb = ((MethodInvocation) condExp).getExpression().resolveTypeBinding();
            // A raw receiver has no type arguments, so the element type is taken from the
            // initializer's right-hand side instead, whose type is the one returned by the
            // iterator-producing call.
            if(!itb.isParameterizedType()) {
                if(initExp instanceof Assignment) {
                    Expression rightHand = ((Assignment) initExp).getRightHandSide();
                    ITypeBinding rightHandType = rightHand.resolveTypeBinding();
                    if(rightHandType.isParameterizedType()) {
                        ITypeBinding[] eleTypes = rightHandType.getTypeArguments();
                        return TypeUtils.getTypeFromJDTType(eleTypes[0]);
                    }
                } else if(initExp instanceof VariableDeclarationExpression) {
                    TypeForExprNode ret = null;
                    List<VariableDeclarationFragment> vdfs = ((VariableDeclarationExpression) initExp).fragments();
                    if(vdfs.size() != 1)
                        return null;
                    VariableDeclarationFragment vdf = vdfs.get(0);
                    Expression initExprList = vdf.getInitializer();
                    ITypeBinding containerType = initExprList.resolveTypeBinding();
                    if(containerType.isParameterizedType()) {
                        ITypeBinding[] eleTypes = containerType.getTypeArguments();
                        return TypeUtils.getTypeFromJDTType(eleTypes[0]);
                    }
                }
                // A raw iterator whose initializer gives no type arguments yields null, not the
                // fallback to the control variable type below.
                return null;
            }
            // With a parameterized receiver such as Iterator<String>, the first type argument,
            // String, is the element type.
            ITypeBinding[] tss = itb.getTypeArguments();
            if (tss.length > 0)
                return TypeUtils.getTypeFromJDTType(tss[0]);
        }

        // This branch is reached when the condition is not hasNext(). The control variable's
        // static type is taken from the assignment target or from the declared name.
        if(initExp instanceof Assignment) {
            Expression leftHand = ((Assignment) initExp).getLeftHandSide();
            ITypeBinding leftType = leftHand.resolveTypeBinding();
            return TypeUtils.getTypeFromJDTType(leftType);
        }else if(initExp instanceof VariableDeclarationExpression) {
            List<VariableDeclarationFragment> vdfs = ((VariableDeclarationExpression) initExp).fragments();
            if(vdfs.size() != 1)
                return null;
            VariableDeclarationFragment vdf = vdfs.get(0);
            return TypeUtils.getTypeFromJDTType(vdf.getName().resolveTypeBinding());
        }
        return null;
    }

    /**
     * Returns the expression that names the current element. A plain assigned name or a declared
     * non-iterator variable maps to itself. A declared java.util.Iterator `it` maps to the member
     * call it.curItem(). An assignment whose target is not a simple name gives null.
     */
    static ExprNode getElementExprOfForStatement(ForStatement fst) {
        List<Expression> initExpList = fst.initializers();
        if(initExpList == null || initExpList.size() != 1)
            return null;
        Expression initExp = initExpList.get(0);
        if(initExp instanceof Assignment) {
            Expression leftHand = ((Assignment) initExp).getLeftHandSide();
            if (leftHand instanceof SimpleName) {
                return ExprNodeUtils.constructAntlrExprNode(leftHand);
            }
            return null;
        } else if(initExp instanceof VariableDeclarationExpression) {
            List<VariableDeclarationFragment> vdfs = ((VariableDeclarationExpression) initExp).fragments();
            if(vdfs.size() != 1)
                return null;
            VariableDeclarationFragment vdf = vdfs.get(0);
            // getTypeDeclaration strips type arguments, so both Iterator<Integer> and a raw
            // Iterator match the qualified name.
            ITypeBinding itb = vdf.resolveBinding().getType();
            if(itb != null && itb.getTypeDeclaration().getQualifiedName().equals("java.util.Iterator")) {
                ExprNode curItem = ExprNodeFactory.createMemberFunctionCall("curItem", ExprNodeFactory.createID(vdf.getName().getIdentifier(), null), null);
                return curItem;
            }
            // The ID is created with a null type, unlike the typed ID made in
            // TheSetOfIterationOverInteval.
            return ExprNodeFactory.createID(vdf.getName().getIdentifier(), null);
        }
        return null;
    }

    /**
     * Returns only the identifier, under the same shape rules as getElementExprOfForStatement: one
     * initializer, and a simple-name target or a single declared fragment. For `for (i = 0, j = 0;
     * ...)` the result is null.
     */
    static String getCtrlVarIdOfForStatement(ForStatement fst) {
        List<Expression> initExpList = fst.initializers();
        if(initExpList == null || initExpList.size() != 1)
            return null;
        Expression initExp = initExpList.get(0);
        if(initExp instanceof Assignment) {
            Expression leftHand = ((Assignment) initExp).getLeftHandSide();
            if (leftHand instanceof SimpleName) {
                return ((SimpleName) leftHand).getIdentifier();
            }
            return null;
        } else if(initExp instanceof VariableDeclarationExpression) {
            List<VariableDeclarationFragment> vdfs = ((VariableDeclarationExpression) initExp).fragments();
            if(vdfs.size() != 1)
                return null;
            VariableDeclarationFragment vdf = vdfs.get(0);
            return vdf.getName().getIdentifier();
        }
        return null;
    }

    /**
     * Accepts only loops with one initializer and at most one updater. It then tries the interval,
     * linked-list and iterator cases in that order and returns the first non-null set. The order
     * matters because both the interval and iterator cases register a spec on the loop when they
     * succeed.
     */
    public static ExprNode ListIteratedOverByForStatement_OldVersion(MethodDeclaration mtd, ForStatement fst, ExprNode exitCondition, Set<Object> dependencies) {
        List<Expression> init = fst.initializers();
        List<Expression> updates = fst.updaters();
        Expression condition = fst.getExpression();
        if(init.size() != 1)
            return null;
        Expression initExp = init.get(0);
        Expression updateExp = null;
        // Zero updaters leave updateExp null. The iterator case requires this, and the interval
        // case rejects it.
        if(updates.size() > 1)
            return null;
        if(updates.size() == 1)
            updateExp = updates.get(0);

        ExprNode ret;
        // 情形1：for(int i = a; i < b; i++)，i遍历[a,b)中的所有整数
        ret = TheSetOfIterationOverInteval(mtd, fst, exitCondition, initExp, condition, updateExp, dependencies);
        if(ret != null)
            return ret;

        // 情形2：迭代一条单链表
        ret = TheListOfIteratedSinglyLinkedList(mtd, fst.getBody(), initExp, condition, updateExp, dependencies);
        if(ret != null)
            return ret;

        // 情形3：迭代器
        ret = TheSetOfIterationByIterator(mtd, fst, exitCondition, initExp, condition, updateExp, dependencies);

        return ret;
    }

    /**
     * Recognises counting loops and returns the interval of values the control variable takes. For
     * `for (int i = a; i < b; i++)` the result is [a, b-1] and the intermediate set is [a, i]. For
     * `for (int i = n; i >= 0; i--)` the bound is a closed lower bound, so the result is [0, n]
     * and the intermediate set is [i, n].
     */
    static ExprNode TheSetOfIterationOverInteval(MethodDeclaration mtd, ForStatement fst, ExprNode exitCondition, Expression initExp, Expression condition, Expression updateExp, Set<Object> dependencies) {
        Statement body = fst.getBody();
        // 情形1：for(int i = a; i < b; i++)，i遍历[a,b)中的所有整数
        // init中必须是控制变量的赋值或声明并赋值
        if(! (initExp instanceof Assignment) && ! (initExp instanceof VariableDeclarationExpression)) {
            System.out.println("The initial expression is not an assignment!");
            return null;
        }
        boolean cvAtLeft;
        Expression controlVar;
        ExprNode controlVarExpr;
        Expression initValue;
        ExprNode initValueExpr;
        if (initExp instanceof Assignment) {
            controlVar = ((Assignment) initExp).getLeftHandSide();
            controlVarExpr = ExprNodeUtils.constructAntlrExprNode(controlVar);
            initValue = ((Assignment) initExp).getRightHandSide();
            initValueExpr = ExprNodeUtils.constructAntlrExprNode(initValue);
        } else {
            List<VariableDeclarationFragment> vdfs = ((VariableDeclarationExpression) initExp).fragments();
            if (vdfs.size() != 1)
                return null;
            Type vtype = ((VariableDeclarationExpression) initExp).getType();
            VariableDeclarationFragment vdf = vdfs.get(0);
            controlVar = vdf.getName();
            // The declaration form attaches the declared type to the control variable node. The
            // assignment form builds the node from the AST alone.
            controlVarExpr = ExprNodeFactory.createID(vdf.getName().getIdentifier(), TypeUtils.getTypeFromJDTType(vtype));
            initValue = vdf.getInitializer();
            initValueExpr = ExprNodeUtils.constructAntlrExprNode(initValue);
        }

        // condition中必须是控制变量与某一个表达式用“<”、“<=”、“>”或“>=”比较
        if (!(condition instanceof InfixExpression))
            return null;
        InfixExpression.Operator op = ((InfixExpression) condition).getOperator();
        // isLess covers < and <=. Any operator other than the four comparisons rejects the loop.
        boolean isLess = op.equals(InfixExpression.Operator.LESS) || op.equals(InfixExpression.Operator.LESS_EQUALS);
        if (!isLess) {
            if (!op.equals(InfixExpression.Operator.GREATER) && !op.equals(InfixExpression.Operator.GREATER_EQUALS))
                return null;
            isLess = false;
        }
        Expression leftOfCompare = ((InfixExpression) condition).getLeftOperand();
        Expression rightOfCompare = ((InfixExpression) condition).getRightOperand();
        ExprNode leftExprOfCompare = ExprNodeUtils.constructAntlrExprNode(leftOfCompare);
        ExprNode rightExprOfCompare = ExprNodeUtils.constructAntlrExprNode(rightOfCompare);
        // The control variable may stand on either side. `b > i` is accepted with cvAtLeft false,
        // and the left operand becomes the bound.
        cvAtLeft = leftExprOfCompare.equals(controlVarExpr);
        Expression BndExp;
        if (cvAtLeft) {
            BndExp = rightOfCompare;
        } else {
            if (!rightExprOfCompare.equals(controlVarExpr)) {
                System.out.println("The condition expression does not compare control variable!");
                return null;
            }
            cvAtLeft = false;
            BndExp = ((InfixExpression) condition).getLeftOperand();
        }

        // 是区间上界
        boolean isUpBnd = (cvAtLeft && isLess) || (!cvAtLeft && !isLess);
        // 边界处是闭区间
        boolean isClosedIntv = op.equals(InfixExpression.Operator.LESS_EQUALS) || op.equals(InfixExpression.Operator.GREATER_EQUALS);

        // 循环体不改变这个边界
        ExprNode bndExpr = ExprNodeUtils.constructAntlrExprNode(BndExp);
        // The bound is carried back from the point after the body to the point before it. An
        // unchanged result means the body writes nothing the bound depends on, so the bound holds
        // across every iteration.
        ExprNode bndExprBefore = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(bndExpr, Demo.project.getPPTAfterStatement(body), Demo.project.getPPTBeforeStatement(body), false, dependencies);
        if (!bndExpr.equals(bndExprBefore)) {
            System.out.println("The loop body may change the bound!");
            return null;
        }
        // 循环体不改变控制变量
        ExprNode ctrlExprBefore = WPCalculationUtils.SimpleWPC(controlVarExpr, Demo.project.getPPTAfterStatement(body), Demo.project.getPPTBeforeStatement(body), dependencies);
        if (!controlVarExpr.equals(ctrlExprBefore)) {
            System.out.println("The loop body may change the bound!");
            return null;
        }
        // update只能是控制变量的自增或自减
        boolean isInc;
        // Postfix or prefix ++ means increasing and -- means decreasing. Any other unary operator
        // is rejected.
        if(updateExp instanceof PostfixExpression) {
            if (((PostfixExpression) updateExp).getOperator().equals(PostfixExpression.Operator.INCREMENT)) {
                isInc = true;
            } else if (((PostfixExpression) updateExp).getOperator().equals(PostfixExpression.Operator.DECREMENT)) {
                isInc = false;
            } else {
                System.out.println("The update expression can not be treated!");
                return null;
            }
        } else if(updateExp instanceof PrefixExpression) {
            if (((PrefixExpression) updateExp).getOperator().equals(PrefixExpression.Operator.INCREMENT)) {
                isInc = true;
            } else if (((PrefixExpression) updateExp).getOperator().equals(PrefixExpression.Operator.DECREMENT)) {
                isInc = false;
            } else {
                System.out.println("The update expression can not be treated!");
                return null;
            }
        } else if(updateExp instanceof Assignment) {
            Expression leftHand = ((Assignment) updateExp).getLeftHandSide();
            if (!leftHand.equals(controlVar)) {
                System.out.println("The update expression can not be treated!");
                return null;
            }
            Expression rightHand = ((Assignment) updateExp).getRightHandSide();
            if (!(rightHand instanceof InfixExpression)) {
                System.out.println("The update expression can not be treated!");
                return null;
            }
            if (((InfixExpression) rightHand).getOperator().equals(InfixExpression.Operator.PLUS)) {
                Expression leftOpnd = ((InfixExpression) rightHand).getLeftOperand();
                Expression rightOpnd = ((InfixExpression) rightHand).getRightOperand();
                if (leftOpnd.equals(leftHand) && (rightOpnd) instanceof NumberLiteral
                        && (Integer) ((NumberLiteral) rightOpnd).resolveConstantExpressionValue() == 1) {
                    isInc = true;
                } else if (rightOpnd.equals(leftHand) && (leftOpnd) instanceof NumberLiteral
                        && (Integer) ((NumberLiteral) leftOpnd).resolveConstantExpressionValue() == 1) {
                    isInc = true;
                } else {
                    System.out.println("The update expression can not be treated!");
                    return null;
                }
            } else if (((InfixExpression) rightHand).getOperator().equals(InfixExpression.Operator.MINUS)) {
                Expression leftOpnd = ((InfixExpression) rightHand).getLeftOperand();
                Expression rightOpnd = ((InfixExpression) rightHand).getRightOperand();
                if (leftOpnd.equals(leftHand) && (rightOpnd) instanceof NumberLiteral
                        && (Integer) ((NumberLiteral) rightOpnd).resolveConstantExpressionValue() == 1) {
                    isInc = true;
                } else {
                    System.out.println("The update expression can not be treated!");
                    return null;
                }
            } else {
                System.out.println("The update expression can not be treated!");
                return null;
            }
        } else {
            System.out.println("The update expression can not be treated!");
            return null;
        }

        // 边界方向与更新方向必须一致
        if((!isUpBnd && isInc) || (isUpBnd && !isInc))
            return null;
        ExprNode upBndExpr;
        // An open upper bound b becomes b-1 so the interval stays closed. With a lower bound, the
        // upper end is the initial value instead.
        if (isUpBnd && isClosedIntv) {
            upBndExpr = bndExpr.copy();
        } else if(isUpBnd && !isClosedIntv) {
            upBndExpr = ExprNodeFactory.create("-", bndExpr, ExprNodeFactory.createInt("1"));
        } else {
            upBndExpr = initValueExpr.copy();
        }
        ExprNode lowBndExpr;
        // An open lower bound b becomes b+1, and otherwise the lower end is the initial value. In
        // `i > 0` with start n, the interval is [1, n].
        if (!isUpBnd && isClosedIntv) {
            lowBndExpr = bndExpr.copy();
        } else if(!isUpBnd && !isClosedIntv) {
            lowBndExpr = ExprNodeFactory.create("+", bndExpr, ExprNodeFactory.createInt("1"));
        } else {
            lowBndExpr = initValueExpr.copy();
        }
        ExprNode finalSet = ExprNodeFactory.createIntv(lowBndExpr, upBndExpr);
        ExprNode interMediateSet;
        // The intermediate set runs from the starting end of the interval up to the current
        // control variable, so it grows toward the far end as the loop progresses.
        if (isInc) {
            interMediateSet = ExprNodeFactory.createIntv(lowBndExpr, controlVarExpr.copy());
        } else {
            interMediateSet = ExprNodeFactory.createIntv(controlVarExpr.copy(), upBndExpr);
        }
        // Records the control variable with its intermediate and final sets on the loop node, to
        // be used by later stages.
        LoopStatementUtils.setIteratedListAsSpec(fst, controlVarExpr, interMediateSet, finalSet, dependencies);
        return finalSet;
    }

    /**
     * Handles `it.hasNext()` loops over a java.util.Iterator that have no updater. The body must
     * consume exactly the current item in each pass. With an initializer `it = c.iterator()`, the
     * iterated set is c.theSet(). Without an initializer, it is it.UnexploredList().
     */
    private static ExprNode TheSetOfIterationByIterator(MethodDeclaration mtd, ForStatement fst, ExprNode exitCondition,
                                                        Expression initExp, Expression condition, Expression updateExp, Set<Object> dependencies) {
        Statement body = fst.getBody();
        //情形3：迭代器的遍历“Iterator<Integer> iter = ints.iterator(); iter.hasNext();”
        // update不允许存在
        // condition必为<it>.hasNext()，it为Iterator类型

        if (!(condition instanceof MethodInvocation))
            return null;
        Expression TheIteratorExpression = ((MethodInvocation) condition).getExpression();
        String fname = ((MethodInvocation) condition).getName().getIdentifier();
        if (!fname.equals("hasNext"))
            return null;
        // getTypeDeclaration makes raw and parameterized iterators both qualify.
        if (!TheIteratorExpression.resolveTypeBinding().getTypeDeclaration().getQualifiedName().equals("java.util.Iterator"))
            return null;
        ExprNode iteExpr = ExprNodeUtils.constructAntlrExprNode(TheIteratorExpression);
        // 不让update表达式存在
        if (updateExp != null) {
            System.out.println("There should be no updates here!");
            return null;
        }
        ExprNode curUnexploredExpr = ExprNodeFactory.createMemberFunctionCall("UnexploredList", iteExpr, null);
        int pptBeforeBody = Demo.project.getPPTBeforeStatement(body);
        int pptAfterBody = Demo.project.getPPTAfterStatement(body);
        // The after-body unexplored list is pulled back to the point before the body, so the
        // body's effect on the iterator can be checked.
        ExprNode unexploredListBefore = WPCalculationUtils.SimpleWPCAcrossTreatedLoops(curUnexploredExpr, pptAfterBody, pptBeforeBody, false, dependencies);
        if (unexploredListBefore == null)
            return null;
        // 维持不变式：PPTBeforeBody: iter.UnexploredList = {curItem} + PPTAfterBody.iter.UnexploredList
        ExprNode expectedUnexp = ExprNodeFactory.create("+", ExprNodeFactory.createMakeSetExprNode(ExprNodeFactory.createMemberFunctionCall("curItem", iteExpr.copy(), null)),
                curUnexploredExpr.copy());
        // Any other shape of the body's effect, such as consuming two items or none, fails this
        // structural comparison.
        if (!expectedUnexp.equals(unexploredListBefore))
            return null;
        // 初始化只能是赋值或变量声明
        if ((initExp != null) && !(initExp instanceof Assignment) && !(initExp instanceof VariableDeclarationExpression))
            return null;

        ExprNode ret;
        if (initExp != null) {
            Expression rightHand;
            ExprNode leftHandExpr;
            if (initExp instanceof Assignment) {
                rightHand = ((Assignment) initExp).getRightHandSide();
                leftHandExpr = ExprNodeUtils.constructAntlrExprNode(((Assignment) initExp).getLeftHandSide());
            } else {
                List<VariableDeclarationFragment> vdfs = ((VariableDeclarationExpression) initExp).fragments();
                if (vdfs.size() != 1)
                    return null;
                VariableDeclarationFragment vdf = vdfs.get(0);
                String id = vdf.getName().getIdentifier();
                leftHandExpr = ExprNodeFactory.createID(id, null);
                rightHand = vdf.getInitializer();
            }
            // 要求初始化的过程是'iter'.
            if (leftHandExpr == null || !leftHandExpr.equals(iteExpr))
                return null;

            // 要求初始化右侧的方法名是"<aList>.iterator"
            if (!(rightHand instanceof MethodInvocation))
                return null;
            // Only a `.iterator()` call on a container expression is accepted as the source.
            String funcName = ((MethodInvocation) rightHand).getName().getIdentifier();
            if(!funcName.equals("iterator"))
                return null;
            Expression theContainer = ((MethodInvocation) rightHand).getExpression();
            ExprNode theContainerExpr = ExprNodeUtils.constructAntlrExprNode(theContainer);
            theContainer.resolveTypeBinding().getQualifiedName();

            // For `Iterator<Integer> it = ints.iterator()` the loop iterates ints.theSet().
            ret = ExprNodeFactory.createMemberFunctionCall("theSet", theContainerExpr, null);
            // 设定动态变量的依赖关系
            ExprNode intermediateExpr = ExprNodeFactory.createMemberFunctionCall("exploredSet", iteExpr.copy(), null);
            ExprNode ctrlExpr = ExprNodeFactory.createMemberFunctionCall("curItem", iteExpr.copy(), null);
            LoopStatementUtils.setIteratedListAsSpec(fst, ctrlExpr, intermediateExpr, ret, dependencies);
        } else {
            // pre: L + iter.UnexploredList == the original set of iter
            ret = ExprNodeFactory.createMemberFunctionCall("UnexploredList", iteExpr, null);
            ExprNodeFactory.createMemberFunctionCall("theContainer", iteExpr, null);
        }

        // Path analysis must find the memory written between the points before and after the body.
        // Otherwise the case fails with null.
        ExprNode modifiedMemory = PathAnalysisUtils.GetModifiedMemoryExpression(pptAfterBody, pptBeforeBody, dependencies);
        if(modifiedMemory == null) {
            System.out.println("We can not find the memory modified by the loop-body!");
            return null;
        }

        return ret;
    }
    
    /**
     * Always returns null, so the dispatch in ListIteratedOverByForStatement_OldVersion goes on to
     * the iterator case.
     */
    private static ExprNode TheListOfIteratedSinglyLinkedList(MethodDeclaration mtd, Statement body, Expression initExp, Expression condition, Expression updateExp, Set<Object> dependencies) {
        // 单链表的迭代暂不处理
        return null;
    }
}
