package edu.melnevan.cs.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The filter that every project walk lists its java files and sub-folders with.
 */
public class DirFilterTest {
	@Test
	public void matchesTheWholeNameOnly() {
		// The unescaped dot matches any character. The pattern must match the whole name,
		// case-sensitively.
		DirFilter filter = new DirFilter("\\w+.java");
		assertTrue(filter.accept(null, "Counter.java"));
		assertTrue(filter.accept(null, "sub.java"));
		assertFalse(filter.accept(null, "Counter.java.bak"));
		assertFalse(filter.accept(null, "my-file.java"));
		assertFalse(filter.accept(null, "Counter.JAVA"));
	}
}
