/*
 * Caches the logged-in user in a static field shared by all instances, and backs it with the user
 * table. getUserInfo loads the last row once, while updateUser replaces both the table contents
 * and the cached copy.
 */
package com.torlatec.producer.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torlatec.producer.bean.UserInfo;
import com.torlatec.producer.db.OperateSQLiteHelper;

/**
 * 当前登录用户：内存中一份，数据库 user 表中一行
 */
public class UserHelper {

	private static UserInfo userInfo;

	private final Context context;

	private UserHelper(Context context) {
		// Holds the application context, so a helper created from an Activity does not keep that
		// Activity alive.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static UserHelper init(Context context) {
		return new UserHelper(context);
	}

	/** 从不为 null；内存中没有时读取保存的用户，没有保存时为空的 UserInfo */
	public UserInfo getUserInfo() {
		// Loads only while the cache is empty; setUserInfo(null) makes the next call read the
		// table again.
		if (userInfo == null) {
			UserInfo user = new UserInfo();
			Cursor cursor = OperateSQLiteHelper.getInit(context).queryData("user");
			if (cursor != null) {
				// Takes the last row. With no rows, the empty UserInfo is still cached, so later
				// calls do not query again.
				if (cursor.moveToLast()) {
					user.setAccount(cursor.getString(cursor.getColumnIndex("account")));
					user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
					user.setFactory_id(cursor.getString(cursor.getColumnIndex("factory_id")));
				}
				cursor.close();
			}
			userInfo = user;
		}
		return userInfo;
	}

	public void setUserInfo(UserInfo user) {
		userInfo = user;
	}

	/** 保存为 user 表唯一的一行，并作为当前用户 */
	public void updateUser(UserInfo user) {
		OperateSQLiteHelper helper = OperateSQLiteHelper.getInit(context);
		// Deleting before inserting keeps at most one saved user.
		helper.deleteData("user");
		ContentValues values = new ContentValues();
		values.put("account", user.getAccount());
		values.put("password", user.getPassword());
		values.put("factory_id", user.getFactory_id());
		helper.insertData("user", values);
		userInfo = user;
	}
}
