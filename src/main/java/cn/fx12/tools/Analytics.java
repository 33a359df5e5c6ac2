package cn.fx12.tools;

import org.eclipse.jetty.util.Jetty;

/**
 * Stand-in for the analytics service, which can't be had here: each event is only written to the
 * log.
 */
public class Analytics {
	public static void Event(String event) {
		System.out.println("Analytics event: " + event);
	}

	public static void Event(String event, String label) {
		System.out.println("Analytics event: " + event + " label: " + label);
	}

	/**
	 * Major version of the Jetty that serves, e.g. 9 for "9.4.57.v20241219".
	 */
	public static int getJettyVersion() {
		// The dot is escaped because split takes a regex. A non-numeric first part throws
		// NumberFormatException.
		return Integer.parseInt(Jetty.VERSION.split("\\.")[0]);
	}

	/**
	 * The file's extension without the dot, "" when it has none.
	 */
	public static String getSuffix(String fileName) {
		int index = fileName.lastIndexOf('.');
		// The last dot counts: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc" and "name." gives
		// "".
		return index < 0 ? "" : fileName.substring(index + 1);
	}
}
