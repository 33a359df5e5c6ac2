/*
 * Keeps one size row per package name in the AppSize table of its own SQLite database. AppSize's
 * observer writes totals through insertSize, which deletes any existing row for the package before
 * inserting. getSize reads the value back for AppUtil and AppInitial. Passing isCreate true drops
 * and recreates the table.
 */
package cn.fx12.apkoperate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOperate extends SQLiteOpenHelper {   
	
	public static final String DATABASE_NAME = "USTC_DB_AppSize";
	public static final String Size = "size";
	public static final int DATABASE_VERSION = 1;
	public static final String AppSize_Table = "AppSize";  
	public static final String ID = "uid"; 
	public static final String PKGName = "package_name"; 
	public DatabaseOperate db;

	public DatabaseOperate(Context cont, boolean isCreate) {    
		super(cont, DATABASE_NAME, null, DATABASE_VERSION);   
		if(isCreate){
			//下列语句被用来标注首次创建数据库
			SQLiteDatabase writedb = getWritableDatabase();
			String sql = " DROP TABLE IF EXISTS "+AppSize_Table;
			writedb.execSQL(sql);
			sql = "Create table " +AppSize_Table+ "("+ID+" [integer primary key autoincrement],"+PKGName+" [text], "+ Size +" [text])";
			writedb.execSQL(sql);
			writedb.close();
		}
	}   

	@Override
	public void onCreate(SQLiteDatabase db) {   	
		System.out.println("    new database here DatabaseOperate ");
		String sql = "Create table " +AppSize_Table+ "("+ID+" [integer primary key autoincrement],"+PKGName+" [text], "+ Size +" [text])";
		db.execSQL(sql);
	}   

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {   
		onCreate(db);
	}    

	public Cursor select() { 		
		return null;
	}    

	/**
	 * Returns -1 when no row matches; otherwise the stored size is converted back with getLong,
	 * for example 8000.
	 */
	public long getSize(String packagename){
		long s = -1;
		SQLiteDatabase db = getReadableDatabase();   
		Cursor cursor = db.query(AppSize_Table, new String[]{PKGName,Size}, PKGName+"=?", new String[]{ String.valueOf(packagename) }, null, null, null);
		cursor.moveToFirst();
		if(cursor.getCount()>0){
			s = cursor.getLong(1);
		}
		cursor.close();
		db.close();
		System.out.println("  packagename "+packagename+" size "+s);
		return s;
	}

	public long insert(String Title) {   
		return 0;  

	}   


	/**
	 * synchronized serializes writers that share this helper, such as AppSize's static dbOperate,
	 * so the query, delete and insert steps of two calls cannot interleave.
	 */
	public synchronized void insertSize(String pack, long size) {
		ContentValues cv = new ContentValues();
		SQLiteDatabase tmpdb = getWritableDatabase();
		Cursor cursor = tmpdb.query(AppSize_Table, new String[]{Size}, PKGName+"=?", new String[]{ String.valueOf(pack) }, null, null, null);
		cursor.moveToFirst();
		if(cursor.getCount()>0){
			System.out.println(" pkgSize update ");
			// Replaces rather than updates: the old row is deleted, so getSize sees only the new
			// value once the insert succeeds.
			tmpdb.delete(AppSize_Table, PKGName+"=?", new String[]{ String.valueOf(pack) });
		}
		cursor.close();
			cv.put(PKGName, pack);
			cv.put(Size, size);
			// Up to five insert attempts; the first success closes the database and returns.
			for (int i=0;i<5;i++) {
				if (tmpdb.insert(AppSize_Table, null, cv) != -1) {
					tmpdb.close();
					return;
				} else {
					continue;
				}
			}
			tmpdb.close();
			// Reached only after all five inserts have failed.
			this.notifyAll();
	}   

	public void delete(int id) {   
		SQLiteDatabase db = getWritableDatabase();   
		String where = ID+"=?";   
		String[] whereValue = { Integer.toString(id) };   
		db.delete(AppSize_Table, where, whereValue);   
	}   


	/**
	 * Sets a new package name on rows with the given uid.
	 */
	public void update(int id, String packagename) {   
		SQLiteDatabase db = getWritableDatabase();   
		String where = ID + "=?";   
		String[] whereValue = { Integer.toString(id) };   

		ContentValues cv = new ContentValues();   
		cv.put(PKGName, packagename);   
		db.update(AppSize_Table, cv, where, whereValue);   
	}   
}
