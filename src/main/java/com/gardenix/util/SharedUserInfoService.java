/*
 * Stores and loads login fields of a User in the "userInfo" preferences, which DataUtil also reads
 * its JPEG quality from. Each instance holds one editor, and every save or clear commits
 * synchronously.
 */
package com.gardenix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardenix.api.model.User;

public class SharedUserInfoService {
	private SharedPreferences mSharedPreferences = null; 
	private SharedPreferences.Editor editor =null;
	private static SharedUserInfoService shared = null;
	public static final String USERID = "userid";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String CID = "cid";	
	public static final String TOKEN = "token";
	
	public SharedUserInfoService(Context context) {
		mSharedPreferences= context.getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
        editor =mSharedPreferences.edit();
	}
	/**
	 * Never assigns shared, so it returns a new instance unless shared was set elsewhere.
	 */
	public synchronized static SharedUserInfoService getInstance(Context context){
		if(shared!=null){
				return shared;
		}
		else{
			return new SharedUserInfoService(context);
		}	
	}	
	/**
	 * Missing keys read as "".
	 */
	public User  LoadConfig(){		
		User bean = new User();
		bean.setUserid(mSharedPreferences.getString(USERID, "")); 
		bean.setUsername(mSharedPreferences.getString(USERNAME, ""));
		bean.setPassword(mSharedPreferences.getString(PASSWORD, ""));
		bean.setCid(mSharedPreferences.getString(CID, ""));
		bean.setToken(mSharedPreferences.getString(TOKEN, ""));
		return bean;
	}
	public boolean SaveConfig(User  bean){
		
		editor.putString(USERID,bean.getUserid());
		editor.putString(USERNAME,bean.getUsername());
		// The password is removed instead of stored, so LoadConfig after a save returns an empty
		// password.
		editor.remove(PASSWORD);
		editor.putString(CID, bean.getCid());
		editor.putString(TOKEN, bean.getToken());
		return editor.commit();
	}
	public boolean Clear(){
		// Wipes the whole "userInfo" file, including the "quality" key DataUtil reads.
		editor.clear();
		return editor.commit();
	}
}
