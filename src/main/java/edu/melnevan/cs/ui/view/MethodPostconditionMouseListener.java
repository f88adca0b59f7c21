/*
 * Handles mouse clicks on a method view's postcondition table. A left double-click opens an
 * add/edit postcondition window for the selected row, passing the method id, the main frame, the
 * view and the row index. If the row has an id in column 0, the window is given that id and the
 * text from column 2 before it is shown. A right click asks the method view to show its
 * postcondition popup menu.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.window.WindowAddPostcondition;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

class MethodPostconditionMouseListener extends MouseAdapter{
	private MethodView methodView;
	private JTable postconTable;
	
	public MethodPostconditionMouseListener(MethodView methodView, JTable postconTable){
		this.methodView = methodView;
		this.postconTable = postconTable;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		if(e.getButton() == MouseEvent.BUTTON1){
			if(e.getClickCount() == 2){ // double click
				int row= postconTable.getSelectedRow();
				
				WindowAddPostcondition window = new WindowAddPostcondition(
						methodView.getMethodId(), Demo.jf, methodView,
						row);

				// Only a row with a non-blank id in column 0 fills the window; otherwise it opens
				// empty. Integer.valueOf below throws NumberFormatException if the id cell is not
				// numeric.
				if (postconTable.getModel().getValueAt(row, 0) != null && !postconTable.getModel().getValueAt(row, 0).toString().trim().equals("")) {
					String postconIdStr = postconTable.getModel().getValueAt(row, 0).toString();
					String postconStr = postconTable.getModel().getValueAt(row, 2).toString();
					
					if (postconIdStr == null
							|| postconIdStr.trim().equals("")) {
						//do nothing
					} else {
						window.setOrigPostId(Integer.valueOf(postconIdStr), row);
						window.displayPostcon(postconStr);
					}
				}
				window.show();
			}
		}else if (SwingUtilities.isRightMouseButton(e)){
			methodView.showPostconPopUpMenu(e);
		}
	}
	
}
