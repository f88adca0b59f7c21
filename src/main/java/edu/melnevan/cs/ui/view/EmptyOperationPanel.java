/*
 * A panel whose only content is a JTabbedPane with tabs at the top, filling the center of a
 * BorderLayout. getTabbedPane exposes the pane so tabs can be added from outside.
 */
package edu.melnevan.cs.ui.view;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class EmptyOperationPanel extends JPanel {
	private JTabbedPane tabbedPane;

	/**
	 * Create the panel.
	 */
	public EmptyOperationPanel() {
		setLayout(new BorderLayout(0, 0));

		this.tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		this.add(tabbedPane,BorderLayout.CENTER);
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

}
