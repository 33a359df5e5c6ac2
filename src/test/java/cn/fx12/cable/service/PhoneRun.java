/*
 * Builds the sample phone in Robolectric's package manager and keeps the service up for use from a
 * browser. Each sample app gets a small text file as its APK, fixed sizes and an icon in its own
 * color. Storage figures are copied from the real disk, and the Wi-Fi address is loopback. run
 * then creates JettyService and loops forever, draining the main looper and printing every
 * activity the server starts.
 */
package cn.fx12.cable.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone, on Robolectric: sample apps, storage figures and a Wi-Fi address, then the real
 * JettyService until the run is stopped. Start: mvn -q test -Dtest=PhoneRun -Dcable.port=8080
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRun {
	/** package, label, version name, version code, flags */
	static final Object[][] APPS = {
			{ "com.example.notes", "Notes", "1.2", 12, 0 },
			{ "com.example.game", "Game", "2.0", 2, 0 },
			{ "com.android.settings", "Settings", "15", 35, ApplicationInfo.FLAG_SYSTEM } };

	/** Every sample app's size: cache 1000 + data 2000 + code 5000 bytes. */
	static final long APP_SIZE = 8000;

	static void preparePhone() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		File apps = new File(Environment.getDataDirectory(), "app");
		apps.mkdirs();
		// The app itself also gets an APK file in the app folder and a PackageStats entry, like
		// the samples.
		PackageInfo own = pm.getInternalMutablePackageInfo(app.getPackageName());
		own.applicationInfo.sourceDir = writeApk(apps, app.getPackageName()).getPath();
		pm.addPackage(own, new PackageStats(own.packageName));
		// After red comes green and after any other color blue, so the three apps get red, green
		// and blue icons in order.
		int color = Color.RED;
		for (Object[] it : APPS) {
			String pkg = (String) it[0];
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.versionName = (String) it[2];
			info.versionCode = (Integer) it[3];
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			info.applicationInfo.nonLocalizedLabel = (String) it[1];
			info.applicationInfo.flags = (Integer) it[4];
			info.applicationInfo.sourceDir = writeApk(apps, pkg).getPath();
			// installPackage registers the app; addPackage then attaches its PackageStats, whose
			// three sizes sum to APP_SIZE.
			pm.installPackage(info);
			PackageStats stats = new PackageStats(pkg);
			stats.cacheSize = 1000;
			stats.dataSize = 2000;
			stats.codeSize = 5000;
			pm.addPackage(info, stats);
			Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
			icon.eraseColor(color);
			color = color == Color.RED ? Color.GREEN : Color.BLUE;
			BitmapDrawable drawable = new BitmapDrawable(app.getResources(), icon);
			// the system app's icon is adaptive, as on newer phones
			pm.setApplicationIcon(pkg, (Integer) it[4] == 0 ? drawable
					: new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), drawable));
		}
		File disk = new File(System.getProperty("user.dir"));
		for (File dir : new File[] { Environment.getDataDirectory(), Environment.getExternalStorageDirectory() }) {
			// Both the data directory and external storage report the disk the run happens on.
			// Counts are in whole blocks, so sizes are rounded down to a block multiple.
			ShadowStatFs.registerStats(dir, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
					(int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
					(int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
		}
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// Phonestatus reads this as the Wi-Fi IP, so the phone reports 127.0.0.1.
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	/**
	 * The file holds only "APK of <pkg>"; export tests expect exactly these bytes back.
	 */
	private static File writeApk(File dir, String pkg) throws IOException {
		File apk = new File(dir, pkg + ".apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(("APK of " + pkg).getBytes("UTF-8"));
		}
		return apk;
	}

	@Test
	public void run() throws Exception {
		preparePhone();
		// Creating the service runs onCreate, which starts Jetty.
		Robolectric.buildService(JettyService.class).create();
		System.out.println("External storage: " + Environment.getExternalStorageDirectory());
		// Loops until the process is stopped. Every 200 ms it runs pending main-looper work and
		// prints each started activity, such as installer and uninstaller intents.
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				System.out.println("Started activity: " + intent.getAction() + " " + intent.getData());
			}
			Thread.sleep(200);
		}
	}
}
