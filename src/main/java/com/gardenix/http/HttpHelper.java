/*
 * Sends requests to the server and returns the response body as a string. The three public entry
 * points all funnel into send, which prefixes the action with Config.baseURL and picks a GET, form
 * POST or raw JSON request by a method tag. Parameters are logged first with password values
 * masked. A failed request is printed and rethrown as a plain Exception with a user-facing
 * message, and a SocketException gets its own network message.
 */
package com.gardenix.http;

import android.util.Log;

import com.gardenix.util.Config;
import com.gardenix.util.LogUtil;

import java.io.FileNotFoundException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpHelper {
	private static final String ACTIVITY_TAG = LogUtil.makeLogTag(HttpHelper.class);

	
	/**
	 * Logs each key and value on its own line, showing *** for any key that contains "password". A
	 * null map logs nothing.
	 */
	private static void itMap(Map<String, String> map){
		if(map != null){
			String strKey = null;
			for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
				strKey = (String) iter.next();
				Log.i(ACTIVITY_TAG, ">>>>>>>>>>client post=" + strKey + ":" + (strKey.contains("password") ? "***" : map.get(strKey)));
			}
		}
	}

	public static String sendPost(String action, Map<?, ?> params) throws Exception {
		return send("POST", action, params);
	}

	public static String sendGet(String action, Map<?, ?> params) throws Exception {
		return send("GET", action, params);
	}

	public static String sendJson(String action, String jsonString) throws Exception {
		return send("JSON", action, jsonString);
	}

	private static String send(String method, String action, Object params)  throws Exception {
		HttpRequester request = new HttpRequester();
		request.setDefaultContentEncoding("utf-8");
		action = Config.baseURL + action;
		Log.i(ACTIVITY_TAG, ">>>>>>>>>>action=" + action);
		
		Map<String, String> propertys = null;
		// Actions containing "login.do" pass null request properties, and all others pass an empty
		// map. An action built from ConfigUrl.URL_LOGIN ("act=login") does not contain that text,
		// so it takes the empty-map path.
		if(!action.contains("login.do")){
			propertys = new HashMap<String, String>();
			itMap(propertys);
		}
		
		HttpRespons hr = null;
		try {
			if ("GET".equals(method)) {
				// GET and POST cast params to HashMap, so callers must pass a HashMap or null. Any
				// other Map type fails the cast inside the try and surfaces as the generic server
				// error.
				Map<String, String> p = (HashMap<String, String>) params;
				itMap(p);
				hr = request.sendGet(action, p, propertys);
			} else if ("POST".equals(method)) {
				Map<String, String> p = (HashMap<String, String>) params;
				itMap(p);
				hr = request.sendPost(action, p, propertys);
			} else if ("JSON".equals(method)) {
				String p = (String) params;
				// The regex keeps the text up to the opening quote of a "password":" value and
				// replaces the value with ***, stepping over escaped characters. For example,
				// {"password":"a\"b"} logs as {"password":"***"}.
				Log.i(ACTIVITY_TAG, ">>>>>>>>>>client post=" + p.replaceAll("(\"password\":\")(\\\\.|[^\"\\\\])*", "$1***"));
				hr = request.sendJson(action, p, propertys);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			// SocketException and FileNotFoundException are checked first for their specific
			// messages. Every other exception falls through to the last throw.
			if (e instanceof SocketException) {
				throw new Exception("请求失败，请检查网络设置！");
			} else if (e instanceof FileNotFoundException) {
				throw new Exception("连接服务器错误！");
			}
			
			throw new Exception("连接服务器错误");
		}
		
		String resultStr = hr.getContent();
		Log.i(ACTIVITY_TAG, ">>>>>>>>>>server return=" + resultStr);
		return resultStr;
	}	
}
