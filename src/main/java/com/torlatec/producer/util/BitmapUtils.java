/*
 * Keeps images as PNG files named after their URL, so getBitmap and putBitmap act as a disk cache
 * keyed by URL. zoomBitmap separately shrinks a local image file to fit a given size.
 */
package com.torlatec.producer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 图片的本地文件缓存（BitmapLruCache 的文件部分）与本地图片缩放
 */
public class BitmapUtils {

	/** 缓存目录，在 yasnProducer 下，清除缓存时一并删除 */
	private static File cacheDir() {
		return new File(FileManager.getSaveFilePath() + "yasnProducer/image/");
	}

	/** 文件名为地址的 MD5 */
	private static File cacheFile(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// %032x zero-pads the 128-bit digest to 32 hex digits, so every URL maps to a
			// fixed-length name.
			return new File(cacheDir(), String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			// Only reached if MD5 or UTF-8 is unavailable; the name still depends on the URL
			// alone.
			return new File(cacheDir(), Integer.toHexString(url.hashCode()));
		}
	}

	/** 读取缓存的图片，没有时为 null */
	public static Bitmap getBitmap(String url) {
		File file = cacheFile(url);
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** 存入文件缓存，已有时不再写 */
	public static void putBitmap(String url, Bitmap bitmap) {
		File file = cacheFile(url);
		// An existing file is never overwritten, so a changed image at the same URL keeps the
		// older cached copy.
		if (bitmap == null || file.isFile()) {
			return;
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file so getBitmap will not decode a broken image later.
			file.delete();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
		}
	}

	/** 按比例缩小本地图片，使其不超过 width x height */
	public static Bitmap zoomBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size while halving once more would still leave width or height at or
		// above its target. For a 4000x3000 file and a 1000x1000 target this stops at 4, which
		// decodes to about 1000x750.
		while (width > 0 && height > 0 && (options.outWidth / (sample * 2) >= width
				|| options.outHeight / (sample * 2) >= height)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Non-positive targets skip all scaling, and a decoded image that already fits is returned
		// as it is.
		if (bitmap == null || width <= 0 || height <= 0
				|| (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
			return bitmap;
		}
		// The smaller ratio keeps the aspect ratio and fits both bounds: 1200x900 into 1000x1000
		// gives 0.833 and 1000x750. Math.max keeps each side at least 1 pixel.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
