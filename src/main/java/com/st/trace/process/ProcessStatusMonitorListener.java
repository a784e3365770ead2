/*
 * Bridges monitor events to a status manager: launch attaches the process and termination detaches
 * it, so the running variable follows the process's lifetime.
 */
package com.st.trace.process;

public class ProcessStatusMonitorListener implements IProcessMonitorListener {

	private final ProcessStatusManager statusMgr;
	
	public ProcessStatusMonitorListener(ProcessStatusManager statusMgr) {
		this.statusMgr = statusMgr;
	}
	
	@Override
	public void postTerminate(Process p) {
		statusMgr.setProcess(null);
	}

	@Override
	public void postLaunch(Process p) {
		statusMgr.setProcess(p);
	}

}
