/*
 * A window for adding or replacing one precondition of a method, typed as free text. Confirm
 * passes the trimmed text to PrePostConditionUtils.insertPrecondition at origPos. If that succeeds
 * and an original precondition was set, it deletes the original. While the window is visible the
 * owner frame is disabled. Closing, Cancel or a successful Confirm re-enables it, and Cancel and
 * Confirm also reload the MethodView.
 */
package edu.melnevan.cs.ui.view.window;

import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.model.Precondition;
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

public class WindowAddPrecondition extends JFrame{
	
	private String methodId;
	private int row;
	private MethodView methodView;
	private JFrame myOwner;
	private JButton confirmButton = new JButton("confirm");
	private JButton cancelButton = new JButton("cancel");
	private JTextArea preconditionField;
	/**
	 * -1 means there is no original precondition, so Confirm only inserts. origPos is forwarded to
	 * insertPrecondition unchanged, including -1.
	 */
	private int origPreId = -1, origPos=-1;
	
	/**
	 * Call this before Confirm to turn the window into an editor of an existing precondition, so
	 * Confirm can delete the old one.
	 */
	public void setOrigPreIdAndPos(int preId, int pos){
		this.origPreId = preId;
		this.origPos = pos;
	}
	
	public WindowAddPrecondition(String mid, JFrame jf, MethodView mv, int row){
		setTitle("Add Preconditon");
		this.methodId = mid;
		this.row = row;
		this.methodView = mv;
		this.myOwner = jf;
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent e) {
		        WindowAddPrecondition.this.myOwner.setEnabled(true);
		    }
		});
		setLayout(new BorderLayout());
		preconditionField = new JTextArea();
		JPanel southPanel = new JPanel();
		southPanel.add(confirmButton);
		southPanel.add(cancelButton);
		add(preconditionField, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				myOwner.setEnabled(true);
				methodView.loadModel();
				setVisible(false);
			};
		});
		confirmButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				String code = preconditionField.getText().trim();
				// A null result does nothing, so the window stays open and the owner stays
				// disabled until the text is fixed or the window is cancelled.
				Precondition precon = PrePostConditionUtils.insertPrecondition(code, methodId, false, origPos);
				if(precon != null){
					// The original is deleted only after the new precondition exists, so a failed
					// insert never loses it. If the returned id equals origPreId, nothing is
					// deleted.
					if(origPreId!=-1 && precon.getId()!=origPreId)
						PrePostConditionUtils.deletePrecondition(methodId, origPreId);
					myOwner.setEnabled(true);
					methodView.loadModel(); 
					setVisible(false);
				}
			}
			
		});

		setSize(1000,150);
		setVisible(true);
		setLocationRelativeTo(null);
	}
	
	/**
	 * AWT routes setVisible(true) through show(), so the owner is disabled as soon as this frame
	 * appears, including from the constructor.
	 */
	public void show(){
		super.show();
		myOwner.setEnabled(false);
	}

	public void displayFuncSymbol(Constraint cs){

	}


	/**
	 * This only fills the text area. The id and position of the precondition being replaced are
	 * set separately through setOrigPreIdAndPos.
	 */
	public void displayPrecon(String preconStr) {
		preconditionField.setText(preconStr);
	}

	
	
}
