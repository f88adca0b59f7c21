/*
 * Provides a Swing editor window for a function definition inside a class. On save or insert, the
 * text is parsed into a Function and its defining expression is type-checked against the class's
 * name table and the function's parameters. The type of that expression must also be
 * cast-compatible with the declared return type before anything is stored. If the parsed function
 * matches the one loaded through displayFuncSymbol, its definition text is updated in place;
 * otherwise FunctionUtils modifies or inserts it. The owner frame stays disabled while the window
 * is shown, and successful edits, cancel and window close re-enable it.
 */
package edu.melnevan.cs.ui.view.window;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.ClassView;
import edu.melnevan.cs.util.FunctionUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.TypeUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.eclipse.jdt.core.dom.ASTNode;

public class WindowFunction extends JFrame {

    private static final long serialVersionUID = -1454964464266135154L;
    private JComboBox typeBox;
    private JTextArea defStrField;
    /**
     * Class name used to find the class declaration in Demo.project and as the key for
     * FunctionUtils.
     */
    private String classId;
    private int row;
    private ClassView cview;
    private int arity;
    private JButton insertButton;
    private JButton cancelButton;
    private JButton saveButton;

    /**
     * Id of the function loaded by displayFuncSymbol; it is 0 until that method is called.
     */
    private int curFsId;

    /**
     * Frame disabled while this window is shown.
     */
    private JFrame myOwner;

