/*
 * Declares a single query that returns the path to an executable as a string.
 */
package com.st.trace.process;

public interface IExecutableFinder {
	public String getExecutablePath();
}
