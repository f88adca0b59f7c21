package edu.melnevan.cs;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import edu.melnevan.cs.ui.Demo;
import edu.melnevan.cs.ui.ProjectOpenListenerr;

/**
 * Test fixture: starts the main window once and opens small projects through the program's own
 * File > Open Java Project listener, with a chooser that answers the folder instead of showing.
 */
public final class TestProjects {
	/**
	 * Also serves as the started flag: null until start() has built the main window.
	 */
	private static File libSpecDir;

	private TestProjects() {
	}

	/** Starts the main window once; the library-spec folder is a fresh temporary folder. */
	public static synchronized void start() throws Exception {
		// The main window is built once per JVM; later calls, including every open(), return here.
		if (libSpecDir != null)
			return;
		libSpecDir = Files.createTempDirectory("lib_spec").toFile();
		// Built on the event thread and waited for, so Demo.openProject exists before open() reads
		// it.
		SwingUtilities.invokeAndWait(() -> new Demo(libSpecDir.getAbsolutePath()));
	}

	/**
	 * Writes the sources (pairs of a path under src/ and its text) into a new project folder and
	 * opens it as File > Open Java Project does; Demo.project and Demo.projectExt then hold it.
	 */
	public static synchronized File open(String... relPathThenSource) throws Exception {
		start();
		File dir = Files.createTempDirectory("project").toFile();
		// Arguments must come in pairs; an odd count fails on the last path at index i + 1.
		for (int i = 0; i < relPathThenSource.length; i += 2) {
			File f = new File(dir, "src/" + relPathThenSource[i]);
			// Creates the package folders, e.g. src/demo for "demo/Counter.java".
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), relPathThenSource[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		// Expects the program's open listener to be the first listener of the menu item; the cast
		// fails otherwise.
		ProjectOpenListenerr listener = (ProjectOpenListenerr) Demo.openProject.getActionListeners()[0];
		// Replaced on every call, so no real chooser is shown and each open approves at once.
		listener.fileChooserDialog = new JFileChooser() {
			private static final long serialVersionUID = 1L;

			@Override
			public int showOpenDialog(Component parent) {
				return APPROVE_OPTION;
			}
		};
		listener.fileChooserDialog.setSelectedFile(dir);
		// Waits on the event thread, so the project is loaded when open() returns. The action
		// event passed is null.
		SwingUtilities.invokeAndWait(() -> listener.actionPerformed(null));
		return dir;
	}

	/** The source file of a project opened by {@link #open}. */
	public static File source(File projectDir, String relPath) {
		return new File(projectDir, "src/" + relPath);
	}

	/**
	 * Answers the next modal dialogs of a job from another thread, in order: a file chooser gets
	 * the file given, an option pane the option given (e.g. JOptionPane.NO_OPTION).
	 */
	public static void answerDialogs(Object... answers) {
		// Returns at once; the dialogs appear later, while the calling job blocks on them.
		Thread t = new Thread(() -> {
			int next = 0;
			// Gives up after 20 seconds; answers not used by then are dropped.
			long deadline = System.currentTimeMillis() + 20000;
			while (next < answers.length && System.currentTimeMillis() < deadline) {
				for (Window w : Window.getWindows()) {
					// Only showing dialogs count; the main frame and closed dialogs are skipped.
					if (!(w instanceof JDialog) || !w.isShowing())
						continue;
					Object answer = answers[next];
					JFileChooser chooser = find((Container) w, JFileChooser.class);
					JOptionPane pane = find((Container) w, JOptionPane.class);
					// A file answer goes only to a chooser. A window with no matching component is
					// skipped without using up the answer.
					if (chooser != null && answer instanceof File) {
						// Swing components are changed on the event thread, not on this one.
						SwingUtilities.invokeLater(() -> {
							chooser.setSelectedFile((File) answer);
							chooser.approveSelection();
						});
					} else if (pane != null) {
						SwingUtilities.invokeLater(() -> pane.setValue(answer));
					} else
						continue;
					next++;
					// Waits for the dialog to close, so the next answer never goes to the same
					// dialog.
					while (w.isShowing())
						pause();
				}
				pause();
			}
		});
		// A daemon thread, so one still waiting cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	private static void pause() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static <T> T find(Container root, Class<T> type) {
		// Depth first with the root checked first; the first match is returned.
		if (type.isInstance(root))
			return type.cast(root);
		for (java.awt.Component c : root.getComponents())
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null)
					return found;
			}
		return null;
	}
}
