/*
 * Edits the nickname. The current one arrives as the "userni" extra and is put in the field.
 * Saving trims the text, rejects an empty value and runs UpdateNiTask, which sends the stored user
 * id and the new nickname to the user service behind the progress dialog. On status "1" it returns
 * RESULT_OK with the new nickname and finishes. Any other status toasts the server's error text
 * and the screen stays open.
 */
package com.gardenix.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.gardenix.R;
import com.gardenix.api.service.UserService;
import com.gardenix.api.serviceImpl.UserServiceImpl;
import com.gardenix.util.Config;
import com.gardenix.util.SharedUserInfoService;
import com.gardenix.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称：新昵称以"userni"返回给账户界面
 */
public class ModifyNiActivity extends BaseActivity {
	private EditText editText1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_ni);
		editText1 = (EditText) findViewById(R.id.editText1);
		String userni = getIntent().getStringExtra("userni");
		if (userni != null) {
			editText1.setText(userni);
			// The cursor goes after the last character so typing appends to the old nickname.
			editText1.setSelection(userni.length());
		}

		getTitleBar().setAppTitleBarTitle("修改昵称");
		getTitleBar().setAppTitleBarLeftButton(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleBar().setAppTitleBarRightButton("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ni = editText1.getText().toString().trim();
				if ("".equals(ni)) {
					ToastUtils.showMyToast(getApplicationContext(), "昵称不能为空");
				} else {
					new UpdateNiTask().execute(ni);
				}
			}
		});
	}

	private class UpdateNiTask extends AsyncTask<String, Void, String> {
		/**
		 * Kept from doInBackground so onPostExecute can return the value that was actually sent.
		 */
		private String userni;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			userni = params[0];
			String result = null;
			try {
				String userid = SharedUserInfoService.getInstance(ModifyNiActivity.this).LoadConfig().getUserid();
				UserService service = new UserServiceImpl();
				result = service.updateNi(userid, userni, Config.client);
			} catch (Exception e) {
				e.printStackTrace();
				// This runs on a background thread, so the message goes through the base handler
				// to become a toast. The null result then only closes the dialog.
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first so that every outcome, including an empty or failed result, closes
			// the dialog.
			hideProgressDialog();
			if (result == null || "".equals(result)) {
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				if ("1".equals(obj.getString("status"))) {
					Intent intent = new Intent();
					intent.putExtra("userni", userni);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastUtils.showMyToast(ModifyNiActivity.this, obj.optString("error"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
