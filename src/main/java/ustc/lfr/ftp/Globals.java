package ustc.lfr.ftp;

import android.content.Context;

/**
 * Values shared across the app; context is set by JettyService when it starts.
 */
public class Globals {
	/**
	 * Null until JettyService.onCreate runs. ApkUtil and Phonestatus dereference it, so they need
	 * the service created first.
	 */
	public static Context context;
}
