/*
 * Prepares bitmaps for upload by scaling the longer side to a target size. It then JPEG-compresses
 * using a quality stored under "quality" in the "userInfo" preferences.
 */
package com.gardenix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class DataUtil {
	public static ByteArrayOutputStream getByteArrayOutputStream(
			Context context, Bitmap bm) {
		SharedPreferences preferences = context.getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		// A missing, zero or negative stored quality becomes 80. Values above 100 pass through
		// unchanged.
		int quality = preferences.getInt("quality", 80);
		if (quality <= 0) {
			quality = 80;
		}
		return getByteArrayOutputStream(bm, quality);
	}

	public static Bitmap getBitmap(Context context, Bitmap bm, int imageWidth) {
		Bitmap temp;
		// The longer side becomes imageWidth: 4000x3000 with 800 gives 800x(3000*800/4000) =
		// 800x600.
		if (bm.getWidth() > bm.getHeight()) {
			temp = Bitmap.createScaledBitmap(
					bm,
					imageWidth,
					(bm.getHeight() * imageWidth / bm.getWidth()),
					true);
		} else {
			temp = Bitmap.createScaledBitmap(
					bm,
					(bm.getWidth() * imageWidth / bm.getHeight()),
					imageWidth,
					true);
		}
		// createScaledBitmap can return the same object when no resize is needed. The source is
		// recycled only when a new bitmap exists, and callers must not use bm afterwards.
		if (temp != bm) {
			recycle(bm);
		}
		return temp;
	}

	public static ByteArrayOutputStream getByteArrayOutputStream(Bitmap bm,
			int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos;
	}
	
	public static void recycle(Bitmap bm) {
		if (bm != null) {
			if (!bm.isRecycled()) {
				bm.recycle();
			}
		}
	}
}
