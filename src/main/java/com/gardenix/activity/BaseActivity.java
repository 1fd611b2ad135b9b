/*
 * Base class for every screen here. onCreate registers the activity with MyApplication and builds
 * the shared image options, and onDestroy dismisses the progress dialog and unregisters the
 * activity, so subclasses must call both super methods. The dialog and tab bar are created on
 * first use and then reused. Background code reports errors through sendMsg, which posts to a
 * handler bound to the main thread.
 */
package com.gardenix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenix.R;
import com.gardenix.custom.ProgressDialog;
import com.gardenix.custom.TitleBar;
import com.gardenix.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 所有界面的基类：标题栏、顶部tab、进度框、消息提示
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Used by subclasses and adapters: one placeholder drawable covers loading, an empty URI and
	 * failure, and images are cached in memory and on disk.
	 */
	protected DisplayImageOptions options;
	private Dialog progressDlg;
	private TarBar tarBar;
	protected static final int SHOW_MESSAGE = 0x190;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApplication) getApplication()).addActivity(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_no_found)
				.showImageForEmptyUri(R.drawable.img_no_found)
				.showImageOnFail(R.drawable.img_no_found).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so a dialog that is still showing is not left on a finished activity.
		hideProgressDialog();
		((MyApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Looked up on every call, so it returns null until setContentView has set a layout that
	 * contains the titleBar view.
	 */
	public TitleBar getTitleBar() {
		return (TitleBar) findViewById(R.id.titleBar);
	}

	// 布局common_top_tab的tab栏
	public TarBar getTarBar() {
		// TarBar finds its views when it is constructed, so the first call must come after
		// setContentView.
		if (tarBar == null) {
			tarBar = new TarBar(this);
		}
		return tarBar;
	}

	protected void showProgressDialog() {
		if (progressDlg == null) {
			progressDlg = ProgressDialog.createDialog(this);
		}
		progressDlg.show();
	}

	protected void hideProgressDialog() {
		if (progressDlg != null)
			progressDlg.dismiss();
	}

	/**
	 * Created on the main thread, so messages sent from AsyncTask background threads are handled
	 * on the UI thread. Only SHOW_MESSAGE is handled, and its obj must be a String.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_MESSAGE:
				ToastUtils.showMyToast(BaseActivity.this, (String) msg.obj);
				break;
			}
		}
	};

	protected void sendMsg(int what, Object mess) {
		Message m = myHandler.obtainMessage();
		m.what = what;
		m.obj = mess;
		m.sendToTarget();
	}

	/**
	 * 顶部tab：最多4个文字tab和下方的滑动线image
	 */
	public static class TarBar {
		/**
		 * The layout must contain all four top_tab_text views for setTabButton to work.
		 */
		private TextView[] texts = new TextView[4];
		private ImageView image;

		public TarBar(Activity activity) {
			int[] ids = { R.id.top_tab_text1, R.id.top_tab_text2, R.id.top_tab_text3, R.id.top_tab_text4 };
			for (int i = 0; i < ids.length; i++) {
				texts[i] = (TextView) activity.findViewById(ids[i]);
			}
			image = (ImageView) activity.findViewById(R.id.image);
		}

		// 每个名字一个tab，多余的隐藏
		public void setTabButton(String[] names) {
			// Example: names {"A","B"} show A and B on the first two tabs and hide the last two.
			// Names after the fourth are ignored.
			for (int i = 0; i < texts.length; i++) {
				if (i < names.length) {
					texts[i].setText(names[i]);
					texts[i].setVisibility(View.VISIBLE);
				} else {
					texts[i].setVisibility(View.GONE);
				}
			}
		}

		public ImageView getTabImage() {
			return image;
		}

		public TextView getTopTabText1() {
			return texts[0];
		}

		public TextView getTopTabText2() {
			return texts[1];
		}

		public TextView getTopTabText3() {
			return texts[2];
		}

		public TextView getTopTabText4() {
			return texts[3];
		}
	}

	/**
	 * 图片第一次显示时淡入
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener instance and loader thread shares it. An
		 * image fades in only the first time its URI finishes loading in the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				if (!displayedImages.contains(imageUri)) {
					// The fade lasts 500 ms. A null bitmap skips both the fade and the recording.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
