/*
 * Forward data-flow value that records, for each container expression in a method, whether its
 * elements are known mutually distinct (level 1), known not distinct (level 2) or undecided (level
 * 3), and turns that knowledge into distinct or not-distinct formulas. The framework drives it
 * through meet at join points and through the two transferAndGenerate overloads. Each overload
 * clones the current value and dispatches on the statement's shape to handlers that drop every
 * property touching the written expression and then derive a new one from the prior state. To
 * choose the new level, the handlers read the true formulas stored per program point in the global
 * project model: membership, disjointness through vset, and null checks. All clones share the
 * method's variable list and the registry of simple expressions seen so far, while each clone owns
 * its own property list.
 */
package edu.melnevan.cs.DataFlowAnalysis.MemoryLayoutAnalysis;

import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFV;
import edu.melnevan.cs.DataFlowAnalysis.FrameWork.DFVUtils;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.IsInExprNode;
import edu.melnevan.cs.antlr.NewMemExprNode;
import edu.melnevan.cs.antlr.NotExprNode;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.TypeUtils;
import edu.melnevan.cs.util.WeakestPrecondition.WPCalculationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * A state is the isTop flag plus a list of properties keyed by operand; the handlers keep one
 * property per operand by removing old entries before adding a new one.
 */
public class CopyOfMutualNeAnalysisDFV extends DFV{
    /**
     * The analysed method; only the method constructor sets it, and clone carries it over, so a
     * value built with the no-arg constructor alone leaves it null.
     */
    MethodDeclaration mtdDec;
    /**
     * Locals and parameters from getAllNameTable plus the member and static variables of the
     * class; all clones share it by reference.
     */
    List<VariableInfo> variables;

    /**
     * Per-method helper built once in the method constructor; clones share the same instance.
     */
    DFVUtils mtdDfvInfo;
    /**
     * Registry of simple expressions met so far, seeded from variables and extended by the
     * handlers, with duplicates filtered by ExprNode.equals. Because clone copies the reference,
     * every value derived from one constructor call writes into the same list.
     */
    List<ExprNode> AlreadyKnowSimpleExprNodes;


    List<MutualNeProperty> DFValues; /**the data flow information, a set of MutualNePropertys **/
    boolean isTop; 	     /**whether it is universe, we have to indicate this, since just using empty set can not solve the problem**/


    /**
     * Linear membership test using MutualNeProperty.equals; by contrast, getMutualNeProperty
     * matches on the operand alone.
     */
    private static boolean isIn(MutualNeProperty en, List<MutualNeProperty> vs){
        for(MutualNeProperty p : vs) {
            if(en.equals(p)) return true;
        }
        return false;
    }
    /**
     * Returns the first property whose operand equals opd, or null when none does; the handlers
     * read null as "nothing known about this operand".
     */
    private static MutualNeProperty getMutualNeProperty(ExprNode opd, List<MutualNeProperty> vs){
        for(MutualNeProperty p : vs) {
            if(p.opd.equals(opd)) return p;
        }
        return null;
    }
    /**
     * Order-preserving union: every element of opds1 is kept as is, repeats included, and an
     * element of opds2 is appended only when it is not already in the result. Example: [a,b] and
     * [b,c] give [a,b,c].
     */
    private static List<ExprNode> union(List<ExprNode> opds1, List<ExprNode> opds2){
        List<ExprNode> ret = new ArrayList<ExprNode>();
        for(ExprNode en : opds1) ret.add(en);
        for(ExprNode en : opds2) {
            if(!isIn(en, ret)) ret.add(en);
        }
        return ret;
    }
    private static boolean isIn(ExprNode en, List<ExprNode> opds){
        for(ExprNode en1: opds) {
            if(en.equals(en1)) return true;
        }
        return false;
    }
    /**
     * Set equality by mutual inclusion, ignoring order and repeats: [p,p] and [p] compare equal,
     * and so do two empty lists.
     */
    private static boolean equal(List<MutualNeProperty> vs1, List<MutualNeProperty> vs2){
        for(MutualNeProperty p : vs1){
            if(!isIn(p, vs2)) return false;
        }
        for(MutualNeProperty p : vs2){
            if(!isIn(p, vs1)) return false;
        }
        return true;
    }
    /**
     * Shallow copy: a new list holding the same property objects, so later edits to the list don't
     * leak between states while the properties themselves stay shared.
     */
    private static List<MutualNeProperty> clone(List<MutualNeProperty> vs){
        List<MutualNeProperty> ret = new ArrayList<MutualNeProperty>();
        for(MutualNeProperty p : vs) ret.add(p);
        return ret;
    }

    /**
     * The name table argument is not consulted; the result is the bare identifier.
     */
    String getNameofSimpleName(SimpleName exp, NameTable nTable) {
        return exp.getIdentifier();		// something should be done over getIdentifier
    }
    /**
     * Builds the node for a declared variable by parsing its name. For a member variable the
     * parsed node is cast to BasicExprNode to set the flag and then rewritten by
     * replaceMemberVarByThis. The declared type is attached last, so the rewritten node carries
     * it.
     */
    private ExprNode VariableInfoToExprNode(VariableInfo v){
        ExprNode en = ExprNodeUtils.GetExprNodeFromString(v.getName());
        if (v.isMemberVariable()) {
            BasicExprNode ben = (BasicExprNode)en;
            ben.setMemberVariableFlag(true);
            en = ExprNodeUtils.replaceMemberVarByThis(en, en.text);
        }
        en.setType(v.getType());
        return en;
    }
    /**
     * Accepts only expressions built from names, field accesses, array accesses and null, checked
     * recursively; anything else is rejected and logged. Example: a[i] and o.f.g pass, while a[0]
     * fails because its NumberLiteral index reaches the final else, and this.f fails because its
     * ThisExpression receiver is rejected.
     */
    private boolean isSimpleExpression(Expression exp){
        if (exp instanceof ArrayAccess) {
            ArrayAccess arrayAccess   = (ArrayAccess) exp;
            boolean arrayNodeIsSimpleExpression = isSimpleExpression(arrayAccess.getArray());
            boolean indexNodeIsSimpleExpression = isSimpleExpression(arrayAccess.getIndex());
            if(arrayNodeIsSimpleExpression && indexNodeIsSimpleExpression) return true;
            return false;
        } else if (exp instanceof FieldAccess) {
            FieldAccess fidAccess = (FieldAccess) exp;
            boolean objExprIsSimpleExpression = isSimpleExpression(fidAccess.getExpression());
            if(!objExprIsSimpleExpression) return false;
            String fldName            = fidAccess.getName().getIdentifier();
            if (fldName == null) return false;
            return true;
        } else if (exp instanceof Name) {
            if (exp instanceof SimpleName) {
                String vName       = ((SimpleName) exp).getIdentifier();
                if (vName == null) return false;
                return true;
            } else if (exp instanceof QualifiedName) {
                QualifiedName qfname = (QualifiedName) exp;
                boolean objExprIsSimpleExpression = isSimpleExpression(qfname.getQualifier());
                if(!objExprIsSimpleExpression) return false;
                String fldName = qfname.getName().getIdentifier();
                if (fldName == null) return false;
                return true;
            } else {
                System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
                return false;
            }
        } else if (exp instanceof NullLiteral) {
            return true;
        } else if (exp instanceof SuperFieldAccess) {
            System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
            return false;
        } else if(exp instanceof ThisExpression){
            System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
            return false;
        } else {
            System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
            return false;
        }
    }
    /**
     * Converts a simple expression into the analysis' node form and attaches the type resolved by
     * JDT; for a non-simple expression it returns null, which callers treat as "cannot track". The
     * ppt argument plays no part in the conversion.
     */
    private ExprNode JDTExpression2ExprNode(Expression exp, int ppt) {
        if(isSimpleExpression(exp)){
            ExprNode ret = ExprNodeUtils.constructAntlrExprNode(exp);
            TypeForExprNode type = TypeUtils.getTypeFromJDTType(exp.resolveTypeBinding());
            ret.setType(type);
            return ret;
        }else{
            System.err.println("error in JDTExpression2ExprNode: we can not convert " + exp.toString());
            return null;
        }
    }
    /**
     * Adds the node to the shared registry unless an equal node is already present.
     */
    private void addToAlreadyKnowSimpleExprNodes(ExprNode simpleExprNode){
        if(!isIn(simpleExprNode, AlreadyKnowSimpleExprNodes)){
            AlreadyKnowSimpleExprNodes.add(simpleExprNode);
        }
    }
    /**
     * Equality compares only the property lists, as sets; isTop is not compared, so a top value
     * and an empty non-top value compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof CopyOfMutualNeAnalysisDFV)) return false;
        CopyOfMutualNeAnalysisDFV dfv = (CopyOfMutualNeAnalysisDFV) obj;
        return equal(dfv.DFValues, this.DFValues);
    }
    /**
     * Builds the initial value for a method: collects its variables, seeds the registry with one
     * node per variable, and starts at top with no properties.
     */
    public CopyOfMutualNeAnalysisDFV(MethodDeclaration mtd) {
        this.mtdDec = mtd;
        variables = DFVUtils.getAllNameTable(mtd);
        List<VariableInfo> tmp = DFVUtils.getAllNameAndMemberVariableTable(mtd);
        for (VariableInfo v : tmp) {
            // Entries of the wider table that are neither member nor static variables are skipped,
            // so only those two kinds are appended to the list from getAllNameTable.
            if (!v.isMemberVariable() && !v.isStaticVar() ) continue;
            variables.add(v);
        }
        System.out.println(variables);
        this.AlreadyKnowSimpleExprNodes = new ArrayList<ExprNode>();
        for(VariableInfo v: variables){
            ExprNode en = VariableInfoToExprNode(v);
            AlreadyKnowSimpleExprNodes.add(en);
        }

        // Top with an empty list is the combination that meet's first branch expects for a point
        // not yet reached.
        this.DFValues = new ArrayList<MutualNeProperty>();
        this.isTop = true;
        this.mtdDfvInfo = new DFVUtils(mtd);
    }
    /**
     * Initialize isTop as true, DFValue as null set
     */
    public CopyOfMutualNeAnalysisDFV() {
        // Leaves mtdDec, variables, the registry and the helper null; clone fills them in right
        // after calling this.
        this.DFValues = new ArrayList<MutualNeProperty>();
        this.isTop = true;
    }

