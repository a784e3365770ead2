/*
 * Background thread that tells its listeners a process has launched, blocks until the process
 * exits, then tells them it has terminated. Listeners are kept in insertion order without
 * duplicates, and every callback runs on this thread, not on the caller's.
 */
package com.st.trace.process;

import java.util.LinkedHashSet;
import java.util.Set;

public class ProcessMonitorThread extends Thread {

	private final Set<IProcessMonitorListener> listeners;
	private Process process;
	
	public ProcessMonitorThread(String name, Process p) {
		super(name);
		process = p;
		listeners = new LinkedHashSet<IProcessMonitorListener>();
	}
	
	@Override
	public void run() {
		
		notifyPostLaunch();
		
		try {
			process.waitFor();
		} catch(InterruptedException e) {
			ProcessActivator.getDefault().logCaughtException(e);
			return;
		} finally {
			// Runs in finally, so listeners still hear of termination when the wait is interrupted
			// and the method returns early.
			notifyPostTerminate();
		}
	}
	
	/**
	 * Returns false when the same listener is already registered.
	 */
	public boolean addListener(IProcessMonitorListener listener) {
		return listeners.add(listener);
	}
	
	public boolean removeListener(IProcessMonitorListener listener) {
		return listeners.remove(listener);
	}
	
	protected void notifyPostLaunch() {
		for(IProcessMonitorListener listener : listeners) {
			listener.postLaunch(process);
		}
	}
	
	protected void notifyPostTerminate() {
		for(IProcessMonitorListener listener : listeners) {
			listener.postTerminate(process);
		}
	}
}
