/*
 * Caches per-package metadata in a SQLite table and starts size and icon work for packages whose
 * cached row is missing or stale. initialAppInfoDB walks a PackageInfo array, and for each package
 * queryAppInfo looks up the row by package name. When a row with a version and a matching version
 * code exists, it only saves the icon again if its PNG is missing under external storage.
 * Otherwise it builds an AppInfo from the PackageInfo, inserts it, and starts a thread that
 * records the package size through AppSize and saves the icon through AppInitial. Each lookup
 * opens and closes its own writable database.
 */
package cn.fx12.apkoperate;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class AppInfoDb extends SQLiteOpenHelper {   
	
	/**
	 * Separate database file from DatabaseOperate's; both define an AppSize table of the same
	 * shape, but this helper creates it only when isCreate is true, since onCreate builds only
	 * AppInfos.
	 */
	public static final String DATABASE_NAME = "USTC_DB_AppInfo";
	public static final String Size = "size";
	public static final int DATABASE_VERSION = 1;
	public static final String AppInfo_Table = "AppInfos"; 
	public static final String AppSize_Table = "AppSize";  
	public static final String ID = "uid"; 
	public static final String PKGName = "package_name"; 
	public static final String Label = "label"; 
	public static final String Install_Time = "install_time"; 
	public static final String Version = "version"; 
	public static final String APK_Path = "apk_path"; 
	public static final String Is_SD_Installed = "is_sd_installed"; 
	public static final String Is_System_App = "is_system_app"; 
	public static final String Version_Code = "version_code"; 
	private Context context;

	public AppInfoDb(Context cont, boolean isCreate) {    
		super(cont, DATABASE_NAME, null, DATABASE_VERSION);   
		context = cont;
		// isCreate drops and rebuilds both tables, AppInfos with the same columns as onCreate.
		if(isCreate){
			//下列语句被用来标注首次创建数据库
			System.out.println(" new database for appinfodb");
			// On a new file, opening runs onCreate first, so AppInfos may be created, dropped and
			// created again in one call.
			SQLiteDatabase writedb = getWritableDatabase();
			String sql = " DROP TABLE IF EXISTS "+AppInfo_Table;
			writedb.execSQL(sql);
			sql = "Create table " +AppInfo_Table+ "("+ID+" [integer primary key autoincrement],"+PKGName+" [text], "+Label+" [text],"+Install_Time+" [REAL], "+Version+" [text], "+APK_Path+" [text], "+Is_SD_Installed+" [integer], "+Is_System_App+" [integer], "+ Version_Code +" [integer]) ";
			writedb.execSQL(sql);
			sql = " DROP TABLE IF EXISTS "+AppSize_Table;
			writedb.execSQL(sql);
			sql = "Create table " +AppSize_Table+ "("+ID+" [integer primary key autoincrement],"+PKGName+" [text], "+ Size +" [text])";
			writedb.execSQL(sql);
		}
	}   

	@Override
	public void onCreate(SQLiteDatabase db) {   	
		System.out.println("    new database here AppInfoDb ");
		String sql = "Create table " +AppInfo_Table+ "("+ID+" [integer primary key autoincrement],"+PKGName+" [text], "+Label+" [text],"+Install_Time+" [REAL], "+Version+" [text], "+APK_Path+" [text], "+Is_SD_Installed+" [integer], "+Is_System_App+" [integer], "+ Version_Code +" [integer]) ";
		db.execSQL(sql);
	}   

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		// Upgrade reuses onCreate's CREATE TABLE statement, with no DROP before it.
		onCreate(db);
	}    

	/**
	 * Handles packages one after another on the caller's thread; each package opens its own
	 * database and starts at most one background thread.
	 */
	public void initialAppInfoDB(PackageInfo[] packageInfos) {
		for(int i=0;i<packageInfos.length;i++){
			queryAppInfo(packageInfos[i]);
		}
	}
	
	private void queryAppInfo(PackageInfo packageInfo){
		final String pkgname = packageInfo.packageName;
		AppInfo appInfo;
		SQLiteDatabase db = getWritableDatabase();
		// Columns are read by position: 0 label, 1 install time, 2 version, 3 APK path, 4 SD flag,
		// 5 system flag, 6 version code.
		Cursor cursor = db.query(AppInfo_Table, new String[]{ Label,Install_Time,Version, APK_Path, Is_SD_Installed, Is_System_App, Version_Code}, PKGName+"=?", new String[]{ String.valueOf(packageInfo.packageName) }, null, null, null);
		// The getCount test below guards the column reads, since moveToFirst leaves no current row
		// on an empty result; only the first matching row is examined.
		cursor.moveToFirst();
		// A cache hit needs a non-null version and a stored version code equal to the installed
		// one; for example, a stored 12 against an installed 13 takes the else branch and inserts
		// fresh data.
		if(cursor.getCount()>0&&(cursor.getString(2)!=null)&&cursor.getInt(6)==packageInfo.versionCode){
			appInfo = new AppInfo(packageInfo.packageName, cursor.getString(0),
					0, cursor.getLong(1), packageInfo.versionName, cursor.getString(3), cursor.getInt(4)==0?false:true, cursor.getInt(5)==0?false:true, packageInfo.versionCode);
			// Same path AppInitial.saveIcon writes to, so an existing PNG means no new save is
			// started.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ustc" + File.separator + "webapps"+ File.separator+ "root"+ File.separator+ "appIcons"+ File.separator + pkgname +".png";
			File file = new File(path);
			if(!file.exists()){
				// Icon saving runs off this thread; the anonymous Thread captures the final
				// pkgname and the context field.
				new Thread(){
					public void run() {
						AppInitial.saveIcon(context, pkgname);
						}
				}.start();
			}
		} else {
			String sourceString = packageInfo.applicationInfo.sourceDir;
			File file = new File(sourceString);
			// Install time is the APK file's last-modified time in milliseconds, which
			// File.lastModified reports as 0 when the file cannot be read.
			long date = file.lastModified(); 
			// Bit tests on the flags: a set FLAG_SYSTEM bit marks a system app, and a set
			// FLAG_EXTERNAL_STORAGE bit marks an app installed on external storage.
			boolean isSystem  = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) ? false :true;
			boolean isSDapp  = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) ? false :true;
			appInfo = new AppInfo(packageInfo.packageName,
					context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString(), 
					0, date, packageInfo.versionName,
					sourceString, isSDapp, isSystem, packageInfo.versionCode);
			// The insert uses the database opened above; that database is closed only after this
			// branch ends.
			insertAppInfo(appInfo, db);

			new Thread(){
				public void run() {
				// AppSize writes the size through its observer into DatabaseOperate's database,
				// not into this one.
				AppSize appSize = new AppSize(context);
				appSize.queryPackageSize(pkgname);
				AppInitial.saveIcon(context, pkgname);
				}
			}.start();
		}
		cursor.close();
		db.close();
	}

	private void insertAppInfo(AppInfo appInfo, SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		// uid is 0 here; the column is no key (its bracketed type is a name), so every row keeps 0.
		cv.put(ID, appInfo.uid);
		cv.put(PKGName, appInfo.package_name);
		cv.put(Label, appInfo.name);
		cv.put(Install_Time, appInfo.install_time);
		cv.put(Version, appInfo.version);
		cv.put(APK_Path, appInfo.apk_path);
		cv.put(Is_SD_Installed, appInfo.is_sd_installed);
		cv.put(Is_System_App, appInfo.is_system_app);
		cv.put(Version_Code, appInfo.v_code);
		// Makes up to five insert attempts and stops at the first that returns a row id other than
		// -1; after five failures the row is not stored.
		for (int m=0;m<5;m++) {
			if (db.insert(AppInfo_Table, null, cv) != -1) {
				break;
			} else {
				continue;
			}
		}
	}

	/**
	 * Removes AppInfos rows whose uid column equals id.
	 */
	public void delete(int id) {   
		SQLiteDatabase db = getWritableDatabase();   
		String where = ID+"=?";   
		String[] whereValue = { Integer.toString(id) };   
		db.delete(AppInfo_Table, where, whereValue);   
	}   


	/**
	 * Changes only the label of rows whose uid matches, then closes the database.
	 */
	public void update(int id, String label) {   
		SQLiteDatabase db = getWritableDatabase();   
		String where = ID + "=?";   
		String[] whereValue = { Integer.toString(id) };   
		ContentValues cv = new ContentValues();   
		cv.put(Label, label);   
		db.update(AppInfo_Table, cv, where, whereValue);    
		db.close();
	}   
}
