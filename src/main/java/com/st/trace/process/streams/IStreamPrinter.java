/*
 * Sink for lines read from a stream, with a per-line text transform and a final close step.
 */
package com.st.trace.process.streams;

public interface IStreamPrinter {
	public void print(String modLine);
	public void println(String modLine);
	public String modifyText(String line);
	public void close();
}
