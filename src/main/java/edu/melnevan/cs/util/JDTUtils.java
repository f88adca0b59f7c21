package edu.melnevan.cs.util;

import org.eclipse.jdt.core.dom.Expression;

/**
 * a util class for some JDT library related helpers that JDT does not provide
 *
 */
public class JDTUtils {
	/**
	 * check if a expression has side effects
	 */
	public static boolean hasSideEffect( Expression mexp ) {
		SideEffectVisitor sev = new SideEffectVisitor();
		mexp.accept(sev);
		return sev.hasSideEffect();
	}
}
