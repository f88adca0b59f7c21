package edu.melnevan.cs.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the files and folders whose whole name matches a regular expression.
 */
public class DirFilter implements FilenameFilter {
	private Pattern pattern;

	public DirFilter(String regex) {
		// An invalid expression throws PatternSyntaxException here, when the filter is built.
		pattern = Pattern.compile(regex);
	}

	public boolean accept(File dir, String name) {
		// matches() needs the whole name to match: "a.*" accepts "ab", while "b" does not accept
		// "ab".
		return pattern.matcher(name).matches();
	}
}
