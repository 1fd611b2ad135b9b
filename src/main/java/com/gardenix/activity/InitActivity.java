/*
 * Splash screen that fades in the root layout, starts the push SDK and logs device metrics. After
 * a 1.5-second sleep on a background thread, it goes to MainActivity when the saved user has a
 * token and to LoginActivity otherwise. The worker thread only posts a message code; mHandler then
 * starts the next activity on the main thread and finishes this one.
 */
package com.gardenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.gardenix.R;
import com.gardenix.api.model.User;
import com.gardenix.util.DeviceUtils;
import com.gardenix.util.SharedUserInfoService;
import com.igexin.sdk.PushManager;

/**
 * 说明：初始化应用
 */
public class InitActivity extends BaseActivity {
	private static final int RUNNABLE_MAIN = 0;
	private static final int RUNNABLE_LOGIN = 1;
	private static final int RUNNABLE_GUIDE = 2;
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);

		final RelativeLayout rootLayout = (RelativeLayout) this.findViewById(R.id.rootLayout);
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1500);
		rootLayout.startAnimation(animation);
        
		Log.d("GardeNixApp", "initializing sdk...");
        PushManager.getInstance().initialize(this.getApplicationContext());

		DeviceUtils du = new DeviceUtils(this);
		System.out.println("屏幕宽度（像素）：" + du.getScreenWidth());
		System.out.println("屏幕高度（像素）：" + du.getScreenHeight());
		System.out.println("屏幕密度系数：" + du.getScreenDensity());
		System.out.println("屏幕密度：" + du.getScreenDensityDpi());
		System.out.println("状态栏高度：" + du.getStatusBarHeight());
		System.out.println("最大内存：" + du.getMaxMemory() / 1024 / 1024 + "M");
		
		SharedUserInfoService sharedUserInfoService = SharedUserInfoService.getInstance(this);
		user = sharedUserInfoService.LoadConfig();
		
		// Only an empty token routes to login; a null token makes "".equals return false and also
		// goes to MainActivity.
		if(!"".equals(user.getToken())){
			new Thread(runnable_main).start();
		}else{
			new Thread(runnable_login).start();
		}
		
	}

	Runnable runnable_main = new Runnable() {
		@Override
		public void run() {
			try {
				// 让界面暂停1.5秒
				Thread.sleep(1500);
				// Posting a code instead of starting the activity here moves navigation back onto
				// the main thread, where mHandler was created.
				mHandler.sendEmptyMessage(RUNNABLE_MAIN);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	Runnable runnable_login = new Runnable() {
		@Override
		public void run() {
			try {
				// 让界面暂停1.5秒
				Thread.sleep(1500);
				mHandler.sendEmptyMessage(RUNNABLE_LOGIN);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	Runnable runnable_guide = new Runnable() {
		@Override
		public void run() {
			try {
				// 让界面暂停1.5秒
				Thread.sleep(1500);
				mHandler.sendEmptyMessage(RUNNABLE_GUIDE);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created during construction on the main thread, so messages are handled there; codes other
	 * than RUNNABLE_MAIN and RUNNABLE_LOGIN, including RUNNABLE_GUIDE, do nothing.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RUNNABLE_MAIN:
				Intent intent_main = new Intent(InitActivity.this, MainActivity.class);
				InitActivity.this.finish();
				InitActivity.this.startActivity(intent_main);
				break;
			case RUNNABLE_LOGIN:
				Intent intent_login = new Intent(InitActivity.this, LoginActivity.class);
				InitActivity.this.finish();
				InitActivity.this.startActivity(intent_login);
				break;
			default:
				break;
			}
		};
	};
	
}
