package com.gardenix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.gardenix.api.model.User;
import com.gardenix.util.SharedUserInfoService;

import java.util.function.BooleanSupplier;

import stub.ApiServer;

/** Starts the API stand-in once per sandbox and points the app at it before Config loads. */
public final class TestSupport {
	public static final String DEMO = "13800000000", DEMO_PWD = "123456";
	public static final ApiServer SERVER = startServer();

	private static ApiServer startServer() {
		try {
			ApiServer server = ApiServer.start(0);
			System.setProperty("gardenix.baseURL", server.baseUrl());
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper until done holds; fails after 10 s. */
	public static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Saves a logged-in user as LoginActivity does, with a token the stand-in issued. */
	public static User loginAs(Context context, String username, String password) throws Exception {
		org.json.JSONObject datas = new org.json.JSONObject(new com.gardenix.api.serviceImpl.UserServiceImpl()
				.login(username, password, "cid", "android")).getJSONObject("datas");
		User user = new User();
		user.setUserid(datas.getString("userid"));
		user.setUsername(username);
		user.setPassword(password);
		user.setCid("cid");
		user.setToken(datas.getString("token"));
		SharedUserInfoService.getInstance(context).SaveConfig(user);
		return user;
	}
}
