/*
 * Static entry points for listing, installing and uninstalling apps and for zipping files, sharing
 * a context taken lazily from Globals.context plus a PackageManager. getAppInfos builds an AppInfo
 * per installed package on the caller's thread. It then hands the same PackageInfo array to a
 * background thread that fills the AppInfoDb cache, so it returns before the cache is updated.
 * Sizes are read from the database DatabaseOperate writes, and install and uninstall only start
 * system activities.
 */
package cn.fx12.apkoperate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;

import ustc.lfr.ftp.Globals;

public class AppUtil {
	/**
	 * Assigned only where getAppInfos or getAppInfo first fill context; the other methods set
	 * context alone.
	 */
	private static PackageManager packageManager;
	private static Context context;

	public static AppInfo[] getAppInfos() {
		System.out.println(" ----------------------->started<------------------------");
		if (context == null) {
			context = Globals.context;
			packageManager = context.getPackageManager();
		}
		// Flags 0 asks for basic package data only.
		List<PackageInfo> packageInfoList = packageManager
				.getInstalledPackages(0);

		final PackageInfo[] packageInfos = new PackageInfo[packageInfoList.size()];
		packageInfoList.toArray(packageInfos);
		AppInfo[] appInfos = new AppInfo[packageInfos.length];
		
		for (int i = 0; i < packageInfos.length; i++) {
			// Each package is looked up again by name; a package removed in between leaves a null
			// slot in the result.
			appInfos[i] = getAppInfo(packageInfos[i].packageName);
		}
		// The cache fill is not awaited, so callers receive the array while AppInfoDb may still be
		// writing.
		new Thread(){
			public void run() {
				AppInfoDb appInfoDb = new AppInfoDb(context, false);
				appInfoDb.initialAppInfoDB(packageInfos);
				}
		}.start();
		System.out.println(" ----------------------->finished<-------------------------");
		return appInfos;
	}

	/**
	 * Returns null when the package is not installed; unlike the rows AppInfoDb stores, the
	 * AppInfo built here carries the application's real uid.
	 */
	public static AppInfo getAppInfo(String packagename) {
		if (context == null) {
			context = Globals.context;
			packageManager = context.getPackageManager();
		}
		AppInfo appInfo = null;
		try {
			PackageInfo tmPackageInfo = packageManager.getPackageInfo(
					packagename, 0);
			String sourceString = tmPackageInfo.applicationInfo.sourceDir;
			File file = new File(sourceString);
			long date = file.lastModified();
			boolean isSystem  = ((tmPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) ? false :true;
			boolean isSDapp  = ((tmPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) ? false :true;
			appInfo = new AppInfo(
					tmPackageInfo.packageName,
					packageManager
							.getApplicationLabel(tmPackageInfo.applicationInfo).toString(),
					tmPackageInfo.applicationInfo.uid, date,
					tmPackageInfo.versionName, sourceString, isSDapp, isSystem, tmPackageInfo.versionCode);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	/**
	 * -1 means no size has been recorded yet for that package.
	 */
	public static long getPkgsize(String packagename) {
		if (context == null) {
			context = Globals.context;
		}
		DatabaseOperate db = new DatabaseOperate(context, false);
		return db.getSize(packagename);
	}

	/**
	 * true only means the uninstall screen was started, not that the user removed the app.
	 */
	public static boolean unInstall(String pkgString) {
		if (context == null) {
			context = Globals.context;
		}
		boolean z;
		try {
			Uri packageURI = Uri.parse("package:" + pkgString);
			Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
			// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is
			// not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			z = true;
		} catch (Exception e) {
			z = false;
		}
		return z;

	}

	/**
	 * fileName is relative to the external storage root; true is returned as soon as the installer
	 * screen is started.
	 */
	public static boolean install(String fileName) {
		if (context == null) {
			context = Globals.context;
		}
		String s = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + fileName;
		Uri uri = Uri.fromFile(new File(s));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
	
	/**
	 * Returns the archive path relative to external storage, tmp/filename, which is where ZipUtils
	 * writes it; failures inside are only printed.
	 */
	public static String ZipFiles(String[] fileNames, String filename, String ext_type) {
		String zipString = "tmp" + File.separator + filename;
		ZipUtils.ZipFiles(fileNames, filename, ext_type);
		return zipString;
	}

}
