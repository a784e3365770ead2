package com.st.trace.process.streams;

import com.st.trace.process.ProcessActivator;

import java.io.File;
import java.io.PrintStream;

/**
 * Cached printer writing to a file; if opening fails, output is dropped silently after logging.
 */
public class FileStreamPrinter extends CachedStreamPrinter {
	
	private PrintStream ps;
	private final File file;
	
	public FileStreamPrinter(File dumpFile) {
		file = dumpFile;
		
		// Prepare the log file
		try {
			ps = new PrintStream(dumpFile);
		} catch(Exception e) {
			ProcessActivator.getDefault().logCaughtException(e);
			ps = null;
		}
	}
	
	@Override
	public void closePrinter() {
		if(ps != null) {
			ps.close();
			// Nulled so later flushes and repeat closes do nothing.
			ps = null;
		}
	}
	
	@Override
	public void printCache(String cache) {
		if(ps != null) {
			// print() is prefered to println() since we build ourselves up the newlines in a buffered way
			ps.print(cache);
		}
	}
	
	public PrintStream getPs() {
		return ps;
	}
	
	public File getFile() {
		return file;
	}
}
