/*
 * Links the Eclipse JDT syntax trees of the loaded project to the verification model kept in the
 * static state of Demo.project (program points, predecessor graph, declarations) and
 * Demo.projectExt (method, class, interface and program point models). Canonical method id strings
 * from getMethodIdStr key most of those lookups. The id is used to instantiate a callee's
 * pre/postconditions at a call site and insert them as formulas at the program points before and
 * after the call. It also drives backward walks over predecessor edges from a method's exit, which
 * collect the method's program points. The remaining helpers derive new specification from
 * analysis results: return values, modified memory, fresh memory and inherited contracts. Every
 * helper reads or writes Demo directly, so a project must be loaded and its program points built
 * before any of them is called.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.DataFlowAnalysis.NewMemoryAnalysisDFV;
import edu.melnevan.cs.antlr.ATExprNode;
import edu.melnevan.cs.antlr.AddExprNode;
import edu.melnevan.cs.antlr.BasicExprNode;
import edu.melnevan.cs.antlr.EQExprNode;
import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.MakeSetExprNode;
import edu.melnevan.cs.antlr.MemberFieldAccessExprNode;
import edu.melnevan.cs.antlr.MemberFunctionCallExprNode;
import edu.melnevan.cs.antlr.NewMemExprNode;
import edu.melnevan.cs.antlr.RefExprNode;
import edu.melnevan.cs.antlr.ResultExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.model.ClassModel;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.InterfaceModel;
import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.Postcondition;
import edu.melnevan.cs.model.Precondition;
import edu.melnevan.cs.model.ProgramPointModel;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.MethodInfoAnalysis;
import edu.melnevan.cs.util.WeakestPrecondition.LoopStatementUtils;
import edu.melnevan.cs.util.WeakestPrecondition.MemoryUtils;
import edu.melnevan.cs.util.info.LoopInfo;
import edu.melnevan.cs.util.info.LoopInfoVisitor;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Stateless holder of static helpers; all lasting effects go into the shared Demo models, so
 * calling the same instantiation helper twice inserts its formulas twice unless
 * FormulaUtils.InsertFormula merges them.
 */
public class MethodUtils {

    /**
     * Gives one singleton set for each variable declared in a non-public field, holding the
     * address of this.name. For example, "private int a, b;" yields the sets of &this.a and
     * &this.b. Public fields add nothing. classId must have an entry in classToFields, because the
     * loop iterates the stored array directly.
     */
    public static List<ExprNode> getFieldAddressOfClass(String classId)
    {
        FieldDeclaration[] fields = Demo.projectExt.classToFields.get(classId);
        List<ExprNode> result = new ArrayList<>();
        for(FieldDeclaration field : fields)
        {
            Type type = field.getType();
            List<VariableDeclarationFragment> fragments = field.fragments();
            int modifier = field.getModifiers();
            if(!Modifier.isPublic(modifier))
            {
                TypeUtils.getTypeFromJDTType(type);
                for(VariableDeclarationFragment frag : fragments)
                {
                    String name = frag.getName().getFullyQualifiedName();
                    // The field access always hangs off an untyped "this" identifier, so the
                    // result describes the receiver's own fields whatever object the caller later
                    // binds to this.
                    ExprNode fExpr = ExprNodeFactory.createFieldAccessExpr(name, ExprNodeFactory.createID("this", null));
                    // The address operator gets a copy of the field access, so the node placed in
                    // the set is not shared with fExpr.
                    ExprNode fieldAddressExpr = ExprNodeFactory.createMakeSetExprNode(ExprNodeFactory.create("&", fExpr.copy()));
                    result.add(fieldAddressExpr);
                }
            }
        }
        return result;
    }

    /**
     * Sends a prepostConditionInstantiateVisitor over the method body. The method must have a
     * body: getBody returns null for abstract and native methods, and accept would then be called
     * on null.
     */
    public static void InstantiatePrePostForMethodInvocatoinsInMethod(MethodDeclaration mtd)
    {
        Statement body = mtd.getBody();
        body.accept(new prepostConditionInstantiateVisitor());
    }


    /**
     * Records what is known about a newly created array as proven formulas at the program point
     * right after the creation expression. The facts come from the initializer elements when there
     * is one, and from the dimension expressions otherwise. Both generators also get the point
     * before the creation, so they can refer to pre-creation state.
     */
    public static void InstantiatePrePostForArrayCreation(ArrayCreation arrCreation)
    {
        int postArrayCreationPPT = Demo.project.getPPTAfterExp(arrCreation);
        int preArrayCreationPPT = Demo.project.getPPTBeforeExp(arrCreation);
        ArrayInitializer arrInit = arrCreation.getInitializer();

        List<ExprNode> forms;
        if( arrInit!= null )
        {
            // A non-null initializer decides this path even when dimensions are also written, so
            // the dimension-based generator is never consulted for initialized arrays.
            forms = ArrayASTUtils.genAssertionAfterArrayInitializer(arrInit, postArrayCreationPPT, preArrayCreationPPT);
            // A null list means generation failed. Nothing is inserted, and the success message at
            // the end is not printed.
            if(forms == null)
            {
                System.err.println("Faild to generated assertsions after array creation!");
                return;
            }
            for(ExprNode f: forms)
            {
                // Each generated fact becomes a separate formula, marked proven with the same
                // provedbyType value that instantiated call postconditions use below.
                Formula form = new Formula();
                form.setFormula(f);
                form.setStatus(true);
                form.setProvedbyType(2);
                FormulaUtils.InsertFormula(postArrayCreationPPT, form);
            }
            // This early return means only the dimension-based path reaches the closing success
            // message.
            return;
        }
        else
        {
            List<ExprNode> flist = ArrayASTUtils.genAssertionAfterArrayCreationWithDims(arrCreation, postArrayCreationPPT, preArrayCreationPPT);
            // A null list from the dimension generator leaves the program point unchanged, with no
            // error printed.
            if (flist == null){
                return;
            }

            for (ExprNode f : flist) {
                Formula form = new Formula();
                form.setFormula(f);
                form.setStatus(true);
                form.setProvedbyType(2);
                FormulaUtils.InsertFormula(postArrayCreationPPT, form);
            }

        }
        System.out.println("The pre/post-conditions for array creation " + arrCreation.toString() + " is generated!");
    }

