/*
 * Colours a project-tree label green when its node holds a class or method entry that the open
 * project reports as verified.
 */
package edu.melnevan.cs.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import edu.melnevan.cs.model.FileNodeInfo;

/**
 * Renders the project tree; class and method nodes show their verification status, green when
 * verified.
 */
public class ProjectTreeRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// The default renderer sets text, icon and selection colours first, so the green set below
		// overrides them.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);
		Object info = ((DefaultMutableTreeNode) value).getUserObject();
		// With no project open, no node is marked.
		if (info instanceof FileNodeInfo && Demo.project != null) {
			FileNodeInfo fi = (FileNodeInfo) info;
			if ((fi.isClassInfo() || fi.isMethodInfo())
					&& Demo.project.isVerified(fi.getID()))
				setForeground(new Color(0, 128, 0));
		}
		return this;
	}
}
