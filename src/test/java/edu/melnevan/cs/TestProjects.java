package edu.melnevan.cs;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.ProjectOpenListenerr;

/**
 * Test fixture: starts the main window once and opens small projects through the program's own
 * File > Open Java Project listener, with a chooser that answers the folder instead of showing.
 */
public final class TestProjects {
	private static File libSpecDir;

	private TestProjects() {
	}

	/** Starts the main window once; the library-spec folder is a fresh temporary folder. */
	public static synchronized void start() throws Exception {
		if (libSpecDir != null)
			return;
		libSpecDir = Files.createTempDirectory("lib_spec").toFile();
		SwingUtilities.invokeAndWait(() -> new Demo(libSpecDir.getAbsolutePath()));
	}

	/**
	 * Writes the sources (pairs of a path under src/ and its text) into a new project folder and
	 * opens it as File > Open Java Project does; Demo.project and Demo.projectExt then hold it.
	 */
	public static synchronized File open(String... relPathThenSource) throws Exception {
		start();
		File dir = Files.createTempDirectory("project").toFile();
		for (int i = 0; i < relPathThenSource.length; i += 2) {
			File f = new File(dir, "src/" + relPathThenSource[i]);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), relPathThenSource[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		ProjectOpenListenerr listener = (ProjectOpenListenerr) Demo.openProject.getActionListeners()[0];
		listener.fileChooserDialog = new JFileChooser() {
			private static final long serialVersionUID = 1L;

			@Override
			public int showOpenDialog(Component parent) {
				return APPROVE_OPTION;
			}
		};
		listener.fileChooserDialog.setSelectedFile(dir);
		SwingUtilities.invokeAndWait(() -> listener.actionPerformed(null));
		return dir;
	}

	/** The source file of a project opened by {@link #open}. */
	public static File source(File projectDir, String relPath) {
		return new File(projectDir, "src/" + relPath);
	}
}
