/*
 * Shows a web page in a ProgressWebView, taking the title and URL from the "title" and "url"
 * intent extras. It falls back to "详情" and a bundled asset page when an extra is absent.
 * JavaScript is enabled and an AndroidJavaScriptInterface is exposed to pages under the name
 * "android". Every link is loaded inside the same view, and the back key walks the view's history
 * before closing the screen.
 */
package com.gardenix.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardenix.R;
import com.gardenix.custom.ProgressWebView;
import com.gardenix.util.AndroidJavaScriptInterface;

public class WebActivity extends BaseActivity {
	private String title;
	private String url;
	private ProgressWebView webView1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, hence the null check before
		// each key lookup.
		if (bundle != null && bundle.containsKey("title")) {
			title = bundle.getString("title");
		} else {
			title = "详情";
		}
		
		if (bundle != null && bundle.containsKey("url")) {
			url = bundle.getString("url");
		} else {
			url = "file:///android_asset/error_404.html";
		}
		System.out.println(url);
		
		
		getTitleBar().setAppTitleBarTitle(title);
		getTitleBar().setAppTitleBarLeftButton(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		webView1 = (ProgressWebView) findViewById(R.id.webView1);
		WebSettings webSettings = webView1.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Pages loaded here can reach this object as the global "android" in their JavaScript.
		webView1.addJavascriptInterface(new AndroidJavaScriptInterface(this), "android");

		webView1.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps clicked links inside this WebView
				// rather than handing them to another app.
				view.loadUrl(url);
				return true;
			}
		});
		
		webView1.loadUrl(url);
		
	}
	
	
	//返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// While the page has history, back navigates within it; otherwise default handling closes
		// the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView1.canGoBack()) {
			webView1.goBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
}
