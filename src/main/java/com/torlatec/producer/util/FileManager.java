/*
 * Resolves the external storage root, and measures or deletes file trees under it by recursing
 * into directories.
 */
package com.torlatec.producer.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件存储。getSaveFilePath() 是存储根目录，应用的文件都在其下的 yasnProducer/ 中
 * （调用处自己拼接 "yasnProducer/"）。
 */
public class FileManager {

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 存储根目录，以 "/" 结尾；没有存储卡时仍用同一路径，写入失败时缓存为空 */
	public static String getSaveFilePath() {
		File root = Environment.getExternalStorageDirectory();
		if (!root.exists()) {
			root.mkdirs();
		}
		return root.getPath() + "/";
	}

	/** 应用 yasnProducer 目录下全部文件的字节数 */
	public static long getCacheSize() {
		return size(new File(getSaveFilePath() + "yasnProducer/"));
	}

	private static long size(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long total = 0;
		// listFiles returns null for a missing path, so an absent folder totals 0.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				total += size(f);
			}
		}
		return total;
	}

	/** 递归删除文件或目录 */
	public static void delete(File file) {
		// Children are deleted first because File.delete cannot remove a non-empty directory.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}
}