    public WindowFunction(String classKey, JFrame frame, ClassView classView,
                          int rowIndex) {

        this.setTitle("添加函数");

        // JFrame hides on close by default, so this listener is what re-enables the owner when the
        // window is closed from the title bar.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                myOwner.setEnabled(true);
            }

        });

        classId = classKey;
        row = rowIndex;
        cview = classView;
        myOwner = frame;

        setLayout(new BorderLayout());
        JPanel northPanel = new JPanel();
        // Stacks the combo box above the text area in a single column.
        BoxLayout blout = new BoxLayout(northPanel, BoxLayout.Y_AXIS);
        northPanel.setLayout(blout);

        // The chosen string is passed to setFuncType unchanged; displayFuncSymbol reselects it by
        // the string returned from getSymbolType.
        typeBox = new JComboBox(new String[]{"attrib", "static", "object"});

        northPanel.add(typeBox);

        defStrField = new JTextArea();

        northPanel.add(defStrField);

        add(northPanel, BorderLayout.NORTH);

        JPanel southPanel = new JPanel();

        saveButton = new JButton("save");

        saveButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                String typeStr = (String) typeBox.getSelectedItem();

                // Blank input, after trimming, makes the handler return with no message.
                String funDefString = defStrField.getText().trim();

                if (funDefString == null || funDefString.equals(""))
                    return;

                // Null means the definition text could not be parsed; the handler returns
                // silently.
                Function fs = FunctionUtils.getFunctionFromStr(funDefString);

                if (fs == null) {
                    return;
                }

                // The kind chosen in the combo box overrides any kind set during parsing.
                fs.setFuncType(typeStr);

                // A function with no defining expression cannot be type-checked, so nothing is
                // saved.
                ExprNode fExpr = fs.getDefExprNode();
                if (fExpr == null)
                    return;
                List<TypeForExprNode> argTypes = fs.getParameterTypes();

                List<String> argNames = fs.getParameterNames();
                List<VariableInfo> paraInfos = new ArrayList<VariableInfo>();
                // Pairs parameter names and types by index, so the types list must be at least as
                // long as the names list; names [x, y] with types [t0, t1] give x:t0 and y:t1.
                for (int i = 0; i < argNames.size(); i++) {
                    String id = argNames.get(i);
                    TypeForExprNode type = argTypes.get(i);
                    VariableInfo vi = new VariableInfo();
                    vi.setName(id);
                    vi.setType(type);
                    paraInfos.add(vi);
                }
                // If the class is not found, ntable stays null and checkType gets no name table.
                ASTNode clsDec = Demo.project.getClassByName(classId);
                NameTable ntable = null;
                if (clsDec != null) {
                    ntable = (NameTable) clsDec
                            .getProperty("nameTable");
                }
                // checkType assigns a type to fExpr, and a bad type signals an error whose text
                // TypeCheck.getErrorMsg returns.
                TypeCheck.checkType(fExpr, classId, ntable,
                        paraInfos);
                if (TypeUtils.isBadType(fExpr.getType())) {
                    JOptionPane
                            .showMessageDialog(
                                    null,
                                    "Type Error founded:"
                                            + TypeCheck.getErrorMsg());
                    return;
                }
                // Rejects a definition whose expression type cannot be cast to the declared return
                // type.
                if (!fExpr.getType().isCastCompatible(
                        fs.getReturnType())) {
                    JOptionPane.showMessageDialog(null,
                            "return type and expression type not match!.");
                    return;
                }
                Function originFs = FunctionUtils.findFunctionById(
                        classId, curFsId);

                // For a matching function, a changed definition is written in place and the window
                // closes; an identical one only shows a message, and both cases return before
                // modifyFunction runs.
                if (FunctionUtils.sameFunction(originFs, fs)) {

                    if (!originFs.getDefString().equals(fs.getDefString())) {
                        originFs.setFunctionStr(fs.getDefString());
                        myOwner.setEnabled(true);
                        cview.loadModel();
                        setVisible(false);

                    } else {
                        JOptionPane.showMessageDialog(null, "函数定义未发生变化");

                    }
                    return;
                }

                // Replaces the function with id curFsId; -2 means the target function already
                // exists, any other negative value is a failure, and 0 or more is the resulting
                // id.
                int id = FunctionUtils.modifyFunction(classId, curFsId,
                        fs);
                if (id < 0) {
                    if (id == -2)
                        JOptionPane.showMessageDialog(null, "待修改成的函数已经存在");
                    else
                        JOptionPane.showMessageDialog(null, "修改失败失败");
                    return;
                }
                if (id >= 0) {
                    JOptionPane.showMessageDialog(null, "id为 : " + id
                            + " 的函数已经修改\n由原函数定义的内容已被删除");
                    // Re-enables the owner before hiding and reloads the class view so it reflects
                    // the change.
                    myOwner.setEnabled(true);
                    cview.loadModel();
                    setVisible(false);
                    return;
                }

            }
        });

        insertButton = new JButton("insert");

        insertButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                String typeStr = (String) typeBox.getSelectedItem();

                String funDefString = defStrField.getText().trim();

                if (funDefString == null || funDefString.equals(""))
                    return;

                Function fs = FunctionUtils.getFunctionFromStr(funDefString);

                if (fs == null) {
                    return;
                }

                fs.setFuncType(typeStr);

                // Insert runs the same parse, parameter and type checks as save, so a function
                // that fails type-checking is never inserted.
                ExprNode fExpr = fs.getDefExprNode();
                if (fExpr == null)
                    return;
                List<TypeForExprNode> argTypes = fs.getParameterTypes();

                List<String> argNames = fs.getParameterNames();
                List<VariableInfo> paraInfos = new ArrayList<VariableInfo>();
                for (int i = 0; i < argNames.size(); i++) {
                    String id = argNames.get(i);
                    TypeForExprNode type = argTypes.get(i);
                    VariableInfo vi = new VariableInfo();
                    vi.setName(id);
                    vi.setType(type);
                    paraInfos.add(vi);
                }
                ASTNode clsDec = Demo.project.getClassByName(classId);
                NameTable ntable = null;
                if (clsDec != null) {
                    ntable = (NameTable) clsDec
                            .getProperty("nameTable");
                }
                TypeCheck.checkType(fExpr, classId, ntable,
                        paraInfos);
                if (TypeUtils.isBadType(fExpr.getType())) {
                    JOptionPane
                            .showMessageDialog(
                                    null,
                                    "Type Error founded:"
                                            + TypeCheck.getErrorMsg());
                    return;
                }
                if (!fExpr.getType().isCastCompatible(
                        fs.getReturnType())) {
                    JOptionPane.showMessageDialog(null,
                            "return type and expression type not match!.");
                    return;
                }
                Function originFs = FunctionUtils.findFunctionById(
                        classId, curFsId);
                // The same-function shortcut compares against the function loaded by
                // displayFuncSymbol, not against all functions of the class.
                if (FunctionUtils.sameFunction(originFs, fs)) {

                    if (!originFs.getDefString().equals(fs.getDefString())) {
                        originFs.setFunctionStr(fs.getDefString());
                        myOwner.setEnabled(true);
                        cview.loadModel();
                        setVisible(false);

                    } else {
                        JOptionPane.showMessageDialog(null, "函数定义未发生变化");

                    }
                    return;
                }

                // Adds fs to the class as a new function, and reads the result codes the same way
                // as save.
                int id = FunctionUtils
                        .insertFunction(classId, fs);
                if (id < 0) {
                    if (id == -2)
                        JOptionPane.showMessageDialog(null, "待修改成的函数已经存在");
                    else
                        JOptionPane.showMessageDialog(null, "修改失败失败");
                    return;
                }
                if (id >= 0) {
                    JOptionPane.showMessageDialog(null, "id为 : " + id
                            + " 的函数已经修改\n由原函数定义的内容已被删除");
                    myOwner.setEnabled(true);
                    cview.loadModel();
                    setVisible(false);
                    return;
                }

            }
        });

        cancelButton = new JButton("cancel");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                myOwner.setEnabled(true);
                // Cancel reloads the view as well, so any in-place change made earlier shows up on
                // return.
                cview.loadModel();
                setVisible(false);

            }
        });

        southPanel.add(insertButton);
        southPanel.add(saveButton);
        southPanel.add(cancelButton);

        add(southPanel, BorderLayout.SOUTH);

        setSize(1000, 300);
        // Showing the frame calls the overridden show(), which disables the owner; the window is
        // then centred.
        setVisible(true);
        this.setLocationRelativeTo(null);

    }

    /**
     * Window.setVisible(true) reaches this method through Component.show(boolean), so myOwner must
     * be assigned before the constructor makes the window visible.
     */
    public void show() {
        super.show();
        myOwner.setEnabled(false);
    }

    /**
     * Stores the function id for save and insert, then fills the combo box and text area from the
     * function.
     */
    public void displayFuncSymbol(Function fs) {
        curFsId = fs.getId();
        typeBox.setSelectedItem(fs.getSymbolType());
        defStrField.setText(fs.getDefString());
    }

    /**
     * Restores all three buttons after the disable methods have been used.
     */
    public void enableAllBtns() {
        insertButton.setEnabled(true);
        cancelButton.setEnabled(true);
        saveButton.setEnabled(true);
    }

    public void disableInsertBtn() {
        insertButton.setEnabled(false);
    }

    public void disableSaveBtn() {
        saveButton.setEnabled(false);
    }

}
