/*
 * Wraps one shared SQLiteDatabase opened through CreateSQLiteHelper and offers insert, upsert,
 * delete and query helpers over it. getInit builds the single instance on its first call and
 * returns the same one afterwards. exit closes the database and clears the instance, so the next
 * getInit opens a fresh connection. Upserts first query for a matching row, then update it or
 * insert a new one. Cursors returned by queryData must be closed by the caller.
 */
package com.torlatec.producer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class OperateSQLiteHelper {

	private CreateSQLiteHelper mySQLiteHelper;

	/**
	 * Public, so callers can run their own statements on the same connection.
	 */
	public SQLiteDatabase mDatabase;

	/**
	 * The static single instance; later getInit calls ignore the Context they pass.
	 */
	private static OperateSQLiteHelper mHelper;

	private OperateSQLiteHelper(Context context) {
		mySQLiteHelper = new CreateSQLiteHelper(context);
		mDatabase = mySQLiteHelper.getReadableDatabase();
	}

	public static OperateSQLiteHelper getInit(Context context) {
		if (mHelper != null) {
			return mHelper;
		}
		mHelper = new OperateSQLiteHelper(context);
		return mHelper;
	}

	/**
	 * 插入一条新的条目
	 */
	public boolean insertData(String table, ContentValues contentValues) {
		// SQLiteDatabase.insert returns -1 on failure, so true means a row id was produced.
		return mDatabase.insert(table, null, contentValues) != -1;
	}

	/**
	 * 当键值存在时,更新条目，否则插入条目
	 */
	public boolean insertData(String table, String key, ContentValues contentValues) {
		Cursor cursor = null;
		// key names a column, and its value in contentValues picks the row. Example: key "url"
		// with url "a" updates the rows whose url is "a", or inserts one if there are none.
		cursor = queryData(table, key, new String[] { contentValues.getAsString(key) });

		if (cursor != null && cursor.getCount() > 0) {
			mDatabase.update(table, contentValues, key + "=?", new String[] { contentValues.getAsString(key) });
		} else {
			mDatabase.insert(table, null, contentValues);
		}
		if (cursor != null) {
			cursor.close();
		}
		// Always returns true; the results of update and insert are not checked.
		return true;
	}

	/**
	 * 当键值存在时,更新条目，否则插入条目
	 */
	public boolean insertData(String table, String selection, String[] value, ContentValues cValue) {
		Cursor cursor;
		try {
			// selection is a full where clause such as "word=?", and value fills its placeholders.
			cursor = mDatabase.query(table, null, selection, value, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				mDatabase.update(table, cValue, selection, value);
			} else {
				mDatabase.insert(table, null, cValue);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			// Errors are only printed, and the method still returns true.
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * 批量数据插入操作
	 */
	public void insertDatas(String table, List<ContentValues> list) {
		// All inserts commit together. If an exception escapes the loop, setTransactionSuccessful
		// is skipped and endTransaction rolls back the whole batch.
		mDatabase.beginTransaction();
		try {
			for (ContentValues contentValues : list) {
				mDatabase.insert(table, null, contentValues);
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
		}
	}

	/**
	 * 删除全部数据
	 */
	public void deleteData(String table) {
		// A null where clause deletes every row, as VerifyPhoneActivity does with "user" after a
		// phone change.
		mDatabase.delete(table, null, null);
	}

	/**
	 * 删除指定数据
	 */
	public void deleteData(String table, String key, String value) {
		// key is a where clause such as "word=?". A null value passes no arguments, so key must
		// then contain no placeholder.
		mDatabase.delete(table, key, value == null ? null : new String[] { value });
	}

	/**
	 * 删除指定数据
	 */
	public void deleteData(String table, String key, String[] value) {
		mDatabase.delete(table, key, value);
	}

	/**
	 * 查询全部数据
	 */
	public Cursor queryData(String table) {
		Cursor cursor = mDatabase.query(table, null, null, null, null, null, null);
		return cursor;
	}

	/**
	 * 按指定顺序查询全部数据
	 */
	public Cursor queryData(String table, String orderBy) {
		Cursor cursor = mDatabase.query(table, null, null, null, null, null, orderBy);
		return cursor;
	}

	/**
	 * 查询指定数据
	 */
	public Cursor queryData(String table, String key, String[] value) {
		// Builds "key=?", so only a single-column equality match is possible.
		Cursor cursor = mDatabase.query(table, null, key + "=?", value, null, null, null);
		return cursor;
	}

	/**
	 * The same upsert as insertData with key "url", fixed to the Json table.
	 */
	public void updateJson(ContentValues cValue) {
		Cursor cursor = null;
		cursor = queryData("Json", "url", new String[] { cValue.getAsString("url") });

		if (cursor != null && cursor.getCount() > 0) {
			mDatabase.update("Json", cValue, "url=?", new String[] { cValue.getAsString("url") });
		} else {
			mDatabase.insert("Json", null, cValue);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	public void exit() {
		// Clearing the static field lets the next getInit build a fresh helper and connection.
		mHelper = null;
		mySQLiteHelper = null;
		if (mDatabase != null) {
			mDatabase.close();
		}
	}
}
