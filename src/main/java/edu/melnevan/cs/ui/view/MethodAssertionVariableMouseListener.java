/*
 * Mouse listener for a method's assertion variable table: a left double-click opens the add or
 * edit assertion variable window for the selected row, and a right-click asks the MethodView to
 * show its popup menu.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.model.AssertionVariable;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.window.WindowAddAssertionVariable;
import edu.melnevan.cs.util.AssertionVariableUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

class MethodAssertionVariableMouseListener extends MouseAdapter {

	private MethodView methodView;
	private JTable assertionVariablesTable;

	public MethodAssertionVariableMouseListener(MethodView methodView,JTable postconTable) {
		this.methodView = methodView;
		this.assertionVariablesTable = postconTable;
	}

	public void mouseClicked(MouseEvent e) {
		if(e.getButton() == MouseEvent.BUTTON1){
			if(e.getClickCount() == 2){
				int row = assertionVariablesTable.getSelectedRow();
				WindowAddAssertionVariable window = new WindowAddAssertionVariable(methodView.getMethodId(), Demo.jf, methodView, row);
				// A non-blank ID in column 0 is parsed as an int and looked up, so it must be
				// numeric or parseInt throws. A blank row, or an id that is not found, opens the
				// window without a displayed variable.
				if(assertionVariablesTable.getModel().getValueAt(row, 0)!=null 
						&& !assertionVariablesTable.getModel().getValueAt(row, 0).toString().trim().equals("")){
					String avIdStr = assertionVariablesTable.getModel().getValueAt(row, 0).toString();
					int avId = Integer.parseInt(avIdStr);
					AssertionVariable av = AssertionVariableUtils.findAssertionVariable(methodView.getMethodId(), avId);
					if(av!=null)
						window.displayAssertionVariable(av);
				}
				window.show();
			}
		}
		else if (SwingUtilities.isRightMouseButton(e)) {
			methodView.showAVPopUpMenu(e);
		}
	}
}
