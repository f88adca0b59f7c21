/*
 * Interface pairing loadModel and saveModel; neither takes arguments or returns a value.
 */
package edu.melnevan.cs.ui.view;

public interface ModelSync {
	
	public void loadModel();
	
	public void saveModel();

}
