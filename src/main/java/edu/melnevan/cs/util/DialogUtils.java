/*
 * Shows modal Swing message boxes with a single OK button, and asks the user whether a formula
 * holds at an assert, turning the answer into a one-letter code.
 */
package edu.melnevan.cs.util;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class DialogUtils
{
	/**
	 * These codes belong to this class and differ from the JOptionPane constants of the same
	 * names; showMessage compares against them.
	 */
	public static int INFORMATION_MESSAGE = 0;
	public static int WARNING_MESSAGE = 1;
	public static int YES_NO_OPTION = 2;
	
	public int messageType = INFORMATION_MESSAGE;
	
	/**
	 * Any type other than the information or warning code, YES_NO_OPTION included, shows nothing.
	 */
	public static void showMessage(String show, int type){
				
		if (type == INFORMATION_MESSAGE) {
			showInfoMessage(show);
		}	else if(type == WARNING_MESSAGE){
			showWarnMessage(show);
		}
	}
	
	public static void showInfoMessage(String show) {
		Object[] options = {"OK"} ;
		JOptionPane optionPane = new JOptionPane(show, JOptionPane.INFORMATION_MESSAGE,
		      JOptionPane.YES_NO_OPTION, null,
		      options, options[0]);
		JDialog dialog = optionPane.createDialog(null, "Information") ;
		// createDialog returns a modal dialog, so setVisible blocks until the user closes it.
		dialog.setVisible(true) ;		
	}

	/**
	 * warnning dialog
	 * @param show
	 */
	public static void showWarnMessage(String show) {
		Object[] options = {"OK"} ;
		JOptionPane optionPane = new JOptionPane(show, JOptionPane.WARNING_MESSAGE,
		      JOptionPane.YES_NO_OPTION, null,
		      options, options[0]);
		JDialog dialog = optionPane.createDialog(null, "Information") ;
		dialog.setVisible(true) ;		
	}
	
	public static void showOptionMessage(String show) {
		Object[] options = {"OK"} ;
		JOptionPane optionPane = new JOptionPane(show, JOptionPane.WARNING_MESSAGE,
		      JOptionPane.YES_NO_OPTION, null,
		      options, options[0]);
		JDialog dialog = optionPane.createDialog(null, "Information") ;
		dialog.setVisible(true) ;		
	}

	/**
	 * Returns "t" for True, "f" for False and "u" for Unknown. Closing the window leaves a value
	 * that is not a String, which also yields "u".
	 */
	public static String getUserConfirmation(String formula, int assertID )
	{
		Object[] options = { "True", "False" , "Unknown"} ;
		String show = "Is the formula \"" + formula + "\" true at Assert " + assertID + " ?" ;
		JOptionPane optionPane = new JOptionPane(show,
					JOptionPane.QUESTION_MESSAGE,
					JOptionPane.YES_NO_CANCEL_OPTION, null,
					options, options[0]);
		JDialog dialog = optionPane.createDialog(null, "Formula Status") ;
		dialog.setVisible(true) ;
		String selection = optionPane.getValue() instanceof String ? (String) optionPane.getValue() : null;
		if(selection == null)
			return "u" ;
		if(selection.equals( "True" ))
			return "t" ;
		else if(selection.equals( "False" ))
			return "f" ;
		else if(selection.equals( "Unknown" ))
			return "u" ;
		return "u" ;
	}
}
