/*
 * Edits a formula at one program point. The user types a boolean expression and picks a formula
 * type; Insert parses and type-checks it, then stores it through FormulaUtils at the given row of
 * the ProgramPointView. When origId holds an existing formula's id, the window acts as an editor:
 * the new formula is inserted first, and the old one is deleted only if the insert produced a
 * different id. Proved By, Group and Status are read-only fields exposed through getters. Two
 * helper buttons work on the text area. One opens WindowSetCommonSubExprNode on the parsed text,
 * and setFormulaExpr can write an expression back. The other reloads the stored formula's
 * fine-print text.
 */
package edu.melnevan.cs.ui.view.window;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.TypeCheck;
import edu.melnevan.cs.model.Formula;
import edu.melnevan.cs.model.VariableInfo;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.ProgramPointView;
import edu.melnevan.cs.util.FormulaUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.TypeUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

public class WindowAddFormula extends JFrame {

	private static final long serialVersionUID = -6895348098966130009L;

	private JTextArea jtfFomulaInput;
	private JTextField jtfImpliedByInput;
	/**
	 * Options come from the constructor's choices; Insert maps the selected text to its index in
	 * Formula.FORMULATYPE.
	 */
	private JComboBox jtfTypeInput;
	private JTextField jtfGroupInput;
	private JTextField jtfStatusInput;
	private JButton btnInsert;
	/**
	 * Reference to this window for the anonymous listeners, where "this" would be the listener.
	 */
	private WindowAddFormula window;
	private DefaultMutableTreeNode previousSibling;
	//当前公式的id编号，如果为修改，则为老的编号，插入之后会被删除
	//如果为插入，则id编号为-1
	private Integer origId = -1;
	
	/**
	 * Row passed to InsertFormula as the insertion position.
	 */
	int row;
	/**
	 * Supplies the program point id that scopes type checking, insertion, deletion and lookup, and
	 * is refreshed after a successful insert.
	 */
	private ProgramPointView pptv;

	/**
	 * Disabled by show() and re-enabled by Insert, Cancel and the close box.
	 */
	private JFrame MyOwner;
	
