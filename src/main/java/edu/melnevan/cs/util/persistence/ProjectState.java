/*
 * Declares project-state persistence: save may throw IOException, load DocumentException.
 */
package edu.melnevan.cs.util.persistence;

import java.io.IOException;

import org.dom4j.DocumentException;

public interface ProjectState {
	public void save() throws IOException;
	public boolean load() throws DocumentException;
}
