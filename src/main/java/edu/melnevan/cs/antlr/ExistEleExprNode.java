/*
 * Models an existential quantifier over the elements of a container: operand 0 is the container,
 * operand 1 is the boolean body, and the bound names come from defsForAllEleExp. buildSymTab opens
 * a scope that binds those names, synthesisTypeFromOpnds checks both operand types, and expr2Z3
 * turns the node into an SMT-LIB term. copy, refresh and getText2 rebuild or print the node in the
 * form "existele (names) in (container) (body)".
 */
package edu.melnevan.cs.antlr;

import edu.melnevan.cs.smtSover.Z3.Z3Utils;
import edu.melnevan.cs.util.TypeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExistEleExprNode extends ExprNode {
    
    /**
     * Type given to every bound name by buildSymTab; it is null until buildSymTab runs, which is
     * why both copy methods test it.
     */
    TypeForExprNode defType;
    
    @Override
    public SymTab buildSymTab(SymTab parentSymTab) {
        syTab = new SymTab();
        // Chaining to the parent lets the body still see the enclosing scope's symbols.
        syTab.setNext(parentSymTab);
        TypeForExprNode setType = operants.get(0).getType();
        if (!setType.isContainerType()) {
            defType = TypeForExprNode.createErrorType();
        } else {
            defType = setType.getElementType();
        }

        // All bound names share one type, so "existele ( x y) in (s) (...)" binds both x and y to
        // s's element type, or both to an error type.
        for (String ele : defsForAllEleExp) {
            Symbol sym = new Symbol(ele, defType);
            syTab.insert(sym);
        }
        return syTab;
    }

    // Existence is encoded as the negation of "for all elements, the body does not hold".
    @Override
    public String expr2Z3() {
        String ret = "(not (forall (";
        // With names x and y over s this yields (not (forall ((x T)(y T)) (=> (and (select s x)
        // (select s y) ) (not body)))), where each select tests membership, so s is read as an
        // array from elements to Bool.
        for (String v : defsForAllEleExp) {
            ret += ("(" + v + " " + Z3Utils.getSMTDefStringForType(operants.get(0).getType().getElementType()) + ")");
        }
        ret += ") ";
        ret += "(=> ";
        ret += "(and ";
        for (String v : defsForAllEleExp) {
            ret += ("(select " + operants.get(0).expr2Z3() + " " + v + ") ");
        }
        ret += ") ";
        ret += ("(not " + operants.get(1).expr2Z3() + ")");
        ret += ")))";
        return ret;
    }

    @Override
    public Set<ExprNode> getMemScopeExpr() {
        Set<ExprNode> ret = new HashSet<>();
        Set<ExprNode> ms1 = operants.get(1).getMemScopeExpr();
        Set<ExprNode> ms0 = operants.get(0).getMemScopeExpr();
        // A null from either operand makes the whole result null, and nothing is added first.
        if (ms1 == null || ms0 == null)
            return null;
        ret.addAll(ms1);
        ExprNode setExpr = operants.get(0);
        // Each scope expression of the container is wrapped in one lambda set per bound name over
        // a fresh copy of the container, then in an EUnion; the body's scope expressions are added
        // unchanged.
        for(ExprNode ms : ms0) {
            ExprNode lambdaExp = ms.copy();
            for (String id : defsForAllEleExp) {
                Symbol sy = new Symbol(id, setExpr.getType().forSet);
                lambdaExp = ExprNodeFactory.createLambdaSet(sy, lambdaExp, setExpr.copy());
            }
            ExprNode eunionExp = ExprNodeFactory.createEUnionExprNode(lambdaExp);
            ret.add(eunionExp);
        }
        return ret;
    }

    @Override
    public void setParathesis() {
        operants.get(0).setParathesis();
        operants.get(1).setParathesis();
        // getText2 already puts each operand in literal parentheses, so the operands' own block
        // wrapping is switched off.
        operants.get(0).setBlock(false);
        operants.get(1).setBlock(false);
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public boolean isLeftAssociate() {
        return true;
    }

    @Override
    public TypeForExprNode synthesisTypeFromOpnds() {
        TypeForExprNode theContainerType = getOpndNoCopy(0).getType();
        TypeForExprNode theConstraintType = getOpndNoCopy(1).getType();
        // An operand that already has a bad type yields an error type here without adding a
        // message; messages come only from the two checks below.
        if (TypeUtils.isBadType(theConstraintType) || TypeUtils.isBadType(theContainerType)) {
            type = TypeForExprNode.createErrorType();
        } else if (!theContainerType.isContainerType()) {
            TypeCheck.addErrorMsg("The type of container expression of " + this.toString() + " should have a contaienr-type!\r\n");
            type = TypeForExprNode.createErrorType();
        } else if (!theConstraintType.isBool()) {
            TypeCheck.addErrorMsg("The type of the body of " + this.toString() + " should have a bool-type!\r\n");
            type = TypeForExprNode.createErrorType();
        } else {
            type = TypeForExprNode.createBoolType();
        }
        return type;
    }

    @Override
    public ExprNode copy() {
        ExistEleExprNode ret = new ExistEleExprNode();
        ret.copyFieldsAndOperants(this);
        if (this.defType != null) {
            ret.defType = this.defType.copy();
        }
        return ret;
    }

    @Override
    public ExprNode copyRootNodeOnly() {
        ExistEleExprNode ret = new ExistEleExprNode();
        // Unlike copy, this copies only the node's fields and not its operands.
        ret.copyFields(this);
        if (this.defType != null) {
            ret.defType = this.defType.copy();
        }
        return ret;
    }
    
    @Override
    public void refresh(List<ExprNode> exprlist) {
        // Lists that do not hold exactly two operands leave the node unchanged.
        if (exprlist == null || exprlist.size() != 2) {
            return;
        }
        operants = exprlist;
        String eles = "";
        for (String name : defsForAllEleExp) {
            eles += " " + name;
        }
        // The stored text is rebuilt from the new operands and, unlike getText2, never gets outer
        // parentheses.
        text = "existele (" + eles + ") in (" + exprlist.get(0).getText2() + ") (" + exprlist.get(1).getText2() + ")";
    }

    @Override
    public String getText2() {
        String defList = "";
        String ret = "";
        for (String name : defsForAllEleExp) {
            defList += " " + name;
        }
        ret = "existele (" + defList + ") in (" + operants.get(0).getText2() + ") (" + operants.get(1).getText2() + ")";
        // A block node is wrapped in one more pair of parentheses.
        if (isBlock) {
            ret = "(" + ret + ")";
        }
        return ret;
    }
}
