/*
 * Lets the user type a sub-expression and rewrites a stored formula so that sub-expression is
 * bound once in a let expression. The constructor builds the frame and shows it at once. The
 * overridden show() disables the owner window, and closing, cancel and a successful confirm each
 * re-enable it. A successful confirm hands the rewritten formula back through the owner's
 * setFormulaExpr.
 */
package edu.melnevan.cs.ui.view.window;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.antlr.ExprNodeFactory;
import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.util.ExprNodeUtils;
import edu.melnevan.cs.util.SubstitutionUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

// 根据所给的公式，获取公式中的一个公共子表达式
public class WindowSetCommonSubExprNode extends JFrame 
{
	/**
	 * Owner window that is disabled while this frame is open and receives the rewritten formula.
	 */
	private WindowAddFormula myOwner;	
	private JButton confirmButton = new JButton("confirm");
	private JButton cancelButton = new JButton("cancel");	

	private JTextArea subExprText;

	private ExprNode theExprNodeToReform;
		
	
	public WindowSetCommonSubExprNode(WindowAddFormula jf, ExprNode theExpr)
	{		
		this.setTitle("Input common sub-expression");		
		this.myOwner = jf;
		this.theExprNodeToReform = theExpr;
		
		addWindowListener(new WindowAdapter() {
	        public void windowClosing(WindowEvent e) {
	        	
	        	myOwner.setEnabled(true);
	        }
	    });

		this.setLayout(new BorderLayout());
		
		this.subExprText =new JTextArea();
		
		JPanel southPanel = new JPanel();
		
		southPanel.add(confirmButton);
		southPanel.add(cancelButton);		
		
		add(subExprText,  BorderLayout.CENTER);
		add(southPanel,  BorderLayout.SOUTH);
		
		
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {

				myOwner.setEnabled(true);
				setVisible(false);
			}
		});
		
		confirmButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e) {
				String sub_ExprString = subExprText.getText().trim();
				ExprNode subExprNode = ExprNodeUtils.GetExprNodeFromString(sub_ExprString);
				// A null parse result means the text did not parse; the frame stays open so the
				// user can correct the input.
				if(subExprNode == null) {
					System.err.println("Syntex error in the input");
				}
				else {
					// The sub-expression is replaced by the identifier IDForSub, and the let below
					// binds IDForSub back to it. For a sub-expression x*y, IDForSub stands in for
					// x*y in the main formula and the let binds IDForSub to x*y.
					ExprNode newMainExp = SubstitutionUtils.substitute(theExprNodeToReform, subExprNode, ExprNodeFactory.createID("IDForSub", null));
					List<String> idLst = new ArrayList<String>();
					idLst.add("IDForSub");
					List<ExprNode> exprList = new ArrayList<ExprNode>();
					exprList.add(subExprNode);
					ExprNode letExpr = ExprNodeFactory.createLetExprNode(idLst, exprList, newMainExp);
					myOwner.setFormulaExpr(letExpr);
					myOwner.setEnabled(true);
					setVisible(false);					
				}
			}
			
		});				
		
		setSize(1000, 150);		
		setVisible(true);
		this.setLocationRelativeTo(null);		
	}
	
	/**
	 * Component.setVisible(true) goes through show(), so the owner is disabled whenever this frame
	 * appears, including from the constructor.
	 */
	public void show() 
	{ 
		super.show(); 	    		 
		myOwner.setEnabled(false);
	}

	public void displayFuncSymbol(Constraint cs) {
	}
	
	public void displayPostcon(String postconStr) {
		this.subExprText.setText(postconStr);
	}
	
}
