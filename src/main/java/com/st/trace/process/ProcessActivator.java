/*
 * Bundle activator that keeps the running plug-in instance in a static field, set on start and
 * cleared on stop, so other classes reach the plug-in log through getDefault. logCaughtException
 * wraps any exception in an error status tagged with the plug-in id, writes it to that log and
 * returns it to the caller.
 */
package com.st.trace.process;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ProcessActivator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.st.trace.process";
	
	private static ProcessActivator plugin;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null from the moment stopping begins.
		plugin = null;
		super.stop(context);
	}
	
	public static ProcessActivator getDefault()  {
		return plugin;
	}
	
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	public IStatus logCaughtException(Exception e) {
		String msgStr = e.getMessage();
		// Some exceptions carry no message, so a fixed text keeps the status message from reading
		// as "null".
		if(msgStr == null) {
			msgStr = "(No message, see the log for more information)";
		}
		IStatus ret = new Status(IStatus.ERROR, PLUGIN_ID, "Caught exception: " + msgStr, e);
		getLog().log(ret);
		return ret;	
	}
}
