/*
 * Converts sizes with the display metrics of the given context, read once when init builds the
 * helper.
 */
package com.torlatec.producer.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与换算。设计稿宽度为 720
 */
public class ScreenHelper {

	private static final int DESIGN_WIDTH = 720;

	private final DisplayMetrics metrics;

	private ScreenHelper(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public static ScreenHelper init(Context context) {
		return new ScreenHelper(context);
	}

	public int getWidth() {
		return metrics.widthPixels;
	}

	public int getHeight() {
		return metrics.heightPixels;
	}

	public int dip2pix(int dip) {
		// Adding 0.5 before truncating rounds the result: 16 dp at density 3.0 gives 48 pixels.
		return (int) (dip * metrics.density + 0.5f);
	}

	public int px2sp(float px) {
		return (int) (px / metrics.scaledDensity + 0.5f);
	}

	/** 设计稿长度按屏幕宽度换算，如 720 宽的屏上 n 得 n；n 大于 0 时至少为 1 */
	public int getBestLength(int length) {
		// Multiplying before dividing keeps integer precision: 100 on a 1080-wide screen gives
		// 150.
		int best = length * metrics.widthPixels / DESIGN_WIDTH;
		return length > 0 && best < 1 ? 1 : best;
	}
}
