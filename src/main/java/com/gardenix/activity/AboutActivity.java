/*
 * Displays the installed app's version name and, when the update button is pressed, fetches the
 * latest version from the server in a background task and compares the two. onCreate stores the
 * installed versionCode in a field. GetVersionTask.onPostExecute reads that field and stores the
 * download url in another field, which the dialog's OK listener reads later. A higher server
 * versionCode opens a download prompt, an equal one shows a toast, and a lower one does nothing.
 */
package com.gardenix.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.gardenix.R;
import com.gardenix.api.serviceImpl.UserServiceImpl;
import com.gardenix.custom.MyDialogTextView;
import com.gardenix.util.Config;
import com.gardenix.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于 
 *
 */
public class AboutActivity extends BaseActivity{
	private TextView version_tv;
	private Button update_btn; 
	/**
	 * Installed version code; it stays 0 if the package lookup fails, so any positive server
	 * versionCode then counts as newer.
	 */
	private int versionCode;
	/**
	 * Download link from the last successful version response, read when the dialog's OK button is
	 * tapped.
	 */
	private String url = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		getTitleBar().setAppTitleBarTitle("关于豆贝");
		getTitleBar().setAppTitleBarLeftButton(R.drawable.back, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		version_tv = (TextView) findViewById(R.id.version_tv);
		update_btn = (Button) findViewById(R.id.update_btn);
		PackageManager packageManager = getPackageManager();
        try {
        	PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        	versionCode = packInfo.versionCode;
        	version_tv.setText("版本号 " + packInfo.versionName);
        	
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        update_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is created on each tap because an AsyncTask instance can only be
				// executed once.
				new GetVersionTask().execute();
			}
		});
	}
	
	private class GetVersionTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			String str = null;
			try {
				str = new UserServiceImpl().getVersion(Config.client);
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(SHOW_MESSAGE, e.getLocalizedMessage());
			}

			return str;
		}

		@Override
		protected void onPostExecute(String str) {
			// A null or empty response skips parsing but still reaches hideProgressDialog below.
			if(str == null || "".equals(str)){
				
			}else{
				try {
					JSONObject jsonObj = new JSONObject(str);
					// A missing status key leaves -1, which falls into the error branch.
					int status = -1;
					if(jsonObj.has("status")){
						status = jsonObj.getInt("status");
					}
					if(status == 1){
						JSONObject datas = jsonObj.getJSONObject("datas");
						String must = "";
						String intro = "";
						int 	returnVersionCode = 0;
						String returnVersionName = "";
						if(datas.has("url")){
							url = datas.getString("url");
						}
						if(datas.has("must")){
							must = datas.getString("must");
						}
						if(datas.has("intro")){
							intro = datas.getString("intro");
						}
						if(datas.has("versionCode")){
							returnVersionCode = datas.getInt("versionCode");
						}
						if(datas.has("versionName")){
							returnVersionName = datas.getString("versionName");
						}
						// Example: installed 5 and server 6 opens the prompt; server 5 shows the
						// up-to-date toast; server 4 shows nothing.
						if(returnVersionCode > versionCode){
							final MyDialogTextView dialog = new MyDialogTextView(AboutActivity.this);
							dialog.show();
							dialog.setCancleText("取消");
							dialog.setOkText("确定");
							dialog.setMessageText("发现新版本"+returnVersionName+"，是否下载？\n\n"+intro);
							dialog.setCancleOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.setOkOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// If the response had no url key, the field keeps its previous
									// value, which starts out empty.
									Uri uri = Uri.parse(url);
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(it);
									dialog.dismiss();
								}
							});
						}else if(returnVersionCode == versionCode){//已是最新版本，提示一下
							ToastUtils.showMyToast(AboutActivity.this, "当前已是最新版本");
						}
					}else{
						String error = "";
						if(jsonObj.has("error")){
							error = jsonObj.getString("error");
						}
						// Shows the server's error text, or an empty string when there is no error
						// key.
						ToastUtils.showMyToast(AboutActivity.this, error);
					}
				} catch (JSONException e) {
					// A malformed body or a missing datas object ends here; the progress dialog is
					// still hidden afterwards.
					e.printStackTrace();
					
				}
			}
			hideProgressDialog();
		}
	}
}
