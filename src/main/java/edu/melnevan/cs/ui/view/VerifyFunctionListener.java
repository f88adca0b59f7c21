/*
 * Verifies that an attribute function in a class reads only the class's private memory. It runs
 * only while the class view's tabbed pane is on index 0. The selected row's id picks the function,
 * which must have the attribute symbol type. The class must also define a function named
 * privateMem. For each memory-scope expression in the function's definition, it builds an
 * obligation that the expression is <= privateMem's definition, simplifies it and type checks it.
 * It then hands the obligation to Z3, and the function's status and provedBy list are updated from
 * the results. An empty memory scope counts as verified.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.smtSover.Z3.Z3Solver;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ExprSimplificationUtils.SimplifyByExpr;
import edu.melnevan.cs.util.FunctionUtils;
import edu.melnevan.cs.util.NameTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.eclipse.jdt.core.dom.ASTNode;

class VerifyFunctionListener implements ActionListener {

    ClassView classView;

    public VerifyFunctionListener(ClassView cview) {
        classView = cview;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        final String classId = classView.getClassId();
        final JTable functionsTable = classView.getFunctionsTable();
        final JTabbedPane tabbedPane = classView.getTabbedPane();
        int selectIndex = tabbedPane.getSelectedIndex();
        // Any other tab makes the action a silent no-op.
        if (selectIndex != 0) {
            return; //nothing happened if the tabbedpane is not on the functions page
        }

        int rowid = functionsTable.getSelectedRow();
        if (rowid == -1 || functionsTable.getModel().getValueAt(rowid, 0) == null) {
            //no selected row or the funcTable is empty
            JOptionPane.showMessageDialog(null, "请选中一个函数");
            return;
        }

        String funcIdStr = functionsTable.getModel().getValueAt(rowid, 0).toString();
        if (funcIdStr == null || funcIdStr.trim().equals("")) {
            //no function is selected
            JOptionPane.showMessageDialog(null, "没有选中的函数符号");
            return;
        }
        // parseInt throws NumberFormatException if the id cell is not a whole number.
        int funcId = Integer.parseInt(funcIdStr);
        //only attribute functions need to be verified
        Function func = FunctionUtils.findFunctionById(classId, funcId);
        // A function that is missing or not an attribute is not proved, and its status is left
        // unchanged.
        if (func == null || !func.getSymbolType().equals(FuncSymbol.ATTRIB_SYMBOL)) {
            JOptionPane.showMessageDialog(null, "非attribute函数不需要证明");
            return;
        }
        Function pMemFunc = FunctionUtils.findFunctionByName(classId, "privateMem");
        // Every obligation compares against privateMem's definition, so without it nothing can be
        // checked.
        if (pMemFunc == null) {
            System.out.println("The function 'privateMem' is not defined for class " + classId);
            return;
        }
        ExprNode pMemExpr = pMemFunc.getDefExprNode();
        ExprNode fdefExpr = func.getDefExprNode();
        if (fdefExpr == null) {
            System.out.println("No well-formed definition for the function " + func.toString());
            return;
        }
        // Each memory-scope expression yields its own obligation. The loop below handles them one
        // at a time in the set's iteration order.
        Set<ExprNode> mems = fdefExpr.getMemScopeExpr();
        // Tracks whether every obligation so far was proved; it only ever moves from true to
        // false.
        boolean allProved = true;
        if (mems.size() != 0) {
            for (ExprNode mexp : mems) {
                ExprNode obligationBeforeSimplification = ExprNodeFactory.create("<=", mexp.copy(), pMemExpr.copy());//must be copy(), or there will be side-effects
                ExprNode obligation = SimplifyByExpr.SimplifyExpressionByExpr(
                        obligationBeforeSimplification, -1, null, true, true, new HashSet<>());
                // The class's name table is stored as the "nameTable" property on its AST node,
                // and TypeCheck needs it to resolve names in the obligation.
                ASTNode typeDec = Demo.project.getClassByName(classId);
                NameTable ntable = (NameTable) typeDec.getProperty("nameTable");
                TypeCheck.checkType(obligation, classId, ntable, null);
                // A null type after checking means the obligation has a type error. The function
                // is marked unverified and the method returns without reloading the class view.
                if (obligation.getType() == null) {
                    System.err.println("The memscope condition contains type errors!");
                    func.setStatus(false);
                    return;
                }
                Z3Solver solver = new Z3Solver(null, null, obligation, classId, funcId);
                // Each proved obligation resets provedBy to privateMem plus that solver's
                // premises, so only the last proved obligation's premises remain. A failed solve
                // marks the function unverified, and later proofs do not mark it verified again.
                if (solver.solve()) {
                	func.setStatus(allProved);
                    System.out.println("The attribute function " + func.getFuncName() + " accesses only the private memorys.");
                    func.clearProvedBy();//clear all provedby
                    func.addProvedBy(pMemFunc);//add the privateMem function
                    //add premises to the provedby
                    List<Object> prems = solver.getPremises(funcId);
                    for (Object pre : prems) {
                        func.addProvedBy(pre);
                    }
                } else {
                    allProved = false;
                    func.setStatus(false);
                }
                // The obligation is printed whether or not it was proved.
                System.out.println(obligation.getText2());
            }
        } else {
        	System.out.println("The memory scope of the attribute is empty. Verified!");
        	// With no memory accessed there is nothing to prove, so the function is marked
        	// verified directly.
        	func.setStatus(true);
        }
        //checking process ends

        classView.loadModel();

    }

}
