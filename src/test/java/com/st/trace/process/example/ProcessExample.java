package com.st.trace.process.example;

import com.st.trace.process.ProcessActivator;
import com.st.trace.process.ProcessMonitorThread;
import com.st.trace.process.ProcessStatusManager;
import com.st.trace.process.ProcessStatusMonitorListener;
import com.st.trace.process.ProcessUtils;
import com.st.trace.process.streams.FileStreamPrinter;
import com.st.trace.process.streams.StreamPrinterThread;
import com.st.trace.process.streams.SysoutStreamPrinter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.osgi.framework.log.FrameworkLog;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.eclipse.ui.ISourceProviderListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.service.prefs.Preferences;

/**
 * Example host: plays Eclipse's part, then uses the plug-in as a client plug-in would.
 * <p>
 * It boots the real OSGi framework, Equinox, with the core runtime bundles, but no workbench:
 * org.eclipse.ui's own requirements (the batik and org.w3c.css.sac bundles, a Declarative Services
 * runtime) are not served as bundles, so the plug-in's own bundle can't be resolved there.
 * ProcessActivator is therefore created here and started with the framework's BundleContext, as
 * Eclipse would start it with its own.
 * <p>
 * Usage: ProcessExample command [arguments...]
 */
public class ProcessExample {

	/**
	 * One framework per JVM, shared by every test. boot is synchronized to start it only once.
	 */
	private static Framework framework;

	/**
	 * A client plug-in's status manager, with its own variable names.
	 */
	public static class StatusManager extends ProcessStatusManager {
		@Override
		public String getId() {
			return("example.process");
		}

		@Override
		public String getRunningId() {
			return("example.process.running");
		}
	}

	/**
	 * Boots Equinox once and starts a ProcessActivator on it when none is running; returns the
	 * context it was started with.
	 */
	public static synchronized BundleContext boot() throws Exception {
		if(framework == null) {
			final Map<String, String> config = new HashMap<String, String>();
			// A new storage directory each time, so no bundle state is left over from an earlier
			// run.
			config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("equinox").toString());
			// One class space for the bundles and this example.
			config.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
			// With boot delegation on "*", bundles load through the framework's loader. So they
			// and this example see the same classes, including ProcessActivator's.
			config.put("osgi.parentClassloader", "fwk");
			framework = new EquinoxFactory().newFramework(config);
			framework.start();
			Bundle bundle = null;
			// Each bundle is installed from the jar holding one of its classes; the runtime comes last.
			for(Class<?> c : new Class<?>[] { IStatus.class, Job.class, IExtensionRegistry.class, IEclipsePreferences.class,
					Preferences.class, IContentTypeManager.class, IApplication.class, Platform.class }) {
				// The location is the jar or directory on the class path that holds the class.
				bundle = framework.getBundleContext().installBundle(c.getProtectionDomain().getCodeSource().getLocation().toString());
			}
			// Only the last bundle, the runtime, is started here.
			bundle.start();
		}
		// Tests stop the activator, so this starts a new one even when the framework is already
		// up.
		if(ProcessActivator.getDefault() == null) {
			new ProcessActivator().start(framework.getBundleContext());
		}
		return(framework.getBundleContext());
	}

	/**
	 * The platform log that logCaughtException writes to.
	 */
	public static File logFile() {
		final BundleContext context = framework.getBundleContext();
		return(context.getService(context.getServiceReference(FrameworkLog.class)).getFile());
	}

	public static void main(String[] args) throws Exception {
		final BundleContext context = boot();
		try {
			run(args);
		} finally {
			// The activator is stopped before the framework, so its default is cleared while its
			// context is still valid.
			ProcessActivator.getDefault().stop(context);
			framework.stop();
			// 0 waits with no time limit.
			framework.waitForStop(0);
		}
	}

	private static void run(String[] args) throws Exception {
		final ProcessStatusManager status = new StatusManager();
		// Listens as the workbench does.
		status.addSourceProviderListener(new ISourceProviderListener() {
			@Override
			public void sourceChanged(int sourcePriority, String sourceName, Object sourceValue) {
				System.out.println(sourceName + " = " + sourceValue);
			}

			@Override
			@SuppressWarnings("rawtypes")
			public void sourceChanged(int sourcePriority, Map sourceValuesByName) {
				System.out.println(sourceValuesByName);
			}
		});

		final Process process;
		try {
			process = new ProcessBuilder(args).start();
		} catch(IOException e) {
			ProcessActivator.getDefault().logCaughtException(e);
			System.out.println("Could not start " + args[0] + "; logged to " + logFile());
			return;
		}
		final ProcessMonitorThread monitor = new ProcessMonitorThread("monitor", process);
		monitor.addListener(new ProcessStatusMonitorListener(status));
		// stderr is saved to a file and shown at the end, while stdout is printed as it comes.
		final File errors = File.createTempFile("stderr", ".txt");
		final StreamPrinterThread out = new StreamPrinterThread("stdout", process.getInputStream(), new SysoutStreamPrinter());
		final StreamPrinterThread err = new StreamPrinterThread("stderr", process.getErrorStream(), new FileStreamPrinter(errors));
		// The readers start right after the monitor, so the process never blocks on a full pipe.
		monitor.start();
		out.start();
		err.start();

		final String name = new File(args[0]).getName();
		// Taken while the process may still run. A command that ends quickly may already be gone
		// and missing from the list.
		System.out.println("PIDs of " + name + ": " + ProcessUtils.getPIDs(name));

		// All three must end before the error file is read, since the file printer writes what it
		// holds when its stream ends.
		monitor.join();
		out.join();
		err.join();
		System.out.println("Error output, in " + errors + ":");
		System.out.print(new String(Files.readAllBytes(errors.toPath())));
	}
}
