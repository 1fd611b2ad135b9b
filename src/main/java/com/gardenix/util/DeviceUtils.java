/*
 * Reads screen metrics once from the given context at construction and converts dp to pixels with
 * them. It also looks up the status bar height and the runtime's memory ceiling on each call.
 */
package com.gardenix.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 设备屏幕、内存信息
 */
public class DeviceUtils {
	private Context context;
	private DisplayMetrics dm;

	public DeviceUtils(Context context) {
		this.context = context;
		this.dm = context.getResources().getDisplayMetrics();
	}

	// 屏幕宽度（像素）
	public int getScreenWidth() {
		return dm.widthPixels;
	}

	// 屏幕高度（像素）
	public int getScreenHeight() {
		return dm.heightPixels;
	}

	// 屏幕密度系数（0.75 / 1.0 / 1.5 / 2.0 ...）
	public float getScreenDensity() {
		return dm.density;
	}

	// 屏幕密度DPI（120 / 160 / 240 / 320 ...）
	public int getScreenDensityDpi() {
		return dm.densityDpi;
	}

	// 状态栏高度（像素），取不到时为0
	public int getStatusBarHeight() {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is missing, which gives 0 here.
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	// 应用可用的最大内存（字节）
	public long getMaxMemory() {
		return Runtime.getRuntime().maxMemory();
	}

	// dp转像素
	public int dp2xp(int dp) {
		// The + 0.5f rounds to the nearest pixel for non-negative values: 10 dp at density 1.5 is
		// 15.0 + 0.5, which is 15, and 3 dp at 1.5 is 4.5 + 0.5, which is 5.
		return (int) (dp * dm.density + 0.5f);
	}
}
