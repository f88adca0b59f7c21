/*
 * Lets the user enter an expression at a program point and computes an equivalent expression over
 * the state at the method's entrance, then stores the equality as a formula at that point. On
 * confirm, the text is parsed and typed in the program point's scope.
 * MethodInfoAnalysis.WPCThroughTreatedLoop then carries it back from the point to the entrance,
 * collecting dependency objects along the way. The result is wrapped in an AT node for the
 * entrance and equated with the input. The formula is inserted through FormulaUtils, marked as
 * proved, and given the collected objects as its proof.
 */
package edu.melnevan.cs.ui.view.window;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.ProgramPointView;
import edu.melnevan.cs.util.ClassAndMethodAnalysis.MethodInfoAnalysis;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.MethodUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.eclipse.jdt.core.dom.MethodDeclaration;

public class WindowGetEquivExprAtBegin extends JFrame {
    /**
     * Program point view that supplies the point id, is disabled while this window is shown, and
     * is reloaded after a successful confirm.
     */
    private ProgramPointView myOwner;
    private JButton confirmButton = new JButton("confirm");
    private JButton cancelButton = new JButton("cancel");
    private JTextArea subExprText;
    private ExprNode theExprNodeToReform;

    public WindowGetEquivExprAtBegin(ProgramPointView owner) {
        this.setTitle("Input common sub-expression");
        myOwner = owner;
        // The default JFrame close hides the window, so this listener re-enables the owner in that
        // case.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                myOwner.setEnabled(true);
            }
        });
        setLayout(new BorderLayout());
        subExprText = new JTextArea();
        JPanel southPanel = new JPanel();
        southPanel.add(confirmButton);
        southPanel.add(cancelButton);
        add(subExprText, BorderLayout.CENTER);
        add(southPanel, BorderLayout.SOUTH);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                myOwner.setEnabled(true);
                setVisible(false);
            }
        });

        confirmButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String exprString = subExprText.getText().trim();

                // A null parse result is reported only on standard error, and the window stays
                // open.
                ExprNode leftExpr = ExprNodeUtils
                        .GetExprNodeFromString(exprString);
                if (leftExpr == null) {
                    System.err.println("Syntex error in the input");
                    return;
                }
                int pptId = myOwner.getProgramPointId();
                // Types the expression in the scope of the program point; a bad type is printed to
                // standard output and the handler returns.
                TypeCheck.assignTypeToExprInPPT(leftExpr, pptId, null);
                if (TypeUtils.isBadType(leftExpr.getType())) {
                    System.out.println("Type error:");
                    String errMsg = TypeCheck.getErrorMsg();
                    System.out.println(errMsg);
                    return;
                }

                // Finds the enclosing method and its entrance program point, which is used as both
                // the start and the target of the backward pass.
                MethodDeclaration methodDecl = Demo.project
                        .getMethodDecOfPPT(pptId);
                String mtdId = MethodUtils.getMethodIdStr(methodDecl);
                int pptEntrance = Demo.project.getMethodEntrance(mtdId);
                // Filled by WPCThroughTreatedLoop with the objects the result depends on; they
                // become the proof objects of the stored formula.
                Set<Object> deps = new HashSet<Object>();
                ExprNode equivExpr = MethodInfoAnalysis
                        .WPCThroughTreatedLoop(methodDecl, pptId, pptEntrance,
                                pptEntrance, leftExpr, deps);
                if (equivExpr == null) {
                    JOptionPane.showMessageDialog(null,
                            "Can not get the weakest precondition");
                    return;
                }
                // Clears AT markers for the entrance from the result before it is wrapped again in
                // a single AT node for that entrance.
                equivExpr = ExprNodeUtils.clearAT(equivExpr, pptEntrance);
                System.out.println("The equivalent expression of "
                        + leftExpr.toString() + " is " + equivExpr);
                // Builds leftExpr == AT(equivExpr, entrance), so the input at this point equals
                // the computed expression at the method entrance.
                ExprNode formExpr = ExprNodeFactory.create("==", leftExpr,
                        ExprNodeFactory.createAT(equivExpr, pptEntrance));
                Formula equivForm = new Formula();
                equivForm.setFormula(formExpr);

                // Status is false on the formula passed in; InsertFormula returns the formula
                // actually stored, and proof data is set on that returned object.
                equivForm.setStatus(false);
                equivForm.setGroupby(3);

                Formula realForm = FormulaUtils.InsertFormula(pptId, equivForm);
                realForm.setStatus(true);
                realForm.setProvedbyType(2);

                // Records each dependency collected by the backward pass as an object the formula
                // is proved by.
                for (Object d : deps) {
                    realForm.addProvedByObj(d);
                }

                // Reloads the view so the new formula appears, then re-enables the owner and hides
                // this window.
                myOwner.loadModel();
                myOwner.setEnabled(true);
                setVisible(false);
            }
        });
        this.setSize(1000, 150);
        this.setVisible(true);
        this.setLocationRelativeTo(null);
    }

    /**
     * Window.setVisible(true) reaches this method, so constructing the window disables the owner;
     * myOwner is assigned before that call.
     */
    public void show() {
        super.show();
        myOwner.setEnabled(false);
    }

    public void displayFuncSymbol(Constraint cs) {
    }

    /**
     * Pre-fills the input area with the given text.
     */
    public void displayPostcon(String postconStr) {
        subExprText.setText(postconStr);
    }

}
