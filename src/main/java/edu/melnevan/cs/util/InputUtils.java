/*
 * Wraps a string's bytes, encoded in the platform default charset, in an in-memory stream.
 */
package edu.melnevan.cs.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Utilities for string and inputstream
 *
 */
public class InputUtils {
	public static InputStream String2InputStream(String text) {
		InputStream stream = new ByteArrayInputStream(text.getBytes());
		return stream;
	}
}
