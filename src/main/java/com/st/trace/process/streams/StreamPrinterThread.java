/*
 * Thread that copies a text stream line by line into an IStreamPrinter: first the optional title,
 * split on newlines, then each line it reads, passed through modifyText. When the stream ends or
 * an I/O error occurs, it closes the stream and then the printer in a finally block, logging any
 * failure.
 */
package com.st.trace.process.streams;

import com.st.trace.process.ProcessActivator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamPrinterThread extends Thread {
	
	private BufferedReader stream;
	private final IStreamPrinter printer;
	private String title;
	
	public StreamPrinterThread(String name, InputStream stream, IStreamPrinter printer) {
		this(name, stream, printer, null);
	}
	public StreamPrinterThread(String name, InputStream stream, IStreamPrinter printer, String title) {
		super(name);
		// Decodes with the platform default charset.
		this.stream = new BufferedReader(new InputStreamReader(stream));
		this.printer = printer;
		this.title = title;
	}
	
	@Override
	public void run() {
		if(stream == null) {
			return;
		}
		
		try {
			String line = null;
			
			if(title != null) {
				for(String titleLine : title.split("\n")) {
					printer.println(titleLine);
				}
			}
			
			// readLine blocks until it has a full line or reaches end of stream, and strips the
			// line terminator, which println adds back.
			while((line = stream.readLine()) != null) {
				printer.println(printer.modifyText(line));
			}
		} catch (IOException e) {
			ProcessActivator.getDefault().logCaughtException(e);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				ProcessActivator.getDefault().logCaughtException(e);
			}
			// A separate try ensures the printer is still closed when closing the stream fails.
			try{
				printer.close();
			} catch(Exception e) {
				ProcessActivator.getDefault().logCaughtException(e);
			}
		}
	}
}
