/*
 * Handles mouse clicks on a method view's precondition table. A left double-click opens an
 * add/edit precondition window for the selected row. If that row's column 0 holds a non-blank id,
 * the window gets the id and row position, plus the text from column 2, before it is shown. A
 * right click shows the method view's precondition popup menu.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.window.WindowAddPrecondition;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

class MethodPreconditionMouseListener extends MouseAdapter {

	private MethodView methodView;
	private JTable preconTable;
	
	public MethodPreconditionMouseListener(MethodView methodView, JTable preconTable){
		this.methodView = methodView;
		this.preconTable = preconTable;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		if(e.getButton() == MouseEvent.BUTTON1){
			if (e.getClickCount() == 2){
				int row = preconTable.getSelectedRow();
				
				// The window is built before the row is inspected, so a double-click always shows
				// it, filled or empty.
				final WindowAddPrecondition window = new WindowAddPrecondition(
						methodView.getMethodId(), Demo.jf, methodView,
						row);

				if (preconTable.getModel().getValueAt(row, 0) != null
						&& !preconTable.getModel().getValueAt(row, 0)
								.toString().trim().equals("")) {
					String preconIdStr = preconTable.getModel()
							.getValueAt(row, 0).toString();
					String preconStr = preconTable.getModel()
							.getValueAt(row, 2).toString();
					// The id is parsed before the later blank check, so a non-numeric id cell
					// throws NumberFormatException here and the window is never shown.
					int preconId = Integer.valueOf(preconIdStr);

					// The id and row position are recorded even if display of the text is skipped
					// below.
					window.setOrigPreIdAndPos(preconId, row);

					if (preconIdStr == null
							|| preconIdStr.trim().equals("")) {
						// do nothing
					} else {
						
					    window.displayPrecon(preconStr);
					}
				}
				window.show();
			}
		}else if (SwingUtilities.isRightMouseButton(e)){
			methodView.showPreconPopUpMenu(e);
		}

		
		
		
	}
	
}
