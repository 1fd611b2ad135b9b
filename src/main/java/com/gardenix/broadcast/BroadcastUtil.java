/*
 * Sends app-wide broadcasts that tell registered receivers to refresh something: an unread message
 * count, a value under the extra key "ni", or a photo given by URL. Each method builds an Intent
 * with one action constant and at most one string extra.
 */
package com.gardenix.broadcast;

import android.content.Context;
import android.content.Intent;

public class BroadcastUtil {

	public static final String BROADCAST_UPDATE_UNREADMSG = "com.gardenix.UNREADMSG";
	public static final String BROADCAST_UPDATE_NI = "com.gardenix.NI";
	public static final String BROADCAST_UPDATE_UPDATEPHOTO = "com.gardenix.UPDATEPHOTO";

	// 刷新未读消息数量
	public static void sendBroadcastUpdate_UnreadMsg(Context context) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_UPDATE_UNREADMSG);
		context.sendBroadcast(intent);
	}

	// 刷新ni
	public static void sendBroadcastUpdate_Ni(Context context, String ni) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_UPDATE_NI);
		// Receivers must read the value back under this same key.
		intent.putExtra("ni", ni);
		context.sendBroadcast(intent);
	}

	// 刷新图片
	public static void sendBroadcastUpdate_Photo(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_UPDATE_UPDATEPHOTO);
		intent.putExtra("url", url);
		context.sendBroadcast(intent);
	}
}
