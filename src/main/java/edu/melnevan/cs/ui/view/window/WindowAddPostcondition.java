/*
 * Lets the user enter or edit one method's postcondition as free text and stores it through
 * PrePostConditionUtils. Confirm inserts the text at origPos. When setOrigPostId has supplied an
 * existing postcondition, the old one is deleted afterwards unless the insert returned the same
 * id. show() disables the owner, and cancel, successful confirm and the close box re-enable it.
 */
package edu.melnevan.cs.ui.view.window;

import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.ui.view.MethodView;
import edu.melnevan.cs.util.PrePostConditionUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class WindowAddPostcondition extends JFrame{
	
	private String methodId;
	private int row;
	private MethodView methodView;
	private JFrame myOwner;
	private JButton confirmButton=new JButton("confirm");
	private JButton cancelButton=new JButton("cancel");
	private JTextArea postconditionField;
	//特殊情况下，修改前后置条件后，可能发生前后位置的变化（重组），这个时候应该先插入，再删除原来的id
	private int origPostId = -1;
	private int origPos = -1;
	
	/**
	 * Call before confirm to switch to edit mode. With origPostId left at -1, nothing is deleted.
	 */
	public void setOrigPostId(int pstId, int pos)
	{
		this.origPostId = pstId;
		this.origPos = pos;
	}
	
	public WindowAddPostcondition(String mid,JFrame jf,MethodView mv,int row){
		super();
		this.setTitle("Add Postcondition");
		this.methodId=mid;
		this.row=row;
		this.methodView=mv;
		this.myOwner=jf;
		
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				myOwner.setEnabled(true);
			}
		});
		this.setLayout(new BorderLayout());
		this.postconditionField=new JTextArea();
		JPanel southPanel=new JPanel();
		southPanel.add(confirmButton);
		southPanel.add(cancelButton);
		this.add(postconditionField, BorderLayout.CENTER);
		this.add(southPanel,BorderLayout.SOUTH);
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				myOwner.setEnabled(true);
				methodView.loadModel();
				setVisible(false);
			}
		});
		confirmButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				//TODO 还需要判断是否和已存在的条件一致，如果一致，需要提示
				String code = postconditionField.getText().trim();
				int preconditionId = PrePostConditionUtils.insertPostcondition(code, methodId, false, origPos);
				// A result of -1 keeps the window open with the text intact.
				if(preconditionId != -1) {
					if (origPostId != -1 && preconditionId != origPostId)
						PrePostConditionUtils.deletePostcondition(methodId, origPostId);
					
					myOwner.setEnabled(true);
					methodView.loadModel();
					setVisible(false);
				}
			}
	   });
		this.setSize(1000,150);
		this.setVisible(true);
		this.setLocationRelativeTo(null);
	}
	/**
	 * setVisible(true) in the constructor reaches this, so the owner is disabled while the window
	 * is shown.
	 */
	public void show()
	{
		super.show();
		myOwner.setEnabled(false);
	}
	public void displayFuncSymbol(Constraint cs) {
	}

	/**
	 * Prefills the text area, replacing its current content.
	 */
	public void displayPostcon(String postconStr) {
		postconditionField.setText(postconStr);
	}
}
