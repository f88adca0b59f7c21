/*
 * Derives the owning type from a method id: with an argument list it scans back from the last '('
 * to the nearest '.', so "p.C.m(int)" gives "p.C", otherwise it cuts at the last '.'.
 * findPrevProgramPoint returns null for any input.
 */
package edu.melnevan.cs.util;

import edu.melnevan.cs.model.ProgramPoint;
import edu.melnevan.cs.model.Project;
import edu.melnevan.cs.ui.Demo;

public class ProgramPointModifyUtils {
	public static ProgramPoint findPrevProgramPoint(ProgramPoint currentPPT) {
		return findPrevProgramPoint(Demo.project, currentPPT);
	}

	private static ProgramPoint findPrevProgramPoint(Project proj,
			ProgramPoint currentPPT) {

		return null;
	}

	public static String findIfOrCidByMethodId(String methodId) {
		String ret = null;
		if (methodId.contains("(")) {
			int pos = methodId.lastIndexOf('(');
			while (pos >= 0) {
				char ch = methodId.charAt(pos);
				if (ch == '.') {
					break;
				} else {
					--pos;
				}
			}
			// If no '.' comes before the '(', the scan ends at -1 and null is returned.
			if (pos >= 0) {
				ret = methodId.substring(0, pos);
			}
		} else {
			int pos = methodId.lastIndexOf(".");
			ret = methodId.substring(0, pos);
		}
		return ret;
	}
}
