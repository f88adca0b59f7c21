/*
 * Mouse listener on a class view's function table. A left double-click opens a WindowFunction for
 * the selected row with all buttons enabled. For a row whose column 0 holds an id, the class's
 * function with that id is displayed with the insert button disabled. For a row without an id,
 * saving is disabled. A click from any button other than the left one shows the view's popup menu
 * if it is a right-button click.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.model.Function;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.window.WindowFunction;
import edu.melnevan.cs.util.FunctionUtils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

class ClassFunctionMouseListener implements MouseListener {

	private ClassView cview;

	private JTable funcTable;

	public ClassFunctionMouseListener(ClassView classView,
			JTable functionsTable) {
		cview = classView;
		funcTable = functionsTable;
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			if (e.getClickCount() == 2) {
				// The row index is handed to the window as well as used for the id lookup below.
				int row = funcTable.getSelectedRow();
				WindowFunction window = new WindowFunction(cview.getClassId(),
						Demo.jf, cview, row);
				window.enableAllBtns();

				// A null or blank column 0 marks a row with no function yet.
				if (funcTable.getModel().getValueAt(row, 0) != null
						&& !funcTable.getModel().getValueAt(row, 0).toString()
								.trim().equals("")) {
					String funcIdStr = funcTable.getModel().getValueAt(row, 0)
							.toString();
					// The id text must parse as an int; otherwise parseInt throws before the
					// window is shown.
					int funcId = Integer.parseInt(funcIdStr);
					// in the window, display the function symbol
					Function fs = FunctionUtils.findFunctionById(cview
							.getClassId(), funcId);
					// An id with no matching function leaves every button enabled and nothing
					// displayed.
					if (fs != null) {
						window.disableInsertBtn();
						window.displayFuncSymbol(fs);
					}
				} else {
					window.disableSaveBtn();
				}

				window.show();
			}
		} else if (SwingUtilities.isRightMouseButton(e)) {
			cview.showPopupMenu(e);
		}
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	public void mousePressed(MouseEvent arg0) {
	}

	public void mouseReleased(MouseEvent arg0) {
	}
}
