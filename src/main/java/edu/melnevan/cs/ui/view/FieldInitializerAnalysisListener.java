/*
 * Runs ClassInterfaceUtils.fieldInitializerAnalysis on the ClassView's class id when the action
 * fires. Its constructor is package-private, and the view is not reloaded afterwards.
 */
package edu.melnevan.cs.ui.view;

import edu.melnevan.cs.util.ClassInterfaceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FieldInitializerAnalysisListener implements ActionListener {
	ClassView clsView=null;
	FieldInitializerAnalysisListener(ClassView clsV)
	{
		clsView = clsV;
	}
	@Override
	public void actionPerformed(ActionEvent arg0) {
                String clsId = clsView.getClassId();
                ClassInterfaceUtils.fieldInitializerAnalysis(clsId);
	}

}
