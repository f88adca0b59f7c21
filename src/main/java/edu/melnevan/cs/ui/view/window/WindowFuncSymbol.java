/*
 * Provides a Swing editor window for one function symbol declaration of an interface. The user
 * picks a symbol kind in a combo box and types a declaration, which FunctionUtils parses into a
 * FuncSymbol. Save and insert both look up the symbol being edited by curFsId, so
 * displayFuncSymbol should load a symbol before either button is used. While this window is shown
 * its owner frame is disabled. Closing the window, cancel, and a successful modify or insert all
 * re-enable the owner, and the last three also reload the InterfaceView.
 */
package edu.melnevan.cs.ui.view.window;

import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.ui.view.InterfaceView;
import edu.melnevan.cs.util.FunctionUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class WindowFuncSymbol extends JFrame {

    private static final long serialVersionUID = 8675837184966213462L;
    private JLabel typeLabel;
    private JComboBox typeBox;
    private JTextArea funcSymDecArea;
    /**
     * Key of the interface that owns the edited symbol, passed to every FunctionUtils lookup and
     * update.
     */
    private String interfaceId;
    private int row;
    private InterfaceView ifview;
    private int arity;
    private JButton insertButton;
    private JButton cancelButton;
    private JButton saveButton;

    /**
     * Id of the symbol loaded by displayFuncSymbol; it stays 0 until that method runs.
     */
    private int curFsId;

    /**
     * Frame that is disabled while this window is shown and re-enabled on each exit path.
     */
    private JFrame myOwner;

    public WindowFuncSymbol(String ifaceId, JFrame frame,
                            InterfaceView ifaceView, int rowIndex) {

        this.setTitle("添加函数符号");

        // The default close operation of a JFrame hides the window, so this listener is the only
        // place the owner gets re-enabled when the user closes it from the title bar.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                myOwner.setEnabled(true);
            }

        });

        interfaceId = ifaceId;
        row = rowIndex;
        ifview = ifaceView;
        myOwner = frame;

        setLayout(new BorderLayout());
        // The grid has four rows of two cells but gets three components, so the label and combo
        // box fill the first row and the text area takes the first cell of the second row.
        JPanel northPanel = new JPanel(new GridLayout(4, 2));

        typeLabel = new JLabel("Symbol type");

        // The selected string is stored on the parsed symbol unchanged; displayFuncSymbol selects
        // by string, so a kind outside these three leaves the previous selection.
        typeBox = new JComboBox(new String[]{"attrib", "static", "object"});

        northPanel.add(typeLabel);
        northPanel.add(typeBox);
        funcSymDecArea = new JTextArea();

        northPanel.add(funcSymDecArea);
        add(northPanel, BorderLayout.NORTH);

        JPanel southPanel = new JPanel();

        saveButton = new JButton("save");

        saveButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                String typeStr = (String) typeBox.getSelectedItem();

                // Blank input, after trimming, makes the handler return without a message.
                String funcDecString = funcSymDecArea.getText().trim();

                if (funcDecString == null || funcDecString.equals(""))
                    return;

                // A null result means the declaration could not be parsed; the handler returns
                // silently.
                FuncSymbol fs = FunctionUtils
                        .getFuncSymbolFromStr(funcDecString);

                if (fs == null) {
                    return;
                }

                // The kind chosen in the combo box overrides whatever kind parsing produced.
                fs.setFuncType(typeStr);

                FuncSymbol originFs = FunctionUtils.findFuncSymbolById(
                        interfaceId, curFsId);

                // When sameFuncSymbol treats the parsed symbol as the stored one, only its
                // declaration text is replaced in place; this branch neither hides the window nor
                // reloads the view.
                if (FunctionUtils.sameFuncSymbol(originFs, fs)) {

                    if (!fs.getDecString().equals(originFs.getDecString()))
                        originFs.setDecString(fs.getDecString());
                    else {
                        JOptionPane.showMessageDialog(null, "函数定义未发生变化");

                    }

                } else {

                    // Replaces the symbol with id curFsId; -2 means the new symbol already exists,
                    // any other negative value is a failure, and a value of 0 or more is the
                    // resulting id.
                    int id = FunctionUtils.modifyFuncSymbol(interfaceId,
                            curFsId, fs);
                    if (id < 0) {
                        if (id == -2)
                            JOptionPane.showMessageDialog(null, "待修改成的函数已经存在");
                        else
                            JOptionPane.showMessageDialog(null, "修改失败失败");
                        return;
                    }
                    if (id >= 0) {
                        JOptionPane.showMessageDialog(null, "id为 : " + id
                                + " 的函数已经修改\n由原函数声明的内容已被删除");
                        // Re-enables the owner before hiding so the user is not left with a
                        // disabled frame, and reloads the view so it shows the changed model.
                        myOwner.setEnabled(true);
                        ifview.loadModel();
                        setVisible(false);
                        return;
                    }

                }

            }
        });

        insertButton = new JButton("insert");

        insertButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                String typeStr = (String) typeBox.getSelectedItem();

                String funDefString = funcSymDecArea.getText().trim();

                if (funDefString == null || funDefString.equals(""))
                    return;

                FuncSymbol fs = FunctionUtils
                        .getFuncSymbolFromStr(funDefString);

                if (fs == null) {
                    return;
                }

                fs.setFuncType(typeStr);

                // Insert repeats the save steps, including the same-symbol shortcut against the
                // symbol loaded by displayFuncSymbol.
                FuncSymbol originFs = FunctionUtils.findFuncSymbolById(
                        interfaceId, curFsId);
                if (FunctionUtils.sameFuncSymbol(originFs, fs)) {

                    if (!fs.getDecString().equals(originFs.getDecString()))
                        originFs.setDecString(fs.getDecString());
                    else {
                        JOptionPane.showMessageDialog(null, "函数定义未发生变化");

                    }

                } else {

                    // Adds fs to the interface as a new symbol instead of replacing curFsId, and
                    // reads the result codes the same way as save.
                    int id = FunctionUtils.insertFuncSymbol(interfaceId, fs);
                    if (id < 0) {
                        if (id == -2)
                            JOptionPane.showMessageDialog(null, "待修改成的函数已经存在");
                        else
                            JOptionPane.showMessageDialog(null, "修改失败失败");
                        return;
                    }
                    if (id >= 0) {
                        JOptionPane.showMessageDialog(null, "id为 : " + id
                                + " 的函数已经修改\n原函数声明的内容已被删除");
                        myOwner.setEnabled(true);
                        ifview.loadModel();
                        setVisible(false);
                        return;
                    }

                }

            }
        });

        cancelButton = new JButton("cancel");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel also reloads the view, so edits made in place through the same-symbol
                // branch show up once the window is dismissed.
                myOwner.setEnabled(true);
                ifview.loadModel();
                setVisible(false);

            }
        });

        southPanel.add(insertButton);
        southPanel.add(saveButton);
        southPanel.add(cancelButton);

        add(southPanel, BorderLayout.SOUTH);

        setSize(1000, 300);
        // setVisible(true) reaches the overridden show(), which disables the owner, and the window
        // is centred on screen afterwards.
        setVisible(true);
        this.setLocationRelativeTo(null);

    }

    /**
     * Window.setVisible(true) goes through Component.show(boolean) to this method, so any showing
     * of the frame disables the owner; myOwner must already be set when it runs.
     */
    public void show() {
        super.show();
        myOwner.setEnabled(false);
    }

    /**
     * Records the symbol id for later save and insert calls, then fills the combo box and text
     * area from the symbol; it always returns 0.
     */
    public int displayFuncSymbol(FuncSymbol fs) {
        curFsId = fs.getId();
        typeBox.setSelectedItem(fs.getSymbolType());
        funcSymDecArea.setText(fs.getDecString());

        return 0;
    }

    /**
     * Re-enables all three buttons after either disable method has been used.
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
