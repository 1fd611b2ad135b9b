/*
 * Changes the password. The new one is typed twice, and both entries must be non-empty after
 * trimming and equal. ModifyPwdTask then sends it with the stored user id and token to the user
 * service behind the progress dialog. Status "1" toasts success and closes the screen. Any other
 * status toasts the server's error text and leaves the screen open.
 */
package com.gardenix.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.gardenix.R;
import com.gardenix.api.model.User;
import com.gardenix.api.service.UserService;
import com.gardenix.api.serviceImpl.UserServiceImpl;
import com.gardenix.util.Config;
import com.gardenix.util.SharedUserInfoService;
import com.gardenix.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码：新密码输入两次
 */
public class ModifyPwdActivity extends BaseActivity {
	private EditText password_et;
	private EditText mdf_newagn_psd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		password_et = (EditText) findViewById(R.id.password_et);
		mdf_newagn_psd = (EditText) findViewById(R.id.mdf_newagn_psd);

		getTitleBar().setAppTitleBarTitle("修改密码");
		getTitleBar().setAppTitleBarLeftButton(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleBar().setAppTitleBarRightButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = password_et.getText().toString().trim();
				String again = mdf_newagn_psd.getText().toString().trim();
				// Emptiness is checked before equality, so two empty fields report "empty" rather
				// than a mismatch. Both values are trimmed, so " abc" and "abc" count as equal.
				if ("".equals(password) || "".equals(again)) {
					ToastUtils.showMyToast(getApplicationContext(), "密码不能为空");
				} else if (!password.equals(again)) {
					ToastUtils.showMyToast(getApplicationContext(), "两次输入的密码不一致");
				} else {
					new ModifyPwdTask().execute(password);
				}
			}
		});
	}

	private class ModifyPwdTask extends AsyncTask<String, Void, String> {
		private String password;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			password = params[0];
			String result = null;
			try {
				User user = SharedUserInfoService.getInstance(ModifyPwdActivity.this).LoadConfig();
				UserService service = new UserServiceImpl();
				result = service.modifyPwd(user.getUserid(), Config.client, password, user.getToken());
			} catch (Exception e) {
				e.printStackTrace();
				// A background failure is toasted through the base handler. The null result then
				// only closes the dialog in onPostExecute.
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if (result == null || "".equals(result)) {
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				if ("1".equals(obj.getString("status"))) {
					ToastUtils.showMyToast(ModifyPwdActivity.this, "修改成功");
					finish();
				} else {
					ToastUtils.showMyToast(ModifyPwdActivity.this, obj.optString("error"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
