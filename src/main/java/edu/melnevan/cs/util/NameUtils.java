/*
 * Holds a static JDT NameLookup built from null arguments, and a main that only constructs a Path.
 */
package edu.melnevan.cs.util;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.core.NameLookup;

public class NameUtils {

	public static NameLookup nlu = new NameLookup(null, null, null, null, null);
	
	public static void main(String[] args) {
		new Path("d:\\Research\\test");
	}
}
