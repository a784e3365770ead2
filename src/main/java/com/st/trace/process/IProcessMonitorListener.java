/*
 * Callbacks that ProcessMonitorThread runs on its own thread: one before it waits on a process,
 * one after the wait ends.
 */
package com.st.trace.process;

public interface IProcessMonitorListener {
	public void postLaunch(Process p);
	public void postTerminate(Process p);
}
