/*
 * Collects an account and password and logs in through UserService on a background AsyncTask,
 * passing the push client id and Config.client. A JSON reply with status "1" updates the stored
 * user with the client id, the password and the userid, username and token from "datas", saves it
 * and replaces this screen with MainActivity; otherwise the reply's "error" text is shown. The
 * reset-password screen is started for a result, and the credentials it returns fill both fields.
 */
package com.gardenix.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.gardenix.R;
import com.gardenix.api.model.User;
import com.gardenix.api.service.UserService;
import com.gardenix.api.serviceImpl.UserServiceImpl;
import com.gardenix.custom.ClearableEditText;
import com.gardenix.util.Config;
import com.gardenix.util.SharedUserInfoService;
import com.gardenix.util.ToastUtils;
import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：登录界面
 */
public class LoginActivity extends BaseActivity {
	private ClearableEditText account_et;
	private ClearableEditText password_et;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		getTitleBar().setAppTitleBarTitle("登录");

		account_et = (ClearableEditText) findViewById(R.id.account_et);
		password_et = (ClearableEditText) findViewById(R.id.password_et);
		
		SharedUserInfoService sharedUserInfoService = SharedUserInfoService.getInstance(this);
		// Prefills the account from the stored user and moves focus to the password field.
		String username = sharedUserInfoService.LoadConfig().getUsername();
		if(!TextUtils.isEmpty(username)){
			account_et.setText(username);
			password_et.requestFocus();
		}
	}

	/**
	 * 登录事件
	 */
	public void login(View view) {
		String account = account_et.getText().toString().trim();
		String password = password_et.getText().toString().trim();

		// Both values are trimmed first, so whitespace-only input is rejected; the task reads the
		// fields again itself.
		if ("".equals(account) || "".equals(password)) {
			ToastUtils.showMyToast(getApplicationContext(), "账号或密码不能为空");
		} else {
			new LoginTask().execute();
		}
	}

	/**
	 * 忘记密码逻辑
	 */
	public void forgetPw(View view) {
		Intent intent = new Intent(getApplicationContext(), ResetPwdActivity.class);
		// Request code 6 must match the check in onActivityResult.
		startActivityForResult(intent,6);
	}

	/**
	 * 注册逻辑
	 */
	public void registerAccount(View view) {
		Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(RESULT_OK==resultCode){
			if(6==requestCode){
				// Only a RESULT_OK reply for request code 6 gets here; its "find_name" and
				// "find_pwd" extras replace both fields.
				String account = data.getStringExtra("find_name");
				String password = data.getStringExtra("find_pwd");
				account_et.setText(account);
				password_et.setText(password);
			}
		}
	}
	
	private class LoginTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			String login_result = null;
			try {
				UserService service = new UserServiceImpl();
				// The fields are read again on the worker thread, and the push client id is sent
				// along with the credentials.
				login_result = service.login(account_et.getText().toString().trim(),password_et.getText().toString().trim(),PushManager.getInstance().getClientid(LoginActivity.this),Config.client);
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}
			return login_result;
		}

		@Override
		protected void onPostExecute(String login_result) {
			// null means the request threw and its message was already sent; an empty reply is
			// ignored as well.
			if (login_result != null && !"".equals(login_result)) {
				try {
					JSONObject loginObject = new JSONObject(login_result);
					String status = loginObject.getString("status");

					if ("1".equals(status)) {
						sendMsg(SHOW_MESSAGE, "登录成功");

						SharedUserInfoService sharedUserInfoService = SharedUserInfoService.getInstance(LoginActivity.this);
						// Starts from the stored user, so values missing from the reply keep their
						// saved contents; userid, username and token are each overwritten only
						// when present in "datas".
						User user = sharedUserInfoService.LoadConfig();
						user.setCid(PushManager.getInstance().getClientid(LoginActivity.this));
						user.setPassword(password_et.getText().toString().trim());
						JSONObject dataObject = loginObject.getJSONObject("datas");
						if (dataObject.has("userid")) {
							user.setUserid(dataObject.getString("userid"));
						}
						if (dataObject.has("username")) {
							user.setUsername(dataObject.getString("username"));
						}
						if (dataObject.has("token")) {
							user.setToken(dataObject.getString("token"));
						}
						sharedUserInfoService.SaveConfig(user);

						Intent intent = new Intent(getApplicationContext(),MainActivity.class);
						// This screen is finished before MainActivity starts, so Back from the
						// main screen does not return to login.
						LoginActivity.this.finish();
						startActivity(intent);
					} else if (loginObject.has("error")) {
						sendMsg(SHOW_MESSAGE, loginObject.getString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
