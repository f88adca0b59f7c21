/*
 * Fetches the modified-memory expressions from the WindowMemoryValue, passes that list back to its
 * getModifiedMemoryValue, then prints a confirmation line. The list must be fetched first because
 * the second call takes it as its argument.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.antlr.ExprNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

class EditMemoryNewValueActionListener implements ActionListener {
	WindowMemoryValue winMV = null;

	public EditMemoryNewValueActionListener(WindowMemoryValue windowMemoryValue) {
		this.winMV = windowMemoryValue;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		List<ExprNode> modifiedMemory = winMV.getModifiedMemory();
		winMV.getModifiedMemoryValue(modifiedMemory);
		System.out.println("Sucessfully attained Modified Memory & New Values");
	}
}
