/*
 * Computes, for each pair of a method's variables, whether the two references must alias, must not
 * alias, or may do either, as a data-flow value over a small lattice. The constructor builds a
 * square matrix indexed by the positions of the variables that DFVUtils.getAllNameTable returns.
 * The transferAndGenerate overloads clone the value and rewrite the assigned variable's row and
 * column based on its right-hand side, and meet merges values from joining paths cell by cell.
 * lift narrows undecided cells using enabled equality formulas stored for a program point and
 * records the formulas it used. toFormulas and toFormulasDiff turn decided cells back into == and
 * != formulas.
 */
package edu.melnevan.cs.DataFlowAnalysis;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFV;
import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFVUtils;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.NameTable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class SimplePointerAliasDFV extends DFV {
    /**
     * The lattice codes are POINTER_ALIAS (must alias), POINTER_NOT_ALIAS (must not alias), TOP
     * (the identity of meet) and POINTER_BOTH (may or may not alias, the bottom); no shown code
     * ever writes TOP into a cell.
     */
    static int POINTER_ALIAS = 1;
    static int POINTER_NOT_ALIAS = 2;
    static int TOP = 3;
    static int POINTER_BOTH = 0;
    /**
     * Cell [i][j] relates variables.get(i) and variables.get(j); a fresh Java int array is all 0,
     * so a new value starts with every pair at POINTER_BOTH, and every transfer writes a row and
     * its matching column together to keep the matrix symmetric.
     */
    int[][] DFValues;  //if the value is POINTER_ALIAS, then must alias;
    MethodDeclaration mtdDec;
    List<VariableInfo> variables;
    DFVUtils mtdDfvInfo;

    public SimplePointerAliasDFV(MethodDeclaration mtd) { //initial double array
        this.mtdDec = mtd;
        this.variables = DFVUtils.getAllNameTable(mtd);
        DFValues = new int[variables.size()][variables.size()];

        mtdDfvInfo = new DFVUtils(mtd);
    }

    @Override
    public boolean meet(DFV dfv) {
        // Changes this value in place and reports whether any cell changed, which lets the caller
        // tell when a fixpoint is reached; the argument must be a SimplePointerAliasDFV with at
        // least as many rows and columns.
        boolean modified = false;
        for (int i = 0; i < variables.size(); i++) {
            for (int j = 0; j < variables.size(); j++) {
                int tmp = Latice_MEET(this.DFValues[i][j], ((SimplePointerAliasDFV) dfv).DFValues[i][j]);
                if (tmp != this.DFValues[i][j]) {
                    this.DFValues[i][j] = tmp;
                    modified = true;
                }
            }
        }

        return modified;
    }

    /**
     * Equal inputs stay as they are, TOP yields to the other side, and any other disagreement
     * drops to POINTER_BOTH; for example, ALIAS met with NOT_ALIAS gives BOTH, and NOT_ALIAS met
     * with TOP gives NOT_ALIAS.
     */
    private int Latice_MEET(int v1, int v2) {
        if (v1 == v2)
            return v1;
        if (v1 == TOP)
            return v2;
        if (v2 == TOP)
            return v1;
        return POINTER_BOTH;
    }

    @Override
    public DFV transferAndGenerate(Expression exp) {
        // Works on a copy so that this value, which the branch below reads as the state before the
        // assignment, stays unchanged.
        SimplePointerAliasDFV retDfv = (SimplePointerAliasDFV) clone();

        if (exp instanceof Assignment) {
            Expression left = ((Assignment) exp).getLeftHandSide();
            if (left instanceof Name) {
                VariableInfo viLeft = DFVUtils.GetVInfoOfName((Name) left);
                int leftId = getIdOfVI(variables, viLeft);
                // The unchanged clone is returned for a target outside this method's variable
                // list; assignments to fields or array elements fail the Name test above and also
                // come back unchanged.
                if (leftId == -1)  //is not a local variables
                    return (DFV) clone();

                Expression right = ((Assignment) exp).getRightHandSide();
                if (right instanceof CastExpression)  //look through the cast at the casted expression
                    right = ((CastExpression) right).getExpression();
                // A fresh object cannot share identity with any existing variable, so the target's
                // whole row and column become POINTER_NOT_ALIAS, including its own diagonal cell,
                // which the formula builders never read.
                if ((right instanceof ClassInstanceCreation) || (right instanceof ArrayCreation)) {
                    for (int i = 0; i < variables.size(); i++) {
                        retDfv.DFValues[i][leftId] = POINTER_NOT_ALIAS;
                        retDfv.DFValues[leftId][i] = POINTER_NOT_ALIAS;
                    }
                    return retDfv;
                } else if (right instanceof Name && getIdOfVI(variables, DFVUtils.GetVInfoOfName((Name) right)) != -1) {
                    VariableInfo viRight = DFVUtils.GetVInfoOfName((Name) right);
                    int rightId = getIdOfVI(variables, viRight);//left takes over the alias relations of right
                    // Copies from the pre-assignment matrix; for example, if a and c were
                    // NOT_ALIAS before b = a, then b and c become NOT_ALIAS, and the next two
                    // lines mark b and a as ALIAS.
                    for (int i = 0; i < variables.size(); i++) {
                        retDfv.DFValues[i][leftId] = DFValues[i][rightId];
                        retDfv.DFValues[leftId][i] = DFValues[rightId][i];
                    }
                    retDfv.DFValues[leftId][rightId] = POINTER_ALIAS;
                    retDfv.DFValues[rightId][leftId] = POINTER_ALIAS;
                    return retDfv;
                } else {
                    // Any other right-hand side, such as a method call, a field access or a
                    // non-local name, leaves the target undecided against every variable.
                    for (int i = 0; i < variables.size(); i++) {
                        retDfv.DFValues[i][leftId] = POINTER_BOTH;
                        retDfv.DFValues[leftId][i] = POINTER_BOTH; //unknown right side: may or may not alias
                    }
                }
            }
        }
        return retDfv;
    }

    @Override
    public DFV transferAndGenerate(Statement stat) {
        // Statements are passed through with no effect on aliasing; assignments and declarations
        // reach the other overloads.
        return (DFV)this.clone();
    }
    @Override
    public DFV transferAndGenerate(VariableDeclarationFragment vdf){
        // Follows the same three cases as the assignment overload, applied to the declared name
        // and its initializer.
        SimplePointerAliasDFV retDfv = (SimplePointerAliasDFV) this.clone();
        Name var=((VariableDeclarationFragment) vdf).getName();
        VariableInfo viLeft = DFVUtils.GetVInfoOfName(var);
        int leftId = getIdOfVI(variables, viLeft);
        if (leftId == -1)  //is not a local variables
            return (DFV) clone();
        // A declaration without an initializer yields null here; null fails both instanceof tests
        // and ends in the POINTER_BOTH branch.
        Expression right = vdf.getInitializer();
        if (right instanceof CastExpression)
            right = ((CastExpression) right).getExpression();
        if ((right instanceof ClassInstanceCreation) || (right instanceof ArrayCreation)) {
            for (int i = 0; i < variables.size(); i++) {
                retDfv.DFValues[i][leftId] = POINTER_NOT_ALIAS;
                retDfv.DFValues[leftId][i] = POINTER_NOT_ALIAS;
            }
            return retDfv;
        } else if (right instanceof Name && getIdOfVI(variables, DFVUtils.GetVInfoOfName((Name) right)) != -1) {
            VariableInfo viRight = DFVUtils.GetVInfoOfName((Name) right);
            // A Name initializer that is not among this method's variables takes the
            // POINTER_BOTH branch instead.
            int rightId = getIdOfVI(variables, viRight);
            for (int i = 0; i < variables.size(); i++) {
                retDfv.DFValues[i][leftId] = DFValues[i][rightId];
                retDfv.DFValues[leftId][i] = DFValues[rightId][i];
            }
            retDfv.DFValues[leftId][rightId] = POINTER_ALIAS;
            retDfv.DFValues[rightId][leftId] = POINTER_ALIAS;
            return retDfv;
        } else {
            for (int i = 0; i < variables.size(); i++) {
                retDfv.DFValues[i][leftId] = POINTER_BOTH;
                retDfv.DFValues[leftId][i] = POINTER_BOTH;
            }
            return retDfv;
        }
    }


    @Override
    public void lift(Integer ppt) {

        // The shared per-program-point model map lives on Demo.projectExt; a missing entry is
        // created and stored, so later readers see the same empty model.
        ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
        if (ppm == null) { //if the program point does not exist in existing models, then create a new one.
            ppm = new ProgramPointModel(ppt);
            Demo.projectExt.pptModels.put(ppt, ppm);
        }

        List<Formula> forms = ppm.getFormulas();
        for (Formula f : forms) {  //the formula is like vName1==vName2
            // Only formulas whose status is true are trusted; disabled or empty formulas are
            // skipped.
            if (!f.getStatus())
                continue;
            ExprNode fexpr = f.getExpr();
            if (fexpr == null)
                continue;

            // Only equalities between two basic operands are used, since only those name two
            // variables directly.
            if (fexpr instanceof EQExprNode) {
                if (!(fexpr.getOperantsNoCopy().get(0) instanceof BasicExprNode))
                    continue;
                if (!(fexpr.getOperantsNoCopy().get(1) instanceof BasicExprNode))
                    continue;
                String vName1 = ((ExprNode) (fexpr.getOperantsNoCopy().get(0))).getText2();
                String vName2 = ((ExprNode) (fexpr.getOperantsNoCopy().get(1))).getText2();

                // Names are resolved in the innermost scope that carries a name table at this
                // program point, so a shadowing declaration there is the one matched.
                ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
                VariableInfo vi1 = DFVUtils.GetVInfoOfName(ast, vName1);

                int id1 = getIdOfVI(variables, vi1);
                if (id1 == -1)
                    continue;

                VariableInfo vi2 = DFVUtils.GetVInfoOfName(ast, vName2);
                int id2 = getIdOfVI(variables, vi2);
                if (id2 == -1)
                    continue;
                // Only undecided cells are narrowed; a formula that would contradict an already
                // decided cell is ignored and is not recorded as used.
                if (DFValues[id1][id2] != POINTER_BOTH)
                    continue;

                int dfvValue;

                // Any EQExprNode whose operator is not "==" is read as a proof of no aliasing.
                if (fexpr.getOperator().equals("==")) {
                    dfvValue = POINTER_ALIAS;
                } else
                    dfvValue = POINTER_NOT_ALIAS;
                DFValues[id1][id2] = dfvValue;
                DFValues[id2][id1] = dfvValue;
                // Recorded in the inherited list so that toFormulasDiff can attach these formulas
                // as the proof behind each newly decided pair; this method mutates the value
                // itself rather than a copy.
                formulasUsedInLifting.add(f);
            }
        }

    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SimplePointerAliasDFV)) {
            return false;
        }
        SimplePointerAliasDFV dfv = (SimplePointerAliasDFV) obj;
        // Values for different method declarations are compared by reference identity and never
        // count as equal, even when their matrices match.
        if (this.mtdDec != dfv.mtdDec) {
            return false;
        }
        for (int i = 0; i < this.variables.size(); i++) {
            for (int j = 0; j < this.variables.size(); j++) {
                if (DFValues[i][j] != dfv.DFValues[i][j])
                    return false;
            }
        }
        return true;
    }

    @Override
    public DFV clone() {
        // The constructor rebuilds the variable list and DFVUtils, but the assignments below
        // replace them with this value's references, so all clones share those objects and only
        // the matrix is copied.
        SimplePointerAliasDFV retDfv = new SimplePointerAliasDFV(this.mtdDec);
        for (int i = 0; i < this.variables.size(); i++) {
            for (int j = 0; j < this.variables.size(); j++) {
                retDfv.DFValues[i][j] = this.DFValues[i][j];
            }
        }
        retDfv.mtdDec = this.mtdDec;
        retDfv.variables = this.variables;
        retDfv.mtdDfvInfo = this.mtdDfvInfo;

        return retDfv;
    }

    @Override
    public String toString() {
        return this.DFValues.toString();
    }

    @Override
    public List<Formula> toFormulas(int ppt) {
        List<Formula> retFs = new ArrayList<Formula>();
        // The "nameTable" property of the innermost enclosing AST node is used to check which
        // declaration each name refers to at this point.
        ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
        NameTable nTable = (NameTable) ast.getProperty("nameTable");

        for (int i = 0; i < DFValues.length; i++) {
            // Only the lower triangle j < i is scanned, so each unordered pair yields at most one
            // formula and diagonal cells are never reported.
            for (int j = 0; j < i; j++) {
                if (DFValues[i][j] == POINTER_ALIAS) {
                    String vName1 = variables.get(i).getName();
                    String vName2 = variables.get(j).getName();
                    // A pair is skipped when either name resolves at this point to a different
                    // VariableInfo object, such as a shadowing or out-of-scope variable, since the
                    // formula would then refer to the wrong variable.
                    if (nTable.search(vName1) != variables.get(i) || nTable.search(vName2) != variables.get(j))
                        continue;
                    ExprNode faliasExpr = ExprNodeFactory.create("==",
                            ExprNodeFactory.createID(vName1, null),
                            ExprNodeFactory.createID(vName2, null)
                    );
                    Formula falias = new Formula();
                    falias.setFormula(faliasExpr);
                    falias.setStatus(true);
                    falias.setProvedbyType(5);
                    retFs.add(falias);

                }
                if (DFValues[i][j] == POINTER_NOT_ALIAS) {
                    String vName1 = variables.get(i).getName();
                    String vName2 = variables.get(j).getName();
                    if (nTable.search(vName1) != variables.get(i) || nTable.search(vName2) != variables.get(j))
                        continue;
                    ExprNode fnaliasExpr = ExprNodeFactory.create("!=",
                            ExprNodeFactory.createID(vName1, null),
                            ExprNodeFactory.createID(vName2, null)
                    );
                    Formula fnalias = new Formula();
                    fnalias.setFormula(fnaliasExpr);
                    fnalias.setStatus(true);
                    fnalias.setProvedbyType(5);
                    retFs.add(fnalias);
                }
                // POINTER_BOTH cells produce no formula; a TOP cell only triggers a diagnostic on
                // standard error.
                if (DFValues[i][j] == TOP) {
                    System.err.println("The TOP value should not appear after data analysis");
                    System.err.println("Something is wrong");
                }
            }
        }
        return retFs;
    }

    @Override
    public List<Formula> toFormulasDiff(DFV dfv, int ppt) {
        List<Formula> retFs = new ArrayList<Formula>();
        ASTNode ast = Demo.project.getInnerMostASTWithNameTable(ppt);
        NameTable nTable = (NameTable) ast.getProperty("nameTable");

        for (int i = 0; i < DFValues.length; i++) {
            for (int j = 0; j < i; j++) {
                // A formula is produced only where the argument's cell is POINTER_BOTH and this
                // value's cell is decided; for example, BOTH there and ALIAS here gives "a == b",
                // while ALIAS there and NOT_ALIAS here gives nothing.
                if (DFValues[i][j] != ((SimplePointerAliasDFV) dfv).DFValues[i][j]) {
                    if (((SimplePointerAliasDFV) dfv).DFValues[i][j] == POINTER_BOTH) {
                        if (DFValues[i][j] == POINTER_ALIAS) {
                            String vName1 = variables.get(i).getName();
                            String vName2 = variables.get(j).getName();
                            if (nTable.search(vName1) != variables.get(i) || nTable.search(vName2) != variables.get(j))
                                continue;
                            ExprNode faliasExpr = ExprNodeFactory.create("==",
                                    ExprNodeFactory.createID(vName1, null),
                                    ExprNodeFactory.createID(vName2, null)
                            );
                            Formula falias = new Formula();
                            falias.setFormula(faliasExpr);
                            falias.setStatus(true);
                            falias.setProvedbyType(5);
                            retFs.add(falias);
                            // Every formula collected by lift is attached as a prover of each new
                            // formula, whether or not it mentioned this particular pair.
                            for (Formula depF : formulasUsedInLifting) {
                                falias.addProvedByObj(depF);
                            }
                        }
                        if (DFValues[i][j] == POINTER_NOT_ALIAS) {
                            String vName1 = variables.get(i).getName();
                            String vName2 = variables.get(j).getName();
                            if (nTable.search(vName1) != variables.get(i) || nTable.search(vName2) != variables.get(j))
                                continue;
                            ExprNode fnaliasExpr = ExprNodeFactory.create("!=",
                                    ExprNodeFactory.createID(vName1, null),
                                    ExprNodeFactory.createID(vName2, null)
                            );
                            Formula fnalias = new Formula();
                            fnalias.setFormula(fnaliasExpr);
                            fnalias.setStatus(true);
                            fnalias.setProvedbyType(5);
                            retFs.add(fnalias);
                            for (Formula depF : formulasUsedInLifting) {
                                fnalias.addProvedByObj(depF);
                            }
                        }
                        if (DFValues[i][j] == TOP) {
                            System.err.println("The TOP value should not appear after data analysis");
                            System.err.println("Something is wrong");
                        }
                    }
                }
            }
        }
        return retFs;
    }


    @Override
    public DFV getBoundary() {
        // Serves as the boundary value: every pair starts undecided, so no aliasing fact is
        // assumed there.
        SimplePointerAliasDFV retDfv = (SimplePointerAliasDFV) clone();
        for (int i = 0; i < retDfv.variables.size(); i++) {
            for (int j = 0; j < retDfv.variables.size(); j++) {
                retDfv.DFValues[i][j] = POINTER_BOTH;
            }
        }
        return retDfv;
    }


}
