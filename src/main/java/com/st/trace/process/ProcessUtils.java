/*
 * Looks up process ids by executable name, choosing a strategy from the platform OS string: on
 * win32 it runs the system tasklist tool and parses its CSV output, elsewhere it scans the /proc
 * file system. Both return a possibly empty list rather than throwing; a failing step is logged
 * and skipped.
 */
package com.st.trace.process;

import com.st.trace.process.streams.IStreamPrinter;
import com.st.trace.process.streams.StreamPrinterThread;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;

public class ProcessUtils {

	
	public static List<Integer> getPIDs(String processName) {
		if("win32".equals(Platform.getOS())) {
			return getPIDs_Windows(processName);
		} else {
			return getPIDs_Linux(processName);
		}
	}
	
	protected static List<Integer> getPIDs_Windows(String processName) {
		final List<Integer> result = new ArrayList<Integer>();
		
		// TODO: FIXME: Make it work if "SystemRoot" is not defined !
		final String sysRoot = System.getenv("SystemRoot");
		// Without SystemRoot or a tasklist executable there, the empty list is returned.
		if(sysRoot != null) {
			final File file = new File(sysRoot + File.separator + "System32" + File.separator + "tasklist.exe");
			if(file.isFile()) {
				ArrayList<String> cmdList = new ArrayList<String>();
				cmdList.add(file.getPath());
				// /NH drops the header row, /FO CSV selects comma-separated output, and /FI
				// filters by image name.
				cmdList.add("/NH");
				cmdList.add("/FO");
				cmdList.add("CSV");
				cmdList.add("/FI");
				cmdList.add("\"IMAGENAME eq " + processName + "\"");
				
				ProcessBuilder pb = new ProcessBuilder(cmdList);
				// Merging stderr into stdout sends error text to the same line parser, where rows
				// with too few columns are skipped.
				pb.redirectErrorStream(true);
				
				Process process;
				try {
					process = pb.start();

					StreamPrinterThread th = new StreamPrinterThread("", process.getInputStream(), new IStreamPrinter() {
						@Override
						public void println(String text) {
							// CSV columns: image name, PID, ...
							final String[] cols = text.split(",");
							// A row such as "app.exe","1234","Console",... gives cols[1] = "1234",
							// which becomes 1234 once the quotes are stripped.
							if(cols.length > 2) {
								try {
									int pid = Integer.parseInt(cols[1].replaceAll("\"", "").trim());
									result.add(pid);
								} catch(Exception e) {
									ProcessActivator.getDefault().logCaughtException(e);
								}
							}
						}
						
						@Override
						public void print(String text) {					
						}
						
						@Override
						public String modifyText(String line) {
							return(line);
						}
						
						@Override
						public void close() {
						}
					});
					th.start();
					// Joining the reader thread ensures every row has been added to result before
					// it is returned.
					th.join();

					process.waitFor();
				} catch(Exception e) {
					ProcessActivator.getDefault().logCaughtException(e);
				}				
			}
		}
		
		return(result);
	}
	
	protected static List<Integer> getPIDs_Linux(String processName) {
		final List<Integer> result = new ArrayList<Integer>();
		final File[] procDirs = new File("/proc").listFiles();
		if(procDirs != null) {
			for(File dir : procDirs) {
				// Each numbered folder is a process; comm holds its kernel name, at most 15 characters.
				if(dir.getName().matches("\\d+")) {
					try {
						// trim strips the newline that comm ends with; the comparison is exact and
						// case-sensitive.
						if(processName.equals(new String(Files.readAllBytes(new File(dir, "comm").toPath())).trim())) {
							result.add(Integer.parseInt(dir.getName()));
						}
					} catch(Exception e) {
						// A process can exit between listing and reading, so a failed read is
						// logged and the scan moves on.
						ProcessActivator.getDefault().logCaughtException(e);
					}
				}
			}
		}
		return(result);
	}
	
}
