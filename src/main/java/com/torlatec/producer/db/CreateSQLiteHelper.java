/*
 * Defines the local SQLite database at version 3 with three tables: user for the account, Json for
 * url/json pairs, and search for word/type/time rows. onCreate builds every table on a fresh
 * install, and onUpgrade brings older databases forward step by step.
 */
package com.torlatec.producer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CreateSQLiteHelper extends SQLiteOpenHelper {

	public CreateSQLiteHelper(Context context) {
		// Raising this version number makes SQLiteOpenHelper call onUpgrade on existing installs,
		// passing the old number.
		super(context, "yasnProducer", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String user = "create table user(_id  integer primary key autoincrement ,account text,"
				+ "password text,factory_id text)";
		db.execSQL(user);
		
		String Json = "create table Json(_id  integer primary key autoincrement,url text,json text)";
		db.execSQL(Json);

		String search = "create table search(_id  integer primary key  autoincrement,word text,type text,time text)";	
		db.execSQL(search);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 逐级升级，各版本依次执行
		switch (oldVersion) {
		// Cases fall through. A version 1 database drops userInfo and Down, creates user, then
		// also gets search from case 2. A version 2 database only gets search.
		case 1:
			db.execSQL("DROP TABLE IF EXISTS userInfo");
			db.execSQL("DROP TABLE IF EXISTS Down");
			String user = "create table user(_id  integer primary key autoincrement ,account text,"
					+ "password text,factory_id text)";
			db.execSQL(user);
		case 2:
			String search = "create table search(_id  integer primary key  autoincrement,word text,type text,time text)";	
			db.execSQL(search);
		}

	}

}
