/*
 * Asks for a memory expression and turns it into memory keys, the middle step between a
 * WindowMemoryValue and a WindowEditNewValue. Confirm reads the text, passes it to
 * StatementUtils.genModifiedKeys, and either reports that no memory is modified or opens a
 * WindowEditNewValue owned by this window. That child reaches the WindowMemoryValue's table
 * through getParent. Cancel or closing re-enables the WindowMemoryValue.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.StatementUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

class WindowInputModifiedMem extends JFrame 
{
	private JLabel titleLabel;
	private JTextField memoryExprField;
	private JButton btnConfirm;
	private JButton btnCancel;
	
	JTable memValueTable = new JTable();
	
	private ProgramPointView pptv;
	
	private String memoryExpr = null;
	
	// memory keys and their corresponding new values
	List<String> memoryKeys = null;
	List<JTextField> memoryNewValues = null;
	
	// handler
	WindowInputModifiedMem handler = null;
	
	// parent background component to control whether we can input or not
	private JFrame myOwner;
	// parent windows to handle appending to memory table
	private WindowMemoryValue parent;
	
	/**
	 * Overrides Component.getParent with a narrower return type, so every getParent call on this
	 * window yields the WindowMemoryValue given to the constructor.
	 */
	public WindowMemoryValue getParent()
	{
		return parent;
	}
	
	public void forceConcentrate()
	{
		myOwner.setEnabled(false);
	}
	
	public WindowInputModifiedMem(WindowMemoryValue winMV, ProgramPointView programPointView)
	{
		pptv = programPointView; 
		handler = this;
		myOwner = winMV;
		parent = winMV;
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				closeWindow();
			}
		});
		
		this.setLayout(new BorderLayout());
		
		titleLabel = new JLabel("Input Modified Memory Expr");
		this.add(titleLabel, BorderLayout.NORTH);
		
		// parse
		memoryExprField = new JTextField();
		this.add(memoryExprField, BorderLayout.CENTER);
		
		
		btnConfirm = new JButton("Confirm");
		btnConfirm.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// parse and generate keys
				memoryExpr = memoryExprField.getText();
				memoryKeys = StatementUtils.genModifiedKeys(memoryExpr);
				// Null and empty key lists are both reported as nothing modified, and no edit
				// window opens.
				if (memoryKeys == null || memoryKeys.isEmpty())
				{
					JOptionPane.showMessageDialog(null,"No memory area modified");
				}else
				{
					// Each Confirm opens a fresh edit window; none is stored here.
					new WindowEditNewValue(memoryExpr, handler, pptv, memoryKeys);
				}
			}
			
		});
		btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				closeWindow(); 
			}
			
		});
		JPanel btnPanel = new JPanel();
		btnPanel.add(btnConfirm);
		btnPanel.add(btnCancel);
		this.add(btnPanel, BorderLayout.SOUTH);
		
		
		this.setTitle("Input Modified Memory Expr");
		this.setSize(400, 200);
		this.setVisible(true);
		this.setLocationRelativeTo(null);
	}
	
	public ProgramPointView getProgramPointView()
	{
		return pptv;
	}
	
	/**
	 * Hides without disposing and re-enables the WindowMemoryValue.
	 */
	public void closeWindow()
	{
		myOwner.setEnabled(true);
		this.setVisible(false);
		
	}
}