    /**
     * Handles explicit this(...) and super(...) constructor calls, which appear as statements
     * rather than expressions. Both recognised branches overwrite the two program point values set
     * just above, so only the branch values are ever used. Any other statement type is rejected
     * with a message.
     */
    public static void InstantiatePrePostForMethodInvocatoin(Statement st)
    {
        int pptBeforeInv = Demo.project.getPPTAfterStatement(st);
        int pptAfterInv = Demo.project.getPPTBeforeStatement(st);


        IMethodBinding iCstorBnd;
        List<Expression> realArgments;

        if(st instanceof SuperConstructorInvocation)
        {
            SuperConstructorInvocation cstorInv = (SuperConstructorInvocation)st;
            iCstorBnd = cstorInv.resolveConstructorBinding();
            pptBeforeInv = Demo.project.getPPTBeforeStatement(cstorInv);
            pptAfterInv = Demo.project.getPPTAfterStatement(cstorInv);
            realArgments = cstorInv.arguments();
        }
        else if(st instanceof ConstructorInvocation)
        {
            ConstructorInvocation cstorInv = (ConstructorInvocation)st;
            iCstorBnd = cstorInv.resolveConstructorBinding();
            pptBeforeInv = Demo.project.getPPTBeforeStatement(cstorInv);
            pptAfterInv = Demo.project.getPPTAfterStatement(cstorInv);
            realArgments = cstorInv.arguments();
        }
        else
        {
            System.err.println("Wrong statement type!");
            return;
        }

        // realParas lines up by index with formalParasNames: slot 0 is "this", slot 1 is "ret",
        // then the declared parameters in order. The receiver slot is null because these calls
        // have no receiver expression. For example, super(x, 3) against A(int a, int b) maps this
        // to null, ret to the result at the after point, a to x and b to 3.
        List<ExprNode> realParas = new ArrayList<ExprNode>();
        realParas.add(null);
        int postInvocPPT = pptAfterInv;
        realParas.add(ExprNodeFactory.createResultExprNode(postInvocPPT, null));
        for(Expression arg : realArgments)
        {
            ExprNode argNode = ExprNodeUtils.constructAntlrExprNode(arg);
            realParas.add(argNode);
        }

        // The binding is turned into the same id string that keys both methodName2Dec and
        // methodModels, so the declaration and its model are found under one key.
        String methodInvocName = getMethodIdStr(iCstorBnd);

        MethodDeclaration md = Demo.projectExt.methodName2Dec.get(methodInvocName);
        MethodModel mmodel = Demo.projectExt.methodModels.get(methodInvocName);
        // A constructor with no source declaration or no model, such as one from a library class,
        // gets a dialog and no formulas are inserted.
        if(md == null || mmodel == null)
        {
            JOptionPane.showMessageDialog(null, "bug: cannot find method declaration");
            return;
        }
        List<SingleVariableDeclaration> formalParas = (List<SingleVariableDeclaration>)md.parameters();
        List<String> formalParasNames = new ArrayList<String>();
        formalParasNames.add("this");
        formalParasNames.add("ret");
        for(SingleVariableDeclaration svd : formalParas)
        {
            formalParasNames.add(svd.getName().getIdentifier());
        }

        List<Precondition> precons = mmodel.getPreconditions();
        List<Postcondition> postcons = mmodel.getPostconditions();

        List<Formula> preconForms = new ArrayList<Formula>();
        List<Formula> postconForms = new ArrayList<Formula>();
        //instantiate preconditions and insert into pptBefore
        for(Precondition precon : precons)
        {
            ExprNode preconExpr = precon.getExpr();
            // Each occurrence of a formal name in the callee precondition is replaced by the real
            // expression at the same index, giving the obligation as seen by this caller.
            ExprNode instantiatedExpr = SubstitutionUtils.substituteExprsInOneStep(preconExpr, formalParasNames, realParas);
            Formula instantiatedPrecon = new Formula();
            instantiatedPrecon.setFormula(instantiatedExpr);
            // Instantiated preconditions are inserted unproven (status false) at the point before
            // the call, as obligations the caller must discharge. Type 1 and group 10 are the same
            // as for the postconditions below, so both halves of one call are grouped alike.
            instantiatedPrecon.setStatus(false);
            instantiatedPrecon.setProvedbyType(0);
            instantiatedPrecon.setType(1);
            instantiatedPrecon.setGroupby(10);
            // The formula returned by InsertFormula, not the local object, is kept, so later proof
            // links refer to what is actually stored at the program point.
            Formula f = FormulaUtils.InsertFormula(pptBeforeInv, instantiatedPrecon);
            preconForms.add(f);
        }

        for(Postcondition postcon : postcons)
        {
            // The model postcondition is copied first because renamePreStateOfATs edits the tree
            // it is given. The stored specification must stay in terms of formals, since other
            // call sites reuse it.
            ExprNode postExpr = postcon.getExprNode().copy();
            // Pre-state references in the callee postcondition are retargeted to the program point
            // before this call, so old values mean the caller's state just before the invocation.
            ExprNodeUtils.renamePreStateOfATs(postExpr, pptBeforeInv);
            ExprNode instantiatedExpr = SubstitutionUtils.substituteExprsInOneStep(postExpr, formalParasNames, realParas);
            Formula instantiatedPostcon = new Formula();
            instantiatedPostcon.setFormula(instantiatedExpr);
            // Postconditions are assumed true at the call site. Their proof links name the
            // callee's spec preconditions, the instantiated obligations inserted above, and the
            // spec postcondition itself, so anything that later refutes one of those can be traced
            // to this formula.
            instantiatedPostcon.setStatus(true);
            for(Precondition precon : precons)
            {
                FormulaUtils.addFormulaProvedBy(instantiatedPostcon, precon);
            }
            for(Formula preconForm : preconForms)
            {
                FormulaUtils.addFormulaProvedBy(instantiatedPostcon, preconForm);
            }
            FormulaUtils.addFormulaProvedBy(instantiatedPostcon, postcon);
            instantiatedPostcon.setProvedbyType(2);
            instantiatedPostcon.setType(1);
            instantiatedPostcon.setGroupby(10);
            Formula f = FormulaUtils.InsertFormula(postInvocPPT, instantiatedPostcon);
            postconForms.add(f);
        }
        System.out.println("The pre/post-conditions for statement " + st.toString() + " is generated!");
    }


    /**
     * Expression form for method calls and "new" expressions. For a method call, "this" is bound
     * to the receiver expression. For a "new" expression it is bound to the result at the after
     * point, so constructor postconditions describe the created object. For example, with
     * constructor Point(int a, int b) and postcondition this.x == a, new Point(1, 2) produces
     * "result.x == 1" after the expression.
     */
    public static void InstantiatePrePostForMethodInvocatoin(Expression mexp)
    {
        int preInvocPPT = Demo.project.getPPTBeforeExp(mexp);
        int postInvocPPT = Demo.project.getPPTAfterExp(mexp);

        /* Get the object constraints, method binding and arguments of method */
        ExprNode objExprNode = null;
        IMethodBinding mtdBnd;
        List<Expression> args;
        if(mexp instanceof MethodInvocation)
        {
            MethodInvocation miexp = (MethodInvocation)mexp;
            // The receiver comes from constructReceiverExprNode, so an implicit or explicit
            // receiver becomes the expression substituted for "this".
            objExprNode = ExprNodeUtils.constructReceiverExprNode(miexp);
            mtdBnd = miexp.resolveMethodBinding();
            args = miexp.arguments();
        }
        else if(mexp instanceof ClassInstanceCreation)
        {
            ClassInstanceCreation ciexp = (ClassInstanceCreation)mexp;
            mtdBnd = ciexp.resolveConstructorBinding();
            objExprNode = ExprNodeFactory.createResultExprNode(postInvocPPT, null);
            args = ciexp.arguments();
        }
        else
        {
            System.out.println("The expression " + mexp.toString() + " is not a method/constructor invocation!");
            return;
        }


        /* Build a list of real parameters of method */
        List<ExprNode> realParas = new ArrayList<ExprNode>();
        realParas.add(objExprNode);
        int postInvocPPTinner = postInvocPPT;
        // Slot 1 is always the result at the after point, both for a method's return value and for
        // a constructor, where it is the same node kind used for the receiver.
        realParas.add(ExprNodeFactory.createResultExprNode(postInvocPPTinner, null));
        for(Expression arg : args)
        {
            Demo.project.getPPTAfterExp(arg);
            ExprNode argNode = ExprNodeUtils.constructAntlrExprNode(arg);
            realParas.add(argNode);
        }

        // A null binding from an unresolved call yields a null id, so both map lookups miss and
        // the dialog below is shown.
        String methodInvocName = getMethodIdStr(mtdBnd);

        /* Get the precondition and postcondition from method model */
        MethodDeclaration md = Demo.projectExt.methodName2Dec.get(methodInvocName);
        MethodModel mmodel = Demo.projectExt.methodModels.get(methodInvocName);
        if(md == null || mmodel == null)
        {
            JOptionPane.showMessageDialog(null, "bug: cannot find method declaration");
            return;
        }
        List<SingleVariableDeclaration> formalParas = md.parameters();
        List<String> formalParasNames = new ArrayList<String>();
        formalParasNames.add("this");
        formalParasNames.add("ret");
        for(SingleVariableDeclaration svd : formalParas)
        {
            formalParasNames.add(svd.getName().getIdentifier());
        }
        List<Precondition> precons = mmodel.getPreconditions();
        List<Postcondition> postcons = mmodel.getPostconditions();

        /* Instantiate the precondition and insert into pptBefore */
        List<Formula> preconForms = new ArrayList<Formula>();
        List<Formula> postconForms = new ArrayList<Formula>();
        for(Precondition precon : precons)
        {
            ExprNode preconExpr = precon.getExpr();
            // Substitution uses the shared formal list, so a callee parameter named like "this" or
            // "ret" would collide with the first two slots.
            ExprNode instantiatedExpr = SubstitutionUtils.substituteExprsInOneStep(preconExpr, formalParasNames, realParas);
            Formula instantiatedPrecon = new Formula();
            instantiatedPrecon.setFormula(instantiatedExpr);
            instantiatedPrecon.setStatus(false);
            instantiatedPrecon.setProvedbyType(0);
            instantiatedPrecon.setType(1);
            instantiatedPrecon.setGroupby(10);
            Formula f = FormulaUtils.InsertFormula(preInvocPPT, instantiatedPrecon);
            preconForms.add(f);
        }

        /* Instantiate the postcondition and insert into pptAfter*/
        for(Postcondition postcon : postcons)
        {
            ExprNode postExpr = postcon.getExprNode().copy();
            // Same pre-state retargeting as the statement form: old-state references in the callee
            // spec now point at preInvocPPT.
            ExprNodeUtils.renamePreStateOfATs(postExpr, preInvocPPT);
            ExprNode instantiatedExpr = SubstitutionUtils.substituteExprsInOneStep(postExpr, formalParasNames, realParas);
            Formula instantiatedPostcon = new Formula();
            instantiatedPostcon.setFormula(instantiatedExpr);
            instantiatedPostcon.setStatus(true);
            for(Precondition precon : precons)
            {
                FormulaUtils.addFormulaProvedBy(instantiatedPostcon, precon);
            }
            for(Formula preconForm : preconForms)
            {
                FormulaUtils.addFormulaProvedBy(instantiatedPostcon, preconForm);
            }
            FormulaUtils.addFormulaProvedBy(instantiatedPostcon, postcon);
            instantiatedPostcon.setProvedbyType(2);
            instantiatedPostcon.setType(1);
            instantiatedPostcon.setGroupby(10);
            // postInvocPPTinner has the same value as postInvocPPT, so the postconditions land
            // exactly where the result node was anchored.
            Formula f = FormulaUtils.InsertFormula(postInvocPPTinner, instantiatedPostcon);
            postconForms.add(f);
        }
        System.out.println("The pre/post-conditions for method invocation " + mexp.toString() + " is generated!");
    }


