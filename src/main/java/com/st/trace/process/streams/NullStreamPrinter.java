/*
 * Discards all output; modifyText returns null, so println receives null and ignores it too.
 */
package com.st.trace.process.streams;

public class NullStreamPrinter implements IStreamPrinter {

	@Override
	public void print(String modLine) {
	}

	@Override
	public void println(String modLine) {
	}

	@Override
	public void close() {
	}

	@Override
	public String modifyText(String line) {
		return null;
	}
}
