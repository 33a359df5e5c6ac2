package cn.fx12.cable.service;

import java.util.Locale;

import cn.fx12.tools.Analytics;

public class StringUtil {
	private static final String[] UNITS = { "B", "KB", "MB", "GB" };

	/**
	 * A short human-readable size, e.g. 1536 gives "1.50 KB"; bytes stay whole.
	 */
	public static String formatSize(long bytes) {
		double size = bytes;
		int unit = 0;
		// Counting stops at GB, so a terabyte, 2^40 bytes, shows as "1024.00 GB".
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		if (unit == 0) {
			// The exact count is kept below 1024, e.g. 1023 gives "1023 B" while 1024 gives "1.00
			// KB".
			return bytes + " B";
		}
		// Locale.US keeps the decimal point a dot whatever the phone's language.
		return String.format(Locale.US, "%.2f %s", size, UNITS[unit]);
	}

	/**
	 * The file's type for its icon, from its extension; "file" when none is known.
	 */
	public static String getFileType(String fileName) {
		// matches needs the whole extension to fit, so "jpgx" gives "file". Lower-casing makes
		// "PNG" an image, and a name with no dot gives "file".
		String ext = Analytics.getSuffix(fileName).toLowerCase(Locale.US);
		if (ext.matches("jpg|jpeg|png|gif|bmp")) {
			return "image";
		} else if (ext.matches("mp3|wav|ogg|aac|amr|flac")) {
			return "audio";
		} else if (ext.matches("mp4|3gp|avi|mkv|rmvb|flv")) {
			return "video";
		} else if (ext.matches("txt|log|xml|html|htm")) {
			return "text";
		} else if (ext.matches("zip|rar|7z|gz")) {
			return "zip";
		} else if (ext.equals("apk")) {
			return "apk";
		}
		return "file";
	}
}
