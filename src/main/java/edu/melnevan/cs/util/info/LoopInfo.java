/*
 * Holds the running counts collected by LoopInfoVisitor: methods seen, plus loops in total and by
 * kind (basic for, enhanced for, while, do-while). Every counter starts at zero and can only be
 * read or incremented by one; there is no reset, so each gathering run needs a fresh instance. The
 * counts depend entirely on when callers invoke the increment methods.
 */
package edu.melnevan.cs.util.info;

public class LoopInfo {
	//count
	private int methodCount = 0;
	private int loopMethodCount = 0;
	private int forloopMethodCount = 0;
	private int whileloopMethodCount = 0;

	private int basicForloopMethodCount = 0;
	private int enhancedForloopMethodCount = 0;
	private int dowhileloopMethodCount = 0;

	public LoopInfo() {

	}

	public int getMethodCount() {
		return methodCount;
	}

	public void incMethodCount() {
		methodCount++;
	}

	public int getLoopMethodCount() {
		return loopMethodCount;
	}

	public void incLoopMethodCount() {
		loopMethodCount++;
	}

	public int getForloopMethodCount() {
		return forloopMethodCount;
	}

	public void incForloopMethodCount() {
		forloopMethodCount++;
	}

	public int getWhileloopMethodCount() {
		return whileloopMethodCount;
	}

	public void incWhileloopMethodCount() {
		whileloopMethodCount++;
	}

	public int getBasicForloopMethodCount() {
		return basicForloopMethodCount;
	}

	public void incBasicForloopMethodCount() {
		basicForloopMethodCount++;
	}

	public int getEnhancedForloopMethodCount() {
		return enhancedForloopMethodCount;
	}

	public void incEnhancedForloopMethodCount() {
		enhancedForloopMethodCount++;
	}

	public int getDowhileloopMethodCount() {
		return dowhileloopMethodCount;
	}

	public void incDowhileloopMethodCount() {
		dowhileloopMethodCount++;
	}

}
