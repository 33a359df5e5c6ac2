package cn.fx12.apkoperate;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import java.lang.reflect.Method;

public class  AppSize {
	private PackageManager packageManager;
	/**
	 * Static and created once, so every AppSize shares the first context's database helper.
	 */
	public static DatabaseOperate dbOperate;

	
	public AppSize(Context context) {
		if (packageManager == null) {
			packageManager =  context.getPackageManager();
		}
		if (dbOperate == null) {
			dbOperate = new DatabaseOperate(context, false);
		}
	}

	/**
	 * The size comes back asynchronously through PkgSizeObserver; the return value is always 0.
	 */
	public long queryPackageSize(final String pkgName) {
		if (pkgName != null) {
			try {
				// hidden API, reached through reflection; getMethod also finds it where it is
				// declared on PackageManager rather than on the runtime class
				Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class,
						IPackageStatsObserver.class);
				getPackageSizeInfo.invoke(packageManager, pkgName,
						new PkgSizeObserver());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return 0;
	}

	private class PkgSizeObserver extends IPackageStatsObserver.Stub {
		public String packageString;
		
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {
			if (!succeeded) {
				return;
			}
			packageString = pStats.packageName;
			// Total is cache + data + code bytes, e.g. 1000 + 2000 + 5000 = 8000; a failed query
			// stores nothing.
			long totalsize = pStats.cacheSize + pStats.dataSize
					+ pStats.codeSize;
			dbOperate.insertSize(packageString, totalsize);
		}
	}

}
