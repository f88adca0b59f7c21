/*
 * An editor for a class-level constraint typed as free text, opened with two actions. Confirm
 * inserts the trimmed text as a new constraint with id -1. Save replaces the constraint whose id
 * displayFuncSymbol stored: it deletes it and reinserts the new text under the same id. The owner
 * frame is disabled while this window shows. Closing, Cancel, Confirm with non-empty text, or a
 * successful Save re-enable it, and every path except closing also reloads the ClassView.
 * disableConfirm, disableSave and resetButtons switch which action is offered.
 */
package edu.melnevan.cs.ui.view.window;

import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.ui.view.ClassView;
import edu.melnevan.cs.util.ConstraintUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class WindowConstraint extends JFrame{
	
	private String cid;
	//这个窗口的owner，即弹出这个窗口的窗口
	private JFrame myOwner; 
	private ClassView cview;
	private int row; // the selected row in parent table
	
	private JButton confirmButton = new JButton("confirm");
	private JButton cancelButton = new JButton("cancel");
	private JButton saveButton = new JButton("save");
	/**
	 * Holds -1 until displayFuncSymbol loads a constraint. Save both looks up and reinserts under
	 * this id.
	 */
	private int curConstraintId;
	private JTextArea constraintField;
	
	public WindowConstraint(String classId, JFrame jf, ClassView cv, int row){
		setTitle("添加约束");
		this.curConstraintId = -1;
		this.cid = classId;
		this.myOwner = jf;
		this.cview = cv;
		this.row = row;
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent e) {
		        WindowConstraint.this.myOwner.setEnabled(true);
		    }
		});
		setLayout(new BorderLayout());
		
		
		constraintField = new JTextArea();
		JPanel southPanel = new JPanel();
		southPanel.add(confirmButton);
		southPanel.add(saveButton);
		southPanel.add(cancelButton);
		add(constraintField, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);
		
		
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				myOwner.setEnabled(true);
				cview.loadModel();
				setVisible(false);
			};
		});
		saveButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String code = constraintField.getText().trim();
				// If the lookup returns null, Save returns at once and leaves the window open with
				// the owner still disabled.
				Constraint origConstraint = ConstraintUtils.findConstraintByIdClass(cid, curConstraintId);
				if(origConstraint == null)
					return ;
				String origCode = origConstraint.getPropertyStr();
				// Both sides are trimmed before comparing, so a whitespace-only edit counts as no
				// change and only shows a message. Text that is empty after trimming matches
				// neither branch and does nothing.
				if(code.trim().equals(origCode.trim())){
					JOptionPane.showMessageDialog(null, "约束没有发生变化");
				}else if(code != null && !code.equals("")){
					// Delete then reinsert under the same id; if the insert fails the old
					// constraint is restored and the window stays open.
					ConstraintUtils.deleteConstraint(cid, curConstraintId);
					Constraint ct = ConstraintUtils.insertConstraint(curConstraintId, code, cid);
					if(ct == null){
						// The delete has already run by this point, so the original object is
						// added back directly rather than reinserted from text.
						ConstraintUtils.addConstraint(cid, origConstraint);
						return ;
					}
					System.out.println("The constraint with ID:" + ct.getId()+ " is modified");
					
					myOwner.setEnabled(true);
					cview.loadModel(); // reload the view of the model
					setVisible(false);	
				}
				
			}
		});
		confirmButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String code = constraintField.getText().trim();
				// Empty text is ignored. A non-empty insert closes the window and reloads the view
				// whether or not it returned a constraint, and only success is printed.
				if(code != null && !code.equals("")){
					Constraint ct = ConstraintUtils.insertConstraint(-1, code, cid);
					if(ct!=null)
						System.out.println("The Constraint Template is added successfully with id: " + ct.getId());
				
					myOwner.setEnabled(true);
					cview.loadModel(); // reload the view of the model
					setVisible(false);	
				}
				
			}
		});
		setSize(1000,300);
		setVisible(true);
		setLocationRelativeTo(null);
	}
	
	public void show(){
		super.show();
		myOwner.setEnabled(false);
	}

	/**
	 * Loads an existing constraint for editing. Its id becomes the target of Save, and its trimmed
	 * text fills the area.
	 */
	public void displayFuncSymbol(Constraint cs) {
		this.curConstraintId = cs.getId();
		this.constraintField.setText(cs.getPropertyStr().trim());
		
	}
	
	/**
	 * Re-enables both actions after disableConfirm or disableSave, so a reused window offers both
	 * again.
	 */
	public void resetButtons(){
		this.confirmButton.setEnabled(true);
		this.saveButton.setEnabled(true);
	}
	public void disableConfirm(){
		this.confirmButton.setEnabled(false);
	}
	public void disableSave(){
		this.saveButton.setEnabled(false);
	}

	
	
}
