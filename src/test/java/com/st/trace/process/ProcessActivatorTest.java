/*
 * Checks ProcessActivator on the Equinox framework that ProcessExample.boot starts before each
 * test: start must publish the instance as getDefault and stop must clear it, and
 * logCaughtException must append error entries to the platform log.
 */
package com.st.trace.process;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.st.trace.process.example.ProcessExample;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * The activator's lifecycle and its error log, on the example's platform.
 */
public class ProcessActivatorTest {

	private BundleContext context;

	@Before
	public void boot() throws Exception {
		context = ProcessExample.boot();
	}

	@Test
	public void startSetsAndStopClearsDefault() throws Exception {
		final ProcessActivator activator = new ProcessActivator();
		// Boot has already started an activator, so this start must replace the default with the
		// new instance.
		activator.start(context);
		assertSame(activator, ProcessActivator.getDefault());
		activator.stop(context);
		assertNull(ProcessActivator.getDefault());
	}

	@Test
	public void logCaughtExceptionWritesErrorToPlatformLog() throws Exception {
		ProcessActivator.getDefault().logCaughtException(new IllegalStateException("broken job 42"));
		ProcessActivator.getDefault().logCaughtException(new IllegalStateException());

		final String log = new String(Files.readAllBytes(ProcessExample.logFile().toPath()));
		// Severity 4 is IStatus.ERROR. The log builds up across tests, so the test checks only
		// that the text is contained in it.
		assertTrue(log, log.contains("!ENTRY com.st.trace.process 4 0"));
		assertTrue(log, log.contains("!MESSAGE Caught exception: broken job 42"));
		assertTrue(log, log.contains("!MESSAGE Caught exception: (No message, see the log for more information)"));
	}
}
