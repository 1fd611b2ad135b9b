/*
 * A themed, modal loading dialog whose spinner image rotates for as long as the dialog is shown.
 */
package com.gardenix.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.gardenix.R;

/**
 * 加载中对话框：布局progressdialog，loadingImageView 不停转动
 */
public class ProgressDialog extends Dialog {

	/**
	 * Private so that every instance goes through createDialog and gets its layout and settings.
	 */
	private ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static ProgressDialog createDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.progressdialog);
		// Touches outside the dialog don't dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	// 每次显示时开始转动
	@Override
	protected void onStart() {
		super.onStart();
		// Built again on every onStart, so a dialog that is hidden and shown again resumes
		// spinning.
		ImageView loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// Pivot at the image's centre, one full turn per second, repeated forever at a constant
		// speed.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		loadingImageView.startAnimation(rotate);
	}
}
