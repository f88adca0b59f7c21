/*
 * Menu action that reloads library specifications by calling ProjectOpenListenerr.init and then
 * loadModels, in that order; a DocumentException from either is printed and the action simply
 * ends.
 */
package edu.melnevan.cs.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

import org.dom4j.DocumentException;

class LoadLibrarySpecificationListener implements ActionListener {

	/*
	 * the main frame
	 */
	public Demo parent = null;
	public JFileChooser fileChooserDialog = null;
	
	public LoadLibrarySpecificationListener(Demo demo){
		parent = demo;
	}

	public void actionPerformed(ActionEvent event) {

		try {
			ProjectOpenListenerr.init();
			ProjectOpenListenerr.loadModels();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	
	}

}
