/*
 * File chooser filter that accepts every directory, so the user can still navigate, and every file
 * whose upper-cased name ends in JAVA.
 */
package edu.melnevan.cs.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class JavaFileFilter extends FileFilter {
		private final String exts = "JAVA";

		private String description = "java source files";

		public boolean accept(File file) {
			if (file.isDirectory()) {
				return true;
			}

			// Upper-casing makes the test case-insensitive, so both Foo.java and Foo.JAVA pass.
			String fileName = file.getName().toUpperCase();
			if (fileName.endsWith(exts)) {
				return true;
			}
			return false;
		}

		public String getDescription() {
			return description;
		}

		public String getEnds() {
			return exts;
		}
}
