/*
 * Batches output: print and println append to a shared buffer under its lock and schedule one
 * system job, which passes the whole buffer to printCache and empties it. Subclasses supply
 * printCache and closePrinter. close cancels the pending job, flushes what is left and then calls
 * closePrinter.
 */
package com.st.trace.process.streams;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Buffers printed text and hands it to {@link #printCache(String)} from a delayed system job.
 */
public abstract class CachedStreamPrinter implements IStreamPrinter {

	/**
	 * In milliseconds, as passed to Job.schedule.
	 */
	public final static long DEFAULT_REFRESH_DELAY = 40;
	
	private long refreshDelay = DEFAULT_REFRESH_DELAY;
	private final StringBuilder cache = new StringBuilder();
	private final Job flushJob;
	
	public CachedStreamPrinter() {
		flushJob = new Job("Printing cached data") {	
			@Override
			public IStatus run(IProgressMonitor monitor) {
				flush();
				return Status.OK_STATUS;
			}
		};
		flushJob.setSystem(true);
	}
	
	private void delayedFlush() {
			flushJob.schedule(refreshDelay);
	}
		
	private void flush() {
		// Holding the lock during printCache keeps writers out, so no append can land between
		// toString and setLength and be lost.
		synchronized (cache) {
			printCache(cache.toString());
			cache.setLength(0);
		}		
	}
	
	public long getRefreshDelay() {
		return refreshDelay;
	}
	
	public void setRefreshDelay(long refreshDelay) {
		// Only flushes scheduled after this call use the new delay.
		this.refreshDelay = refreshDelay;
	}
	
	@Override
	public void print(String modLine) {
		synchronized (cache) {
			cache.append(modLine);
		}
		
		delayedFlush();
	}

	@Override
	public void println(String modLine) {
		synchronized (cache) {
			cache.append(modLine).append("\n");
		}
		
		delayedFlush();
	}

	/**
	 * Final operations: Make sure that all cached data has been printed.
	 */
	@Override
	public void close() {
		// Cancelling drops any pending scheduled flush, so the remaining text is printed right
		// here instead.
		flushJob.cancel();
		
		flush();
		closePrinter();
	}
	
	@Override
	public String modifyText(String line) {
		// Identity by default; StreamPrinterThread passes each line it reads through this before
		// println.
		return line;
	}
	
	public abstract void closePrinter();
	
	public abstract void printCache(String cache);
}
