/*
 * An editor for an interface's constraint templates, in the same shape as the class constraint
 * window. Confirm inserts the trimmed text as a new template with id -1 and closes only when the
 * insert returns a template. Save compares the text with the template stored under
 * curConstraintId. On a change it deletes that template and inserts the text under the same id,
 * and it closes only on success. The owner frame is disabled while shown and re-enabled on close,
 * on Cancel or on a successful action. Cancel and the successful actions also reload the
 * InterfaceView.
 */
package edu.melnevan.cs.ui.view.window;

import edu.melnevan.cs.model.ConstraintTemplate;
import edu.melnevan.cs.ui.view.InterfaceView;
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

public class WindowConstraintTemplate extends JFrame{
	private String ifid;
	//这个窗口的owner，即弹出这个窗口的窗口
	private JFrame myOwner; 
	private InterfaceView ifview;
	private int row; // the selected row in parent table
	
	private JButton confirmButton = new JButton("confirm");
	private JButton cancelButton = new JButton("cancel");
	private JButton saveButton = new JButton("save");
	/**
	 * -1 until displayConstraintTemplate loads a template. Save uses it for the lookup, the delete
	 * and the reinsert.
	 */
	private int curConstraintId;
	private JTextArea constraintField;
	
	public WindowConstraintTemplate(String interfaceId, JFrame jf, InterfaceView ifv, int  rowNum){
		setTitle("添加约束模板");
		this.curConstraintId = -1;
		this.ifid = interfaceId;
		this.myOwner = jf;
		this.ifview = ifv;
		this.row = rowNum;
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent e) {
		        WindowConstraintTemplate.this.myOwner.setEnabled(true);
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
				ifview.loadModel();
				setVisible(false);
			};
		});
		saveButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String code = constraintField.getText().trim();
				// When no template exists under curConstraintId, the original text is taken as
				// empty. Any non-empty text then goes on to delete and insert under that id, while
				// empty text shows the no-change message.
				ConstraintTemplate ct = ConstraintUtils.findConstraintByIdInterface(ifid, curConstraintId);
				String origCode;
				if(ct != null)		origCode = ct.getPropertyStr().trim();
				else origCode = "";
				// Both texts are trimmed, so an edit that only adds or removes surrounding
				// whitespace is reported as unchanged.
				if(origCode.trim().equals(code.trim())){
					JOptionPane.showMessageDialog(null, "约束模板没有变化");
				}else{
					ConstraintUtils.deleteConstraintTemplate(ifid, curConstraintId);
					ConstraintTemplate nct = ConstraintUtils.insertConstraintTemplate(curConstraintId, code, ifid);
					// On a failed insert the window stays open so the text can be corrected,
					// and the old template is put back.
					if(nct!=null){
						System.out.println("The constraint with id:"+ curConstraintId+"is modified");
						myOwner.setEnabled(true);
						ifview.loadModel(); // reload the view of the model
						setVisible(false);	
						
					}else{
						System.out.println("Failed in modifying the constraints");
						// With no original template there is nothing to restore, so a failed
						// insert leaves no template under that id.
						if(ct != null) ConstraintUtils.insertConstraintTemplate(curConstraintId, ct.getPropertyStr(), ifid);
					}					
				}
				
			}
		});
		confirmButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String code = constraintField.getText().trim();
				// Text that is empty after trimming is not filtered out here and goes straight to
				// insertConstraintTemplate. On a null result the window stays open and the owner
				// stays disabled.
				ConstraintTemplate ct = ConstraintUtils.insertConstraintTemplate(-1, code, ifid);
				if(ct != null){
					System.out.println("The Constraint Template is added successfully with id: " + ct.getId());
					myOwner.setEnabled(true);
					ifview.loadModel(); // reload the view of the model
					setVisible(false);	
				}else{
					System.out.println("Failed in inserting the constraint " + code);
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
	 * Records the template's id as Save's target and shows its trimmed text.
	 */
	public void displayConstraintTemplate(ConstraintTemplate cs) {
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
