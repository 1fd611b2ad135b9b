/*
 * Registers a new account with a phone number, an SMS code and a password typed twice. The code
 * button starts a 60-second countdown that disables it and fires a request for the code; a failed
 * request cancels the countdown and restores the button. The OK button requires all four fields
 * and matching passwords before sending the registration along with the push client id. On success
 * the returned userid and token, plus the phone and password, are saved into the stored user
 * record, and the main screen replaces this one.
 */
package com.gardenix.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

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

public class RegisterActivity extends BaseActivity{
	
	private ClearableEditText phone_et;
	private ClearableEditText password_et;
	private ClearableEditText repassword_et;
	private ClearableEditText verify_et;
	private Button btn_getCode;
	private Button btn_ok;
	/**
	 * Shared by the code button, the code task that cancels it on failure, and onDestroy.
	 */
	private SmsCodeCount scc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		getTitleBar().setAppTitleBarTitle("快速注册");
		getTitleBar().setAppTitleBarLeftButton(R.drawable.back,new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		phone_et = (ClearableEditText) findViewById(R.id.phone_et);
		verify_et = (ClearableEditText) findViewById(R.id.verify_et);
		password_et = (ClearableEditText)findViewById(R.id.password_et);
		repassword_et = (ClearableEditText)findViewById(R.id.repassword_et);
		btn_getCode = (Button)findViewById(R.id.btn_getCode);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		
		btn_getCode.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				String account = phone_et.getText().toString().trim();
				if("".equals(account)){
					ToastUtils.showMyToast(getApplicationContext(), "手机号不能为空");
				}else{
					// A 60000 ms timer ticking every 1000 ms; it starts before the request so the
					// button is disabled right away.
					scc = new SmsCodeCount(60 * 1000, 1000);
					scc.start();
					new GetRegCodeTask().execute();
				}
			}
		});
		
		btn_ok.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				String account = phone_et.getText().toString().trim();
				String password = password_et.getText().toString().trim();
				String code = verify_et.getText().toString().trim();
				String password_confirm = repassword_et.getText().toString().trim();
				
				// All four fields must be non-empty before the password match is even checked.
				if("".equals(account) || "".equals(password) || "".equals(code) || "".equals(password_confirm)){
					ToastUtils.showMyToast(getApplicationContext(), "用户信息不能为空");
				}else if(!password.equals(password_confirm)){
					ToastUtils.showMyToast(getApplicationContext(), "两次密码输入不一致");
				}else{
					new RegisterTask().execute();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from updating the button after the screen is gone.
		if (scc != null) {
			scc.cancel();
		}
		super.onDestroy();
	}
	
	private class GetRegCodeTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				UserService service = new UserServiceImpl();
				result = service.getRegCode(phone_et.getText().toString().trim());
			
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !"".equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					// A missing status makes getString throw, which is caught and only logged;
					// status is compared as the text "1".
					String status = obj.getString("status");
					// On failure the button is reset and the countdown cancelled so the user can
					// ask again at once.
					if(!"1".equals(status)){
						btn_getCode.setText("获取验证码");
						btn_getCode.setEnabled(true);
						scc.cancel();
						String error = "";
						if (obj.has("error")) {
							error = obj.getString("error");
						}
						ToastUtils.showMyToast(RegisterActivity.this, error);
					}else {
						sendMsg(SHOW_MESSAGE, "验证码获取成功请稍等...");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		}
	}
	
	private class RegisterTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				UserService service = new UserServiceImpl();
				// Arguments go as phone, code, password, repeated password, push client id and the
				// client constant.
				result = service.register(phone_et.getText().toString().trim(), verify_et.getText().toString().trim(), password_et.getText().toString().trim(), repassword_et.getText().toString().trim(), PushManager.getInstance().getClientid(RegisterActivity.this), Config.client);
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !"".equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					String status = obj.getString("status");
					if ("1".equals(status)) {
						sendMsg(SHOW_MESSAGE, "注册自动登录成功");
						JSONObject datas = obj.getJSONObject("datas");
						
						SharedUserInfoService sharedUserInfoService = SharedUserInfoService.getInstance(RegisterActivity.this);
						// The existing stored record is loaded and only some fields are changed,
						// so its other values are kept when saved.
						User user = sharedUserInfoService.LoadConfig();
						if (datas.has("userid")) {
							String userid = datas.getString("userid");
							// An empty or "null" userid or token leaves the stored value as it
							// was.
							if (!TextUtils.isEmpty(userid) && !"null".equals(userid)) {
								user.setUserid(userid);
							}
						}
						if (datas.has("token")) {
							String token = datas.getString("token");
							if (!TextUtils.isEmpty(token) && !"null".equals(token)) {
								user.setToken(token);
							}
						}
						// The phone number is saved as the username.
						user.setUsername(phone_et.getText().toString().trim());
						user.setPassword(password_et.getText().toString().trim());
						sharedUserInfoService.SaveConfig(user);

						
						Intent intent = new Intent(RegisterActivity.this,MainActivity.class);
						startActivity(intent);
						// Finishing keeps back navigation from returning to the registration form.
						finish();
					} else {
						// A reply without an error key makes getString throw, and the exception is
						// only logged.
						String error = obj.getString("error");
						sendMsg(SHOW_MESSAGE, error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	class SmsCodeCount extends CountDownTimer {
		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			btn_getCode.setText("获取验证码");
			btn_getCode.setEnabled(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the seconds: 4999 ms left shows 4.
			btn_getCode.setText(millisUntilFinished / 1000 + "秒后恢复");
			btn_getCode.setEnabled(false);
		}
	}
}
