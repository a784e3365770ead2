package com.st.trace.process.streams;

/**
 * A cached stream printer which flushes its buffer to the standard output.
 */
public class SysoutStreamPrinter extends CachedStreamPrinter {
	
	/**
	 * Standard output is left open.
	 */
	@Override
	public void closePrinter() {

	}
	
	@Override
	public void printCache(String cache) {
		System.out.print(cache);
	}
}
