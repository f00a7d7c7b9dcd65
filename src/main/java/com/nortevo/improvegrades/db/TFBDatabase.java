/*
 * Wraps SQLiteOpenHelper for the database file "tfb": onCreate prefixes "create table " to the
 * caller's table definition, and onUpgrade runs the caller's upgrade SQL when the stored version
 * is below the one passed in.
 */
package com.nortevo.improvegrades.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TFBDatabase extends SQLiteOpenHelper {

	private static String dbName = "tfb";
	private String tableName = null;
	private String updateSQL = null;
	
	public TFBDatabase(Context context,String tableName,String updateSQL,int version) {
		super(context, dbName, null, version);
		
		this.tableName = tableName;
		this.updateSQL = updateSQL;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "+tableName);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(updateSQL);
	}

}
