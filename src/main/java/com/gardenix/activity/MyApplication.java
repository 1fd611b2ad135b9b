/*
 * Sets up the global image loader with default settings at process start. It keeps a list of live
 * activities that BaseActivity adds to and removes from, so exit can finish them all.
 */
package com.gardenix.activity;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 初始化图片加载，记录打开的界面以便退出
 */
public class MyApplication extends Application {

	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	// 关闭所有界面
	public void exit() {
		// The loop walks a copy, so removeActivity calls during the loop cannot disturb the
		// iteration.
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
