package cn.fx12.apkoperate;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ustc.lfr.ftp.Globals;
import ustc.lfr.ftp.fileoperator.FileOperation;
import ustc.lfr.ftp.fileoperator.Fileformat;

public class ApkUtil {
	/**
	 * One entry per .apk file on external storage; package_name and name stay "" for a file that
	 * is no readable APK.
	 */
	public static ApkInfo[] getApkInfos() {
		PackageManager packageManager = Globals.context.getPackageManager();
		Fileformat[] files = FileOperation.listFile(null, new String[] { ".apk" });
		ApkInfo[] apkInfos = new ApkInfo[files.length];
		for (int i = 0; i < files.length; i++) {
			String path = files[i].getPath();
			// relative to the storage root, as "install" and "app_del" prepend it
			String apk_path = path.substring(FileOperation.getSDPath().length());
			// getPackageArchiveInfo answers null for a file it can't parse as an APK. Such an
			// entry keeps an empty package, name and version and a version code of 0.
			PackageInfo info = packageManager.getPackageArchiveInfo(path, 0);
			if (info == null) {
				apkInfos[i] = new ApkInfo("", "", 0, "", 0, apk_path, "", "");
			} else {
				// getApplicationLabel loads the label from the archive's resources only when these
				// two fields point at the file.
				info.applicationInfo.sourceDir = path;
				info.applicationInfo.publicSourceDir = path;
				String installed = "";
				try {
					// This is the version of the installed copy, so it can differ from
					// info.versionName of the file. It stays "" when the package isn't installed.
					installed = packageManager.getPackageInfo(info.packageName, 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					// not installed
				}
				apkInfos[i] = new ApkInfo(info.packageName,
						packageManager.getApplicationLabel(info.applicationInfo).toString(),
						0, info.versionName, info.versionCode, apk_path, installed,
						"appIcons/" + info.packageName + ".png");
			}
			// Every entry gets its file name and size, readable or not.
			apkInfos[i].file_name = files[i].getFilename();
			apkInfos[i].size = files[i].getSize();
		}
		return apkInfos;
	}
}
