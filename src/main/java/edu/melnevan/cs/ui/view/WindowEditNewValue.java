/*
 * Collects a new value for each memory key of a memory expression and appends them to the memory
 * value table of the window two levels up. The constructor builds one label and text field per
 * key. Confirm calls appendMemoryAndValues, which adds one row per key to the table of the
 * WindowMemoryValue reached through parent.getParent(), then closes this window and the
 * WindowInputModifiedMem that opened it. That same WindowInputModifiedMem is the owner re-enabled
 * on close.
 */
package edu.melnevan.cs.ui.view;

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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

class WindowEditNewValue extends JFrame 
{
	private JLabel titleLabel;
	private JButton btnConfirm;
	private JButton btnCancel;
	
	JTable memValueTable = new JTable();
	
	private ProgramPointView pptv;
	
	private String memoryExpr = null;
	
	// memory keys and their corresponding new values
	List<String> memoryKeys = null;
	/**
	 * Entry i belongs to memoryKeys entry i; both lists are built in one loop in the constructor.
	 */
	List<JTextField> memoryNewValues = null;
	
	// parent background component to control whether we can input or not
	private JFrame myOwner;
	// parent windows to handle appending to memory table
	private WindowInputModifiedMem parent;
	
	public void forceConcentrate()
	{
		myOwner.setEnabled(false);
	}
	
	/**
	 * The table's model must be a MemValueTableModel for the cast to work. For expression p with
	 * keys a and b, two rows are added: (p, a, first field text) and (p, b, second field text).
	 */
	private void appendMemoryAndValues()
	{
		JTable memoryValueTable = parent.getParent().memValueTable;
	
		// initial model
		MemValueTableModel mvTableModel = (MemValueTableModel) memoryValueTable.getModel();
			
		// add a new row to table
		for (int i=0; i<memoryKeys.size(); i++)
		{
			Object[] row = {memoryExpr,memoryKeys.get(i),memoryNewValues.get(i).getText()};
			mvTableModel.addRow(row);
		}
		
		memoryValueTable.setModel(mvTableModel);
		memoryValueTable.repaint();
		
		// This window closes first, re-enabling its parent; the parent then closes and re-enables
		// the WindowMemoryValue.
		this.closeWindow();
		parent.closeWindow();
	}
	
	public WindowEditNewValue(String memExpr, WindowInputModifiedMem owner, ProgramPointView programPointView, List<String> mkeys)
	{
		pptv = programPointView; 
		myOwner = owner;
		parent = owner;
		memoryExpr = memExpr;

		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				closeWindow();
			}
		});
		
		this.setLayout(new BorderLayout());
		
		titleLabel = new JLabel("Input Modified Memory new Values");
		this.add(titleLabel, BorderLayout.NORTH);
		
		memoryKeys = mkeys;
		memoryNewValues = new ArrayList<JTextField>();
		// With an empty key list the center area stays blank and Confirm adds no rows.
		if (memoryKeys!=null && !memoryKeys.isEmpty())
		{
			memoryNewValues = new ArrayList<JTextField>();
			
			JPanel valuePanel = new JPanel();
			valuePanel.setLayout(new GridLayout(memoryKeys.size(), 2));
			for (int i=0; i<memoryKeys.size(); i++)
			{		
				JLabel keylabel = new JLabel(memoryKeys.get(i));
				JTextField valueField = new JTextField();
				memoryNewValues.add(valueField);
							
				valuePanel.add(keylabel);
				valuePanel.add(valueField);
			}
			
			JScrollPane jsp = new JScrollPane(valuePanel);
			this.add(jsp, BorderLayout.CENTER);
		}
		
		btnConfirm = new JButton("Confirm");
		btnConfirm.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				appendMemoryAndValues();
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
		
		
		this.setTitle("Input Modified Memory new Values");
		this.setSize(400, 200);
		this.setVisible(true);
		this.setLocationRelativeTo(null);
	}
	
	public ProgramPointView getProgramPointView()
	{
		return pptv;
	}
	
	/**
	 * Hides without disposing and re-enables the owner window.
	 */
	public void closeWindow()
	{
		myOwner.setEnabled(true);
		this.setVisible(false);
		
	}
}
