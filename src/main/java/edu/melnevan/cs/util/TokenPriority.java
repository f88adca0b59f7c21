/*
 * Ranks operator token codes by binding strength, a smaller number binding tighter ("[", "@" and
 * "->" rank 1, "||" 8, condition 10), and compares two tokens by rank.
 */
package edu.melnevan.cs.util;

public class TokenPriority{
	
	/**
	 * Unknown codes reach assert(false), which throws only when assertions are enabled; otherwise
	 * 0 is returned.
	 */
	public static int getPriority(int tokeType, boolean isRightOpnd) {
		switch(tokeType) {
		case 17: // [
		case 40: // @
		case 43: // ->
			return 1;
		case 21: // +
		case 22: // -
		case 26: // =>
			return 4;
		case 23: // *
		case 24: // /
			return 3;
		case 25: // &&
			return 7;
		case 27: // ||
			return 8;
		case 28: // >=
		case 29: // <=
		case 34: // >
		case 35: // <
			return 5;
		case 30: // !=
		case 31: // ==
		case 36: // isIn
			return 6;
		case 37: // condition
			return 10;
		case 41: // &
			return 2;
		default:
			assert(false);
		}
		return 0;
	}
	
	/**
	 * whether first token lower priority than second token
	 * @param firstToken
	 * @param secondToken
	 * @return
	 */
	public static boolean isLessPriority(int firstToken, int secondToken, boolean isRightOpnd) {
		// True when the first rank number is larger: "+" (21, rank 4) against "*" (23, rank 3)
		// gives true.
		if(getPriority(firstToken, isRightOpnd) > getPriority(secondToken, isRightOpnd))
			return true;
		return false;
	}
	
	/**
	 * Equal ranks, such as "+" and "-", give false here and in isLessPriority.
	 */
	public static boolean isHighPriority(int firstToken, int secondToken, boolean isRightOpnd) {
		if(getPriority(firstToken, isRightOpnd) < getPriority(secondToken, isRightOpnd))
			return true;
		return false;
	}
}
