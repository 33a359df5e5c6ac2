package ustc.lfr.ftp.fileoperator;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a url in the background to <external storage>/<dir>/<pkg>.<v_code><ext>; the percent
 * done of each download is kept under its pkg and v_code.
 */
public class FileDownloader {
	/**
	 * Download threads write while request threads read, so the map is concurrent. It is static
	 * and shared by all downloads, and entries are never removed.
	 */
	private static Map<String, Integer> conditions = new ConcurrentHashMap<String, Integer>();

	public FileDownloader(final String url, String dir, String pkg, int v_code, String ext) {
		// Both the file name and the progress key, e.g. com.example.game, 3 and ".apk" give
		// com.example.game.3.apk. A second download of the same key resets progress to 0 and
		// overwrites the file.
		final String key = pkg + "." + v_code;
		final File folder = new File(Environment.getExternalStorageDirectory(), dir);
		final File target = new File(folder, key + ext);
		// Set before the thread starts, so a query right after the constructor sees 0 and not -1.
		conditions.put(key, 0);
		new Thread() {
			public void run() {
				try {
					folder.mkdirs();
					URLConnection con = new URL(url).openConnection();
					long length = con.getContentLengthLong();
					InputStream in = con.getInputStream();
					OutputStream out = new FileOutputStream(target);
					byte[] buf = new byte[8192];
					long done = 0;
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						if (length > 0) {
							// Capped at 99 so that only a finished file reports 100, e.g. 4096 of
							// 8192 bytes gives 50. With no known length it stays 0 until the end.
							conditions.put(key, (int) Math.min(99, done * 100 / length));
						}
					}
					out.close();
					in.close();
					// Set only after both streams close, so 100 means the file is fully written.
					conditions.put(key, 100);
				} catch (Exception e) {
					e.printStackTrace();
					// A failure reports -1, the same as an unknown download.
					conditions.put(key, -1);
				}
			}
		}.start();
	}

	/**
	 * Percent done of that download, 100 when complete, -1 when it is unknown or failed.
	 */
	public static int queryCondition(String pkg, int v_code) {
		Integer condition = conditions.get(pkg + "." + v_code);
		return condition == null ? -1 : condition;
	}
}
