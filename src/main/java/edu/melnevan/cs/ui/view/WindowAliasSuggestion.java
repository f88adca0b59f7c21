/*
 * Shows one row per suggested alias expression for a method, each with a yes, no or undecided
 * choice that starts at undecided. The constructor builds the title, the scrollable grid from
 * InitAliasSugs, and Confirm and Cancel buttons wired to ConfirmAliasSugListener and
 * CancelAliasSugListener, each given this window. getDecision exposes the map from each expression
 * to its radio group so the choices can be read. While the window shows, the main frame Demo.jf is
 * disabled, and closeWindow re-enables it.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.antlr.ExprNode;
import edu.melnevan.cs.ui.Demo;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

class WindowAliasSuggestion extends javax.swing.JFrame
{
	/**
	 * fields
	 */
	private JLabel titleLabel;
	private JButton btnConfirm;
	private JButton btnCancel;
	
	private MethodView mview;
	
	/**
	 * Keyed by the suggestion nodes, so lookups depend on ExprNode equality; filled by
	 * InitAliasSugs.
	 */
	private HashMap<ExprNode,ButtonGroup> choice;
	
	private JFrame myOwner;
	
	/**
	 * setVisible(true) in the constructor reaches this override through Component's show path, so
	 * myOwner must be assigned before that call.
	 */
	@Override
	public void show() 
	{
		super.show();
		myOwner.setEnabled(false);
	}
	
	/**
	 * Hides without disposing; the choice map is left intact.
	 */
	public void closeWindow()
	{
		myOwner.setEnabled(true);
		this.setVisible(false);

	}
	
	/**
	 * @return the method view
	 */
	public MethodView getMethodView() 
	{
		return mview;
	}
	
	public HashMap<ExprNode,ButtonGroup> getDecision()
	{
		return choice;
	}
	
	/**
	 * @constructor
	 * @param theMtdV
	 * @param sugs
	 */
	public WindowAliasSuggestion(MethodView theMtdV, Set<ExprNode> sugs)
	{
		mview = theMtdV;
		myOwner = Demo.jf;
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				closeWindow();
			}
		});
		
		this.setLayout(new BorderLayout());
		
		titleLabel = new JLabel("Alias Suggestions for Method " + mview.getMethodId());
		JPanel titlePanel = new JPanel();
		titlePanel.add(titleLabel);
		this.add(titlePanel,BorderLayout.NORTH);
		
		JScrollPane centerPanel = InitAliasSugs(sugs);
		this.add(centerPanel, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		btnConfirm = new JButton("Confirm");
		btnConfirm.addActionListener(new ConfirmAliasSugListener(this));
		btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new CancelAliasSugListener(this));
		buttonPanel.add(btnConfirm);
		buttonPanel.add(btnCancel);
		this.add(buttonPanel, BorderLayout.SOUTH);
		
		this.setTitle("Alias Suggestions");
		this.setSize(800,500);
		this.setVisible(true);
		this.setLocationRelativeTo(null);
	}
	
	private JScrollPane InitAliasSugs(Set<ExprNode> suggestions)
	{
		choice = new HashMap<ExprNode, ButtonGroup>();
		
		JPanel contentPanel = new JPanel();
		// One row per suggestion and two columns, the text and its choice panel; three suggestions
		// give a 3x2 grid.
		contentPanel.setLayout(new GridLayout(suggestions.size(),2));
		int ind=0;
		for (ExprNode node : suggestions)
		{
			JTextField keyField = new JTextField(node.getText2());
			keyField.setEditable(false);
			keyField.setHorizontalAlignment(JTextField.CENTER);
			
			ButtonGroup grp = new ButtonGroup();
			JRadioButton btn_yes = new JRadioButton("yes");
			JRadioButton btn_no = new JRadioButton("no");
			JRadioButton btn_unde = new JRadioButton("undecided");
			btn_unde.setSelected(true);
			
			grp.add(btn_yes);
			grp.add(btn_no);
			grp.add(btn_unde);
			choice.put(node, grp);
			
			JPanel choicePanel = new JPanel();
			// The float is boxed as a layout constraint that FlowLayout and GridLayout ignore, so
			// components are placed in the order they are added.
			choicePanel.add(btn_yes,0.5F);
			choicePanel.add(btn_no,0.5F);
			choicePanel.add(btn_unde,0.5F);
			
			contentPanel.add(keyField,0.5F);
			contentPanel.add(choicePanel,0.5F);
		}
		JScrollPane jsp = new JScrollPane(contentPanel);
		return jsp;
	}

}
