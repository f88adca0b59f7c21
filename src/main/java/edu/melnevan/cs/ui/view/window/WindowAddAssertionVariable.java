/*
 * Collects a name, a memory expression and a condition expression for one method and, on confirm,
 * type-checks them and registers a new AssertionVariable through AssertionVariableUtils. The
 * constructor builds the window and shows it itself. While the window is visible the owning frame
 * is disabled; confirm success, cancel and the close box all re-enable it. The memory expression
 * is checked against the method's name table and must be cast-compatible with SetOf(ptr). The
 * condition expression is checked against the class's name table and must be bool. Either
 * expression may be left empty, which skips its checks.
 */
package edu.melnevan.cs.ui.view.window;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.TypeForExprNode;
import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.model.FuncSymbol;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.MethodView;
import edu.melnevan.cs.util.AssertionVariableUtils;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.FunctionUtils;
import edu.melnevan.cs.util.NameTable;
import edu.melnevan.cs.util.ProgramPointModifyUtils;
import edu.melnevan.cs.util.TypeUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class WindowAddAssertionVariable extends JFrame{
	
	/**
	 * Id string of the method. It selects the ifOrCid used for type checking, the method
	 * declaration whose name table is used, and the target of addAssertionVariable.
	 */
	private String methodId;
	private int row;
	private MethodView methodView;
	/**
	 * Frame that show() disables and that each closing path re-enables.
	 */
	private JFrame myOwner;
//	添加确认和取消按钮
	private JButton confirmButton=new JButton("confirm");
	private JButton cancelButton=new JButton("cancel");
	
	private JLabel nameLabel = new JLabel("name");
	private JTextField nameField;
	private JLabel mexpLabel = new JLabel("mexp");
	private JTextField mexpField;
	private JLabel cexpLabel = new JLabel("cexp");
	private JTextField cexpField;
	
	//初始化
	public WindowAddAssertionVariable(String mid, JFrame jf, MethodView mview, int r){
		super();
		this.methodId = mid;
		this.myOwner = jf;
		this.methodView = mview;
		this.row = r;
		this.setTitle("Add Assertion Variable");
		this.setLayout(new BorderLayout());
		// The close box hides the frame without running the cancel handler, so the owner must be
		// re-enabled here too.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				myOwner.setEnabled(true);
			}
		});
		
		JPanel inputPanel=new JPanel();		
		// Three rows of label/field pairs, in the order name, mexp, cexp.
		inputPanel.setLayout(new GridLayout(3,2));

		nameField=new JTextField();
		mexpField=new JTextField();
		cexpField=new JTextField();
	
		//添加文本标签和文本框
		inputPanel.add(nameLabel);
		inputPanel.add(nameField);
		inputPanel.add(mexpLabel);
		inputPanel.add(mexpField);
		inputPanel.add(cexpLabel);
		inputPanel.add(cexpField);
		
		add(inputPanel,BorderLayout.CENTER);
		//添加确认和取消按钮
		JPanel btnPanel =new JPanel();
		//点击confirmButton添加断言变量到程序点状态信息中
		this.confirmButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				//获取memory expression，并形成type-checking的器件
				String mexp = mexpField.getText().trim();
				ExprNode exprNode = null;
				// An empty memory expression skips parsing and all checks, but the empty string is
				// still stored on the variable.
				if ((mexp != null) && !mexp.equals(""))
				{
					exprNode = ExprNodeUtils.GetExprNodeFromString(mexp);
					// A null parse result means a syntax error; returning keeps the window open so
					// the text can be corrected.
					if (exprNode == null)
					{
						JOptionPane.showMessageDialog(null,"The memory expression contains syntax errors.");
						return;
					}
					
					// The function symbols of the method's interface or class serve as extra
					// names. The method's own name table comes from the "nameTable" property of
					// its MethodDeclaration; if no declaration is found, null is passed as the
					// table.
					String ifOrCid = ProgramPointModifyUtils.findIfOrCidByMethodId(methodId);
					List<Object> additionalNameTable = new ArrayList<Object>();
					ArrayList<FuncSymbol> funcSymbols = FunctionUtils.getFuncSymbols(ifOrCid);
					additionalNameTable.addAll(funcSymbols);
					MethodDeclaration mtdDec = Demo.project.getMethodDecFromIdString(methodId);
					NameTable ntable = null;
					if (mtdDec != null)
						ntable = (edu.melnevan.cs.util.NameTable)mtdDec.getProperty("nameTable");
					
					edu.melnevan.cs.antlr.TypeCheck.checkType(exprNode, ifOrCid, 
							ntable, additionalNameTable);
				
					System.err.println("Warning: The visibility and some other constraints are not checked here!");
					
					// checkType records its result on the node itself, and on a bad type the text
					// to show is TypeCheck's static error message.
					if (TypeUtils.isBadType(exprNode.getType()))
					{
						JOptionPane.showMessageDialog(null, edu.melnevan.cs.antlr.TypeCheck.getErrorMsg());
						return;
					}

					TypeForExprNode mexpType = exprNode.getType();
					// Builds the target type SetOf(ptr), a pointer type wrapped in a set type,
					// which the mexp type must be able to cast to.
					TypeForExprNode ptrType = new TypeForExprNode();
					ptrType.makePtr();
					TypeForExprNode setOfPtrType = TypeForExprNode.createSetType(ptrType);
					//检查memory expression是否与SetOf(ptr)类型兼容，不是则弹出提示框
					if (!setOfPtrType.isCastCompatible(mexpType))
					{
						JOptionPane.showMessageDialog(null, mexp+"不与SetOf(ptr)类型兼容");
						return;
					}
				}
				//获取condition expression，form type-checking
				String cexp = cexpField.getText().trim();
				ExprNode exprNode1 = null;
				if ((cexp != null) && !cexp.equals(""))
				{
					exprNode1 = ExprNodeUtils.GetExprNodeFromString(cexp);
					if (exprNode1 == null)
					{
						JOptionPane.showMessageDialog(null,"The condition expression contains syntax errors..");
						return;
					}
					
					String ifOrCid = ProgramPointModifyUtils.findIfOrCidByMethodId(methodId);
					List<Object> additionalNameTable = new ArrayList<Object>();
					ArrayList<FuncSymbol> funcSymbols = FunctionUtils.getFuncSymbols(ifOrCid);
					additionalNameTable.addAll(funcSymbols);
				
					System.err.println("Warning: The visibility and some other constraints are not checked here!");
					// Unlike mexp, the condition is checked against the name table of the class
					// found by ifOrCid, not the method's table.
					ASTNode typeDec = Demo.project.getClassByName(ifOrCid);
					NameTable ntable = null;
					if (typeDec != null)
						ntable = (edu.melnevan.cs.util.NameTable)typeDec.getProperty("nameTable");

					edu.melnevan.cs.antlr.TypeCheck.checkType(exprNode1, ifOrCid, 
							ntable, additionalNameTable);
					if (TypeUtils.isBadType(exprNode1.getType()))
					{
						JOptionPane.showMessageDialog(null, edu.melnevan.cs.antlr.TypeCheck.getErrorMsg());
						return;
					}
					// Even a well-typed condition is rejected unless its type is boolean.
					if (!(exprNode1.getType().isBool()))
					{
						JOptionPane.showMessageDialog(null,cexp+"不是一个bool表达式");
						return;
					}
				}
				
				String name = nameField.getText().trim();
				AssertionVariable assertionVariable = new AssertionVariable(name, mexp, cexp, methodId);
				// On -1 this handler shows nothing further and the window stays open; any other
				// value is the new variable's id.
				int assertionVariableId = AssertionVariableUtils.addAssertionVariable(methodId, assertionVariable, false);
				if(assertionVariableId != -1)
				{
					JOptionPane.showMessageDialog(null,"The assertionVariable is added Successfully with id: "+assertionVariableId);
					myOwner.setEnabled(true);
					// The method view is reloaded after the model changes; cancel reloads it as
					// well.
					methodView.loadModel();
					setVisible(false);
				}
			}
		});
		btnPanel.add(confirmButton);
		//点击cancelButton取消
		this.cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				myOwner.setEnabled(true);
				methodView.loadModel();
				setVisible(false);
			}
		});
		btnPanel.add(cancelButton);
		add(btnPanel,BorderLayout.SOUTH);
		setSize(400,150);
		setVisible(true);
		this.setLocationRelativeTo(null);
	}
	/**
	 * Component.setVisible(true) reaches this override, so the constructor's own setVisible call
	 * already disables the owner, making the window act modally.
	 */
	public void show()
	{
		super.show();
		myOwner.setEnabled(false);
	}
	/**
	 * Prefills the three fields from an existing variable. Confirming still goes through
	 * addAssertionVariable with the edited values.
	 */
	public void displayAssertionVariable(AssertionVariable av) {
		nameField.setText(av.getName());
		mexpField.setText(av.getExpm());
		cexpField.setText(av.getExpc());
	}
}
