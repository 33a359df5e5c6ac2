/*
 * Two static helpers over app data: getPkgsize reads a cached size from DatabaseOperate, and
 * saveIcon renders an installed package's icon to a PNG under external storage, at the path
 * AppInfoDb checks before saving again.
 */
package cn.fx12.apkoperate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class AppInitial {
	/**
	 * Returns -1 when no size row exists for the package, which is DatabaseOperate.getSize's
	 * default.
	 */
	public static long getPkgsize(Context context, String packagename) {
		DatabaseOperate db = new DatabaseOperate(context, false);
		return db.getSize(packagename);
	}

	public static void saveIcon(Context context, String packagename) {
		PackageManager packageManager = context.getPackageManager();
		Drawable icon = null;
		// An unknown package throws NameNotFoundException, and the method then returns before
		// touching the file system.
		try {
			icon = packageManager.getApplicationIcon(packagename);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "ustc" + File.separator
				+ "webapps" + File.separator + "root" + File.separator
				+ "appIcons";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(path, packagename + ".png");
		FileOutputStream outputStream = null;
		// Any older icon is deleted first, so each call writes the PNG from scratch.
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			outputStream = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}

        // outputStream stays null when creating or opening the file fails, which sends control to
        // the else branch.
        if (icon != null && outputStream != null) {
            Bitmap bm;
            if (icon instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) icon;
                bm = bd.getBitmap();
            } else {
                // adaptive or vector icons are drawn into a bitmap of their own size
                bm = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                icon.setBounds(0, 0, bm.getWidth(), bm.getHeight());
                icon.draw(new Canvas(bm));
            }
            // The quality value 100 has no effect for PNG, which is lossless.
            bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);  
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
        	System.out.println(" something miss");
        }
    }  

}
