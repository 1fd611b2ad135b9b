/*
 * Bridge that page JavaScript in a WebView can call. Both methods open the dialer prefilled with
 * "tel:" plus the given number and do not place the call.
 */
package com.gardenix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public class AndroidJavaScriptInterface {
	private Context context;
	
	public AndroidJavaScriptInterface(Context context) {
		super();
		this.context = context;
	}
	
	@JavascriptInterface
	public void callPhone(String no){
		Uri uri = Uri.parse("tel:" + no);
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		context.startActivity(it);
	}
	
	@JavascriptInterface
	public void callDial(String no){
		Uri uri = Uri.parse("tel:"+no);
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		context.startActivity(it);
	}

}
