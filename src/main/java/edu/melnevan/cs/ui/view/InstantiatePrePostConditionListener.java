/*
 * Turns the precondition and postcondition rows selected in a MethodView into formulas at the
 * method's program points: preconditions go to the entrance point and postconditions to the exit
 * point. Method models and program point lookups come from the shared static state on Demo. Both
 * views are reloaded afterwards so the new formulas appear.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.model.MethodModel;
import edu.melnevan.cs.model.Postcondition;
import edu.melnevan.cs.model.Precondition;
import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.util.ClassInterfaceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTable;

class InstantiatePrePostConditionListener implements ActionListener {
	
	private MethodView methodView;

	public InstantiatePrePostConditionListener(MethodView mview) {
		methodView = mview;
	}
	/**
	 * 对在UI上选择的前条件和后条件进行实例化
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String methodId = methodView.getMethodId();
		MethodModel mm = Demo.projectExt.methodModels.get(methodId);
		int entrance = Demo.project.getMethodEntrance(methodId);
		int exit = Demo.project.getMethodExit(methodId);
		// A negative entrance or exit means the point was not found; both checks run before
		// anything is instantiated, so a failed lookup leaves the model untouched.
		if (entrance < 0) {
			JOptionPane.showMessageDialog(null, "找不到入口程序点");
			return;
		}
		if (exit < 0) {
			JOptionPane.showMessageDialog(null, "找不到出口程序点");
			return;
		}

		/**
		 * 实例化前条件
		 */
		JTable preTable = methodView.getPreconditionTable();
		int[] selectedPreconIndex = preTable.getSelectedRows();
		for (int index : selectedPreconIndex) {
			// Column 0 holds the condition id; rows with a null or blank id are skipped, and a
			// non-numeric id makes parseInt throw NumberFormatException.
			if (preTable.getModel().getValueAt(index, 0) == null
					|| preTable.getModel().getValueAt(index, 0).toString()
							.trim().equals("")) {
				continue;
			} else {
				String preconIdStr = preTable.getModel().getValueAt(index, 0)
						.toString();
				int preconId = Integer.parseInt(preconIdStr);

				// 根据preconId从MethodModel中查找前条件
				Precondition precon = mm.getPreconditionById(preconId);
				// Each selected precondition is tied to the entrance point fetched above, just as
				// each postcondition below is tied to the exit point.
				ClassInterfaceUtils.instantiatePreCondition(methodId, precon,
						entrance);
				System.out.println("The precondition " + precon.toString()
						+ " is instantiated!");
			}
		}

		/**
		 * 实例化后条件
		 */
		JTable postTable = methodView.getPostconditionTable();
		int[] selectedPostconIndex = postTable.getSelectedRows();
		for (int index : selectedPostconIndex) {
			if (postTable.getModel().getValueAt(index, 0) == null
					|| postTable.getModel().getValueAt(index, 0).toString()
							.trim().equals("")) {
				continue;
			} else {
				String postconIdStr = postTable.getModel().getValueAt(index, 0)
						.toString();
				int postconId = Integer.parseInt(postconIdStr);

				// 根据postconId从MethodModel中查找后条件
				Postcondition postcon = mm.getPostconditionById(postconId);
				ClassInterfaceUtils.instantiatePostCondition(methodId, postcon,
						exit);
				System.out.println("The postcondition " + postcon.toString()
						+ " is instantiated!");
			}
		}
		// Reload the method view, and the program point pane only when it exists, so the newly
		// inserted formulas are displayed.
		methodView.loadModel();
		if (Demo.pptPane != null)
			Demo.pptPane.loadModel();
	}
}
