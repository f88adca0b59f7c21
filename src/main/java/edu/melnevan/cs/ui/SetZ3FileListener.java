/*
 * Asks for the Z3 solver executable and records its path both in the static Z3Solver.Z3Loc and in
 * user preferences. A selected file that exists is accepted. A missing file, cancel or chooser
 * error each show the same notice that formulas cannot be proved without an SMT solver and leave
 * Z3Loc unchanged.
 */
package edu.melnevan.cs.ui;

import edu.melnevan.cs.smtSover.Z3.Z3Solver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class SetZ3FileListener implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// The constructor string is the starting directory path, so the dialog text comes from
		// setDialogTitle below.
		JFileChooser jf = new JFileChooser("choose z3");
		jf.setDialogTitle("Please Choose Your z3.exe");
		int result = jf.showOpenDialog(null);
		jf.setVisible(true);
		File selectedFile=null;
		  if (result == JFileChooser.APPROVE_OPTION){
			  selectedFile =jf.getSelectedFile();
			  if (selectedFile.exists()){
				  System.out.println("Yes! You have selected the right file.");
				  Z3Solver.Z3Loc =selectedFile.getPath();
				  /* Remember the Z3 Loc for next time */
				  Preferences prefs = Preferences.userRoot();
				  Preferences prefin = prefs.node("Z3Solver.Z3Loc");
				  // Stored under a preferences node and key both named Z3Solver.Z3Loc, relative to
				  // the user root, so a later run can read the path back.
				  prefin.put("Z3Solver.Z3Loc", Z3Solver.Z3Loc);
			  }else{
				  JOptionPane.showMessageDialog(null, "Formula can not be proved without SMT-Solver", "AutoProve", JOptionPane.PLAIN_MESSAGE);
				  System.out.println("No! You did not select the right file.");
			  }
		  }else if(result ==JFileChooser.CANCEL_OPTION ){
			   System.out.println("Cancel button is pushed.");
			   JOptionPane.showMessageDialog(null, "Formula can not be proved without SMT-Solver", "AutoProve", JOptionPane.PLAIN_MESSAGE);
			   System.out.println("No! You did not select the right file.");
		  }else if(result ==JFileChooser.ERROR_OPTION){
			   System.err.println("Error when select file.");
			   JOptionPane.showMessageDialog(null, "Formula can not be proved without SMT-Solver", "AutoProve", JOptionPane.PLAIN_MESSAGE);
			   System.out.println("No! You did not select the right file.");
		  }
	}

}
