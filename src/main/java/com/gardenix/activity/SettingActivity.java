/*
 * Settings screen whose about, account and logout handlers take a single View, the public void
 * signature that layout onClick attributes require. Logout asks for confirmation first. Confirming
 * wipes the stored user info but saves back a User that carries only the previous username. It
 * then calls the application's exit and shows a toast.
 */
package com.gardenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gardenix.R;
import com.gardenix.api.model.User;
import com.gardenix.custom.MyDialogTextView;
import com.gardenix.util.SharedUserInfoService;
import com.gardenix.util.ToastUtils;

public class SettingActivity extends BaseActivity{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getTitleBar().setAppTitleBarTitle("设置");
		getTitleBar().setAppTitleBarLeftButton(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * Opens the about screen.
	 */
	public void about_ry(View view){
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Opens the account screen.
	 */
	public void account_ry(View view){
		Intent intent = new Intent(this, AccountActivity.class);
		startActivity(intent);
	}
	
	public void loginout(View view){
		final MyDialogTextView dialog = new MyDialogTextView(this);
		dialog.show();
		dialog.setCancleText("取消");
		dialog.setOkText("确定");
		dialog.setMessageText("是否注销帐号？");
		//取消
		dialog.setCancleOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//确定
		dialog.setOkOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				SharedUserInfoService susis = SharedUserInfoService.getInstance(SettingActivity.this);
				// The username must be read before Clear wipes the stored config.
				String username = susis.LoadConfig().getUsername();
				susis.Clear();
				
				// A fresh User holding only the username, so any other saved field is dropped
				// while the login name is kept.
				User mUser = new User();
				mUser.setUsername(username);
				susis.SaveConfig(mUser);
				
				((MyApplication) getApplication()).exit();
				// Shown after the application's exit call, using this activity as context.
				ToastUtils.showMyToast(SettingActivity.this, "退出登录");
				
				dialog.dismiss();
			}
		});
		
		
	}
}
