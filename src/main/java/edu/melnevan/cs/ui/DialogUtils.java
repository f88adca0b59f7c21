/*
 * Shows modal JOptionPane dialogs: an information or warning box with a single "OK" button, and a
 * True/False/Unknown question whose answer becomes a one-letter code. Every dialog has no parent,
 * so it opens independently of any window.
 */
package edu.melnevan.cs.ui;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * DialogUtils is a tool class for showing messages.
 *
 */
public class DialogUtils {

	/**
	 * Type constants.
	 */
	public static int INFORMATION_MESSAGE = 0;
	/**
	 * These values 0, 1 and 2 belong to this class, not to JOptionPane; showMessage compares its
	 * type argument against them.
	 */
	public static int WARNING_MESSAGE = 1;
	public static int YES_NO_OPTION = 2;
	public int messageType = INFORMATION_MESSAGE; 


	/**
	 * Any type other than INFORMATION_MESSAGE or WARNING_MESSAGE, e.g. YES_NO_OPTION (2), shows
	 * nothing.
	 */
	public static void showMessage(String show, int type){
		if(type == INFORMATION_MESSAGE)
			showInfoMessage(show);
		else if(type == WARNING_MESSAGE)
			showWarnMessage(show);
	}

	/**
	 * show information message.
	 * @param show
	 */
	public static void showInfoMessage(String show) {
		Object[] options = {"OK"};
		JOptionPane optionPane = new JOptionPane(show, 
				JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.YES_NO_OPTION,
				null,options, options[0]);
		JDialog dialog = optionPane.createDialog(null, "Information");
		// The dialog from createDialog is modal, so this call blocks until the user closes it.
		dialog.setVisible(true);
	}

	public static void showWarnMessage(String show) {
		Object[] options = {"OK"};
		JOptionPane optionPane = new JOptionPane(show, 
				JOptionPane.WARNING_MESSAGE,
				JOptionPane.YES_NO_OPTION,
				null,options, options[0]);
		JDialog dialog = optionPane.createDialog(null, "Information");
		dialog.setVisible(true);
	}

	/**
	 * Builds the same single-"OK" warning box as showWarnMessage.
	 */
	public static void showOptionMessage(String show) {
		Object[] options = {"OK"};
		JOptionPane optionPane = new JOptionPane(show, 
				JOptionPane.WARNING_MESSAGE,
				JOptionPane.YES_NO_OPTION,
				null,options, options[0]);
		JDialog dialog = optionPane.createDialog(null, "Information");
		dialog.setVisible(true);
	}

	/**
	 * Maps the chosen button to "t" (True), "f" (False) or "u" (Unknown); closing the dialog
	 * without choosing also gives "u".
	 */
	public static String getUserConfirmation(String formula, int assertID){
		Object[] options = {"True", "False", "Unknown"};
		String show = "Is the formula \"" + formula +"\" true at Assert "+ assertID +" ?";
		JOptionPane optionPane = new JOptionPane(show,
				JOptionPane.QUESTION_MESSAGE, 
				JOptionPane.YES_NO_CANCEL_OPTION, 
				null, 
				options, 
				options[0]);
		JDialog dialog = optionPane.createDialog(null, "Formula Status");
		dialog.setVisible(true);
		// When the dialog is closed without a button, getValue returns a non-String value or null,
		// so selection becomes null.
		String selection = optionPane.getValue() instanceof String ? (String) optionPane.getValue() : null;
		if(selection == null)
			return "u";
		if(selection.equals("True"))
			return "t";
		if(selection.equals("False"))
			return "f";
		if(selection.equals("Unknown"))
			return "u";
		return "u";

	}

}
