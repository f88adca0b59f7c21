/*
 * Reacts to a project-tree selection: file nodes set Demo.filePath and open the file through
 * FileOpenListener.parseFile, and library type nodes show type info. After any non-null selection
 * the current model is saved and the operation window hidden.
 */
package edu.melnevan.cs.ui;

import edu.melnevan.cs.library.LibTypeNodeInfo;
import edu.melnevan.cs.library.LibUtility;
import edu.melnevan.cs.model.FileNodeInfo;

import java.io.File;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class ProjectFileSelectionListener implements TreeSelectionListener {

	public ProjectFileSelectionListener() {
		
	}
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) 
				Demo.projectTree.getLastSelectedPathComponent();
		if (node == null)
			return;
		Object nodeInfo = node.getUserObject();

		if (nodeInfo instanceof FileNodeInfo) {
			// Demo.filePath is set before parseFile so the tab's caret listener resolves program
			// points against this file; directories only update the path.
			Demo.filePath = ((FileNodeInfo) nodeInfo).getPath();
			File file = new File(Demo.filePath);
			if(!file.isDirectory())
			{
				FileOpenListener.parseFile(file, -1);
			}
		} else if (nodeInfo instanceof String) {
			if (((String) nodeInfo).equals("Function Definition")) {
			} else if (((String) nodeInfo).equals("Global Property")) {
			}
		} else if (nodeInfo instanceof LibTypeNodeInfo) {
			String typeName = ((LibTypeNodeInfo) nodeInfo).getName();
			LibUtility.DisplayTypeInfo(typeName, null);
		}
		
		// Saving after the open keeps edits of the previous model before its window is hidden.
		if(Demo.currentModel != null){
			Demo.currentModel.saveModel();;	
		}
		
		Demo.InfoAndOperatoinWindow.setVisible(false);
	}
}