    /**
     * A single LoopInfoVisitor is passed to every compilation unit, so the returned LoopInfo
     * gathers loops from the whole project. The result is null, after a message, when no units are
     * loaded.
     */
    public static LoopInfo getLoopInfoForMethodsInProject() {
        if (Demo.projectExt.projectUnits == null || Demo.projectExt.projectUnits.isEmpty()) {
            System.err.println("No project is loaded.");
            return null;
        }
        LoopInfoVisitor loopinfoVisitor = new LoopInfoVisitor();
        for (CompilationUnit cu : Demo.projectExt.projectUnits.values())
            cu.accept(loopinfoVisitor);

        return loopinfoVisitor.getLoopinfo();
    }

    /**
     * 获取Specification的memoryFootprint
     * */
    public static List<ExprNode> getModifiedMemListFromSpec(MethodModel mm) {
        // Returns the flattened parts of the first assertion variable whose condition equals the
        // shared true node and whose memory expression passes isAllPlusMemoryExprNode. Returns
        // null when no assertion variable qualifies.
        List<AssertionVariable> lstAV = mm.getAssertionVariables();
        for (AssertionVariable av : lstAV) {
            if (av.getCondExpr().equals(ExprNodeFactory.trueExprNode))
                if (MemoryUtils.isAllPlusMemoryExprNode(av.getMemExpr()))
                    return MemoryUtils.FlatterMemExpr(av.getMemExpr());
        }
        return null;
    }

