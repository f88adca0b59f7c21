/*
 * Main operations panel: a tabbed pane that fills the panel and holds four tabs, in index order
 * Interface (0), Class (1), Method (2) and Program Point (3). Each tab is a wrapper panel with a
 * BorderLayout that holds one view, created once in the constructor. The getters return these view
 * instances and the tabbed pane, so other code can reach the views or switch tabs by index. The
 * views are typed as JPanel here, so callers cast to reach view-specific methods.
 */
package edu.melnevan.cs.ui.view;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class OperationPanel extends JPanel {

	private JPanel interfaceView;
	private JPanel classView;
	private JPanel methodView;
	private JPanel programPointView;
	private JTabbedPane tabbedPane;
	
	/**
	 * Create the panel.
	 */
	public OperationPanel() {
		// Zero gaps let the tabbed pane fill the whole panel.
		setLayout(new BorderLayout(0, 0));
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		add(tabbedPane, BorderLayout.CENTER);
		
		JPanel interfaceTab = new JPanel();
		tabbedPane.addTab("Interface", null, interfaceTab, null);
		interfaceTab.setLayout(new BorderLayout(0, 0));
		
		interfaceView = new InterfaceView();
		interfaceTab.add(interfaceView, BorderLayout.CENTER);
		
		JPanel classTab = new JPanel();
		tabbedPane.addTab("Class", null, classTab, null);
		classTab.setLayout(new BorderLayout(0, 0));
		
		classView = new ClassView();
		classTab.add(classView, BorderLayout.CENTER);
		
		JPanel methodTab = new JPanel();
		tabbedPane.addTab("Method", null, methodTab, null);
		methodTab.setLayout(new BorderLayout(0, 0));
		
		methodView = new MethodView();
		// No constraint is given, so BorderLayout places the method view in CENTER like the other
		// views.
		methodTab.add(methodView);
		
		JPanel programPointTab = new JPanel();
		tabbedPane.addTab("Program Point", null, programPointTab, null);
		programPointTab.setLayout(new BorderLayout(0, 0));
		
		programPointView = new ProgramPointView();
		programPointTab.add(programPointView, BorderLayout.CENTER);

	}

	public JPanel getInterfaceView() {
		return interfaceView;
	}

	public JPanel getClassView() {
		return classView;
	}

	public JPanel getMethodView() {
		return methodView;
	}

	public JPanel getProgramPointView() {
		return programPointView;
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

}
