/*
 * Runs short real processes, true and sleep, and checks three things: that ProcessMonitorThread
 * tells its listeners of launch and termination in order, that ProcessStatusMonitorListener turns
 * those events into source changes on a ProcessStatusManager, and that terminate ends a live
 * process. The recorders and the source listener all append to the shared events list, and each
 * test compares it with the expected sequence.
 */
package com.st.trace.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.st.trace.process.example.ProcessExample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.ISourceProviderListener;
import org.junit.Before;
import org.junit.Test;

/**
 * ProcessMonitorThread's listeners, and the status manager they drive, over real processes.
 */
public class ProcessMonitorTest {

	/**
	 * JUnit creates a new instance for each test, so events and the manager start empty each time.
	 */
	private final List<String> events = new ArrayList<String>();

	private final ProcessStatusManager manager = new ProcessExample.StatusManager();

	@Before
	public void boot() throws Exception {
		ProcessExample.boot();
	}

	private IProcessMonitorListener recorder(final String name, final Process expected) {
		return(new IProcessMonitorListener() {
			@Override
			public void postLaunch(Process p) {
				// A failed assertion here throws on the monitor thread, not on the test's thread,
				// so it shows only as a missing entry in events.
				assertSame(expected, p);
				events.add(name + " launched");
			}

			@Override
			public void postTerminate(Process p) {
				assertSame(expected, p);
				assertFalse(p.isAlive());
				events.add(name + " terminated");
			}
		});
	}

	@Test
	public void listenersToldOnceInOrderAddedUnlessRemoved() throws Exception {
		final Process process = new ProcessBuilder("true").start();
		final ProcessMonitorThread monitor = new ProcessMonitorThread("monitor", process);
		final IProcessMonitorListener first = recorder("first", process);
		final IProcessMonitorListener removed = recorder("removed", process);
		monitor.addListener(first);
		monitor.addListener(removed);
		monitor.addListener(recorder("second", process));
		// first is added twice, and removed is taken out before start. The expected list shows one
		// call each for first and second, in the order they were first added.
		monitor.addListener(first);
		monitor.removeListener(removed);
		monitor.start();
		monitor.join();
		assertEquals(Arrays.asList("first launched", "second launched", "first terminated", "second terminated"), events);
	}

	@Test
	public void statusManagerFollowsMonitoredProcess() throws Exception {
		final List<Map<?, ?>> states = new ArrayList<Map<?, ?>>();
		manager.addSourceProviderListener(new ISourceProviderListener() {
			@Override
			public void sourceChanged(int sourcePriority, String sourceName, Object sourceValue) {
				events.add(sourceName + "=" + sourceValue);
				states.add(manager.getCurrentState());
			}

			@Override
			@SuppressWarnings("rawtypes")
			public void sourceChanged(int sourcePriority, Map sourceValuesByName) {
			}
		});
		final ProcessMonitorThread monitor = new ProcessMonitorThread("monitor", new ProcessBuilder("true").start());
		monitor.addListener(new ProcessStatusMonitorListener(manager));
		monitor.start();
		monitor.join();

		final Map<String, String> running = new HashMap<String, String>();
		running.put("example.process", "TRUE");
		running.put("example.process.running", "TRUE");
		// Only the running variable flips to FALSE; example.process stays TRUE in both snapshots.
		final Map<String, String> ended = new HashMap<String, String>(running);
		ended.put("example.process.running", "FALSE");
		assertEquals(Arrays.asList("example.process.running=TRUE", "example.process.running=FALSE"), events);
		assertEquals(Arrays.asList(running, ended), states);
		assertNull(manager.getProcess());
	}

	@Test
	public void terminateDestroysRunningProcess() throws Exception {
		final Process process = new ProcessBuilder("sleep", "30").start();
		manager.setProcess(process);
		manager.terminate(true);
		// This is checked right after terminate returns, so terminate(true) is expected to have
		// ended the process by then.
		assertFalse(process.isAlive());
		assertNull(manager.getProcess());
		assertFalse(manager.isRunning());
	}
}