    /**
     * For a point, the abstract state is the merge of the abstract states from all normal predecessors
     * NOTICE: For a no-predecessor point, isTop should be assigned to true
     */
    @Override
    public boolean meet(DFV dfv) {
        // The cast means meet may only be given another value of this class.
        CopyOfMutualNeAnalysisDFV mutualNeDFV = (CopyOfMutualNeAnalysisDFV)dfv;
        boolean modified = false;
        // Both sides top: nothing changes. Top is expected to carry no properties, which the
        // assertion checks when assertions are enabled.
        if(this.isTop && mutualNeDFV.isTop){
            if(!(this.DFValues.size()==0 && mutualNeDFV.DFValues.size()==0)){
                assert(false);
            }
            return false;
        }else if(this.isTop){
            this.DFValues = CopyOfMutualNeAnalysisDFV.clone(mutualNeDFV.DFValues);
            this.isTop = false;
            return true;
        }else if(mutualNeDFV.isTop){
            return false;
        }else{
            // Pointwise join keyed by operand: each operand on this side is met with the same
            // operand on the other side through MutualNeProperty.meet, and an operand found on
            // only one side becomes level 3. Example: this [(1,a)] and other [(1,a),(2,b)] give [a
            // met with a, (3,b)].
            List<MutualNeProperty> tmpDFValues = new ArrayList<MutualNeProperty>();
            // Records which properties of the other side were already paired, so the second loop
            // handles only operands missing from this side.
            List<MutualNeProperty> usedP2 = new ArrayList<MutualNeProperty>();
            for(MutualNeProperty p1 : this.DFValues){
                MutualNeProperty p2 = getMutualNeProperty(p1.opd, mutualNeDFV.DFValues);
                if(p2==null) tmpDFValues.add(new MutualNeProperty(3, p1.opd));
                else {
                    usedP2.add(p2);
                    MutualNeProperty r = p1.meet(p2);
                    assert(r!=null);
                    tmpDFValues.add(r);
                }
            }
            for(MutualNeProperty p2 : mutualNeDFV.DFValues){
                if(!isIn(p2, usedP2)){
                    tmpDFValues.add(new MutualNeProperty(3, p2.opd));
                }
            }

            // Change is judged by set equality, so a mere reordering is not reported; the result
            // is the meet's change flag.
            modified = !equal(tmpDFValues, this.DFValues);
            //set DFValues, the DFValues will change after any gen or transfer function, so should be assigned
            this.DFValues = tmpDFValues;
            return modified;
        }
    }


