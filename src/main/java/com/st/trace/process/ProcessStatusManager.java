/*
 * Eclipse source provider that publishes two workbench variables: one under getId that is always
 * TRUE, and one under getRunningId that says whether a process is attached. setProcess updates the
 * process and the running flag together and fires a change for the running variable. terminate
 * destroys the attached process and detaches it, and dispose calls terminate without waiting.
 */
package com.st.trace.process;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

public abstract class ProcessStatusManager extends AbstractSourceProvider {

	public static final String VAL_TRUE = "TRUE";
	public static final String VAL_FALSE = "FALSE";
	
    /**
     * Built during field initialisation, so subclass getId and getRunningId run before the
     * subclass constructor and cannot rely on subclass fields.
     */
    private final String[] providedSourceNames = new String[] { getId(), getRunningId() };
    private Process process = null;
    private boolean running = false;
	
	@Override
	public void dispose() {
		terminate(false);
	}
	
	public void terminate(boolean waitFor) {
		if(process != null) {
			process.destroy();
			
			// With waitFor false, destroy is only requested, and the process may still be alive
			// when it is detached.
			if(waitFor) {
				try {
					process.waitFor();
				} catch(Exception e) {
					ProcessActivator.getDefault().logCaughtException(e);
				}
			}
			// Detaching fires FALSE for the running variable.
			setProcess(null);
		}		
	}

	
	@Override
	public Map<?, ?> getCurrentState() {
		final Map<String,String> currentState = new HashMap<String, String>(1);
		currentState.put(providedSourceNames[0], VAL_TRUE);
		currentState.put(providedSourceNames[1], running ? VAL_TRUE : VAL_FALSE);
		return currentState;
	}
	
	@Override
	public String[] getProvidedSourceNames() {
		return providedSourceNames;
	}
	

	public void setProcess(Process p) {
		process = p;
		// A null process means not running, so setProcess(null) fires FALSE and setProcess(p)
		// fires TRUE.
		running = process != null;
		String value = running ? VAL_TRUE : VAL_FALSE;
		fireSourceChanged(ISources.WORKBENCH, providedSourceNames[1], value);	
	}
	
	public abstract String getRunningId();
	
	public boolean isRunning() {
		return running;
	}
	
	public Process getProcess() {
		return process;
	}
	
	public abstract String getId();
}
