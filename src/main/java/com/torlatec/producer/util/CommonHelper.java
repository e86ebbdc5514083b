/*
 * Gathers app-wide helpers behind one shared instance: a network check, a cached thread pool for
 * background work, number and date formatting, image URL building and a phone number check. The
 * only mutable state is a memory figure that other code sets and reads.
 */
package com.torlatec.producer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通用工具（单例）
 */
public class CommonHelper {

	private static final String IMAGE_HOST = "http://img.shop.example/image/";

	private static final CommonHelper INSTANCE = new CommonHelper();

	/**
	 * A cached pool creates threads on demand and reuses idle ones, and every caller shares it.
	 */
	private final ExecutorService executorService = Executors.newCachedThreadPool();

	// 缓存大小
	private long currMemory;

	private CommonHelper() {
	}

	public static CommonHelper with() {
		return INSTANCE;
	}

	/** 网络是否连通 */
	public boolean checkNetState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	/** 保留两位小数，如 5 得 "5.00" */
	public String format(double value) {
		// Locale.US keeps the decimal separator a dot whatever the device language.
		return String.format(Locale.US, "%.2f", value);
	}

	public String formatDate(Date date, String pattern) {
		// A new formatter is made per call, so calls from several threads never share one
		// SimpleDateFormat.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * 服务器返回的图片相对路径转为完整地址。kind 为调用处的图片种类（Product、Chat 等），
	 * 图片服务器对所有种类用同一地址。
	 */
	public String changeUrl(String path, String kind) {
		// Full addresses, http or https, pass through unchanged.
		if (path != null && path.startsWith("http")) {
			return path;
		}
		return IMAGE_HOST + path;
	}

	/** 大陆手机号：11 位，1[3-9] 开头 */
	public boolean checkPhone(String phone) {
		// matches requires the whole string to fit, so a 12-digit string or one starting with 12
		// fails.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	public long getCurrMemory() {
		return currMemory;
	}

	public void setCurrMemory(long currMemory) {
		this.currMemory = currMemory;
	}
}
