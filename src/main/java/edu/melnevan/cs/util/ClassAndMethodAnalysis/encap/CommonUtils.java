package edu.melnevan.cs.util.ClassAndMethodAnalysis.encap;

import java.io.PrintStream;

/**
 * Output of the encapsulation report. Like the program's other analyses, the report goes to the
 * console: openWriter takes the standard output current at that moment, and print/println fall
 * back to System.out when no report is open, so they are safe outside an open/close pair.
 */
public class CommonUtils {
	private static PrintStream writer = null;

	/**
	 * Starts a report; calling it again while one is open only restarts on the current standard
	 * output.
	 */
	public static void openWriter() {
		// System.out is captured now, so a later System.setOut does not redirect an open report.
		writer = System.out;
	}

	public static void print(String str) {
		(writer != null ? writer : System.out).print(str);
	}

	public static void println(String str) {
		(writer != null ? writer : System.out).println(str);
	}

	/**
	 * Flushes and ends the report; the console stream itself stays open.
	 */
	public static void closeWriter() {
		if (writer != null)
			writer.flush();
		// After closing, print and println write to whatever System.out is at the time of each
		// call.
		writer = null;
	}

	/**
	 * Diagnostic messages go to standard error, whether or not a report is open.
	 */
	public static void debug(String msg) {
		System.err.println(msg);
	}
}
