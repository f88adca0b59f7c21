/*
 * Mouse listener on a class view's constraint table. A left double-click opens a WindowConstraint
 * for the selected row. A click from any button other than the left one shows the view's popup
 * menu if it is a right-button click. Rows with an id in column 0 load that constraint of the
 * class for editing, while rows without one open the window with saving disabled.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.model.Constraint;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.view.window.WindowConstraint;
import edu.melnevan.cs.util.ConstraintUtils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

class ClassConstraintMouseListener implements MouseListener {
	private ClassView cview;

	private JTable funcTable;

	public ClassConstraintMouseListener(ClassView classView,
			JTable propertiesTable) {
		cview = classView;
		funcTable = propertiesTable;
	}

	public void mouseClicked(MouseEvent e) {

		// Single left clicks do nothing, and middle clicks fail both tests.
		if (e.getButton() == MouseEvent.BUTTON1) {
			if (e.getClickCount() == 2) {

				int row = funcTable.getSelectedRow();

				WindowConstraint window = new WindowConstraint(cview
						.getClassId(), Demo.jf, cview, row);
				window.resetButtons();

				// A null or blank column 0 marks a row with no constraint behind it, which falls
				// to the else branch below.
				if (funcTable.getModel().getValueAt(row, 0) != null
						&& !funcTable.getModel().getValueAt(row, 0).toString()
								.trim().equals("")) {

					String funcIdStr = funcTable.getModel().getValueAt(row, 0)
							.toString();
					// The id text must parse as an int; otherwise parseInt throws and no window is
					// shown.
					int funcId = Integer.parseInt(funcIdStr);
					Constraint cs = ConstraintUtils.findConstraintByIdClass(
							cview.getClassId(), funcId);
					// An id with no matching constraint leaves the window as resetButtons set it,
					// only without the edit title.
					boolean inherited = cs != null && cs.isInherited();
					if (cs != null) {
						window.displayFuncSymbol(cs);
//						prohibits copying an existing constraint to another class
						window.disableConfirm();
						// The title marks the window as editing an existing constraint rather than
						// creating one.
						window.setTitle("修改约束");
//						a constraint inherited from the parent class cannot be saved here
						if (inherited){
							window.disableSave();
						}
					}
				} else {
					window.disableSave();
				}

				window.show();
			}
		} else if (SwingUtilities.isRightMouseButton(e)) {
			cview.showPopupMenu(e);
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

}
