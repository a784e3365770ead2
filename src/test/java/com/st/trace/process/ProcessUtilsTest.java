/*
 * Checks that ProcessUtils.getPIDs matches processes by exact executable name, using two copies of
 * /bin/sleep started under a name no other process has.
 */
package com.st.trace.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.st.trace.process.example.ProcessExample;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * ProcessUtils.getPIDs on this machine's platform, after the example's boot.
 */
public class ProcessUtilsTest {

	@Before
	public void boot() throws Exception {
		ProcessExample.boot();
	}

	@Test
	public void getPIDsFindsEveryProcessOfThatNameOnly() throws Exception {
		// A copy of sleep under a short name of the test's own.
		final String name = "slp" + ProcessHandle.current().pid();
		final File sleep = new File(Files.createTempDirectory("pids").toFile(), name);
		Files.copy(Paths.get("/bin/sleep"), sleep.toPath());
		assertTrue(sleep.setExecutable(true));
		final Process first = new ProcessBuilder(sleep.getPath(), "30").start();
		final Process second = new ProcessBuilder(sleep.getPath(), "30").start();
		try {
			final List<Integer> pids = ProcessUtils.getPIDs(name);
			assertEquals(2, pids.size());
			assertTrue(pids.contains((int) first.pid()));
			assertTrue(pids.contains((int) second.pid()));
			// A longer query must find nothing, even though the real name is its prefix.
			assertTrue(ProcessUtils.getPIDs(name + "x").isEmpty());
		} finally {
			// The processes are destroyed in finally so they don't outlive a failed assertion.
			first.destroy();
			second.destroy();
		}
	}
}
