/*
 * Tests StreamPrinterThread copying a stream line by line into an IStreamPrinter, along with the
 * null and file printers. The title goes first, stream lines pass through modifyText, and the
 * printer is closed at end of stream. A file printer must keep all its text, or log its failure to
 * open.
 */
package com.st.trace.process.streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.st.trace.process.example.ProcessExample;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * StreamPrinterThread and the printers it copies a process's output into.
 */
public class StreamPrintersTest {

	@Before
	public void boot() throws Exception {
		ProcessExample.boot();
	}

	@Test
	public void threadPrintsTitleThenModifiedLinesThenCloses() throws Exception {
		final List<String> printed = new ArrayList<String>();
		// The recording printer shows the title split into lines and printed unmodified, while
		// stream lines get the > prefix and go through println, never print.
		final StreamPrinterThread thread = new StreamPrinterThread("test", new ByteArrayInputStream("one\ntwo\n".getBytes()), new IStreamPrinter() {
			@Override
			public void print(String modLine) {
				printed.add("print " + modLine);
			}

			@Override
			public void println(String modLine) {
				printed.add(modLine);
			}

			@Override
			public String modifyText(String line) {
				return("> " + line);
			}

			@Override
			public void close() {
				printed.add("closed");
			}
		}, "Title\nSubtitle");
		thread.start();
		thread.join();
		assertEquals(Arrays.asList("Title", "Subtitle", "> one", "> two", "closed"), printed);
	}

	@Test
	public void nullPrinterDrainsProcessOutput() throws Exception {
		// More output than a pipe holds: the process ends only if it is all read.
		final Process process = new ProcessBuilder("seq", "200000").start();
		new StreamPrinterThread("null", process.getInputStream(), new NullStreamPrinter()).start();
		// waitFor returns false if the output is not drained within 20 seconds.
		assertTrue(process.waitFor(20, TimeUnit.SECONDS));
	}

	@Test
	public void filePrinterHoldsEveryLineAfterClose() throws Exception {
		final File file = File.createTempFile("printer", ".txt");
		final FileStreamPrinter printer = new FileStreamPrinter(file);
		printer.println("one");
		printer.print("two");
		// Waiting past the refresh delay lets a flush happen between writes. close must still
		// write the rest, and print adds no newline.
		Thread.sleep(2 * CachedStreamPrinter.DEFAULT_REFRESH_DELAY);
		printer.println(" three");
		printer.close();
		assertEquals("one\ntwo three\n", new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void filePrinterThatCannotOpenLogsAndWritesNothing() throws Exception {
		final File file = new File(Files.createTempDirectory("printer").toFile(), "missing/out.txt");
		final FileStreamPrinter printer = new FileStreamPrinter(file);
		// The missing parent directory makes the open fail and leaves the stream null, so println
		// and close must then do nothing.
		assertNull(printer.getPs());
		printer.println("lost");
		printer.close();
		assertFalse(file.exists());
		final String log = new String(Files.readAllBytes(ProcessExample.logFile().toPath()));
		// The logged exception message is expected to start with the file's path.
		assertTrue(log, log.contains("Caught exception: " + file.getPath()));
	}
}
