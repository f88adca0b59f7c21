/*
 * Opens a window showing the loaded project's class and interface hierarchy as a tree, and does
 * nothing when no project is loaded. Each click builds a fresh tree from
 * ClassInterfaceReferenceTree.createHirarchy in a new frame, so earlier windows stay open
 * alongside it.
 */
package edu.melnevan.cs.ui;

import edu.melnevan.cs.util.info.ClassInterfaceReferenceTree;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public class ShowClassReferenceListener implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent arg0) {
		if(Demo.project == null){
			return;
		}
		DefaultMutableTreeNode root = ClassInterfaceReferenceTree.createHirarchy();
		JTree hirarchyTree = new JTree(root);
		hirarchyTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		hirarchyTree.setVisible(true);
		// The scroll pane keeps at least 300 by 600 pixels while the frame itself is sized 400 by
		// 800.
		Dimension originSize=new Dimension(300,600);
		JScrollPane pane = new JScrollPane(hirarchyTree);
		
		pane.setMinimumSize(originSize);
		JFrame jf = new JFrame();
		jf.setContentPane(pane);
		jf.setVisible(true);
		jf.setSize(new Dimension(400,800));
	}

}
