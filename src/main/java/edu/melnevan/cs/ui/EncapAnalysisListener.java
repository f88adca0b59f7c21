/*
 * Menu action that runs encapsulation analysis on Demo.project, and does nothing while no project
 * is loaded.
 */
package edu.melnevan.cs.ui;

import java.awt.event.ActionListener;

public class EncapAnalysisListener implements ActionListener {

	public EncapAnalysisListener() { 
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		if (Demo.project != null) {
			edu.melnevan.cs.util.ClassAndMethodAnalysis.EncapsulationAnalysis
					.findEncapsulatedClassForProject(Demo.project);
		}
		return;
	}
}
