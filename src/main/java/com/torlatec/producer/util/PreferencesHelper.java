/*
 * Reads and writes single values in the named private SharedPreferences file, each call opening
 * the file again through the given context.
 */
package com.torlatec.producer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称读写 SharedPreferences，值的类型由默认值或所存的值决定
 */
public class PreferencesHelper {

	private final String name;

	private PreferencesHelper(String name) {
		this.name = name;
	}

	public static PreferencesHelper getInstance(String name) {
		return new PreferencesHelper(name);
	}

	public Object getParam(Context context, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// The default must have the type the key was stored with, or SharedPreferences throws
		// ClassCastException.
		if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		}
		// Null and unlisted types fall back to strings: a Double 1.5 saved by setParam is stored
		// as "1.5", and reading it with a Double default returns that String, not a Double.
		return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
	}

	public void setParam(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously before setParam returns.
		editor.commit();
	}
}
