/*
 * Wraps a SQLite database site.db whose one table dt_Area holds SName and PYCode rows. On
 * construction it copies a prebuilt database from the raw resource into the app's database
 * directory if no file is there yet. SQLiteOpenHelper then opens that file, so onCreate runs only
 * when the file's schema version is 0 and onUpgrade only when it is lower than DATABASE_VERSION.
 * The query, insert, update and delete helpers all act on dt_Area; getRecord closes the database
 * after reading, while query returns an open cursor.
 */
package com.braranex.ticket;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "dt_Area";
	private static final String DATABASE_NAME = "site.db";
	private static final int DATABASE_VERSION = 1;
	private static final String CREATE_TABLE = "create table "
			+ TABLE_NAME
			+ " (_id integer primary key autoincrement," + "SName text not null,"
			+ "PYCode text not null" + ");";
	
	/**
	 * Parent directory of the database file with a trailing slash, so file names can be appended
	 * directly.
	 */
	private final String DATABASE_PATH;
	
	private Context curContext; 

	/**
	 * The copy runs synchronously before any open; the super call does not open the database, so
	 * the file is in place before the first getReadable/WritableDatabase.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		curContext=context;
		DATABASE_PATH=context.getDatabasePath(DATABASE_NAME).getParent()+"/";
		if(!existDB()){
			copyDB();
		}
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	/**
	 * Drops and recreates the table, discarding all rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		this.onCreate(db);
	}

	public void excSQL(String strSQL) {
		open(true).execSQL(strSQL);
	}

	
	public SQLiteDatabase open(boolean bWrite) {
		return bWrite ? this.getWritableDatabase() : this.getReadableDatabase();
	}

	
	
	/**
	 * The caller must close the returned cursor; the database stays open.
	 */
	public Cursor query(String[] arrCols, String strWhere,
			String[] whereValue, String strOrder) {

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME, arrCols, strWhere, whereValue,
				null, null, strOrder);

		return cursor;
	}

	
	
	/**
	 * Returns the first matching row with every column read as a string, or null when nothing
	 * matches; it closes the database, which the next call reopens.
	 */
	public ContentValues getRecord(String[] arrCols, String strWhere,
			String[] whereValue, String strOrder) {
		ContentValues cValues = null;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, arrCols, strWhere, whereValue,
				null, null, strOrder);

		if (cursor.moveToNext()) {
			cValues = new ContentValues();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				cValues.put(cursor.getColumnName(i), cursor.getString(i));
			}
		}

		cursor.close();
		db.close();
		return cValues;
	}

	
	public long insert(ContentValues cValues) {
		// Returns the new row id, or -1 on failure.
		long row = this.getWritableDatabase().insert(TABLE_NAME, "0", cValues);
		return row;
	}

	
	/**
	 * True only when at least one row was deleted.
	 */
	public boolean delete(String strWhere, String[] whereValue) {
		return this.getWritableDatabase().delete(TABLE_NAME, strWhere,
				whereValue) > 0;
	}

	
	public boolean update(String strWhere, String[] whereValue,
			ContentValues cValues) {
		return this.getWritableDatabase().update(TABLE_NAME, cValues, strWhere,
				whereValue) > 0;
	}

	
	public boolean existDB(){
		File dir=new File(DATABASE_PATH+DATABASE_NAME);
		return dir.exists();
	}
	
	// 从 raw 资源复制预置数据库
	private void copyDB(){
		// mkdir creates only the last directory level. If the output file cannot be opened,
		// nothing is copied, and the first open later creates an empty database through onCreate.
		File dir=new File(DATABASE_PATH);
		if(!dir.exists()){
			dir.mkdir();
		}
		FileOutputStream os=null;
		try {
			os = new FileOutputStream(DATABASE_PATH+DATABASE_NAME);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		InputStream is=this.curContext.getResources().openRawResource(R.raw.site);
		
		byte[] buffer = new byte[512];
		int count = 0;
		
		try {
			
			// Copies in 512-byte chunks until read returns -1 at the end of the resource.
			while((count = is.read(buffer))>0){
				os.write(buffer, 0, count);
				os.flush();
			}
		} catch (IOException e) {
			// 复制不完整：删除残缺的文件，下次重新复制
			new File(DATABASE_PATH+DATABASE_NAME).delete();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