    /**
     * The type tests work on the printed type string: collection kinds match by qualified-name
     * prefix, so any text starting with the interface name matches, and arrays match only the
     * exact text Array.
     */
    private boolean isMapType(ExprNode vi){
        return (vi.getType().toString().startsWith("java.util.Map"));
    }
    private boolean isSetType(ExprNode vi){
        return (vi.getType().toString().startsWith("java.util.Set"));
    }
    private boolean isListType(ExprNode vi){
        return (vi.getType().toString().startsWith("java.util.List"));
    }
    private boolean isIteratorType(ExprNode vi){
        return (vi.getType().toString().startsWith("java.util.Iterator"));
    }
    private boolean isArrayType(ExprNode vi){
        return (vi.getType().toString().equals("Array"));
    }
    /**
     * Iterators are not counted as containers; maps are, although createDistinct cannot build a
     * formula for them.
     */
    private boolean isContainer(ExprNode vi){
        boolean ret = isArrayType(vi)||isListType(vi)||isSetType(vi)||isMapType(vi);
        return ret;
    }
    /**
     * Delegates to TypeForExprNode to ask whether v's type is the container type's element type.
     */
    private boolean isElementTypeOfContainer(ExprNode v, ExprNode container){
        return v.getType().isElementTypeOf(container.getType());
    }
    /**
     * Requires the two types to be equal under TypeForExprNode.equals.
     */
    private boolean isTypeCompatible(ExprNode v1, ExprNode v2){
        return v1.getType().equals(v2.getType());
    }
    /**
     * return 1 means the ExprNode is Null
     * return -1 means the ExprNode is not Null
     * return 0 means cannot be decided
     *
     * @param ppt is a program point
     * @param e is an expression
     */
    public int isNULL(Integer ppt, ExprNode e){
        // Looks up the formulas recorded for ppt, creating and registering an empty model when
        // none exists, so querying an unseen point leaves an entry in the global map.
        ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
        if(ppm==null) {
            ppm = new ProgramPointModel(ppt.intValue());
            Demo.projectExt.pptModels.put(ppt, ppm);
        }
        List<Formula> forms = ppm.getFormulas();
        // The first true equality formula that pairs e with null on either side decides the
        // answer; formulas with status false are skipped. Example: a true formula x != null gives
        // -1 for x.
        for(Formula f: forms){
            if(f.getStatus()==false) continue;  //only consider true formula
            ExprNode fexp = f.getExpr();
            if(fexp instanceof EQExprNode){
                // The other operand is compared through its getText2 rendering, so any node that
                // renders as null matches.
                if(fexp.getOperantsNoCopy().get(0).equals(e) && ((ExprNode)fexp.getOperantsNoCopy().get(1)).getText2().equals("null")){
                    if(fexp.getOperator().equals("==")) return 1;
                    else if(fexp.getOperator().equals("!=")) return -1;
                }
                if(fexp.getOperantsNoCopy().get(1).equals(e) && ((ExprNode)fexp.getOperantsNoCopy().get(0)).getText2().equals("null")){
                    if(fexp.getOperator().equals("==")) return 1;
                    else if(fexp.getOperator().equals("!=")) return -1;
                }
            }
        }
        return 0;
    }
    /**
     * return 1 means the v is In the container
     * return -1 means the v is not In the container
     * return 0 means cannot be decided
     *
     * @param ppt is a program point
     * @param vi is an expression
     * @param container is set/array/list ..
     */
    private int isIn(Integer ppt, ExprNode vi, ExprNode container){
        // Same lazy creation and registration of the program point model as in isNULL.
        ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
        if(ppm==null) {
            ppm = new ProgramPointModel(ppt.intValue());
            Demo.projectExt.pptModels.put(ppt, ppm);
        }
        List<Formula> forms = ppm.getFormulas();
        // The first true formula of the form IsIn(vi, container) yields 1, and the first of the
        // form !IsIn(vi, container) yields -1. The operands must appear in that order, so
        // IsIn(container, vi) is not recognised.
        for(Formula f: forms){
            if(f.getStatus()==false) continue;  //only consider true formula
            ExprNode fexp = f.getExpr();
            //check if there exist a formula : IsIn(vi, container);
            if(fexp instanceof IsInExprNode){
                if(fexp.getOperantsNoCopy().get(0).equals(vi) &&
                        fexp.getOperantsNoCopy().get(1).equals(container)) return 1;
            }
            if(fexp instanceof NotExprNode && fexp.getOperantsNoCopy().get(0) instanceof IsInExprNode){
                IsInExprNode isinexpr = (IsInExprNode)(fexp.getOperantsNoCopy().get(0));
                if(isinexpr.getOperantsNoCopy().get(0).equals(vi) &&
                        isinexpr.getOperantsNoCopy().get(1).equals(container)) return -1;
            }
            //more formulas can be considered ......
        }
        return 0;
    }
    /**
     * return 1 means the container1 and container2 are disjoint
     * return -1 means the container1 and container2 are not disjoint
     * return 0 means cannot be decided
     *
     * @param ppt is a program point
     * @param container1 is set/array/list ..
     * @param container2 is set/array/list ..
     */
    private int disjoint(Integer ppt, ExprNode container1, ExprNode container2){
        ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
        if(ppm==null) {
            ppm = new ProgramPointModel(ppt.intValue());
            Demo.projectExt.pptModels.put(ppt, ppm);
        }
        List<Formula> forms = ppm.getFormulas();
        // Disjointness is read from equalities between vset and a two-operand expression whose
        // first two operands are the two containers, in either order; == gives 1, != gives -1, and
        // the first matching formula wins.
        for(Formula f: forms){
            if(f.getStatus()==false) continue;  //only consider true formula
            ExprNode fexp = f.getExpr();
            if(fexp instanceof EQExprNode){
                if(fexp.getOperator().equals("==")){
                    //for formula: vset == maplets(map1) ++ maplets(map2), the elements should not be equals, the maps are disjoint
                    if(fexp.getOperantsNoCopy().get(0).equals(ExprNodeFactory.vsetExprNode)){
                        if(((ExprNode)fexp.getOperantsNoCopy().get(1)).getOperantsNoCopy().get(0).equals(container1) &&
                                ((ExprNode)fexp.getOperantsNoCopy().get(1)).getOperantsNoCopy().get(1).equals(container2)) return 1;
                        if(((ExprNode)fexp.getOperantsNoCopy().get(1)).getOperantsNoCopy().get(0).equals(container2) &&
                                ((ExprNode)fexp.getOperantsNoCopy().get(1)).getOperantsNoCopy().get(1).equals(container1)) return 1;
                    }
                    //for formula: maplets(map1) ++ maplets(map2) == vset, the elements should not be equals, the maps are disjoint
                    else if(fexp.getOperantsNoCopy().get(1).equals(ExprNodeFactory.vsetExprNode)){
                        if(((ExprNode)fexp.getOperantsNoCopy().get(0)).getOperantsNoCopy().get(0).equals(container1) &&
                                ((ExprNode)fexp.getOperantsNoCopy().get(0)).getOperantsNoCopy().get(1).equals(container2)) return 1;
                        if(((ExprNode)fexp.getOperantsNoCopy().get(0)).getOperantsNoCopy().get(0).equals(container2) &&
                                ((ExprNode)fexp.getOperantsNoCopy().get(0)).getOperantsNoCopy().get(1).equals(container1)) return 1;
                    }
                }
                if(fexp.getOperator().equals("!=")){
                    // The != case compares against a freshly built vset constant rather than the
                    // factory's shared node, so its match rests on ExprNode.equals.
                    ExprNode vset = ExprNodeFactory.createConst("vset");
                    //for formula: vset != maplets(map1) ++ maplets(map2), the elements should be equals, the maps are not disjoint
                    if(fexp.getOperantsNoCopy().get(0).equals(vset)){
                        if(((ExprNode)fexp.getOperantsNoCopy().get(1)).getOperantsNoCopy().get(0).equals(container1) &&
                                ((ExprNode)fexp.getOperantsNoCopy().get(1)).getOperantsNoCopy().get(1).equals(container2)) return -1;
                        if(((ExprNode)fexp.getOperantsNoCopy().get(1)).getOperantsNoCopy().get(0).equals(container2) &&
                                ((ExprNode)fexp.getOperantsNoCopy().get(1)).getOperantsNoCopy().get(1).equals(container1)) return -1;
                    }
                    //for formula: maplets(map1) ++ maplets(map2) != vset, the elements should be equals, the maps are not disjoint
                    else if(fexp.getOperantsNoCopy().get(1).equals(vset)){
                        if(((ExprNode)fexp.getOperantsNoCopy().get(0)).getOperantsNoCopy().get(0).equals(container1) &&
                                ((ExprNode)fexp.getOperantsNoCopy().get(0)).getOperantsNoCopy().get(1).equals(container2)) return -1;
                        if(((ExprNode)fexp.getOperantsNoCopy().get(0)).getOperantsNoCopy().get(0).equals(container2) &&
                                ((ExprNode)fexp.getOperantsNoCopy().get(0)).getOperantsNoCopy().get(1).equals(container1)) return -1;
                    }
                }
            }
            //more formulas can be considered ......
        }
        return 0;
    }
    /**
     * This method transfer the data flow facts from the predecessor program point(PPP) to its
     * successor program point(SPP)
     *
     * @param exp is the expression which is processed now, that is to say, the expression
     *             in between the PPP and SPP
     *
     * @return, of course, a DFV should be returned
     */
    @Override
    public DFV transferAndGenerate(Expression exp) {  //exp is the before statement/expression of current statement
        // Works on a clone, so the incoming value is untouched; the result is never top, even when
        // this value was.
        CopyOfMutualNeAnalysisDFV retDfv = (CopyOfMutualNeAnalysisDFV)this.clone();
        retDfv.isTop = false;
        // The program point before the statement is where the stored formulas read by the handlers
        // are looked up.
        int beforeppt = Demo.project.getPPTBeforeExp(exp);
        System.out.println("before process " + exp.toString() + " : " + retDfv.toString());
        if(exp.toString().equals("a=1 + 2 + 3+ b+ o.value")){
            System.out.println("before process " + exp.toString());
        }
        // Dispatch: assignments go by the shape of both sides, standalone creations and calls go
        // to the call handler, and any other expression leaves the clone as it is.
        if (exp instanceof Assignment) {
            Expression left = ((Assignment) exp).getLeftHandSide();
            Expression right = ((Assignment) exp).getRightHandSide();

            processAssignment(left, right, retDfv, beforeppt);
        }else if(exp instanceof ClassInstanceCreation || exp instanceof ArrayCreation || exp instanceof MethodInvocation){
            process_MethodCategory(exp, retDfv, beforeppt);
        }else{
            process_Otherwise(exp, retDfv);
        }
        System.out.println("after process " + exp.toString() + " : " + retDfv.toString());
        return retDfv;
    }

