/*
 * Shows a message as a short toast.
 */
package com.gardenix.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showMyToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