	public WindowAddFormula( JFrame frame, String[] choices, int row, ProgramPointView view ) {
		this.pptv = view;
		MyOwner = frame;
		this.row = row;
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				MyOwner.setEnabled(true);
			}
		});
		this.setLayout(new BorderLayout());
		JPanel mainpane = new JPanel();
		mainpane.setLayout(new BorderLayout());
		JPanel mainpane_inner = new JPanel();
		// Four rows below the formula area: Proved By, Type, Group and Status.
		mainpane_inner.setLayout(new java.awt.GridLayout(4, 1, 5, 5));

		JPanel bottompane = new JPanel();
		this.add(mainpane, BorderLayout.CENTER);
		this.add(bottompane, BorderLayout.SOUTH);
		mainpane.add(mainpane_inner,BorderLayout.SOUTH);

		this.window = this;
		this.setTitle("Formula");

		JPanel paneFormula = new JPanel();
		paneFormula.setLayout(new BorderLayout());
		JLabel jtfFomula = new JLabel();
		jtfFomula.setText("Formula:");
		jtfFomula.setPreferredSize(new Dimension(80, 30));
		jtfFomulaInput = new JTextArea(); 
		
		
		
		jtfFomulaInput.setTabSize(4);
		
		
		paneFormula.add(jtfFomula, BorderLayout.WEST);
		paneFormula.add(new JScrollPane(jtfFomulaInput), BorderLayout.CENTER);
		mainpane.add(paneFormula, BorderLayout.CENTER);

		JPanel paneImpliedBy = new JPanel();
		paneImpliedBy.setLayout(new BorderLayout());
		JLabel jtfImpliedBy = new JLabel();
		jtfImpliedBy.setText("Proved By:");
		jtfImpliedBy.setPreferredSize(new Dimension(80, 30));
		jtfImpliedByInput = new JTextField();
		paneImpliedBy.add(jtfImpliedBy, BorderLayout.WEST);
		paneImpliedBy.add(jtfImpliedByInput, BorderLayout.CENTER);
		jtfImpliedByInput.setEditable(false);
		mainpane_inner.add(paneImpliedBy);

		JPanel paneType = new JPanel();
		paneType.setLayout(new BorderLayout());
		JLabel jtfType = new JLabel();
		jtfType.setText("Type:");
		jtfType.setPreferredSize(new Dimension(80, 30));
		jtfTypeInput = new JComboBox(choices);
		paneType.add(jtfType, BorderLayout.WEST);
		paneType.add(jtfTypeInput, BorderLayout.CENTER);
		mainpane_inner.add(paneType);

		JPanel paneGroup = new JPanel();
		paneGroup.setLayout(new BorderLayout());
		JLabel jtfGroup = new JLabel();
		jtfGroup.setText("Group:");
		jtfGroup.setPreferredSize(new Dimension(80, 30));
		jtfGroupInput = new JTextField();
		jtfGroupInput.setEditable(false);
		paneGroup.add(jtfGroup, BorderLayout.WEST);
		paneGroup.add(jtfGroupInput, BorderLayout.CENTER);
		mainpane_inner.add(paneGroup);

		JPanel paneStatus = new JPanel();
		paneStatus.setLayout(new BorderLayout());
		JLabel jtfStatus = new JLabel();
		jtfStatus.setText("Status:");
		jtfStatus.setPreferredSize(new Dimension(80, 30));
		jtfStatusInput = new JTextField();
		jtfStatusInput.setEditable(false);
		paneStatus.add(jtfStatus, BorderLayout.WEST);
		paneStatus.add(jtfStatusInput, BorderLayout.CENTER);
		mainpane_inner.add(paneStatus);

		btnInsert = new JButton();
		btnInsert.setText("Insert");
		btnInsert.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				String code = jtfFomulaInput.getText();
				System.err.println("Inserting formula: " + code);
				// Blank or whitespace-only input is rejected before parsing. Non-blank text is
				// later stored untrimmed.
				if(code.trim().equals("")){
					JOptionPane.showMessageDialog(null, "Error:"+"<br>"
							+"<pre>"+"Invalid input!");
					return;
				}
		        			
				 
				
				//先进行类型检测，检测成功后在进行操作
				ExprNode exprNode = edu.melnevan.cs.util.ExprNodeUtils.GetExprNodeFromString(code);
				

				
				// A null parse result means the text has syntax errors, so nothing is inserted.
				if (exprNode == null)
				{	System.err.println("Errors in your input, no expression is generated");
					JOptionPane.showMessageDialog(null,"Error: "+"Errors in your input, no expression is generated\r\n");
					return;
				}
				
				
				// Type-checking scope is the class owning the program point plus the innermost
				// name table visible there; no extra name list is supplied.
				String cid = Demo.project.getClassIdByPpt(pptv.getProgramPointId());
				int curPPT = pptv.getProgramPointId();
				NameTable ntable = edu.melnevan.cs.util.VariableNameUtils.getInnerMostNameTableFromPPT(curPPT);
				List<VariableInfo> addNT = null;
				Demo.project.getExpressionBeforePPT(curPPT);

				TypeCheck.checkType(exprNode, cid, ntable, addNT);
				
				if (TypeUtils.isBadType(exprNode.getType()))
				{
					// TypeCheck may leave no message, which is why there is a generic fallback.
					if (TypeCheck.getErrorMsg() != null)
						JOptionPane.showMessageDialog(null, TypeCheck.getErrorMsg());
					else
					{
						JOptionPane.showMessageDialog(null, "Type Error occured in this formula.");
					}
					return;
				}
				if (!(exprNode.getType().isBool()))
				{
					JOptionPane.showMessageDialog(null,"The  type of a formula must be boolean!");
					return;
				}
				
				
				
					String codeleft1=null;
					String coderight1=null;
					
					
				
				
				
					// A new formula starts with status false and proved-by type 0. Both the parsed
					// node and the raw text are handed to setFormula, with the text overload
					// called last.
					Formula new_form = new Formula();
					new_form.setFormulaWoUndo((jtfFomulaInput.getText()));
					new_form.setStatusWoUndo(false);
					new_form.setProvedbyTypeWoUndo(0);
					new_form.setFormula(exprNode);
					new_form.setFormula(code);
					
					
					
					// Matches the selected item's text against each FORMULATYPE entry. For
					// example, if it equals FORMULATYPE[2], the type becomes 2. If nothing
					// matches, setTypeWoUndo is never called and the Formula keeps whatever type
					// it was built with.
					for (int i = 0; i < Formula.FORMULATYPE.length; i++) {
						String formulaType = Formula.FORMULATYPE[i];
						if(jtfTypeInput.getSelectedItem().toString().equals(formulaType))
							new_form.setTypeWoUndo(i);
					}
						
					// The id of the returned Formula decides below whether the original must be
					// removed.
					Formula realForm = edu.melnevan.cs.util.FormulaUtils.InsertFormula(pptv.getProgramPointId(), new_form, row);
					
					//判断是否需要进行替换
					if (origId.intValue() != -1 && realForm.getId() != origId.intValue())
					{
						// Inserting before deleting keeps the original until its replacement
						// exists. When the insert kept the same id, deleting origId would remove
						// the new formula, so that case is skipped.
						edu.melnevan.cs.util.FormulaUtils.deleteFormula(origId, pptv.getProgramPointId());
					}
					
					pptv.refresh();
					MyOwner.setEnabled(true);
					setVisible(false);
			
			}
		});
		JButton btnCancel = new JButton();
		btnCancel.setText("Cancel");
		btnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				MyOwner.setEnabled(true);
				window.setVisible(false);
			}
		});

		JButton btnMakeLetExpr = new JButton();
		btnMakeLetExpr.setText("Substitute sub-expression");
		btnMakeLetExpr.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Parses the current text independently of Insert. On a syntax error only stderr
				// is told and no window opens.
				String exprText = window.jtfFomulaInput.getText(); 
				ExprNode theExpr = edu.melnevan.cs.util.ExprNodeUtils.GetExprNodeFromString(exprText);
				if (theExpr == null)
				{
					System.err.println("Syntax error in the formula expression!");
					return;
				}

				// Hands this window and the parsed expression to the sub-expression window.
				WindowSetCommonSubExprNode wdCommonExpr = new WindowSetCommonSubExprNode(window, theExpr);
			}
		});

		bottompane.add(btnInsert);
		bottompane.add(btnCancel);
		bottompane.add(btnMakeLetExpr);
		
		
		JButton btnFinePrint = new JButton();
		btnFinePrint.setText("Find Print");
		btnFinePrint.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e) {
						// Looks up the formula being edited by origId, which is -1 in insert mode.
						// A missing formula, or one without an expression, leaves the text
						// unchanged; otherwise the text is replaced with getTextForFinePrint(0).
						Formula theForm = FormulaUtils.findFormula(pptv.getProgramPointId(), origId);
						if (theForm == null)
							return;
						
						if (theForm.getExpr() == null)
							return;
						
						String code = theForm.getExpr().getTextForFinePrint(0);
					
						jtfFomulaInput.setText(code);
					}
				}
				);
		
		bottompane.add(btnFinePrint);
		
		this.setSize(800,500);
		this.setVisible(true);
		this.setLocationRelativeTo(null);
	}

	/**
	 * Reached from setVisible(true), so the constructor's own call disables the owner for as long
	 * as this window is open.
	 */
	public void show() {
		super.show();
		MyOwner.setEnabled(false);
	}

	public JTextArea getJtfFomulaInput() {
		return jtfFomulaInput;
	}

	public void setJtfFomulaInput(JTextArea jtfFomulaInput) {
		this.jtfFomulaInput = jtfFomulaInput;
	}

	public JTextField getJtfImpliedByInput() {
		return jtfImpliedByInput;
	}

	public void setJtfImpliedByInput(JTextField jtfImpliedByInput) {
		this.jtfImpliedByInput = jtfImpliedByInput;
	}

	public JComboBox getJtfTypeInput() {
		return jtfTypeInput;
	}

	public void setJtfTypeInput(JComboBox jtfTypeInput) {
		this.jtfTypeInput = jtfTypeInput;
	}

	public void initJtfTypeInput(String[] choices) {
		this.jtfTypeInput = new JComboBox(choices);
	}

	public JTextField getJtfGroupInput() {
		return jtfGroupInput;
	}

	public void setJtfGroupInput(JTextField jtfGroupInput) {
		this.jtfGroupInput = jtfGroupInput;
	}

	public JTextField getJtfStatusInput() {
		return jtfStatusInput;
	}

	public void setJtfStatusInput(JTextField jtfStatusInput) {
		this.jtfStatusInput = jtfStatusInput;
	}

	public Integer getId() {
		return origId;
	}

	/**
	 * -1 means plain insert; an existing id makes Insert replace that formula and lets the
	 * fine-print button load it.
	 */
	public void setId(Integer id) {
		this.origId = id;
	}

	/**
	 * Makes the window view-only: Insert is disabled and the text cannot be typed into. Cancel and
	 * both helper buttons stay active, and the helpers can still replace the text
	 * programmatically.
	 */
	public void disableConfirm() {
		this.btnInsert.setEnabled(false);
		this.jtfFomulaInput.setEditable(false);
	}

	public void setOriAST(DefaultMutableTreeNode previousSibling) {
		this.previousSibling = previousSibling;
	}
	
	/**
	 * Overwrites whatever was typed with the expression's toString form.
	 */
	public void setFormulaExpr( ExprNode letExpr )
	{
		//将letExpr中的表达式内容设置到jtfFomulaInput中
		jtfFomulaInput.setText(letExpr.toString());
	}
}
