package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push SDK, which no reachable registry offers. It keeps no connection: it only
 * gives this install a client id, a random UUID made once and kept in the SharedPreferences "push".
 */
public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		getClientid(context);
	}

	public synchronized String getClientid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
		String cid = sp.getString("clientid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", cid).commit();
		}
		return cid;
	}
}
