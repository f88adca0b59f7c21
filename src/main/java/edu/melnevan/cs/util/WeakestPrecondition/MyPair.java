package edu.melnevan.cs.util.WeakestPrecondition;

/**
 * An immutable pair of two values, used for example to hold an expression together with the
 * expression that replaces it.
 */
public class MyPair<A, B> {
	/**
	 * The fields are final, but the values are stored as given, so a mutable value can still
	 * change. Pairs compare by identity, since equals is not overridden.
	 */
	private final A first;
	private final B second;

	public MyPair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}
}
