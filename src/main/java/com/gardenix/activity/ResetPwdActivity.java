/*
 * Lets a user request an SMS verification code for a phone number and then reset their password
 * with that code. The get-code button starts a 60-second countdown on itself and runs
 * GetResetCodeTask. The OK button runs ResetPwdTask. On status "1", ResetPwdTask shows the new
 * password in a dialog, and confirming it finishes with RESULT_OK and the trimmed phone and new
 * password as "find_name" and "find_pwd" extras. The timer in scc is shared by the click handler,
 * the failed-code branch and onDestroy, which all restart or cancel it.
 */
package com.gardenix.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.gardenix.R;
import com.gardenix.api.service.UserService;
import com.gardenix.api.serviceImpl.UserServiceImpl;
import com.gardenix.custom.ClearableEditText;
import com.gardenix.custom.MyDialogTextView;
import com.gardenix.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity{
	
	
	private ClearableEditText phone_et;
	private ClearableEditText verify_et;
	
	private Button btn_getCode,btn_ok;
	/**
	 * Holds the most recently started countdown; each get-code click replaces it with a new one,
	 * and it stays null until the first such click.
	 */
	private SmsCodeCount scc;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		getTitleBar().setAppTitleBarTitle("找回密码");
		getTitleBar().setAppTitleBarLeftButton(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		phone_et = (ClearableEditText) findViewById(R.id.phone_et);
		verify_et = (ClearableEditText) findViewById(R.id.verify_et);
		btn_getCode = (Button) findViewById(R.id.btn_getCode);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		
		btn_getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = phone_et.getText().toString().trim();
				// Only an empty trimmed value is rejected; the number's format is not checked
				// here.
				if("".equals(account)){
					ToastUtils.showMyToast(getApplicationContext(), "手机号不能为空");
				}else{
					//开始计时
					scc = new SmsCodeCount(1000*60, 1000);
					scc.start();
					// The countdown starts before the request, so the button is locked even while
					// the request is still running.
					new GetResetCodeTask().execute();
				}
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = phone_et.getText().toString().trim();
				String code = verify_et.getText().toString().trim();
				// Both the trimmed phone and code must be non-empty before the reset request is
				// sent.
				if(!"".equals(account)&&!"".equals(code)){
					new ResetPwdTask().execute();
				}else{
					ToastUtils.showMyToast(getApplicationContext(), "请填写完用户信息");
				}
			}
		});
		
		
	}

	@Override
	protected void onDestroy() {
		// The null check covers leaving the screen before any code was requested; cancelling stops
		// onTick and onFinish from touching the button after destroy.
		if (scc != null) {
			scc.cancel();
		}
		super.onDestroy();
	}

	
	private class ResetPwdTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			// Stays null when the service call throws, which makes onPostExecute do nothing.
			String rs = null;
			try {
				UserService us = new UserServiceImpl();
				// Both fields are read when the background work runs, not when the button was
				// tapped.
				rs = us.resetPwd(phone_et.getText().toString().trim(), verify_et.getText().toString().trim());
			} catch (Exception e) {
				e.printStackTrace();
				// Hands the exception text to the activity's SHOW_MESSAGE handling.
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}
			return rs;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null or empty reply ends the task silently.
			if(result != null && !"".equals(result)){
				try {
					JSONObject obj = new JSONObject(result);
					String status = obj.getString("status");
					// Status is compared as a string; a missing "status" or "datas" key throws
					// JSONException, which is only printed below.
					if("1".equals(status)){
						JSONObject datasObj = obj.getJSONObject("datas");
						// Declared final so the dialog's OK listener can capture it.
						final String newpassword = datasObj.getString("newpassword");//新密码
						
						final MyDialogTextView dialog = new MyDialogTextView(ResetPwdActivity.this);
						dialog.show();
						dialog.setCancleText("取消");
						dialog.setOkText("确定");
						dialog.setMessageText("密码重置成功，您的新密码是"+newpassword);
						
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
								Intent intent = new Intent();
								intent.putExtra("find_name", phone_et.getText().toString().trim());
								intent.putExtra("find_pwd", newpassword);
								// The caller receives the phone under "find_name" and the new
								// password under "find_pwd" in its activity result.
								setResult(RESULT_OK, intent);
								finish();
								dialog.dismiss();
							}
						});
						
					}else{
						// Defaults to an empty string when the reply has no "error" key, so the
						// toast text can be blank.
						String error = "";
						if(obj.has("error")){
							error = obj.getString("error");
						}
						ToastUtils.showMyToast(ResetPwdActivity.this,error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	
	//获取找回密码验证码
	private class GetResetCodeTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			String rs = null;
			try {
				UserService us = new UserServiceImpl();
				rs = us.getResetCode(phone_et.getText().toString().trim());
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}
			return rs;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// On a null or empty reply the countdown keeps running and the button stays locked
			// until it ends.
			if(result != null && !"".equals(result)){
				try {
					JSONObject obj = new JSONObject(result);
					String status = obj.getString("status");
					if("1".equals(status)){
						sendMsg(SHOW_MESSAGE, "验证码获取成功请稍等...");
					}else{
						// A rejected request unlocks the button and cancels the timer at once, so
						// the user can retry without waiting out the minute.
						btn_getCode.setText("获取验证码");
						btn_getCode.setEnabled(true);
						scc.cancel();
						String error = "";
						if(obj.has("error")){
							error = obj.getString("error");
						}
						ToastUtils.showMyToast(ResetPwdActivity.this, error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
	
	
	/**      
	 * 倒计时
	 */ 
	class SmsCodeCount extends CountDownTimer {
		/**
		 * Arguments are the total duration and the tick interval in milliseconds.
		 */
		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长和计时间隔
		}
		@Override 
		public void onFinish() {
			// Restores the original label and makes the button usable again.
			btn_getCode.setText("获取验证码");
			btn_getCode.setEnabled(true);
		}
		@Override 
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 59999 ms left gives "59秒后恢复".
			btn_getCode.setText(millisUntilFinished / 1000+"秒后恢复");
			btn_getCode.setEnabled(false);
		}
	}
	
	
	
}
