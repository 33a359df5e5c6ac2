package ustc.lfr.ftp.phonestatus;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import ustc.lfr.ftp.Globals;

public class Phonestatus {
	public static String getPhoneType() {
		return Build.MODEL;
	}

	/**
	 * The Wi-Fi IPv4 address as a dotted string; the int holds its first byte lowest.
	 */
	public static String getWifiip() {
		WifiManager wifi = (WifiManager) Globals.context.getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	/**
	 * Available bytes of internal storage.
	 */
	public static long getRomMemory() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Counts only the bytes free to apps.
		return stat.getAvailableBytes();
	}

	public static long getTotalInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getTotalBytes();
	}

	/**
	 * {total, available} bytes of external storage.
	 */
	public static long[] getSDCardMemory() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The order matters to callers: total first, available second.
		return new long[] { stat.getTotalBytes(), stat.getAvailableBytes() };
	}
}