    /*
     * Given the postconditions of the method, get the new values of
     * memories in mmemLst.
     */
    public static List<ExprNode> getNewValueOfModiMemList(String mtdId, List<ExprNode> mmemLst) {
        // Produces a list parallel to mmemLst, with one entry per memory in the same order, giving
        // each memory's value at exit as read from the method's postconditions. Entries that
        // cannot be resolved are the constant "unknown". A privateMem entry whose attributes match
        // no postcondition is null instead. The whole result is null when the model or its
        // postcondition list is missing.
        MethodModel mtdM = Demo.projectExt.methodModels.get(mtdId);
        if (mtdM == null) {
            System.err.println("Can not find the model of " + mtdId);
            return null;
        }

        List<Postcondition> pscLst = mtdM.getPostconditions();
        if (pscLst == null) {
            System.out.println("The postconditions not found!");
            return null;
        }
        List<ExprNode> ret = new ArrayList<ExprNode>();
        for (ExprNode mem : mmemLst) {
            ExprNode nValue = ExprNodeFactory.createConst("unknown");
            // For a reference m, the code looks for a postcondition whose left side is *(m@0) and
            // whose right side is an AT node numbered 0, and takes the expression inside that AT.
            // For example, "*(p@0) == (v + 1)@0" gives v + 1 for p. The first matching
            // postcondition wins.
            if (mem instanceof RefExprNode) {
                ExprNode memAt0Pntr = ExprNodeFactory.create("*", ExprNodeFactory.createAT(mem, 0));
                for (Postcondition psc : pscLst) {
                    ExprNode pscExpr = psc.getExprNode();
                    if (pscExpr instanceof EQExprNode && memAt0Pntr.equals(pscExpr.getOpndNoCopy(0))) {
                        if (pscExpr.getOpndNoCopy(1) instanceof ATExprNode &&
                                pscExpr.getOpndNoCopy(1).getAtNum() == 0) {
                            nValue = pscExpr.getOpndNoCopy(1).getOpndNoCopy(0).copy();
                            break;
                        }
                        else {
                            // TODO: multiple-level calculation
                            continue;
                        }
                    }
                }
            } else if (mem instanceof MemberFunctionCallExprNode) {
                // Types are assigned at the method entrance so that objExpr.getType() below is
                // filled in before the class-or-interface test.
                TypeCheck.assignTypeToExprInPPT(mem, Demo.project.getMethodEntrance(mtdId), null);
                MemberFunctionCallExprNode mfcMem = (MemberFunctionCallExprNode) mem;
                if (mfcMem.getFuncName().equals("privateMem")) {
                    nValue = null;
                    ExprNode objExpr = mfcMem.getObjectExp();
                    TypeForExprNode objType = objExpr.getType();
                    // Only class-typed objects are expanded. If an id has both kinds of model, the
                    // class model is checked first and wins over the interface model.
                    if (objType != null && objType.isClass()) {
                        String typeId = objType.getDefName();
                        if (Demo.projectExt.classModels.containsKey(typeId)) {
                            ClassModel cm = Demo.projectExt.classModels.get(typeId);
                            List<Function> funLst = cm.getFunctions();
                            for (Function fun: funLst) {
                                // Only symbols of type "attrib" contribute, and each one is
                                // matched against postconditions of the form attr(obj@0) == (e)@0.
                                if(fun.getSymbolType().equals("attrib"))
                                {
                                    ExprNode leftSide = ExprNodeFactory.createMemberFunctionCall(fun.getFuncName(), ExprNodeFactory.createAT(objExpr.copy(), 0), null);
                                    for (Postcondition psc : pscLst) {
                                        ExprNode pscExpr = psc.getExprNode();
                                        if (pscExpr instanceof EQExprNode && leftSide.equals(pscExpr.getOpndNoCopy(0))) {
                                            if (pscExpr.getOpndNoCopy(1) instanceof ATExprNode &&
                                                    pscExpr.getOpndNoCopy(1).getAtNum() == 0) {
                                                // The first matching attribute starts the result,
                                                // and later ones are joined with && in function
                                                // order. For example, attributes size and cap with
                                                // postconditions size(o@0) == (n + 1)@0 and cap(o@0)
                                                // == (c)@0 give size(o) == n + 1 && cap(o) == c.
                                                if(nValue == null)
                                                {
                                                    nValue = ExprNodeFactory.create("==",
                                                            ExprNodeFactory.createMemberFunctionCall(fun.getFuncName(), objExpr, null)
                                                            , pscExpr.getOpndNoCopy(1).getOpndNoCopy(0).copy());
                                                }
                                                else
                                                {
                                                    nValue = ExprNodeFactory.create("&&",nValue,
                                                            ExprNodeFactory.create("==",
                                                                    ExprNodeFactory.createMemberFunctionCall(fun.getFuncName(), objExpr, null)
                                                                    ,pscExpr.getOpndNoCopy(1).getOpndNoCopy(0).copy()));
                                                }
                                                // Stops at the first matching postcondition for this
                                                // attribute, so duplicates for one attribute are
                                                // ignored.
                                                break;
                                            }
                                            else
                                            {
                                                // TODO: multiple-level calculation
                                                continue;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (Demo.projectExt.interfaceModels.containsKey(typeId)) {
                            // Same attribute matching as the class branch, but driven by the
                            // interface's function symbols.
                            InterfaceModel itm = Demo.projectExt.interfaceModels.get(typeId);
                            List<FuncSymbol> funLst = itm.getFunctionSymbols();
                            for (FuncSymbol fun: funLst) {
                                if(fun.getSymbolType().equals("attrib"))
                                {
                                    ExprNode leftSide = ExprNodeFactory.createMemberFunctionCall(fun.getFuncName(), ExprNodeFactory.createAT(objExpr.copy(), 0), null);
                                    for (Postcondition psc : pscLst) {
                                        ExprNode pscExpr = psc.getExprNode();
                                        if (pscExpr instanceof EQExprNode && leftSide.equals(pscExpr.getOpndNoCopy(0))) {
                                            if (pscExpr.getOpndNoCopy(1) instanceof ATExprNode &&
                                                    pscExpr.getOpndNoCopy(1).getAtNum() == 0) {
                                                if(nValue == null)
                                                {
                                                    nValue = ExprNodeFactory.create("==",
                                                            ExprNodeFactory.createMemberFunctionCall(fun.getFuncName(), objExpr, null)
                                                            , pscExpr.getOpndNoCopy(1).getOpndNoCopy(0).copy());
                                                }
                                                else
                                                {
                                                    nValue = ExprNodeFactory.create("&&",nValue,
                                                            ExprNodeFactory.create("==",
                                                                    ExprNodeFactory.createMemberFunctionCall(fun.getFuncName(), objExpr, null)
                                                                    ,pscExpr.getOpndNoCopy(1).getOpndNoCopy(0).copy()));
                                                }
                                                break;
                                            }
                                            else
                                            {
                                                // TODO: multiple-level calculation
                                                continue;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Types with neither a class model nor an interface model give
                            // "unknown" rather than null.
                            nValue = ExprNodeFactory.createConst("unknown");
                        }
                    } else {
                        nValue = ExprNodeFactory.createConst("unknown");
                    }
                } else {
                    //TODO: other member function
                    nValue = ExprNodeFactory.createConst("unknown");
                }
            } else {
                //TODO: other forms of expression
                nValue = ExprNodeFactory.createConst("unknown");
            }
            // Exactly one entry is added per input memory, which keeps indexes aligned with
            // mmemLst for the caller.
            ret.add(nValue);
        }
        return ret;
    }

    /**
     * Walks parents until a class, interface or enum declaration is found, or returns null. An
     * anonymous class is not a TypeDeclaration, so its methods report the named type that encloses
     * it.
     */
    public static ASTNode getEnclosingEnumOrTypeDeclaration(MethodDeclaration m) {
        ASTNode cur = m;
        while (cur != null && !(cur instanceof TypeDeclaration || cur instanceof EnumDeclaration)) {
            cur = cur.getParent();
        }
        return cur;
    }

    /**
     * Returns the keys of the map filled by DFSBackward: every point reached backward from exit,
     * stopping at the entrance. HashMap key order is unspecified, so the list has no guaranteed
     * order.
     */
    public static List<Integer> getPPTsInMethod(MethodDeclaration mtd)
    {
        int entrancePPT = Demo.project.getMethodEntrance(MethodUtils.getMethodIdStr(mtd));
        int exitPPT = Demo.project.getMethodExit(MethodUtils.getMethodIdStr(mtd));
        HashMap<Integer, Integer> InDegrees = new HashMap<>();
        DFSBackward(exitPPT, InDegrees, entrancePPT);
        List<Integer> ppts = new ArrayList<>();
        for(int ppt : InDegrees.keySet())
        {
            ppts.add(ppt);
        }
        return ppts;
    }


    /**
     *  DFS to give every ppt in this method a in-degree , it is as a visited tag
     * */
    public static void DFSBackwardFromMultiPPTs(List<Integer> starts, HashMap<Integer,Integer> Visited, int finalPPT) {
        // All starts share one Visited map, so points reached from an earlier start are not
        // expanded again. A null start stops the remaining starts but keeps what was visited so
        // far.
        for (Integer i : starts) {
            if (i == null) {
                System.err.println("DFSBackwardFromMultiPPTs : There should not be a null starts!");
                return;
            }
            DFSBackward(i, Visited, finalPPT);
        }
    }

    /**
     * Marks points by putting them as keys with value 0, so only the keys matter. Reaching
     * finalPPT ends a branch, which keeps the walk from going past the method entrance. A point
     * with no predecessor list adds -1 as a key and ends that branch, so callers can see -1 among
     * the results.
     */
    public static void DFSBackward(int curPPT, HashMap<Integer,Integer> Visited, int finalPPT) {
        Visited.put(curPPT,0);
        if(curPPT == finalPPT)
        {
            return;
        }

        ArrayList<Integer> prevs = Demo.project.getPreds(curPPT);
        if(prevs == null) {
            System.err.println();
            Visited.put(-1,0);
            return;
        }
        // The final point is recorded as soon as any other point has predecessors, so it is in the
        // map even if no path reaches it.
        Visited.put(finalPPT,0);
        for (Integer prev : prevs) {
            // Predecessors equal to the final point are never expanded, so the walk does not
            // follow edges leading out of the method's entrance.
            if (prev == finalPPT) {
                continue;
            }

            // Each point is expanded at most once, which ends the walk on cyclic graphs such as
            // loops. Recursion depth still grows with path length.
            if (Visited.containsKey(prev)) {
                continue;
            }
            Visited.put(prev,0);
            DFSBackward(prev, Visited, finalPPT);
        }
    }


    /**
     * Builds "qualified.Type.name(P1, P2)" from a binding. For example, put(java.lang.String, int)
     * in com.x.Table becomes "com.x.Table.put(java.lang.String, int)", and a method with no
     * parameters ends in "()". A null binding gives null.
     */
    public static String getMethodIdStr(IMethodBinding imb)
    {
        String info = null;
        if (imb != null) {
            // Mapping to the method declaration and to the generic type declaration makes every
            // generic instantiation produce the same id, so List<String>.add and List<Integer>.add
            // share one model key.
            imb = imb.getMethodDeclaration();
            ITypeBinding[] args = imb.getParameterTypes();
            imb.getTypeArguments();
            ITypeBinding tOfCls = imb.getDeclaringClass();
            if (tOfCls.isParameterizedType())
                tOfCls = tOfCls.getTypeDeclaration();
            info = tOfCls.getQualifiedName() + "." + imb.getName();

            info += "(";
            if (args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    ITypeBinding itb = args[i];
                    info += itb.getQualifiedName();
                    if (i < args.length - 1) {
                        info += ", ";
                    }
                }
            }
            info += ")";
        }
        return info;
    }

    /**
     * 注意：返回方法名包括类名、方法名、和方法参数名，都是全称。
     *
     * 例如：package.class.method(class1, class2)
     **/
    public static String getMethodIdStr(MethodDeclaration mtd) {
        // Returns null, after a message, when the binding cannot be resolved. Methods of anonymous
        // classes get a synthetic id built from the enclosing enum constant, and all other methods
        // use the binding-based id.
        IMethodBinding imb = mtd.resolveBinding();
        if (imb == null){
            System.out.println(mtd.getName().getFullyQualifiedName() + " has no binding info");
            return null;
        }
        // For example, enum com.x.Op { PLUS { int apply(int a, int b) {...} } } gives
        // "com.x.Op.PLUS.AnonymousClass.apply(int, int)". An anonymous class that is not inside an
        // enum constant falls back to the bare method name.
        if (imb.getDeclaringClass().isAnonymous()) {
            ASTNode cur = mtd;
            while (cur != null && !(cur instanceof EnumConstantDeclaration)) {
                cur = cur.getParent();
            }
            if (cur == null) return mtd.getName().getFullyQualifiedName();
            String cnstName = ((EnumConstantDeclaration) cur).getName().getIdentifier();
            while (cur != null && !(cur instanceof EnumDeclaration))
                cur = cur.getParent();
            if (cur == null)
                return mtd.getName().getFullyQualifiedName();
            ITypeBinding itb = ((EnumDeclaration) cur).resolveBinding();
            if (itb.isParameterizedType())
                itb = itb.getTypeDeclaration();
            String info = itb.getQualifiedName() + "." + cnstName + ".AnonymousClass" + "." + imb.getName();
            ITypeBinding[] args = imb.getParameterTypes();
            info += "(";
            if (args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    ITypeBinding itbb = args[i];
                    info += itbb.getQualifiedName();
                    if (i < args.length - 1) {
                        info += ", ";
                    }
                }
            }
            info += ")";
            return info;
        }
        else
            return getMethodIdStr(imb);
    }

    /**
     * Adds every point reachable through predecessor edges from curPPT. Unlike DFSBackward there
     * is no final point; the walk stops only at points already in result or at points with no
     * predecessor list.
     */
    public static void getPPTsRec(int curPPT, HashSet<Integer> result) {
        ArrayList<Integer> prevs = Demo.project.getPreds(curPPT);
        if (prevs == null)
            return;
        for (Integer prev : prevs) {
            if (result.contains(prev))
                continue;
            result.add(prev);
            getPPTsRec(prev, result);
        }
    }

    /**
     * Exit and entrance are added before the walk. Because the entrance is already present,
     * getPPTsRec never expands it, so the walk stays inside the method. The LinkedHashSet keeps
     * exit first, entrance second, then the other points in discovery order.
     */
    public static Set<Integer> getPPTs(MethodDeclaration mtd) {
        String methodID = getMethodIdStr(mtd);
        int ExitPPT = Demo.project.getMethodExit(methodID);
        int EntrancePPT = Demo.project.getMethodEntrance(methodID);
        HashSet<Integer> result = new LinkedHashSet<Integer>();
        result.add(ExitPPT);
        result.add(EntrancePPT);
        getPPTsRec(ExitPPT, result);
        return result;
    }

    /**
     * Builds a new tree in which each ==/!= comparison having a result node as either operand is
     * replaced by a constant decided by structural equality. For example, "result == result"
     * becomes true and "result != x" becomes true when x is not equal to that result node. Other
     * nodes are rebuilt from a root-only copy with both operands and signature arguments processed
     * recursively, so expr itself is not edited.
     */
    public static ExprNode clearResultEQAfterClassInstantiate(ExprNode expr) {
        if (expr instanceof EQExprNode) {
            // An EQ node whose operator is neither == nor != falls through and is only rebuilt.
            if (expr.getOperator().equals("==")
                    &&(expr.getOpndNoCopy(0) instanceof ResultExprNode || expr.getOpndNoCopy(1) instanceof ResultExprNode)) {
                if (expr.getOpndNoCopy(0).equals(expr.getOpndNoCopy(1)))
                    return ExprNodeFactory.createConst("true");
                else
                    return ExprNodeFactory.createConst("false");
            } else if (expr.getOperator().equals("!=")
                    && (expr.getOpndNoCopy(0) instanceof ResultExprNode || expr.getOpndNoCopy(1) instanceof ResultExprNode)) {
                if (expr.getOpndNoCopy(0).equals(expr.getOpndNoCopy(1)))
                    return ExprNodeFactory.createConst("false");
                else
                    return ExprNodeFactory.createConst("true");
            }
        }
        // copyRootNodeOnly keeps the node kind and operator, and the children are then supplied
        // through setOprnts and setSig from the recursive results.
        ExprNode ret = expr.copyRootNodeOnly();
        List<ExprNode> opnds = expr.getOperantsNoCopy();
        if (opnds != null) {
            List<ExprNode> newOpnds = new ArrayList<ExprNode>();
            for (ExprNode opnd : opnds) {
                newOpnds.add(clearResultEQAfterClassInstantiate(opnd));
            }
            ret.setOprnts(newOpnds);
        }
        List<ExprNode> args = expr.getSigniNoCopy();
        if (args != null) {
            List<ExprNode> newArgs = new ArrayList<ExprNode>();
            for (ExprNode arg : args) {
                newArgs.add(clearResultEQAfterClassInstantiate(arg));
            }
            ret.setSig(newArgs);
            return ret;
        }
        return ret;
    }

    /**
     * Returns the definition of the first function named privateMem in the class model, or null
     * when the class defines none.
     */
    public static ExprNode getPrivateMemExpr(ClassModel cm) {
        for (Function f : cm.getFunctions()) {
            if (f.getFuncName().equals("privateMem")) {
                return f.getDefExprNode();
            }
        }
        return null;
    }


    /**
     * Returns the node itself if it is a method declaration, otherwise the nearest enclosing one,
     * or null for nodes outside any method such as field initializers.
     */
    public static MethodDeclaration getEnclosingMethod(ASTNode node) {
        ASTNode cur = node;
        while (cur != null && !(cur instanceof MethodDeclaration)) {
            cur = cur.getParent();
        }
        return (MethodDeclaration) cur;
    }


    /**
     * Only the public, static and final bits are reported, each followed by a space in that fixed
     * order. For example, a public static method gives "public static ", and private or abstract
     * methods contribute nothing for those bits.
     */
    public static String getModifierString(IMethodBinding imb) {
        int mod = imb.getModifiers();
        String ret = "";
        if ( (mod & Modifier.PUBLIC) != 0) {
            ret += "public ";
        }
        if ( (mod & Modifier.STATIC) != 0) {
            ret += "static ";
        }
        if ( (mod & Modifier.FINAL) != 0) {
            ret += "final ";
        }
        return ret;
    }

    /**
     * Gives the same "Enum.CONST.AnonymousClass" prefix that getMethodIdStr builds for methods of
     * enum-constant bodies, so class ids and method ids can be matched. Returns "" when the method
     * is not inside an enum constant.
     */
    public static String getAnonyClsId(MethodDeclaration mtd) {
        ASTNode cur = mtd;
        while (cur != null && !(cur instanceof EnumConstantDeclaration)) {
            cur = cur.getParent();
        }
        if (cur == null) return "";
        String cstName = ((EnumConstantDeclaration) cur).getName().getIdentifier();
        while (cur != null && !(cur instanceof EnumDeclaration)) {
            cur = cur.getParent();
        }
        if (cur == null) return "";
        String id =
                ((EnumDeclaration) cur).resolveBinding().getQualifiedName()
                        + "." + cstName + ".AnonymousClass";
        return id;
    }


    /**
     * Same id as the method-based version, starting from the anonymous class node. Returns "" when
     * the class body is not an enum constant's.
     */
    public static String getAnonyClsId(AnonymousClassDeclaration aClsDec) {

        ASTNode cur = aClsDec;
        while (cur != null && !(cur instanceof EnumConstantDeclaration)) {
            cur = cur.getParent();
        }
        if (cur == null) return "";
        String cstName = ((EnumConstantDeclaration) cur).getName().getIdentifier();
        while (cur != null && !(cur instanceof EnumDeclaration)) {
            cur = cur.getParent();
        }
        if (cur == null) return "";
        String id =
                ((EnumDeclaration) cur).resolveBinding().getQualifiedName()
                        + "." + cstName + ".AnonymousClass";
        return id;
    }

    /**
     * Copies the specification of the overridden method onto methodId. Only the direct superclass
     * and the directly implemented interfaces are searched. If several methods match, a note is
     * printed and the last interface match wins over the superclass match. Nothing is copied when
     * no overridden method or no model for it is found.
     */
    public static void inheritSpecification(String methodId) {
        MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(methodId);
        if (mtdDec == null) {
            System.err.println("The method declaration for " + methodId + " not found!");
            return;
        }
        IMethodBinding mtdBnd = mtdDec.resolveBinding();
        if (mtdBnd == null) {
            System.err.println("The method binding for " + methodId + " not found!");
            return;
        }
        ITypeBinding itb = mtdBnd.getDeclaringClass();
        ITypeBinding supCls = itb.getSuperclass();
        ITypeBinding[] intfs = itb.getInterfaces();
        IMethodBinding overriddenMtdBnd = null;
        if (supCls != null) {
            // Within the superclass, the last matching declared method is kept.
            for (IMethodBinding imb : supCls.getDeclaredMethods()) {
                if (mtdBnd.overrides(imb)) {
                    overriddenMtdBnd = imb;
                }
            }
        }

        for (ITypeBinding intf : intfs) {
            for (IMethodBinding imb : intf.getDeclaredMethods()){
                if (mtdBnd.overrides(imb)) {
                    if (overriddenMtdBnd != null) {
                        System.out.println("The method " + methodId
                                + " overrides more than one method!");
                    }
                    overriddenMtdBnd = imb;
                }
            }
        }
        if (overriddenMtdBnd == null) {
            return;
        }
        String overriddenMtdId = MethodUtils.getMethodIdStr(overriddenMtdBnd);
        MethodModel mmodel = Demo.projectExt.methodModels.get(overriddenMtdId);
        if (mmodel == null) {
            return;
        }
        List<Precondition> precons = mmodel.getPreconditions();
        List<Postcondition> postcons = mmodel.getPostconditions();
        // Conditions are passed on as their text, not as expression trees, with the same flags for
        // every precondition and postcondition.
        for (Precondition precon : precons) {
            PrePostConditionUtils.insertPrecondition(precon.getPreconditionStr(), methodId, true, -1);
        }

        for (Postcondition postcon : postcons) {
            PrePostConditionUtils.insertPostcondition(postcon.getPostconditionStr(), methodId, true, -1);
        }
    }

    /**
     * Returns parameter names in declaration order. A library method without source gets synthetic
     * names param0, param1, and so on from its binding, and an unknown id gives an empty list.
     */
    public static List<String> getFormalParametersOfMethod(String methodIDString)
    {
        List<String> fparameters = new ArrayList<>();
        MethodDeclaration mtd = Demo.project.getMethodDecFromIdString(methodIDString);
        if(mtd != null)
        {
            List<SingleVariableDeclaration> fargs = mtd.parameters();
            for(int i = 0; i < fargs.size(); i++)
            {
                fparameters.add(fargs.get(i).getName().getIdentifier());
            }
        }
        else
        {
            IMethodBinding imb = Demo.project.getLibMethod(methodIDString);
            if(imb != null){
                ITypeBinding[] paraTypes = imb.getParameterTypes();
                for(int i = 0; i < paraTypes.length; i++)
                {
                    fparameters.add("param"+i);
                }
            }
        }
        return fparameters;
    }

    /**
     * Prefers the binding of the source declaration and otherwise falls back to a library binding.
     * The result can still be null when the declaration exists but resolveBinding fails.
     */
    public static IMethodBinding getMethodBindingFromMethodID(String mtdID)
    {
        MethodDeclaration mtd = Demo.project.getMethodDecFromIdString(mtdID);
        if (mtd != null) {
            return mtd.resolveBinding();
        }
        else {
            IMethodBinding mtd2 = Demo.project.getLibMethod(mtdID);
            if(mtd2 != null)
                return mtd2;
        }
        return null;
    }

    /**
     * Runs the per-method analysis in this order: locate the enclosing type, require a source
     * declaration unless the id is the implicit default constructor, require all loops to be
     * prepared, compute modified memory, compute the weakest precondition of the invariant, and
     * finally derive a return-value postcondition when there is a value to describe.
     */
    public static void AttributeValuesModifiedByMethod(String methodId) {
        String clsId = Demo.project.getClassOrEnumOfMethod(methodId);
        ASTNode typeAst = Demo.project.getClassByName(clsId);
        if (typeAst == null) {
            System.err.println("The method " + methodId + " is not defined in a type declaration!");
            return;
        }
        MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(methodId);
        // A missing declaration is accepted only for the implicit default constructor, which is
        // why later steps test mtdDec for null.
        if (mtdDec == null && !isDefaultConstructor(methodId, typeAst)) {
            System.err.println("The method is not defined in this project: " + methodId);
            return;
        }
        System.err.println("Now we are analysis the method " + methodId);
        int entrancePPT = Demo.project.getMethodEntrance(methodId);
        int exitPPT = Demo.project.getMethodExit(methodId);
        // Loop preparation is checked only when a declaration exists, and an unprepared loop stops
        // the whole analysis before any memory or invariant work.
        if ( (mtdDec != null && !LoopStatementUtils.allLoopsPrepared(mtdDec))) {
            System.out.println("Some loops in this method have not been treated!");
            return;
        }

        System.out.println("\n\n Now we compute the memory modified by " + methodId);
        List<ExprNode> modMemExprList = MethodInfoAnalysis.GetModifiedMemoryExpressionAndNewValues(methodId, typeAst, mtdDec);
        if (modMemExprList != null) {
            System.out.println("The modified memroy set is " + modMemExprList.toString());
        }

        MethodInfoAnalysis.computeTheWPCOfInvariant(methodId, mtdDec);
        Type t = null;
        if (mtdDec != null) {
            t = mtdDec.getReturnType2();
        }
        // && binds tighter than ||, so the test reads (has a non-void return type) or (no
        // declaration) or (constructor). For example, "int size()" and every constructor go on,
        // while "void reset()" is skipped. Constructors have no return type node, so the
        // constructor test is what lets them through.
        if (t != null && (!t.isPrimitiveType() ||
                ((PrimitiveType) t).getPrimitiveTypeCode() != PrimitiveType.VOID) || mtdDec == null ||
                mtdDec.isConstructor()){
            getReturnValueExprAndWriteAsSpec(methodId, mtdDec, entrancePPT, exitPPT);
        }else{
            System.out.println("The method " + methodId + " has not return type");
        }
    }

    private static void getReturnValueExprAndWriteAsSpec(String methodId, MethodDeclaration mtdDec, int entrancePPT, int exitPPT) {
        Set<Object> dependencies = new HashSet<>();

        String clsId = Demo.project.getClassOrEnumOfMethod(methodId);
        ExprNode retExpr = MethodInfoAnalysis.GetReturnValueExpression(methodId, mtdDec, dependencies);
        if (retExpr != null &&
                !retExpr.containsRValue(ExprNodeFactory.createConst("unknown"))) {
            ClassModel clsModel = Demo.projectExt.classModels.get(clsId);
            // A type without a class model records nothing at all, not even the exit formula,
            // because this return comes before both insertions.
            if (clsModel == null)
                return;
            List<Function> funs = clsModel.getFunctions();

            System.out.println("The return expression is\n                      " + retExpr.getText2());
            Formula realF = null;
            // An exit point of -1 skips the exit formula, and the postcondition below is then
            // created without a link to it.
            if(exitPPT!=-1) {
                ExprNode retKeyExpr = ExprNodeFactory.createID("ret", null);
                ExprNode prevValueExpr = ExprNodeFactory.createAT(retExpr, entrancePPT);
                // The AT wrapper is parenthesised so that the printed text keeps the whole
                // expression evaluated at the entrance.
                prevValueExpr.setParathesis();
                ExprNode eqExpr = ExprNodeFactory.create("==", retKeyExpr, prevValueExpr);

                Formula f = new Formula();
                f.setFormula(eqExpr);
                f.setType(1);
                f.setStatus(true);
                f.setProvedbyType(0);
                f.setGroupby(9);
                realF = FormulaUtils.InsertFormula(exitPPT, f);
                for (Object o : dependencies) {
                    realF.addProvedByObj(o);
                }
            }

            List<String> mtdParas = new ArrayList<>();
            if (mtdDec != null) {
                List<SingleVariableDeclaration> paras = mtdDec.parameters();
                for (SingleVariableDeclaration svd : paras) {
                    mtdParas.add(svd.getName().getIdentifier());
                }
            }
            // "this" may appear in the rewritten expression for instance methods and when there is
            // no declaration (the default constructor), but not for static methods.
            if (mtdDec == null || (mtdDec.getModifiers() & Modifier.STATIC) == 0) {  // not a static method
                mtdParas.add("this");
            }
            // Symbol tables are built on the return expression before it is rewritten in terms of
            // parameters and functions.
            retExpr.buildSymTabRecursively(null);
            Set<Object> deps = new HashSet<>();
            ExprNode retExprInPost =
                    ExprNodeUtils.getEquivExprWithConstParaAndAttOnly(retExpr, mtdParas, funs, null, true, deps);
            // A null rewrite means the value cannot be stated with the allowed names, and then
            // only the exit formula remains.
            if (retExprInPost != null) {
                ExprNodeUtils.resetPPTofNewObjExpr(retExprInPost);
                TypeForExprNode retType;
                // Constructors, including the undeclared default one, get an untyped "ret",
                // because there is no return type node to convert.
                if (mtdDec == null || mtdDec.isConstructor()) {
                    retType = null;
                } else {
                    retType = TypeUtils.getTypeFromJDTType(mtdDec.getReturnType2());
                }
                ExprNode retExprInPostOuter =
                        ExprNodeFactory.create("==",
                                ExprNodeFactory.createID("ret", retType),
                                ExprNodeFactory.createAT(retExprInPost, 0));
                retExprInPostOuter.setParathesis();
                Postcondition post =
                        new Postcondition(retExprInPostOuter.getText2(), false,
                                retExprInPostOuter);
                // The object returned by addPostcondition is the one marked proven and linked, so
                // the status lands on the stored postcondition.
                Postcondition realPost = PrePostConditionUtils.addPostcondition(methodId, post, -1);
                realPost.setStatus(true);
                if (realF != null) {

                    realPost.addProvedByObj(realF);
                }
                for (Object o : deps) {
                    realPost.addProvedByObj(o);
                }
            }

        } else {
            System.out.println("The return value expression can not be generated");
        }
    }


    /**
     * True only when methodId equals the no-argument constructor id built from the type, such as
     * "com.x.Foo.Foo()" for class com.x.Foo. That is the same format getMethodIdStr produces.
     * Enums and other non-TypeDeclaration nodes always give false.
     */
    public static boolean isDefaultConstructor(String methodId, ASTNode typeAST) {
        if (!(typeAST instanceof TypeDeclaration)) {
            return false;
        }
        TypeDeclaration type = (TypeDeclaration) typeAST;
        String typeName = type.getName().getIdentifier();
        String typeId = type.resolveBinding().getQualifiedName();
        String defConstructorName = typeId + "." + typeName + "()";

        return defConstructorName.equals(methodId);
    }


    /**
     * 将方法的AssertionVariable实例化为方法出口处的公式
     * */
    public static void instantiateAssertionVariable(String methodId)
    {

        // A method without a model gets a fresh MethodModel that is not stored back into
        // methodModels.
        MethodModel mmodel = Demo.projectExt.methodModels.get(methodId);
        if(mmodel == null)
        {
            mmodel = new MethodModel();
        }
        List<AssertionVariable> assertionVariables = mmodel.getAssertionVariables();
        Integer entrance = Demo.project.getMethodEntrance(methodId);
        Integer exit = Demo.project.getMethodExit(methodId);
        // A missing entrance or exit point shows a dialog and stops before any assertion variable
        // is turned into a formula.
        if(entrance == null){
            JOptionPane.showMessageDialog(null, "\u951f\u63ed\u8be7\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7"
                    + methodId + "\u951f\u65a4\u62f7\u8bd4\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
            return;
        }
        if(exit == null){
            JOptionPane.showMessageDialog(null, "\u951f\u63ed\u8be7\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7"
                    + methodId + "\u951f\u4fa5\u7b79\u62f7\u951f\u8282\u7b79\u62f7\u951f\u65a4\u62f7\u951f\ufffd");
            return;
        }
        // Each assertion variable is built as an expression at the entrance, its function uses are
        // replaced by their definitions, and the result is inserted at the exit. The variable is
        // then marked proven.
        for(AssertionVariable av : assertionVariables){
            Set<Function> depFuns = new HashSet<>();
            ExprNode avExpr = AssertionVariable.ConstructExprNodeForAV(av, entrance);
            // substitute with definitions
            ExprNode avExprSub = FormulaUtils.substituteWithFuncDefs(avExpr, methodId, depFuns);
            Formula f = new Formula(-1, avExprSub, 5, 0, 3, false);
            FormulaUtils.InsertFormula(exit, f);
            av.setStatus(true);
            // Old proof links are cleared before the functions used in this substitution are
            // added, so repeated runs do not accumulate stale links.
            av.clearProvedByInfo();
            for(Function fun : depFuns)
            {
                av.addProvedByObj(fun);
            }
        }

    }


    /**
     * 清除方法内中所有的公式和断言变量！
     * */
    public static void clearAllFormulasConditionsAssertVarsInMethod(MethodDeclaration mtd, MethodModel mm)
    {
        // Empties the formula list of every program point returned by getPPTs, even when mm is
        // null. Only then, and only for a non-null model, are the precondition, postcondition and
        // assertion variable lists replaced by new empty lists.
        Set<Integer> ppts = getPPTs(mtd);
        for(int ppt : ppts)
        {
            ProgramPointModel ppm = Demo.projectExt.pptModels.get(ppt);
            if(ppm == null)
                continue;
            List<Formula> emptyFormulas = new ArrayList<Formula>();
            ppm.setFormulas(emptyFormulas);
        }
        if(mm == null)
            return;

        mm.setPostconditions(new ArrayList<Postcondition>());
        mm.setPreconditions(new ArrayList<Precondition>());
        mm.setAssertionVariables(new ArrayList<AssertionVariable>());

    }


    /**
     * 处理构造函数前的那个ppt的公式
     * */
    public static void addPreConstructorConditions(String methodId, MethodDeclaration mtdDec)
    {
        // Copies every formula of the class's pre-constructor program point to this constructor's
        // entrance as proven, each linked to the formula it came from. Nothing happens for
        // non-constructors, for a class without such a point (-1), or when that point has no model
        // or formulas.
        if (!mtdDec.isConstructor()) {
            System.err.println("This is not a constructor");
            return;
        }
        String clsId = Demo.project.getClassOrEnumOfMethod(methodId);
        int ppt = Demo.project.getClsPreConstructorPPT(clsId);
        if(ppt == -1)
            return;
        int entrancePPT = Demo.project.getMethodEntrance(methodId);
        ProgramPointModel pptModel = Demo.projectExt.pptModels.get(ppt);
        if(pptModel == null)
            return;
        List<Formula> fs = pptModel.getFormulas();
        if(fs == null)
            return;
        for(Formula f : fs)
        {
            Formula nF = new Formula();
            nF.setFormula(f.getExpr());
            nF.setStatus(true);
            nF.addProvedByObj(f);
            nF.setProvedbyType(2);
            FormulaUtils.InsertFormula(entrancePPT, nF);
        }

    }


    /**
     * The check succeeds only when every leaf of a + union is fresh. A leaf is fresh if it is the
     * set of a reference to a plain name or to a field of this, or a privateMem of an object
     * recorded as new memory at ppt.
     */
    private static boolean AllNewMemory(ExprNode pMemExpr, Integer ppt){
        // Nested unions are checked recursively, and all leaves must pass. For example, {&x} +
        // {&this.f} passes at once, while {&x} + privateMem(o) also needs a formula at ppt that is
        // a new-memory node whose operand equals o. Any leaf of another shape, including a set not
        // holding a reference, makes the whole check fail.
        if(pMemExpr instanceof AddExprNode)
        {
            if(AllNewMemory(pMemExpr.getOpndNoCopy(0), ppt) &&
                    AllNewMemory(pMemExpr.getOpndNoCopy(1), ppt))
                return true;
            return false;
        }
        else if(pMemExpr instanceof MakeSetExprNode)
        {
            if(pMemExpr.getOpndNoCopy(0) instanceof RefExprNode)
            {
                ExprNode nameExpr = pMemExpr.getOpndNoCopy(0).getOpndNoCopy(0);
                if(nameExpr instanceof BasicExprNode || (nameExpr instanceof MemberFieldAccessExprNode
                        && nameExpr.getOpndNoCopy(0).isThisKeyWord()))
                    return true;
                else
                    return false;
            }
            return false;
        }
        else if(pMemExpr instanceof MemberFunctionCallExprNode)
        {
            String fname = ((MemberFunctionCallExprNode)pMemExpr).getFuncName();
            if(fname.equals("privateMem"))
            {
                ExprNode objExpr = ((MemberFunctionCallExprNode)pMemExpr).getObjectExp();
                ProgramPointModel pptM = Demo.projectExt.pptModels.get(ppt);
                if(pptM == null)
                    return false;
                List<Formula> flist = pptM.getFormulas();
                for(Formula f : flist)
                {
                    ExprNode fexp = f.getExpr();
                    if(fexp == null){
                        continue;
                    }
                    if(fexp instanceof NewMemExprNode && fexp.getOpndNoCopy(0).equals(objExpr))
                    {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Runs the new-memory forward dataflow over the method and writes its results back to the
     * program points. After that, a constructor whose class privateMem is made entirely of fresh
     * parts at exit gets a "new result" postcondition. Each new-memory formula left at the exit is
     * then restated in terms of parameters and class functions and added as a proven
     * postcondition.
     */
    public static void analysisNewMemory(String mtdId){

        MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(mtdId);
        if (mtdDec == null) {
            System.err.println("The method is not defined in the project: " + mtdId);
            return;
        }
        Integer exitPPT = Demo.project.getMethodExit(mtdId);
        if(exitPPT == null){
            System.err.println("The method " + mtdId + " has not entrance program point!");
            return;
        }

        NewMemoryAnalysisDFV dfv = new NewMemoryAnalysisDFV(mtdDec);
        edu.melnevan.cs.DataFlowAnalysis.FrameWork.ForwardAnalysisAlgorithm faAlg =
                new edu.melnevan.cs.DataFlowAnalysis.FrameWork.ForwardAnalysisAlgorithm(
                        Demo.project, mtdDec, dfv);
        // Both phases must run before the write-back, and the write-back must come before the exit
        // formulas are read below, which is where the scan gets its new-memory facts.
        faAlg.TwoPhaseExecution();
        faAlg.WriteBackAfterTwoPhaseExecution();
        if (mtdDec.isConstructor()) {
            String clsId = Demo.project.getClassOrEnumOfMethod(mtdId);
            ClassModel clsM = Demo.projectExt.classModels.get(clsId);
            if(clsM != null){
                List<Function> funcs = clsM.getFunctions();
                Function pMemFunc = null;
                for(Function f: funcs){
                    if(f.getFuncName().equals("privateMem")){
                        pMemFunc = f;
                        break;
                    }
                }
                if(pMemFunc != null){
                    ExprNode pMemExpr = pMemFunc.getDefExprNode();
                    if(pMemExpr != null) {
                        // Failing the freshness check returns from the whole method, so the
                        // exit-formula scan below is skipped for that constructor too.
                        if(!AllNewMemory(pMemExpr, exitPPT)){
                            return;
                        }
                        // The postcondition claims the constructor's result is new memory. Unlike
                        // the postconditions added below, its status is not set here.
                        ExprNode newMemObjExpr = ExprNodeFactory.createNewMemExprNode(ExprNodeFactory.createResultExprNode(exitPPT, null), 0);
                        Postcondition pstCon = new Postcondition(newMemObjExpr.getText2(), false, newMemObjExpr);
                        PrePostConditionUtils.addPostcondition(mtdId, pstCon, -1);
                    }
                }
            }
        }

        ProgramPointModel pptM = Demo.projectExt.pptModels.get(exitPPT);
        if (pptM == null)
            return;
        List<Formula> flist = pptM.getFormulas();
        if(flist == null)
            return;
        for(Formula f: flist){
            ExprNode fexp = f.getExpr();
            if(fexp == null)
                continue;
            if(fexp instanceof NewMemExprNode){
                ExprNode nExpr = fexp.getOpndNoCopy(0).copy();
                // The parameter list is rebuilt for every new-memory formula, and unlike the
                // return-value path it never includes "this".
                List<SingleVariableDeclaration> paras = mtdDec.parameters();
                List<String> mtdPara = new ArrayList<>();
                for (SingleVariableDeclaration svd : paras) {
                    mtdPara.add(svd.getName().getIdentifier());
                }

                String clsId = Demo.project.getClassOrEnumOfMethod(mtdId);
                ClassModel clsM = Demo.projectExt.classModels.get(clsId);
                // A type without a class model gives no postcondition here.
                if(clsM == null)
                    return;
                List<Function> funcs = clsM.getFunctions();
                Set<Object> deps = new HashSet<>();
                nExpr.buildSymTabRecursively(null);
                ExprNode exprOut = ExprNodeUtils.getEquivExprWithConstParaAndAttOnly(nExpr, mtdPara, funcs, null,
                        true, deps);
                // A formula that cannot be rewritten ends the whole scan, so later new-memory
                // formulas at the exit get no postcondition.
                if(exprOut == null){
                    return;
                }
                else{
                    ExprNode postNewMemExprNode = ExprNodeFactory.createNewMemExprNode(exprOut, 0);
                    Postcondition pstCon = new Postcondition(postNewMemExprNode.getText2(),false,postNewMemExprNode.copy());
                    Postcondition realPst = PrePostConditionUtils.addPostcondition(mtdId,pstCon,-1);
                    realPst.setStatus(true);
                    // Proof links come only from the dependencies gathered during the rewrite, not
                    // from the exit formula itself.
                    for (Object dep: deps) {
                        realPst.addProvedByObj(dep);
                    }
                }
            }
        }
    }

}
