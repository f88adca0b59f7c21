/*
 * Passes the id of the ClassView's class to ClassInterfaceUtils.distributeInvariantOfClass when
 * the action fires. Unlike most listeners here, it does not reload the view afterwards.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.ClassInterfaceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DistributeInvariantListener implements ActionListener {

	ClassView theClassView = null;
	public DistributeInvariantListener(ClassView cv)
	{
		theClassView = cv;
	}
	@Override
	public void actionPerformed(ActionEvent arg0) {
         String classId = theClassView.getClassId();
         ClassInterfaceUtils.distributeInvariantOfClass(classId);
	}

}