    /**
     * Dispatches on the left side first, then, for name targets, on the right. The working
     * handlers share one pattern: drop every property whose operand contains the assigned
     * expression, as judged by MutualNeProperty.contain, then add a property for it when the right
     * side shows what it holds. The method returns true whatever the handler reports.
     */
    private boolean processAssignment(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv, int beforeppt){
        // what we are interested in are the left Name
        if (left instanceof Name) {
            if (right instanceof Name) {
                // x = y;
                processAssignment_Name_Name(left, right, retDfv,beforeppt);
                System.out.println("**********processAssignment_Name_Name");
            } else if (right instanceof ClassInstanceCreation || right instanceof ArrayCreation || right instanceof MethodInvocation) {
                processAssignment_Name_MethodCategory(left, right, retDfv, beforeppt);
            } else if (right instanceof NullLiteral) {
                processAssignment_Name_NullLiteral(left, right, retDfv,beforeppt);
            } else if (right instanceof ArrayInitializer) {
                processAssignment_Name_ArrayInitializer(left, right, retDfv, beforeppt);
            } else if (right instanceof ArrayAccess) {
                processAssignment_Name_ArrayAccess(left, right, retDfv);
            }else if (right instanceof CastExpression) {
                processAssignment_Name_CastExpression(left, right, retDfv);
            } else if(right instanceof BooleanLiteral || right instanceof CharacterLiteral || right instanceof NumberLiteral|| right instanceof StringLiteral){
                //x = true;
                processAssignment_Name_NonNullLiteralCategory(left, right, retDfv);
            } else if (right instanceof ConditionalExpression) {
                // x = (a instaceof class A) ? y : z
                processAssignment_Name_ConditionalExpression(left, right, retDfv);
            } else if (right instanceof ParenthesizedExpression) {
                // x = (y)
                processAssignment_Name_ParenthesizedExpression(left, right, retDfv);
            } else if (right instanceof ThisExpression) {
                // x = this
                processAssignment_Name_ThisExpression(left, right, retDfv);
            }else if(right instanceof FieldAccess){
                // x = o.f
                processAssignment_Name_FieldAccess(left, right, retDfv);
                System.out.println("**********processAssignment_Name_FieldAccess");
            } else if (right instanceof SuperFieldAccess) {
                // x = super.f
                processAssignment_Name_SuperFieldAccess(left, right, retDfv);
            } else {
                System.out.println("------------------------"+left+"="+right);
                processAssignment_Name_Otherwise(left, right, retDfv,beforeppt);
            }
        } else if (left instanceof FieldAccess) {
            // x.f = ..........
            processAssignment_FieldAccess_(left, right, retDfv);
            System.out.println("**********processAssignment_FieldAccess_");
        } else if (left instanceof SuperFieldAccess) {
            //super.f =..
            processAssignment_Name_SuperFieldAccess(left, right, retDfv);
        } else {
            processAssignment_Otherwise_(left, right, retDfv);
        }
        return true;
    }
    /**
     * x = y: the old facts about x are killed and x inherits y's level if y has one. Example: pre
     * [(1,y)] gives [(1,y),(1,x)]; with no entry for y, x ends up without a property. The state is
     * left as it was only when both sides fail to convert.
     */
    private boolean processAssignment_Name_Name(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv, int ppt){
        ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);
        ExprNode rightExprNode = JDTExpression2ExprNode(right, ppt);
        if(leftExprNode==null && rightExprNode==null) return false;
        addToAlreadyKnowSimpleExprNodes(leftExprNode);
        addToAlreadyKnowSimpleExprNodes(rightExprNode);
        List<MutualNeProperty> pre = retDfv.DFValues;
        List<MutualNeProperty> pos = new ArrayList<MutualNeProperty>();
        // The new list is installed before it is filled; the loop below adds to that same list
        // object.
        retDfv.DFValues = pos;
        for(MutualNeProperty p: pre){
            if(!p.contain(leftExprNode)) pos.add(p);
        }
        MutualNeProperty p = getMutualNeProperty(rightExprNode, pos);
        if(p!=null){
            pos.add(new MutualNeProperty(p.mutualNeProbability,leftExprNode));
        }
        return true;
    }
    /**
     * x = new ... or x = call(...): the facts about x are killed. For a creation, x takes the
     * level of the new-memory node for this ppt, provided that node already has a property and x
     * has a container type. A call result is not tracked, so x ends without a property.
     */
    private boolean processAssignment_Name_MethodCategory(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv, int ppt){
        ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);
        if(leftExprNode==null) return false;
        addToAlreadyKnowSimpleExprNodes(leftExprNode);
        List<MutualNeProperty> pre = retDfv.DFValues;
        List<MutualNeProperty> pos = new ArrayList<MutualNeProperty>();
        for(MutualNeProperty p: pre){
            if(!p.contain(leftExprNode)) pos.add(p);
        }
        if(right instanceof ClassInstanceCreation || right instanceof ArrayCreation){
            // Built the same way as the node in process_MethodCategory, so the two match only when
            // they are created for the same ppt.
            ExprNode rightExprNode =  ExprNodeFactory.createNewMemExprNode(ExprNodeFactory.createStringConst("_ret_"), ppt);
            MutualNeProperty p = getMutualNeProperty(rightExprNode, pos);
            if(p!=null && isContainer(leftExprNode)){
                pos.add(new MutualNeProperty(p.mutualNeProbability,leftExprNode));
            }
        }else if(right instanceof MethodInvocation){
            // the result of a method call is not tracked
        }
        retDfv.DFValues = pos;
        return true;
    }
    /**
     * x = null: after the kill, a container x is recorded with level 1, distinct; a non-container
     * x ends without a property.
     */
    private boolean processAssignment_Name_NullLiteral(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv, int ppt){
        ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);
        if(leftExprNode==null) return false;
        List<MutualNeProperty> pre = retDfv.DFValues;
        List<MutualNeProperty> pos = new ArrayList<MutualNeProperty>();
        for(MutualNeProperty p: pre){
            if(!p.contain(leftExprNode)) pos.add(p);
        }
        if(isContainer(leftExprNode)){
            pos.add(new MutualNeProperty(1, leftExprNode));
        }

        retDfv.DFValues = pos;
        return true;
    }
    /**
     * Array initialiser: only the kill is applied, so x has no property afterwards.
     */
    private boolean processAssignment_Name_ArrayInitializer(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv, int ppt){
        ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);
        if(leftExprNode==null) return false;
        List<MutualNeProperty> pre = retDfv.DFValues;
        List<MutualNeProperty> pos = new ArrayList<MutualNeProperty>();
        for(MutualNeProperty p: pre){
            if(!p.contain(leftExprNode)) pos.add(p);
        }
        //do nothing, may be some may be done over the elements of array
        retDfv.DFValues = pos;
        return true;
    }


    private void processAssignment_Name_ArrayAccess(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv) {
    }

    private void processAssignment_Name_CastExpression(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv) {
    }
    private void processAssignment_Name_NonNullLiteralCategory(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv){
    }
    private void processAssignment_Name_ConditionalExpression(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv) {
    }
    private void processAssignment_Name_ParenthesizedExpression(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv) {
    }
    private void processAssignment_Name_ThisExpression(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv) {
    }
    private void processAssignment_Name_FieldAccess(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv){
    }

    /**
     * Fallback for other right sides: only the kill is applied, so x has no property afterwards.
     */
    private boolean processAssignment_Name_Otherwise(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv, int ppt){
        System.out.println("*************************************"+ppt);
        ExprNode leftExprNode = JDTExpression2ExprNode(left, ppt);
        if(leftExprNode==null) return false;
        List<MutualNeProperty> pre = retDfv.DFValues;
        List<MutualNeProperty> pos = new ArrayList<MutualNeProperty>();
        for(MutualNeProperty p: pre){
            if(!p.contain(leftExprNode)) pos.add(p);
        }
        //do nothing, may be some may be done over the right
        retDfv.DFValues = pos;
        return true;
    }
    private void processAssignment_FieldAccess_(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv) {
    }


    private void processAssignment_Name_SuperFieldAccess(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv) {
    }


    private boolean processAssignment_Otherwise_(Expression left, Expression right, CopyOfMutualNeAnalysisDFV retDfv){
        return true;
    }


    /**
     * Handles a call or creation used as a statement. A call that resolves to a declaration in the
     * analysed project keeps only the properties that survive it (see
     * canTransferforwardPassMethodCall), plus those taken from the post-condition after it; a call
     * without such a declaration passes every property through. A call on a List or Set receiver
     * goes to the container handlers instead.
     */
    private boolean process_MethodCategory(Expression exp, CopyOfMutualNeAnalysisDFV retDfv, int ppt){
        if(exp instanceof MethodInvocation){  //that is to say: maybe process some method in kill
            Expression caller = ((MethodInvocation) exp).getExpression();
            // Unqualified call such as foo(l): the same survival rule applies, with no receiver to
            // inspect.
            if(caller == null) {//something can be done over the last method definitions
                List<MutualNeProperty> pre = clone(retDfv.DFValues);
                List<MutualNeProperty> pos = new ArrayList<MutualNeProperty>();
                if(findDeclarationFor(exp)!=null) {
									/* we should only maintain the information that could be passed to the SPP,
									 * 			 that is to say, some information operating over the formal parameter
									 * 			 is not allowed to be passed to the SPP
									 */
                    pos = transferforwardPassMethodCall(exp,pre);
                    add(getPosCinditionFor(exp), pos);
                }else{	//coming from JDK Library, we can do nothing, that is to say , we DO NOTHING
                    pos = pre;  //just pass transfer
                }
                retDfv.DFValues = pos;
                return true;
            }
            ExprNode callerExprNode =JDTExpression2ExprNode(caller, ppt);
            // A receiver that cannot be converted leaves the state as it is, and the method
            // returns false.
            if(callerExprNode==null) return false;
            if(isListType(callerExprNode)){
                process_ListMethodCategory(exp, retDfv,ppt);
            }else if(isSetType(callerExprNode)){
                process_SetMethodCategory(exp, retDfv,ppt);
            }else{
                List<MutualNeProperty> pre = clone(retDfv.DFValues);
                List<MutualNeProperty> pos = new ArrayList<MutualNeProperty>();
                if(findDeclarationFor(exp)!=null) {
									/* we should only maintain the information that could be passed to the SPP,
									 * 			 that is to say, some information operating over the formal parameter
									 * 			 is not allowed to be passed to the SPP
									 */
                    pos = transferforwardPassMethodCall(exp,pre);
                    add(getPosCinditionFor(exp), pos);
                }else{	//coming from JDK Library, we can do nothing, that is to say , we DO NOTHING
                    pos = pre;  //just pass transfer
                }
                retDfv.DFValues = pos;
                return true;
            }
        }else if(exp instanceof ClassInstanceCreation||exp instanceof ArrayCreation){  //that is to say: maybe process some method in kill
            List<MutualNeProperty> pre = clone(retDfv.DFValues);
            List<MutualNeProperty> pos = new ArrayList<MutualNeProperty>();
            ExprNode newExprNode = ExprNodeFactory.createNewMemExprNode(ExprNodeFactory.createStringConst("_ret_"), ppt);
            pre = preocessSpecialExprBeforeOrdinaryProcess(pre,newExprNode);
            if(findDeclarationFor(exp)!=null) {
							/* we should only maintain the information that could be passed to the SPP,
							 * 			 that is to say, some information operating over the formal parameter
							 * 			 is not allowed to be passed to the SPP
							 */
                pos = transferforwardPassMethodCall(exp,pre);
                add(getPosCinditionFor(exp), pos);
            }else{	//coming from JDK Library, we can do nothing, that is to say , we DO NOTHING
							/*
							   assume that there is no resource occupation, that is to say,
							   new something is the same as do nothing
							*/
                pos = pre;  //just pass transfer
            }
            retDfv.DFValues = pos;
            return true;
        }
        return true;
    }
    /**
     * For a NewMem node, replaces any property containing it with a fresh level-1 property; for
     * any other node kind the input list object itself is returned, not a copy.
     */
    private List<MutualNeProperty> preocessSpecialExprBeforeOrdinaryProcess(List<MutualNeProperty> values, ExprNode specialExpr){
        List<MutualNeProperty> ret = new ArrayList<MutualNeProperty>();
        if(specialExpr instanceof NewMemExprNode){
            for(MutualNeProperty p:values){
                if(!p.contain(specialExpr)) ret.add(p);
            }
            ret.add(new MutualNeProperty(1, specialExpr));
            return ret;
        }
        return values;
    }
    /**
     * Set receivers: whatever method is called, the receiver ends at level 1, since a Set's
     * elements are always mutually distinct. The per-method branches only convert the argument and
     * register nodes; for add, remove, addAll or removeAll, an argument that fails to convert
     * returns false and leaves the state unchanged. Method names not listed still reach the final
     * update.
     */
    private boolean process_SetMethodCategory(Expression exp, CopyOfMutualNeAnalysisDFV retDfv, int ppt){
        String methodName = ((MethodInvocation) exp).getName().getIdentifier();
        Expression caller = ((MethodInvocation) exp).getExpression();
        // Reached only with a receiver, since process_MethodCategory handles the null receiver
        // earlier.
        assert(caller!=null);
        ExprNode callerExprNode =JDTExpression2ExprNode(caller, ppt);
        assert(callerExprNode!=null);
        List argumentExprs= ((MethodInvocation) exp).arguments();
        if(methodName.equals("add")){
            Expression argument = (Expression)argumentExprs.get(0);
            ExprNode argumentExprNode = JDTExpression2ExprNode(argument, ppt);
            if(argumentExprNode==null) return false;
            addToAlreadyKnowSimpleExprNodes(callerExprNode);
            addToAlreadyKnowSimpleExprNodes(argumentExprNode);
        }else if(methodName.equals("remove")){
            Expression argument = (Expression)argumentExprs.get(0);
            ExprNode argumentExprNode = JDTExpression2ExprNode(argument, ppt);
            if(argumentExprNode==null) return false;
            addToAlreadyKnowSimpleExprNodes(callerExprNode);
            addToAlreadyKnowSimpleExprNodes(argumentExprNode);
        }else if(methodName.equals("addAll")){
            Expression argument = (Expression)argumentExprs.get(0);
            ExprNode argumentExprNode = JDTExpression2ExprNode(argument, ppt);
            if(argumentExprNode==null) return false;
            addToAlreadyKnowSimpleExprNodes(callerExprNode);
            addToAlreadyKnowSimpleExprNodes(argumentExprNode);
        }else if(methodName.equals("removeAll")){
            Expression argument = (Expression)argumentExprs.get(0);
            ExprNode argumentExprNode = JDTExpression2ExprNode(argument, ppt);
            if(argumentExprNode==null) return false;
            addToAlreadyKnowSimpleExprNodes(callerExprNode);
            addToAlreadyKnowSimpleExprNodes(argumentExprNode);
        }else if(methodName.equals("clear")){
            addToAlreadyKnowSimpleExprNodes(callerExprNode);
        }else if(methodName.equals("toArray")){
            addToAlreadyKnowSimpleExprNodes(callerExprNode);
        }
        List<MutualNeProperty> pre = retDfv.DFValues;
        //the elements of a Set are always mutually distinct, whatever method is called
        List<MutualNeProperty> pos = new ArrayList<MutualNeProperty>();
        for(MutualNeProperty p: pre){
            if(!p.contain(callerExprNode)) pos.add(p);
        }
        pos.add(new MutualNeProperty(1, callerExprNode));
        retDfv.DFValues = pos;
        return true;
    }
    /**
     * Routes List calls by method name; toArray shares the get handler, which changes nothing, and
     * names not listed leave the state unchanged.
     */
    private boolean process_ListMethodCategory(Expression exp, CopyOfMutualNeAnalysisDFV retDfv, int ppt){
        String methodName = ((MethodInvocation) exp).getName().getIdentifier();
        if(methodName.equals("add")){
            process_List_AddMethod(exp,retDfv,ppt);
        }else if(methodName.equals("remove")){
            process_List_RemoveMethod(exp,retDfv,ppt);
        }else if(methodName.equals("addAll")){
            process_List_AddAllMethod(exp,retDfv,ppt);
        }else if(methodName.equals("removeAll")){
            process_List_RemoveAllMethod(exp,retDfv,ppt);
        }else if(methodName.equals("clear")){
            process_List_ClearMethod(exp,retDfv,ppt);
        }else if(methodName.equals("get")){
            process_List_GetMethod(exp,retDfv,ppt);
        }else if(methodName.equals("set")){
            process_List_SetMethod(exp,retDfv,ppt);
        }else if(methodName.equals("toArray")){
            process_List_GetMethod(exp,retDfv,ppt);
        }
        return true;
    }
    /**
     * list.remove(arg): the receiver's old property is dropped and, for a non-int argument,
     * re-added from this table. 1 stays 1. 2 stays 2 only when the argument is known absent (-1)
     * and otherwise becomes 3. Any other level becomes 3. Example: level 2 with isIn 1 gives 3.
     * With an int argument, or with no prior property, the receiver ends without a property.
     */
    private boolean process_List_RemoveMethod(Expression exp, CopyOfMutualNeAnalysisDFV retDfv, int ppt){
        Expression caller = ((MethodInvocation) exp).getExpression();
        assert(caller!=null);
        ExprNode callerExprNode =JDTExpression2ExprNode(caller, ppt);
        assert(callerExprNode!=null);
        List argumentExprs= ((MethodInvocation) exp).arguments();
        Expression argument = (Expression)argumentExprs.get(0);
        ExprNode argumentExprNode = JDTExpression2ExprNode(argument, ppt);
        if(argumentExprNode==null) return false;
        addToAlreadyKnowSimpleExprNodes(callerExprNode);
        addToAlreadyKnowSimpleExprNodes(argumentExprNode);
        List<MutualNeProperty> pre = retDfv.DFValues;
        List<MutualNeProperty> pos = new ArrayList<MutualNeProperty>();
        for(MutualNeProperty p: pre){
            if(!p.contain(callerExprNode)) pos.add(p);
        }
        if(!argumentExprNode.getType().isInt()){
            int isInPossibility = isIn(ppt, argumentExprNode,callerExprNode);
            MutualNeProperty p = getMutualNeProperty(callerExprNode, pre);
            if(p!=null){
                if(p.mutualNeProbability == 1)
                    pos.add(new MutualNeProperty(1, p.opd));
                else if(p.mutualNeProbability == 2 && (isInPossibility==1||isInPossibility==0))
                    pos.add(new MutualNeProperty(3, p.opd));
                else if(p.mutualNeProbability == 2 && isInPossibility==-1)
                    pos.add(new MutualNeProperty(2, p.opd));
                else
                    pos.add(new MutualNeProperty(3, p.opd));
            }
        }
        retDfv.DFValues = pos;
        return true;
    }
    /**
     * list.addAll(arg), decided from the prior levels of receiver and argument and from
     * disjointness formulas. Both at 1 and known disjoint gives 1. Both at 1 with disjointness
     * undecided gives 3. Receiver at 1 or 3 with a known overlap gives 2. Receiver at 2 stays 2.
     * Every other case, and a known receiver with an unknown argument, gives 3. Example: receiver
     * 1, argument 1, disjoint -1 yields 2. An unknown receiver stays without a property.
     */
    private boolean process_List_AddAllMethod(Expression exp, CopyOfMutualNeAnalysisDFV retDfv, int ppt){
        Expression caller = ((MethodInvocation) exp).getExpression();
        assert(caller!=null);
        ExprNode callerExprNode =JDTExpression2ExprNode(caller, ppt);
        assert(callerExprNode!=null);
        List argumentExprs= ((MethodInvocation) exp).arguments();
        Expression argument = (Expression)argumentExprs.get(0);
        ExprNode argumentExprNode = JDTExpression2ExprNode(argument, ppt);
        if(argumentExprNode==null) return false;
        addToAlreadyKnowSimpleExprNodes(callerExprNode);
        addToAlreadyKnowSimpleExprNodes(argumentExprNode);
        List<MutualNeProperty> pre = retDfv.DFValues;
        List<MutualNeProperty> pos = new ArrayList<MutualNeProperty>();
        for(MutualNeProperty p: pre){
            if(!p.contain(callerExprNode)) pos.add(p);
        }
        int  disjointPossibility = disjoint(ppt, argumentExprNode, callerExprNode);
        MutualNeProperty callerExprNodeProp = getMutualNeProperty(callerExprNode, pre);
        MutualNeProperty argumentExprNodeProp = getMutualNeProperty(argumentExprNode, pre);
        if(callerExprNodeProp!=null && argumentExprNodeProp!=null){
            if(callerExprNodeProp.mutualNeProbability == 1 &&
                    argumentExprNodeProp.mutualNeProbability == 1 &&
                    disjointPossibility == 1){
                pos.add(new MutualNeProperty(1, callerExprNode));
            }else if(callerExprNodeProp.mutualNeProbability == 1 &&
                    argumentExprNodeProp.mutualNeProbability == 1 &&
                    disjointPossibility == 0){
                pos.add(new MutualNeProperty(3, callerExprNode));
            }else if((callerExprNodeProp.mutualNeProbability == 1 ||
                    callerExprNodeProp.mutualNeProbability == 3 ) &&
                    disjointPossibility == -1){
                pos.add(new MutualNeProperty(2, callerExprNode));
            }else if(callerExprNodeProp.mutualNeProbability == 2){
                //nothing can be told
                pos.add(new MutualNeProperty(2, callerExprNode));
            }else{
                pos.add(new MutualNeProperty(3, callerExprNode));
            }
        }else if(callerExprNodeProp!=null && argumentExprNodeProp==null){
            //nothing is known about the argumentExprNode
            pos.add(new MutualNeProperty(3, callerExprNode));
        }
        retDfv.DFValues = pos;
        return true;
    }
    /**
     * list.removeAll(arg): 1 stays 1. 2 stays 2 only when the lists are known disjoint, since then
     * nothing is removed. 2 with a known overlap or undecided disjointness becomes 3, and any
     * other level becomes 3. The argument's own level is not consulted, and an unknown receiver
     * stays without a property.
     */
    private boolean process_List_RemoveAllMethod(Expression exp, CopyOfMutualNeAnalysisDFV retDfv, int ppt){
        Expression caller = ((MethodInvocation) exp).getExpression();
        assert(caller!=null);
        ExprNode callerExprNode =JDTExpression2ExprNode(caller, ppt);
        assert(callerExprNode!=null);
        List argumentExprs= ((MethodInvocation) exp).arguments();
        Expression argument = (Expression)argumentExprs.get(0);
        ExprNode argumentExprNode = JDTExpression2ExprNode(argument, ppt);
        if(argumentExprNode==null) return false;
        addToAlreadyKnowSimpleExprNodes(callerExprNode);
        addToAlreadyKnowSimpleExprNodes(argumentExprNode);
        List<MutualNeProperty> pre = retDfv.DFValues;
        List<MutualNeProperty> pos = new ArrayList<MutualNeProperty>();
        for(MutualNeProperty p: pre){
            if(!p.contain(callerExprNode)) pos.add(p);
        }
        int  disjointPossibility = disjoint(ppt, argumentExprNode, callerExprNode);
        MutualNeProperty callerExprNodeProp = getMutualNeProperty(callerExprNode, pre);
        if(callerExprNodeProp!=null ){
            //removeAll(set1,set2) includes set1 MINUS set2
            if(callerExprNodeProp.mutualNeProbability == 1){
                pos.add(new MutualNeProperty(1, callerExprNode));
            }else if(callerExprNodeProp.mutualNeProbability == 2
                    &&(disjointPossibility == 0|| disjointPossibility == -1) ){
                pos.add(new MutualNeProperty(3, callerExprNode));
            }else if(callerExprNodeProp.mutualNeProbability == 2
                    && disjointPossibility == 1){
                pos.add(new MutualNeProperty(2, callerExprNode));
            }else{
                pos.add(new MutualNeProperty(3, callerExprNode));  //dontknow
            }
        }
        retDfv.DFValues = pos;
        return true;
    }

    /**
     * list.clear(): the receiver is set to 1 whatever it was before.
     */
    private boolean process_List_ClearMethod(Expression exp, CopyOfMutualNeAnalysisDFV retDfv, int ppt){
        Expression caller = ((MethodInvocation) exp).getExpression();
        assert(caller!=null);
        ExprNode callerExprNode =JDTExpression2ExprNode(caller, ppt);
        assert(callerExprNode!=null);
        addToAlreadyKnowSimpleExprNodes(callerExprNode);
        List<MutualNeProperty> pre = retDfv.DFValues;
        List<MutualNeProperty> pos = new ArrayList<MutualNeProperty>();
        for(MutualNeProperty p: pre){
            if(!p.contain(callerExprNode)) pos.add(p);
        }
        //after calling clear, the caller holds no equal elements
        pos.add(new MutualNeProperty(1, callerExprNode));
        retDfv.DFValues = pos;
        return true;
    }
    private boolean process_List_GetMethod(Expression exp, CopyOfMutualNeAnalysisDFV retDfv, int ppt){
        return true;
    }
    /**
     * list.set(...): membership of the first argument in the receiver is checked. The receiver
     * keeps level 1 only if it was 1 and that argument is known absent (-1); any other known level
     * becomes 3. Without a prior property the receiver ends without one.
     */
    private boolean process_List_SetMethod(Expression exp, CopyOfMutualNeAnalysisDFV retDfv, int ppt){
        Expression caller = ((MethodInvocation) exp).getExpression();
        assert(caller!=null);
        ExprNode callerExprNode =JDTExpression2ExprNode(caller, ppt);
        assert(callerExprNode!=null);
        List argumentExprs= ((MethodInvocation) exp).arguments();
        Expression argument = (Expression)argumentExprs.get(0);
        ExprNode argumentExprNode = JDTExpression2ExprNode(argument, ppt);
        if(argumentExprNode==null) return false;
        addToAlreadyKnowSimpleExprNodes(callerExprNode);
        addToAlreadyKnowSimpleExprNodes(argumentExprNode);
        List<MutualNeProperty> pre = retDfv.DFValues;
        List<MutualNeProperty> pos = new ArrayList<MutualNeProperty>();
        for(MutualNeProperty p: pre){
            if(!p.contain(callerExprNode)) pos.add(p);
        }
        int isInPossibility = isIn(ppt, argumentExprNode, callerExprNode);
        MutualNeProperty callerExprNodeProp = getMutualNeProperty(callerExprNode, pre);
        if(callerExprNodeProp != null){
            if(callerExprNodeProp.mutualNeProbability == 1 &&
                    isInPossibility == -1){
                pos.add(new MutualNeProperty(1, callerExprNode));
            }else if((callerExprNodeProp.mutualNeProbability == 1 ||
                    callerExprNodeProp.mutualNeProbability == 2) &&
                    isInPossibility == 0){
                pos.add(new MutualNeProperty(3, callerExprNode));
            }else if(callerExprNodeProp.mutualNeProbability == 2){
                pos.add(new MutualNeProperty(3, callerExprNode));
            }else{
                pos.add(new MutualNeProperty(3, callerExprNode));
            }
        }
        retDfv.DFValues = pos;
        return true;
    }
    /**
     * list.add(arg): 1 with the argument known absent stays 1. 1 or 3 with membership undecided
     * gives 3. 1 or 3 with the argument known present gives 2. 2 stays 2, and anything else gives
     * 3. Example: level 1 and a true formula IsIn(e, l) before l.add(e) yields 2. Without a prior
     * property the receiver ends without one.
     */
    private boolean process_List_AddMethod(Expression exp, CopyOfMutualNeAnalysisDFV retDfv, int ppt){
        Expression caller = ((MethodInvocation) exp).getExpression();
        assert(caller!=null);
        ExprNode callerExprNode =JDTExpression2ExprNode(caller, ppt);
        assert(callerExprNode!=null);
        List argumentExprs= ((MethodInvocation) exp).arguments();
        Expression argument = (Expression)argumentExprs.get(0);
        ExprNode argumentExprNode = JDTExpression2ExprNode(argument, ppt);
        if(argumentExprNode==null) return false;
        addToAlreadyKnowSimpleExprNodes(callerExprNode);
        addToAlreadyKnowSimpleExprNodes(argumentExprNode);
        List<MutualNeProperty> pre = retDfv.DFValues;
        List<MutualNeProperty> pos = new ArrayList<MutualNeProperty>();
        for(MutualNeProperty p: pre){
            if(!p.contain(callerExprNode)) pos.add(p);
        }
        int isInPossibility = isIn(ppt, argumentExprNode, callerExprNode);
        MutualNeProperty p = getMutualNeProperty(callerExprNode, pre);
        if(p!=null) {
            if (p.mutualNeProbability == 1 && isInPossibility == -1){
                //adding an element that is not in the list keeps the property
                pos.add(new MutualNeProperty(1, p.opd));
            } else if ((p.mutualNeProbability == 3 || p.mutualNeProbability == 1) && isInPossibility == 0) {
                pos.add(new MutualNeProperty(3, p.opd));
            } else if ((p.mutualNeProbability == 3 || p.mutualNeProbability == 1) && isInPossibility == 1) {
                pos.add(new MutualNeProperty(2, p.opd));
            }else if (p.mutualNeProbability == 2){
                pos.add(new MutualNeProperty(2, p.opd));
            }else{
                pos.add(new MutualNeProperty(3, p.opd));
            }
        }
        retDfv.DFValues = pos;
        return true;
    }

    private void process_Otherwise(Expression exp, CopyOfMutualNeAnalysisDFV retDfv) {
        //do nothing
    }

    /**
     * A declaration with an initialiser is handled as an assignment to the declared name, using
     * the point before the initialiser; without an initialiser, only the clone with top cleared is
     * returned.
     */
    @Override
    public DFV transferAndGenerate(VariableDeclarationFragment vdf) {
        CopyOfMutualNeAnalysisDFV retDfv = (CopyOfMutualNeAnalysisDFV)this.clone();
        retDfv.isTop = false;
        Name left = vdf.getName();
        Expression right = vdf.getInitializer();

        if(right!=null){
            int beforeppt = Demo.project.getPPTBeforeExp(right);
            processAssignment(left, right, retDfv, beforeppt);
        }
        return retDfv;
    }

    /**
     * Looks up the body of the called method or constructor in the analysed project by its id
     * string. Null means no body is available there; ArrayCreation and any other expression kind
     * always give null.
     */
    private MethodDeclaration findDeclarationFor(Expression exp){
        if(exp instanceof ClassInstanceCreation){
            IMethodBinding binding = ((ClassInstanceCreation) exp).resolveConstructorBinding();
            String methodStr = MethodUtils.getMethodIdStr(binding);
            MethodDeclaration de = Demo.project.getMethodDecFromIdString(methodStr);
            return de;
        }else if(exp instanceof MethodInvocation){
            IMethodBinding binding = (IMethodBinding) ((MethodInvocation) exp).getName().resolveBinding();
            String methodStr = MethodUtils.getMethodIdStr(binding);
            MethodDeclaration de = Demo.project.getMethodDecFromIdString(methodStr);
            return de;
        }
        return null;
    }

    public List<MutualNeProperty> Formula2MutualNeProperty(Integer ppt){
        List<Formula> forms = getFormulas(ppt);
        return Formula2MutualNeProperty(forms);
    }
    /**
     * Fetches the formulas for ppt, creating and registering an empty model on first use.
     */
    List<Formula> getFormulas(int ppt){
        ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
        if(ppm==null) {
            ppm = new ProgramPointModel(ppt);
            Demo.projectExt.pptModels.put(ppt, ppm);
        }
        List<Formula> forms = ppm.getFormulas();
        return forms;
    }
    /**
     * Instantiates the callee's pre- and post-conditions for this call, then converts the formulas
     * at the point after the call into properties.
     */
    private List<MutualNeProperty> getPosCinditionFor(Expression exp){
        MethodUtils.InstantiatePrePostForMethodInvocatoin(exp);
        int afterppt = Demo.project.getPPTAfterExp(exp);  //I really hope that only one post-condition exists
        return Formula2MutualNeProperty(afterppt);
    }

    private List<MutualNeProperty> Formula2MutualNeProperty(List<Formula> formulas){
        return new ArrayList<MutualNeProperty>();
    }
    /**
     * Keeps, in order, the properties that canTransferforwardPassMethodCall accepts for this call;
     * the property objects are shared with pre.
     */
    private List<MutualNeProperty> transferforwardPassMethodCall(Expression methodCall, List<MutualNeProperty> pre){
        List<MutualNeProperty> pos = new  ArrayList<MutualNeProperty>();
        for(MutualNeProperty p : pre){
            if(canTransferforwardPassMethodCall(methodCall,p)){
                pos.add(p);
            }
        }
        return pos;
    }

    /**
     * A NewMem operand always passes. Any other operand is carried back from after the call to
     * before it with the weakest-precondition helper; if the expression obtained differs, the call
     * may change what the operand denotes, so the property is dropped.
     */
    private boolean canTransferforwardPassMethodCall(Expression methodCall, MutualNeProperty p){
        int beforeppt = Demo.project.getPPTBeforeExp(methodCall);
        int afterppt = Demo.project.getPPTAfterExp(methodCall);
        ExprNode afterOpd = p.opd;
        //a property passes the call only if its operand denotes the same expression before the call
        if(!(afterOpd instanceof NewMemExprNode)){
            ExprNode beforeOpd = WPCalculationUtils.EquivalentExpressionAtPrevPPT(afterOpd,afterppt,beforeppt,Demo.project,false,new HashSet<>());
            if(!afterOpd.equals(beforeOpd)){
                return false;
            }
        }
        return true;
    }
    /**
     * Appends each property of from that is not already in to, as judged by equals.
     */
    private void add(List<MutualNeProperty> from, List<MutualNeProperty> to){
        for(MutualNeProperty p:from){
            add(p,to);
        }
    }
    private void add(MutualNeProperty p, List<MutualNeProperty> L){
        if(!isIn(p,L))
            L.add(p);
    }
    @Override
    public void lift(Integer ppt) {
        //cannot be decided by now
    }


    /**
     * Copies the property list into a new list but shares the property objects. mtdDec, variables,
     * the registry and the helper are shared by reference. isTop is copied as is, so callers that
     * need a non-top result clear it themselves.
     */
    @Override
    public DFV clone() {
        CopyOfMutualNeAnalysisDFV retDfv = new CopyOfMutualNeAnalysisDFV();
        for(MutualNeProperty p: this.DFValues){
            retDfv.DFValues.add(p);
        }
        retDfv.isTop = this.isTop;
        retDfv.mtdDec = this.mtdDec;
        retDfv.variables = this.variables;
        retDfv.AlreadyKnowSimpleExprNodes = this.AlreadyKnowSimpleExprNodes;
        retDfv.mtdDfvInfo = this.mtdDfvInfo;
        return retDfv;
    }

    @Override
    public String toString() {
        String ret = "";
        // Top prints as universal instead of its empty list.
        if(isTop) return "universal";
        for(MutualNeProperty p: this.DFValues){
            ret += "[" + p.toString()+"], ";
        }
        return ret;
    }

    @Override
    public List<Formula> toFormulas(int ppt) {
        // Level 1 becomes a distinct formula over the container and level 2 its negation, both
        // marked true with proof type 5. Level 3 produces no formula, and level 0 is only reported
        // as an error. NewMem operands, and containers createDistinct cannot express such as maps,
        // are skipped. The ppt argument is not used.
        List<Formula> retFs = new ArrayList<Formula>();
        for(MutualNeProperty p : this.DFValues){
            //newMem can not be mapped to a formula
            if(p.opd instanceof NewMemExprNode)continue;
            if(p.mutualNeProbability == 1){
                ExprNode fdistinctExpr = createDistinct(true,p.opd);
                if(fdistinctExpr==null) continue;
                Formula fdistinct = new Formula();
                fdistinct.setFormula(fdistinctExpr);
                fdistinct.setStatus(true);
                fdistinct.setProvedbyType(5);
                retFs.add(fdistinct);
            }
            if(p.mutualNeProbability == 2){
                ExprNode fdistinctExpr = createDistinct(false,p.opd);
                if(fdistinctExpr==null) continue;
                Formula fdistinct = new Formula();
                fdistinct.setFormula(fdistinctExpr);
                fdistinct.setStatus(true);
                fdistinct.setProvedbyType(5);
                retFs.add(fdistinct);
            }
            if(p.mutualNeProbability == 0){
                System.err.println("The TOP value should not appear after data analysis");
                System.err.println("Something is wrong");
            }
        }
        System.out.println(retFs);
        return retFs;
    }
    /**
     * Builds the factory's distinct node with one bound id x of the container's element type and a
     * body that indexes the container with x. Set and List use a member call get(x), and arrays
     * use container[x]. Example: list l gives ids [x], containers [l], body l.get(x), wrapped in a
     * not when isDistinct is false. Any other type is logged and yields null.
     */
    private ExprNode createDistinct(boolean isDistinct, ExprNode container){
        List<String> ids = new ArrayList<String>();
        ids.add("x");
        List<ExprNode> containers = new ArrayList<ExprNode>();
        containers.add(container);
        ExprNode exp = null;
        ExprNode x = ExprNodeFactory.createID("x",null);
        x.setType(container.getType().getElementType());
        if(this.isSetType(container) || this.isListType(container)){
            List<ExprNode> realPara = new ArrayList<ExprNode>();
            realPara.add(x);
            exp = ExprNodeFactory.createMemberFunctionCall("get", container, realPara);
        }else if(this.isArrayType(container)){
            exp = ExprNodeFactory.create("[", container,x);
        }else{
            System.err.println("we can not create Distinct since " + container + " is " + container.getType() + " type !");
            return null;
        }
        if(isDistinct)return ExprNodeFactory.createDistinct(ids, containers, exp);
        else return ExprNodeFactory.createNot(ExprNodeFactory.createDistinct(ids, containers, exp));
    }

    /**
     * Ignores dfv and ppt and returns the full formula set of this value.
     */
    @Override
    public List<Formula> toFormulasDiff(DFV dfv, int ppt) {
        //in this special synthesis analysis, the difference between dfv and this will not influence the final formula
        return this.toFormulas(ppt);
    }

    /**
     * The boundary is this value's properties with top cleared, so it starts from a reached,
     * possibly empty, state rather than top.
     */
    @Override
    public DFV getBoundary() {
        CopyOfMutualNeAnalysisDFV retDfv = (CopyOfMutualNeAnalysisDFV) this.clone();
        retDfv.isTop = false;
        return retDfv;
    }

}
